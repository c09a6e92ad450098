/*
 * Shows the selections of one market in a list and keeps that list in step with live data and the
 * bet slip. The host sets the market id, the market and event names and the opportunity type
 * before use. onCreateView builds the adapter and views, and loadData creates a WHSelections
 * source for the market id and starts it. The source and the bet-slip updater both report through
 * dataRefreshStart, dataRefreshDidFinish and dataRefreshWithError, which tell them apart by TAG
 * and then push selections, in-slip ids and market flags into the shared adapter. A long press on
 * a row opens the quick bet dialog once location permission is granted.
 */
package com.wh.us.activities;

import android.Manifest;
import android.os.Bundle;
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

import com.awi.cbscore.R;
import com.wh.us.activities.base.WHBaseSelectionFragment;
import com.wh.us.adapter.WHSelectionsAdapter;
import com.wh.us.misc.WHOpportunityType;
import com.wh.us.misc.WHPricingChangedType;
import com.wh.us.model.WHSelections;
import com.wh.us.model.betslip.WHBetSlipStatefulUpdater;
import com.wh.us.model.manager.WHProgressDialogManager;
import com.wh.us.model.object.WHMarket;
import com.wh.us.model.object.WHSelection;
import com.wh.us.utils.WHPermissionHelper;
import com.wh.us.utils.WHSelectionHelper;
import com.wh.us.utils.WHUtility;
import com.wh.us.utils.analytics.WHAnalyticsManager;
import com.wh.us.views.WHProgressSpinnerLayout;

import java.util.HashMap;
import java.util.List;

public class WHSelectionFragment extends WHBaseSelectionFragment {
    /**
     * Created once in onCreateView; every refresh callback pushes new data into this same instance
     * rather than replacing it.
     */
    private WHSelectionsAdapter adapter;
    private WHMarket market;
    private String marketName;
    private String eventName;
    private String marketId;

    /**
     * Live data source for the market. loadData creates it lazily, onPause and onDetach
     * unsubscribe it from its topics, and onDetach also drops it so the next loadData builds a
     * fresh one.
     */
    private WHSelections selections;


    public WHMarket getMarket() {
        return market;
    }
    public void setMarket(WHMarket market) {
        this.market = market;
    }
    public String getEventName() {
        return eventName;
    }
    public void setEventName(String eventName) {
        this.eventName = eventName;
    }
    public String getMarketName() {
        return marketName;
    }
    public void setMarketName(String marketName) {
        this.marketName = marketName;
    }
    public String getMarketId() {
        return marketId;
    }
    public void setMarketId(String marketId) {
        this.marketId = marketId;
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wh_selection, container, false);
        loadingSpinnerLayout = (WHProgressSpinnerLayout) view.findViewById(R.id.loadingSpinnerLayout);

        errorMessageLayout = (RelativeLayout) view.findViewById(R.id.errorMessageLayout);
        errorMessageLayout.setVisibility(View.GONE);
        errorImageView = (ImageView) view.findViewById(R.id.errorImageView);
        errorMessage = (TextView) view.findViewById(R.id.errorMessage);

        TextView marketName = (TextView) view.findViewById(R.id.selectionTitle);
        marketName.setText(this.marketName);

        TextView textView = (TextView) view.findViewById(R.id.opportunityEventTitle);
        // Futures and halves markets hide the event title; every other opportunity type shows
        // eventName.
        if (this.opportunityType == WHOpportunityType.OPPORTUNITY_FUTURES || this.opportunityType == WHOpportunityType.OPPORTUNITY_HALVES)
        {
            textView.setVisibility(View.GONE);
        }
        else
        {
            textView.setText(this.eventName);
        }

        // If no data has arrived yet, the adapter starts with a null list and is filled later by
        // dataRefreshDidFinish.
        List<WHSelection> selections = null;

        if (this.selections != null) {
            selections = this.selections.getSelections();
        }
        adapter = new WHSelectionsAdapter(this.getActivity(), selections);
        adapter.setSelectionOnClickListener(this);

