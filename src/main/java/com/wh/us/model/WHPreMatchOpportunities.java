/*
 * Loads one competition's pre-match events by competition id and stores them in the inherited
 * sportEvents field. getEndpoint builds the URL from the product base URL and the inherited
 * competitionId. parseData deserializes the body into a single WHCompetition and keeps only its
 * events.
 */
package com.wh.us.model;

import android.app.Activity;

import com.google.gson.Gson;
import com.wh.us.interfaces.WHDataRefreshListener;
import com.wh.us.model.manager.WHEnvironmentManager;
import com.wh.us.model.object.WHBaseOpportunities;
import com.wh.us.model.object.WHCompetition;
import com.wh.us.utils.WHExternalEndpoint;

public class WHPreMatchOpportunities extends WHBaseOpportunities {


    public WHPreMatchOpportunities(Activity activity, WHDataRefreshListener dataRefreshListener, String competitionId) {
        super(activity, dataRefreshListener,competitionId);
        setUrl(getEndpoint());
    }

    protected String getEndpoint() {
        return WHExternalEndpoint.PRE_MATCH_EVENTS.uri(WHEnvironmentManager.shared().getProductBaseUrl(), competitionId);
    }

    @Override
    protected void parseData(int type, String data) {

        Gson gson = new Gson();
        WHCompetition competition = gson.fromJson(data, WHCompetition.class);
        // A null result, or a competition with no events, leaves the previous sportEvents
        // untouched instead of clearing it.
        if (competition == null || competition.getEvents() == null) return;
        sportEvents = competition.getEvents();
    }
}
