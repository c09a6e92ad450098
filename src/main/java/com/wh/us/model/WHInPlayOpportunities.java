/*
 * Points WHBaseOpportunities at the in-play events endpoint for one competition and reads the
 * response with Gson.
 */
package com.wh.us.model;

import android.app.Activity;

import com.google.gson.Gson;
import com.wh.us.interfaces.WHDataRefreshListener;
import com.wh.us.model.manager.WHEnvironmentManager;
import com.wh.us.model.object.WHBaseOpportunities;
import com.wh.us.model.object.WHCompetition;
import com.wh.us.utils.WHExternalEndpoint;

public class WHInPlayOpportunities extends WHBaseOpportunities {

    public WHInPlayOpportunities(Activity act, WHDataRefreshListener listener, String competitionID) {
        super(act, listener, competitionID);

        setUrl(getEndpoint());
    }

    protected String getEndpoint() {
        return WHExternalEndpoint.IN_PLAY_EVENTS.uri(WHEnvironmentManager.shared().getProductBaseUrl(), competitionId);
    }

    @Override
    protected void parseData(int statusNumber, String data) {
        WHCompetition competition = new Gson().fromJson(data, WHCompetition.class);
        // Unlike the futures and half-time variants, only the event list is kept. A null
        // competition or null event list leaves the previous sportEvents unchanged.
        if(competition != null && competition.getEvents() != null)
            sportEvents = competition.getEvents();
    }
}
