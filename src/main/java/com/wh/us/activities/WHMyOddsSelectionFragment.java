/*
 * Lists the selections of one market and keeps their "in bet slip" marks current. onCreate starts
 * a WHSelections load for the market id and the opportunityType inherited from the base class, and
 * onCreateView gives the adapter whatever selections the loader holds at that point.
 * dataRefreshDidFinish serves two loads, told apart by their type tag: the selection list, and the
 * bet slip requested in loadBetSlip. After either one, it rebuilds inBetSlipSelectionIds from
 * WHBetSlipManager and redraws the list. The right-drawer listener is set in onResume and removed
 * in onPause, and closing that drawer resyncs the marks.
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
import com.wh.us.activities.base.WHBaseSelectionFragment;
import com.wh.us.adapter.WHMyOddsSelectionsAdapter;
import com.wh.us.interfaces.WHDataRefreshListener;
import com.wh.us.interfaces.WHSelectionOnClickListener;
import com.wh.us.model.WHSelections;
import com.wh.us.model.betslip.WHBetSlipManager;
import com.wh.us.model.betslip.WHBetSlipStatefulUpdater;
import com.wh.us.model.manager.WHMyOddsCompetitionSelectionManager;
import com.wh.us.model.object.WHMarket;

import java.util.ArrayList;

/**
 * Lists the selections of one market and marks those already in the bet slip. setMarket is called
 * before the fragment is created; a fragment that Android makes again takes the market picked last.
 */
public class WHMyOddsSelectionFragment extends WHBaseSelectionFragment implements WHDataRefreshListener,
        WHSelectionOnClickListener {
    public static String TAG = WHMyOddsSelectionFragment.class.toString();

    private WHMyOddsSelectionsAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Comes from setMarket or, if that was not called, from the manager in onCreate; it must be
     * non-null before onCreate reads its id.
     */
    private WHMarket market;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Its TAG marks its own results in dataRefreshDidFinish, and its getSelections() feeds the
     * adapter both at creation and after each load.
     */
    private WHSelections myOddsSelections;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (market == null) {
            market = WHMyOddsCompetitionSelectionManager.shared().getMarket();
        }
        // opportunityType comes from the base class.
        myOddsSelections = new WHSelections(getActivity(), this, market.getMarketId(), opportunityType);
        myOddsSelections.loadData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_my_odds_selection, container, false);

        // The adapter starts with the loader's current selections; displayMyOddsDownloadFinished
        // swaps in the loaded list later.
        adapter = new WHMyOddsSelectionsAdapter(getContext(), myOddsSelections.getSelections(), this);
        recyclerView = view.findViewById(R.id.selectionsList);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        errorMessageLayout = view.findViewById(R.id.my_odds_opportunities_error_layout);
        errorMessageLayout.setVisibility(View.GONE);

        loadingSpinnerLayout = view.findViewById(R.id.loadingSpinnerLayout);


        TextView eventTitle = view.findViewById(R.id.my_odds_selection_name_title_bar);
        // market must be non-null here as well; its name titles the list.
        eventTitle.setText(market.getMarketName());

        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);

        // A pull reloads only the selections, not the bet slip.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (myOddsSelections != null) {
                    myOddsSelections.loadData();
                }
            }
        });

        return view;
    }

    public void setMarket(WHMarket market) {
        this.market = market;
    }

    @Override
    public void dataRefreshStart(String type) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the removal in onPause, so the drawer callbacks reach this fragment only
        // while it is resumed.
        setRightDrawerOpenListener();
    }

    @Override
    public void onPause() {
        super.onPause();
        removeRightDrawerOpenListener();
    }

    @Override
    public void dataRefreshDidFinish(final String type) {
        final String downloadType = type;

        if (!isFragmentReadyForViewUpdates()) {
            return;
        }

        // A selection load refreshes the list itself; a bet slip result only refreshes the ids.
        if (downloadType.equalsIgnoreCase(myOddsSelections.TAG)) {
            displayMyOddsDownloadFinished();
        } else if (betSlipUpdater != null &&
                downloadType.equalsIgnoreCase(betSlipUpdater.TAG)) {
            inBetSlipSelectionIds = WHBetSlipManager.shareManager().getInBetSlipSelectionIds();
        }

        // This runs after any finished load, including types matching neither tag, so the marks
        // always follow WHBetSlipManager's current ids.
        syncSelectedSelectionIds();

        adapter.setInBetSlipSelectionIds(inBetSlipSelectionIds);
        adapter.notifyDataSetChanged();

        if (inBetSlipSelectionIds != null) {
            tempNumberInSlip = inBetSlipSelectionIds.size();
        }
    }

    /**
     * Reached only for a selection load. It hides the spinner, replaces the adapter's rows and
     * stops the pull indicator.
     */
    private void displayMyOddsDownloadFinished() {
        if (loadingSpinnerLayout != null) {
            loadingSpinnerLayout.setVisibility(View.GONE);
        }
        if (adapter != null) {
            adapter.setSelections(myOddsSelections.getSelections());
            adapter.notifyDataSetChanged();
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

        // Unlike success, this does not check the type, so a bet slip error also shows the error
        // layout.
        if (loadingSpinnerLayout!=null) { loadingSpinnerLayout.setVisibility(View.GONE); }
        if (swipeRefreshLayout!=null) { swipeRefreshLayout.setRefreshing(false); }
        if (errorMessageLayout!=null) { errorMessageLayout.setVisibility(View.VISIBLE); }
    }

    @Override
    public void loadBetSlip() {
        // Each call makes a new updater. Its finish arrives in dataRefreshDidFinish carrying this
        // updater's TAG, which is why betSlipUpdater is kept in the field.
        betSlipUpdater = new WHBetSlipStatefulUpdater(getActivity(), this);
        betSlipUpdater.performBetSlipRequest();
    }

    @Override
    public void syncSelectedSelectionIds() {
        // The ids are rebuilt as a new list on each call. If the manager holds ids a and b, the
        // list becomes [a, b] and tempNumberInSlip becomes 2; if the manager returns null, the
        // list stays empty and the count is 0.
        inBetSlipSelectionIds = new ArrayList<>();

        if (WHBetSlipManager.shareManager().getInBetSlipSelectionIds() != null) {
            inBetSlipSelectionIds.addAll(WHBetSlipManager.shareManager().getInBetSlipSelectionIds());
        }

        tempNumberInSlip = inBetSlipSelectionIds.size();
    }

    @Override
    public void onRightDrawerOpened() {

    }

    @Override
    public void onRightDrawerClosed() {
        // The bet slip may have changed while the drawer was open, so the marks are reread and
        // redrawn.
        syncSelectedSelectionIds();
        if (adapter != null) {
            adapter.setInBetSlipSelectionIds(inBetSlipSelectionIds);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void selectionOnLongClick(View view, String selectionId) {

    }

    @Override
    public void loadData() {

    }
}
