/*
 * Builds the account-creation approval screen from data held by the WHACManager singleton.
 * onCreateView inflates the layout, then fills the approval message with the first name and ID,
 * reveals the promo code message only when a promo code is stored, and wires the next button. The
 * button logs an analytics event and moves to sign-up page 8, but only when the host activity is a
 * WHACActivity.
 */
package com.wh.us.activities.signup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.awi.cbscore.R;
import com.wh.us.activities.base.WHBaseAccountCreationFragment;
import com.wh.us.model.manager.WHACManager;
import com.wh.us.utils.WHUtility;
import com.wh.us.utils.analytics.WHAnalyticsManager;

public class WHACApprovedFragment extends WHBaseAccountCreationFragment {

    private TextView approvedMessage;

    private TextView promoCodeMessage;

    private Button nextButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_wh_ac_approved, container, false);

        setupDisplayMessage(rootView);
        setupPromoMessage(rootView);
        setupNextButton(rootView);

        return rootView;
    }

    private void setupDisplayMessage(View rootView) {

        String firstName = WHACManager.shareManager(getContext()).getFirstNameString();
        String AWID = WHACManager.shareManager(getContext()).getAwID();

        // Replace null or empty values with empty strings
        if (WHUtility.isEmpty(firstName)) {
            firstName = "";
        }
        if (WHUtility.isEmpty(AWID)) {
            AWID = "";
        }

        approvedMessage = (TextView) rootView.findViewById(R.id.ac_approved_message);
        // Both values fill the format string's two placeholders; blank substitution keeps a
        // literal "null" out of the text.
        approvedMessage.setText(getString(R.string.account_creation_approved_message, firstName, AWID));
    }

    private void setupPromoMessage(View rootView) {
        String promoCode = WHACManager.shareManager(getContext()).getPromoCode();
        // With no promo code the message view is left at whatever visibility the layout gives it.
        if (WHUtility.isEmpty(promoCode)) {
            return;
        }

        promoCodeMessage = (TextView)rootView.findViewById(R.id.ac_approved_promo_code_message);
        promoCodeMessage.setVisibility(View.VISIBLE);
    }

    private void setupNextButton(View rootView) {
        nextButton = (Button) rootView.findViewById(R.id.ac_approved_next_button);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This check also fails when the fragment is detached and getActivity() is null,
                // so the click then does nothing.
                if (getActivity() instanceof WHACActivity) {
                    WHAnalyticsManager.shareManager(getContext()).createAndUploadAccountCreationApprovedEvent();
                    ((WHACActivity)getActivity()).navigateToSignUpPage(8);
                }
            }
        });
    }
}
