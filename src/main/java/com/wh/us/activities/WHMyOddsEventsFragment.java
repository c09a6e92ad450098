/*
 * Shows the events of one competition in a pull-to-refresh list and passes a tapped event to the
 * shared item listener. onCreate starts a WHMyOddsOpportunities load keyed by the competition id
 * before any view exists. onCreateView then builds an empty adapter, the title, and the touch and
 * refresh handlers. When a load ends, dataRefreshDidFinish either copies the loader's events into
 * the adapter or shows the error layout, and then hides the spinner and stops the refresh
 * indicator. Taps are checked against the loader's event list, not the adapter's.
 */
package com.wh.us.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.awi.cbscore.R;
import com.wh.us.activities.base.WHBaseFragment;
import com.wh.us.adapter.WHMyOddsEventsAdapter;
import com.wh.us.interfaces.WHClickListener;
import com.wh.us.interfaces.WHDataRefreshListener;
import com.wh.us.interfaces.WHRecyclerTouchListener;
import com.wh.us.model.WHMyOddsOpportunities;
import com.wh.us.model.manager.WHMyOddsCompetitionSelectionManager;
import com.wh.us.model.object.WHCompetition;
import com.wh.us.model.object.WHEvent;

import java.util.ArrayList;

/**
 * Lists the events of one competition. setCompetition is called before the fragment is created; a
 * fragment that Android makes again takes the competition picked last.
 */
public class WHMyOddsEventsFragment extends WHBaseFragment implements WHDataRefreshListener {
    public static String TAG = "WHMyOddsEventsFragment";

    private WHMyOddsEventsAdapter myOddsEventsAdapter;
    private RecyclerView recyclerView;

    private SwipeRefreshLayout refreshLayout;

    /**
     * The one loader for this fragment instance, shared by onCreate, the refresh gesture, the
     * click handler and dataRefreshDidFinish.
     */
    private WHMyOddsOpportunities myOddsOpportunities;

    private WHCompetition competition;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A competition given through setCompetition wins; the manager is only the fallback.
        if (competition == null) {
            competition = WHMyOddsCompetitionSelectionManager.shared().getCompetition();
        }

        // competition must be non-null by here, whether it came from setCompetition or from the
        // manager, or getCompetitionId fails.
        myOddsOpportunities = new WHMyOddsOpportunities(getActivity(), this, competition.getCompetitionId());
        myOddsOpportunities.loadData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View rootView = inflater.inflate(R.layout.fragment_wh_my_odds,container,false);

        loadingSpinnerLayout = rootView.findViewById(R.id.loadingSpinnerLayout);

        TextView competitionTitle = rootView.findViewById(R.id.my_odds_competition_name_title_bar);
        competitionTitle.setText(competition.getCompetitionName());
        competitionTitle.setVisibility(View.VISIBLE);

        // The list starts empty and gets rows only when dataRefreshDidFinish hands the adapter the
        // loaded events.
        myOddsEventsAdapter = new WHMyOddsEventsAdapter(getActivity(), new ArrayList<WHEvent>());

        //Setup the events list
        recyclerView = (RecyclerView) rootView.findViewById(R.id.sportList);
        recyclerView.setAdapter(myOddsEventsAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        //attach touch listener to RecyclerView
        recyclerView.addOnItemTouchListener(new WHRecyclerTouchListener(getActivity(), recyclerView, new WHClickListener() {
            @Override
            public void onClick(View view, int position) {
                // The bound check uses the loader's current list, which a refresh can replace.
                // With 3 loaded events, a tap reported at position 5 is dropped instead of
                // throwing.
                if (listItemSelectedListener != null && myOddsOpportunities.getSportEvents() != null
                        && position < myOddsOpportunities.getSportEvents().size()) {
                    listItemSelectedListener.onMyOddsEventSelected(rootView, position,
                            myOddsOpportunities.getSportEvents().get(position));
                }
            }

            @Override
            public void onLongClick(View view, int position) {
            }
        }));

        // Hidden at first; it is shown only when a finished load brings no events.
        errorMessageLayout = rootView.findViewById(R.id.errorMessageLayout);
        errorMessageLayout.setVisibility(View.GONE);

        //Setup the pull to refresh
        refreshLayout = rootView.findViewById(R.id.myOddsCompetitionsListSwipeRefreshLayout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull reruns the same loader, and its result arrives again in
                // dataRefreshDidFinish.
                if (myOddsOpportunities != null) {
                    myOddsOpportunities.loadData();
                }
            }
        });

        return rootView;
    }

    @Override
    public void dataRefreshStart(String type) {

    }

    @Override
    public void dataRefreshDidFinish(String type) {
        // A null list and an empty list both count as no data. A competition with zero events
        // therefore shows the error layout rather than an empty list.
        boolean myOddsDataFound = false;

        if ((myOddsOpportunities.getSportEvents() != null) && !myOddsOpportunities.getSportEvents().isEmpty()) {
            myOddsDataFound = true;
        }

        // If the view has not been built yet, the adapter is null and this falls to the else
        // branch. There errorMessageLayout is also still null, so nothing changes.
        if ((myOddsEventsAdapter != null) && myOddsDataFound == true) {

            myOddsEventsAdapter.setData(myOddsOpportunities.getSportEvents());
            myOddsEventsAdapter.notifyDataSetChanged();

            errorMessageLayout.setVisibility(View.GONE);
        } else if (errorMessageLayout != null) {
            errorMessageLayout.setVisibility(View.VISIBLE);
        }
        // The spinner is dismissed only while it is showing, so a repeat finish from a
        // pull-to-refresh does not animate it again.
        if (loadingSpinnerLayout != null && loadingSpinnerLayout.isShowing()) {
            dismissLoadingSpinnerLayoutWithAnimation(true);
        }

        // The pull indicator stops whether or not events were found.
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Errors change nothing here; the view is updated only from dataRefreshDidFinish.
     */
    @Override
    public void dataRefreshWithError(int errorCode, String type) {

    }

    /**
     * Called before onCreate, which reads the competition id.
     */
    public void setCompetition(WHCompetition competition) {
        this.competition = competition;
    }
}
