/*
 * Collects a new PIN or password twice and submits it as a reset. Text watchers strip leading
 * zeros and keep the submit button enabled only while both entries match and pass
 * WHACUtility.isValidPassword. Submitting creates a WHResetPin that is handed this fragment. The
 * dataRefresh callbacks show and hide a progress dialog and, when a finished request's tag
 * matches, act on its result: log out after a successful change or a disabled account, or
 * otherwise show the error message.
 */
package com.wh.us.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.awi.cbscore.R;
import com.google.android.material.textfield.TextInputLayout;
import com.wh.us.action.WHResetPin;
import com.wh.us.activities.base.WHBaseFragment;
import com.wh.us.interfaces.WHDataRefreshListener;
import com.wh.us.model.manager.WHDataStorageManager;
import com.wh.us.model.manager.WHEnvironmentManager;
import com.wh.us.utils.WHACUtility;
import com.wh.us.utils.WHUtility;

public class WHResetPinUpdatePinFragment extends WHBaseFragment implements WHDataRefreshListener {

    private EditText newPasswordEditText, confirmNewPinEditText;
    private TextInputLayout newPasswordWrapper, confirmPasswordWrapper;
    private Button submitButton;
    /**
     * The most recent reset request, replaced on each submit. dataRefreshDidFinish and
     * processResetPinResponse read it to match the callback tag and get the outcome, and both
     * treat null as no request yet.
     */
    private WHResetPin resetPin;

    public WHResetPinUpdatePinFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_wh_reset_pin_update_pin, container, false);

        setupLayout(v);
        return v;
    }

    /**
     * The three setup calls must come first because they assign the EditText fields that the
     * input-type, length-filter and hint steps below use.
     */
    private void setupLayout(View view) {

        setupNewPasswordViews(view);
        setupConfirmPasswordViews(view);
        setupSubmitButton(view);

        // Change in password textbox text depending on whether the password is alphanumeric or numeric
        TextView password_format_warning = (TextView) view.findViewById(R.id.txtPasswordFormat);
        String pwdFormat = getActivity().getString(R.string.password_format_warning_alphanumberic);
        if (WHEnvironmentManager.shared().isPasswordTypeNumeric()) {
            pwdFormat = getActivity().getString(R.string.password_format_warning_numberic);
            // In numeric mode both fields switch to a masked numeric keyboard; otherwise they keep
            // the layout's input type and the alphanumeric hint.
            newPasswordEditText.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_VARIATION_PASSWORD);
            confirmNewPinEditText.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        }

        // Setting the EditText length for the new and confirm passwords
        newPasswordEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(WHEnvironmentManager.shared().getMaxPasswordCharacters())});
        // setFilters replaces any filters already on a field, so each field keeps only this length
        // cap, and LengthFilter cuts off typing beyond the maximum.
        confirmNewPinEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(WHEnvironmentManager.shared().getMaxPasswordCharacters())});
        // The format hint string takes the minimum and maximum lengths as its two format
        // arguments.
        password_format_warning.setText(String.format(pwdFormat, new Object[]{WHEnvironmentManager.shared().getMinPasswordCharacters(), WHEnvironmentManager.shared().getMaxPasswordCharacters()}));

        // Prepares the base class's progress dialog with the updating text so dataRefreshStart can
        // show it.
        initProcessStatusUpdateDialog(getActivity().getString(R.string.updating));

    }

    private void setupNewPasswordViews(View view) {

        newPasswordWrapper = (TextInputLayout) view.findViewById(R.id.newPasswordWrapper);
        newPasswordEditText = (EditText) view.findViewById(R.id.newPasswordEditText);

        // listen for password changes
        newPasswordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // setText fires this watcher again, so leading zeros are removed one per pass.
                // Example: "007" becomes "07", then "7", where getProperPassword returns null and
                // the chain stops. A lone "0" yields an empty string, which the first branch
                // handles by clearing the field. Moving the selection to the end keeps further
                // typing appended.
                String password = getProperPassword(s);
                if (s.length() == 1 && s.toString().equalsIgnoreCase("0")) {
                    newPasswordEditText.setText("");
                } else if (!(WHUtility.isEmpty(password))) {
                    newPasswordEditText.setText(password);
                    newPasswordEditText.setSelection(password.length());
                }

                // clear any error shown on the password fields
                if (confirmNewPinEditText != null) {
                    // Any edit clears the errors on both fields; they reappear only on focus loss
                    // or Done.
                    confirmPasswordWrapper.setErrorEnabled(false);
                }

                if (newPasswordWrapper != null) {
                    newPasswordWrapper.setErrorEnabled(false);
                }

                if (shouldEnableSubmitButton()) {
                    enableSubmitButton();
                } else {
                    disableSubmitButton();
                }
            }
        });

        // validate the password when the field loses focus
        newPasswordEditText.requestFocus();
        // The new-password field gets focus first. The focus listener reports a format error only
        // when focus leaves the field, not while the user is typing.
        newPasswordEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Log.i(TAG, "onFocusChange: " + hasFocus);

                // If the user has made a change to the password field and moved focus away from it,
                // display a warning message if the password is not valid
                String passwordEntry = newPasswordEditText.getText().toString();

                if (!hasFocus) {

                    if (WHACUtility.isValidPassword(passwordEntry)) {
                        // if the password format is valid, remove the warning (error) message
                        newPasswordWrapper.setErrorEnabled(false);
                    } else {
                        newPasswordWrapper.setError(getActivity().getString(R.string.password_format_warning));
                    }


                }

            }
        });
    }

    /**
     * Returns the text minus its first character only when that character is "0", and null
     * otherwise, including for null or empty input; callers read null as nothing to change.
     * Example: "0123" gives "123", "123" gives null, "0" gives "".
     */
    @Nullable
    private String getProperPassword(Editable s) {
        if (s == null) {
            return null;
        }

        if (s.length() > 0) {
            String firstChar = s.subSequence(0, 1).toString();
            if (firstChar.equalsIgnoreCase("0")) {
                // remove leading 0
                String properPassword = s.subSequence(1, s.length()).toString();
                return properPassword;
            }
        }
        return null;
    }

    private void setupConfirmPasswordViews(View view) {

        confirmPasswordWrapper = (TextInputLayout) view.findViewById(R.id.confirmPasswordWrapper);
        confirmNewPinEditText = (EditText) view.findViewById(R.id.confirmNewPinEditText);

        // listen for confirm password changes
        confirmNewPinEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Same leading-zero stripping as the new-password watcher, but it does not clear
                // any field errors.
                String password = getProperPassword(s);
                if (s.length() == 1 && s.toString().equalsIgnoreCase("0")) {
                    confirmNewPinEditText.setText("");
                } else if (!(WHUtility.isEmpty(password))) {
                    confirmNewPinEditText.setText(password);
                    confirmNewPinEditText.setSelection(password.length());
                }

                // update the submit button state
                if (shouldEnableSubmitButton()) {
                    enableSubmitButton();
                } else {
                    disableSubmitButton();
                }
            }
        });

        confirmNewPinEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                // If the user has made a change to the confirm password field and moved focus away from it,
                // display a warning message if the passwords do not match yet
                if (!hasFocus) {

                    // On leaving the confirm field, shows the warning unless
                    // shouldEnableSubmitButton passes, so an invalid new password also keeps the
                    // warning shown.
                    if (shouldEnableSubmitButton()) {
                        // passwords match so disable error message if one was enabled previously
                        confirmPasswordWrapper.setErrorEnabled(false);
                    } else {
                        // passwords do not match yet, warn the user
                        String errorMessage = getActivity().getString(R.string.confirm_password_not_matching_warning);
                        confirmPasswordWrapper.setError(errorMessage);
                    }
                }
            }
        });

        confirmNewPinEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    if (shouldEnableSubmitButton()) {
                        // passwords match so disable error message if one was enabled previously
                        confirmPasswordWrapper.setErrorEnabled(false);
                    } else {
                        // passwords do not match yet, warn the user
                        String errorMessage = getActivity().getString(R.string.confirm_password_not_matching_warning);
                        confirmPasswordWrapper.setError(errorMessage);
                    }

                }
                Log.i(TAG, "onEditorAction: " + actionId + " event: " + event);

                // Returning false lets the keyboard's default Done handling run after the check.
                return false;
            }
        });
    }

    private void setupSubmitButton(View view) {

        submitButton = (Button) view.findViewById(R.id.submitButton);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // attempt to update the user's account password
                updatePin();
            }
        });
    }

    /**
     * Passes only when both entries are equal and the new one passes WHACUtility.isValidPassword;
     * a null new-password field counts as not ready. Example: "1234" against "123" fails the
     * equality check before validity is tested.
     */
    private boolean shouldEnableSubmitButton() {

        if (newPasswordEditText == null) {
            return false;
        }

        // verify the confirm password editText field is equal to the new password editText field
        // verify the password entered is valid
        String passwordEntry = newPasswordEditText.getText().toString();
        String confirmPasswordEntry = confirmNewPinEditText.getText().toString();


        if (!passwordEntry.equals(confirmPasswordEntry)) {
            // passwords do not match yet
            return false;
        }

        if (!WHACUtility.isValidPassword(passwordEntry)) {
            // password entered is not valid
            return false;
        }

        return true;
    }

    /**
     * Text colour, background and enabled state change together so the button's look matches
     * whether it accepts clicks.
     */
    private void enableSubmitButton() {

        submitButton.setTextColor(getResources().getColor(R.color.white));
        submitButton.setBackgroundColor(getResources().getColor(R.color.buttonColorPrimary));
        submitButton.setEnabled(true);
    }

    private void disableSubmitButton() {

        submitButton.setTextColor(getResources().getColor(R.color.buttonTextColorDisabledLight));
        submitButton.setBackgroundColor(getResources().getColor(R.color.buttonColorDisableLight));
        submitButton.setEnabled(false);
    }

    /**
     * Does nothing when the confirm field is missing or empty. The confirm field's text is sent,
     * and submit is only enabled while that text equals the new-password text. Each submit builds
     * a fresh WHResetPin and passes this fragment to it, and the dataRefresh callbacks below
     * handle the request's progress.
     */
    private void updatePin() {

        if(confirmNewPinEditText == null || WHUtility.isEmpty(confirmNewPinEditText.getText().toString())) {
            return;
        }

        String newPassword = confirmNewPinEditText.getText().toString();

        resetPin = new WHResetPin(getActivity(), this);
        resetPin.resetPin(newPassword);

    }

    /**
     * A null account id is looked up as an empty string. On success, the new password is stored
     * locally only for the primary account, and then the request's message is shown in a dialog
     * that leads to logout. A disabled account logs out at once and toasts the message. Any other
     * result shows the message in a popup and leaves the user here.
     */
    private void processResetPinResponse(){
        if(resetPin == null)
            return;
        String resetPastor = resetPin.getMessage();
        WHDataStorageManager dataStorageManager = WHDataStorageManager.shareManager(getContext());
        String accountId = dataStorageManager.getAccountId() == null? "":dataStorageManager.getAccountId();
        // whether the current account is the primary account
        Boolean isPrimaryAccount = dataStorageManager.isPrimaryAccountNumber(accountId);
        if(resetPin.isValid()) {
            if (isPrimaryAccount) {
                // Save the new Password for the account.
                WHDataStorageManager.shareManager(getContext()).setAccountPassword(confirmNewPinEditText.getText().toString());
            }
            // show the message and log the user out once they tap LOGIN AGAIN
            displayMessageAndLogoutUser(resetPastor);
        }
        else if(resetPin.isAccountDisable()){
            logoutUser();
            Toast.makeText(getActivity(), resetPastor, Toast.LENGTH_LONG).show();
        }
        else{
            // Problem changing the password for the account
            displayPopupMessages(null, resetPastor);
        }
    }
    /**
     * Runs only while the fragment is attached, because it casts the host activity to
     * WHBaseActivity to log out and then go to the splash screen.
     */
    private void logoutUser() {
        if(getActivity()!= null && isAdded()) {
            ((WHBaseActivity)(getActivity())).logout();
            ((WHBaseActivity) getActivity()).navigateToSplash();
        }
    }
    /**
     * The dialog cannot be cancelled, so its single LOGIN AGAIN button is the only way to close
     * it, and that button calls logoutUser.
     */
    private void displayMessageAndLogoutUser(String pastor) {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setMessage(pastor);
        alert.setTitle(getActivity().getString(R.string.reset_password));
        alert.setCancelable(false);
        alert.setNeutralButton("LOGIN AGAIN", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                // logout current user
                logoutUser();
            }
        });

        AlertDialog dialog = alert.create();
        dialog.show();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Returns early when the base class reports the fragment is not ready for view updates.
     * Otherwise it re-enables submit only if the entries still qualify and dismisses the progress
     * dialog. It processes the result only when the callback tag matches the current WHResetPin's
     * TAG, so callbacks with any other tag just end the progress dialog.
     */
    @Override
    public void dataRefreshDidFinish(final String objectTag) {

        if(!isFragmentReadyForViewUpdates()) return;
        // request finished
        if (shouldEnableSubmitButton()) {
            enableSubmitButton();
        }

        if (processStatusUpdateDialog != null && processStatusUpdateDialog.isShowing()) {
            processStatusUpdateDialog.dismiss();
        }
        if (resetPin !=null && resetPin.TAG.equalsIgnoreCase(objectTag)) {
            processResetPinResponse();
        }
    }

    @Override
    public void dataRefreshWithError(final int errorCode, String objectTag) {

        // On failure the entries are kept and submit is re-enabled if they still qualify, so the
        // user can retry after the fixed error toast.
        if(!isFragmentReadyForViewUpdates()) return;

        // object did not refresh
        if (shouldEnableSubmitButton()) {
            enableSubmitButton();
        }

        if (processStatusUpdateDialog != null && processStatusUpdateDialog.isShowing()) {
            processStatusUpdateDialog.dismiss();
        }
        if (getActivity() != null) {
            String errorMessagePrefix = getActivity().getString(R.string.error_reset_pin);
            Toast.makeText(getActivity(), errorMessagePrefix, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void dataRefreshStart(String objectTag) {

        // Disables submit while the request runs so the button cannot start another one. It also
        // recreates the progress dialog if it is null before showing it.
        if (!isFragmentReadyForViewUpdates()) return;

        disableSubmitButton();

        if (processStatusUpdateDialog == null) {
            initProcessStatusUpdateDialog(getActivity().getString(R.string.updating));
        }

        if (!processStatusUpdateDialog.isShowing()) {
            processStatusUpdateDialog.show();
        }
    }

}
