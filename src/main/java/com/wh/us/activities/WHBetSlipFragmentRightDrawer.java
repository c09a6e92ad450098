/*
 * Drives the bet slip drawer. It shows the slip in a list with cost and payout totals and a Place
 * Bet button. It sends wager edits, removals, teaser changes and half-point purchases to a
 * WHBetSlipStatefulUpdater, then redraws from the responses. The updater, the bet placer, the
 * IP-hop tracker and the GC locator all report back through dataRefreshDidFinish and
 * dataRefreshWithError, and those methods tell the helpers apart by comparing the tag with each
 * helper's TAG. Placing a bet runs in a fixed order: snapshot the slip JSON, an optional IP-hop
 * check, location verification, then placeBet, which submits only if the slip still matches the
 * snapshot. Each response is compared with the copy kept from the previous one. The resulting
 * change maps drive the arrows, highlights and animations on visible cells, which are found by
 * view tags rather than through the adapter.
 */
package com.wh.us.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.awi.cbscore.R;
import com.wh.us.action.WHIPHopsTracker;
import com.wh.us.action.WHLocationTracker;
import com.wh.us.action.velvetec.WHGCLocator;
import com.wh.us.activities.base.WHBaseDrawerFragment;
import com.wh.us.adapter.WHBetSlipAdapter;
import com.wh.us.interfaces.WHDataRefreshListener;
import com.wh.us.interfaces.WHLocationUpdatedListener;
import com.wh.us.interfaces.WHSelectionOnClickListener;
import com.wh.us.interfaces.WHWagerEditTextChangedTextListener;
import com.wh.us.misc.WHPricingChangedType;
import com.wh.us.model.betslip.WHBetSlipBasedDataModel;
import com.wh.us.model.betslip.WHBetSlipHelper;
import com.wh.us.model.betslip.WHBetSlipManager;
import com.wh.us.model.betslip.WHBetSlipPlaceBet;
import com.wh.us.model.betslip.WHBetSlipSelection;
import com.wh.us.model.betslip.WHBetSlipStatefulUpdater;
import com.wh.us.model.betslip.WHBuyPoint;
import com.wh.us.model.manager.WHEnvironmentManager;
import com.wh.us.model.manager.WHFeatureManager;
import com.wh.us.model.manager.WHProgressDialogManager;
import com.wh.us.model.manager.WHUserInfo;
import com.wh.us.model.object.WHCombo;
import com.wh.us.model.object.WHMessage;
import com.wh.us.utils.WHAnimationHelper;
import com.wh.us.utils.WHConstant;
import com.wh.us.utils.WHUtility;
import com.wh.us.utils.analytics.WHAnalyticsManager;
import com.wh.us.views.WHBuyPointDialog;
import com.wh.us.views.WHWagerEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The fragment is the listener for refresh results, cell taps, wager text edits and location
 * results, so the helpers created in onCreate and during bet placement are each handed this
 * instance.
 */
public class WHBetSlipFragmentRightDrawer extends WHBaseDrawerFragment implements WHDataRefreshListener, WHSelectionOnClickListener, WHWagerEditTextChangedTextListener, WHLocationUpdatedListener {


    private RelativeLayout checkOutLayout;
    private TextView checkOutTotalCostAmount;
    private TextView checkOutTotalPayoutAmount;
    private RelativeLayout betSlipPlaceBetLayout;
    private Button btnClearSlip;
    private Button btnBetSlipPlaceBet;
    private RelativeLayout betSlipMessageBox;
    private TextView betSlipWarningTextView;

    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Holds the rows and the server messages; updatePlaceBetLayout and dataRefreshDidFinish read
     * adapter.getErrorMessages() to decide the button state and whether the slip counts as empty.
     */
    private WHBetSlipAdapter adapter;
    private LinearLayoutManager linearLayoutManager;

    /**
     * Created in onCreate and recreated lazily by loadBetSlip if null; its TAG is how the refresh
     * callbacks recognise its results.
     */
    private WHBetSlipStatefulUpdater betSlipUpdater;
    /**
     * Stays null until the first placement and is replaced on every placeBet call; the null checks
     * in dataRefreshDidFinish, dataRefreshWithError and dataRefreshStart rely on that, so
     * placement tags are ignored before any bet has been placed.
     */
    private WHBetSlipPlaceBet betSlipPlaceBet;
    /**
     * A single progress dialog shared by the IP-hop check, location verification and bet
     * placement; initValidatingNetworkSetupDialog and initUpdatingLocationDialog each assign a
     * fresh instance with a different message.
     */
    private ProgressDialog locationUpdateDialog;
    /**
     * Receipt screen for a successful placement; built in placeBet, handed to WHBetSlipPlaceBet,
     * then given the tickets and swapped into the drawer by showBetSlipConfirmationBetFragment.
     */
    private WHBetSlipReceiptFragment confirmationBetFragment;

    private boolean isViewVisible = false;
    /**
     * True while the receipt occupies the drawer; while set, a failed slip load shows no error,
     * and the shared progress dialog is not dismissed at the end of dataRefreshDidFinish.
     */
    private boolean isShownConfirmationBetFragment;
    /**
     * JSON of the slip taken when Place Bet is tapped; placeBet submits only if the manager's slip
     * still serialises to the same text, compared case-insensitively.
     */
    private String betSlipAtPlaced;

    /**
     * These four lists hold the previous response's contents and are the baseline for the next
     * comparison; saveBetSlipData replaces them only after saveBetSlipUpdatedStatusToAdapter has
     * compared against them.
     */
    private List<WHBetSlipSelection> betSlipSingleSelections;
    private List<WHCombo> comboSelectionsParlay;
    private List<WHCombo> comboSelectionsRoundRobins;
    private List<WHBetSlipSelection> teasedSelections;

    /**
     * Last totals shown on screen; updateTotalPayoutAndTotalStakeValue compares the new totals
     * with these to decide whether to animate, and updatePlaceBetLayout checks currentTotalCost
     * against the balance.
     */
    private double currentTotalPayout = 0;
    private double currentTotalCost = 0;

    /**
     * Copied from each response in saveBetSlipData; while true, Place Bet stays disabled even when
     * every other check in updatePlaceBetLayout passes.
     */
    private boolean containsSuspWager;

    // the views that have their data changed
    private HashMap<String, WHPricingChangedType> selectionLineChangeMap;
    /**
     * Keyed by bet slip selection id, these two maps record the line and points direction for
     * single selections; all maps here stay null until the first comparison and are rebuilt on
     * every response, so a change is shown for one refresh only.
     */
    private HashMap<String, WHPricingChangedType> selectionPointChangeMap;
    /**
     * Keyed by combo key; parlays and round robins both write to this map, with true meaning the
     * estimated odds text differs from the previous response.
     */
    private HashMap<String, Boolean> comboBetsPricingChangeMap;
    /**
     * Keyed by selection id rather than bet slip selection id; true when a teased selection's
     * points differ from the previous response.
     */
    private HashMap<String, Boolean> teasedBetsPricingChangeMap;
    /**
     * Keys are mixed: bet slip selection ids for singles and combo keys for parlays and round
     * robins, so both kinds share one map; true means the payout value changed.
     */
    private HashMap<String, Boolean> payoutChangedMap;

    /**
     * Built anew on each trackIPAddress call; a result tagged with its TAG either starts location
     * verification or shows the IP-hop failure message.
     */
    private WHIPHopsTracker ipHopsTracker;
    private WHLocationTracker locationTracker;
    /**
     * Used instead of locationTracker when the isDC boolean resource is true.
     */
    private WHGCLocator velveTecLocator;

    /**
     * The wager field that held focus when the last refresh finished; it is passed to the adapter
     * through setLastFocused after each reload of the list data.
     */
    private View lastFocusView;
    private int removedPosition;
    private boolean placeBetFailed;
    /**
     * Taken from the last model; when false and the adapter has no messages, dataRefreshDidFinish
     * treats the slip as empty and hides the checkout totals.
     */
    private boolean hasSingleSelections;

    /**
     * Set by initBetSlipRefresh and cleared by the delayed runnable in dataRefreshDidFinish; while
     * true, the empty-state decision is left to that runnable instead of being applied at once.
     */
    boolean initialRefresh = false;


