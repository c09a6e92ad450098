/*
 * Shows the newly created account ID and, when Continue is pressed, sends an
 * account-creation-finished analytics event and signs the user in. Signing in records the account
 * number in WHUserInfo, then starts WHLoginActivity with an auto-login flag and the chosen
 * password, and finishes the hosting activity. The account-creation data is deleted only after the
 * ID and password have been read from it.
 */
package com.wh.us.activities.signup;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.awi.cbscore.R;
import com.wh.us.activities.WHLoginActivity;
import com.wh.us.activities.base.WHBaseAccountCreationFragment;
import com.wh.us.model.manager.WHACManager;
import com.wh.us.model.manager.WHUserInfo;
import com.wh.us.utils.WHUtility;
import com.wh.us.utils.analytics.WHAnalyticsManager;

public class WHACFinalStepFragment extends WHBaseAccountCreationFragment {
    private TextView accountNumber;
    private Button continueButton;

    @SuppressWarnings("ConstantConditions")
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View inflatedView = inflater.inflate(R.layout.fragment_wh_ac_final_step, container, false);

        this.setupContinueButton(inflatedView);
        this.setupAccountNumber(inflatedView);
        return inflatedView;
    }

    private void setupAccountNumber(View inflatedView) {
        // User information
        String awID = WHACManager.shareManager(this.getContext()).getAwID();
        // When WHUtility.isEmpty reports the ID as empty, it is replaced with an empty string
        // before being formatted into the account-ID text.
        if(WHUtility.isEmpty(awID)) {
            awID = "";
        }

        this.accountNumber = inflatedView.findViewById(R.id.ac_user_awid);
        this.accountNumber.setText(this.getString(R.string.ac_account_id, awID));
    }

    private void setupContinueButton(View inflatedView) {
        this.continueButton = inflatedView.findViewById(R.id.ac_final_step_button);
        this.continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // send account creation done analytics event
                WHAnalyticsManager.shareManager(getContext()).createAndUploadAccountCreationFinishedEvent();

                autoLoginUser();
            }
        });
    }

    /** Start the login activity with auto login extras, and clean all account creation related cache. */
    private void autoLoginUser() {
        // Login the user, and finish the activity which includes this fragment.
        WHUserInfo.shared().setAccountNumber(WHACManager.shareManager(this.getContext()).getAwID());
        // The password goes to the login activity as an intent extra, next to auto_login set to
        // true.
        Intent restartIntent = new Intent(this.getActivity(), WHLoginActivity.class);
        restartIntent.putExtra("auto_login", true);
        restartIntent.putExtra("password", WHACManager.shareManager(this.getContext()).getPassword());
        this.startActivity(restartIntent);
        // The hosting activity is finished, so the account-creation screens are not left behind
        // the login activity.
        this.getActivity().finish();

        // delete the ac data because we are done
        WHACManager.shareManager(this.getContext()).deleteAllAccountCreationData();
    }
}
