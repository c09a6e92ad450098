/*
 * Shows three acknowledgement checkboxes in the sign-up contact-info flow, restores each one's
 * state from the WHACManager shared manager, and writes changes back to it. Each toggle recomputes
 * an overall accepted flag, which is true only when all three are checked, stores that box's own
 * value in slots 1 to 3, and asks the owning contact-info fragment to refresh its navigation
 * buttons. Two labels each carry one tappable link, to the terms page or to the privacy page. A
 * tap opens that page in a modal web view after raising the activity's ignore-splash flag, and
 * onResume lowers the flag again.
 */
package com.wh.us.activities.signup.acknowledgements;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.awi.cbscore.R;
import com.wh.us.activities.WHModalWebViewActivity;
import com.wh.us.activities.base.WHBaseAcknowledgementFragment;
import com.wh.us.activities.signup.WHACActivity;
import com.wh.us.activities.signup.WHACContactInfoFragment;
import com.wh.us.model.manager.WHACManager;
import com.wh.us.model.manager.WHEnvironmentManager;
import com.wh.us.utils.WHUtility;

/**
 * Gets contactInfoFragment from the base acknowledgement fragment and calls it after every
 * checkbox change.
 */
public class WHAcknowledgementFragmentIA extends WHBaseAcknowledgementFragment {
    
    /**
     * All three checkbox fields are set in onCreateView and read together in saveTermsData, so
     * they must exist before any listener fires.
     */
    private CheckBox iAgreeCheckBox;
    private CheckBox iAgreePrivacyCheckBox;
    private CheckBox iAgreeProhibitedCheckBox;
    /**
     * Label for the terms checkbox; setupIAgreeCheckBoxText fills it.
     */
    private TextView iAgreeCheckBoxTextView;
    /**
     * Label for the privacy checkbox; setupIAgreePrivacyCheckBoxText fills it.
     */
    private TextView iAgreePrivacyCheckBoxTextView;
    private TextView iAgreeProhibitedCheckBoxTextView;

    public WHAcknowledgementFragmentIA() {
        // Required empty public constructor
    }

    /**
     * Stores the parent contact-info fragment whose updateNavButtonStatus each listener calls.
     */
    public WHAcknowledgementFragmentIA(WHACContactInfoFragment contactInfoFragment){
        this.contactInfoFragment = contactInfoFragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hides the soft keyboard if any view in the activity still has focus, such as a text
        // field from an earlier sign-up step.
        View view = getActivity().getCurrentFocus();
        if(view != null) {
            WHUtility.hideKeyboard(getContext(), view);
        }
        // Sets back to false the flag that a link tap set to true, once the user is back on this
        // fragment.
        if(getActivity() instanceof WHACActivity){
            ((WHACActivity) getActivity()).setIgnoreShouldNavigateToSplash(false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the keyboard as the fragment leaves the foreground, for example when a legal page
        // opens over it.
        View view = getActivity().getCurrentFocus();
        if(view != null) {
            WHUtility.hideKeyboard(getContext(), view);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_wh_ac_contact_info_ack_ia, container, false);

        iAgreeCheckBox = view.findViewById(R.id.iAgreeCheckBox);
        iAgreePrivacyCheckBox = view.findViewById(R.id.iAgreePrivacyCheckBox);
        iAgreeProhibitedCheckBox = view.findViewById(R.id.iAgreeProhibitedCheckBox);


        // States are restored before the listeners are attached; attaching them first would make
        // these calls fire saves and nav updates during setup.
        iAgreeCheckBox.setChecked(WHACManager.shareManager(getContext()).getTosCheckedValue(1));
        iAgreePrivacyCheckBox.setChecked(WHACManager.shareManager(getContext()).getTosCheckedValue(2));
        iAgreeProhibitedCheckBox.setChecked(WHACManager.shareManager(getContext()).getTosCheckedValue(3));

        // The box already shows its new state when this runs, so saveTermsData reads it. Slot 1 is
        // written next, and the parent refreshes its buttons only after both writes.
        iAgreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                saveTermsData();
                WHACManager.shareManager(getContext()).setTosCheckedValue(1, isChecked);
                contactInfoFragment.updateNavButtonStatus();

            }
        });

