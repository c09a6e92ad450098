/*
 * Shows and edits a user's deposit, spending and daily login-time limits. When the fragment is
 * created, it starts loading the current limits through WHGetSelfLimits. The screen stays behind a
 * progress spinner until the result reaches dataRefreshDidFinish, which paints the seven limit
 * buttons and the pending-change notes. Tapping any limit button opens a dialog built on one
 * shared layout, and confirming sends the new value through WHSetSelfLimits. A successful save
 * starts a fresh load and shows a toast, a failed save puts the previous local value back and
 * shows an error, and a 403 from either call ends the session.
 */
package com.wh.us.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.awi.cbscore.R;
import com.wh.us.action.WHGetSelfLimits;
import com.wh.us.action.WHSetSelfLimits;
import com.wh.us.activities.base.WHBaseFragment;
import com.wh.us.interfaces.WHDataRefreshListener;
import com.wh.us.model.manager.WHEnvironmentManager;
import com.wh.us.model.manager.WHUserInfo;
import com.wh.us.utils.WHUtility;
import com.wh.us.views.WHProgressSpinnerLayout;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Both loaders report back to this fragment as their WHDataRefreshListener, and the two callbacks
 * tell them apart by their TAG.
 */
public class WHSelfLimitsFragment extends WHBaseFragment implements WHDataRefreshListener {

    /**
     * Inflated once in onCreateView and placed into every new limits dialog, so its amount field
     * and labels keep what the last dialog left in them until btnLimitSetClicked resets them.
     */
    private View dialogView;
    /**
     * Holds the last loaded limits, and its getters are read again after each load finishes.
     */
    WHGetSelfLimits getSelfLimits;
    /**
     * One instance serves every confirm in the dialog, and its error messages are read when a save
     * fails.
     */
    WHSetSelfLimits setSelfLimits;
    /**
     * Pending-change notes from the server; each is hidden whenever its matching string is empty.
     */
    private TextView txtPendingDeposits;
    private TextView txtPendingSpending;
    private TextView txtPendingTime;
    private Button dailyDepButton;
    private Button weeklyDepButton;
    private Button monthlyDepButton;
    private Button dailySpendButton;
    private Button weeklySpendButton;
    private Button monthlySpendButton;
    private Button dailyTimeButton;
    private EditText dailyLimitInput;
    private EditText weeklyLimitInput;
    private EditText monthlyLimitInput;
    private Switch dailyLimitSwitch;
    private Switch weeklyLimitSwitch;
    private Switch monthlyLimitSwitch;
    private Button confirmButton;
    private TextView dailyWeeklyDataErrorTextView;
    private TextView dailyMonthlyDataErrorTextView;
    private TextView weeklyMonthlyDataErrorTextView;
    private TextView updateAvailableAtDateTextView;
    private boolean isUpdateLimitsAvailable;
    private WHProgressSpinnerLayout loadingLayout;
    /**
     * These three back the spending buttons, while the fields with Dep in their names back the
     * deposit buttons. All six hold whole-dollar amounts, reset from the server's cents after
     * every load and overwritten by the dialog just before a save.
     */
    private int dailyLimitToSet = 0;
    private int weeklyLimitToSet = 0;
    private int monthlyLimitToSet = 0;
    private int dailyDepLimitToSet = 0;
    private int weeklyDepLimitToSet = 0;
    private int monthlyDepLimitToSet = 0;
    /**
     * The money button whose save is in flight, so a failed save knows which field to roll back.
     */
    private Button selectedButton;
    private int enteredAmount;
    /**
     * The value the chosen field held before the dialog overwrote it, used for that rollback.
     */
    private  int oldAmount;
    private AlertDialog.Builder setLimitAlert;




    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // The load starts before onCreateView has run; its result is only applied once
        // dataRefreshDidFinish finds the fragment ready for view updates.
        getSelfLimits = new WHGetSelfLimits(getActivity(), this);
        getSelfLimits.loadData();

