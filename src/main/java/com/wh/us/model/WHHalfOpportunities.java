/*
 * Points WHBaseOpportunities at the half-time events endpoint for one competition and turns a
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

public class WHHalfOpportunities extends WHBaseOpportunities {

    public WHHalfOpportunities(Activity act, WHDataRefreshListener listener, String competitionID) {
        super(act, listener, competitionID);

        // The URL is computed once here, from the product base URL as it stands at construction.
        setUrl(getEndpoint());
    }

    protected String getEndpoint() {
        return WHExternalEndpoint.HALF_TIME_EVENTS.uri(WHEnvironmentManager.shared().getProductBaseUrl(), competitionId);
    }

    @Override
    protected void parseData(int statusNumber, String data) {
        extractAndUpdateMarkets(new Gson().fromJson(data, WHCompetition.class));
    }
}
