/*
 * Collects the contact details for account creation (email, mobile number, PIN and the four-digit
 * SSN) plus an optional rewards number, and inserts an acknowledgement child fragment chosen by
 * resource flags. onCreateView builds each field from saved values, and a TextWatcher on each
 * field validates the text. On each change the watcher stores the value (or an empty string when
 * invalid), updates that field's check mark and entered flag, and calls updateNavButtonStatus.
 * Valid email, phone, PIN and SSN values are written to WHACManager, while the rewards number goes
 * to WHACDataStorageManager. onResume re-runs every validity check so the check marks and flags
 * match the current text.
 */
package com.wh.us.activities.signup;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import com.awi.cbscore.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.wh.us.activities.base.WHBaseAccountCreationFragment;
import com.wh.us.activities.signup.acknowledgements.WHAcknowledgementFragmentDC;
import com.wh.us.activities.signup.acknowledgements.WHAcknowledgementFragmentIA;
import com.wh.us.activities.signup.acknowledgements.WHAcknowledgementFragmentIL;
import com.wh.us.activities.signup.acknowledgements.WHAcknowledgementFragmentNV;
import com.wh.us.model.manager.WHACDataStorageManager;
import com.wh.us.model.manager.WHACManager;
import com.wh.us.model.manager.WHEnvironmentManager;
import com.wh.us.utils.WHACUtility;
import com.wh.us.utils.WHUtility;

public class WHACContactInfoFragment extends WHBaseAccountCreationFragment {
    private ImageView pinEnteredCheckMark;
    private ImageView ssnEnteredCheckMark;
    private ImageView emailEnteredCheckMark;
    private ImageView mobileNumberEnteredCheckMark;
    private ImageView rewardsEnteredCheckMark;

    private EditText ssnEditText;
    private EditText rewardsEditText;
    private EditText emailEditText;
    private EditText mobileEditText;
    private TextInputEditText pinEditText;

    private Button showPinButton;
    private Button showSsnButton;

    private LinearLayout rewardsLayout;

    /**
     * Each flag is rewritten together with its check mark's visibility by the matching
     * showXCheckMarkIfNeeded method, so the flag is true exactly when the check mark is shown.
     */
    private boolean isMobileNumberEntered = false;
    private boolean isEmailEntered = false;
    private boolean isPinEntered = false;
    private boolean isSSNEntered = false;
    private boolean isRewardsEntered = false;

