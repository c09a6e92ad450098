/*
 * Lists the competitions that have "my odds" in a RecyclerView. WHMyOddsCompetitions starts
 * loading in onCreate and reloads on each swipe-to-refresh. Results come back to
 * dataRefreshDidFinish or dataRefreshWithError, which hide the loading spinner, either update the
 * adapter or show the error layout, and stop the refresh indicator. Tapping a row looks up the
 * competition by position and passes it to listItemSelectedListener.
 */
package com.wh.us.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.awi.cbscore.R;
import com.wh.us.activities.base.WHBaseFragment;
import com.wh.us.adapter.WHMyOddsCompetitionsAdapter;
import com.wh.us.interfaces.WHClickListener;
import com.wh.us.interfaces.WHDataRefreshListener;
import com.wh.us.interfaces.WHRecyclerTouchListener;
import com.wh.us.model.WHMyOddsCompetitions;
import com.wh.us.model.object.WHCompetition;
import com.wh.us.views.WHProgressSpinnerLayout;

import java.util.List;

public class WHMyOddsCompetitionsFragment extends WHBaseFragment implements WHDataRefreshListener {
    private WHMyOddsCompetitions myOddsCompetitions;
    private WHMyOddsCompetitionsAdapter myOddsCompetitionsAdapter;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    public static String TAG = "WHMyOddsCompetitionsFragment";
    private WHProgressSpinnerLayout spinnerLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Loading starts before the view exists, so onCreateView builds the adapter from whatever
        // list is available at that moment, and dataRefreshDidFinish refreshes it later.
        myOddsCompetitions = new WHMyOddsCompetitions(getActivity(), this);
        myOddsCompetitions.loadData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_wh_my_odds, container, false);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.sportList);
        List<WHCompetition> myOddsCompetitionsList = myOddsCompetitions.getAllCompetitions();
        myOddsCompetitionsAdapter = new WHMyOddsCompetitionsAdapter(getContext(), myOddsCompetitionsList);
        recyclerView.setAdapter(myOddsCompetitionsAdapter);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnItemTouchListener(new WHRecyclerTouchListener(getActivity(), recyclerView, new WHClickListener() {
            @Override
            public void onClick(View view, int position) {
                // The tapped position is looked up in the model's list, so the model and the
                // adapter's data must stay in the same order.
                WHCompetition competition = myOddsCompetitions.getMyOddsCompetition(position);
                if (listItemSelectedListener != null) {
                    listItemSelectedListener.onMyOddsOpportunitiesSelected(view, position, competition);
                }
            }

            @Override
            public void onLongClick(View view, int position) {
            }
        }));

        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.myOddsCompetitionsListSwipeRefreshLayout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe reloads the data; the same callbacks then stop the refresh indicator.
                myOddsCompetitions.loadData();
            }
        });

        // The cast requires the host activity to be a WHMainActivity.
        if (getActivity() != null) {
            ((WHMainActivity) getActivity()).resetBackProcessIndex();
        }

        errorMessageLayout = (RelativeLayout) rootView.findViewById(R.id.errorMessageLayout);
        // The error layout starts hidden, and the callbacks show it when there is no data or
        // loading fails.
        errorMessageLayout.setVisibility(View.GONE);

        spinnerLayout = (WHProgressSpinnerLayout) rootView.findViewById(R.id.loadingSpinnerLayout);
        return rootView;
    }

    @Override
    public void dataRefreshDidFinish(String tag) {

        if (!isFragmentReadyForViewUpdates())
            return;

        // Dismiss loading spinner
        if (spinnerLayout != null) {
            spinnerLayout.setVisibility(View.GONE);
        }

        // The list counts as having data only when it is non-null and holds at least one
        // competition.
        boolean hasOpportunities = (myOddsCompetitions.getAllCompetitions() != null && myOddsCompetitions.getAllCompetitions().size() > 0);
        // An empty or missing list, or an adapter that is not yet built, leaves the list as it was
        // and shows the error layout instead.
        if (myOddsCompetitionsAdapter != null && hasOpportunities) {
            myOddsCompetitionsAdapter.setData(myOddsCompetitions.getAllCompetitions());
            myOddsCompetitionsAdapter.notifyDataSetChanged();
            errorMessageLayout.setVisibility(View.GONE);
        } else {
            if (errorMessageLayout != null) {
                errorMessageLayout.setVisibility(View.VISIBLE);
            }
        }

        // stop refresh spinner
        if (refreshLayout != null)
            refreshLayout.setRefreshing(false);
    }

    @Override
    public void dataRefreshWithError(final int errorCode, final String tag) {
        // Any error, whatever its tag or code, is handled the same way: the spinner is hidden, the
        // error layout is shown and the refresh stops.
        if (!isFragmentReadyForViewUpdates())
            return;
        // Dismiss loading spinner
        if (spinnerLayout != null) {
            spinnerLayout.setVisibility(View.GONE);
        }
        if (errorMessageLayout != null) {
            errorMessageLayout.setVisibility(View.VISIBLE);
        }
        // stop refresh spinner
        if (refreshLayout != null)
            refreshLayout.setRefreshing(false);
    }

    @Override
    public void dataRefreshStart(final String tag) {

    }
}
