/*
 * Callbacks a list fragment makes into the activity that hosts it when a row is picked; each
 * passes the tapped view and either a row position or the picked model object.
 */
package com.wh.us.interfaces;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.wh.us.model.object.WHCompetition;
import com.wh.us.model.object.WHEvent;
import com.wh.us.model.object.WHMarket;
import com.wh.us.model.parlaycards.WHParlayCardMenuItem;

/**
 * The activity told which item a list fragment selected.
 */
public interface WHFragmentListItemSelectedListener {

    void onItemSelected(Fragment fragment, View view, int position);

    void onMarketItemSelected(View view, int position, String eventName, WHMarket market);

    void onMyOddsEventSelected(View view, int position, WHEvent event);

    void onMyOddsMarketSelected(View view, int position, WHMarket market);

    void onMyOddsOpportunitiesSelected(View view, int position, WHCompetition competition);

    void onOpportunitiesItemSelected(View view, int position, WHCompetition competition);

    /**
     * Unlike the other callbacks, this one passes a view tag string instead of a row position.
     */
    void onParlayCardItemSelected(View view, String viewTag, WHParlayCardMenuItem parlayCardMenuItem);
}
