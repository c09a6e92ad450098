/*
 * Polls the account registration status every five seconds and moves on once an account id is
 * available, or shows the failure message when the check reports an error. onResume creates a
 * fresh status downloader and restarts the timer, and onStop cancels it. The downloader answers
 * through dataRefreshDidFinish and dataRefreshWithError, which read their results from WHACManager
 * rather than from the callback arguments.
 */
package com.wh.us.activities.signup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.awi.cbscore.R;
import com.wh.us.activities.base.WHBaseAccountCreationFragment;
import com.wh.us.interfaces.WHDataRefreshListener;
import com.wh.us.model.WHACRegistrationStatus;
import com.wh.us.model.manager.WHACManager;
import com.wh.us.model.manager.WHDataStorageManager;
import com.wh.us.utils.WHUtility;
import com.wh.us.utils.analytics.WHAnalyticsManager;

import java.util.Timer;
import java.util.TimerTask;

public class WHACRegistrationStatusFragment extends WHBaseAccountCreationFragment implements WHDataRefreshListener {

    private LinearLayout statusProcessingLayout;
    private TextView failureProcessingAccountTextView;
    private Button acceptFailureButton;
    private WHACRegistrationStatus registrationStatus;
    /**
     * java.util.Timer runs its tasks on its own background thread, so each status download starts
     * off the main thread.
     */
    private Timer statusCheckTimer;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_wh_ac_status, container, false);

        statusProcessingLayout = (LinearLayout) rootView.findViewById(R.id.ac_status_processing);
        failureProcessingAccountTextView = (TextView) rootView.findViewById(R.id.ac_failure_processing_account);
        setupFailureButton(rootView);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // A new downloader is made on every resume, and the timer task reads this field on each
        // tick.
        registrationStatus = new WHACRegistrationStatus(this, getActivity());

        initiateRegistrationCheckProcess();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (statusCheckTimer != null) {
            statusCheckTimer.cancel();
        }
    }

    private void initiateRegistrationCheckProcess() {

        // Any earlier timer is cancelled first so only one timer polls at a time.
        if (statusCheckTimer != null) {
            statusCheckTimer.cancel();
        }
        statusCheckTimer = new Timer();
        // Delay 0 runs the first check immediately, then every 5000 ms until an answer cancels the
        // timer or onStop runs.
        statusCheckTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                registrationStatus.downloadRegistrationStatus();
            }
        }, 0, 5000);
    }

    private void setupFailureButton(View rootView) {
        acceptFailureButton = (Button) rootView.findViewById(R.id.accept_failure_button);
        acceptFailureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WHAnalyticsManager.shareManager(getContext()).createAndUploadAccountCreationRejectedEvent();
                // Stored account creation data is deleted before leaving, so a fresh sign-up
                // starts from the beginning.
                WHACManager.shareManager(getContext()).deleteAllAccountCreationData();
                ((WHACActivity)getActivity()).navigateToSplash();
            }
        });
    }

    @Override
    public void dataRefreshWithError(int errorCode, String identifyingTag) {

        if (!WHUtility.isFragmentReadyToHandleViewUpdates(getActivity(), this)) {
            return;
        }

        displayRegistrationErrorLayout();
        // Any error ends polling; the user leaves only through the accept button.
        statusCheckTimer.cancel();
    }

    private void displayRegistrationErrorLayout() {
        statusProcessingLayout.setVisibility(View.GONE);

        String registrationErrorMessage = WHACManager.shareManager(getContext()).getApprovalErrorMessage();

        if (registrationErrorMessage != null) {
            failureProcessingAccountTextView.setText(registrationErrorMessage);
        }
        failureProcessingAccountTextView.setVisibility(View.VISIBLE);
        acceptFailureButton.setVisibility(View.VISIBLE);
    }


    @Override
    public void dataRefreshStart(String identifyingTag) {

    }

    @Override
    public void dataRefreshDidFinish(String identifyingTag) {

        if (!WHUtility.isFragmentReadyToHandleViewUpdates(getActivity(), this)) {
            return;
        }

        String awid = WHACManager.shareManager(getContext()).getAwID();
        // A null id means the account is still processing, so polling continues; once present the
        // timer stops, the id is saved and the flow moves to sign-up page 7.
        if (awid != null) {
            statusCheckTimer.cancel();
            WHDataStorageManager.shareManager(getContext()).setAccountId(awid);
            ((WHACActivity)getActivity()).navigateToSignUpPage(7);
            WHAnalyticsManager.shareManager(getContext()).createApprovalRegistrationEvent(awid);
        }
    }
}