    @Override
    public void onResume() {
        super.onResume();

        // Refresh the check marks for the current field contents.
        this.showCheckMarkIfNeeded();

        // hide keyboard
        View v = this.getActivity().getCurrentFocus();
        if (v != null) {
            WHUtility.hideKeyboard(this.getContext(), v);
        }

        // Clears the host activity's splash-navigation ignore flag every time this fragment
        // resumes, but only when the host is a WHACActivity.
        if (this.getActivity() instanceof WHACActivity) {
            ((WHACActivity)this.getActivity()).setIgnoreShouldNavigateToSplash(false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // hide keyboard
        View v = this.getActivity().getCurrentFocus();
        if (v != null) {
            WHUtility.hideKeyboard(this.getContext(), v);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View inflatedView = inflater.inflate(R.layout.fragment_wh_ac_contact_info, container, false);

        // Each setup method attaches its TextWatcher before it loads the saved value, so the
        // preset setText calls pass through those watchers.
        this.setupEmailEntryViews(inflatedView);
        this.setupPhoneEntryViews(inflatedView);
        this.setupPinEntryViews(inflatedView);

        // SSN
        this.setupSSNEntryViews(inflatedView);
        this.setupRewardsEntryViews(inflatedView);
        // The acknowledgement fragment is added last, after every input field has been wired.
        this.setupAcknowlegementFragment(inflatedView);

        return inflatedView;
    }

    /**
     * The resource booleans are tested in a fixed order (IA, then NV or CZ, then DC, then IL), so
     * the first flag that is true decides. If none is true, the IA fragment is used.
     */
    private void setupAcknowlegementFragment(View view) {

        // pick the acknowledgement fragment for the configured state
        if (this.getResources().getBoolean(R.bool.isIA)) {

            // replace with ack IA
            WHAcknowledgementFragmentIA ackFrag = new WHAcknowledgementFragmentIA(this);

            // The child fragment manager places the acknowledgement inside this fragment's
            // ack_layout, and the transaction is also added to the back stack.
            FragmentTransaction ft = this.getChildFragmentManager().beginTransaction();
            ft.replace(R.id.ack_layout, ackFrag);
            ft.addToBackStack(null);
            ft.commit();

        } else if (this.getResources().getBoolean(R.bool.isNV) || this.getResources().getBoolean(R.bool.isCZ)) {

            // replace with ack NV
            WHAcknowledgementFragmentNV ackFrag = new WHAcknowledgementFragmentNV(this);

            FragmentTransaction ft = this.getChildFragmentManager().beginTransaction();
            ft.replace(R.id.ack_layout, ackFrag);
            ft.addToBackStack(null);
            ft.commit();

        } else if (this.getResources().getBoolean(R.bool.isDC)) {
            // replace with ack DC
            WHAcknowledgementFragmentDC ackFrag = new WHAcknowledgementFragmentDC(this);

            FragmentTransaction ft = this.getChildFragmentManager().beginTransaction();
            ft.replace(R.id.ack_layout, ackFrag);
            ft.addToBackStack(null);
            ft.commit();

        } else if (this.getResources().getBoolean(R.bool.isIL)) {

            // replace with ack IL
            WHAcknowledgementFragmentIL ackFrag = new WHAcknowledgementFragmentIL(this);

            FragmentTransaction ft = this.getChildFragmentManager().beginTransaction();
            ft.replace(R.id.ack_layout, ackFrag);
            ft.addToBackStack(null);
            ft.commit();

        } else {
            // replace with ack IA
            WHAcknowledgementFragmentIA ackFrag = new WHAcknowledgementFragmentIA(this);

            FragmentTransaction ft = this.getChildFragmentManager().beginTransaction();
            ft.replace(R.id.ack_layout, ackFrag);
            ft.addToBackStack(null);
            ft.commit();
        }
    }

    private void setupEmailEntryViews(View inflatedView) {
        this.emailEnteredCheckMark = inflatedView.findViewById(R.id.email_entered_checkmark);
        this.emailEditText = inflatedView.findViewById(R.id.emailEditText);
        this.emailEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Changes made while the email field lacks focus are ignored, which includes the
                // preset setText below. Those changes are not validated or saved until the field
                // is edited or onResume runs.
                if(getActivity().getCurrentFocus() == emailEditText) {
                    showEmailCheckMarkIfNeeded();
                    saveEmailData();
                    updateNavButtonStatus();
                }
            }
        });

        // preset saved email
        String email = WHACManager.shareManager(this.getContext()).getEmail();
        if(!WHUtility.isEmpty(email)) {
            this.emailEditText.setText(email);
        }
    }