        // Sends nothing yet; requests are fired only from the dialog's confirm button.
        setSelfLimits = new WHSetSelfLimits(getActivity(), this);
    }

    /**
     * Inflates the screen and the dialog layout, wires the seven limit buttons and hides any limit
     * section the environment turns off.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_wh_self_limits,
                container, false);

        // The container is passed only for layout parameters; with attachToRoot false, this view
        // is not added to the screen and can later be placed in a dialog.
        dialogView = inflater.inflate( R.layout.dialog_set_limits, container,
                false);

        loadingLayout = (WHProgressSpinnerLayout) view.findViewById(R.id.loadingLayout);
        // The spinner covers the screen until the first load finishes or fails.
        loadingLayout.showProgressSpinner();
        loadingLayout.setVisibility(View.VISIBLE);



        txtPendingDeposits = (TextView) view.findViewById(R.id.txtPendingDeposits);
        txtPendingSpending = (TextView) view.findViewById(R.id.txtPendingSpending);
        txtPendingTime = (TextView) view.findViewById(R.id.txtPendingTime);
        dailyDepButton = (Button)view.findViewById(R.id.btnDepDaily);
        weeklyDepButton = (Button)view.findViewById(R.id.btnDepWeekly);
        monthlyDepButton = (Button)view.findViewById(R.id.btnDepMonthly);
        dailySpendButton = (Button)view.findViewById(R.id.btnSpendDaily);
        weeklySpendButton = (Button)view.findViewById(R.id.btnSpendWeekly);
        monthlySpendButton = (Button)view.findViewById(R.id.btnSpendMonthly);
        dailyTimeButton = (Button)view.findViewById(R.id.btnTimeDaily);

        setLimitAlert =
                new AlertDialog.Builder(getContext());

        setLimitAlert.setView(dialogView);

        // All seven buttons share one handler, which uses the clicked view to decide which limit
        // is being edited.
        dailyDepButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                btnLimitSetClicked(v);
            }
        });

        weeklyDepButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                btnLimitSetClicked(v);
            }
        });
        monthlyDepButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                btnLimitSetClicked(v);
            }
        });

        dailySpendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                btnLimitSetClicked(v);
            }
        });
        weeklySpendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                btnLimitSetClicked(v);
            }
        });
        monthlySpendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                btnLimitSetClicked(v);
            }
        });
        dailyTimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                btnLimitSetClicked(v);
            }
        });



        dailyWeeklyDataErrorTextView = (TextView) view.findViewById(R.id.daily_weekly_limit_data_error);
        dailyMonthlyDataErrorTextView = (TextView) view.findViewById(R.id.daily_monthly_limit_data_error);
        weeklyMonthlyDataErrorTextView = (TextView) view.findViewById(R.id.weekly_monthly_limit_data_error);
        updateAvailableAtDateTextView = (TextView) view.findViewById(R.id.limits_update_available_at);

        LinearLayout depLimitsLL = (LinearLayout) view.findViewById(R.id.depositLimitsLayout);
        LinearLayout SpendLimitsLL = (LinearLayout) view.findViewById(R.id.spendingLimitsLayout);
        LinearLayout TimeLimitsLL = (LinearLayout) view.findViewById(R.id.timeLimitsLayout);
        // A section is hidden only when its flag equals "N" in either case; any other value leaves
        // it shown.
        if (WHEnvironmentManager.shared().getUseDepositLimits().equalsIgnoreCase("N")){
            depLimitsLL.setVisibility(view.GONE);
        }
        if (WHEnvironmentManager.shared().getUseSpendingLimits().equalsIgnoreCase("N")){
            SpendLimitsLL.setVisibility(view.GONE);
        }
        if (WHEnvironmentManager.shared().getUseTimeLimits().equalsIgnoreCase("N")){
            TimeLimitsLL.setVisibility(view.GONE);
        }

        return view;
    }

    /**
     * Builds a fresh dialog around the shared dialogView on each tap. A view can have only one
     * parent, so it must be detached before setView. The listeners are set again on every call,
     * replacing the old ones, so Cancel, No Limit and Confirm always act on the newest dialog and
     * the button v just tapped.
     */
    public void btnLimitSetClicked( final View v){
         AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // The dialog view is reused, so detach it from any previous dialog first
        if (dialogView.getParent() != null) {
            ViewGroup viewGroup = (ViewGroup) dialogView.getParent();
            viewGroup.removeView(dialogView);
        }

        setupDialogView((Button) v );
        EditText et = dialogView.findViewById(R.id.editAmount);
        // Clears the amount left over from the previous dialog.
        et.setText("");

        builder.setView(dialogView);

        builder.setTitle("Limits");

        Button btnCancel = (Button) dialogView.findViewById(R.id.btnCancel);
        Button btnNoLimit = (Button) dialogView.findViewById(R.id.btnNoLimit);
        Button btnConfirm = (Button) dialogView.findViewById(R.id.btnConfirm);


        // Created before the listeners so they can capture this dialog instance and dismiss it.
        AlertDialog alert = builder.create();

        btnCancel.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(final View view) {
                alert.dismiss();
            }
        });
        // Empties the field and runs the confirm path; an empty field fails to parse, leaves value
        // at 0 and is not rejected, so a limit of 0 is sent.
        btnNoLimit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                EditText et = dialogView.findViewById(R.id.editAmount);
                et.setText("");
                btnConfirm.callOnClick();
            }
        });

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                Button btnselected = (Button) v;
                EditText et = dialogView.findViewById(R.id.editAmount);
                TextView txtError = dialogView.findViewById(R.id.txtError);
                int value = 0;

                // The time branch accepts whole hours from 1 to 23, or an empty field, which sends
                // 0.
                if (btnselected == dailyTimeButton) {
                    try {
                        value = Integer.parseInt(et.getText().toString());
                    } catch (Exception e) {
                        txtError.setText(R.string.limit_non_numeric_error);
                        // A parse failure stops here only when the field holds text; an empty
                        // field falls through with value still 0.
                        if (et.getText().length() > 0) return;

                    }
                    // Trace: "0" and "24" are rejected. "5" passes and sends 5 * 3600 = 18000
                    // seconds, and an empty field passes with 0.
                    if (et.getText().toString().equalsIgnoreCase("0")
                            || value < 0 || value > 23) {
                        txtError.setText(R.string.limit_not_valid_time);


                    } else {
                        txtError.setText("");
                        // Time limit is sent in seconds
                        setSelfLimits.setLimits(value * 60 * 60, "login-time", "daily");
                        // The spinner stays up until the set call reports back; on success it also
                        // stays up through the reload that follows.
                        loadingLayout.showProgressSpinner();
                        loadingLayout.setVisibility(View.VISIBLE);
                        alert.dismiss();
                    }
                } else {


                    // The money branch applies no range check after parsing.
                    try {
                        value = Integer.parseInt(et.getText().toString());
                    } catch (Exception e) {
                        txtError.setText(R.string.limit_non_numeric_error);
                        if (et.getText().length() > 0) return;

                    }

                    // Records the button so dataRefreshWithError can restore the right field if
                    // this save fails.
                    selectedButton = (Button) v;
                    enteredAmount = value;

                    // The defaults match the daily deposit button. Each if below overrides them
                    // for its own button, and at most one can match because the buttons are
                    // distinct objects.
                    String kind = "deposit";
                    String period = "daily";
                    // Each branch saves the field's current value in oldAmount before writing the
                    // entered one.
                    if( btnselected == dailyDepButton){
                        oldAmount = dailyDepLimitToSet;
                        dailyDepLimitToSet = value;
                        period = "daily";
                        kind = "deposit";
                    }
                    if(btnselected == weeklyDepButton ){
                        oldAmount = weeklyDepLimitToSet;
                        weeklyDepLimitToSet = value;
                        period = "weekly";
                        kind = "deposit";
                    }
                    if(btnselected == monthlyDepButton){
                        oldAmount = monthlyDepLimitToSet;
                        monthlyDepLimitToSet = value;
                        period = "monthly";
                        kind = "deposit";
                    }
                    if(btnselected == dailySpendButton ){
                        oldAmount = dailyLimitToSet;
                        dailyLimitToSet = value;
                        period = "daily";
                        kind = "spending";
                    }
                    if(btnselected == weeklySpendButton){
                        oldAmount = weeklyLimitToSet;
                        weeklyLimitToSet = value;
                        period = "weekly";
                        kind = "spending";
                    }
                    if(btnselected == monthlySpendButton){
                        oldAmount = monthlyLimitToSet;
                        monthlyLimitToSet = value;
                        period = "monthly";
                        kind = "spending";
                    }
                    txtError.setText("");
                    // The number is sent as typed, without scaling; for example, 250 on the weekly
                    // spending button calls setLimits(250, "spending", "weekly").
                    setSelfLimits.setLimits(value , kind, period);
                    loadingLayout.showProgressSpinner();
                    loadingLayout.setVisibility(View.VISIBLE);
                    alert.dismiss();

                }


            }
        });

        alert.show();

    }

    /**
     * Starts from the daily deposit title and message and replaces them when btn matches another
     * button, so a button that matches none keeps the daily deposit text.
     */
    private void setupDialogView( Button btn){
        String title = getActivity().getString(R.string.limit_dialog_daily_dep_title);
        String message = getActivity().getString(R.string.limit_dialog_daily_dep_description);
        if (btn == weeklyDepButton){
             title = getActivity().getString(R.string.limit_dialog_weekly_dep_title);
             message = getActivity().getString(R.string.limit_dialog_weekly_dep_description);
        }
        if (btn == monthlyDepButton){
             title = getActivity().getString(R.string.limit_dialog_monthly_dep_title);
             message = getActivity().getString(R.string.limit_dialog_monthly_dep_description);
        }
        if (btn == dailySpendButton){
             title = getActivity().getString(R.string.limit_dialog_daily_spend_title);
             message = getActivity().getString(R.string.limit_dialog_daily_spend_description);
        }
        if (btn == weeklySpendButton){
             title = getActivity().getString(R.string.limit_dialog_weekly_spend_title);
             message = getActivity().getString(R.string.limit_dialog_weekly_spend_description);
        }
        if (btn == monthlySpendButton){
             title = getActivity().getString(R.string.limit_dialog_monthly_spend_title);
             message = getActivity().getString(R.string.limit_dialog_monthly_spend_description);
        }
        if (btn == dailyTimeButton){
             title = getActivity().getString(R.string.limit_dialog_daily_time_title);
             message = getString(R.string.limit_dialog_daily_time_description);
        }
        TextView txtTitle = dialogView.findViewById(R.id.txtTitle);
        TextView txtMessage = dialogView.findViewById(R.id.txtMessage);
        txtTitle.setText(title);
        txtMessage.setText(message);
    }

    private boolean isGoodAmount(Button btn, int amount){
        int max = -1;
        int min = -1;

        if (btn == dailyDepButton){

            max = weeklyDepLimitToSet;

        }
        if (btn == weeklyDepButton){
            min = dailyDepLimitToSet;
            max = monthlyDepLimitToSet;
        }
        if (btn == monthlyDepButton){
            min = weeklyDepLimitToSet;
            max = amount +1;
        }

        if (btn == dailySpendButton){

            max = weeklyLimitToSet;
        }
        if (btn == weeklySpendButton){

            min = dailyLimitToSet;
            max = monthlyLimitToSet;
        }
        if (btn == monthlySpendButton){
            min = weeklyLimitToSet;
            max = amount +1;
        }
        if (btn == null) return true;
        if (amount < min && min != 0) return false;
        if (amount > max && max != 0) return false;
        return true;


        }


    private boolean didClearDailyWhenCantUpdate() {
        return (getSelfLimits.getDailyLimit() > 0) && (dailyLimitToSet == 0);
    }

    private boolean didClearWeeklyWhenCantUpdate() {
        return (getSelfLimits.getWeeklyLimit() > 0) && (weeklyLimitToSet == 0);
    }

    private boolean didClearMonthlyWhenCantUpdate() {
        return (getSelfLimits.getMonthlyLimit() > 0) && (monthlyLimitToSet == 0);
    }

    private JSONObject getSelfLimitParameters() {
        JSONObject selfLimitCallParams = new JSONObject();
        try {
            selfLimitCallParams.put("dailyLimit", String.valueOf(dailyLimitToSet));
            selfLimitCallParams.put("weeklyLimit", String.valueOf(weeklyLimitToSet));
            selfLimitCallParams.put("monthlyLimit", String.valueOf(monthlyLimitToSet));
            selfLimitCallParams.put("dailyDeposits", String.valueOf(dailyDepLimitToSet));
            selfLimitCallParams.put("weeklyDeposits", String.valueOf(weeklyDepLimitToSet));
            selfLimitCallParams.put("monthlyDeposits", String.valueOf(monthlyDepLimitToSet));
            selfLimitCallParams.put("device", "mobile");
            selfLimitCallParams.put("updatedBy", WHUserInfo.shared().getAccountNumber());
        } catch (JSONException jsonExcep) {
            Log.d(TAG, jsonExcep.getMessage());
        }
        return selfLimitCallParams;
    }

    @Override
    public void dataRefreshStart(String tag) {

    }

    /**
     * Load results repaint the screen and remove the spinner. Save results start a reload, which
     * keeps the spinner up until that reload reports back.
     */
    @Override
    public void dataRefreshDidFinish(final String tag) {
        // Results that arrive while the fragment can't update its views are dropped, leaving the
        // spinner as it was.
        if (!isFragmentReadyForViewUpdates()) {
            return;
        }
        if (tag.equalsIgnoreCase(WHGetSelfLimits.TAG)) {
            processSelfLimitsData();
            if (loadingLayout != null) {
                loadingLayout.dismissProgressSpinner();
                loadingLayout.setVisibility(View.GONE);
            }
        } else if (tag.equalsIgnoreCase(WHSetSelfLimits.TAG)) {
            depositLimitsSetSuccessfully();
        }


    }

    /**
     * The reload makes processSelfLimitsData replace the locally written fields with whatever the
     * server now returns.
     */
    private void depositLimitsSetSuccessfully(){
        getSelfLimits.loadData();
        displayLimitsSetToast();
    }

    private void displayLimitsSetToast(){

        String window_text = getActivity().getString(R.string.limits_set_message);
        Context context = getActivity();

        Toast notify = Toast.makeText(context, window_text, Toast.LENGTH_LONG);
        notify.show();
    }

    /**
     * Paints a limit button from a whole-unit amount. The time button shows hours, so 1 gives "1
     * Hour" and 2 gives "2 Hours". Money buttons show dollars, so 1500 gives "$1500.00". Any
     * amount of 0 or less shows the no-limit text with inverted colors.
     */
    private void updateButton( Button limitbutton, int amt){
        if (limitbutton == dailyTimeButton) {
            if (amt > 0) {
                String text = (amt == 1) ? "Hour" : "Hours";
                limitbutton.setText(amt + " " + text);
                limitbutton.setBackgroundColor(getResources().getColor(R.color.white));
                limitbutton.setTextColor(getResources().getColor(R.color.chathamsBlue));
            } else {
                limitbutton.setText(getActivity().getString(R.string.no_limit));
                limitbutton.setTextColor(getResources().getColor(R.color.white));
                limitbutton.setBackgroundColor(getResources().getColor(R.color.brandingButtonBGHighlight));
            }
        } else {
            if (amt > 0) {
                limitbutton.setText("$" + String.valueOf(amt)+".00");
                limitbutton.setBackgroundColor(getResources().getColor(R.color.white));
                limitbutton.setTextColor(getResources().getColor(R.color.chathamsBlue));
            } else {
                limitbutton.setText(getActivity().getString(R.string.no_limit));
                limitbutton.setTextColor(getResources().getColor(R.color.white));
                limitbutton.setBackgroundColor(getResources().getColor(R.color.brandingButtonBGHighlight));
            }
        }
    }

    /**
     * Copies the loaded limits onto the screen and into the local fields. Integer division
     * truncates, so 12345 cents shows and stores 123, and a time limit of 1800 seconds becomes 0
     * hours and displays as no limit.
     */
    private void processSelfLimitsData() {
        isUpdateLimitsAvailable = getSelfLimits.isUpdateAvailable();
        // When updates are not yet allowed, the time they open up is shown; otherwise that note is
        // hidden.
        if (!isUpdateLimitsAvailable) {
            setLayoutToUpdateNotAvailable();
        } else {
            setLayoutToUpdateAvailable();
        }
        // Money limits arrive in cents, the time limit in seconds
        updateButton(dailyDepButton,getSelfLimits.getDailyLimit()/100);
        updateButton(weeklyDepButton,getSelfLimits.getWeeklyLimit()/100);
        updateButton(monthlyDepButton,getSelfLimits.getMonthlyLimit()/100);
        updateButton(dailySpendButton,getSelfLimits.getDailySpendLimit()/100);
        updateButton(weeklySpendButton,getSelfLimits.getWeeklySpendLimit()/100);
        updateButton(monthlySpendButton,getSelfLimits.getMonthlySpendLimit()/100);
        updateButton(dailyTimeButton,getSelfLimits.getDailyTimeLimit()/3600);

        // Resets the local fields to the loaded values, discarding anything the dialog wrote
        // before the save.
        dailyDepLimitToSet = getSelfLimits.getDailyLimit()/100;
        weeklyDepLimitToSet = getSelfLimits.getWeeklyLimit()/100;
        monthlyDepLimitToSet = getSelfLimits.getMonthlyLimit()/100;
        dailyLimitToSet = getSelfLimits.getDailySpendLimit()/100;
        monthlyLimitToSet = getSelfLimits.getMonthlySpendLimit()/100;
        weeklyLimitToSet = getSelfLimits.getWeeklySpendLimit()/100;

        // Each pending note appears only for a non-empty string, and its text is cleared when it
        // is hidden.
        if (!getSelfLimits.getPendingDeposits().equals("")) {
            txtPendingDeposits.setText(getSelfLimits.getPendingDeposits());
            txtPendingDeposits.setVisibility(View.VISIBLE);
        } else {

            txtPendingDeposits.setText("");
            txtPendingDeposits.setVisibility(View.GONE);
        }
        if (!getSelfLimits.getPendingSpending().equals("")) {
            txtPendingSpending.setText(getSelfLimits.getPendingSpending());
            txtPendingSpending.setVisibility(View.VISIBLE);
        } else {

            txtPendingSpending.setText("");
            txtPendingSpending.setVisibility(View.GONE);
        }
        if (!getSelfLimits.getPendingTime().equals("")) {
            txtPendingTime.setText(getSelfLimits.getPendingTime());
            txtPendingTime.setVisibility(View.VISIBLE);
        } else {

            txtPendingTime.setText("");
            txtPendingTime.setVisibility(View.GONE);
        }


    }

    /**
     * Sets the text and makes the view visible.
     */
    private void setLayoutToUpdateNotAvailable() {
        // The date and the time both come from the same ISO 8601 timestamp and are joined with a
        // space.
        String availableAtDate = WHUtility.getDateStringWithSlashesFromISO8601String(getSelfLimits.getUpdatedAvailableAt());
        String availableAtTime = WHUtility.getTimeStringFromISO8601String(getSelfLimits.getUpdatedAvailableAt());
        String updatedAtAvailableMessage = availableAtDate + " " + availableAtTime;

        // The joined string fills the single argument of the formatted resource string.
        updateAvailableAtDateTextView.setText(getActivity().getString(R.string.limits_update_available_at_date, updatedAtAvailableMessage));
        updateAvailableAtDateTextView.setVisibility(View.VISIBLE);
    }

    private void setCursorToEndOfText(EditText input) {
        if (input.getText() != null) {
            input.setSelection(input.getText().length());
        }
    }

    /**
     * Hides the next-update note, as used when the load reports updates are available.
     */
    private void setLayoutToUpdateAvailable() {
        updateAvailableAtDateTextView.setVisibility(View.GONE);
    }

    @Override
    public void dataRefreshWithError(final int errorCode, final String tag) {
        if (!isFragmentReadyForViewUpdates()) {
            return;
        }
        if (errorCode == 403) {
            displaySessionLogout();
        } else {
            if (loadingLayout != null) {
                loadingLayout.dismissProgressSpinner();
                loadingLayout.setVisibility(View.GONE);
            }
            if (tag.equalsIgnoreCase(WHGetSelfLimits.TAG)) {
                displayFailureToGetLimits();
            } else if (tag.equalsIgnoreCase(WHSetSelfLimits.TAG)) {
                // Restore the previous value of the limit that failed to save
                if (selectedButton == dailyDepButton)
                {dailyDepLimitToSet = oldAmount;}
                if (selectedButton == weeklyDepButton)
                {weeklyDepLimitToSet = oldAmount;}
                if (selectedButton == monthlyDepButton)
                {monthlyDepLimitToSet = oldAmount;}
                if (selectedButton == dailySpendButton)
                {dailyLimitToSet = oldAmount;}
                if (selectedButton == weeklySpendButton)
                {weeklyLimitToSet = oldAmount;}
                if (selectedButton == monthlySpendButton)
                {monthlyLimitToSet = oldAmount;}
                // Cleared so a repeated failure with no new money save rolls nothing back.
                // Time-limit saves never set this field, so this rollback covers money fields
                // only.
                selectedButton = null;
                displayFailureToSetLimits();
            }
        }
    }

    /**
     * Shown for a 403. OK closes the dialog and asks the host activity, cast to WHBaseActivity, to
     * go to the splash screen; a host of another type would make the cast throw
     * ClassCastException.
     */
    private void displaySessionLogout() {
        AlertDialog.Builder authErrorBuilder = new AlertDialog.Builder(getActivity());
        authErrorBuilder.setTitle(getActivity().getString(R.string.error));
        authErrorBuilder.setMessage(getActivity().getString(R.string.auth_error_message_body));


        authErrorBuilder.setNeutralButton(getActivity().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                ((WHBaseActivity) getActivity()).navigateToSplash();


            }
        });
        AlertDialog authErrorAlertDialog = authErrorBuilder.create();
        authErrorAlertDialog.show();
    }

    /**
     * A plain error with only an OK button; the screen keeps the values from the last successful
     * load.
     */
    private void displayFailureToGetLimits() {
        AlertDialog.Builder authErrorBuilder = new AlertDialog.Builder(getActivity());
        authErrorBuilder.setTitle(getActivity().getString(R.string.error));
        authErrorBuilder.setMessage(getActivity().getString(R.string.failed_to_get_limits));


        authErrorBuilder.setNeutralButton(getActivity().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog authErrorAlertDialog = authErrorBuilder.create();
        authErrorAlertDialog.show();
    }

    private void displayFailureToSetLimits() {
        AlertDialog.Builder authErrorBuilder = new AlertDialog.Builder(getActivity());

        String genericErrorMessage = getActivity().getString(R.string.failed_to_set_limits);
        // Prefers the error text from the failed save and falls back to the generic message when
        // that text is empty.
        String errorMessage = setSelfLimits.getErrorMessages().equals("") ? genericErrorMessage : setSelfLimits.getErrorMessages();
        authErrorBuilder.setTitle(getString(R.string.error));
        authErrorBuilder.setMessage(errorMessage);
        authErrorBuilder.setNeutralButton(getActivity().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog authErrorAlertDialog = authErrorBuilder.create();
        authErrorAlertDialog.show();
    }

    private int safeParse(String amount, EditText editText) {
        int value;
        try {
            value = Integer.parseInt(amount);
        } catch (NumberFormatException ex) {
            value = Integer.MAX_VALUE;
            editText.setText(String.valueOf(Integer.MAX_VALUE));
            setCursorToEndOfText(editText);

        }
        return value;
    }
}
