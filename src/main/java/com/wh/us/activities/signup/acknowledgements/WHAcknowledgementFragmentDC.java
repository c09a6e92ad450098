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
 * Inherits the contactInfoFragment field from the base acknowledgement fragment; every checkbox
 * listener notifies that fragment.
 */
public class WHAcknowledgementFragmentDC extends WHBaseAcknowledgementFragment {
    /**
     * The checkbox fields are assigned in onCreateView and read by saveTermsData, so saveTermsData
     * works only after the view has been inflated.
     */
    private CheckBox ackOneCheckBox;
    private CheckBox ackTwoCheckBox ;
    private CheckBox ackThreeCheckBox;
    private CheckBox ackFourCheckBox;
    /**
     * Label next to the first checkbox; its spanned text holds both the terms link and the privacy
     * link.
     */
    private TextView ackOneCheckBoxTextView;

    public WHAcknowledgementFragmentDC() {
        // Required empty public constructor
    }

    /**
     * Stores the contact-info fragment whose updateNavButtonStatus runs after every checkbox
     * change.
     */
    public WHAcknowledgementFragmentDC(WHACContactInfoFragment contactInfoFragment){
        this.contactInfoFragment = contactInfoFragment;
    }
    @Override
    public void onResume() {
        super.onResume();
        // If any view in the activity still has focus, for example a text field from an earlier
        // step, hide the soft keyboard.
        View view = getActivity().getCurrentFocus();
        if(view != null) {
            WHUtility.hideKeyboard(getContext(), view);
        }
        // This pairs with the link handlers below, which set the flag to true before they open a
        // legal page; resuming here sets it back to false.
        if(getActivity() instanceof WHACActivity){
            ((WHACActivity) getActivity()).setIgnoreShouldNavigateToSplash(false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the keyboard again as the fragment leaves the foreground, for example when a legal
        // page opens on top of it.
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

        View view = inflater.inflate(R.layout.fragment_wh_ac_contact_info_ack_dc, container, false);

        ackOneCheckBox = view.findViewById(R.id.ackOneCheckbox);
        ackTwoCheckBox = view.findViewById(R.id.ackTwoCheckBox);
        ackThreeCheckBox = view.findViewById(R.id.ackThreeCheckBox);
        ackFourCheckBox = view.findViewById(R.id.ackFourCheckBox);

        // The saved states are restored before any listener is attached, so these setChecked calls
        // do not trigger saves or nav-button updates.
        ackOneCheckBox.setChecked(WHACManager.shareManager(getContext()).getTosCheckedValue(1));
        ackTwoCheckBox.setChecked(WHACManager.shareManager(getContext()).getTosCheckedValue(2));
        ackThreeCheckBox.setChecked(WHACManager.shareManager(getContext()).getTosCheckedValue(3));
        ackFourCheckBox.setChecked(WHACManager.shareManager(getContext()).getTosCheckedValue(4));

        // When this fires, the box already holds its new state, so saveTermsData sees it. Then
        // slot 1 is written, and only then is the parent told to refresh its buttons, once both
        // values are stored.
        ackOneCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                saveTermsData();
                WHACManager.shareManager(getContext()).setTosCheckedValue(1, isChecked);
                contactInfoFragment.updateNavButtonStatus();
            }
        });

        // Same order as the first box, for slot 2.
        ackTwoCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                saveTermsData();
                WHACManager.shareManager(getContext()).setTosCheckedValue(2, isChecked);
                contactInfoFragment.updateNavButtonStatus();
            }
        });

        // Same order, for slot 3.
        ackThreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                saveTermsData();
                WHACManager.shareManager(getContext()).setTosCheckedValue(3, isChecked);
                contactInfoFragment.updateNavButtonStatus();
            }
        });

        // Same order, for slot 4.
        ackFourCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                saveTermsData();
                WHACManager.shareManager(getContext()).setTosCheckedValue(4, isChecked);
                contactInfoFragment.updateNavButtonStatus();
            }
        });

        setupIAgreePrivacyCheckBoxText(view);

        return view;
    }

    /**
     * The accepted flag is true only when all four boxes are checked. Example: boxes 1 to 3
     * checked and box 4 unchecked gives false; checking box 4 then gives true, and unchecking any
     * box gives false again.
     */
    private void saveTermsData() {
        if(ackOneCheckBox.isChecked() == true && ackTwoCheckBox.isChecked() == true && ackThreeCheckBox.isChecked() == true && ackFourCheckBox.isChecked() == true) {
            WHACManager.shareManager(getContext()).setTosAccepted(true);
        } else {
            WHACManager.shareManager(getContext()).setTosAccepted(false);
        }
    }

    private void setupIAgreePrivacyCheckBoxText(View view) {
        // i agree label
        ackOneCheckBoxTextView = view.findViewById(R.id.ackOneCheckBoxText);

        // setup partial string clickable spans
        SpannableStringBuilder spanStringBuilder = new SpannableStringBuilder(getString(R.string.ack_dc_one));

        // terms of service
        String termsOfServiceText = getString(R.string.terms_and_service);
        String privacyPolicyText = getString(R.string.privacy_policy);
        spanStringBuilder.append(termsOfServiceText);
        // The span covers only the text just appended: it starts at the current length minus the
        // appended length. Example: a 20-character prefix followed by 16 characters of terms gives
        // a length of 36, so the span runs from 20 to 36. The flags argument 0 sets no span flags.
        spanStringBuilder.setSpan(createLegalLandingClickableSpan(termsOfServiceText), spanStringBuilder.length() - termsOfServiceText.length(), spanStringBuilder.length(), 0);

        // put an and inbetween
        spanStringBuilder.append(getString(R.string.and_the));

        // append privacy policy and create the clickable span
        spanStringBuilder.append(privacyPolicyText);
        // The same arithmetic is measured after the connecting phrase was appended, so this span
        // covers only the privacy text and leaves the phrase plain.
        spanStringBuilder.setSpan(createLegalPrivacyLandingClickableSpan(privacyPolicyText), spanStringBuilder.length() - privacyPolicyText.length(), spanStringBuilder.length(), 0);

        // LinkMovementMethod passes taps on the label to its ClickableSpans; without it the links
        // would not respond.
        ackOneCheckBoxTextView.setMovementMethod(LinkMovementMethod.getInstance());
        ackOneCheckBoxTextView.setText(spanStringBuilder, TextView.BufferType.SPANNABLE);
    }

    private ClickableSpan createLegalLandingClickableSpan(final String displayTitleText) {
        // The URL is read once, when the span is built, so the link keeps the environment value
        // from that moment until the view is created again.
        final String legalLandingPageUrl = WHEnvironmentManager.shared().getTermsUrl();

        return new ClickableSpan() {
            @Override
            public void onClick(View textView) {

                // The flag is raised before the web view starts, so it is already set when this
                // activity pauses.
                if(getActivity() instanceof WHACActivity){
                    ((WHACActivity) getActivity()).setIgnoreShouldNavigateToSplash(true);
                }
                Intent intent = new Intent(getContext(), WHModalWebViewActivity.class);
                // These extra keys must match the ones WHModalWebViewActivity reads. The page
                // title is the same text the user tapped.
                intent.putExtra("ACTIVITY_URL_KEY_FOR_INTENT", legalLandingPageUrl);
                intent.putExtra("ACTIVITY_TITLE_KEY_FOR_INTENT", displayTitleText);
                getContext().startActivity(intent);
            }
        };
    }

    private ClickableSpan createLegalPrivacyLandingClickableSpan(final String displayTitleText) {
        // Same pattern as the terms span, but it uses the privacy policy URL from the environment
        // manager.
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
