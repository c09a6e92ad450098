/*
 * Runs the last step of account sign-up: it either submits the registration at once or, when
 * tethered registrations are on, first proves the user is inside the selected sportsbook by
 * ranging its two beacons, then asks for a selfie, then submits. onCreateView reads the selected
 * location, clears any stored selfie, builds the views and, when tethering is off, hides the outer
 * layout and submits straight away. In tethered mode onResume starts the beacon check while no
 * selfie is stored and submits once one is. The beacon scanner answers through the
 * WHRangingListener callbacks and WHACRegisterAccount answers through the WHDataRefreshListener
 * callbacks, told apart by tag. The verify, error and selfie panels are switched so that each
 * state shows its own panel, and a pending flag in WHACManager blocks a second submission.
 */
package com.wh.us.activities.signup;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.awi.cbscore.R;
import com.wh.us.action.WHACRegisterAccount;
import com.wh.us.activities.base.WHBaseAccountCreationFragment;
import com.wh.us.interfaces.WHDataRefreshListener;
import com.wh.us.interfaces.WHRangingListener;
import com.wh.us.misc.WHBeaconScanner;
import com.wh.us.model.WHSportsBookLocationTracker;
import com.wh.us.model.manager.WHACManager;
import com.wh.us.model.manager.WHEnvironmentManager;
import com.wh.us.model.object.WHSportsBookLocation;
import com.wh.us.utils.WHUtility;
import com.wh.us.utils.analytics.WHAnalyticsManager;

/**
 * Listens to two sources: the beacon scanner's pass or fail result, and tagged refresh results
 * from the registration request and the location tracker.
 */
public class WHACSubmissionFragment extends WHBaseAccountCreationFragment implements WHRangingListener, WHDataRefreshListener {

    /**
     * Handed to the WHUtility display helpers when Bluetooth or GPS is off.
     */
    private AlertDialog bluetoothDisabledAlert, locationDisabledAlert;

    private TextView sportsBookTextView;
    private TextView errorSportsBookTextView;
    private Button takeSelfieButton;
    private Button tryAgainButton;
    private LinearLayout verifyLocationLinearLayout;
    private LinearLayout errorLinearLayout;
    private LinearLayout selfieLinearLayout;

    private ProgressDialog submittingApplicationDialog;

    /**
     * Read once in onCreateView and used by onResume on every resume to run the beacon check.
     */
    private WHSportsBookLocation sportsBookLocation;
    /**
     * Read when a refresh tagged "WHSportsBookLocationTracker" finishes.
     */
    private WHSportsBookLocationTracker sportsBookLocationTracker;

