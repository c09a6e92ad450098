/*
 * Shows one competition's betting opportunities in a pull-to-refresh list, and picks an in-play,
 * futures, halves or pre-match data source by opportunityType. Each resume calls initProcess,
 * which shows the spinner and starts a bet slip load. The dataRefreshStart, dataRefreshDidFinish
 * and dataRefreshWithError callbacks then act on whichever sender's TAG they receive, either the
 * opportunities source or the bet slip updater. Futures and halves rows are markets that open the
 * secondary market screen when tapped; other types list events, and their more-bets button opens
 * that screen for one event. Pausing unsubscribes the source from topics, and detaching also
 * discards it.
 */
package com.wh.us.activities;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.awi.cbscore.R;
import com.wh.us.activities.base.WHBaseSelectionFragment;
import com.wh.us.adapter.WHOpportunitiesAdapter;
import com.wh.us.interfaces.WHClickListener;
import com.wh.us.interfaces.WHRecyclerTouchListener;
import com.wh.us.misc.WHOpportunityType;
import com.wh.us.misc.WHPricingChangedType;
import com.wh.us.model.WHFuturesOpportunities;
import com.wh.us.model.WHHalfOpportunities;
import com.wh.us.model.WHInPlayOpportunities;
import com.wh.us.model.WHPreMatchOpportunities;
import com.wh.us.model.betslip.WHBetSlipStatefulUpdater;
import com.wh.us.model.manager.WHProgressDialogManager;
import com.wh.us.model.object.WHBaseOpportunities;
import com.wh.us.model.object.WHCompetition;
import com.wh.us.model.object.WHEvent;
import com.wh.us.model.object.WHMarket;
import com.wh.us.model.object.WHSelection;
import com.wh.us.utils.WHPermissionHelper;
import com.wh.us.utils.WHSelectionHelper;
import com.wh.us.utils.WHUtility;
import com.wh.us.utils.analytics.WHAnalyticsManager;
import com.wh.us.views.WHProgressSpinnerLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WHOpportunityFragment extends WHBaseSelectionFragment {
    /**
     * Built on the first loadData call and reused by later calls; null before that and again after
     * onDetach, so the refresh listener and the callbacks check it first.
     */
    private WHBaseOpportunities sportOpportunities;
    private WHOpportunitiesAdapter adapter;
    /**
     * Copied from competition in loadData, then handed to the sources, the adapter and the
     * secondary market intents.
     */
    private String competitionId;
    /**
     * The event list the adapter shows in non-futures modes; dataRefreshDidFinish clears and
     * refills this same instance.
     */
    private List<WHEvent> events;
    /**
     * Market list for futures and halves; the touch listener indexes it by row position, so it is
     * swapped in step with adapter.setMarkets.
     */
    private List<WHMarket> markets;
    private WHCompetition competition;
    /**
     * Set by the pager; only the selected page attaches the right drawer listener and reacts to
     * dataRefreshStart and dataRefreshWithError.
     */
    private boolean isSelectedPagerFragment;
    /**
     * Cleared in onCreateView; when true, the next finished opportunities refresh sends one bet
     * slip request and clears it again.
     */
    private boolean requestLoadBetSlip;

    public boolean isSelectedPagerFragment() {
        return isSelectedPagerFragment;
    }

    public void setIsSelectedPagerFragment(boolean isSelectedPager) {
        this.isSelectedPagerFragment = isSelectedPager;
    }

    @Override
    public WHOpportunityType getOpportunityType() {
        return this.opportunityType;
    }

    public void setCompetition(WHCompetition competition) {
        this.competition = competition;
    }

    @Override
    public void setOpportunityType(WHOpportunityType type) {
        this.opportunityType = type;
    }

    /**
     * Runs when the first bet slip load after initProcess finishes, and only ends the init stage.
     */
    private void initOpportunities() {
        isInitStage = false;
    }

    @Override
    public void loadData() {
        // With no competition there is no id to load with, so the user is sent back to the splash
        // screen.
        if (this.competition == null) {
            displayNullReferenceReloadAppToastAndBackToSplash();
            return;
        }

        // Example: with OPPORTUNITY_HALVES the first call builds a WHHalfOpportunities; later
        // calls skip this block and only reload it.
        if (this.sportOpportunities == null) {
            competitionId = this.competition.getCompetitionId();

            if (opportunityType == WHOpportunityType.OPPORTUNITY_IN_PLAY) {
                // Start in Play
                this.sportOpportunities = new WHInPlayOpportunities(getActivity(), this, this.competitionId);
            } else if((opportunityType == WHOpportunityType.OPPORTUNITY_FUTURES)) {
                // Start Futures
                this.sportOpportunities = new WHFuturesOpportunities(getActivity(), this, this.competitionId);
            } else if((opportunityType == WHOpportunityType.OPPORTUNITY_HALVES)) {
                // Halves
                this.sportOpportunities = new WHHalfOpportunities(getActivity(), this, this.competitionId);
            } else {
                // Start Pre-match
                adapter.setCompetitionId(competitionId);
                // Any type not matched above falls back to pre-match. This branch also hands the
                // id to the adapter, so onCreateView must have built the adapter first.
                this.sportOpportunities = new WHPreMatchOpportunities(getActivity(), this, this.competitionId);
            }
        }

        this.sportOpportunities.loadData();
    }

    /**
     * Lets other code re-highlight selections that are in the bet slip without waiting for a data
     * callback.
     */
    public void updatedSelectedSelectionLayout() {
        syncSelectedSelectionIds();

        if (adapter != null) {
            adapter.setInBetSelectionIds(inBetSlipSelectionIds);
            adapter.notifyDataSetChanged();
        }
    }

    public void initProcess() {
        showLoadingSpinnerLayoutWithAnimation(true);
        loadBetSlip();

        // Set after loadBetSlip so the bet slip's finish callback can see it and run
        // initOpportunities once.
        isInitStage = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    } // end of onCreate

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        requestLoadBetSlip = false;
        rootView = inflater.inflate(R.layout.fragment_wh_opportunity, container, false);

        errorMessageLayout = (RelativeLayout) rootView.findViewById(R.id.errorMessageLayout);
        errorMessageLayout.setVisibility(View.GONE);
        errorImageView = (ImageView) rootView.findViewById(R.id.errorImageView);
        errorMessage = (TextView) rootView.findViewById(R.id.errorMessage);

        loadingSpinnerLayout = (WHProgressSpinnerLayout) rootView.findViewById(R.id.loadingSpinnerLayout);

        // Futures and halves show markets; every other type shows events whose selection buttons
        // report back to this fragment.
        if (opportunityType == WHOpportunityType.OPPORTUNITY_FUTURES || opportunityType == WHOpportunityType.OPPORTUNITY_HALVES) {
            markets = new ArrayList<>();
            if (sportOpportunities != null) {
                // If the source outlived the old view, the new list starts with its last markets
                // instead of waiting for a refresh.
                markets = sportOpportunities.getMarkets();
            }

            adapter = new WHOpportunitiesAdapter(getActivity(), markets, this.opportunityType, competitionId);

        } else {
            events = new ArrayList<>();
            if (sportOpportunities != null) {
                // Copies rather than shares the source's events, so the later clear in
                // dataRefreshDidFinish leaves the source's list alone.
                events.addAll(sportOpportunities.getSportEvents());
            }

            adapter = new WHOpportunitiesAdapter(getActivity(), events);
            adapter.setOpportunityType(opportunityType);
            adapter.setSelectionOnClickListener(this);
            // Unlike loadData, this line assumes competition is already set.
            String compId = competition.getCompetitionId();
            adapter.setCompetitionId(compId);
        }

        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeColors(getResources().getIntArray(R.array.swipeRefreshColors));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Before loadData has built a source, a pull-to-refresh only clears its indicator.
                if (sportOpportunities != null) {
                    sportOpportunities.loadData();
                } else {
                    dismissSwipeRefreshLayout();
                }
            }
        });

        recyclerView = (RecyclerView) rootView.findViewById(R.id.opportunityList);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

        float yInches= dm.heightPixels/dm.ydpi;
        float xInches= dm.widthPixels/dm.xdpi;
        double screenInches = Math.sqrt(xInches*xInches + yInches*yInches);

        if(opportunityType.getValue().equalsIgnoreCase("futures")){
        }

        // Row taps act only in futures and halves modes; event rows use the adapter's click
        // listener instead.
        recyclerView.addOnItemTouchListener(new WHRecyclerTouchListener(getActivity(), recyclerView, new WHClickListener() {
            @Override
            public void onClick(View view, int position) {
                // Only futures and halves rows open the secondary market screen
                if (opportunityType == WHOpportunityType.OPPORTUNITY_FUTURES || opportunityType == WHOpportunityType.OPPORTUNITY_HALVES) {
                    WHMarket futureMarket = markets.get(position);
                    String marketId = futureMarket.getMarketId();
                    Intent intent = new Intent(getActivity(), WHSecondaryMarketActivity.class);
                    // Market rows pass the market id and name, whereas the event flow in
                    // selectionOnClick passes the whole event object.
                    intent.putExtra("com.wh.us.wh.model.object.market", marketId);
                    intent.putExtra("competitionId", competitionId);
                    intent.putExtra("com.wh.us.wh.misc.opportunity.type", opportunityType);
                    WHMarket market = markets.get(position);
                    String marketName = market.getMarketName();
                    intent.putExtra("com.wh.us.wh.model.object.market.name", marketName);
                    startActivity(intent);
                }
            }

            @Override
            public void onLongClick(View view, int position) {
            }
        }));

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isSelectedPagerFragment) {
            setRightDrawerOpenListener();
        }
        // Every resume restarts the cycle: spinner, bet slip load, and init stage.
        initProcess();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (sportOpportunities != null) {
            // Unsubscribing before nulling the source lets the next loadData build a fresh one
            // with no live subscription left behind.
            sportOpportunities.unsubscribeToTopics();
        }
        sportOpportunities = null;
    }

    @Override
    public void onPause() {
        super.onPause();

        if (isSelectedPagerFragment) {
            removeRightDrawerOpenListener();
        }
        if (sportOpportunities != null) {
            // Pause only unsubscribes and keeps the source, so a later loadData reuses it.
            sportOpportunities.unsubscribeToTopics();
        }
    }

    @Override
    public void dataRefreshDidFinish(final String TAG) {
        if (!isFragmentReadyForViewUpdates()){
            return;
        }
        if (errorMessageLayout != null) {
            errorMessageLayout.setVisibility(View.GONE);
        }

        // The TAG tells which sender finished; the opportunities source is checked before the bet
        // slip updater, comparing case-insensitively.
        if ((sportOpportunities != null) && TAG.equalsIgnoreCase(sportOpportunities.TAG)) {
            // Dismiss SwipeRefreshLayout
            dismissSwipeRefreshLayout();

            if (opportunityType == WHOpportunityType.OPPORTUNITY_FUTURES || opportunityType == WHOpportunityType.OPPORTUNITY_HALVES) {
                // WHRequest Future and Halves List Succeed
                markets = sportOpportunities.getMarkets();
                // An empty result shows the no-sports layout and leaves the adapter's earlier
                // markets in place.
                if (markets.size() < 1) {
                    displayNoSportsLayout();
                } else {
                    adapter.setMarkets(markets);
                    adapter.notifyDataSetChanged();
                }

                if (loadingSpinnerLayout != null && loadingSpinnerLayout.isShowing()) {
                    dismissLoadingSpinnerLayoutWithAnimation(true);
                }

                return;
            }

            // Events mode has the same empty rule: show the no-sports layout, hide the spinner and
            // stop before touching the list.
            if (sportOpportunities.getSportEvents().size() < 1) {
                displayNoSportsLayout();
                if (loadingSpinnerLayout != null && loadingSpinnerLayout.isShowing()) {
                    dismissLoadingSpinnerLayoutWithAnimation(true);
                }
                return;
            }

            // The pricing map is rebuilt before the adapter refresh so that redrawn rows see the
            // latest price changes.
            this.updateSelectionPricingChangeMap(sportOpportunities.getSportEvents());

            // Updated SelectedSelection available on showing quickbet dialog
            if (quickBetDialog != null) {
                if (quickBetDialog.isShowing()) {
                    // An open quick bet dialog is moved to the fresh prices too, so it does not
                    // show stale odds.
                    quickBetDialog.updateSelectionFromEvents(sportOpportunities.getSportEvents());
                    quickBetDialog.updatedUIValue(false);
                }
            }

            // Refilling rather than replacing keeps this the same list instance the adapter was
            // built with.
            events.clear();
            events.addAll(sportOpportunities.getSportEvents());

            syncSelectedSelectionIds();

            adapter.setInBetSelectionIds(inBetSlipSelectionIds);
            adapter.setEvents(events);

            // Once the fragment is detached there is no activity to post the redraw to; the
            // adapter data is already set but not redrawn.
            if (getActivity() == null) {
                return;
            }

            // runOnUiThread runs at once when already on the UI thread and otherwise queues the
            // redraw there.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });

            // The deferred bet slip request goes out only after the events have arrived.
            if (requestLoadBetSlip && betSlipUpdater != null) {
                betSlipUpdater.performBetSlipRequest();
                requestLoadBetSlip = false;
            }

            if (loadingSpinnerLayout != null && loadingSpinnerLayout.isShowing()) {
                dismissLoadingSpinnerLayoutWithAnimation(true);
            }

        } else if ((betSlipUpdater != null) && TAG.equalsIgnoreCase(betSlipUpdater.TAG)) {
            // A finished bet slip load only re-highlights selections; the rows themselves are
            // unchanged.
            syncSelectedSelectionIds();
            if (adapter != null) {
                adapter.setInBetSelectionIds(inBetSlipSelectionIds);
                adapter.notifyDataSetChanged();
            }

            if (isInitStage) {
                initOpportunities();
                isInitStage = false;
            }
        }

        if (inBetSlipSelectionIds != null) {
            // Records how many selections are in the slip as of this callback.
            tempNumberInSlip = inBetSlipSelectionIds.size();
        }
    }

    /**
     * Builds a new map rather than updating the old one, so selections no longer present drop out.
     * If two selections share an id, the last one visited wins. Example: events holding selections
     * s1 with UP and s2 with DOWN give {s1: UP, s2: DOWN}.
     */
    protected void updateSelectionPricingChangeMap(List<WHEvent> events) {
        selectionPricingChangeMap = new HashMap<>();

        for (WHEvent event : events) {
            List<WHMarket> markets = event.getMarkets();
            for (WHMarket market : markets) {
                List<WHSelection> selections = market.getSelections();
                for (WHSelection selection : selections) {
                    WHPricingChangedType pricingChangedType = selection.getPricingChangedType();
                    selectionPricingChangeMap.put(selection.getSelectionId(), pricingChangedType);
                }
            }
        }
    }

    @Override
    public void dataRefreshWithError(final int errorCode, final String TAG) {
        if (!isFragmentReadyForViewUpdates()){
            return;
        }
        // Pages in the pager that are not shown stay silent about errors.
        if (!isSelectedPagerFragment) {
            return;
        }

        dismissSwipeRefreshLayout();

        if (WHProgressDialogManager.shareDialogManager((WHBaseActivity) getActivity()).isDialogShowing()) {
            WHProgressDialogManager.shareDialogManager((WHBaseActivity) getActivity()).dismissDialog();
        }

        if (loadingSpinnerLayout != null && loadingSpinnerLayout.isShowing()) {
            // Unlike the success path, the spinner is hidden at once with no animation.
            loadingSpinnerLayout.setVisibility(View.GONE);
        }

        // 401 is checked before the TAG, so a 401 from the bet slip load also logs the user out
        // rather than showing the toast.
        if (errorCode == 401) {
            ((WHBaseActivity) getActivity()).logout();
            WHUtility.showSessionExpiredToastMessage(getActivity());
        } else if ((betSlipUpdater != null) && TAG.equalsIgnoreCase(betSlipUpdater.TAG)) {
            String bodyText = getActivity().getString(R.string.load_bet_slip_error_message_body);

            Toast.makeText(getActivity(), bodyText, Toast.LENGTH_LONG).show();

        } else if (errorCode == -205) {
            ((WHBaseActivity) getActivity()).navigateToSplash();
        } else {
            // Every other error code from the opportunities source ends up in the generic error
            // layout.
            displayGenericErrorMessageLayout();
        }
    }

    @Override
    public void dataRefreshStart(final String TAG) {
        if (!isFragmentReadyForViewUpdates()){
            return;
        }
        if (!isSelectedPagerFragment) {
            return;
        }
        if ((sportOpportunities != null) && TAG.equalsIgnoreCase(sportOpportunities.TAG)) {
            // A pull-to-refresh already shows its own indicator, so the full spinner is not
            // stacked on it.
            if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
                return;
            }

            if (loadingSpinnerLayout != null && !loadingSpinnerLayout.isShowing()) {
                showLoadingSpinnerLayoutWithAnimation(false);
            }

        } else if (betSlipUpdater != null && TAG.equalsIgnoreCase(betSlipUpdater.TAG)) {
            if (loadingSpinnerLayout != null && !loadingSpinnerLayout.isShowing()) {
                showLoadingSpinnerLayoutWithAnimation(false);
            }
        }
    }

    @Override
    public void selectionOnClick(View view, String buttonId) {
        if (view.getId() == R.id.clickableSecondaryBetCountLayout) {
            // Handle Go to In-Play and Pre-Match More Bets
            if ((buttonId != null) && (events != null)) {
                // For this layout buttonId holds the event's row position as a decimal string.
                // Example: "2" with only two events fails the size check and nothing opens.
                int position = Integer.parseInt(buttonId);
                if (events.size() > position) {
                    WHEvent event = events.get(position);

                    Intent intent = new Intent(getActivity(), WHSecondaryMarketActivity.class);
                    intent.putExtra("com.wh.us.wh.model.object.event", event);
                    intent.putExtra("competitionId", competitionId);
                    intent.putExtra("com.wh.us.wh.misc.opportunity.type", opportunityType);
                    startActivity(intent);
                }
            }
        } else {
            // Handle Normal Selection
            super.selectionOnClick(view, buttonId);
        }
    }

    /**
     * A long press opens quick bet only when it is enabled and location permission is granted.
     */
    @Override
    public void selectionOnLongClick(View view, String buttonId) {
        if ((getActivity() != null) && isQuickBetEnabled()) {
            // Check Location Permission
            if (!WHPermissionHelper.isGrantPermissionLocation(getActivity())) {
                // Check if must show Rationale
                if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) &&
                        !ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)) {

                    // If the system would show no rationale for either location permission, the
                    // user is sent to the app settings dialog; otherwise the in-app request dialog
                    // is shown.
                    WHPermissionHelper.showRequestPermissionInAppSettingDialog(getActivity(), R.string.permission_location_deny);
                } else {
                    WHPermissionHelper.showRequestLocationPermissionDialog((WHBaseActivity) getActivity());
                }
                return;
            }

            // The selection is looked up by buttonId across all events and then handed to the
            // dialog before it is shown.
            WHSelection selection = WHSelectionHelper.findSelectionInEvents(events, buttonId);
            quickBetDialog.setSelection(selection);
            quickBetDialog.show();

            //// ---------- Upload Analytics Event ----------
            // Quick Bet Launch
            WHAnalyticsManager.shareManager(getContext()).createAndUploadQuickBetLaunchEvent();
            //// ==================================================================================================
        }
    }

    @Override
    public void onRightDrawerClosed() {
        // The slip may have changed while the drawer was open, so highlights are resynced.
        syncSelectedSelectionIds();
        if (adapter != null) {
            adapter.setInBetSelectionIds(inBetSlipSelectionIds);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRightDrawerOpened() {

    }
}
