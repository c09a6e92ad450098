/*
 * Shows a quick bet on one selection in a dialog: the user edits a wager, the server prices the
 * slip, and the bet is placed after network and location checks. Each wager edit passes through a
 * 500 ms debounce timer to a stateless bet-slip request. The reply arrives in
 * dataRefreshDidFinish, is copied into betSlipData and betSlipSelection, and is drawn by
 * updatedUIValue. Placing a bet runs a chain of asynchronous steps: an optional IP-hops check,
 * then location verification by the built-in tracker or VelveTec, then the place-bet request, each
 * reporting back through the listener callbacks this class implements. The place-bet button is
 * disabled while a step runs, most failure handlers turn it back on, and dismiss resets the
 * per-selection state so the dialog can be shown again.
 */
package com.wh.us.views;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.awi.cbscore.R;
import com.wh.us.action.WHIPHopsTracker;
import com.wh.us.action.WHLocationTracker;
import com.wh.us.action.velvetec.WHGCLocator;
import com.wh.us.activities.WHBaseActivity;
import com.wh.us.activities.WHBetSlipReceiptFragment;
import com.wh.us.interfaces.WHDataRefreshListener;
import com.wh.us.interfaces.WHLocationUpdatedListener;
import com.wh.us.misc.WHInValidWagerType;
import com.wh.us.misc.WHPricingChangedType;
import com.wh.us.model.betslip.WHBetSlipBasedDataModel;
import com.wh.us.model.betslip.WHBetSlipPlaceBet;
import com.wh.us.model.betslip.WHBetSlipSelection;
import com.wh.us.model.betslip.WHBetSlipStatelessUpdater;
import com.wh.us.model.manager.WHEnvironmentManager;
import com.wh.us.model.manager.WHFeatureManager;
import com.wh.us.model.manager.WHProgressDialogManager;
import com.wh.us.model.manager.WHUserInfo;
import com.wh.us.model.object.WHEvent;
import com.wh.us.model.object.WHMarket;
import com.wh.us.model.object.WHSelection;
import com.wh.us.utils.WHAnimationHelper;
import com.wh.us.utils.WHSelectionHelper;
import com.wh.us.utils.WHUtility;
import com.wh.us.utils.analytics.WHAnalyticsManager;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class WHQuickBetDialog extends Dialog implements WHDataRefreshListener, WHLocationUpdatedListener {

    public String TAG = WHQuickBetDialog.class.getSimpleName();
    private WHBaseActivity activity;
    /**
     * Replaced by a fresh tracker on every startVerifyLocationProcess call; locationDidUpdated and
     * the border retry dialog read whichever one is current.
     */
    private WHLocationTracker locationTracker;
    private WHBetSlipStatelessUpdater betSlipStatelessUpdater;
    private Button quickBetPlaceBetButton;
    /**
     * Debounce timer for wager edits; created lazily, replaced when a pending refresh is
     * superseded, and cancelled and nulled in dismiss.
     */
    private Timer keyStrokeTimer;
    /**
     * Time of the previous wager edit in whole seconds since the epoch, not milliseconds; 0 before
     * the first edit and after dismiss.
     */
    private long lastKeyStrokeTime;
    private double lastAmt;
    private TextView quickBetSelectionNameTextView, quickBetEventNameTextView, betSlipWagerPrettyLine;
    private TextView quickBetPayoutTextView, betSlipSuspendedTag, betSlipOffTag;
    private WHWagerEditText quickBetWagerEditText;
    private ProgressBar loadingProgressBar;
    private boolean firstLoad;
    /**
     * Selection supplied by the caller; its id is what each bet-slip request prices and what the
     * updateSelectionFrom methods look up, and its pricing change drives the arrow.
     */
    private WHSelection selection;
    /**
     * First selection of the last bet-slip reply, or null before a reply or when the reply had
     * none; place-bet decisions check it.
     */
    private WHBetSlipSelection betSlipSelection;
    /**
     * Bet slip from the last completed refresh; placeBet submits it and the payout and analytics
     * values are read from it.
     */
    private WHBetSlipBasedDataModel betSlipData;
    private ImageView selectionArrowImageView;
    private WHBetSlipPlaceBet betSlipPlaceBet;
    private ProgressDialog locationUpdateDialog;
    private WHIPHopsTracker ipHopsTracker;
    private WHGCLocator velveTecLocator;
    /**
     * Receipt fragment created for each placement, handed to the place-bet request and, on
     * success, to the activity's right drawer.
     */
    private WHBetSlipReceiptFragment confirmationBetFragment;
    /**
     * Chooses which completion analytics event is sent after a successful bet.
     */
    private boolean isFromPromo;

    /**
     * initView runs first so the views exist before any callback can touch them. The location
     * tracker made here is later replaced in startVerifyLocationProcess; the updater and the
     * VelveTec locator both report to this dialog through its listener interfaces.
     */
    public WHQuickBetDialog(WHBaseActivity activity) {
        super(activity);
        this.activity = activity;
        initView();
        locationTracker = new WHLocationTracker(this.activity);
        betSlipStatelessUpdater = new WHBetSlipStatelessUpdater(activity, this);
        lastKeyStrokeTime = 0;
        velveTecLocator = new WHGCLocator(activity, this);
        isFromPromo = false;
    }

    /**
     * Blanks the labels and locks the wager field until the next bet-slip reply is drawn by
     * updatedUIValue; it does not request a refresh itself. A null selection is stored as given,
     * so the next request goes out with a null id.
     */
    public void setSelection(WHSelection selection) {
        quickBetSelectionNameTextView.setText("");
        quickBetEventNameTextView.setText("");
        betSlipWagerPrettyLine.setText("");
        quickBetPayoutTextView.setText("");
        quickBetWagerEditText.setEnabled(false);
        this.selection = selection;
        lastAmt = getWagerAmount();
    }

    /**
     * Debounces wager edits so only the last of a quick series is priced, half a second after it.
     */
    private void refreshBetSlipTimed(final Double amountString) {
        long currentSeconds = System.currentTimeMillis() / 1000;
        // Clearing the payout here also makes updatePayoutValue see a changed value and animate
        // when the new reply arrives.
        quickBetPayoutTextView.setText("");

        // Runs on the Timer's own background thread, not on the UI thread.
        final TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                refreshBetSlip(amountString.doubleValue());
            }
        };
        // Worked example: a first edit at second 1,000,000 finds lastKeyStrokeTime 0, so 1,000,000
        // > 500 and a task is scheduled; a second edit in the same second fails 1,000,000 >
        // 1,000,500, so the old timer and its pending task are cancelled and a new one is
        // scheduled with the newer amount.
        if (currentSeconds > (lastKeyStrokeTime + 500)) {
            if (keyStrokeTimer == null) {
                keyStrokeTimer = new Timer("keystroketimer");
            }
            keyStrokeTimer.schedule(timerTask, 500);
        } else {
            keyStrokeTimer.cancel();
            keyStrokeTimer = new Timer("keystroketimer");
            keyStrokeTimer.schedule(timerTask, 500);
        }
        lastKeyStrokeTime = currentSeconds;
    }

    /**
     * Called from the timer thread and from the retry button of the 404 dialog; view changes are
     * posted to the UI thread because Android views may only be touched there. The result comes
     * back through dataRefreshDidFinish or dataRefreshWithError.
     */
    private void refreshBetSlip(double wagerAmount) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                disablePlaceBet();
                loadingProgressBar.setVisibility(View.VISIBLE);
            }
        });

        String selectionId = null;

        // Without a selection the request is still sent, with a null id.
        if (selection != null) {
            selectionId = selection.getSelectionId();
        }


        betSlipStatelessUpdater.performBetSlipRequest(selectionId, wagerAmount);
    }

    private double getWagerAmount() {
        String wagerString = quickBetWagerEditText.getText().toString();
        double wagerAmount = 0;

        if (!WHUtility.isEmpty(wagerString)) {
            // Text that is not a number, such as a lone decimal point, gives 0 as empty text does.
            wagerAmount = WHUtility.parseDouble(wagerString, 0);
        }
        return wagerAmount;
    }

    /**
     * Writing the default wager in updatedUIValue(true) fires the text watcher, which schedules
     * the first bet-slip refresh for this showing.
     */
    @Override
    public void show() {
        super.show();
        updatedUIValue(true);
    }

    /**
     * Cancelling the timer stops a pending refresh from running after close, and the cleared
     * fields make the next show start with no slip, so the button stays disabled until a new
     * reply. This also runs after a successful bet and after the five-second auto-close.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if (keyStrokeTimer != null) {
            keyStrokeTimer.cancel();
            keyStrokeTimer = null;
        }
        lastKeyStrokeTime = 0;
        selection = null;
        betSlipSelection = null;
        betSlipData = null;
        confirmationBetFragment = null;
    }

    /**
     * Dialog.cancel also dismisses, so the reset in dismiss still happens; the close analytics
     * event is sent only on this path, not when the code calls dismiss directly.
     */
    @Override
    public void cancel() {
        super.cancel();
        WHAnalyticsManager.shareManager(this.activity).createAndUploadQuickBetCloseEvent();
    }

    private void initView() {

        firstLoad = true;
        // Android requires requestWindowFeature to be called before setContentView adds content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_quick_bet_view);

        quickBetSelectionNameTextView = (TextView) findViewById(R.id.quickBetSelectionNameTextView);
        quickBetEventNameTextView = (TextView) findViewById(R.id.quickBetEventNameTextView);
        quickBetPayoutTextView = (TextView) findViewById(R.id.quickBetPayoutTextView);
        quickBetWagerEditText = (WHWagerEditText) findViewById(R.id.quickBetWagerEditText);

        loadingProgressBar = (ProgressBar) findViewById(R.id.loadingProgressBar);
        // The spinner stays until updatedUIValue receives a selection from a reply.
        loadingProgressBar.setVisibility(View.VISIBLE);

        quickBetWagerEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence text, int start, int before,
                                      int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence text, int start,
                                          int count, int after) {
            }

            // Empty text shows a zero payout without a request, and text that does not parse, such
            // as ".", also shows zero. Every parseable value, including one below the minimum,
            // goes to the debounced refresh.
            @Override
            public void afterTextChanged(Editable editable) {
                String wagerString;
                wagerString = quickBetWagerEditText.getText().toString();

                if (!wagerString.equalsIgnoreCase("")) {
                    WHUtility.isValidWager(activity, wagerString);
                    try {
                        refreshBetSlipTimed(Double.parseDouble(wagerString));
                    } catch (NumberFormatException e) {
                        quickBetPayoutTextView.setText("$0.00");
                    }
                } else {
                    quickBetPayoutTextView.setText("$0.00");
                }
            }
        });

        // Only the Done action validates and reformats the wager; other actions just clear focus.
        quickBetWagerEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    String wagerAmount = v.getText().toString();

                    // Blank input becomes "0.00" so the validator and the formatter below get a
                    // number.
                    if (wagerAmount.trim().equalsIgnoreCase("") || wagerAmount.isEmpty()){
                        wagerAmount = "0.00";
                    }
                    WHInValidWagerType isValidWager = WHUtility.isValidWager(activity, wagerAmount);
                    
                    double minBetAmount = WHEnvironmentManager.shared().getMinBetAmount();

                    // An invalid or too-small amount is replaced by the default quick-bet amount,
                    // which through the text watcher prices the slip again; returning true
                    // consumes the action and skips the reformatting below.
                    if (isValidWager == WHInValidWagerType.INVALID || isValidWager == WHInValidWagerType.LOWER_THAN_MIN) {
                        Context context = activity;
                        String msg = "Wager must be at least $" + WHUtility.getPrettyDollarAmount(String.valueOf(minBetAmount)) + ".";
                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                        quickBetWagerEditText.setText(WHEnvironmentManager.shared().getDefaultQuickBetAmountDisplay(getContext()));
                        quickBetWagerEditText.clearFocus();
                        return true;
                    } else if (isValidWager == WHInValidWagerType.WAGER_OVER_BALANCE) {
                        displayWagerMoreThanBalanceToast();
                        disablePlaceBet();
                    } else if (betSlipSelection == null || !betSlipSelection.getMarketBettingStatus()) {
                        disablePlaceBet();
                    } else if (betSlipSelection.isMarketSuspendedStatus()) {
                        disablePlaceBet();
                    } else if (!WHEnvironmentManager.shared().isWagerAllowed()) {
                        disablePlaceBet();
                    } else if (betSlipOffTag.getVisibility()!= View.VISIBLE && betSlipSuspendedTag.getVisibility() != View.VISIBLE){
                        enablePlaceBet();
                        updatePayoutValue();
                    }
                    // Reformatting the text fires the text watcher again, so another debounced
                    // refresh follows.
                    quickBetWagerEditText.setText(WHUtility.getPrettyDollarAmount(wagerAmount));
                }
                v.clearFocus();
                // Returning false leaves the framework's default handling of the action in place.
                return false;
            }
        });

        betSlipWagerPrettyLine = (TextView) findViewById(R.id.betSlipWagerPrettyLine);
        selectionArrowImageView = (ImageView) findViewById(R.id.selectionArrowImageView);

        quickBetPlaceBetButton = (Button) findViewById(R.id.quickBetPlaceBetButton);
        betSlipSuspendedTag = (TextView) findViewById(R.id.betSlipSuspendedTag);
        betSlipOffTag = (TextView) findViewById(R.id.betSlipOffTag);
        // Validates the typed wager at tap time, independent of the Done-key check.
        quickBetPlaceBetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String wagerAmount = quickBetWagerEditText.getText().toString();
                WHInValidWagerType isValidWager = WHUtility.isValidWager(activity, wagerAmount);
                double minBetAmount = WHEnvironmentManager.shared().getMinBetAmount();

                // Invalid and below-minimum amounts show the same minimum-wager message.
                if (isValidWager == WHInValidWagerType.INVALID) {
                    Context context = activity;
                    String msg = "Wager must be at least $" + WHUtility.getPrettyDollarAmount(String.valueOf(minBetAmount)) + ".";

                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                } else if (isValidWager == WHInValidWagerType.LOWER_THAN_MIN) {
                    Context context = activity;
                    String msg = "Wager must be at least $" + WHUtility.getPrettyDollarAmount(String.valueOf(minBetAmount)) + ".";

                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                } else if (isValidWager == WHInValidWagerType.WAGER_OVER_BALANCE) {
                    displayWagerMoreThanBalanceToast();
                } else {
                    // Disabling before the asynchronous placement chain starts keeps a second tap
                    // from starting another one; the failure handlers enable it again.
                    disablePlaceBet();
                    initPlaceBet();
                    WHUtility.hideKeyboard(activity, quickBetWagerEditText);
                }
                // The submit event is sent on every tap, including taps rejected by the validation
                // above.
                WHAnalyticsManager.shareManager(activity).createAndUploadQuickBetSubmitEvent();
            }
        });
    }

    /**
     * Draws the last bet-slip reply. The button is disabled first and re-enabled only when the
     * market is open, not suspended and wagering is allowed. With initLoad the default amount is
     * written to the field, which triggers a new refresh through the text watcher.
     */
    public void updatedUIValue(Boolean initLoad) {
        disablePlaceBet();
        if (initLoad) {
            quickBetWagerEditText.setText(WHEnvironmentManager.shared().getDefaultQuickBetAmountDisplay(getContext()));
            quickBetWagerEditText.clearFocus();
        }
        // The fields are filled only when a selection was returned. Otherwise the button stays
        // disabled and the progress bar keeps its current state.
        if (betSlipSelection != null) {
            // Hidden here and shown again by setSelectionArrow only when the price moved.
            selectionArrowImageView.setVisibility(View.GONE);

            // For bet type "MLB" only the name is shown; other types add the formatted points in
            // parentheses after the name.
            if ("MLB".equalsIgnoreCase(betSlipSelection.getBetType())) {
                quickBetSelectionNameTextView.setText(betSlipSelection.getSelectionName());
            } else {
                quickBetSelectionNameTextView.setText(betSlipSelection.getSelectionName() + " (" + betSlipSelection.getPointsFormatted() + ")");
            }

            // Falls back from the event name to the market name, and to an empty label when both
            // are empty.
            if (!WHUtility.isEmpty(betSlipSelection.getEventName())) {
                quickBetEventNameTextView.setText(betSlipSelection.getEventName());
            } else if (!WHUtility.isEmpty(betSlipSelection.getMarketName())) {
                quickBetEventNameTextView.setText(betSlipSelection.getMarketName());
            } else {
                quickBetEventNameTextView.setText("");
            }

            loadingProgressBar.setVisibility(View.GONE);
            quickBetWagerEditText.setEnabled(true);
            betSlipWagerPrettyLine.setText(betSlipSelection.getLineDisplay());

            updatePayoutValue();


            // A closed market shows the off tag, locks input and closes the dialog after 5000 ms;
            // returning here skips the arrow and leaves the button disabled.
            if (betSlipSelection.getMarketBettingStatus() == false) {
                betSlipOffTag.setVisibility(View.VISIBLE);
                betSlipSuspendedTag.setVisibility(View.GONE);
                quickBetWagerEditText.setEnabled(false);
                disablePlaceBet();

                // The no-argument Handler binds to the calling thread's looper, so this must run
                // on a thread that has one.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        WHQuickBetDialog.this.dismiss();
                    }
                }, 5000);

                return;
            }

            betSlipOffTag.setVisibility(View.GONE);

            if (betSlipSelection.isMarketSuspendedStatus() == true) {
                betSlipSuspendedTag.setVisibility(View.VISIBLE);
                quickBetWagerEditText.setEnabled(false);
                disablePlaceBet();
            } else {
                betSlipSuspendedTag.setVisibility(View.GONE);
                quickBetWagerEditText.setEnabled(true);
                enablePlaceBet();
            }

            // Checked last so a global wagering stop overrides the enable in the branch above.
            if (WHEnvironmentManager.shared().isWagerAllowed() == false) {
                disablePlaceBet();
            }

            setSelectionArrow();
        }

    }

    /**
     * Shows an arrow for price movement, using the change recorded on the caller's selection
     * rather than on the bet-slip reply. Line changes use green or red bordered arrows; point
     * changes use dark arrows, except for bet type "PLB", which uses the bordered ones. Any other
     * change type makes the view visible with whatever image it last had.
     */
    private void setSelectionArrow() {
        // Returning leaves the arrow hidden as updatedUIValue set it.
        if (selection == null) return;

        WHPricingChangedType pricingChangedType = selection.getPricingChangedType();

        if (pricingChangedType == WHPricingChangedType.PRICING_CHANGED_SAME) {
            return;
        }

        selectionArrowImageView.setVisibility(View.VISIBLE);

        if (pricingChangedType == WHPricingChangedType.LINE_CHANGED_UP) {
            selectionArrowImageView.setImageResource(R.drawable.green_arrow_border);
        } else if (pricingChangedType == WHPricingChangedType.LINE_CHANGED_DOWN) {
            selectionArrowImageView.setImageResource(R.drawable.red_arrow_border);
        } else if (pricingChangedType == WHPricingChangedType.POINTS_CHANGED_UP) {
            selectionArrowImageView.setImageResource(R.drawable.dark_up_arrow);
            // betSlipSelection is non-null here because the only caller runs inside its null
            // check.
            if (betSlipSelection.getBetType().equalsIgnoreCase("PLB"))
                selectionArrowImageView.setImageResource(R.drawable.green_arrow_border);
        } else if (pricingChangedType == WHPricingChangedType.POINTS_CHANGED_DOWN) {
            selectionArrowImageView.setImageResource(R.drawable.dark_down_arrow);
            if (betSlipSelection.getBetType().equalsIgnoreCase("PLB"))
                selectionArrowImageView.setImageResource(R.drawable.red_arrow_border);
        }
    }


    /**
     * Formats the slip's total payout to two decimals with thousands commas, and hides the field
     * when the result is empty. The animation plays only when the shown text changes, so a repeat
     * reply with the same payout is not animated.
     */
    private void updatePayoutValue() {

        // Nothing to show before the first reply, or after a reply without selections.
        if (betSlipData == null) return;

        String value = WHUtility.forceTwoDecimalPlacesAndAddFinancialCommas(String.valueOf(betSlipData.getTotalPayout()), false);
        if (WHUtility.isEmpty(value)) {
            quickBetPayoutTextView.setVisibility(View.GONE);
            return;
        }
        quickBetPayoutTextView.setVisibility(View.VISIBLE);
        if (!quickBetPayoutTextView.getText().toString().equalsIgnoreCase(value)){
            WHAnimationHelper.scaleAlphaAnimation(activity, quickBetPayoutTextView);
        }
        quickBetPayoutTextView.setText(value);
    }

    /**
     * Both methods do nothing until the button has been looked up; the colors are set together
     * with the enabled flag so the look matches the state.
     */
    private void disablePlaceBet() {
        if (quickBetPlaceBetButton == null) return;
        quickBetPlaceBetButton.setEnabled(false);
        quickBetPlaceBetButton.setBackgroundColor(activity.getResources().getColor(R.color.buttonColorPrimaryDisable));
        quickBetPlaceBetButton.setTextColor(activity.getResources().getColor(R.color.buttonTextColorDisabledLight));

    }
    private void enablePlaceBet() {
        if (quickBetPlaceBetButton == null) return;
        quickBetPlaceBetButton.setEnabled(true);
        quickBetPlaceBetButton.setBackgroundColor(activity.getResources().getColor(R.color.buttonColorPrimary));
        quickBetPlaceBetButton.setTextColor(activity.getResources().getColor(R.color.white));
    }

    /**
     * Shared by the Done key, the click handler and initPlaceBet.
     */
    private void displayWagerMoreThanBalanceToast() {
        String errorMsg = activity.getString(R.string.wager_more_than_balance);
        Toast.makeText(activity, errorMsg, Toast.LENGTH_LONG).show();
    }

    /**
     * The three updateSelectionFrom methods keep the dialog on the same selection id when fresh
     * data arrives, swapping in the matching object through setSelection. Each needs a current
     * selection and non-empty input; otherwise nothing changes.
     */
    public void updateSelectionFromEvents(List<WHEvent> events) {
        if (events == null || events.isEmpty() || selection == null) return;
        WHSelection updatedSelection = WHSelectionHelper.findSelectionInEvents(events, selection.getSelectionId());
        // setSelection blanks the labels and locks the field; nothing here requests a new slip.
        setSelection(updatedSelection);
    }

    public void updateSelectionFromMarkets(List<WHMarket> markets) {
        if (markets == null || markets.isEmpty() || selection == null) return;
        WHSelection updatedSelection = WHSelectionHelper.findSelectionInMarkets(markets, selection.getSelectionId());
        setSelection(updatedSelection);
    }

    public void updateSelectionFromSelections(List<WHSelection> selections) {
        if (selections == null || selections.isEmpty() || selection == null) return;
        WHSelection updatedSelection = WHSelectionHelper.findSelection(selections, selection.getSelectionId());
        setSelection(updatedSelection);
    }

    /**
     * The progress dialog cannot be closed by back or an outside tap, so it stays until a location
     * callback dismisses it; only locationUpdateProgress shows it.
     */
    private void initUpdatingLocationDialog() {
        locationUpdateDialog = new ProgressDialog(activity);
        locationUpdateDialog.setMessage(activity.getString(R.string.pre_locate));
        locationUpdateDialog.setCancelable(false);
        locationUpdateDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * First step of placement. Returns without action when there is no activity or when location
     * permission must first be requested, and stops with a toast when the wager exceeds the
     * balance. With the RAWA feature on, the IP-hops check runs first and its result continues to
     * location verification; otherwise location is verified directly.
     */
    public void initPlaceBet(){
        if (activity == null) {
            return;
        }
        if (activity.shouldRequestLocationPermission()) {
            return;
        }
        String wagerAmount = quickBetWagerEditText.getText().toString();
        if (WHUtility.isValidWager(activity, wagerAmount) == WHInValidWagerType.WAGER_OVER_BALANCE) {
            displayWagerMoreThanBalanceToast();
            return;
        }
        if (WHFeatureManager.shared().isRAWAAllowed()) {
            trackIPAddress();
        } else {
            startVerifyLocationProcess();
        }
    }

    public void setIsFromPromo(boolean isPromo){
        isFromPromo = isPromo;
    }

    /**
     * Verify the location before placing the bet
     */
    private void startVerifyLocationProcess() {
        // A new tracker per attempt, registered with this dialog so its result arrives in
        // locationDidUpdated or locationUpdateWithError.
        locationTracker = new WHLocationTracker(activity);
        locationTracker.setLocationUpdatedListener(this);
        // The isDC resource selects VelveTec instead of the built-in location tracker.
        if (getContext().getResources().getBoolean(R.bool.isDC)){
            // The VelveTec locator was given this dialog as listener in the constructor, so it
            // reports to the same callbacks.
            velveTecLocator.doGeoLocate("BET PLACEMENT");
        } else {
            locationTracker.verifyLocation();
        }

        // The progress dialog is only created here; locationUpdateProgress shows it.
        if (locationUpdateDialog == null) {
            initUpdatingLocationDialog();
        }
    }

    /**
     * Track IP
     */
    private void trackIPAddress() {
        // The shared progress dialog stays up until a callback dismisses it.
        WHProgressDialogManager.shareDialogManager(activity).displayDialog(activity.getString(R.string.validate_network));
        // The flag is checked again; if it is off, only the progress dialog is shown.
        if (WHFeatureManager.shared().isRAWAAllowed()) {
            ipHopsTracker = new WHIPHopsTracker(activity, this);
            // The result arrives in dataRefreshDidFinish under the tracker's tag.
            ipHopsTracker.validIpHops();
        }
    }

    /**
     * Both fields are cleared first, so a reply with no bet slip or no selections leaves nothing
     * to place and the button disabled. Only the first selection of the reply is used.
     */
    private void processBetSlipResponseData() {
        betSlipData = null;
        betSlipSelection = null;

        if (betSlipStatelessUpdater != null && betSlipStatelessUpdater.getBetSlip() != null && betSlipStatelessUpdater.getBetSlip().getSelections() != null && !betSlipStatelessUpdater.getBetSlip().getSelections().isEmpty()) {
            betSlipData = betSlipStatelessUpdater.getBetSlip();
            betSlipSelection = betSlipData.getSelections().get(0);
        }

        // false keeps the user's wager text; true would reset it to the default and trigger
        // another refresh.
        updatedUIValue(false);
    }

    /**
     * Reached after location is validated. The place-bet object is created once and reused; a new
     * receipt fragment is made per attempt and kept so handleBetPlacementFinish can give the same
     * one to the activity. The data submitted is the slip from the last completed refresh.
     */
    private void placeBet() {
        
        if(betSlipPlaceBet==null){
            betSlipPlaceBet = new WHBetSlipPlaceBet(activity, this);
        }

        confirmationBetFragment = new WHBetSlipReceiptFragment();
        betSlipPlaceBet.placeBet(betSlipData, confirmationBetFragment, new Handler());
    }

    /**
     * Routes results by tag. The null checks make a tag from a helper this dialog never created
     * fall through, and a tag matching none of the three is dropped.
     */
    @Override
    public void dataRefreshDidFinish(String tag) {
        if(betSlipStatelessUpdater!=null&&WHBetSlipStatelessUpdater.TAG.equalsIgnoreCase(tag)){
            processBetSlipResponseData();
        }else if(betSlipPlaceBet!=null&&WHBetSlipPlaceBet.TAG.equalsIgnoreCase(tag)){
            handleBetPlacementFinish();
        }else if(ipHopsTracker != null && ipHopsTracker.TAG.equalsIgnoreCase(tag)){
            handleIpHopsTrackerFinish();
        }
    }

    /**
     * This method is mashup of successful place bet and bet placement errors.
     */
    private void handleBetPlacementFinish() {
        String msg = "";
        // A reply counts as failed when it reports errors or carries no tickets; the first server
        // message replaces the generic text when one exists, and the button is enabled for another
        // try.
        if (betSlipPlaceBet.isHasErrors() || betSlipPlaceBet.getTickets() == null) {
            msg = activity.getString(R.string.generic_error_placing_bet_body);
            if (betSlipPlaceBet.getErrorMessages() != null && betSlipPlaceBet.getErrorMessages().size() > 0) {
                msg = betSlipPlaceBet.getErrorMessages().get(0);
            }
            Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
            /* Hide the loading popup. */
            if (WHProgressDialogManager.shareDialogManager(activity).isDialogShowing()) {
                WHProgressDialogManager.shareDialogManager(activity).dismissDialog();
            }
            WHAnalyticsManager.shareManager(activity).createAndUploadQuickBetErrorEvent(msg);
            enablePlaceBet();
            return;
        }
        // On success the receipt goes to the activity's right drawer.
        activity.displayRightDrawerConfirmationBetFragment("need_to_replace", betSlipPlaceBet.getTickets(), confirmationBetFragment);
        // The analytics values are read before dismiss, because dismiss nulls betSlipData.
        String accountNum = WHUserInfo.shared().getAccountNumber();
        String betTagVal = betSlipData.geteTag();
        String wagVal = quickBetWagerEditText.getText().toString();
        double potWinVal = betSlipData.getTotalStake();
        dismiss();
        activity.openRightDrawer();
        // isFromPromo chooses between the regular and the promo completion event.
        if (!isFromPromo) {
            WHAnalyticsManager.shareManager(activity).createAndUploadQuickBetCompleteEvent(wagVal, accountNum, potWinVal, betTagVal);
        }else{
            WHAnalyticsManager.shareManager(activity).createAndUploadQuickBetCompleteEventFromPromo(wagVal, accountNum, potWinVal, betTagVal);
        }
    }

    /**
     * A valid IP-hops result moves on to location verification; a failed one closes the progress
     * dialog, shows the failure message and re-enables the button.
     */
    private void handleIpHopsTrackerFinish() {
        if (ipHopsTracker.isValid()) {
            startVerifyLocationProcess();
        } else {
            WHProgressDialogManager.shareDialogManager(activity).dismissDialog();
            String errMsg = activity.getString(R.string.ip_hops_failed_message);
        /* Hide the loading popup. */
            if (WHProgressDialogManager.shareDialogManager(activity).isDialogShowing()) {
                WHProgressDialogManager.shareDialogManager(activity).dismissDialog();
            }
            Toast.makeText(activity, errMsg, Toast.LENGTH_SHORT).show();
            enablePlaceBet();
        }
    }

    /**
     * Handles failures from every helper; the shared progress dialog is closed and the button
     * re-enabled before the error is examined.
     */
    @Override
    public void dataRefreshWithError(final int errorCode,final String tag) {
        if(activity==null){
            return;
        }
        if(WHProgressDialogManager.shareDialogManager(activity).isDialogShowing()){
            WHProgressDialogManager.shareDialogManager(activity).dismissDialog();
        }
        enablePlaceBet();
        // A 404 from the bet-slip refresh offers a retry: Yes requests again at once with the
        // current amount, skipping the debounce, and No closes both dialogs.
        if (tag.equalsIgnoreCase(WHBetSlipStatelessUpdater.TAG) && errorCode == 404) {
            AlertDialog normalDialog = new AlertDialog.Builder(activity).create();
            normalDialog.setTitle(activity.getString(R.string.error));
            normalDialog.setMessage(activity.getString(R.string.quick_bet_unable_to_update));
            normalDialog.setButton(Dialog.BUTTON_POSITIVE, activity.getText(R.string.yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String wagerString;
                    wagerString = quickBetWagerEditText.getText().toString();

                    // With an empty field no retry is sent.
                    if (!wagerString.equalsIgnoreCase("")) {
                        WHUtility.isValidWager(activity, wagerString);
                        refreshBetSlip(getWagerAmount());
                    }
                }
            });

            normalDialog.setButton(Dialog.BUTTON_NEGATIVE, activity.getText(R.string.no), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    WHQuickBetDialog.this.dismiss();
                }
            });

            normalDialog.show();
            loadingProgressBar.setVisibility(View.GONE);
            return;
        }

        // 401 logs out with a session-expired toast and -205 goes to the splash screen; both
        // return before any error toast.
        if (errorCode == 401) {
            activity.logout();
            WHUtility.showSessionExpiredToastMessage(activity);
            return;
        } else if (errorCode == -205) {
            activity.navigateToSplash();
            return;
        }

        // The message is chosen in this order: IP-hops failure by tag, then 403 limits, then a
        // non-empty place-bet error, then a generic message; a 500 with no place-bet error shows
        // "Error 500: " followed by the generic body.
        String errorMsg = "";
        if(ipHopsTracker!=null&&ipHopsTracker.TAG.equalsIgnoreCase(tag)) {
            errorMsg = activity.getString(R.string.ip_hops_failed_message);
            Toast.makeText(activity, errorMsg, Toast.LENGTH_SHORT).show();
        } else if (errorCode == 403) {
            errorMsg = activity.getString(R.string.error_limits_reached);
            Toast.makeText(activity, errorMsg, Toast.LENGTH_SHORT).show();
        } else if(betSlipPlaceBet != null && !betSlipPlaceBet.getPlaceBetError().equals("")) {
            errorMsg = betSlipPlaceBet.getPlaceBetError();
            Toast.makeText(activity, errorMsg, Toast.LENGTH_LONG).show();
        } else {
            errorMsg = "Error " + errorCode + ": " + activity.getString(R.string.generic_error_placing_bet_body);
            Toast.makeText(activity, errorMsg, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void dataRefreshStart(final String tag) {
        if(activity==null){
            return;
        }
    }

    /**
     * On success the bet is placed; on failure the button comes back and the message is shown, as
     * a retry dialog for border errors and as a toast otherwise.
     */
    @Override
    public void locationDidUpdated(final boolean validated, final String msg) {
        if(activity==null){
            return;
        }
        if(locationUpdateDialog!=null&&locationUpdateDialog.isShowing()){
            locationUpdateDialog.dismiss();
        }
        if (validated) {
            placeBet();
        } else {
            // Without a tracker the error code cannot be read, so the message goes straight to a
            // toast.
            if (null == locationTracker) {
                enablePlaceBet();
                Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
                return;
            }
            // -101: location failed near the border, offer a retry
            if (locationTracker.getLocationErrorCode() == -101) {
                enablePlaceBet();
                parseResponseAndDisplayAtBorderErrorDialog(msg);
            } else {
                enablePlaceBet();
                Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Display dialog to verify the location again at the border.
     *
     * @param errorMsg error msg from the location validation
     */
    private void parseResponseAndDisplayAtBorderErrorDialog(String errorMsg) {
        // Try again re-runs the border check on the same tracker, whose result comes back through
        // locationDidUpdated; Cancel only closes this alert. The button is already enabled when
        // this shows.
        AlertDialog.Builder warningDialog = new AlertDialog.Builder(activity);
        warningDialog.setTitle(R.string.location_failure);
        warningDialog.setMessage(errorMsg);

        warningDialog.setPositiveButton(R.string.try_again, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                locationTracker.verifyLocationAtBorder();
            }
        });
        warningDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        warningDialog.create().show();
    }

    /**
     * The button is re-enabled only when the progress dialog was still showing.
     */
    @Override
    public void locationUpdateWithError(final int error) {
        if(activity==null){
            return;
        }

        if(locationUpdateDialog!=null&&locationUpdateDialog.isShowing()){
            locationUpdateDialog.dismiss();
            enablePlaceBet();
        }

        // For DC builds the VelveTec response message is shown whatever the error code.
        if (getContext().getResources().getBoolean(R.bool.isDC)) {
            String errorMessage = velveTecLocator.getResponseMsg();
            if (errorMessage == null) {
                errorMessage = activity.getString(R.string.validate_location_error_bet_body);
            }
            Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
            return;
        }

        // Timeout errors get the GPS timeout popup; an external IP failure gets its own message
        // and every other code the generic location message.
        if (error == WHLocationTracker.ERROR_LOCATION_GPS_TIMEOUT || error == WHLocationTracker.ERROR_LOCATION_SHOT_TIMEOUT) {
            WHUtility.popupGPSTimeoutDialog(activity);
        } else {
            String responseMsg = activity.getString(R.string.validate_location_error_bet_body);
            if (error == WHLocationTracker.ERROR_LOCATION_EXTERNAL_IP_FAILED) {
                responseMsg = activity.getString(R.string.validate_external_ip_error_bet_body);
            }
            Toast.makeText(activity, responseMsg, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Creates the progress dialog if needed, shows it once, and replaces its message with each
     * state report.
     */
    @Override
    public void locationUpdateProgress(final String stateMessage) {
        if(activity==null){
            return;
        }
        if (locationUpdateDialog == null) {
            initUpdatingLocationDialog();
        }
        if(!locationUpdateDialog.isShowing()) {
            locationUpdateDialog.show();
        }
        locationUpdateDialog.setMessage(stateMessage);
    }
}
