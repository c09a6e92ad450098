/*
 * Shows the pre-match markets of one event and passes a tapped market to the shared item listener.
 * onCreate starts a WHBaseMarkets load for the event id. onCreateView builds the adapter and fills
 * it at once if the loaded event is already present. Both refresh callbacks return early while the
 * fragment cannot update views, and act only on results tagged WHBaseMarkets.TAG. A success
 * refills the adapter, an error shows the error layout, and both hide the spinner and stop the
 * pull indicator.
 */
package com.wh.us.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.awi.cbscore.R;
import com.wh.us.activities.base.WHBaseFragment;
import com.wh.us.adapter.WHMyOddsOpportunitiesAdapter;
import com.wh.us.interfaces.WHClickListener;
import com.wh.us.interfaces.WHDataRefreshListener;
import com.wh.us.interfaces.WHRecyclerTouchListener;
import com.wh.us.misc.WHOpportunityType;
import com.wh.us.model.manager.WHMyOddsCompetitionSelectionManager;
import com.wh.us.model.object.WHBaseMarkets;
import com.wh.us.model.object.WHEvent;
import com.wh.us.model.object.WHMarket;

import java.util.ArrayList;

/**
 * Lists the pre-match markets of one event. setEvent is called before the fragment is created.
 */
public class WHMyOddsOpportunitiesFragment extends WHBaseFragment implements WHDataRefreshListener {

    public static String TAG = WHMyOddsOpportunitiesFragment.class.toString();

    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;

    private WHMyOddsOpportunitiesAdapter adapter;
    /**
     * The loader is created once in onCreate; its getEvent() holds the market list that both the
     * adapter and the click handler read.
     */
    private WHBaseMarkets baseMarkets;

    private WHEvent event;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment that Android makes again takes the event picked last. Loading starts before
        // the view exists.
        if (event == null) {
            event = WHMyOddsCompetitionSelectionManager.shared().getEvent();
        }
        // event must be non-null here, from setEvent or from the manager, or getEventId fails.
        baseMarkets = new WHBaseMarkets(getActivity(), this, event.getEventId(), WHOpportunityType.OPPORTUNITY_PRE_MATCH);
        baseMarkets.loadData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_my_odds_opportunities, container, false);
        adapter = new WHMyOddsOpportunitiesAdapter(getContext(), new ArrayList<WHMarket>());
        // Seeding here shows markets from a load that finished before the view existed, when
        // dataRefreshDidFinish had no adapter to fill.
        if (baseMarkets != null && baseMarkets.getEvent() != null) {
            adapter.setMarkets(baseMarkets.getEvent().getMarkets());
        }

        TextView eventTitle = view.findViewById(R.id.my_odds_sport_name_title_bar);
        eventTitle.setText(event.getEventName());

        recyclerView = view.findViewById(R.id.opportunityList);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        recyclerView.addOnItemTouchListener(new WHRecyclerTouchListener(getActivity(), recyclerView, new WHClickListener() {
            @Override
            public void onClick(View view, int position) {
                // The market is read from the loaded event rather than the adapter. Rows can
                // remain after a load that returned no event, so such a click is ignored.
                if (baseMarkets.getEvent() == null) {
                    return;
                }
                // The position indexes the same market list that was handed to the adapter, so a
                // row and its market line up as long as both came from the same load.
                WHMarket market = baseMarkets.getEvent().getMarkets().get(position);
                if (listItemSelectedListener != null) {
                    listItemSelectedListener.onMyOddsMarketSelected(view, position, market);
                }
            }

            @Override
            public void onLongClick(View view, int position) {
            }
        }));

        // Hidden at first; only dataRefreshWithError for a WHBaseMarkets result shows it again.
        errorMessageLayout = view.findViewById(R.id.my_odds_opportunities_error_layout);
        errorMessageLayout.setVisibility(View.GONE);

        loadingSpinnerLayout = view.findViewById(R.id.loadingSpinnerLayout);

        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull reloads the same event's markets; the result comes back through
                // dataRefreshDidFinish or dataRefreshWithError.
                if (baseMarkets != null) {
                    baseMarkets.loadData();
                }
            }
        });
        return view;
    }

    /**
     * Called before onCreate, which reads the event id.
     */
    public void setEvent(WHEvent event) {
        this.event = event;
    }

    @Override
    public void dataRefreshStart(String type) {

    }

    @Override
    public void dataRefreshDidFinish(String type) {
        final String downloadType = type;

        // Nothing is touched while the fragment cannot update its views; markets loaded in that
        // state are picked up by the seeding in onCreateView.
        if (!isFragmentReadyForViewUpdates()) {
            return;
        }

        if (downloadType.equalsIgnoreCase(WHBaseMarkets.TAG)) {
            // A finished load without an event keeps the rows already shown.
            if (adapter != null && baseMarkets.getEvent() != null) {
                adapter.setMarkets(baseMarkets.getEvent().getMarkets());
                adapter.notifyDataSetChanged();
            }
        }

        // This runs for a finish of any type, not only for market loads.
        if (loadingSpinnerLayout != null) {
            loadingSpinnerLayout.setVisibility(View.GONE);
        }
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void dataRefreshWithError(int httpStatusCode, String type) {
        if (!isFragmentReadyForViewUpdates()) {
            return;
        }

        // Errors from other types are ignored, which leaves the spinner and the pull indicator as
        // they were.
        if (type.equalsIgnoreCase(WHBaseMarkets.TAG)) {
            if (errorMessageLayout != null) {
                errorMessageLayout.setVisibility(View.VISIBLE);
            }
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setRefreshing(false);
            }
            if (loadingSpinnerLayout != null) {
                loadingSpinnerLayout.setVisibility(View.GONE);
            }
        }

    }

}
