/*
 * Lets the user choose a cooling-off period in days and submits it, stepping one reused dialog
 * through three stages held in coolingOffStage. Entering a whole number inside the inclusive range
 * taken from WHEnvironmentManager moves to a confirmation stage; confirming dismisses the dialog,
 * shows the spinner and calls WHSetSelfLimits.setCoolingOff. That request reports back through the
 * WHDataRefreshListener methods: on success the same dialog is shown again in a logout stage whose
 * button logs out, and on failure one of three dialogs is chosen by error code. The dialog content
 * is a single dialogView, inflated in onCreateView and shared by every opening of the dialog.
 */
package com.wh.us.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.awi.cbscore.R;
import com.wh.us.action.WHGetSelfLimits;
import com.wh.us.action.WHSetSelfLimits;
import com.wh.us.activities.base.WHBaseFragment;
import com.wh.us.interfaces.WHDataRefreshListener;
import com.wh.us.model.manager.WHEnvironmentManager;
import com.wh.us.views.WHProgressSpinnerLayout;

public class WHCoolingOffFragment extends WHBaseFragment implements WHDataRefreshListener {

    private WHProgressSpinnerLayout loadingLayout;
    private TextView updateAvailableAtDateTextView;
    private Button setCoolingOffButton;
    WHGetSelfLimits getSelfLimits;
    WHSetSelfLimits setSelfLimits;
    private AlertDialog.Builder setLimitAlert;
    /**
     * Inclusive bounds for the day count, read once when the fragment is created; they feed the
     * validation check as well as the description and error texts.
     */
    private int minCoolingOff;
    private int maxCoolingOff;
    private View dialogView;
    /**
     * Stages of the cooling-off dialog; the positive button's handler branches on coolingOffStage
     * to decide what a press does.
     */
    private final int STAGE_SET = 1;
    private final int STAGE_CONFIRM = 2;
    private final int STAGE_LOGOUT = 3;
    private AlertDialog coolingOffDialog;
    private int coolingOffStage = STAGE_SET;
    /**
     * The validated day count, stored at the set stage and sent at the confirm stage.
     */
    private int enteredAmount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Passing this fragment as the listener routes the request outcome to dataRefreshDidFinish
        // or dataRefreshWithError.
        setSelfLimits = new WHSetSelfLimits(getActivity(), this);
        minCoolingOff = WHEnvironmentManager.shared().getMinCoolingOffDays();
        maxCoolingOff = WHEnvironmentManager.shared().getMaxCoolingOffDays();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wh_cooling_off, container, false);
        // Inflated with attachToRoot false, so the view has no parent until a dialog adopts it.
        dialogView = inflater.inflate(R.layout.dialog_set_limits, container, false);

        loadingLayout = view.findViewById(R.id.loadingLayout);

        setCoolingOffButton = view.findViewById(R.id.setCoolingOffButton);

        setLimitAlert = new AlertDialog.Builder(getContext());
        setLimitAlert.setView(dialogView);
        setCoolingOffButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnLimitSetClicked(view);
            }
        });

        TextView txtDescription = view.findViewById(R.id.txtCoolingOffDescription);
        // The description's two format arguments are filled with the minimum days first and the
        // maximum days second.
        txtDescription.setText(String.format(getActivity().getString(R.string.cooling_off_description), minCoolingOff, maxCoolingOff));

        return  view;
    }

    public void btnLimitSetClicked(final View view){
        AlertDialog.Builder dlgLimit = new AlertDialog.Builder(getActivity());
        final EditText editAmount;
        TextView txtMessage;

        // Each click starts again at the set stage, even if an earlier dialog was left at the
        // confirm or logout stage.
        coolingOffStage = STAGE_SET;
        // A view can have only one parent, so dialogView is detached from the previous dialog's
        // container before it is set on the new one; adding a view that still has a parent throws
        // IllegalStateException.
        if (dialogView.getParent() != null) {
            ((ViewGroup) dialogView.getParent()).removeView(dialogView);
        }
        setupDialogView((Button)view);

        editAmount = dialogView.findViewById(R.id.editAmount);

        // Clears the text and shows the input again, because the confirm stage hides it.
        editAmount.setText("");
        editAmount.setVisibility(View.VISIBLE);
        txtMessage = dialogView.findViewById(R.id.txtMessage);
        txtMessage.setText(String.format(getString(R.string.cooling_off_dialog_description), minCoolingOff, maxCoolingOff));

        dlgLimit.setView(dialogView);
        dlgLimit.setTitle(getString(R.string.nav_item_cooling_off));
        // Real handling is attached to the button after the dialog is shown, so it can stay open
        dlgLimit.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
            }
        });

        // Cancel resets the error text, the input and the spinner so the next opening starts
        // clean; the dialog is also dismissed, as it is for any button added this way.
        dlgLimit.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                TextView error = dialogView.findViewById(R.id.txtError);
                EditText amount = dialogView.findViewById(R.id.editAmount);
                error.setText("");
                amount.setVisibility(View.VISIBLE);
                amount.setText("");
                loadingLayout.dismissProgressSpinner();
                loadingLayout.setVisibility(View.GONE);
            }
        });

        coolingOffDialog = dlgLimit.create();
        coolingOffDialog.show();


        // getButton returns null until the dialog has been shown, which is why this listener is
        // set after show().
        coolingOffDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (coolingOffStage == STAGE_SET) {
                    final EditText amount = dialogView.findViewById(R.id.editAmount);
                    TextView error = dialogView.findViewById(R.id.txtError);
                    TextView txtMessage = dialogView.findViewById(R.id.txtMessage);

                    // Empty or non-numeric text makes parseInt throw, and the catch shows the same
                    // range message as an out-of-range number. With bounds of 1 and 30, for
                    // example, 0 and 31 are rejected while 1 and 30 are accepted.
                    int days = 0;

                    try {
                        days = Integer.parseInt(amount.getText().toString());
                        if ((days >= minCoolingOff) && (days <= maxCoolingOff)) {
                            error.setText("");
                            enteredAmount = days;
                            coolingOffStage = STAGE_CONFIRM;
                            final EditText editAmount = dialogView.findViewById(R.id.editAmount);
                            // The open dialog is retitled in place and its input hidden, so the
                            // same window now asks the user to confirm enteredAmount.
                            coolingOffDialog.setTitle(getString(R.string.are_you_sure));
                            txtMessage.setText(String.format(getString(R.string.cooling_off_disclaimer), enteredAmount));
                            editAmount.setVisibility(View.GONE);
                        }
                        else
                            error.setText(String.format(getString(R.string.cooling_off_dialog_invalid_entry), minCoolingOff, maxCoolingOff));
                    }
                    catch(Exception ex){
                        error.setText(String.format(getString(R.string.cooling_off_dialog_invalid_entry), minCoolingOff, maxCoolingOff));
                    }
                }
                else if (coolingOffStage == STAGE_CONFIRM) {
                    // The dialog is only dismissed, not rebuilt: dataRefreshDidFinish shows this
                    // same instance again, with this click listener still attached.
                    coolingOffDialog.dismiss();
                    loadingLayout.showProgressSpinner();
                    loadingLayout.setVisibility(View.VISIBLE);
                    setSelfLimits.setCoolingOff(enteredAmount);
                }
                else if (coolingOffStage == STAGE_LOGOUT){
                    ((WHBaseActivity)getActivity()).logout();
                }
            }
        });
    }

    /**
     * Sets the shared view's hint, hides its own title view and puts in the raw description text,
     * which btnLimitSetClicked then replaces with the formatted version.
     */
    private void setupDialogView(Button buttonPressed){
        String description = getString(R.string.cooling_off_dialog_description);
        TextView txtTitle, txtMessage;
        EditText editAmount  = dialogView.findViewById(R.id.editAmount);

        editAmount.setHint(R.string.cooling_off_number_of_days);
        txtTitle = dialogView.findViewById(R.id.txtTitle);
        txtMessage = dialogView.findViewById(R.id.txtMessage);
        txtTitle.setVisibility(View.GONE);
        txtMessage.setText(description);
    }

    @Override
    public void dataRefreshStart(String tag) {

    }

    @Override
    public void dataRefreshDidFinish(final String tag) {
        // The spinner is hidden before the tag check, so it is cleared for any tag, not only
        // WHSetSelfLimits.TAG.
        loadingLayout.dismissProgressSpinner();
        loadingLayout.setVisibility(View.GONE);

        if (tag.equalsIgnoreCase(WHSetSelfLimits.TAG)) {
            // In the logout stage the next positive press calls logout; the negative button is
            // hidden, leaving logout as the only button.
            coolingOffStage = STAGE_LOGOUT;

            coolingOffDialog.setTitle(getString(R.string.cooling_off_set));
            TextView txtMessage = dialogView.findViewById(R.id.txtMessage);
            txtMessage.setVisibility(View.GONE);
            coolingOffDialog.getButton(AlertDialog.BUTTON_POSITIVE).setText(getString(R.string.logout));
            coolingOffDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setVisibility(View.GONE);
            coolingOffDialog.show();
        }
    }

    @Override
    public void dataRefreshWithError(final int errorCode, final String tag) {
        // Error code 403 shows the session dialog that leads to the splash screen, 204 shows the
        // cooling-off-set dialog that offers logout, and any other code shows a generic error; the
        // spinner is hidden for every code except 403.
        if (errorCode == 403) {
            displaySessionLogout();
        }
        else {
            if (loadingLayout != null) {
                loadingLayout.dismissProgressSpinner();
                loadingLayout.setVisibility(View.GONE);
            }
            if (errorCode == 204)
                displayLogoutMessage();
            else
                displayErrorDialog();
        }
    }

    private void displayLogoutMessage() {
        AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(getActivity());

        dlgAlert.setTitle(getActivity().getString(R.string.cooling_off_set));
        // With an empty message the dialog shows only its title and the logout button.
        dlgAlert.setMessage("");
        dlgAlert.setNeutralButton(getActivity().getString(R.string.logout),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        ((WHBaseActivity)getActivity()).logout();
                    }
                });

        AlertDialog dialog = dlgAlert.create();
        dialog.show();
    }

    private void displayErrorDialog() {
        AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(getActivity());
        dlgAlert.setTitle(getActivity().getString(R.string.error));
        dlgAlert.setMessage(getActivity().getString(R.string.cooling_off_error));
        dlgAlert.setNeutralButton(getActivity().getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        AlertDialog dialog = dlgAlert.create();
        dialog.show();
    }

    private void displaySessionLogout() {
        AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(getActivity());
        dlgAlert.setTitle(getActivity().getString(R.string.error));
        dlgAlert.setMessage(getActivity().getString(R.string.auth_error_message_body));
        dlgAlert.setNeutralButton(getActivity().getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        ((WHBaseActivity)getActivity()).navigateToSplash();
                    }
                });
        AlertDialog dialog = dlgAlert.create();
        dialog.show();
    }

    private void displayFailureToGetLimits() {
        AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(getActivity());
        dlgAlert.setTitle(getActivity().getString(R.string.error));
        dlgAlert.setMessage(getActivity().getString(R.string.failed_to_get_limits));
        dlgAlert.setNeutralButton(getActivity().getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        AlertDialog dialog = dlgAlert.create();
        dialog.show();
    }
}
