/*
 * Fragment form of phone entry: it checks the number with WHTextFormatHelper.isValidUSPhoneNumber
 * and shows errors inline on the TextInputLayout instead of in a dialog. A valid number is stored
 * through WHEnvironmentManager, and the host is told through WHPhoneNumberSaveListener instead of
 * the fragment navigating itself. The inline error is set when the field loses focus or a save
 * fails, and cleared by any text change.
 */
package com.wh.us.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.awi.cbscore.R;
import com.google.android.material.textfield.TextInputLayout;
import com.wh.us.activities.base.WHBaseFragment;
import com.wh.us.model.manager.WHEnvironmentManager;
import com.wh.us.utils.WHTextFormatHelper;
import com.wh.us.utils.WHUtility;

public class WHPhoneEntryFragment extends WHBaseFragment {

    private TextInputLayout phoneNumberTextInputLayout;
    private EditText phoneNumberEditText;
    private Button registerPhoneButton;
    /**
     * Optional; the host sets it with setPhoneNumberSaveListener. If it is null, a valid number is
     * still saved but no one is notified.
     */
    private WHPhoneNumberSaveListener phoneNumberSaveListener;

    /**
     * Package-private callback, called only after a valid number has been passed on to
     * WHEnvironmentManager.
     */
    interface WHPhoneNumberSaveListener{
        public void phoneNumberDidSave();
    }

    public void setPhoneNumberSaveListener(WHPhoneNumberSaveListener phoneNumberSaveListener){
        this.phoneNumberSaveListener = phoneNumberSaveListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wh_phone_entry, container, false);

        setupPhoneNumberEditText(view);
        setupRegisterPhoneButton(view);

        return view;
    }

    private void setupPhoneNumberEditText(View rootView){
        phoneNumberTextInputLayout = rootView.findViewById(R.id.phoneNumberTextInputLayout);
        phoneNumberEditText = rootView.findViewById(R.id.phoneNumberEditText);


        phoneNumberEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    WHUtility.hideKeyboard(getActivity(), phoneNumberEditText);
                    // The check also runs when focus leaves the field, so the error can appear
                    // before the button is pressed.
                    if (!WHTextFormatHelper.isValidUSPhoneNumber(phoneNumberEditText.getText().toString())) {
                        phoneNumberTextInputLayout.setError(getActivity().getString(R.string.error_phone_number_input_message));
                    }
                }
            }
        });
        phoneNumberEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (phoneNumberTextInputLayout != null){
                    // Any edit clears the error. A later setError with a message turns the error
                    // display back on.
                    phoneNumberTextInputLayout.setErrorEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * requestFocus puts the cursor back in the field. If the field already had focus, no focus
     * change fires, so the error set here is the only one shown.
     */
    private void showTextInputLayoutError(){
        if (phoneNumberTextInputLayout != null){
            phoneNumberTextInputLayout.setError(getActivity().getString(R.string.error_phone_number_input_message));
        }

        if (phoneNumberEditText != null){
            phoneNumberEditText.requestFocus();
        }
    }

    private void setupRegisterPhoneButton(View rootView){
        registerPhoneButton = rootView.findViewById(R.id.registerPhoneButton);
        registerPhoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String phoneNumberInput = phoneNumberEditText.getText().toString();

                // The number is saved first and the listener is called after that, so the host can
                // read the stored number in its callback.
                if(WHTextFormatHelper.isValidUSPhoneNumber(phoneNumberInput)){
                    updateAndSavePhoneNumber(phoneNumberInput);
                    if (phoneNumberSaveListener != null){
                        phoneNumberSaveListener.phoneNumberDidSave();
                    }
                }
                else{
                    showTextInputLayoutError();
                }
            }
        });
    }

    /**
     * Same modal error as the activity version, built on the host activity's context.
     */
    private void popupInvalidCellNumberDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getActivity().getString(R.string.error_phone_number_input_message));
        builder.setTitle(R.string.error_phone_number_input_title);

        builder.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Empty input is ignored; otherwise the number is stored using the fragment's current context.
     */
    private void updateAndSavePhoneNumber(String phoneNumberString) {
        if (phoneNumberString.isEmpty()) {
            return;
        }
        WHEnvironmentManager.shared().setPhoneNumber(getContext(), phoneNumberString);
    }
}
