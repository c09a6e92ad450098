/*
 * Shows the parlay card entries the user has selected, takes a wager and shows the total payoff,
 * then submits the bet through a chain of asynchronous steps. The payout multiplier and the
 * min/max wager limits are looked up by the number of selections in
 * WHParlayCardEntriesSelectionManager, whose singleton also supplies the entries to the list and
 * to the bet request. Tapping place bet checks location permission, may validate IP hops, verifies
 * location, sends a WHPCardSelection as a stateless bet slip request, checks the slip's messages
 * and then places the bet. Each step reports back through the WHDataRefreshListener or
 * WHLocationUpdatedListener callbacks, which dispatch on the tag or result and start the next
 * step. One ProgressDialog stays on screen across these steps.
 */
package com.wh.us.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.awi.cbscore.R;
import com.wh.us.action.WHIPHopsTracker;
import com.wh.us.action.WHLocationTracker;
import com.wh.us.action.velvetec.WHGCLocator;
import com.wh.us.activities.base.WHBaseFragment;
import com.wh.us.interfaces.WHDataRefreshListener;
import com.wh.us.interfaces.WHLocationUpdatedListener;
import com.wh.us.model.betslip.WHBetSlipBasedDataModel;
import com.wh.us.model.betslip.WHBetSlipPlaceBet;
import com.wh.us.model.betslip.WHBetSlipStatelessUpdater;
import com.wh.us.model.manager.WHEnvironmentManager;
import com.wh.us.model.manager.WHFeatureManager;
import com.wh.us.model.manager.WHParlayCardEntriesSelectionManager;
import com.wh.us.model.manager.WHProgressDialogManager;
import com.wh.us.model.manager.WHUserInfo;
import com.wh.us.model.object.WHBetPlacementUpdate;
import com.wh.us.model.object.WHMessage;
import com.wh.us.model.parlaycards.WHPCardSelection;
import com.wh.us.model.parlaycards.WHParlayCardAMTConfigData;
import com.wh.us.model.parlaycards.WHParlayCardEntry;
import com.wh.us.model.parlaycards.WHParlayCardMenuItem;
import com.wh.us.model.parlaycards.WHParlayCardPlaceBet;
import com.wh.us.model.parlaycards.WHParlayCardTicket;
import com.wh.us.utils.WHPermissionHelper;
import com.wh.us.utils.WHUtility;
import com.wh.us.utils.analytics.WHAnalyticsManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as its own click, data refresh and location listener, so results from the trackers,
 * updaters and bet placer all come back into the methods below.
 */
public class WHParlayCardPlaceBetFragment extends WHBaseFragment implements View.OnClickListener, WHDataRefreshListener, WHLocationUpdatedListener {
    /**
     * Reads the selected entries from the selection manager singleton on every call, so it has no
     * copy of its own.
     */
    private MyListViewAdapter adapter;
    private ListView parlayEntriesListView;
    private TextView parlayCardPayoutAmountTextView, selectionsAtPayoutTextView, parlayCardTitle, parlayCardPlaceBetTotalPayoffTextView, parlayCardPlaceBetMinMaxTextView;
    private EditText parlayCardWagerEditText;
    private WHBetSlipReceiptFragment confirmationBetFragment;
    private RelativeLayout backButtonImageViewWrapper;
    private Button btnParlayCardPlaceBet;
    /**
     * Keyed by selection count as a decimal string, for example "4". The value is a string that
     * setSelectedEntryPayoffConfig parses into payoutValue.
     */
    private HashMap<String,String> payoffTable;
    /**
     * Reloaded from the selection manager in setSelectedEntryPayoffConfig, which replaces the list
     * fetched in onCreateView.
     */
    private List<WHParlayCardAMTConfigData> parlayCardAMTConfigs;
    /**
     * The config whose leg count equals selectionCount. It stays null when no config matches,
     * which keeps the wager field disabled and sends onCreateView and onResume to the splash
     * check.
     */
    private WHParlayCardAMTConfigData parlayCardAMTConfigData;
    /**
     * Number of selected entries when the view was created. It is used both as the payoff table
     * key and to match a config's leg count.
     */
    private int selectionCount;
    /**
     * Set only after the confirmation fragment has replaced this one.
     */
    private boolean isShownConfirmationBetFragment;
    public static String viewTag = "WHParlayCardPlaceBetFragment";
    /**
     * payoutValue is the multiplier from the payoff table and stays 0 when the table has no entry
     * for the count. totalPayoff is overwritten each time getTotalPayoutString runs.
     */
    private double payoutValue, totalPayoff;
    /**
     * Must be set before onCreateView runs. Otherwise setViewValue is skipped and the splash check
     * takes over.
     */
    private WHParlayCardMenuItem parlayCardMenuItem;

    /**
     * Supplies the card whose title, ID and back navigation this fragment uses.
     */
    public void setParlayCardMenuItem(WHParlayCardMenuItem parlayCardMenuItem) {
        this.parlayCardMenuItem = parlayCardMenuItem;
    }

    /**
     * Compared by TAG in dataRefreshStart and dataRefreshDidFinish, and only when it is non-null.
     */
    private WHParlayCardPlaceBet placeBet;
    /**
     * Created anew each time location is validated. Its bet slip is later read by
     * checkForErrorsAndPlaceBet, placeBet and the confirmation step.
     */
    private WHBetSlipStatelessUpdater slipUpdater;
    /**
     * Created in placeBet. showConfirmationBetFragment and handleBetPlacementFinish depend on it
     * being non-null.
     */
    private WHBetSlipPlaceBet betSlipPlaceBet;

