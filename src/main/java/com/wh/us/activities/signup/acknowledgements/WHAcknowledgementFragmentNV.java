/*
 * Shows a single acknowledgement checkbox. Its label carries two links, one to the terms and one
 * to the privacy policy, and each opens a modal web view. The box is restored from WHACManager's
 * overall accepted flag. Each toggle writes both that flag and per-box value 1, then refreshes the
 * contact-info fragment's nav button. A link click tells a hosting WHACActivity to ignore splash
 * navigation, and onResume clears that again.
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

public class WHAcknowledgementFragmentNV extends WHBaseAcknowledgementFragment {
    private CheckBox ackOneCheckBox;
    private TextView ackOneCheckBoxTextView;
    private TextView ackTwoCheckBoxTextView;
    private CheckBox ackTwoCheckBox;

    public WHAcknowledgementFragmentNV() {
        // Required empty public constructor
    }

    /**
     * Supplies the contact-info fragment that the checkbox listener calls.
     */
    public WHAcknowledgementFragmentNV(WHACContactInfoFragment contactInfoFragment) {
        this.contactInfoFragment = contactInfoFragment;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Dismiss keyboard, if visible
        View view = getActivity().getCurrentFocus();
        if(view != null) { WHUtility.hideKeyboard(getContext(), view); }

        // Undoes the setting a link click applied before it left for the web view.
        if(getActivity() instanceof WHACActivity) {
            WHACActivity acActivity = (WHACActivity)getActivity();
            acActivity.setIgnoreShouldNavigateToSplash(false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Dismiss keyboard, if visible
        View view = getActivity().getCurrentFocus();
        if(view != null) { WHUtility.hideKeyboard(getContext(), view); }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_wh_ac_contact_info_ack_nv, container, false);

        ackOneCheckBox = (CheckBox)view.findViewById(R.id.ackOneCheckbox);

        // The listener is attached before the restore below. As a result, that setChecked call
        // runs the listener whenever it changes the box's state: it writes the same values back
        // and calls updateNavButtonStatus while the view is still being created.
        ackOneCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                saveTermsData();
                WHACManager.shareManager(getContext()).setTosCheckedValue(1, checked);
                contactInfoFragment.updateNavButtonStatus();
            }
        });

        // Restores from the overall accepted flag rather than from per-box value 1, unlike the
        // four-box variant.
        ackOneCheckBox.setChecked(WHACManager.shareManager(getContext()).isTosAccepted());
        setupIAgreePrivacyCheckBoxText(view);

        return view;
    }


    private void saveTermsData() {
        // With only one box, the overall flag is simply that box's state.
        WHACManager.shareManager(getContext()).setTosAccepted(ackOneCheckBox.isChecked());
    }

    private void setupIAgreePrivacyCheckBoxText(View view) {
        this.ackOneCheckBoxTextView = (TextView)view.findViewById(R.id.ackOneCheckBoxText);

        // Create a complex string for colorized, clickable portion of terms and service
        SpannableStringBuilder sb = new SpannableStringBuilder(getString(R.string.i_agree));
        String displayTitleTextTermsAndService = getString(R.string.terms_and_service);
        String displayTitleTextPrivacyPolicy = getString(R.string.privacy_policy);
        sb.append(displayTitleTextTermsAndService);
        // Each span is set right after its text is appended, so length minus label length marks
        // exactly that label. For example, an 8-character lead, 16-character terms label,
        // 9-character joiner and 14-character privacy label give spans 8 to 24 and 33 to 47.
        sb.setSpan(createLegalLandingClickableSpan(displayTitleTextTermsAndService),
                sb.length() - displayTitleTextTermsAndService.length(), sb.length(), 0);
        sb.append(getString(R.string.and_the));
        sb.append(displayTitleTextPrivacyPolicy);
        sb.setSpan(createLegalPrivacyLandingClickableSpan(displayTitleTextPrivacyPolicy),
                sb.length() - displayTitleTextPrivacyPolicy.length(), sb.length(), 0);

        // Required so that taps on either span reach its onClick.
        this.ackOneCheckBoxTextView.setMovementMethod(LinkMovementMethod.getInstance()); // Required for click
        this.ackOneCheckBoxTextView.setText(sb, TextView.BufferType.SPANNABLE);
    }

    private ClickableSpan createLegalLandingClickableSpan(final String displayTitleText) {
        // The terms URL is captured when the span is built, not when it is clicked.
        final String legalLandingPageUrl = WHEnvironmentManager.shared().getTermsUrl();
        ClickableSpan span = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if(getActivity() instanceof WHACActivity) {
                    WHACActivity acActivity = (WHACActivity) getActivity();
                    acActivity.setIgnoreShouldNavigateToSplash(true);
                }
                Intent intent = new Intent(getContext(), WHModalWebViewActivity.class);
                intent.putExtra("ACTIVITY_URL_KEY_FOR_INTENT", legalLandingPageUrl);
                intent.putExtra("ACTIVITY_TITLE_KEY_FOR_INTENT", displayTitleText);
                getContext().startActivity(intent);
            }
        };
        return span;
    }

    private ClickableSpan createLegalPrivacyLandingClickableSpan(final String displayTitleText) {
        // The privacy policy URL is likewise captured at build time.
        final String legalLandingPageUrl = WHEnvironmentManager.shared().getPrivacyPolicyUrl();
        ClickableSpan span = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if(getActivity() instanceof WHACActivity) {
                    WHACActivity acActivity = (WHACActivity) getActivity();
                    acActivity.setIgnoreShouldNavigateToSplash(true);
                }
                Intent intent = new Intent(getContext(), WHModalWebViewActivity.class);
                intent.putExtra("ACTIVITY_URL_KEY_FOR_INTENT", legalLandingPageUrl);
                intent.putExtra("ACTIVITY_TITLE_KEY_FOR_INTENT", displayTitleText);
                getContext().startActivity(intent);
            }
        };
        return span;
    }
}
