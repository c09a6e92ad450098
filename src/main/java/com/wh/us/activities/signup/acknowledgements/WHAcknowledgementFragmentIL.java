/*
 * Shows four acknowledgement checkboxes during sign-up, restoring each from the shared WHACManager
 * by index 1 to 4 and writing each change back under that same index. After any change it
 * recomputes an overall accepted flag, which is true only when all four boxes are checked, and
 * then asks the contact-info fragment to refresh its navigation button. The first box's label ends
 * with a clickable terms link that opens a modal web view. Before opening it, the link tells a
 * hosting WHACActivity to ignore splash navigation, and onResume clears that setting again when
 * this fragment is shown.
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

public class WHAcknowledgementFragmentIL extends WHBaseAcknowledgementFragment {
    private CheckBox ackOneCheckBox;
    private CheckBox ackTwoCheckBox;
    private CheckBox ackThreeCheckBox;
    private CheckBox ackFourCheckBox;

    private TextView ackOneCheckBoxTextView;

    public WHAcknowledgementFragmentIL() {
        // Required empty public constructor
    }

    /**
     * Supplies the contact-info fragment that every checkbox listener calls. The no-argument
     * constructor does not set it.
     */
    public WHAcknowledgementFragmentIL(WHACContactInfoFragment contactInfoFragment) {
        this.contactInfoFragment = contactInfoFragment;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Dismiss keyboard, if visible
        View view = getActivity().getCurrentFocus();
        if(view != null) { WHUtility.hideKeyboard(getContext(), view); }

        // Clears the setting a link click turns on before it opens the web view, so the activity
        // stops ignoring splash navigation once this fragment is visible again.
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
        View view = inflater.inflate(R.layout.fragment_wh_ac_contact_info_ack_il, container, false);

        this.ackOneCheckBox = (CheckBox)view.findViewById(R.id.ackOneCheckbox);
        this.ackTwoCheckBox = (CheckBox)view.findViewById(R.id.ackTwoCheckBox);
        this.ackThreeCheckBox = (CheckBox)view.findViewById(R.id.ackThreeCheckBox);
        this.ackFourCheckBox = (CheckBox)view.findViewById(R.id.ackFourCheckBox);

        // The boxes are restored before any listener is attached, so these setChecked calls do not
        // run the listeners or write the state back to the manager.
        ackOneCheckBox.setChecked(WHACManager.shareManager(getContext()).getTosCheckedValue(1));
        ackTwoCheckBox.setChecked(WHACManager.shareManager(getContext()).getTosCheckedValue(2));
        ackThreeCheckBox.setChecked(WHACManager.shareManager(getContext()).getTosCheckedValue(3));
        ackFourCheckBox.setChecked(WHACManager.shareManager(getContext()).getTosCheckedValue(4));

        // Each listener works in a fixed order. saveTermsData reads all four boxes, and isChecked
        // already reflects the new state at this point. Then the per-box value is stored, and only
        // after both writes is the nav button refreshed, so it sees the updated state.
        ackOneCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                saveTermsData();
                WHACManager.shareManager(getContext()).setTosCheckedValue(1, checked);
                contactInfoFragment.updateNavButtonStatus();
            }
        });

        ackTwoCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                saveTermsData();
                WHACManager.shareManager(getContext()).setTosCheckedValue(2, checked);
                contactInfoFragment.updateNavButtonStatus();
            }
        });

        ackThreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                saveTermsData();
                WHACManager.shareManager(getContext()).setTosCheckedValue(3, checked);
                contactInfoFragment.updateNavButtonStatus();
            }
        });

        ackFourCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                saveTermsData();
                WHACManager.shareManager(getContext()).setTosCheckedValue(4, checked);
                contactInfoFragment.updateNavButtonStatus();
            }
        });

        setupIAgreePrivacyCheckBoxText(view);

        return view;
    }

    private void saveTermsData() {
        // For example, boxes 1, 2 and 4 checked with box 3 unchecked gives false. Only all four
        // checked gives true.
        boolean tosAcceptedBool = ackOneCheckBox.isChecked() && ackTwoCheckBox.isChecked()
                && ackThreeCheckBox.isChecked() && ackFourCheckBox.isChecked();
        WHACManager.shareManager(getContext()).setTosAccepted(tosAcceptedBool);
    }

    private void setupIAgreePrivacyCheckBoxText(View view) {
        this.ackOneCheckBoxTextView = (TextView)view.findViewById(R.id.ackOneCheckBoxText);

        // Create a complex string for colorized, clickable portion of terms and service
        SpannableStringBuilder sb = new SpannableStringBuilder(getString(R.string.ack_il_one));
        String displayTitleTextTermsAndService = getString(R.string.terms_and_service);
        sb.append(displayTitleTextTermsAndService);
        // The span covers only the appended link text. For example, a 20-character lead and a
        // 16-character terms label give a span from 20 to 36. The flags value is 0.
        sb.setSpan(createLegalLandingClickableSpan(displayTitleTextTermsAndService),
                sb.length() - displayTitleTextTermsAndService.length(), sb.length(), 0);

        // LinkMovementMethod is what routes taps to ClickableSpan.onClick. Without it the label is
        // displayed but tapping the link does nothing.
        this.ackOneCheckBoxTextView.setMovementMethod(LinkMovementMethod.getInstance()); // Required for click
        this.ackOneCheckBoxTextView.setText(sb, TextView.BufferType.SPANNABLE);
    }

    private ClickableSpan createLegalLandingClickableSpan(final String displayTitleText) {
        // The URL is read once, when the span is built, not when it is clicked. A later
        // environment change only takes effect after the view is recreated.
        final String legalLandingPageUrl = WHEnvironmentManager.shared().getTermsUrl();
        ClickableSpan span = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if(getActivity() instanceof WHACActivity) {
                    WHACActivity acActivity = (WHACActivity) getActivity();
                    // This is set before the web view starts and stays set while the user is away.
                    // onResume sets it back to false on return.
                    acActivity.setIgnoreShouldNavigateToSplash(true);
                }
                Intent intent = new Intent(getContext(), WHModalWebViewActivity.class);
                // Passes the URL, and the link's own label as the page title, under these string
                // keys.
                intent.putExtra("ACTIVITY_URL_KEY_FOR_INTENT", legalLandingPageUrl);
                intent.putExtra("ACTIVITY_TITLE_KEY_FOR_INTENT", displayTitleText);
                getContext().startActivity(intent);
            }
        };
        return span;
    }

    /**
     * Builds the same kind of span as above, except that it opens the privacy policy URL instead
     * of the terms URL.
     */
    private ClickableSpan createLegalPrivacyLandingClickableSpan(final String displayTitleText) {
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
