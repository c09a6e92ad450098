/*
 * Asks for the user's phone number before login. When the register button is tapped and a number
 * is already stored, it marks the terms as read and opens WHLoginActivity without reading the
 * field. Otherwise it checks the typed text, stores a valid number through WHEnvironmentManager
 * and opens login, or shows an error dialog. Calling finish() after starting login removes this
 * screen from the back stack.
 */
package com.wh.us.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.awi.cbscore.R;
import com.wh.us.model.manager.WHDataStorageManager;
import com.wh.us.model.manager.WHEnvironmentManager;
import com.wh.us.utils.WHUtility;

public class WHPhoneEntryActivity extends WHLoginBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_wh_phone_entry);

        final EditText phoneNumberEditText = findViewById(R.id.phoneNumberEditText);
        phoneNumberEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    // Hides the soft keyboard whenever the field loses focus.
                    WHUtility.hideKeyboard(WHPhoneEntryActivity.this, phoneNumberEditText);
                }
            }
        });
        Button registerPhoneButton = findViewById(R.id.registerPhoneButton);
        registerPhoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String phoneNumberInput;
                String phoneNumberStored = WHEnvironmentManager.shared().getPhoneNumber(getApplicationContext());
                if (!phoneNumberStored.isEmpty()) {
                    // The terms flag is set only on this already-stored path; the typed-number
                    // path does not set it.
                    WHDataStorageManager.shareManager(getApplicationContext()).setDidReadTermsAndAgreement(true);

                    Intent intent = new Intent(WHPhoneEntryActivity.this, WHLoginActivity.class);
                    startActivity(intent);
                    finish();
                }
                else {
                    phoneNumberInput = phoneNumberEditText.getText().toString();
                    // Both checks must pass. For example, "5551234567" matches the pattern and has
                    // 10 characters; "555-123-4567" matches the phone pattern but has 12
                    // characters, so it is rejected.
                    if (Patterns.PHONE.matcher(phoneNumberInput).matches() && (phoneNumberInput.length() == 10)) {
                        updateAndSavePhoneNumber(phoneNumberInput);
                        Intent intent = new Intent(WHPhoneEntryActivity.this, WHLoginActivity.class);
                        startActivity(intent);
                        finish();
                    }
                    else {
                        popupInvalidCellNumberDialog();
                    }
                }

            }
        });

    }

    /**
     * Shows a modal error with a single "Ok" button that only cancels the dialog, leaving the
     * field as typed.
     */
    private void popupInvalidCellNumberDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.error_phone_number_input_message));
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
     * Empty strings are never stored.
     */
    private void updateAndSavePhoneNumber(String phoneNumberString) {
        if (phoneNumberString.isEmpty()) {
            return;
        }
        WHEnvironmentManager.shared().setPhoneNumber(getApplicationContext(), phoneNumberString);
    }
}