    public WHACSubmissionFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wh_ac_submission, container, false);
        // Read before setupViews, because the setup methods put the location name into the verify
        // and error texts.
        sportsBookLocation = WHACManager.shareManager(getActivity()).getSelectedLocation();
        // Clearing the selfie makes the first resume in tethered mode start with the beacon check,
        // not with submission.
        WHACManager.shareManager(getActivity()).setSelfieImage(null);

        // Must run before sendRegistrationData below, which hides these panels and shows the
        // progress dialog that setup creates.
        setupViews(view);

        // Without tethering there is no location or selfie step, so the whole layout is hidden and
        // the request goes out immediately.
        if (!(WHEnvironmentManager.shared().getUseTetheredRegistrations())) {
            RelativeLayout relativeLayout = view.findViewById(R.id.outerLayout);
            relativeLayout.setVisibility(View.GONE);
            sendRegistrationData();
        }

        return view;
    }

    @Override public void onResume() {
        super.onResume();
        if(WHEnvironmentManager.shared().getUseTetheredRegistrations())
        {
            // No selfie means the location has not yet been checked; a stored selfie means the
            // user came back from taking it, so the data is submitted.
            if (WHACManager.shareManager(getActivity()).getSelfieImageB64String() == null) {
                verifyBeaconRegion(sportsBookLocation);
            }
            else{
                verifyUserInSportsBook();
            }
        }
    }

    //Setup view based on location
    private void setupViews(View view){
        setupVerifyLocationLinearLayout(view);
        setupErrorLinearLayout(view);
        setupSelfieLinearLayout(view);
        setupSubmittingApplicationDialog();
    }

    private void setupVerifyLocationLinearLayout(View view){
        verifyLocationLinearLayout = view.findViewById(R.id.verifyLocationLinearLayout);

        sportsBookTextView = view.findViewById(R.id.sportsBookTextView);
        if (sportsBookLocation != null) {
            String location = sportsBookLocation.getName();
            // Fills the verifying message with the sportsbook's name; with no location the
            // layout's own text stays.
            sportsBookTextView.setText(getString(R.string.verifying_location_dialog, location));
        }
    }

    private void setupErrorLinearLayout(View view){
        errorLinearLayout = view.findViewById(R.id.errorLinearLayout);

        errorSportsBookTextView = view.findViewById(R.id.errorSportsbookTextView);

        tryAgainButton = view.findViewById(R.id.tryAgainButton);
        tryAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((WHACActivity)getActivity()).navigateToSignUpPage(4);
            }
        });

        if (sportsBookLocation != null) {
            errorSportsBookTextView.setText(getString(R.string.error_location_beacons));
        }
    }

    private void setupSelfieLinearLayout(View view){
        selfieLinearLayout = view.findViewById(R.id.selfieLinearLayout);

        takeSelfieButton = view.findViewById(R.id.takeSelfieButton);
        takeSelfieButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cast is only safe inside WHACActivity; the analytics event is sent before
                // the selfie screen opens.
                if (getActivity() instanceof WHACActivity) {
                    WHAnalyticsManager.shareManager(getContext()).createAndUploadAccountCreationSelfieEvent();
                    ((WHACActivity) getActivity()).takeSelfie();
                }
            }
        });
    }

    private void setErrorSportsBookText(String errorMessage){
        // A location's own message is kept and the required-location note is added after three
        // line breaks, so "Closed" becomes "Closed", three newlines, then the note; otherwise the
        // generic beacon error is shown.
        if(!(WHUtility.isEmpty(errorMessage))){
             errorMessage += "\n\n\n" + getString(R.string.account_creation_required_location);
             errorSportsBookTextView.setText(errorMessage);
        }
        else{
            errorSportsBookTextView.setText(getString(R.string.error_location_beacons));
        }
    }

    private void showVerifyLocationLinearLayout(){
        verifyLocationLinearLayout.setVisibility(View.VISIBLE);
    }

    private void hideVerifyLocationLinearLayout(){
        verifyLocationLinearLayout.setVisibility(View.GONE);
    }

    private void showErrorLinearLayout(){
        errorLinearLayout.setVisibility(View.VISIBLE);
    }

    private void hideErrorLinearLayout(){
        errorLinearLayout.setVisibility(View.GONE);
    }

    private void showSelfieLinearLayout(){
        selfieLinearLayout.setVisibility(View.VISIBLE);
    }

    private void hideSelfieLinearLayout(){
        selfieLinearLayout.setVisibility(View.GONE);
    }

    //A selfie is already present, submit directly
    private void verifyUserInSportsBook() {
        hideSelfieLinearLayout();
        sendRegistrationData();
    }

    //Start beacon regioning check
    private void verifyBeaconRegion(WHSportsBookLocation sportsBookLocation) {
        // With no selected location there is nothing to scan, so the error panel is shown at once.
        if(sportsBookLocation == null){
            hideSelfieLinearLayout();
            hideVerifyLocationLinearLayout();
            showErrorLinearLayout();
            return;
        }

        //Check if bluetooth and gps is on to discover beacon regions
        if (!WHUtility.isBluetoothReady()) {
            WHUtility.displayEnableBluetoothMessage(bluetoothDisabledAlert, getActivity());
            return;
        }
        if(!(WHUtility.isGPSEnable(getContext()))){
            WHUtility.displayLocationDisabledError(locationDisabledAlert, getContext());
            return;
        }

        hideSelfieLinearLayout();
        hideErrorLinearLayout();
        showVerifyLocationLinearLayout();

        // Ranging needs both beacons; if either is missing the location's own error message is
        // shown instead of scanning.
        if((sportsBookLocation.getPrimaryBeacon() == null) || (sportsBookLocation.getSecondaryBeacon() == null)) {
            hideVerifyLocationLinearLayout();
            hideSelfieLinearLayout();
            setErrorSportsBookText(sportsBookLocation.getErrorMessage());
            showErrorLinearLayout();
            return;
        }

        // A new scanner is created on each check, and this fragment gets its
        // locationVerificationPassed or locationVerificationFailed callback.
        WHBeaconScanner whBeaconScanner = new WHBeaconScanner(getActivity(), sportsBookLocation.getPrimaryBeacon(), sportsBookLocation.getSecondaryBeacon());
        whBeaconScanner.setRangingListener(this);
        whBeaconScanner.startRanging();
    }

    //Location verification succeeded
    @Override
    public void locationVerificationPassed() {
        // Because onCreateView clears the selfie, the first pass normally shows the selfie panel;
        // a pass with a selfie already stored submits.
        if(WHACManager.shareManager(getActivity()).getSelfieImageB64String() != null){
            //Location verification passed, proceed to submit
            sendRegistrationData();
        }
        else {
            hideVerifyLocationLinearLayout();
            hideErrorLinearLayout();
            showSelfieLinearLayout();
        }
    }

    //Location verification failed
    @Override
    public void locationVerificationFailed() {
        hideVerifyLocationLinearLayout();
        hideSelfieLinearLayout();
        showErrorLinearLayout();
    }

    //***************************************//
    //REGISTRATION
    //***************************************//
    //Send data to server
    private void sendRegistrationData (){

        //If submission is already pending, do not allow user to submit again.
        if(WHACManager.shareManager(getActivity()).isSubmissionPending()){
            return;
        }

        // Set before any view change or request, so a call that comes in while the request is
        // running returns at the check above.
        WHACManager.shareManager(getActivity()).setSubmissionPending(true);

        hideVerifyLocationLinearLayout();
        hideErrorLinearLayout();
        hideSelfieLinearLayout();
        showSubmittingApplicationDialog();
        // The result comes back through dataRefreshDidFinish or dataRefreshWithError, since this
        // fragment is passed as the listener.
        new WHACRegisterAccount(getActivity(), this).processAccountRegistration();
    }

    //Create progress dialog
    private void setupSubmittingApplicationDialog(){
        submittingApplicationDialog = new ProgressDialog(getActivity());
        submittingApplicationDialog.setMessage(getResources().getString(R.string.submitting_your_application));
        // The user cannot dismiss it while the request runs; only
        // cancelSubmittingApplicationDialog closes it.
        submittingApplicationDialog.setCancelable(false);
        submittingApplicationDialog.setCanceledOnTouchOutside(false);
    }

    private void showSubmittingApplicationDialog(){
        submittingApplicationDialog.show();

    }

    private void cancelSubmittingApplicationDialog(){
        // A detached fragment has no activity, so the dialog is left alone.
        if(getActivity() == null){
            return;
        }
        if(submittingApplicationDialog.isShowing()){
            submittingApplicationDialog.cancel();
        }
    }

    //************************************************//
    //DATA REFRESH LISTENER
    //***********************************************//
    @Override
    public void dataRefreshDidFinish(final String tag) {
        // Refresh results can arrive after the fragment has left its activity; then they are
        // dropped.
        if (!WHUtility.isFragmentReadyToHandleViewUpdates(getActivity(), this)) {
            return;
        }
        if(tag.equals("WHSportsBookLocationTracker")){
            handleSportsBookLocationTrackerDidFinish();
        }
        else if(tag.equals("WHACRegisterAccount")){
            // The progress dialog is closed before moving to sign-up page 6, and the registration
            // time is recorded after that.
            cancelSubmittingApplicationDialog();
            //Account regristration succeeded
            displayAccountRegistrationStatusFragment();

            WHACManager.shareManager(getActivity()).setRegistrationTimeToNow();
        }
    }

    private void handleSportsBookLocationTrackerDidFinish(){
        // The beacon check only runs again when the tracker reports a location.
        if(sportsBookLocationTracker.getCurrentLocation() != null){
            verifyBeaconRegion(sportsBookLocationTracker.getCurrentLocation());
        }
    }

    @Override
    public void dataRefreshStart(String tag) {
    }

    @Override
    public void dataRefreshWithError(final int errorCode, final String tag) {
        if (!WHUtility.isFragmentReadyToHandleViewUpdates(getActivity(), this)) {
            return;
        }

        // Every error, whatever its tag, closes the dialog, deletes the account creation tokens
        // and shows the failure dialog.
        cancelSubmittingApplicationDialog();
        WHACManager.shareManager(getActivity()).deleteAccountCreationTokens();

        //Account regristration failed
        displaySubmissionFailedDialog(errorCode, WHACManager.shareManager(getActivity()).getSubmissionErrorMessage());
    }

    //Display Account Registration Status Fragment
    private void displayAccountRegistrationStatusFragment() {
        if (getActivity() instanceof WHACActivity) {
            ((WHACActivity) getActivity()).navigateToSignUpPage(6);
        }
    }

    //Display error dialog with text
    public void displaySubmissionFailedDialog(final int errorCode, String errorMessage) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The manager's error message is shown when it has text; otherwise the generic submission
        // error is used.
        if(!(WHUtility.isEmpty(errorMessage))){
            builder.setMessage(errorMessage);
        }
        else{
            builder.setMessage(R.string.error_submitting_application);
        }
        builder.setTitle(this.getResources().getString(R.string.submission_failed));
        builder.setNeutralButton(getResources().getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Closing the dialog with OK returns the activity to sign-up page 0.
                        dialog.cancel();

                        if (getActivity() instanceof WHACActivity) {
                            ((WHACActivity) getActivity()).navigateToSignUpPage(0);
                        }
                    }
                });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
}
