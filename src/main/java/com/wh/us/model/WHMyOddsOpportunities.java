/*
 * Loads one competition's events for My Odds and gives access to their markets, either by list
 * position or by event id. parseData deserializes the response into one WHCompetition and passes
 * it to the inherited extractAndUpdateMarkets. The getters here read the inherited markets and
 * sportEvents fields, which this class never assigns itself.
 */
package com.wh.us.model;

import android.app.Activity;

import com.google.gson.Gson;
import com.wh.us.interfaces.WHDataRefreshListener;
import com.wh.us.model.manager.WHEnvironmentManager;
import com.wh.us.model.object.WHBaseOpportunities;
import com.wh.us.model.object.WHCompetition;
import com.wh.us.model.object.WHEvent;
import com.wh.us.model.object.WHMarket;
import com.wh.us.utils.WHExternalEndpoint;
import com.wh.us.utils.WHUtility;

import java.util.Collections;
import java.util.List;

public class WHMyOddsOpportunities extends WHBaseOpportunities {

    private String competitionId;

    public WHMyOddsOpportunities(Activity activity, WHDataRefreshListener dataRefreshListener, String competitionId) {
        super(activity, dataRefreshListener,competitionId);
        // This has to run before setUrl, because getEndpoint reads this field to build the events
        // URL.
        this.competitionId = competitionId;
        setUrl(getEndpoint());
    }

    protected String getEndpoint() {
        return WHExternalEndpoint.MY_ODDS_EVENTS.uri(WHEnvironmentManager.shared().getProductBaseUrl(), competitionId);
    }

    @Override
    protected void parseData(int type, String data) {

        Gson gson = new Gson();
        WHCompetition competition = gson.fromJson(data, WHCompetition.class);
        extractAndUpdateMarkets(competition);
    }

    public WHMarket getMyOddsMarket(int position) {
        // There is no bounds check, so position must be a valid index into the inherited markets
        // list.
        return markets.get(position);
    }

    public List<WHMarket> getMarketsForEvent(String eventId){
        WHEvent event;
        // A null event list or an empty id returns an immutable empty list, not null.
        if (sportEvents == null || WHUtility.isEmpty(eventId)) return Collections.emptyList();
        for (WHEvent e: sportEvents) {
            event = e;
            // Ids are matched case-insensitively and the first match wins. For example, "ABC12"
            // matches an event whose id is "abc12". An id with no match falls through to an empty
            // list.
            if(event.getEventId().equalsIgnoreCase(eventId)) return event.getMarkets();
        }
        return Collections.emptyList();
    }

}