        recyclerView = (RecyclerView) view.findViewById(R.id.selectionsList);
        recyclerView.setLayoutManager(new LinearLayoutManager(this.getActivity()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        return view;
    }

    public void onResume() {
        super.onResume();
        // The drawer listener is added here and removed in onPause, so drawer callbacks reach the
        // fragment only between resume and pause.
        setRightDrawerOpenListener();
    }

    public void onPause() {
        super.onPause();
        removeRightDrawerOpenListener();
        // Pausing unsubscribes but keeps the source object, so a later loadData reuses it and only
        // calls its loadData again.
        if (this.selections != null) {
            this.selections.unsubscribeToTopics();
        }
    }

    public void onDetach() {
        super.onDetach();
        if (this.selections != null) {
            this.selections.unsubscribeToTopics();
            this.selections = null;
        }
    }

    /**
     * Needs marketId to be set first. Without it the user is told to reload and sent back to
     * splash, and nothing is loaded.
     */
    public void loadData() {
        if (this.marketId == null) {
            this.displayNullReferenceReloadAppToastAndBackToSplash();
            return;
        }

        if (this.selections == null) {
            this.selections = new WHSelections(getActivity(), this, this.marketId, opportunityType);
        }
        this.selections.loadData();
    }

    public void dataRefreshDidFinish(final String TAG) {
        // Callbacks that arrive when views cannot be updated are dropped entirely, including the
        // in-slip count update at the end.
        if(!isFragmentReadyForViewUpdates()){
            return;
        }

        //reset error msg
        if (this.errorMessageLayout != null)
            this.errorMessageLayout.setVisibility(View.GONE);
        // Hide Spinner and display data
        if (this.selections != null && TAG.equalsIgnoreCase(this.selections.TAG)) {
            // An empty market shows the no-data layout and returns before the adapter or
            // isInitStage is touched, so the list keeps whatever rows it already had.
            if (this.selections.getSelections().size() < 1) {
                displayNoSportsLayout();
                if (this.loadingSpinnerLayout != null && this.loadingSpinnerLayout.isShowing()) {
                    this.dismissLoadingSpinnerLayoutWithAnimation(true);
                }
                return;
            }

            //--creating selection-pricing change map--//
            selectionPricingChangeMap = new HashMap<String, WHPricingChangedType>();

            for (WHSelection selection : this.selections.getSelections()) {
                WHPricingChangedType type = selection.getPricingChangedType();
                selectionPricingChangeMap.put(selection.getSelectionId(), type);
            }

            //If Quick Bet Dialog is showing, we have to sync up the data with group data.
            if (this.quickBetDialog != null && this.quickBetDialog.isShowing()) {
                // An open quick bet dialog is given the refreshed selections and redrawn so it
                // shows the same data as the list.
                this.quickBetDialog.updateSelectionFromSelections(this.selections.getSelections());
                this.quickBetDialog.updatedUIValue(false);
            }
            // Bet-slip ids are re-read before they reach the adapter, so the rows marked as in the
            // slip match the current slip.
            syncSelectedSelectionIds();

            this.adapter.setInBetSelectionIds(this.inBetSlipSelectionIds);
            this.adapter.setSelections(this.selections.getSelections());
            this.adapter.setMarketSuspended(this.selections.getMarketSuspended());
            this.adapter.setMarketBetting(this.selections.getMarketBetting());
            this.adapter.notifyDataSetChanged();
            if (this.loadingSpinnerLayout != null && this.loadingSpinnerLayout.isShowing()) {
                this.dismissLoadingSpinnerLayoutWithAnimation(true);
            }
            // Cleared only after non-empty data has been shown.
            this.isInitStage = false;
        } else if (this.betSlipUpdater != null && TAG.equalsIgnoreCase(((WHBetSlipStatefulUpdater) this.betSlipUpdater).TAG)) {
            // A bet-slip refresh changes only which rows are marked as in the slip; selection data
            // and market flags stay as they were.
            syncSelectedSelectionIds();

            if (this.adapter != null) {
                this.adapter.setInBetSelectionIds(this.inBetSlipSelectionIds);
                this.adapter.notifyDataSetChanged();
            }
        }

        // Runs after either branch and also when TAG matches neither source, so the stored slip
        // count follows inBetSlipSelectionIds on every callback that gets past the readiness
        // check.
        if (this.inBetSlipSelectionIds != null) {
            this.tempNumberInSlip = this.inBetSlipSelectionIds.size();
        }
    }

    public void dataRefreshWithError(final int errorCode, final String TAG) {
        if(!isFragmentReadyForViewUpdates()){
            return;
        }

                // Any progress dialog and the spinner are cleared first so they do not sit over
                // the error UI. Here the spinner is hidden directly, without the animation used on
                // success.
                if (WHProgressDialogManager.shareDialogManager((WHBaseActivity) getActivity()).isDialogShowing()) {
                    WHProgressDialogManager.shareDialogManager((WHBaseActivity) getActivity()).dismissDialog();
                }

                if (loadingSpinnerLayout != null && loadingSpinnerLayout.isShowing()) {
                    loadingSpinnerLayout.setVisibility(View.GONE);
                }

                // The 401 check comes before the TAG check, so a 401 from the bet-slip updater
                // logs out with the session-expired toast instead of showing the bet-slip error
                // toast.
                if (errorCode == 401) {
                    ((WHBaseActivity) getActivity()).logout();
                    WHUtility.showSessionExpiredToastMessage(getActivity());
                } else if (betSlipUpdater != null && TAG.equalsIgnoreCase(betSlipUpdater.TAG)) {
                    String errorText = getActivity().getString(R.string.load_bet_slip_error_message_body);
                    Toast.makeText(getActivity(), errorText, Toast.LENGTH_LONG).show();
                } else if (errorCode == -205) {
                    ((WHBaseActivity) getActivity()).navigateToSplash();
                } else {
                    // Any code not matched above, other than -205 which returns to splash, shows
                    // the generic error layout, whichever source reported it.
                    displayGenericErrorMessageLayout();
                }
    }

    public void dataRefreshStart(final String TAG) {
        if(!isFragmentReadyForViewUpdates()){
            return;
        }
        // The spinner is shown only if it is not already visible, so a bet-slip refresh during a
        // selections load does not restart it. Callbacks from any other TAG are ignored.
        if (selections != null && TAG.equalsIgnoreCase(selections.TAG) && loadingSpinnerLayout != null && !loadingSpinnerLayout.isShowing()) {
            showLoadingSpinnerLayoutWithAnimation(false);
        } else if (betSlipUpdater != null && TAG.equalsIgnoreCase(betSlipUpdater.TAG) && loadingSpinnerLayout != null && !loadingSpinnerLayout.isShowing()) {
            showLoadingSpinnerLayoutWithAnimation(false);
        }
    }

    public void selectionOnLongClick(View view, String selectionId) {
        // A long press does nothing when the fragment has no activity or quick bet is disabled.
        if (getActivity() != null && this.isQuickBetEnabled()) {
            // Without location permission no quick bet opens: the user is only prompted about the
            // permission and must long-press again afterwards.
            if(!WHPermissionHelper.isGrantPermissionLocation(getActivity())){
                //shouldShowRequestPermissionRationale return true->denied permission before.
                if(!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)&&
                        !ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)){
                    // When neither location permission calls for a rationale, the request dialog
                    // is skipped and the user is pointed to the app settings instead.
                    WHPermissionHelper.showRequestPermissionInAppSettingDialog(getActivity(), R.string.permission_location_deny);
                }else{
                    WHPermissionHelper.showRequestLocationPermissionDialog((WHBaseActivity) getActivity());
                }
                return;
            }

            // The pressed row is looked up by id in the current selections, so the dialog gets the
            // object from the latest refresh.
            WHSelection hitSelection = WHSelectionHelper.findSelection(this.selections.getSelections(), selectionId);
            this.quickBetDialog.setSelection(hitSelection);
            this.quickBetDialog.show();

            // The launch event is uploaded only after the dialog is shown, so presses that end at
            // a permission prompt are not counted.
            WHAnalyticsManager.shareManager(getContext()).createAndUploadQuickBetLaunchEvent();
        }
    }

    public void onRightDrawerOpened() {

    }

    public void onRightDrawerClosed() {
        // Re-reads the slip ids and redraws the list each time the drawer closes; the adapter
        // check covers a close before onCreateView has run.
        this.syncSelectedSelectionIds();
        if (this.adapter != null) {
            this.adapter.setInBetSelectionIds(this.inBetSlipSelectionIds);
            this.adapter.notifyDataSetChanged();
        }
    }

}