    /**
     * Builds the helpers before any view exists, so onCreateView can seed the baseline from a slip
     * the updater already holds. The change maps start null, which updateSingleBetVisibleCellsUI
     * treats as meaning no comparison has run yet.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        betSlipUpdater = new WHBetSlipStatefulUpdater(this.getActivity(), this);
        locationTracker = new WHLocationTracker(getActivity());
        locationTracker.setLocationUpdatedListener(this);
        selectionLineChangeMap = null;
        selectionPointChangeMap = null;
        comboBetsPricingChangeMap = null;
        betSlipSingleSelections = new ArrayList<>();
        comboSelectionsParlay = new ArrayList<>();
        comboSelectionsRoundRobins = new ArrayList<>();
        teasedSelections = new ArrayList<>();
        velveTecLocator = new WHGCLocator(this.getActivity(), this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_wh_betslip_right_drawer, container, false);

        betSlipMessageBox = (RelativeLayout) view.findViewById(R.id.betSlipMessageBox);
        betSlipWarningTextView = (TextView) view.findViewById(R.id.betSlipWarningTextView);

        // errorMessageLayout, errorImageView, errorMessage, drawerBalance, recyclerView,
        // containerView and mDrawerLayout are not declared in this class, so they come from
        // WHBaseDrawerFragment.
        errorMessageLayout = (RelativeLayout) view.findViewById(R.id.errorMessageLayout);
        errorMessageLayout.setVisibility(View.GONE);
        errorImageView = (ImageView) view.findViewById(R.id.errorImageView);
        errorMessage = (TextView) view.findViewById(R.id.errorMessage);
        errorMessageLayout.setVisibility(View.GONE);

        drawerBalance = (TextView) view.findViewById(R.id.userBalance);
        // With no activity attached, the balance label is hidden instead of being filled in.
        if (getActivity() != null) {
            updateDrawerAccountBalance();
        } else {
            drawerBalance.setVisibility(View.INVISIBLE);
        }

        setupCloseButton(view);

        checkOutLayout = (RelativeLayout) view.findViewById(R.id.checkOutLayout);
        checkOutTotalCostAmount = (TextView) view.findViewById(R.id.checkOutTotalCostAmount);
        checkOutTotalPayoutAmount = (TextView) view.findViewById(R.id.checkOutTotalPayoutAmount);

        betSlipPlaceBetLayout = (RelativeLayout) view.findViewById(R.id.betSlipPlaceBetLayout);

        btnClearSlip = (Button) view.findViewById(R.id.btnClearSlip);
        btnClearSlip.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The cleared slip comes back through the updater's callbacks, which redraw the
                // list and the totals.
                betSlipUpdater.clearBetSlip();
            }
        });

        btnBetSlipPlaceBet = (Button) view.findViewById(R.id.btnBetSlipPlaceBet);
        // Place Bet starts disabled, and updatePlaceBetLayout enables it only after a response
        // meets the balance, message and suspension checks.
        disablePlaceBet();
        btnBetSlipPlaceBet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A disabled button receives no clicks, so a second tap cannot start another
                // placement while the IP-hop and location checks are running.
                disablePlaceBet();
                // The snapshot taken here is what placeBet compares against after the location
                // check, so any slip update that arrives in between cancels the submission.
                betSlipAtPlaced = WHBetSlipManager.shareManager().getBetSlip().getBetSlipJson();
                Log.i("BETX", TAG + " Bet Clicked");

                betSlipUpdater.setIsBetInProgress(true);
                // With the RAWA feature on, the IP-hop check runs first, and its success in
                // dataRefreshDidFinish starts location verification. Otherwise verification starts
                // at once. locationDidUpdated calls placeBet once the location is valid.
                if (WHFeatureManager.shared().isRAWAAllowed()) {
                    trackIPAddress();
                } else {
                    startVerifyLocationProcess();
                }
            }
        });

        recyclerView = (RecyclerView) view.findViewById(R.id.betSlipList);

        // Seeds the baseline lists from a slip the updater already holds, so the first response
        // after the view is recreated can still be compared with something.
        if ((betSlipUpdater != null)
                && (betSlipUpdater.getBetSlip() != null)
                && (!betSlipUpdater.getBetSlip().getSelections().isEmpty())) {
            saveBetSlipData(betSlipUpdater.getBetSlip());
        }

        List<WHBetSlipSelection> betSlipSelections = new ArrayList<>();
        // The list passed here is empty; the slip itself is set later with adapter.setBetSlipData.
        adapter = new WHBetSlipAdapter(getActivity(), betSlipSelections);
        adapter.setHasStableIds(true);
        adapter.setSelectionOnClickListener(this);
        adapter.setWagerEditTextChangedTextListener(this);
        linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        // Only logs when a child holds focus during a scroll; focus itself is left unchanged.
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (recyclerView.getFocusedChild() != null) {
                    Log.i(TAG, "FOCUSSTEP - Recycler ClearFocuse()");
                }
            }
        });

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.sportListSwipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeColors(getResources().getIntArray(R.array.swipeRefreshColors));
        // Pull-to-refresh reloads the slip without setting initialRefresh, so the empty state is
        // applied as soon as the response arrives.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadBetSlip();
            }
        });

        return view;
    }

    /**
     * The close handler casts the host activity to WHBaseActivity, so this fragment must be hosted
     * by one; with no activity attached, the tap does nothing.
     */
    private void setupCloseButton(View rootView) {

        LinearLayout closeBtnLayout = (LinearLayout)rootView. findViewById(R.id.betSlipCloseButtonLayout);
        closeBtnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    ((WHBaseActivity)getActivity()).closeRightDrawer();
                }
            }
        });
    }

    /**
     * The isDC resource selects velveTecLocator; otherwise locationTracker is used. The dialog is
     * only created here; locationUpdateProgress shows it.
     */
    private void startVerifyLocationProcess() {
        if (getResources().getBoolean(R.bool.isDC)) {
            velveTecLocator.doGeoLocate("BET PLACEMENT");
        } else {
            locationTracker.verifyLocation();
        }
        // The dialog is built only if none exists, so a dialog left by onResume or trackIPAddress
        // keeps its current message until locationUpdateProgress or locationDidUpdated changes it.
        if (locationUpdateDialog == null) {
            initUpdatingLocationDialog();
        }
    }

    @Override
    public void onResume() {

        super.onResume();

        // A fresh pre-locate dialog is created on resume unless one is still showing.
        if (locationUpdateDialog == null || !locationUpdateDialog.isShowing()) {
            initUpdatingLocationDialog();
        }

    }

    @Override
    public void onPause() {

        super.onPause();

        // Stop receiving bet slip updates.
        betSlipUpdater.unsubscribeToTopics();
    }

    /**
     * Cancels and clears the shared dialog so that it does not outlive the activity; onResume or
     * locationUpdateProgress build a new one after the next attach.
     */
    @Override
    public void onDetach() {

        super.onDetach();

        if (locationUpdateDialog != null) {
            locationUpdateDialog.cancel();
            locationUpdateDialog = null;
        }

        // Stop receiving bet slip updates.
        betSlipUpdater.unsubscribeToTopics();
    }

    /**
     * Replaces the shared dialog with a non-cancelable network-validation dialog and shows it,
     * then starts the IP-hop check. The result returns through dataRefreshDidFinish or
     * dataRefreshWithError under ipHopsTracker's TAG.
     */
    private void trackIPAddress()
    {
        initValidatingNetworkSetupDialog();
        if( locationUpdateDialog != null )
        {
            locationUpdateDialog.show();
        }
        if( WHFeatureManager.shared().isRAWAAllowed() )
        {
            // A new tracker is made for each placement attempt, so the TAG comparison in the
            // callbacks always refers to the latest one.
            ipHopsTracker = new WHIPHopsTracker(getActivity(), this);
            ipHopsTracker.validIpHops();
        }
    }

    /**
     * Only the message differs from initUpdatingLocationDialog; both are non-cancelable, so the
     * back key and outside touches do not close them while a check runs.
     */
    private void initValidatingNetworkSetupDialog()
    {
        locationUpdateDialog = new ProgressDialog(getActivity());
        locationUpdateDialog.setMessage(getActivity().getString(R.string.validate_network));
        locationUpdateDialog.setCancelable(false);
        locationUpdateDialog.setCanceledOnTouchOutside(false);
    }

    private void initUpdatingLocationDialog()
    {
        locationUpdateDialog = new ProgressDialog(getActivity());
        locationUpdateDialog.setMessage(getActivity().getString(R.string.pre_locate));
        locationUpdateDialog.setCancelable(false);
        locationUpdateDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * The isAdded check guards getString and the resource calls, which need an attached context.
     */
    private void displayNoBetSlipLayout() {
        if ((getActivity() != null) && (isAdded())) {
            errorMessage.setText(getActivity().getString(R.string.bet_slip_no_open_bet_message));
            errorImageView.setImageResource(R.drawable.no_open_bets_large);
            errorMessageLayout.setVisibility(View.VISIBLE);
        }
    }

    private void shouldDisplayCheckOutLayout(boolean shouldDisplay) {
        if (shouldDisplay) {
            checkOutLayout.setVisibility(View.VISIBLE);
        } else {
            checkOutLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The empty message and the list are never shown together: true shows the no-open-bets message
     * and hides the list, and false hides any error layout as well.
     */
    private void shouldDisplayEmptyItemLayout(boolean shouldDisplay) {
        if (shouldDisplay) {
            displayNoBetSlipLayout();
            swipeRefreshLayout.setVisibility(View.GONE);
        } else {
            errorMessageLayout.setVisibility(View.GONE);
            swipeRefreshLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Detaches the receipt so the drawer can show the slip again. Any exception, such as one from
     * committing after the state is saved, is logged, and the flag then stays true because it is
     * cleared only after the commit.
     */
    public void detachConfirmationFragmentIfAny() {
        try {
            if ((isShownConfirmationBetFragment) &&
                    (confirmationBetFragment != null) &&
                    (confirmationBetFragment.isAdded())) {
                getFragmentManager().beginTransaction().detach(confirmationBetFragment).commit();
                isShownConfirmationBetFragment = false;
            }
        } catch (Exception exception) {
            Log.e(TAG, "error detaching confirmation fragment", exception);
        }
    }

    /**
     * Despite their names, totalPayoutText holds the stake and goes to the cost label, and
     * totalStakeText holds the payout. For example, with stake 20.0 before and 25.0 now and an
     * unchanged payout, only the cost label animates. The current totals are stored last so that
     * the next call compares against these.
     */
    private void updateTotalPayoutAndTotalStakeValue(double newTotalStake, double newTotalPayout) {

        String totalPayoutText = String.valueOf(newTotalStake);
        String totalStakeText = String.valueOf(newTotalPayout);

        checkOutTotalCostAmount.setText(WHUtility.forceTwoDecimalPlacesAndAddFinancialCommas(totalPayoutText, false));
        if (currentTotalCost != newTotalStake) {
            WHAnimationHelper.scaleAlphaAnimation(getActivity(), checkOutTotalCostAmount);
        }
        checkOutTotalPayoutAmount.setText(WHUtility.forceTwoDecimalPlacesAndAddFinancialCommas(totalStakeText, false));
        if (currentTotalPayout != newTotalPayout) {
            WHAnimationHelper.scaleAlphaAnimation(getActivity(), checkOutTotalPayoutAmount);
        }

        currentTotalCost = newTotalStake;
        currentTotalPayout = newTotalPayout;

    }

    /**
     * Decides the button state from the adapter's messages, the total cost, the balance, the
     * wagering flag and the suspension flag. For example, a cost of 10 against a balance of 50
     * with wagering allowed enables the button when there are no messages or only messages at
     * notification level. A cost of 0, a cost over the balance, any other message level or a
     * suspended wager disables it.
     */
    private void updatePlaceBetLayout() {

        if (!isAdded()) {
            return;
        }

        // Update place bet layout. If the total cost is less than the user
        // balance and the total cost is not equal to zero, enable the place bet button.
        // By default, it is disable.

        String userBalance = WHUserInfo.shared().getPrettyBalance();
        // The pretty balance is stripped of "$" and "," so that, for example, "$1,234.50" parses
        // as 1234.5. Any other leftover character makes Double.valueOf throw, and nothing here
        // catches it.
        userBalance = userBalance.replace("$", "");
        userBalance = userBalance.replace(",", "");
        double currentUserBalance = Double.valueOf(userBalance);

        if (((adapter.getErrorMessages() == null || (adapter.getErrorMessages().isEmpty()))
                && (currentTotalCost > 0) && (currentTotalCost <= (currentUserBalance))
                && (WHEnvironmentManager.shared().isWagerAllowed())
        )) {
            if (!containsSuspWager) {
                enablePlaceBet();
            } else {
                disablePlaceBet();
            }
        } else {
            // here we allow just notification to be present
            List<WHMessage> betSlipMessages = adapter.getErrorMessages();
            // Level names are compared case-insensitively with the notification string resource; a
            // single message at any other level keeps the button disabled.
            boolean onlyNotificationExist = true;
            if (betSlipMessages != null) {
                for (WHMessage message : betSlipMessages) {
                    if (!message.getLevel().equalsIgnoreCase(getActivity().getString(R.string.notification))) {
                        onlyNotificationExist = false;
                    }
                }
            }
            if (onlyNotificationExist && betSlipMessages != null && !betSlipMessages.isEmpty()) {
                if (currentTotalCost > 0 && (currentTotalCost <= (currentUserBalance))
                    && (WHEnvironmentManager.shared().isWagerAllowed())) {
                    if (!containsSuspWager) {
                        enablePlaceBet();
                    } else {
                        disablePlaceBet();
                    }
                } else {
                    disablePlaceBet();
                }
            } else {
                disablePlaceBet();
            }
        }
    }

    /**
     * The background colour and the enabled flag always change together, so the button never looks
     * active while it is disabled, or the reverse.
     */
    private void disablePlaceBet() {
        betSlipPlaceBetLayout.setBackgroundColor(getResources().getColor(R.color.buttonColorDisableLight));
        btnBetSlipPlaceBet.setTextColor(getResources().getColor(R.color.buttonTextColorDisabled));
        btnBetSlipPlaceBet.setEnabled(false);
    }

    private void enablePlaceBet() {
        betSlipPlaceBetLayout.setBackgroundColor(getResources().getColor(R.color.buttonColorPrimary));
        btnBetSlipPlaceBet.setTextColor(getResources().getColor(R.color.white));
        btnBetSlipPlaceBet.setEnabled(true);
    }

    /**
     * Called by the host to hand the base class its container view and drawer; the container is
     * looked up in the activity's views, so the activity's layout must already be set.
     */
    public void setUp(int fragmentId, final DrawerLayout drawerLayout) {

        containerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
    }

    /**
     * Public entry point for a full reload. It shows the spinner, hides any error, disables Place
     * Bet and sets initialRefresh, so dataRefreshDidFinish defers the empty-state decision by one
     * second. Nothing happens if the fragment is not ready for view updates.
     */
    public void initBetSlipRefresh() {
        if (!isFragmentReadyForViewUpdates()) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                shouldDisplayEmptyItemLayout(false);
                swipeRefreshLayout.setRefreshing(true);
            }
        });
        swipeRefreshLayout.setVisibility(View.VISIBLE);
        errorMessageLayout.setVisibility(View.GONE);
        initialRefresh = true;
        disablePlaceBet();
        loadBetSlip();
    }

    /**
     * Recreates the updater if it is missing, then asks it for the slip; the response arrives in
     * dataRefreshDidFinish or dataRefreshWithError under the updater's TAG.
     */
    private void loadBetSlip() {
        if (betSlipUpdater == null) {
            betSlipUpdater = new WHBetSlipStatefulUpdater(this.getActivity(), this);
        }
        Log.i("BETX", TAG + "loadBetSlip");
        betSlipUpdater.performBetSlipRequest();
    }

    /**
     * Gives the receipt the tickets from the finished placement and replaces whatever fragment
     * occupies fragment_navigation_right_drawer. The flag is set at once, although commit() runs
     * the transaction asynchronously.
     */
    private void showBetSlipConfirmationBetFragment() {
        confirmationBetFragment.setTickets(betSlipPlaceBet.getTickets());
        getFragmentManager().beginTransaction()
                .replace(R.id.fragment_navigation_right_drawer, confirmationBetFragment).commit();
        isShownConfirmationBetFragment = true;
    }

    /**
     * Compares the new points with the previous points. For example, -3.5 before and -2.5 now
     * gives a difference of +1.0 and POINTS_CHANGED_UP. When the previous selection's bet type is
     * MLB (case-insensitive), the difference stays 0, so the result is always
     * PRICING_CHANGED_SAME. Returns null if either selection is missing, and callers then record
     * nothing.
     */
    private WHPricingChangedType getSelectionPointChangedType(WHBetSlipSelection selection, WHBetSlipSelection existingSelection) {
        if ((selection == null) || (existingSelection == null)) {
            return null;
        }

        double pointsDiff = 0;
        if (!existingSelection.getBetType().equalsIgnoreCase("MLB")) {
            pointsDiff = selection.getPoints() - existingSelection.getPoints();
        }
        if (pointsDiff > 0) {
            return WHPricingChangedType.POINTS_CHANGED_UP;
        }

        if (pointsDiff < 0) {
            return WHPricingChangedType.POINTS_CHANGED_DOWN;
        }

        return WHPricingChangedType.PRICING_CHANGED_SAME;
    }

    /**
     * Unlike the points check, this has no bet-type exception. For example, a line of -110 before
     * and -120 now gives -10 and LINE_CHANGED_DOWN, while -110 to -105 gives LINE_CHANGED_UP.
     */
    private WHPricingChangedType getSelectionLineChangedType(WHBetSlipSelection selection, WHBetSlipSelection existingSelection) {
        if ((selection == null) || (existingSelection == null)) {
            return null;
        }

        double lineDiff = selection.getLine() - existingSelection.getLine();
        if (lineDiff > 0) {
            return WHPricingChangedType.LINE_CHANGED_UP;
        }

        if (lineDiff < 0) {
            return WHPricingChangedType.LINE_CHANGED_DOWN;
        }

        return WHPricingChangedType.PRICING_CHANGED_SAME;
    }

    /**
     * Stores this response as the baseline for the next comparison. New lists are built, so later
     * changes to the model's own lists do not alter the baseline, but the selection and combo
     * objects inside are shared with the model.
     */
    private void saveBetSlipData(WHBetSlipBasedDataModel betSlipBasedDataModel) {
        if (betSlipBasedDataModel == null) {
            return;
        }

        containsSuspWager = betSlipBasedDataModel.isContainsSuspendedWager();

        betSlipSingleSelections = new ArrayList<>();
        betSlipSingleSelections.addAll(betSlipBasedDataModel.getSelections());

        comboSelectionsParlay = new ArrayList<>();
        comboSelectionsParlay.addAll(betSlipBasedDataModel.getParlays());

        comboSelectionsRoundRobins = new ArrayList<>();
        comboSelectionsRoundRobins.addAll(betSlipBasedDataModel.getRoundRobins());

        teasedSelections = new ArrayList<>();
        teasedSelections.addAll(betSlipBasedDataModel.getTeasedSelections());
    }

    /**
     * Compares the incoming model with the baseline lists and publishes the result to the adapter
     * as change maps. The maps are rebuilt on every call. Each group's map is handed to the
     * adapter only when that group had a baseline, while the payout map is always handed over.
     * This must run before saveBetSlipData, or the baseline would already equal the update.
     */
    private void saveBetSlipUpdatedStatusToAdapter(WHBetSlipBasedDataModel updatedBetSlipBasedDataModel) {

        if ((updatedBetSlipBasedDataModel == null) ||
                (adapter == null)) {
            return;
        }

        // Reset the changed maps.
        selectionLineChangeMap = new HashMap<>();
        selectionPointChangeMap = new HashMap<>();
        comboBetsPricingChangeMap = new HashMap<>();
        teasedBetsPricingChangeMap = new HashMap<>();
        payoutChangedMap = new HashMap<>();

        List<WHBetSlipSelection> current = new ArrayList<>();
        current.addAll(updatedBetSlipBasedDataModel.getSelections());
        List<String> currentItems = new ArrayList<>();
        for (WHBetSlipSelection item : current) {
            currentItems.add(item.getBetSlipSelectionId());
        }

        // Compare each updated selection with the previous one that has the same bet slip selection id.
        if ((betSlipSingleSelections != null) &&
                (!betSlipSingleSelections.isEmpty())) {
            List<WHBetSlipSelection> previous;
            for (WHBetSlipSelection selection : updatedBetSlipBasedDataModel.getSelections()) {
                if (WHUtility.isEmpty(selection.getSelectionId())) {
                    continue;
                }
                previous = new ArrayList();
                previous.addAll(betSlipSingleSelections);
                for (WHBetSlipSelection previousSelection : previous) {
                    if (WHUtility.isEmpty(previousSelection.getBetSlipSelectionId())) {
                        continue;
                    }
                    if (selection.getBetSlipSelectionId().equalsIgnoreCase(previousSelection.getBetSlipSelectionId())) {
                        WHPricingChangedType lineChangedType = getSelectionLineChangedType(selection, previousSelection);
                        if (lineChangedType != null) {
                            selectionLineChangeMap.put(selection.getBetSlipSelectionId(), lineChangedType);
                        }
                        WHPricingChangedType pointChangedType = getSelectionPointChangedType(selection, previousSelection);
                        if (pointChangedType != null) {
                            selectionPointChangeMap.put(selection.getBetSlipSelectionId(), pointChangedType);
                        }
                        // For singles, a payout counts as changed when the new value is real,
                        // meaning not WH_DEFAULT_AMOUNT_NUMBER, and differs from the previous
                        // value, even when the previous value was the default.
                        if ((selection.getPayoutValue() != WHConstant.WH_DEFAULT_AMOUNT_NUMBER) &&
                                (selection.getPayoutValue() != previousSelection.getPayoutValue())) {
                            payoutChangedMap.put(selection.getBetSlipSelectionId(), true);
                        }
                    }
                }
            }
            adapter.setSelectionLineChangeMap(selectionLineChangeMap);
            adapter.setSelectionPointChangeMap(selectionPointChangeMap);
        }

        // For combos, only pricing and payout changes are tracked.
        if (comboSelectionsParlay != null && !comboSelectionsParlay.isEmpty() && (updatedBetSlipBasedDataModel.getParlays() != null) &&
                (!updatedBetSlipBasedDataModel.getParlays().isEmpty())) {
            List<WHCombo> comboList = new ArrayList<>();
            comboList.addAll(comboSelectionsParlay);
            for (WHCombo selection : updatedBetSlipBasedDataModel.getParlays()) {
                if (WHUtility.isEmpty(selection.getKey())) {
                    continue;
                }
                for (WHCombo combo : comboList) {
                    if (WHUtility.isEmpty(combo.getKey())) {
                        continue;
                    }
                    if (combo.getKey().equalsIgnoreCase(selection.getKey())) {
                        if ((!WHUtility.isEmpty(combo.getEstimateOdds())) && (!WHUtility.isEmpty(selection.getEstimateOdds())) && (!combo.getEstimateOdds().equalsIgnoreCase(selection.getEstimateOdds()))) {
                            comboBetsPricingChangeMap.put(combo.getKey(), true);
                        }
                        if ((selection.getPayoutValue() != WHConstant.WH_DEFAULT_AMOUNT_NUMBER) &&
                                (combo.getPayoutValue() != WHConstant.WH_DEFAULT_AMOUNT_NUMBER) &&
                                (selection.getPayoutValue() != combo.getPayoutValue())) {
                            payoutChangedMap.put(selection.getKey(), true);
                        }
                    }
                }
            }
            adapter.setComboBetsPricingChangeMap(comboBetsPricingChangeMap);
        }

        // Round robins follow the same rules and write into the same comboBetsPricingChangeMap as
        // parlays, so the adapter may receive that map twice in one pass.
        if (comboSelectionsRoundRobins != null && !comboSelectionsRoundRobins.isEmpty() && (updatedBetSlipBasedDataModel.getRoundRobins() != null) &&
                (!updatedBetSlipBasedDataModel.getRoundRobins().isEmpty())) {
            List<WHCombo> roundRobinList = new ArrayList<>();
            roundRobinList.addAll(comboSelectionsRoundRobins);
            for (WHCombo selection : updatedBetSlipBasedDataModel.getRoundRobins()) {
                if (WHUtility.isEmpty(selection.getKey())) {
                    continue;
                }
                for (WHCombo combo : roundRobinList) {
                    if (WHUtility.isEmpty(combo.getKey())) {
                        continue;
                    }
                    if (combo.getKey().equalsIgnoreCase(selection.getKey())) {
                        if ((!WHUtility.isEmpty(combo.getEstimateOdds())) && (!WHUtility.isEmpty(selection.getEstimateOdds())) && (!combo.getEstimateOdds().equalsIgnoreCase(selection.getEstimateOdds()))) {
                            comboBetsPricingChangeMap.put(selection.getKey(), true);
                        }
                        if ((selection.getPayoutValue() != WHConstant.WH_DEFAULT_AMOUNT_NUMBER) &&
                                (combo.getPayoutValue() != WHConstant.WH_DEFAULT_AMOUNT_NUMBER) &&
                                (selection.getPayoutValue() != combo.getPayoutValue())) {
                            payoutChangedMap.put(selection.getKey(), true);
                        }
                    }
                }
            }
            adapter.setComboBetsPricingChangeMap(comboBetsPricingChangeMap);
        }

        // Teased selections are matched by selection id, and any difference in points marks them.
        // If there was a teased baseline but the update has none, the adapter still receives a new
        // empty map, which clears the earlier highlights.
        if (teasedSelections != null &&
                !teasedSelections.isEmpty()) {
            if (updatedBetSlipBasedDataModel.getTeasedSelections() != null &&
                    !updatedBetSlipBasedDataModel.getTeasedSelections().isEmpty()) {
                List<WHBetSlipSelection> teasedSelectionsTemp = new ArrayList();
                teasedSelectionsTemp.addAll(teasedSelections);
                for (WHBetSlipSelection selectionLocal : teasedSelectionsTemp) {
                    if (WHUtility.isEmpty(selectionLocal.getSelectionId())) {
                        continue;
                    }
                    for (WHBetSlipSelection selection : updatedBetSlipBasedDataModel.getTeasedSelections()) {
                        if (WHUtility.isEmpty(selection.getSelectionId())) {
                            continue;
                        }
                        if (selectionLocal.getSelectionId().equalsIgnoreCase(selection.getSelectionId())) {
                            if(selectionLocal.getPoints() != selection.getPoints()) {
                                teasedBetsPricingChangeMap.put(selection.getSelectionId(), true);
                            }
                        }
                    }
                }
            }
            adapter.setTeasedBetsPricingChangeMap(teasedBetsPricingChangeMap);
        }
        adapter.setPayoutChangeMap(payoutChangedMap);
    }

    /*
     * Update just the cell UI only, instead of reloading the entire
     * RecycledView.
     */

    public void updateTeasedBetVisibleCellUI(WHBetSlipSelection updatedTeasedBetSlipSelection) {
        // Redraws one teased row without a full reload. The label is found by a tag built from a
        // resource prefix plus the selection id. It receives the teased name and pulses if this
        // selection's points changed in the last comparison. It returns quietly when the row is
        // not laid out, for example after being scrolled off.
        if (updatedTeasedBetSlipSelection == null ||
                WHUtility.isEmpty(updatedTeasedBetSlipSelection.getSelectionId())) {
            return;
        }
        String teasedSelectionTag = getActivity().getString(R.string.bet_slip_teased_selection_tag) + updatedTeasedBetSlipSelection.getSelectionId();
        TextView teasedSelectionTextView = (TextView) recyclerView.findViewWithTag(teasedSelectionTag);
        if (teasedSelectionTextView == null) {
            return;
        }
        try {
            teasedSelectionTextView.setText(updatedTeasedBetSlipSelection.getTeasedSelectionName());
            if (teasedBetsPricingChangeMap != null &&
                    ((!teasedBetsPricingChangeMap.isEmpty()) &&
                            (teasedBetsPricingChangeMap.containsKey(updatedTeasedBetSlipSelection.getSelectionId())))) {
                WHAnimationHelper.scaleAlphaAnimation(getActivity(), teasedSelectionTextView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * Update just the cell UI only, instead of reloading the entire
     * RecycledView.
     */

    public void updateComboBetVisibleCellUI(WHCombo updatedBetSlipSelection) {
        // Redraws one combo row, found by the combo key plus the wager layout suffix. The payout
        // label and the estimated-odds label are exclusive: a payout that is neither
        // WH_DEFAULT_AMOUNT_NUMBER nor 0 shows the payout and hides the odds, and otherwise the
        // odds are shown. Each label pulses only if its key is in the matching change map.
        if (updatedBetSlipSelection == null ||
                (WHUtility.isEmpty(updatedBetSlipSelection.getKey()))) {
            return;
        }
        Resources resources = getActivity().getResources();
        final String positionTagWithString = updatedBetSlipSelection.getKey() +
                resources.getString(R.string.bet_slip_wager_layout_tag);
        RelativeLayout wagerLayout = (RelativeLayout) recyclerView.findViewWithTag(positionTagWithString);
        if (wagerLayout == null) {
            return;
        }
        TextView payoutTextView = null;
        TextView estimatedOddsTextView = null;
        try {
            for (int i = 0; i < wagerLayout.getChildCount(); i++) {
                View wagerViewChild = wagerLayout.getChildAt(i);
                // Visibility is reapplied on every tagged child after a label is found, so the
                // order of children does not matter; the last pass leaves the same state.
                if ((wagerViewChild.getTag()) != null) {
                    if (wagerViewChild.getTag().equals(getActivity().getString(R.string.bet_slip_payout_tag))) {
                        payoutTextView = (TextView) wagerViewChild;
                    }

                    if (wagerViewChild.getTag().equals(getActivity().getString(R.string.bet_slip_combo_est_odds_tag))) {
                        estimatedOddsTextView = (TextView) wagerViewChild;
                    }

                    boolean showPayout = ((updatedBetSlipSelection.getPayoutValue() != WHConstant.WH_DEFAULT_AMOUNT_NUMBER) &&
                            (updatedBetSlipSelection.getPayoutValue() != 0));

                    if (payoutTextView != null) {
                        if (showPayout) {
                            payoutTextView.setVisibility(View.VISIBLE);
                            // The check uses getPayoutValue(), but the text shown is built from
                            // getPayout() through WHBetSlipHelper.getPrettyPayoutLabel, with true
                            // as the third argument here and false for singles.
                            String strPayout = String.valueOf(updatedBetSlipSelection.getPayout());
                            payoutTextView.setText(WHBetSlipHelper.getPrettyPayoutLabel(getActivity(), strPayout, true));
                            if ((payoutChangedMap != null && !payoutChangedMap.isEmpty()) &&
                                    (payoutChangedMap.containsKey(updatedBetSlipSelection.getKey()))) {
                                WHAnimationHelper.scaleAlphaAnimation(getActivity(), payoutTextView);
                            }
                        } else {
                            payoutTextView.setVisibility(View.GONE);
                        }
                    }

                    if (estimatedOddsTextView != null) {
                        if (showPayout) {
                            estimatedOddsTextView.setVisibility(View.GONE);
                        } else {
                            estimatedOddsTextView.setVisibility(View.VISIBLE);
                            estimatedOddsTextView.setText(WHBetSlipHelper.getPrettyEstimatedOddsLabel(getActivity(), updatedBetSlipSelection.getEstimateOdds()));
                            if ((comboBetsPricingChangeMap != null && !comboBetsPricingChangeMap.isEmpty()) &&
                                    (comboBetsPricingChangeMap.containsKey(updatedBetSlipSelection.getKey()))) {
                                WHAnimationHelper.scaleAlphaAnimation(getActivity(), estimatedOddsTextView);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Redraws a visible single selection from the latest change maps. It returns early when both
     * maps are null, meaning no comparison has run yet, and when neither map has an entry for this
     * bet slip selection id, so rows with no match in the previous response are left as they are.
     * The row is found by bet slip selection id plus the main layout suffix, and its header and
     * wager sublayouts by fixed tags.
     */
    public void updateSingleBetVisibleCellsUI(WHBetSlipSelection updatedSelection) {
        // if the manager has recordeed that the line or the point have changes -
        // then we need to change the color of the main header layout to appropriate level

        if ((updatedSelection == null) ||
                (WHUtility.isEmpty(updatedSelection.getBetSlipSelectionId()))) {
            return;
        }

        if ((selectionLineChangeMap == null) &&
                (selectionPointChangeMap == null)) {
            return;
        }

        WHPricingChangedType lineChangedType = null;
        WHPricingChangedType pointChangedType = null;

        if (selectionLineChangeMap.containsKey(updatedSelection.getBetSlipSelectionId())) {
            lineChangedType = selectionLineChangeMap.get(updatedSelection.getBetSlipSelectionId());
        }

        if (selectionPointChangeMap.containsKey(updatedSelection.getBetSlipSelectionId())) {
            pointChangedType = selectionPointChangeMap.get(updatedSelection.getBetSlipSelectionId());
        }

        if ((lineChangedType == null) &&
                (pointChangedType == null)) {
            return;
        }
        try {
            Resources resources = this.getActivity().getResources();
            final String positionTagWithString = updatedSelection.getBetSlipSelectionId() + resources.getString(R.string.bet_slip_cell_main_layout_tag);
            LinearLayout betSlipCellMainLayout = (LinearLayout) recyclerView.findViewWithTag(positionTagWithString);
            if (betSlipCellMainLayout == null) {
                return;
            }

            LinearLayout betSlipCellHeaderLayout = (LinearLayout) betSlipCellMainLayout.findViewWithTag(getActivity().getString(R.string.bet_slip_cell_header_layout_tag));
            RelativeLayout betSlipCellWagerLayout = (RelativeLayout) betSlipCellMainLayout.findViewWithTag(getActivity().getString(R.string.bet_slip_wager_layout_tag));

            if (betSlipCellHeaderLayout != null) {
                LinearLayout betSlipCellTitleLayout = (LinearLayout) betSlipCellHeaderLayout.findViewWithTag(getActivity().getString(R.string.bet_slip_title_layout_tag));
                if (betSlipCellTitleLayout != null) {
                    TextView betSlipCellSelectionName = null;
                    TextView betSlipCellSelectionLine = null;
                    ImageView betSlipCellPointArrow = null;
                    for (int i = 0; i < betSlipCellTitleLayout.getChildCount(); i++) {
                        View betSlipCellChild = betSlipCellTitleLayout.getChildAt(i);
                        if ((betSlipCellChild.getTag()) != null) {
                            if (betSlipCellChild.getTag().equals(getActivity().getString(R.string.bet_slip_selection_name_tag))) {
                                betSlipCellSelectionName = (TextView) betSlipCellChild;
                            }

                            if (betSlipCellChild.getTag().equals(getActivity().getString(R.string.bet_slip_point_tag))) {
                                betSlipCellSelectionLine = (TextView) betSlipCellChild;
                            }

                            if (betSlipCellChild.getTag().equals(getActivity().getString(R.string.inPlayPricingChangingArrowImage))) {
                                betSlipCellPointArrow = (ImageView) betSlipCellChild;
                            }
                        }
                    }
                    // The points text is rewritten only for PLB and TOT bet types. The header is
                    // reset to white and then recoloured for each message that references this
                    // selection id: blocking or error levels give the red background, and other
                    // levels give the warning background. When several messages match, the last
                    // one's colour wins.
                    if (betSlipCellSelectionLine != null) {
                        if (updatedSelection.getBetType().equalsIgnoreCase("PLB")
                                || updatedSelection.getBetType().equalsIgnoreCase("TOT")) {
                            betSlipCellSelectionLine.setText("(" + updatedSelection.getPointsFormatted() + ")");
                        }
                        betSlipCellHeaderLayout.setBackgroundColor(getActivity().getResources().getColor(R.color.white));
                        List<WHMessage> betSlipMessages = new ArrayList<>();
                        betSlipMessages.addAll(adapter.getErrorMessages());
                        for (WHMessage message : betSlipMessages) {
                            for (String reference : message.getReference()) {
                                if (reference.equalsIgnoreCase(updatedSelection.getSelectionId())) {
                                    int color = R.color.betSlipWarningTextColorBackground;
                                    if ((message.getLevel().equalsIgnoreCase("blocking")) ||
                                            (message.getLevel().equalsIgnoreCase("error"))) {
                                        color = R.color.textRedBackground;
                                    }

                                    betSlipCellHeaderLayout.setBackgroundColor(getActivity().getResources().getColor(color));
                                }
                            }
                        }

                        // The yellow highlight depends on the manager's record of point changes,
                        // not on this class's maps, so it can persist beyond the single refresh
                        // that the arrows reflect.
                        if (WHBetSlipManager.shareManager().hasPointChangesSelectionId(updatedSelection.getSelectionId())) {
                            betSlipCellSelectionLine.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.william_hill_yellow));
                        } else {
                            betSlipCellSelectionLine.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.transparent));
                        }

                    }
                    if (betSlipCellSelectionName != null) {
                        // This runs after the message colouring, so a suspended market always ends
                        // with a red header, whatever the messages said.
                        if (updatedSelection.isMarketSuspendedStatus()) {
                            betSlipCellHeaderLayout.setBackgroundColor(getActivity().getResources().getColor(R.color.textRedBackground));
                            betSlipCellSelectionName.setTextColor(getActivity().getResources().getColor(R.color.textRed));
                        } else {
                            betSlipCellSelectionName.setTextColor(getActivity().getResources().getColor(R.color.textColorButtonMarket));
                        }
                    }
                    // The arrow is hidden for no change. TOT uses dark up and down arrows, and
                    // other bet types use green for up and red for down.
                    if (betSlipCellPointArrow != null) {
                        if ((pointChangedType == null) || ((pointChangedType == WHPricingChangedType.PRICING_CHANGED_SAME))) {
                            betSlipCellPointArrow.setVisibility(View.GONE);
                        } else {
                            betSlipCellPointArrow.setVisibility(View.VISIBLE);

                            if (pointChangedType == WHPricingChangedType.POINTS_CHANGED_DOWN) {
                                if (updatedSelection.getBetType().equalsIgnoreCase("TOT")) {
                                    betSlipCellPointArrow.setImageResource(R.drawable.dark_down_arrow);
                                } else {
                                    betSlipCellPointArrow.setImageResource(R.drawable.red_arrow);
                                }
                            } else if (pointChangedType == WHPricingChangedType.POINTS_CHANGED_UP) {
                                if (updatedSelection.getBetType().equalsIgnoreCase("TOT")) {
                                    betSlipCellPointArrow.setImageResource(R.drawable.dark_up_arrow);
                                } else {
                                    betSlipCellPointArrow.setImageResource(R.drawable.green_arrow);
                                }
                            }
                        }
                    }
                }
            }

            // Children of the wager layout are identified by tag, so the assignments below depend
            // on the adapter tagging its views with these same string resources.
            if (betSlipCellWagerLayout != null) {
                TextView betSlipCellSelectionLine = null;
                ImageView betSlipCellLineArrow = null;
                TextView betSlipCellPayoutTextView = null;
                TextView betSlipCellSuspensionTextView = null;
                WHWagerEditText betSlipCellWagerEditText = null;
                for (int i = 0; i < betSlipCellWagerLayout.getChildCount(); i++) {
                    View betSlipCellChild = betSlipCellWagerLayout.getChildAt(i);
                    if (betSlipCellChild.getTag() != null) {
                        if (betSlipCellChild.getTag().equals(getString(R.string.bet_slip_payout_tag))) {
                            betSlipCellPayoutTextView = (TextView) betSlipCellChild;
                        }
                        if (betSlipCellChild.getTag().equals(getString(R.string.inPlayPricingChangingArrowImage))) {
                            betSlipCellLineArrow = (ImageView) betSlipCellChild;
                        }
                        if (betSlipCellChild.getTag().equals(getString(R.string.bet_slip_pretty_line_tag))) {
                            betSlipCellSelectionLine = (TextView) betSlipCellChild;
                        }
                        if (betSlipCellChild.getTag().equals(getString(R.string.bet_slip_cell_susp_tag))) {
                            betSlipCellSuspensionTextView = (TextView) betSlipCellChild;
                        }
                        if (betSlipCellChild.getTag().equals(getString(R.string.wager_edit_text_tag))) {
                            betSlipCellWagerEditText = (WHWagerEditText) betSlipCellChild;
                        }
                    }
                }

                if (betSlipCellSelectionLine != null) {
                    betSlipCellSelectionLine.setText(updatedSelection.getPrettyLine());
                    // As with points, the highlight comes from the manager's line-change record,
                    // while the arrow comes from lineChangedType.
                    if (WHBetSlipManager.shareManager().hasLineChangesSelectionId(updatedSelection.getSelectionId())) {
                        betSlipCellSelectionLine.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.william_hill_yellow));
                    } else {
                        betSlipCellSelectionLine.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.transparent));
                    }
                }

                if (betSlipCellLineArrow != null) {
                    if ((lineChangedType == null) || (lineChangedType == WHPricingChangedType.PRICING_CHANGED_SAME)) {
                        betSlipCellLineArrow.setVisibility(View.GONE);
                    } else {
                        betSlipCellLineArrow.setVisibility(View.VISIBLE);
                        if (lineChangedType == WHPricingChangedType.LINE_CHANGED_DOWN) {
                            betSlipCellLineArrow.setImageResource(R.drawable.red_arrow);
                        } else if (lineChangedType == WHPricingChangedType.LINE_CHANGED_UP) {
                            betSlipCellLineArrow.setImageResource(R.drawable.green_arrow);
                        }
                    }
                }
                if (updatedSelection.isMarketSuspendedStatus()) {

                    if (betSlipCellSuspensionTextView != null) {
                        betSlipCellSuspensionTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (betSlipCellSuspensionTextView != null) {
                        betSlipCellSuspensionTextView.setVisibility(View.GONE);
                    }
                }

                // A suspended market hides the payout. Otherwise the payout shows only when it is
                // neither WH_DEFAULT_AMOUNT_NUMBER nor 0, and it pulses when its bet slip
                // selection id is in payoutChangedMap.
                if (betSlipCellPayoutTextView != null) {
                    if (updatedSelection.isMarketSuspendedStatus()) {
                        betSlipCellPayoutTextView.setVisibility(View.GONE);
                    } else {
                        boolean showPayout = ((updatedSelection.getPayoutValue() != WHConstant.WH_DEFAULT_AMOUNT_NUMBER) &&
                                (updatedSelection.getPayoutValue() != 0));
                        if (showPayout) {
                            betSlipCellPayoutTextView.setVisibility(View.VISIBLE);
                            String strPayout = String.valueOf(updatedSelection.getPayout());
                            betSlipCellPayoutTextView.setText(WHBetSlipHelper.getPrettyPayoutLabel(getActivity(), strPayout, false));
                            if (payoutChangedMap != null
                                    && !payoutChangedMap.isEmpty()
                                    && (payoutChangedMap.containsKey(updatedSelection.getBetSlipSelectionId()))) {
                                WHAnimationHelper.scaleAlphaAnimation(getActivity(), betSlipCellPayoutTextView);
                            }
                        } else {
                            betSlipCellPayoutTextView.setVisibility(View.GONE);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "error updating ui", e);
        }
    }


    /**
     * Confirming with OK reloads the slip, so the list reflects the server's state after a
     * rejected placement; closing the dialog with the back key skips that reload.
     */
    private void displayPlaceBetErrorAlert(String message) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setTitle("WARNING");
        alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                loadBetSlip();
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    private void showMessageBox() {
        if (betSlipMessageBox != null) {
            betSlipMessageBox.setVisibility(View.VISIBLE);
        }
    }

    private void hideAndMessageBox() {
        if (betSlipMessageBox != null) {
            betSlipMessageBox.setVisibility(View.GONE);
        }
    }

    /**
     * The message box is shown exactly when the bet slip manager reports at least one selection id
     * with a line or points change.
     */
    private void displayLineOrPointNotificationMessageIfAny() {

        if (!WHBetSlipManager.shareManager().containsLineOrPointChangesSelectionIds()) {
            hideAndMessageBox();
        } else {
            showMessageBox();
        }
    }

    /**
     * Called from locationDidUpdated once the location is valid. Each call builds a new placer and
     * receipt, so only the latest attempt matches the TAG checks in the callbacks.
     */
    private void placeBet() {
        betSlipPlaceBet = new WHBetSlipPlaceBet(this.getActivity(), this);
        confirmationBetFragment = new WHBetSlipReceiptFragment();

        // Compares against the snapshot taken when Place Bet was tapped. On a mismatch nothing is
        // submitted, the progress dialogs are dismissed and the button state is recomputed.
        boolean isSame = WHBetSlipManager.shareManager().getBetSlip().getBetSlipJson().equalsIgnoreCase(betSlipAtPlaced);
        if (isSame) {
            // new Handler() binds to the looper of the calling thread. The submit analytics event
            // is sent as soon as the request starts, before its result is known.
            betSlipPlaceBet.placeBet(WHBetSlipManager.shareManager().getBetSlip(), confirmationBetFragment, new Handler());
            WHAnalyticsManager.shareManager(this.getContext()).createAndUploadBetSlipSubmitEvent();
        } else {
            WHProgressDialogManager.shareDialogManager((WHBaseActivity) getActivity()).dismissDialog();
            if (locationUpdateDialog != null && locationUpdateDialog.isShowing()) {
                locationUpdateDialog.dismiss();
            }
            updatePlaceBetLayout();
        }
    }

    /**
     * Sends the number of half points bought for the row identified by tag and shows the
     * updating-point dialog. That dialog is dismissed 500 ms after the next refresh finishes,
     * unless the receipt is showing.
     */
    private void updateBuyHalfPoint(WHBuyPoint currentBuyPoint, String tag) {
        if (WHUtility.isEmpty(tag) || (currentBuyPoint == null)) {
            return;
        }
        betSlipUpdater.updateHalfPoint(tag, currentBuyPoint.getNumBought());
        showBetSlipMessageDialog("updateHalfPoint");

    }

    /**
     * Handles a response tagged with the updater's TAG. The model update runs first, so the parlay
     * cells redrawn afterwards use the change maps from this response. Round-robin and teased
     * cells are not redrawn here.
     */
    private void processBetSlipResponse() {

        if (betSlipUpdater == null) {
            return;
        }
        adapter.setWagerEditTextChangedTextListener(this);

        updateBetSlipModelData(betSlipUpdater.getBetSlip());
        if (betSlipUpdater.getBetSlip().getMessages() != null && !betSlipUpdater.getBetSlip().getMessages().isEmpty()) {
            betSlipUpdater.getBetSlip().isContainsBlockerMessage();
        }
        List<WHCombo> combo = betSlipUpdater.getBetSlip().getParlays();
        if (combo != null) {
            for (WHCombo combo1 : combo) {
                updateComboBetVisibleCellUI(combo1);
            }

        }
    }

    /**
     * The order matters. The adapter's maps are reset before the new comparison fills them, the
     * comparison runs before the baseline is replaced, and notifyDataSetChanged runs only after
     * all the maps are in place. The adapter's data comes from the manager's shared slip, while
     * the totals and the comparison use the model passed in.
     */
    private void updateBetSlipModelData(WHBetSlipBasedDataModel betSlipBasedDataModel) {

        if (betSlipBasedDataModel == null) {
            return;
        }

        hasSingleSelections = betSlipBasedDataModel.hasSingleSelections();
        updateTotalPayoutAndTotalStakeValue(betSlipBasedDataModel.getTotalStake(), betSlipBasedDataModel.getTotalPayout());
        adapter.setBetSlipData(WHBetSlipManager.shareManager().getBetSlip());
        adapter.resetChangeMaps();
        saveBetSlipUpdatedStatusToAdapter(betSlipBasedDataModel);
        saveBetSlipData(betSlipBasedDataModel);
        displayLineOrPointNotificationMessageIfAny();
        adapter.notifyDataSetChanged();
        adapter.setLastFocused(lastFocusView);
        if (betSlipBasedDataModel.isContainsBlockerMessage() && betSlipBasedDataModel.getMessages() != null) {
            betSlipBasedDataModel.getMessages().isEmpty();
        }
    }

    /**
     * Common completion callback for all helpers. Place Bet is enabled first, then the tag picks
     * the handler. A valid IP-hop result starts location verification and returns early, skipping
     * the UI updates below. Every other path then records focus, recomputes the button state,
     * decides between the empty state and the list, stops the spinner, and dismisses the shared
     * progress dialog after 500 ms unless the receipt is showing.
     */
    @Override
    public void dataRefreshDidFinish(final String tag) {

        boolean hasNoBetSlipSelections = false;

        if (!isFragmentReadyForViewUpdates()) {
            return;
        }

        enablePlaceBet();
        if (betSlipUpdater != null &&
                (betSlipUpdater.TAG.equalsIgnoreCase(tag))) {
            processBetSlipResponse();
        } else if (betSlipPlaceBet != null &&
                (WHBetSlipPlaceBet.TAG.equalsIgnoreCase(tag))) {
            if (locationUpdateDialog != null && locationUpdateDialog.isShowing()) {
                locationUpdateDialog.dismiss();
            }
            handleBetPlacementFinish();
        } else if (ipHopsTracker != null &&
                (ipHopsTracker.TAG.equalsIgnoreCase(tag))) {
            // An invalid IP-hop result closes both dialogs and shows the failure message, then
            // returns, so the button is left in the enabled state set above.
            if (ipHopsTracker.isValid()) {
                locationTracker.verifyLocation();
            } else {
                WHProgressDialogManager.shareDialogManager((WHBaseActivity) getActivity()).dismissDialog();
                if (locationUpdateDialog != null && locationUpdateDialog.isShowing()) {
                    locationUpdateDialog.dismiss();
                }
                displayErrorMessageLayout(getString(R.string.ip_hops_failed_message));
            }
            return;
        } else if (velveTecLocator != null &&
                (velveTecLocator.TAG.equalsIgnoreCase(tag))) {
            displayErrorMessageLayout(getString(R.string.validate_location_error_bet_body));
            swipeRefreshLayout.setVisibility(View.GONE);
        }


        View currentFocussedView = getActivity().getCurrentFocus();
        // The class is compared exactly, so only a focused WHWagerEditText, not a subclass of it,
        // is remembered for setLastFocused.
        if (currentFocussedView != null && currentFocussedView.getClass() == WHWagerEditText.class) {
            lastFocusView = currentFocussedView;
        }
        // Runs after the tag handling, so a response can re-disable the button that was enabled at
        // the start of this method.
        updatePlaceBetLayout();
        currentFocussedView = getActivity().getCurrentFocus();
        // The slip counts as empty only when there are no single selections and no adapter
        // messages; an empty slip also hides the checkout totals and the message box.
        if (!hasSingleSelections && (adapter.getErrorMessages() == null || adapter.getErrorMessages().isEmpty())) {
            hasNoBetSlipSelections = true;
            hideAndMessageBox();
        }
        shouldDisplayCheckOutLayout(!hasNoBetSlipSelections);
        currentFocussedView = getActivity().getCurrentFocus();
        if (!initialRefresh) {
            shouldDisplayEmptyItemLayout(hasNoBetSlipSelections);
        }
        currentFocussedView = getActivity().getCurrentFocus();
        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
            // On the first load, the spinner is stopped and the empty-state decision applied one
            // second later, from the value captured now. That runnable also clears initialRefresh,
            // so later responses apply the empty state at once.
            if (initialRefresh) {
                final boolean shouldDisplayFinal = hasNoBetSlipSelections;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        initialRefresh = false;
                        swipeRefreshLayout.setRefreshing(false);
                        shouldDisplayEmptyItemLayout(shouldDisplayFinal);
                    }
                }, 1000);
            } else {
                swipeRefreshLayout.setRefreshing(false);
            }
        }
        currentFocussedView = getActivity().getCurrentFocus();
        if ((WHProgressDialogManager.shareDialogManager((WHBaseActivity) getActivity()).isDialogShowing()) && ((!isShownConfirmationBetFragment))) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    WHProgressDialogManager.shareDialogManager((WHBaseActivity) getActivity()).dismissDialog();
                }
            }, 500);
        }
    }

    /**
     * On errors, the first server message is shown, or a generic one if there are none, and OK
     * reloads the slip. On success, the list is emptied and the receipt shown. The purchase
     * event's counts come from the baseline lists as of the last slip response, not from the
     * placement result.
     */
    private void handleBetPlacementFinish() {
        if (betSlipPlaceBet.isHasErrors()) {
            placeBetFailed = true;
            String errorMessage = getString(R.string.generic_error_placing_bet_body);
            if ((betSlipPlaceBet.getErrorMessages() != null) && (betSlipPlaceBet.getErrorMessages().size() > 0)) {
                errorMessage = betSlipPlaceBet.getErrorMessages().get(0);
            }
            displayPlaceBetErrorAlert(errorMessage);
            WHAnalyticsManager.shareManager(getActivity()).createAndUploadBetSlipErrorEvent(errorMessage);
            return;
        }
        adapter.clearBetSlipSelections();
        adapter.notifyDataSetChanged();
        showBetSlipConfirmationBetFragment();
        WHAnalyticsManager.shareManager(getActivity()).createAndUploadBetSlipPurchaseEvent(null, betSlipUpdater.getBetSlip().getTotalStake(),
                betSlipUpdater.getBetSlip().getTotalBets(), betSlipSingleSelections.size(),
                comboSelectionsRoundRobins.size(), comboSelectionsParlay.size(), WHUserInfo.shared().getAccountNumber());

    }

    /**
     * Failure callback for all helpers. Spinners and both dialogs are cleared first. Codes 401 and
     * -205 are checked before any tag, so they log out or return to splash whichever helper
     * failed. -202 is checked only after the placer and updater tags, so it applies only to the
     * remaining helpers.
     */
    @Override
    public void dataRefreshWithError(int errorCode, String tag) {

        if (!isFragmentReadyForViewUpdates()) {
            return;
        }
        enablePlaceBet();
        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
        WHProgressDialogManager.shareDialogManager((WHBaseActivity) getActivity()).dismissDialog();
        if (locationUpdateDialog != null && locationUpdateDialog.isShowing()) {
            locationUpdateDialog.dismiss();
        }

        if (errorCode == 401) {
            ((WHBaseActivity) getActivity()).logout();
            WHUtility.showSessionExpiredToastMessage(this.getActivity());
        } else if (errorCode == -205) {
            ((WHBaseActivity) getActivity()).navigateToSplash();
        } else if (betSlipPlaceBet != null && tag.equalsIgnoreCase(WHBetSlipPlaceBet.TAG)) {
            String errorMessage = getString(R.string.generic_error_placing_bet_body);
            // The placer's own error text is shown when it is non-empty; otherwise the generic
            // placing-bet error is used.
            if (!betSlipPlaceBet.getPlaceBetError().equalsIgnoreCase("")) {
                errorMessage = betSlipPlaceBet.getPlaceBetError();
            }
            Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
            placeBetFailed = true;
            WHProgressDialogManager.shareDialogManager((WHBaseActivity) getActivity()).dismissDialog();
        } else if (betSlipUpdater != null && tag.equalsIgnoreCase(betSlipUpdater.TAG)) {
            // While the receipt is showing, a failed slip load is ignored, so the receipt is not
            // replaced by the error layout.
            if (!isShownConfirmationBetFragment) {
                String betSlipError = getString(R.string.load_bet_slip_error_message_body);
                Toast.makeText(getActivity(), betSlipError, Toast.LENGTH_LONG).show();
                swipeRefreshLayout.setVisibility(View.GONE);
                displayErrorMessageLayout(betSlipError);

            }
        } else if (errorCode == -202) {
            displayGenericErrorMessageLayout();
            String errorMessage = getString(R.string.refresh_bet_slip_message);
            displayErrorMessageLayout(errorMessage);
            swipeRefreshLayout.setVisibility(View.GONE);
        } else if (ipHopsTracker != null && ipHopsTracker.TAG.equalsIgnoreCase(tag)) {
            displayErrorMessageLayout(getString(R.string.ip_hops_failed_message));
            swipeRefreshLayout.setVisibility(View.GONE);
        } else if (velveTecLocator != null && velveTecLocator.TAG.equalsIgnoreCase(tag)) {
            displayErrorMessageLayout(getString(R.string.validate_location_error_bet_body));
            swipeRefreshLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Only the start of a placement shows feedback, through the shared placing-bet dialog. Nothing
     * is shown while pull-to-refresh is active or when the fragment is detached.
     */
    @Override
    public void dataRefreshStart(final String tag) {

        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
            return;
        }

        if (getActivity() == null || !isAdded()) {
            return;
        }

        if (betSlipPlaceBet != null && (tag.equalsIgnoreCase(WHBetSlipPlaceBet.TAG))) {
            String message = getString(R.string.placing_bet);
            WHProgressDialogManager.shareDialogManager((WHBaseActivity) getActivity()).displayDialog(message);
        }
    }

    /**
     * Maps the action names "removeSelection" and "updateHalfPoint", compared case-insensitively,
     * to their progress messages; any other action shows no dialog.
     */
    protected void showBetSlipMessageDialog(String action) {

        String message = null;
        if (action.equalsIgnoreCase("removeSelection")) {
            message = getString(R.string.removing_bet);
        } else if (action.equalsIgnoreCase("updateHalfPoint")) {
            message = getString(R.string.updating_point);
        }
        if (message != null) {
            WHProgressDialogManager.shareDialogManager((WHBaseActivity) getActivity()).displayDialog(message);
        }
    }

    /**
     * The action is chosen from the view's layout-type tag: teaser rows change the tease level,
     * buy-half-point rows open the half-point dialog, and any other type is treated as a removal.
     * The view's unkeyed tag and the tag argument must both be non-null for anything to happen.
     */
    @Override
    public void selectionOnClick(View view, String tag) {

        Log.i(TAG, "selectionOnClick: " + tag);
        if (view.getTag() != null && tag != null) {
            String layoutType = (String) view.getTag(R.string.layout_type_tag);

            if (layoutType.equalsIgnoreCase(getString(R.string.bet_slip_teaser_tag))) {
                betSlipUpdater.updateTeaseLevel(tag);
            } else if (layoutType.equalsIgnoreCase(getString(R.string.bet_slip_buy_half_point_tag))) {
                handleHalfPointClick(tag);
            } else {
                // For removals, the row position comes from the view's keyed remove-button tag,
                // and the removal result returns through the updater's callbacks.
                removedPosition = (int) view.getTag(R.string.bet_slip_remove_button_tag);
                showBetSlipMessageDialog("removeSelection");

                betSlipUpdater.updateBetSlipWithoutSelection(tag);
            }
        }
    }

    /**
     * Looks the selection up in the baseline singles, so only selections present in the last
     * response can open the dialog; an unknown id does nothing.
     */
    private void handleHalfPointClick(String betSlipSelectionId) {
        WHBetSlipSelection selection = getBetSlipSelectionByBetSlipSelectionId(betSlipSelectionId);
        if (selection == null) {
            return;
        }

        WHBuyPointDialog dialog = new WHBuyPointDialog(getActivity(), selection);
        dialog.setBuyHalfPointListener(new WHBuyPointDialog.buyHalfPointListener() {
            @Override
            public void buyHalfPointClick(WHBuyPoint currentBuyPoint, String tag) {
                updateBuyHalfPoint(currentBuyPoint, tag);
            }
        });
        dialog.show();
    }

    /**
     * Drops the view and handles the edit like the three-argument form.
     */
    @Override
    public void textEditedChanged(String editingString, String tag, boolean isCombo, View view) {
        textEditedChanged(editingString, tag, isCombo);
    }

    /**
     * Handles a finished wager edit. Blank text becomes "0.00", so the amount is 0. Any other
     * non-numeric text makes Double.parseDouble throw. An amount over the balance only produces a
     * toast, and the wager is still sent. The row's payout is hidden and its spinner shown until
     * the updater's response redraws it.
     */
    @Override
    public void textEditedChanged(String editingString, final String tag, final boolean isCombo) {

        Log.i(TAG, "FOCUSSTEP textEditedChanged:" + editingString + " betSlipSelectionId:" + tag);
        if (getActivity().getCurrentFocus() != null) {
            Log.i(TAG, "FOCUSSTEP textEditedChanged: focus");
        }
        if (tag == null) {
            return;
        }
        String strAmount = editingString;
        double amount = 0;
        if (strAmount.trim().equalsIgnoreCase("") || editingString.isEmpty()) {
            strAmount = "0.00";
        }
        amount = Double.parseDouble(strAmount);

        // Warn if the amount is greater than the current user balance.
        double currentUserBalance = Double.valueOf(WHUserInfo.shared().getPrettyBalance().replace("$", "").replace(",", ""));
        if (amount > currentUserBalance) {
            String betSlipMoreThanUserBalance = getActivity().getString(R.string.wager_more_than_balance);
            Toast.makeText(getActivity(), betSlipMoreThanUserBalance, Toast.LENGTH_SHORT).show();
        }

        TextView payoutTextView = null;
        ProgressBar progressBar = null;

        if (isCombo) {
            final String positionTagWithString = tag + getString(R.string.bet_slip_wager_layout_tag);
            RelativeLayout wagerLayout = (RelativeLayout) recyclerView.findViewWithTag(positionTagWithString);
            TextView estimatedOddsTextView = null;
            ProgressBar progressBarCombo = null;

            if (wagerLayout != null) {
                for (int i = 0; i < wagerLayout.getChildCount(); i++)
                {
                    View wagerViewChild = wagerLayout.getChildAt(i);
                    if ((wagerViewChild.getTag()) != null) {
                        if (wagerViewChild.getTag().equals(getString(R.string.bet_slip_payout_tag)))
                            payoutTextView = (TextView) wagerViewChild;
                        if (wagerViewChild.getTag().equals(getString(R.string.bet_slip_combo_est_odds_tag))) {
                            estimatedOddsTextView = (TextView) wagerViewChild;
                        }

                        if (wagerViewChild.getTag().equals(getString(R.string.bet_slip_loading_spinner_tag))) {
                            progressBarCombo = (ProgressBar) wagerViewChild;
                        }

                        if (payoutTextView != null) {
                            payoutTextView.setVisibility(View.GONE);
                        }

                        if (estimatedOddsTextView != null) {
                            estimatedOddsTextView.setVisibility(View.GONE);
                        }

                        if (progressBarCombo != null) {
                            progressBarCombo.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

            // A combo tag that is neither a known parlay nor a known round robin returns here,
            // after the spinner has been shown, without sending any wager update.
            if ((comboSelectionsParlay != null) &&
                    !WHBetSlipHelper.isParlay(comboSelectionsParlay, tag) &&
                    (WHBetSlipHelper.getBetSlipRoundRobinsSelectionById(comboSelectionsRoundRobins, tag) == null)) {
                return;
            }
        } else {
            final String positionTagWithString = tag + getString(R.string.bet_slip_cell_main_layout_tag);
            LinearLayout mainLayout = (LinearLayout) recyclerView.findViewWithTag(positionTagWithString);
            if (mainLayout == null) {
                return;
            }
            RelativeLayout wagerLayout = (RelativeLayout) mainLayout.findViewWithTag(getString(R.string.bet_slip_wager_layout_tag));
            if (wagerLayout == null) {
                return;
            }
            TextView suspendedTextView = null;
            EditText wagerEditText = null;
            for (int i = 0; i < wagerLayout.getChildCount(); i++) {
                View wagerViewChild = wagerLayout.getChildAt(i);
                if ((wagerViewChild.getTag()) != null) {
                    if (wagerViewChild.getTag().equals(getString(R.string.bet_slip_payout_tag)))
                        payoutTextView = (TextView) wagerViewChild;
                    if (wagerViewChild.getTag().equals(getString(R.string.wager_edit_text_tag)))
                        wagerEditText = (EditText) wagerViewChild;
                    if (wagerViewChild.getTag().equals(getString(R.string.bet_slip_loading_spinner_tag))) {
                        progressBar = (ProgressBar) wagerViewChild;
                    }
                    if (wagerViewChild.getTag().equals(getString(R.string.bet_slip_cell_susp_tag))) {
                        suspendedTextView = (TextView) wagerViewChild;
                    }
                }
            }
            // The spinner is skipped when the suspended label is visible, so a suspended row does
            // not show a loading state.
            if (progressBar != null && suspendedTextView != null
                    && suspendedTextView.getVisibility() != View.VISIBLE) {
                progressBar.setVisibility(View.VISIBLE);
            }

            if (payoutTextView != null) {
                payoutTextView.setVisibility(View.GONE);
            }

            // A zero amount, including blank input, empties the field instead of leaving "0.00"
            // shown, and the field's enabled state is toggled off and on.
            if ((amount == 0) && (wagerEditText != null)) {
                wagerEditText.setText("");
                wagerEditText.setEnabled(false);
                wagerEditText.setEnabled(true);
            }
        }

        // The tag is the combo key for combos and the bet slip selection id for singles; the
        // updater's response triggers the redraw.
        if (isCombo) {
            betSlipUpdater.updateComboWager(tag, amount);
        } else {
            betSlipUpdater.updateSelectionWager(tag, amount);
        }

        WHAnalyticsManager.shareManager(this.getContext()).createInitiatedCheckOutEvent(amount, tag);
    }

    /**
     * While the user is typing, the spinner is shown and the payout hidden for the row tagged with
     * tag plus the wager layout suffix, the same scheme combos use. Nothing happens when no such
     * view is laid out.
     */
    @Override
    public void onTextEditing(String currentEditString, String tag) {

        final String positionTagWithString = tag + getString(R.string.bet_slip_wager_layout_tag);
        RelativeLayout wagerLayout = (RelativeLayout) recyclerView.findViewWithTag(positionTagWithString);
        if (wagerLayout == null) {
            return;
        }
        ProgressBar progressBar = null;
        TextView payoutTextView = null;
        for (int i = 0; i < wagerLayout.getChildCount(); i++) {
            View wagerViewChild = wagerLayout.getChildAt(i);
            if (wagerViewChild.getTag() != null) {
                if (wagerViewChild.getTag().equals(getString(R.string.bet_slip_loading_spinner_tag))) {
                    progressBar = (ProgressBar) wagerViewChild;
                }

                if (wagerViewChild.getTag().equals(getString(R.string.bet_slip_payout_tag))) {
                    payoutTextView = (TextView) wagerViewChild;
                }
            }
        }
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        if (payoutTextView != null) {
            payoutTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Compares ids case-insensitively; with duplicate ids the last match wins. Returns null for an
     * empty id or an empty baseline.
     */
    private WHBetSlipSelection getBetSlipSelectionByBetSlipSelectionId(String betSlipSelectionId) {
        WHBetSlipSelection selection = null;
        if ((betSlipSingleSelections != null) &&
                (!betSlipSingleSelections.isEmpty())) {
            if (WHUtility.isEmpty(betSlipSelectionId)) {
                return null;
            }
            for (WHBetSlipSelection s : betSlipSingleSelections) {
                if (WHUtility.isEmpty(s.getBetSlipSelectionId())) {
                    continue;
                }
                if (betSlipSelectionId.equalsIgnoreCase(s.getBetSlipSelectionId())) {
                    selection = s;
                }
            }
        }
        return selection;
    }

    /**
     * A valid location changes the dialog to placing-bet and calls placeBet. For an invalid one,
     * error code -101 from locationTracker opens the border dialog with a retry, and any other
     * failure shows the response text as a toast. In both failure cases the button is re-enabled
     * so the user can try again.
     */
    @Override
    public void locationDidUpdated(final boolean isLocationValid, final String responseString) {

        if (!isFragmentReadyForViewUpdates()) {
            return;
        }

        if (isLocationValid) {
            locationUpdateDialog.setMessage(getString(R.string.placing_bet));
            Log.i("BETX", TAG + " location updated");
            placeBet();

        } else {
            if ((locationTracker != null) &&
                    (locationTracker.getLocationErrorCode() == -101)) {
                locationUpdateDialog.dismiss();
                parseResponseAndDisplayAtBorderErrorDialog(responseString);
                enablePlaceBet();
            } else {
                locationUpdateDialog.dismiss();
                enablePlaceBet();
                Toast.makeText(getActivity(), responseString, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Try again calls locationTracker.verifyLocationAtBorder, whose result returns to this
     * fragment's location callbacks; cancel only closes the dialog.
     */
    private void parseResponseAndDisplayAtBorderErrorDialog(String message) {

        AlertDialog.Builder errorDialog = new AlertDialog.Builder(this.getActivity());
        errorDialog.setTitle(R.string.location_failure);
        errorDialog.setMessage(message);
        errorDialog.setPositiveButton(R.string.try_again, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                locationTracker.verifyLocationAtBorder();
            }
        });

        errorDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        AlertDialog locationFailDialog = errorDialog.create();
        locationFailDialog.show();
    }

    /**
     * Closes the dialog and re-enables Place Bet. With isDC set, the GC locator's response message
     * is shown, or a generic location error if it has none. Otherwise the three timeout and
     * services-unavailable codes open the GPS dialog, an external-IP failure gets its own message,
     * and any other code gets the generic one.
     */
    @Override
    public void locationUpdateWithError(final int errorCode) {

        if (!isFragmentReadyForViewUpdates()) {
            return;
        }
        enablePlaceBet();

        if (locationUpdateDialog != null && locationUpdateDialog.isShowing()) {
            locationUpdateDialog.dismiss();
        }

        if (getContext().getResources().getBoolean(R.bool.isDC)) {
            String errorStr = velveTecLocator.getResponseMsg();
            if (errorStr == null) {
                errorStr = getString(R.string.validate_location_error_bet_body);
            }
            Toast.makeText(getActivity(), errorStr, Toast.LENGTH_LONG).show();
        } else if (errorCode == WHLocationTracker.ERROR_LOCATION_GPS_TIMEOUT
                || errorCode == WHLocationTracker.ERROR_LOCATION_SHOT_TIMEOUT
                || errorCode == WHLocationTracker.ERROR_LOCATION_SERVICES_NOT_AVAILABLE) {
            WHUtility.popupGPSTimeoutDialog(getActivity());

        } else {
            String toastMessage = getString(R.string.validate_location_error_bet_body);
            if (errorCode == WHLocationTracker.ERROR_LOCATION_EXTERNAL_IP_FAILED) {
                toastMessage = getString(R.string.validate_external_ip_error_bet_body);
            }

            if (getResources().getBoolean(R.bool.isDC)) {
                toastMessage = getString(R.string.validate_location_error_bet_body);
            }

            Toast.makeText(getActivity(), toastMessage, Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Builds the shared dialog if needed, shows it if hidden, then sets the progress text; this is
     * what makes the dialog created in startVerifyLocationProcess visible.
     */
    @Override
    public void locationUpdateProgress(final String message) {

        if (!isFragmentReadyForViewUpdates()) {
            return;
        }

        if (locationUpdateDialog == null) {
            initUpdatingLocationDialog();
        }
        if (!locationUpdateDialog.isShowing()) {
            locationUpdateDialog.show();
        }
        locationUpdateDialog.setMessage(message);
    }

    /**
     * Long clicks on bet slip cells are ignored.
     */
    @Override
    public void selectionOnLongClick(View view, String tag) {

    }

    /**
     * Records visibility and drops the updater's subscriptions whether the drawer is becoming
     * visible or hidden.
     */
    public void setViewVisible(boolean isVisible) {
        isViewVisible = isVisible;

        if (betSlipUpdater != null) {
            betSlipUpdater.unsubscribeToTopics();
        }
    }
}