    private void setupRewardsEntryViews(View inflatedView) {
        // When rewards are turned off, the rewards views are never looked up, so the rewards
        // fields stay null and the layout keeps its inflated visibility.
        if (WHEnvironmentManager.shared().getShowRegistrationRewards()) {
            // rewards
            this.rewardsEditText = inflatedView.findViewById(R.id.rewardsEditText);
            this.rewardsLayout = inflatedView.findViewById(R.id.rewardsLayout);
            this.rewardsEnteredCheckMark = inflatedView.findViewById(R.id.rewards_entered_checkmark);
            this.rewardsLayout.setVisibility(View.VISIBLE);
            // setFilters replaces any filters defined in the layout, leaving only the
            // environment's maximum rewards length.
            this.rewardsEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(WHEnvironmentManager.shared().getMaxRewardsLength())});
            this.rewardsEditText.setText(WHACDataStorageManager.shareManager(this.getContext()).getRewardsNumber());
            // The check mark shown at setup reflects only whether a rewards number was stored, not
            // whether it meets the minimum length.
            if(WHACDataStorageManager.shareManager(this.getContext()).getRewardsNumber().equalsIgnoreCase("")) {
                this.rewardsEnteredCheckMark.setVisibility(View.GONE);
            } else {
                this.rewardsEnteredCheckMark.setVisibility(View.VISIBLE);
            }
            this.rewardsEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence toParse, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable toParse) {
                    if (getActivity().getCurrentFocus() == rewardsEditText) {
                        // Text shorter than the minimum stores an empty string. For example, with
                        // a minimum of 5, "1234" stores "" and hides the check mark, while "12345"
                        // is stored and shows it.
                        if (toParse.toString().length() >= WHEnvironmentManager.shared().getMinRewardsLength()) {
                            rewardsEnteredCheckMark.setVisibility(View.VISIBLE);
                            WHACDataStorageManager.shareManager(getContext()).setRewardsNumber(toParse.toString());
                        } else {
                            rewardsEnteredCheckMark.setVisibility(View.GONE);
                            WHACDataStorageManager.shareManager(getContext()).setRewardsNumber("");
                        }
                    }
                }
            });
        }
    }

    private void setupPhoneEntryViews(View inflatedView) {
        this.mobileNumberEnteredCheckMark = inflatedView.findViewById(R.id.mobile_number_entered_checkmark);
        this.mobileEditText = inflatedView.findViewById(R.id.phoneEditText);
        this.mobileEditText.addTextChangedListener(new TextWatcher() {
            // Holds the field length captured just before each edit, so afterTextChanged can tell
            // whether the text grew or shrank.
            int previousLength = 0;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                previousLength = mobileEditText.length();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if(getActivity().getCurrentFocus() == mobileEditText) {

                    // When the text grew, add the phone formatting characters if necessary
                    if (previousLength < s.length()) {
                        WHUtility.addPhoneCharacterAtPositionIfNecessary(mobileEditText.getSelectionStart(), s);
                    }

                    // The number is saved before the check mark and nav button are updated, so any
                    // check that reads the stored value sees the current edit.
                    savePhoneData();
                    showPhoneCheckMarkIfNeeded();
                    updateNavButtonStatus();
                }
            }
        });

        // preset saved phone number
        String mobileNumber = WHACDataStorageManager.shareManager(this.getContext()).getMobileNumberString();
        if(!WHUtility.isEmpty(mobileNumber)) {
            mobileNumber = WHUtility.addPhoneCharactersToCleanedMobileNumber(mobileNumber);
            this.mobileEditText.setText(mobileNumber);
        }
    }

    /**
     * Sets up the PIN entry views; the hint depends on whether the password type is NUMERIC or ALPHANUMERIC.
     */
    private void setupPinEntryViews(View inflatedView) {
        this.pinEditText = inflatedView.findViewById(R.id.pinEditText);
        this.pinEnteredCheckMark = inflatedView.findViewById(R.id.pin_entered_checkmark);
        // Unlike the email and phone watchers, this one has no focus check, so the preset PIN
        // below is validated and saved as soon as it is set.
        this.pinEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A lone "0" is cleared. setText re-enters this watcher with the empty text, and
                // then the outer call goes on to save the empty PIN as well.
                if(pinEditText.getText() != null && pinEditText.getText().toString().equals("0"))
                    pinEditText.setText("");

                savePinData();
                showPinCheckMarkIfNeeded();
                updateNavButtonStatus();
            }
        });

        // Set hint based on environment password type.
        String pinHint = getString(R.string.hints_ac_enter_pin_format_alphanumeric);
        if (WHEnvironmentManager.shared().isPasswordTypeNumeric()) {
            pinHint = getString(R.string.hints_ac_enter_pin_format_numeric);

            // Only allow numeric input if the environment is numeric password type only.
            pinEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        }

        pinEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(WHEnvironmentManager.shared().getMaxPasswordCharacters())});
        // The hint template receives the minimum and then the maximum. For example, with a minimum
        // of 4 and a maximum of 8, the hint is formatted with 4 and 8, in that order.
        String formattedHint = String.format(pinHint, WHEnvironmentManager.shared().getMinPasswordCharacters(), WHEnvironmentManager.shared().getMaxPasswordCharacters());

        TextInputLayout inputLayout = inflatedView.findViewById(R.id.input_layout_pin);
        inputLayout.setHint(formattedHint);

        // preset saved PIN
        String password = WHACDataStorageManager.shareManager(this.getContext()).getPassword();
        if(!WHUtility.isEmpty(password)) {
            this.pinEditText.setText(password);
        }
    }

    private void setupSSNEntryViews(View inflatedView) {
        this.ssnEditText = inflatedView.findViewById(R.id.ssnEditText);
        this.ssnEnteredCheckMark = inflatedView.findViewById(R.id.ssn_entered_checkmark);
        // Like the PIN watcher, this one reacts to every change regardless of focus, including the
        // preset below.
        this.ssnEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                saveSSNData();
                showSSNCheckMarkIfNeeded();
                updateNavButtonStatus();
            }
        });

        // preset saved last 4 digits
        String ssnString = WHACDataStorageManager.shareManager(this.getContext()).getSSNString();
        if(!WHUtility.isEmpty(ssnString)) {
            this.ssnEditText.setText(ssnString);
        }
    }

    private void showEmailCheckMarkIfNeeded() {
        // INVISIBLE keeps the check mark's space in the layout, unlike the rewards check mark,
        // which uses GONE. Each method hides first and then shows only on valid text.
        this.emailEnteredCheckMark.setVisibility(View.INVISIBLE);
        this.isEmailEntered = false;

        if (this.emailEditText.getText() != null && WHACUtility.isValidEmail(this.emailEditText.getText().toString())) {
            this.emailEnteredCheckMark.setVisibility(View.VISIBLE);
            this.isEmailEntered = true;
        }
    }

    private void showPhoneCheckMarkIfNeeded() {
        this.mobileNumberEnteredCheckMark.setVisibility(View.INVISIBLE);
        this.isMobileNumberEntered = false;

        if (this.mobileEditText.getText() != null && WHACUtility.isValidPhoneNumber(this.mobileEditText.getText().toString())) {
            this.mobileNumberEnteredCheckMark.setVisibility(View.VISIBLE);
            this.isMobileNumberEntered = true;
        }
    }

    private void showPinCheckMarkIfNeeded() {
        this.pinEnteredCheckMark.setVisibility(View.INVISIBLE);
        this.isPinEntered = false;

        if (this.pinEditText.getText() != null && WHACUtility.isValidPassword(this.pinEditText.getText().toString())) {
            this.pinEnteredCheckMark.setVisibility(View.VISIBLE);
            this.isPinEntered = true;
        }
    }

    private void showSSNCheckMarkIfNeeded() {
        this.ssnEnteredCheckMark.setVisibility(View.INVISIBLE);
        this.isSSNEntered = false;

        if (this.ssnEditText.getText() != null && WHACUtility.isValidFourDigitSSN(this.ssnEditText.getText().toString())) {
            this.ssnEnteredCheckMark.setVisibility(View.VISIBLE);
            this.isSSNEntered = true;
        }
    }

    /**
     * Refreshes the four validated fields. The rewards check mark is not part of this refresh.
     */
    private void showCheckMarkIfNeeded() {
        this.showEmailCheckMarkIfNeeded();
        this.showPhoneCheckMarkIfNeeded();
        this.showPinCheckMarkIfNeeded();
        this.showSSNCheckMarkIfNeeded();
    }

    private void unmaskContentString(EditText viewWithString) {
        // Clearing the transformation method shows the text in plain form. Moving the selection to
        // the end puts the cursor after the last character again.
        viewWithString.setTransformationMethod(null);
        viewWithString.setSelection(viewWithString.getText().length());
    }

    private void maskContentString(EditText viewWithString) {
        viewWithString.setTransformationMethod(new PasswordTransformationMethod());
        viewWithString.setSelection(viewWithString.getText().length());
    }

    /**
     * Invalid text is stored as an empty string, so the manager never holds a partial or malformed
     * email from a half-typed address.
     */
    private void saveEmailData() {
        String email = this.emailEditText.getText().toString();
        if(!WHACUtility.isValidEmail(email)) {
            email = "";
        }

        WHACManager.shareManager(this.getContext()).setEmail(email);
    }

    private void savePhoneData() {
        String mobileNumber = this.mobileEditText.getText().toString();
        if(!WHACUtility.isValidPhoneNumber(mobileNumber)) {
            mobileNumber = "";
        }

        // Cleaning runs after validation, so a valid formatted number is stored without its
        // formatting characters, and an invalid one is stored as the cleaned empty string.
        mobileNumber = WHUtility.cleanMobileNumber(mobileNumber);

        WHACManager.shareManager(this.getContext()).setMobileNumber(mobileNumber);
    }

    private void savePinData() {
        String pin = this.pinEditText.getText().toString();
        if(!WHACUtility.isValidPassword(pin)) {
            pin = "";
        }

        WHACManager.shareManager(this.getContext()).setPassword(pin);
    }

    private void saveSSNData() {
        String ssn = this.ssnEditText.getText().toString();
        if(!WHACUtility.isValidFourDigitSSN(ssn)) {
            ssn = "";
        }

        WHACManager.shareManager(this.getContext()).setSSNString(ssn);
    }
}