    //add location
    private ProgressDialog locationUpdateDialog;
    /**
     * Its listener is registered here and registered again before each verification, so results
     * always reach locationDidUpdated or locationUpdateWithError.
     */
    private WHLocationTracker locationTracker;
    private WHGCLocator velveTecLocator;
    /**
     * Created on each place-bet tap while the RAWA feature is on. dataRefreshDidFinish and
     * dataRefreshWithError recognise its results by its TAG.
     */
    private WHIPHopsTracker ipHopsTracker;
    /**
     * Builds the views, then loads the payoff table and the amount configs before
     * setSelectedEntryPayoffConfig, because that method reads payoffTable. The wager listeners are
     * attached before setViewValue, so text that setViewValue sets for a fixed amount already
     * passes through the TextWatcher.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView here");
        // Created before the layout is inflated so that the location callbacks are wired before
        // any tap can start verification.
        locationTracker = new WHLocationTracker(getActivity());
        locationTracker.setLocationUpdatedListener(this);
        View rootView = inflater.inflate(R.layout.fragment_wh_parlay_card_place_bet, container, false);
        parlayEntriesListView = (ListView) rootView.findViewById(R.id.parlayEntriesListView);

        parlayCardTitle = (TextView) rootView.findViewById(R.id.parlayCardTitle);
        parlayCardPayoutAmountTextView = (TextView) rootView.findViewById(R.id.parlayCardPayoutAmountTextView);
        selectionsAtPayoutTextView = (TextView) rootView.findViewById(R.id.selectionsAtPayoutTextView);
        parlayCardWagerEditText = (EditText) rootView.findViewById(R.id.parlayCardWagerEditText);
        setParlayCardWagerEditTextListeners();
        parlayCardPlaceBetMinMaxTextView = (TextView) rootView.findViewById(R.id.parlayCardPlaceBetMinMaxTextView);
        parlayCardPlaceBetTotalPayoffTextView = (TextView) rootView.findViewById(R.id.parlayCardPlaceBetTotalPayoffTextView);

        backButtonImageViewWrapper = (RelativeLayout) rootView.findViewById(R.id.backButtonImageViewWrapper);
        backButtonImageViewWrapper.setOnClickListener(this);

        btnParlayCardPlaceBet = (Button) rootView.findViewById(R.id.btnParlayCardPlaceBet);
        btnParlayCardPlaceBet.setOnClickListener(this);

        payoffTable = WHParlayCardEntriesSelectionManager.shareManager().getPayoffTable();
        parlayCardAMTConfigs = WHParlayCardEntriesSelectionManager.shareManager().getParlayCardAMTConfigs();
        setSelectedEntryPayoffConfig();

        // Fills the labels only when both the matching amount config and the menu item exist.
        // Otherwise WHUtility decides whether the host activity should go back to the splash
        // screen.
        if(parlayCardAMTConfigData!=null&&parlayCardMenuItem!=null) {
            setViewValue();
        }else{
            if(getActivity() != null){
                boolean shouldNavigateToSplash = WHUtility.shouldNavigateToSplash(getActivity());
                if(shouldNavigateToSplash){
                    WHBaseActivity baseActivity = (WHBaseActivity) getActivity();
                    baseActivity.navigateToSplash();
                }
            }
        }
        // The adapter is attached even when the data checks above fail. With no selected entries
        // it reports 0 rows.
        adapter = new MyListViewAdapter();
        parlayEntriesListView.setAdapter(adapter);
        // Prepares the location dialog now so that startVerifyLocationProcess and
        // locationUpdateProgress can show it straight away.
        initUpdatingLocationDialog();
        // This fragment is passed as the locator's listener, so its results arrive through the
        // same location callbacks as the tracker's.
        velveTecLocator = new WHGCLocator(getActivity(), this);
        return rootView;
    }

    /**
     * Repeats the splash check from onCreateView on each resume. It returns early while both the
     * amount config and the menu item are present.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(parlayCardAMTConfigData!=null&&parlayCardMenuItem!=null) {
            return;
        }
        if(getActivity() == null){
            return;
        }
        boolean shouldNavigateToSplash = WHUtility.shouldNavigateToSplash(getActivity());
        if(shouldNavigateToSplash){
            WHBaseActivity baseActivity = (WHBaseActivity) getActivity();
            baseActivity.navigateToSplash();
        }
    }

    /**
     * Hides the soft keyboard for the wager field when the fragment leaves the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        WHUtility.hideKeyboard(getActivity(), parlayCardWagerEditText);
    }

    /**
     * The dialog cannot be cancelled or dismissed by a touch outside, so it stays up until a
     * callback dismisses it. trackIPAddress may replace it with a network validation dialog, and
     * later steps then reuse that same object and change only its message.
     */
    private void initUpdatingLocationDialog() {
        locationUpdateDialog = new ProgressDialog(getActivity());
        String msg = getActivity().getString(R.string.pre_locate);
        locationUpdateDialog.setMessage(msg);
        locationUpdateDialog.setCancelable(false);
        locationUpdateDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Formats payoutValue with Java's default double-to-string conversion before passing it to
     * WHUtility. For example, with 3 selections the second label reads "3 Selections at " followed
     * by the formatted multiplier.
     */
    private void setViewValue() {
        double payoffValue = payoutValue;
        String toDouble = payoffValue+"";
        String twoDigitsPayoffValueWithDollarSy = WHUtility.forceTwoDecimalPlacesAndAddFinancialCommas(toDouble, false);

        if (parlayCardTitle != null && parlayCardMenuItem != null && parlayCardMenuItem.getParlayDescription() != null) {
            parlayCardTitle.setText(parlayCardMenuItem.getParlayDescription());
        }

        if (parlayCardPayoutAmountTextView != null) {
            parlayCardPayoutAmountTextView.setText(twoDigitsPayoffValueWithDollarSy);
        }

        if (selectionsAtPayoutTextView != null) {
            String selectionsAtPayoutTextViewStr = selectionCount + " Selections at " + twoDigitsPayoffValueWithDollarSy;
            selectionsAtPayoutTextView.setText(selectionsAtPayoutTextViewStr);
        }
        if (parlayCardWagerEditText != null) {
           // Its return value is ignored. It is called for its side effects: the min/max label,
           // the field background and locking the field when the amount is fixed.
           isParlayCardWagerEditTextEnable();
            setParlayCardPlaceBetTotalPayoffTextViewValue();
        }
    }

    /**
     * Any result that contains "wager" in any letter case is one of the out-of-range messages from
     * getTotalPayoutString. For those, the button is disabled, the message is toasted and the
     * field is cleared, and clearing the field fires the TextWatcher again.
     */
    private  void setParlayCardPlaceBetTotalPayoffTextViewValue(){
        if (parlayCardPlaceBetTotalPayoffTextView == null) {
            return;
        }
        String totalPayoffStr = getTotalPayoutString();
        if(totalPayoffStr.toLowerCase().contains("wager")){
            setBtnParlayCardPlaceBetStatus(false);
            Toast.makeText(getActivity(),  totalPayoffStr, Toast.LENGTH_SHORT).show();
            parlayCardWagerEditText.setText("");
            return;
        }
        parlayCardPlaceBetTotalPayoffTextView.setTextColor(getResources().getColor(R.color.textGreen));
        parlayCardPlaceBetTotalPayoffTextView.setText(totalPayoffStr);
        // An empty payout string, for a blank, zero or unparsed wager, leaves the label blank and
        // disables the button.
        setBtnParlayCardPlaceBetStatus(!getTotalPayoutString().isEmpty());
    }

    /**
     * Commas are removed before parsing, so a previously formatted value such as "1,000.00" parses
     * back to 1000. A zero value clears the field instead of showing a formatted zero.
     */
    private void updatedParlayCardWagerEditTextView(){
        String wagerEditTextStr = parlayCardWagerEditText.getText().toString();
        if( WHUtility.isEmpty(wagerEditTextStr))
            return;
        wagerEditTextStr = wagerEditTextStr.trim().replace(",", "");
        double wager = Double.valueOf(wagerEditTextStr);
        String prettyDollarAmountStr =  wager == 0 ? "":WHUtility.getPrettyDollarAmount(wagerEditTextStr);
        parlayCardWagerEditText.setText(prettyDollarAmountStr);
    }

    /**
     * Returns false when there is no amount config or when the minimum equals the maximum.
     * Example: with min 5 and max 5, the field is filled with the formatted 5, disabled and given
     * the disabled background.
     */
    private boolean isParlayCardWagerEditTextEnable(){
        boolean isparlayCardWagerEditTextEnable = true;
        if(parlayCardAMTConfigData == null){
            isparlayCardWagerEditTextEnable = false;
            return isparlayCardWagerEditTextEnable;
        }
        double minAMT = parlayCardAMTConfigData.getMinAMT();
        double maxAMT = parlayCardAMTConfigData.getMaxAMT();

        String prettyDollarAmountMinMaxMsg = "Min Bet: "+ WHUtility.getPrettyDollarAmount(minAMT+"") + ", Max Bet: "+ WHUtility.getPrettyDollarAmount(maxAMT+"");
        parlayCardPlaceBetMinMaxTextView.setText(prettyDollarAmountMinMaxMsg);

        // View.setBackground exists only from API 16 (Jelly Bean), so older devices use the
        // deprecated setBackgroundDrawable.
        int sdkVersion= Build.VERSION.SDK_INT;
        if (sdkVersion < Build.VERSION_CODES.JELLY_BEAN) {
            parlayCardWagerEditText.setBackgroundDrawable(getResources().getDrawable(R.drawable.bet_slip_edit_text) );
        } else {
            parlayCardWagerEditText.setBackground(getResources().getDrawable(R.drawable.bet_slip_edit_text));
        }
        if(minAMT == maxAMT) {
            parlayCardWagerEditText.setText(WHUtility.getPrettyDollarAmount(minAMT+""));
            parlayCardWagerEditText.setEnabled(false);
            isparlayCardWagerEditTextEnable = false;
            if (sdkVersion < Build.VERSION_CODES.JELLY_BEAN) {
                parlayCardWagerEditText.setBackgroundDrawable(getResources().getDrawable(R.drawable.bet_slip_edit_text_disable));
            } else {
                parlayCardWagerEditText.setBackground(getResources().getDrawable(R.drawable.bet_slip_edit_text_disable));
            }
        }
        return isparlayCardWagerEditTextEnable;
    }

    /**
     * Returns an empty string, a limit message or the max payout text. Example: with wager "10",
     * payoutValue 6, min 1 and max 100, totalPayoff is 10*6 = 60, plus the stake gives 70, and the
     * result is the max_Payout string followed by " " and the formatted 70.
     */
    private  String getTotalPayoutString(){
        if (parlayCardAMTConfigData == null) {
            return "";
        }
        double minAMT = parlayCardAMTConfigData.getMinAMT();
        double maxAMT = parlayCardAMTConfigData.getMaxAMT();
        String wagerEditTextStr = null;
        if(parlayCardWagerEditText.getText()!=null) {
           wagerEditTextStr= parlayCardWagerEditText.getText().toString();
        }
        // The "." check keeps a lone decimal point from reaching Double.valueOf, which cannot
        // parse it. A value such as "0.00" passes this check but is caught by the zero payoff test
        // below.
        if(wagerEditTextStr == null || wagerEditTextStr.isEmpty() || wagerEditTextStr.equalsIgnoreCase("0") || wagerEditTextStr.equalsIgnoreCase(".")){
            return "";
        }
        String wagerEditTextStrTemp = wagerEditTextStr.trim().replace(",", "");
        double toDouble = Double.valueOf(wagerEditTextStrTemp);
        // Also returns empty whenever payoutValue is 0, for example when the payoff table has no
        // entry for this selection count, even if the wager is nonzero.
        totalPayoff = toDouble * payoutValue;
        if(totalPayoff == 0){
            return  "";
        }
        // The stake is added back, so the value shown is the total return, not just the winnings.
        totalPayoff =totalPayoff + toDouble;
        String totalPayoffStr = getActivity().getString(R.string.max_Payout);
        // The limits are checked after totalPayoff is computed, so the field holds the payoff of
        // an out-of-range wager as well. Example: a wager of 0.5 with min 1 gives "Wager must be
        // at least " followed by the formatted minimum.
        if(toDouble < minAMT){
            totalPayoffStr = "Wager must be at least "+ WHUtility.forceTwoDecimalPlacesAndAddFinancialCommas(minAMT+"", false);
        }else if(toDouble > maxAMT){
            totalPayoffStr = "Wager range: from "+ WHUtility.forceTwoDecimalPlacesAndAddFinancialCommas(minAMT+"", false) + " to "
                    + WHUtility.forceTwoDecimalPlacesAndAddFinancialCommas(maxAMT+"", false);
        }else{
            totalPayoffStr +=" "+ WHUtility.forceTwoDecimalPlacesAndAddFinancialCommas(totalPayoff+"", false);
        }
        return totalPayoffStr;
    }

    /**
     * The button is enabled only when the caller asks for it and the environment manager also
     * allows wagering. In every other case it gets the disabled colours.
     */
    private void setBtnParlayCardPlaceBetStatus(boolean isEnable){
        if(btnParlayCardPlaceBet == null )
            return;
        if(isEnable && WHEnvironmentManager.shared().isWagerAllowed()){
            btnParlayCardPlaceBet.setEnabled(true);
            btnParlayCardPlaceBet.setTextColor(getResources().getColor(R.color.white));
            btnParlayCardPlaceBet.setBackgroundColor(getResources().getColor(R.color.buttonColorPrimary));
        }else{
            btnParlayCardPlaceBet.setEnabled(false);
            btnParlayCardPlaceBet.setTextColor(getResources().getColor(R.color.buttonTextColorDisabledLight));
            btnParlayCardPlaceBet.setBackgroundColor(getResources().getColor(R.color.buttonColorDisableLight));
        }
    }

    /**
     * Example: 4 selected entries give the key "4", and the config used is the one whose
     * getNumLegs() returns 4. If several configs match, the loop keeps the last one. If none
     * matches, the previous value stays, which is null on first use.
     */
    private void setSelectedEntryPayoffConfig(){
        List<WHParlayCardEntry>selectedEntries= WHParlayCardEntriesSelectionManager.shareManager().getSelectedEntries();
        selectionCount = selectedEntries.size();
        String selectionCountStr = selectionCount+"";
        if(payoffTable.containsKey(selectionCountStr)){
            payoutValue = Double.valueOf( payoffTable.get(selectionCountStr) );
        }
        parlayCardAMTConfigs = WHParlayCardEntriesSelectionManager.shareManager().getParlayCardAMTConfigs();
        for(int i = 0; i < parlayCardAMTConfigs.size(); i++){
            if(parlayCardAMTConfigs.get(i).getNumLegs() == selectionCount){
                parlayCardAMTConfigData = parlayCardAMTConfigs.get(i);
            }
        }
    }
    private void setParlayCardWagerEditTextListeners(){
        parlayCardWagerEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            // Runs when focus is both gained and lost. It recomputes the payoff first, then
            // reformats the text. The reformatting fires the TextWatcher again.
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                setParlayCardPlaceBetTotalPayoffTextViewValue();
                updatedParlayCardWagerEditTextView();
            }
        });
        parlayCardWagerEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Keeps at most two digits after the decimal point by dropping the last character.
            // Setting the text runs this method again until the text fits. Example: "1.234" has
            // length 5, which becomes 4 after the dot adjustment, and 4 - 1 = 3 > 2, so it becomes
            // "1.23". On the next pass 3 - 1 = 2, so it stays.
            @Override
            public void afterTextChanged(Editable s) {
                if(s.length() > 0) {
                    String text  =parlayCardWagerEditText.getText().toString();
                    int textLength = text.length();
                    int indexOfDecimalPlace = text.indexOf(".");
                    if(indexOfDecimalPlace != -1) {
                        textLength -= 1; // to take care of "." in the text
                        if(textLength - indexOfDecimalPlace > 2) {
                            String newText = text.substring(0, textLength);
                            parlayCardWagerEditText.setText(newText);
                        }
                    }
                }
                // Every text change posts its own refresh two seconds later on the thread's
                // looper, so quick typing queues several refreshes. The isAdded check stops a late
                // refresh from touching views after the fragment is detached.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(!isAdded())
                            return;
                        setParlayCardPlaceBetTotalPayoffTextViewValue();
                    }
                }, 2000);

            }
        });
        parlayCardWagerEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            // Done recomputes the payoff and reformats the value. Returning false leaves the
            // default action handling in place.
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    setParlayCardPlaceBetTotalPayoffTextViewValue();
                    updatedParlayCardWagerEditTextView();
                }
                return false;
            }
        });

    }

    /**
     * Decides between the confirmation screen and a toast. The ticket's own error message replaces
     * the generic one when it is non-empty, and a place-bet error message on placeBet takes
     * precedence over both.
     */
    private void showConfirmationBetFragmentIfNoError(){
        if(placeBet == null)
            return;

        boolean isBetError = false;
        WHParlayCardTicket parlayCardTicket = placeBet.getParlayCardTicket();
        String errorMessage= getActivity().getString(R.string.generic_error_placing_bet_body);
        // A confirmation counts as failed when its status contains "NO" in any letter case, or
        // when it has no ticket ID. Anything that is not a confirmation is always an error.
        if(parlayCardTicket.isConfirmation()) {
            if(parlayCardTicket.getStatus() != null && parlayCardTicket.getStatus().toUpperCase().contains("NO")){
                isBetError = true;
                if(  parlayCardTicket.getErrorMessage()!=null && !parlayCardTicket.getErrorMessage().isEmpty() )
                    errorMessage = parlayCardTicket.getErrorMessage();
            }else if(parlayCardTicket.getTicketId()==null || parlayCardTicket.getTicketId().isEmpty()){
                isBetError = true;
                if(  parlayCardTicket.getErrorMessage()!=null && !parlayCardTicket.getErrorMessage().isEmpty() )
                    errorMessage = parlayCardTicket.getErrorMessage();
            }
        }else{
             isBetError = true;
            if(  parlayCardTicket.getErrorMessage()!=null && !parlayCardTicket.getErrorMessage().isEmpty() )
                errorMessage = parlayCardTicket.getErrorMessage();
        }
        if(placeBet.isPlaceBetError()){
            isBetError = true;
            if(!WHUtility.isEmpty(placeBet.getParLayCardPlaceBetMessage()))
                errorMessage =  placeBet.getParLayCardPlaceBetMessage();
        }
        if(!isBetError)
            showConfirmationBetFragment();
        else
            Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
    }

    /**
     * Requires betSlipPlaceBet and slipUpdater to be non-null. The ticket ID is an empty string
     * when no placement update has arrived.
     */
    private void showConfirmationBetFragment(){
        String ticketId = "";
        WHBetPlacementUpdate betPlacementUpdate = betSlipPlaceBet.getBetPlacementUpdate();
        if (betPlacementUpdate != null) {
            ticketId = betPlacementUpdate.getTicketId();
        }
        WHParlayCardConfirmBetFragment confirmBetFragment = new WHParlayCardConfirmBetFragment();
        confirmBetFragment.setBetSlip(slipUpdater.getBetSlip(), parlayCardMenuItem, ticketId);
        // Replaces this fragment in container_body, so the confirmation screen takes its place.
        getFragmentManager().beginTransaction().replace(R.id.container_body, confirmBetFragment).commit();
        isShownConfirmationBetFragment = true;
    }
    /**
     * The back area hands the same menu item to the listener under WHParlayCardFragment's tag. The
     * place-bet button starts the verification chain only once location permission is granted.
     */
    @Override
    public void onClick(View v) {
        if(getActivity() == null)
            return;
        if(v.getId() == R.id.backButtonImageViewWrapper) {
            if(listItemSelectedListener!=null)
                listItemSelectedListener.onParlayCardItemSelected(v, WHParlayCardFragment.viewTag, parlayCardMenuItem);
        } else if (v.getId() == R.id.btnParlayCardPlaceBet) {
            if (!WHPermissionHelper.isGrantPermissionLocation(getActivity())) {
                // ActivityCompat.shouldShowRequestPermissionRationale returns false for a
                // permission that was never requested or was denied with "don't ask again". When
                // it is false for both coarse and fine location, the user is sent to the app
                // settings dialog instead of a new request.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) &&!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)) {
                    WHPermissionHelper.showRequestPermissionInAppSettingDialog(getActivity(), R.string.permission_location_deny);
                } else {
                    // show again dialog request permission
                    WHPermissionHelper.showRequestLocationPermissionDialog((WHBaseActivity)getActivity());
                }
                return;
            }

            // With the RAWA feature on, IP hops are validated first, and dataRefreshDidFinish
            // starts location verification only when they pass. With it off, verification starts
            // at once unless the activity still has a permission request to make.
            if (WHFeatureManager.shared().isRAWAAllowed()) {
                trackIPAddress();
            } else {
                if (getActivity() == null)
                    return;

                if (!((WHBaseActivity) getActivity()).shouldRequestLocationPermission()) {
                    startVerifyLocationProcess();
                }
            }
        }
    }

    /**
     * Shows the dialog, creating it if needed, and registers the listener again before either
     * locator is started.
     */
    private void startVerifyLocationProcess() {
        if (locationUpdateDialog == null) {
            initUpdatingLocationDialog();
        }
        if (locationUpdateDialog != null) {
            locationUpdateDialog.show();
        }
        locationTracker.setLocationUpdatedListener(this);
        // The isDC resource selects VelveTec or the location tracker. Both report back through
        // this fragment's location listener methods.
        if(getResources().getBoolean(R.bool.isDC)) {
            velveTecLocator.doGeoLocate("BET PLACEMENT");

        }
        else {
            locationTracker.verifyLocation();
        }
    }


    /**
     * Replaces locationUpdateDialog with the network validation dialog. Later steps keep using
     * this same object and only change its message.
     */
    private void trackIPAddress() {
        initValidatingNetworkSetupDialog();
        if (locationUpdateDialog != null) {
            locationUpdateDialog.show();
        }
        // The flag is checked again here, so this method does nothing beyond showing the dialog
        // when the feature is off.
        if (WHFeatureManager.shared().isRAWAAllowed()) {
            ipHopsTracker = new WHIPHopsTracker(getActivity(), this);
            ipHopsTracker.validIpHops();
        }
    }

    private void initValidatingNetworkSetupDialog() {
        locationUpdateDialog = new ProgressDialog(getActivity());
        String msg = getActivity().getString(R.string.validate_network);
        locationUpdateDialog.setMessage(msg);
        locationUpdateDialog.setCancelable(false);
        locationUpdateDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Advances the bet chain by tag: placeBet checks the ticket, the IP hops tracker leads to
     * location verification or an error layout, "WHBetSlipPlaceBet" leads to the placement result,
     * and "WHBetSlipStatelessUpdater" leads to the slip message check. Whatever the tag, the
     * shared progress dialog is dismissed afterwards on the UI thread.
     */
    @Override
    public void dataRefreshDidFinish(String tag) {
        if ((placeBet != null) && (tag.equalsIgnoreCase(placeBet.TAG))) {
            showConfirmationBetFragmentIfNoError();
        }else if (ipHopsTracker != null && ipHopsTracker.TAG.equalsIgnoreCase(tag)) {
            if (ipHopsTracker.isValid()) {
                startVerifyLocationProcess();
            } else {
                if ((locationUpdateDialog != null) && locationUpdateDialog.isShowing())
                    locationUpdateDialog.dismiss();
                WHProgressDialogManager.shareDialogManager( (WHBaseActivity)getActivity()).dismissDialog();
                String msg = getActivity().getString(R.string.ip_hops_failed_message);
                displayErrorMessageLayout(msg);
            }

        }else if (tag.equals("WHBetSlipPlaceBet")) {
            // Nothing happens when no placement update is present, apart from the dialog dismissal
            // at the end of the method. The location dialog is closed only after an update exists.
            if (betSlipPlaceBet.getBetPlacementUpdate() != null) {
                if((locationUpdateDialog != null) && locationUpdateDialog.isShowing())
                    locationUpdateDialog.dismiss();
                handleBetPlacementFinish();
            }
        }else if(tag.equals( "WHBetSlipStatelessUpdater" )){
            // Runs after the stateless slip request started in locationDidUpdated has completed.
            checkForErrorsAndPlaceBet();
        }

        // The dismissal is posted to the UI thread because this callback may arrive on another
        // thread.
        if(getActivity() !=null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    WHProgressDialogManager.shareDialogManager( (WHBaseActivity)getActivity()).dismissDialog();
                }
            });
        }
    }

    /**
     * A slip with no messages goes straight to placing the bet, with the still visible dialog
     * relabelled. Messages with levels other than "blocking" or "error" are ignored. If only such
     * messages exist, the dialog closes and nothing else happens.
     */
    private void checkForErrorsAndPlaceBet() {

        boolean isError = false;
        boolean isInfoBlocking = false;
        WHBetSlipBasedDataModel betSlip = slipUpdater.getBetSlip();
        if (betSlip.getMessages().size() == 0) {
            //No error
            locationUpdateDialog.setMessage(getString( R.string.placing_bet ));
            placeBet();
            return;
        }
        locationUpdateDialog.dismiss();
        //Check if Error
        String errorMessage = "";
        // Each message's references are matched to the selection numbers of the selected entries,
        // ignoring case. Each reference adds the first matching description, separated by commas.
        // Example: references "3" and "7" that match entries A and B give "A, B".
        for (WHMessage message : betSlip.getMessages()) {
            String level = message.getLevel();
            List<WHParlayCardEntry> entries =  WHParlayCardEntriesSelectionManager.shareManager().getSelectedEntries();
            String entryName = "";
            for (String reference : message.getReference()) {
                for (WHParlayCardEntry entry : entries) {
                    if (reference.equalsIgnoreCase(entry.getParlayCardSelectionNumber())) {
                        if (!entryName.equals("")) {
                            entryName += ", ";
                        }
                        entryName +=  entry.getParlayCardSelectionDescription();
                        break;
                    }
                }
            }

            // The first blocking message ends the loop. Its text, with the entry names, is
            // appended after any error lines collected before it.
            if (level.equalsIgnoreCase("blocking")) {
                errorMessage += message.getMessage() + " " + entryName + "\n";
                isInfoBlocking = true;
                break;
            } else if (level.equalsIgnoreCase("error")) {
                errorMessage += message.getMessage() + "\n";
                isError = true;

            }
        }

        // Blocking messages use the dialog that navigates away. Error messages use the dialog that
        // only closes.
        if (isInfoBlocking) {
            showBlockingMessage(errorMessage);
            return;
        }
        else if (isError) {
            showErrorMessage(errorMessage);
        }
    }

    /**
     * The OK button casts the host to WHMainActivity, so this dialog requires that host, and then
     * moves it to drawer item 1.
     */
    private void showBlockingMessage(String errorMessage) {
        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        dialog.setTitle(getString( R.string.error ));
        dialog.setMessage(errorMessage);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if(getActivity() ==null)
                    return;
                ((WHMainActivity)getActivity()).navigateToDrawerItem(1);
            }
        });
        dialog.show();
    }

    /**
     * A plain dialog whose OK button only closes it. The user stays on this screen and can change
     * the wager.
     */
    private void showErrorMessage(String errorMessage) {
        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        dialog.setTitle(getActivity().getString(R.string.error));
        dialog.setMessage(errorMessage);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * The Handler is tied to the calling thread's looper. The result comes back through
     * dataRefreshDidFinish with the "WHBetSlipPlaceBet" tag, or through dataRefreshWithError.
     */
    private void placeBet() {
        confirmationBetFragment = new WHBetSlipReceiptFragment();
        Handler mHandler = new Handler();
        betSlipPlaceBet = new WHBetSlipPlaceBet(getActivity(), this);
        WHBetSlipBasedDataModel betSlip = slipUpdater.getBetSlip();
        betSlipPlaceBet.placeBet(betSlip, this, mHandler);
    }


    /**
     * Checks the outcome in order: rejected status, first listed error, success with tickets, and
     * otherwise the generic error. Only the success branch opens the confirmation screen and sends
     * the analytics event.
     */
    private void handleBetPlacementFinish() {
        WHBetPlacementUpdate placement = betSlipPlaceBet.getBetPlacementUpdate();
        String errorMessage = getActivity().getString(R.string.generic_error_placing_bet_body);

        // A non-null placement must also have a non-null status, because it is compared directly.
        // The reject text comes from a string resource, not a constant.
        if (placement != null && placement.getStatus().equalsIgnoreCase(getActivity().getString(R.string.parlay_card_bet_reject))) {
            errorMessage = placement.getMessage();
            Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
        } else if (betSlipPlaceBet.getErrorMessages() != null && betSlipPlaceBet.getErrorMessages().size() > 0) {
            errorMessage = betSlipPlaceBet.getErrorMessages().get(0);
            Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
        } else if (!betSlipPlaceBet.isHasErrors() && betSlipPlaceBet.getTickets() != null) {
            // The analytics event receives the wager field's raw text, which can include commas,
            // together with the stake and eTag from the bet slip.
            String wagerMirage = parlayCardWagerEditText.getText().toString();
            String accNumberOrAlias = WHUserInfo.shared().getAccountNumber();
            String eTag = slipUpdater.getBetSlip().geteTag();
            double stake = slipUpdater.getBetSlip().getTotalStake();
            showConfirmationBetFragment();
            WHAnalyticsManager.shareManager(getActivity()).createAndUploadQuickBetCompleteEvent(wagerMirage, accNumberOrAlias, stake, eTag);
        } else {
            Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Errors are handled on the UI thread. Code -205 sends the user to the splash screen. Other
     * codes close the dialog and show the IP hops message, the place-bet error or the generic
     * error, in that order of preference.
     */
    @Override
    public void dataRefreshWithError(final int errorCode, final String tag) {
        if(getActivity() ==null)
            return;

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {


                if (errorCode == -205) {
                    WHBaseActivity baseActivity = (WHBaseActivity) getActivity();
                    baseActivity.navigateToSplash();
                } else {
                    if (ipHopsTracker != null && ipHopsTracker.TAG.equalsIgnoreCase(tag)) {
                        if ((locationUpdateDialog != null) && locationUpdateDialog.isShowing())
                            locationUpdateDialog.dismiss();
                        String msg = getActivity().getString(R.string.ip_hops_failed_message);
                        displayErrorMessageLayout(msg);
                    } else if(betSlipPlaceBet != null && !betSlipPlaceBet.getPlaceBetError().equalsIgnoreCase("")){
                        // Requires locationUpdateDialog to exist, which onCreateView ensures.
                        locationUpdateDialog.dismiss();
                        String errorMessage = betSlipPlaceBet.getPlaceBetError();
                        Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
                    } else {

                        locationUpdateDialog.dismiss();

                        WHProgressDialogManager.shareDialogManager( (WHBaseActivity)getActivity()).dismissDialog();


                        String errorMessage = getActivity().getString( R.string.generic_error_placing_bet_body );
                        Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });


    }

    /**
     * Only the placeBet tag shows the shared "placing bet" progress dialog. Other tags keep
     * whatever dialog is already showing.
     */
    @Override
    public void dataRefreshStart(String tag) {
        if (placeBet != null &&
                tag.equalsIgnoreCase(placeBet.TAG)) {
            if (getActivity() == null)
                return;

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String msg = getActivity().getString( R.string.placing_bet );
                    WHProgressDialogManager.shareDialogManager( (WHBaseActivity)getActivity()).displayDialog(msg);
                }
            });
        }

    }



    /**
     * Results that arrive when the fragment cannot update its views are dropped. A validated
     * location sends the wager and the selected entries as a stateless bet slip request.
     */
    @Override
    public void locationDidUpdated(final boolean validated, final String msg) {
        if (!isFragmentReadyForViewUpdates()) {
            return;
        }

        if (validated) {
            // A new updater is created for each validation, so its bet slip always belongs to the
            // latest request.
            slipUpdater = new WHBetSlipStatelessUpdater(getActivity(), this);
            //Create a Parlay Card Selection for BetSlip request
            WHPCardSelection pCardSelection = new WHPCardSelection();
            // Commas are stripped from the wager field's text before parsing. Amount and cost are
            // both set to that value.
            Float wagerValue = Float.parseFloat(parlayCardWagerEditText.getText().toString().trim().replace(",", ""));
            pCardSelection.setAmount(wagerValue);
            pCardSelection.setCost(wagerValue);
            pCardSelection.setParlayCardId(parlayCardMenuItem.getParlayCardID());
            //Populate selected entries
            List<WHParlayCardEntry> entries = WHParlayCardEntriesSelectionManager.shareManager().getSelectedEntries();
            // Each selection number must be an integer string. Example: entries "3" and "12"
            // become [3, 12].
            ArrayList<Integer> selectionList = new ArrayList<>();
            for (WHParlayCardEntry entry : entries) {
                int selAsInt = Integer.parseInt(entry.getParlayCardSelectionNumber());
                selectionList.add(selAsInt);
            }
            pCardSelection.setEntries(selectionList);
            // The result comes back through dataRefreshDidFinish with the
            // "WHBetSlipStatelessUpdater" tag.
            slipUpdater.performBetSlipRequest(pCardSelection);
        } else {
            // -101: the device is located at a state border
            if (locationTracker != null && locationTracker.getLocationErrorCode() == -101) {
                // The border case offers a retry dialog. Other failures are shown only as a toast,
                // whether or not the dialog was showing.
                if ((locationUpdateDialog != null) && locationUpdateDialog.isShowing()) {
                    locationUpdateDialog.dismiss();
                }
                parseResponseAndDisplayAtBorderErrorDialog(msg);
            } else if ((locationUpdateDialog != null) && locationUpdateDialog.isShowing()) {
                locationUpdateDialog.dismiss();
                Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
            }

        }

    }

    private void placeTheBet() {
        WHBetSlipBasedDataModel betSlip = new WHBetSlipBasedDataModel();

    }

    /**
     * Try again asks the tracker to verify the location at the border again, and its result
     * returns through the same location callbacks. Cancel only closes the dialog.
     */
    private void parseResponseAndDisplayAtBorderErrorDialog(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.location_failure);
        builder.setMessage(msg);
        builder.setPositiveButton(R.string.try_again, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                locationTracker.verifyLocationAtBorder();
            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Outside the DC build, the three timeout or unavailable codes open the GPS timeout popup. Any
     * other code shows a toast with the external IP message or the generic location message.
     */
    @Override
    public void locationUpdateWithError(final int error) {
        if (getActivity() == null) {
            return;
        }
        if ((locationUpdateDialog != null) && locationUpdateDialog.isShowing()) {
            locationUpdateDialog.dismiss();
        }
        // In the DC build, VelveTec's own response text is shown, falling back to the generic
        // location error when it is null (as the bet slip does); the error code is not consulted.
        if(getActivity().getResources().getBoolean(R.bool.isDC)) {

            String s = velveTecLocator.getResponseMsg();
            if (s == null) {
                s = getActivity().getString(R.string.validate_location_error_bet_body);
            }
            Toast.makeText(getActivity(), s, Toast.LENGTH_LONG).show();
            return;
        }
        if (error == WHLocationTracker.ERROR_LOCATION_GPS_TIMEOUT ||
                error == WHLocationTracker.ERROR_LOCATION_SHOT_TIMEOUT ||
                error == WHLocationTracker.ERROR_LOCATION_SERVICES_NOT_AVAILABLE) {
            WHUtility.popupGPSTimeoutDialog(getActivity());
        } else {
            String msg;
            msg = getActivity().getString(R.string.validate_location_error_bet_body);
            if (error == WHLocationTracker.ERROR_LOCATION_EXTERNAL_IP_FAILED) {
                msg = getActivity().getString(R.string.validate_external_ip_error_bet_body);
            }
            Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Creates and shows the dialog if needed, then shows the tracker's progress text. When the
     * network validation dialog is the current one, only its message changes.
     */
    @Override
    public void locationUpdateProgress(final String state) {
        if (getActivity() == null)
            return;

        if (locationUpdateDialog == null) {
            initUpdatingLocationDialog();
        }
        if (locationUpdateDialog != null) {
            if (!locationUpdateDialog.isShowing()) {
                locationUpdateDialog.show();
            }
            locationUpdateDialog.setMessage(state);
        }
    }

    private class MyListViewAdapter extends BaseAdapter {
        /**
         * Returns 0 when the manager has no list.
         */
        @Override
        public int getCount() {
            List<WHParlayCardEntry> entries = WHParlayCardEntriesSelectionManager.shareManager().getSelectedEntries();
            return entries == null? 0:entries.size();
        }
        @Override
        public Object getItem(int i) {
            return null;
        }
        @Override
        public long getItemId(int i) {
            return 0;
        }
        /**
         * Reuses a recycled row when one is given. Each double space in the description is removed
         * in pairs, so "A  B" becomes "AB" and "A   B" becomes "A B".
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // The inflater comes from the activity, so this needs the fragment to be attached.
                LayoutInflater inflater = (LayoutInflater) getActivity()
                        .getSystemService( Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.row_parlay_card_place_bet_entries,
                        parlayEntriesListView, false);
            }
            WHParlayCardEntry entry = WHParlayCardEntriesSelectionManager.shareManager().getSelectedEntries().get(position);
            String entryDescription = entry.getParlayCardSelectionDescription();
            if (entryDescription != null) {
                entryDescription = entryDescription.replace("  ", "");
            }
            String entryNumber = entry.getParlayCardSelectionNumber();
            TextView entryNumberTV = (TextView) convertView.findViewById(R.id.parlayCardEntryNumberTextView);
            TextView entryDescriptionTV = (TextView) convertView.findViewById(R.id.parlayCardEntryDescTextView);
            entryNumberTV.setText(entryNumber);
            entryDescriptionTV.setText(entryDescription);
            return convertView;
        }
    }
}
