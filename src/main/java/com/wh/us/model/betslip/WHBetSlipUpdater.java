package com.wh.us.model.betslip;

import android.app.Activity;

import com.google.gson.JsonSyntaxException;
import com.wh.us.interfaces.WHDataRefreshListener;
import com.wh.us.model.manager.WHEnvironmentManager;
import com.wh.us.model.object.WHBaseRepository;
import com.wh.us.utils.WHExternalEndpoint;

import java.util.List;

/**
 * A superclass for updating the BetSlip, pointing the repository at the BetSlip endpoint.
 * Subclasses parse the response; the eTag of each response can be read with getETag.
 */
public class WHBetSlipUpdater extends WHBaseRepository {

    /**
     * Looked up as an exact key in the response header map.
     */
    private static String ETAG_HEADER_KEY = "etag";

    public WHBetSlipUpdater(Activity pActivity, WHDataRefreshListener pListener){
        super(pActivity, pListener);
        // The URL is fixed when the object is built, so a later change to the bet slip base URL
        // does not reach this instance.
        setUrl(getEndpoint());
    }

    protected String getEndpoint() {
        return WHExternalEndpoint.BET_SLIP.uri(WHEnvironmentManager.shared().getBetSlipBaseUrl());
    }

    @Override
    protected void parseData(int pStatusCode, String pJsonString) throws JsonSyntaxException {

        // Subclasses must override this; every response reaching this base method throws.
        throw new UnsupportedOperationException("Method is unsupported and needs to be overrided by subclass");
    }

    /**
     * Returns the first ETag header value (OkHttp gives header names in lower case) with all double
     * quotes removed, for example "\"abc\"" becomes abc. Returns "" when there are no headers or no value.
     */
    protected String getETag() {

        String eTag = "";

        if (responseHeaderFields != null) {

            if (responseHeaderFields.containsKey(ETAG_HEADER_KEY)) {

                List<String> allETagValues = responseHeaderFields.get(ETAG_HEADER_KEY);

                if (allETagValues != null && allETagValues.size() >= 1) {
                    eTag = allETagValues.get(0);
                    eTag = eTag.replaceAll("\"", "");
                }
            }

        }
        return eTag;
    }

}
