/*
 * Points WHBaseOpportunities at the futures-events endpoint for one competition and turns a
 * response body into a WHCompetition with Gson.
 */
package com.wh.us.model;

import android.app.Activity;

import com.google.gson.Gson;
import com.wh.us.interfaces.WHDataRefreshListener;
import com.wh.us.model.manager.WHEnvironmentManager;
import com.wh.us.model.object.WHBaseOpportunities;
import com.wh.us.model.object.WHCompetition;
import com.wh.us.utils.WHExternalEndpoint;

public class WHFuturesOpportunities extends WHBaseOpportunities {

    public WHFuturesOpportunities(Activity act, WHDataRefreshListener listener, String competitionID) {
        super(act, listener, competitionID);

        setUrl(getEndpoint());
    }


    protected String getEndpoint() {
        return WHExternalEndpoint.FUTURE_EVENTS.uri(WHEnvironmentManager.shared().getProductBaseUrl(), competitionId);
    }

    @Override
    protected void parseData(int statusNumber, String data) {
        // The whole WHCompetition is handed to extractAndUpdateMarkets; the status code is not
        // used here.
        extractAndUpdateMarkets(new Gson().fromJson(data, WHCompetition.class));
    }
}
