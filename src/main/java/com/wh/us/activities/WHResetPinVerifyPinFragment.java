/*
 * Lets the user confirm their current PIN before resetting it. The PIN field enables the confirm
 * button only while WHACUtility.isValidPassword accepts its text. A tap sends the account number
 * from WHUserInfo and the typed PIN to WHValidateAccount asynchronously, with this fragment as its
 * WHDataRefreshListener. dataRefreshStart, dataRefreshDidFinish and dataRefreshWithError then
 * drive the progress dialog, the button state and the outcome: success is reported to the host's
 * OnVerifyCurrentPinListener, a rejection clears the field and shows a popup, and an error shows a
 * toast and may send the user to the splash screen. setupLayout must run before the button
 * helpers, because they use confirmButton without a null check.
 */
package com.wh.us.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.awi.cbscore.R;
import com.wh.us.action.WHValidateAccount;
import com.wh.us.activities.base.WHBaseFragment;
import com.wh.us.interfaces.WHDataRefreshListener;
import com.wh.us.model.manager.WHEnvironmentManager;
import com.wh.us.model.manager.WHUserInfo;
import com.wh.us.utils.WHACUtility;
import com.wh.us.utils.WHUtility;

public class WHResetPinVerifyPinFragment extends WHBaseFragment implements WHDataRefreshListener {

    /**
     * Error label that is emptied before each verification; nothing in this class writes any other
     * text to it.
     */
    private TextView txtError;

    //Networking
    private WHValidateAccount validateAccount;

    //Callback
    private OnVerifyCurrentPinListener verifyCurrentPinListener;

    private Button confirmButton;
    private EditText currentPinEditText;

    /**
     * Implemented by the host to learn that the current PIN was accepted; it is called only from
     * dataRefreshDidFinish after a successful validation.
     */
    public interface OnVerifyCurrentPinListener {
        void verifiedCurrentPin();
    }

    public WHResetPinVerifyPinFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_wh_reset_pin_verify_pin, container, false);
        // Wires every view and listener the other methods depend on, including confirmButton,
        // which the enable and disable helpers dereference directly.
        setupLayout(view);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Focus moves to the PIN field each time the fragment returns to the foreground.
        if (currentPinEditText != null) {
            currentPinEditText.requestFocus();
        }

        String statusText = getActivity().getString(R.string.authenticating);
        // Prepares the base class's progress dialog with the authenticating text so
        // dataRefreshStart can show it; dataRefreshStart also builds it if it is still missing.
        initProcessStatusUpdateDialog(statusText);
    }

    //---------------------------------------------------------------------------------------------
    // Setup
    //---------------------------------------------------------------------------------------------

    private void setupLayout(View view) {
        txtError = (TextView) view.findViewById(R.id.txtError);

        currentPinEditText = (EditText) view.findViewById(R.id.currentPinEditText);
        currentPinEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start,
                                      int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Runs after every edit so the button follows validity; for example, deleting a
                // character so the text no longer passes isValidPassword disables the button
                // again.
                if (shouldEnableConfirmButton()){
                    enableConfirmButton();
                } else {
                    disableConfirmButton();
                }
            }
        });
        // Numeric environments get a number keypad with masked input; otherwise the input type
        // from the layout is kept.
        if(WHEnvironmentManager.shared().isPasswordTypeNumeric()) {
            currentPinEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        }
        // The single LengthFilter replaces any filters set in the layout and caps input at the
        // environment's maximum password length.
        InputFilter[] FilterArray = new InputFilter[1];
        FilterArray[0] = new InputFilter.LengthFilter(WHEnvironmentManager.shared().getMaxPasswordCharacters());
        currentPinEditText.setFilters(FilterArray);

        confirmButton = (Button) view.findViewById(R.id.confirmButton);
        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                verifyCurrentPin();
            }
        });

        // Starts disabled because the field is empty when the view is inflated; the text watcher
        // enables it once the input is valid.
        disableConfirmButton();
    }

    //---------------------------------------------------------------------------------------------
    // Callback
    //---------------------------------------------------------------------------------------------

    public void setVerifyCurrentPinListener(OnVerifyCurrentPinListener verifyCurrentPinListener) {
        this.verifyCurrentPinListener = verifyCurrentPinListener;
    }

    //---------------------------------------------------------------------------------------------
    // Helper methods
    //---------------------------------------------------------------------------------------------

    private boolean shouldEnableConfirmButton(){
        // Returns false if the view has not been set up yet.
        if (currentPinEditText == null) {
            return false;
        }

        String currentPin = currentPinEditText.getText().toString();
        return WHACUtility.isValidPassword(currentPin);
    }

    private void disableConfirmButton(){
        // Colour and enabled state are changed together so the button's look matches whether it
        // accepts taps.
        confirmButton.setTextColor(getResources().getColor(R.color.buttonTextColorDisabledLight));
        confirmButton.setBackgroundColor(getResources().getColor(R.color.buttonColorDisableLight));
        confirmButton.setEnabled(false);
    }

    private void enableConfirmButton() {
        confirmButton.setTextColor(getResources().getColor(R.color.white));
        confirmButton.setBackgroundColor(getResources().getColor(R.color.buttonColorPrimary));
        confirmButton.setEnabled(true);
    }

    //---------------------------------------------------------------------------------------------
    // Network call
    //---------------------------------------------------------------------------------------------

    private void verifyCurrentPin() {
        // Clears earlier error text and hides the keyboard before the request starts.
        txtError.setText("");
        WHUtility.hideKeyboard(this.getContext(), currentPinEditText);

        // A new validator is created for each attempt and kept in the field, so the callbacks can
        // match its TAG against the identifier and read isValid or getErrorDescription.
        validateAccount = new WHValidateAccount(getActivity(), this);
        validateAccount.processAccountValidationAsync(WHUserInfo.shared().getAccountNumber(), currentPinEditText.getText().toString());
    }

    //---------------------------------------------------------------------------------------------
    // Lifecycle Update
    //---------------------------------------------------------------------------------------------

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the host callback on detach; dataRefreshDidFinish checks it for null, so a late
        // result is ignored rather than delivered to a detached host.
        verifyCurrentPinListener = null;
    }

    //---------------------------------------------------------------------------------------------
    // WHDataRefreshListener
    //---------------------------------------------------------------------------------------------

    @Override
    public void dataRefreshDidFinish(final String identifier) {
        // Results are ignored whenever the base class reports that the fragment cannot update its
        // views.
        if (!isFragmentReadyForViewUpdates()) {
            return;
        }

        if (processStatusUpdateDialog != null && processStatusUpdateDialog.isShowing()) {
            processStatusUpdateDialog.dismiss();
        }

        // A result counts only when its identifier equals the validator's TAG, ignoring case; any
        // other identifier only dismisses the dialog and re-checks the button.
        if (validateAccount != null && validateAccount.TAG.equalsIgnoreCase(identifier)) {
            if (validateAccount.isValid()) {
                if (verifyCurrentPinListener != null) {
                    verifyCurrentPinListener.verifiedCurrentPin();
                }
            }
            else {
                // A rejected PIN clears the field and shows the forgot-PIN error popup.
                if(currentPinEditText != null) {
                    currentPinEditText.setText("");
                }
                displayPopupMessages(null, getActivity().getString(R.string.forgot_pin_request_error_message_body));
            }
        }
        // dataRefreshStart disabled the button; it is re-enabled here only if the field's text
        // still passes isValidPassword.
        if (shouldEnableConfirmButton()){
            enableConfirmButton();
        }
    }

    @Override
    public void dataRefreshWithError(final int errorCode, final String identifier) {
        if (!isFragmentReadyForViewUpdates()) {
            return;
        }

        // Checked before the field is cleared; clearing it afterwards fires the text watcher,
        // which sets the button state again from the new text.
        if (shouldEnableConfirmButton()){
            enableConfirmButton();
        }
        if(currentPinEditText != null) {
            currentPinEditText.setText("");
        }
        if (processStatusUpdateDialog != null && processStatusUpdateDialog.isShowing()) {
            processStatusUpdateDialog.dismiss();
        }

        // Falls back to the generic login error unless the validator supplies a non-empty
        // description.
        String error = getActivity().getString(R.string.error_login_generic);
        if (validateAccount != null && !WHUtility.isEmpty(validateAccount.getErrorDescription())) {
            error = validateAccount.getErrorDescription();
        }

        if(getActivity() != null && isAdded()) {
            Toast.makeText(getActivity(), error, Toast.LENGTH_LONG).show();
            // After the toast, code 423 goes straight to the splash screen, and -207 opens a
            // locked-account dialog whose OK button goes there. Any other code shows only the
            // toast.
            if (errorCode == 423){
                ((WHBaseActivity)getActivity()).navigateToSplash();
            } else if (errorCode == -207){
                //Account is locked
                AlertDialog.Builder builder = getDialogBuilder(getActivity().getString(R.string.verify_password_locked_title), getActivity().getString(R.string.verify_password_locked_text), false);
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        ((WHBaseActivity)getActivity()).navigateToSplash();
                    }
                });
                AlertDialog alert11 = builder.create();
                alert11.show();
            }
        }
    }

    @Override
    public void dataRefreshStart(String identifier) {
        if (!isFragmentReadyForViewUpdates()) {
            return;
        }

        // The button stays disabled while the request runs, so a second tap cannot start another
        // validation.
        disableConfirmButton();
        // Builds the dialog lazily in case onResume has not prepared it.
        if (processStatusUpdateDialog == null) {
            String statusText = getActivity().getString(R.string.authenticating);
            initProcessStatusUpdateDialog(statusText);
        }
        if (!processStatusUpdateDialog.isShowing()){
            processStatusUpdateDialog.show();
        }
    }
}