        // Same order as the terms box, for slot 2.
        iAgreePrivacyCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                saveTermsData();
                WHACManager.shareManager(getContext()).setTosCheckedValue(2, isChecked);
                contactInfoFragment.updateNavButtonStatus();
            }
        });

        // Same order, for slot 3.
        iAgreeProhibitedCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                saveTermsData();
                WHACManager.shareManager(getContext()).setTosCheckedValue(3, isChecked);
                contactInfoFragment.updateNavButtonStatus();
            }
        });


        // Each label is built separately; neither call changes the checkbox states.
        setupIAgreeCheckBoxText(view);
        setupIAgreePrivacyCheckBoxText(view);

        return view;
    }

    private void saveTermsData() {
        // Accepted is stored as true only when all three boxes are checked. Example: terms and
        // privacy checked but the third box unchecked gives false; checking it gives true.
        if(iAgreeCheckBox.isChecked() == true && iAgreePrivacyCheckBox.isChecked() == true && iAgreeProhibitedCheckBox.isChecked() == true) {
            WHACManager.shareManager(getContext()).setTosAccepted(true);
        } else {
            WHACManager.shareManager(getContext()).setTosAccepted(false);
        }
    }

    private void setupIAgreePrivacyCheckBoxText(View view) {
        // i agree label
        iAgreePrivacyCheckBoxTextView = (TextView) view.findViewById(R.id.iAgreePrivacyCheckBoxText);

        // setup partial string clickable spans
        SpannableStringBuilder spanStringBuilder = new SpannableStringBuilder(getString(R.string.i_agree));

        // privacy policy
        String privacyPolicyText = getString(R.string.privacy_policy);
        spanStringBuilder.append(privacyPolicyText);
        // The span starts at the length after appending minus the privacy text's length. Example:
        // a 10-character prefix plus a 14-character policy name gives a length of 24, so the span
        // covers 10 to 24 and the prefix stays plain.
        spanStringBuilder.setSpan(createLegalPrivacyLandingClickableSpan(privacyPolicyText), spanStringBuilder.length() - privacyPolicyText.length(), spanStringBuilder.length(), 0);

        // Without LinkMovementMethod, taps on the label would not reach the ClickableSpan.
        iAgreePrivacyCheckBoxTextView.setMovementMethod(LinkMovementMethod.getInstance());
        iAgreePrivacyCheckBoxTextView.setText(spanStringBuilder, TextView.BufferType.SPANNABLE);
    }

    private void setupIAgreeCheckBoxText(View view) {
        // i agree label
        iAgreeCheckBoxTextView = (TextView) view.findViewById(R.id.iAgreeCheckBoxText);

        // setup partial string clickable spans
        SpannableStringBuilder spanStringBuilder = new SpannableStringBuilder(getString(R.string.i_agree));

        // terms and condition
        String termsAndConditionText = getString(R.string.terms_and_service);
        spanStringBuilder.append(termsAndConditionText);
        // Same index arithmetic as the privacy label, so only the terms text can be tapped and the
        // shared prefix stays plain.
        spanStringBuilder.setSpan(createLegalLandingClickableSpan(termsAndConditionText), spanStringBuilder.length() - termsAndConditionText.length(), spanStringBuilder.length(), 0);

        iAgreeCheckBoxTextView.setMovementMethod(LinkMovementMethod.getInstance());
        iAgreeCheckBoxTextView.setText(spanStringBuilder, TextView.BufferType.SPANNABLE);
    }

    private ClickableSpan createLegalLandingClickableSpan(final String displayTitleText) {
        // The terms URL is captured when the label is built, not when the link is tapped.
        final String legalLandingPageUrl = WHEnvironmentManager.shared().getTermsUrl();

        return new ClickableSpan() {
            @Override
            public void onClick(View textView) {

                // The flag is set before the web view launches, so it is already true when this
                // activity pauses; onResume clears it.
                if(getActivity() instanceof WHACActivity){
                    ((WHACActivity) getActivity()).setIgnoreShouldNavigateToSplash(true);
                }
                Intent intent = new Intent(getContext(), WHModalWebViewActivity.class);
                // These extra keys must match the ones WHModalWebViewActivity reads; the link text
                // is passed on as the page title.
                intent.putExtra("ACTIVITY_URL_KEY_FOR_INTENT", legalLandingPageUrl);
                intent.putExtra("ACTIVITY_TITLE_KEY_FOR_INTENT", displayTitleText);
                getContext().startActivity(intent);
            }
        };
    }

    private ClickableSpan createLegalPrivacyLandingClickableSpan(final String displayTitleText) {
        // Same as the terms span, but it reads the privacy policy URL, which is also fixed when
        // the span is created.
        final String legalLandingPageUrl = WHEnvironmentManager.shared().getPrivacyPolicyUrl();

        return new ClickableSpan() {
            @Override
            public void onClick(View textView) {

                if(getActivity() instanceof WHACActivity){
                    ((WHACActivity) getActivity()).setIgnoreShouldNavigateToSplash(true);
                }
                Intent intent = new Intent(getContext(), WHModalWebViewActivity.class);
                intent.putExtra("ACTIVITY_URL_KEY_FOR_INTENT", legalLandingPageUrl);
                intent.putExtra("ACTIVITY_TITLE_KEY_FOR_INTENT", displayTitleText);
                getContext().startActivity(intent);
            }
        };
    }
}
