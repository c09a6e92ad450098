/*
 * Runs the multi-page account sign-up flow. It swaps one page fragment at a time into the
 * container by index and keeps the progress text and the Previous and Next buttons in step with
 * that index and with the data held by the account creation manager. Pages call back into it to
 * launch the ID barcode scanner, the camera and the beacon location check. Their results come back
 * through onActivityResult, the permission callback and the location verification callbacks, which
 * write the scanned name, address, dates and images into the manager. Whether registrations are
 * tethered decides whether page 4 is visited and how many steps the progress text shows. Stopping
 * on pages 1 to 3 sends the user to the splash screen on the next resume, unless an activity
 * result arrives first or the ignore flag was set.
 */
package com.wh.us.activities.signup;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentTransaction;

import com.awi.cbscore.R;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.microblink.MicroblinkSDK;
import com.microblink.entities.recognizers.blinkbarcode.usdl.UsdlKeys;
import com.microblink.entities.recognizers.blinkbarcode.usdl.UsdlRecognizer;
import com.microblink.recognition.InvalidLicenceKeyException;
import com.wh.us.activities.WHCameraActivity;
import com.wh.us.activities.WHSplashActivity;
import com.wh.us.activities.base.WHBaseAccountCreationFragment;
import com.wh.us.interfaces.WHACPerformExternalActionListener;
import com.wh.us.interfaces.WHACPermissionListener;
import com.wh.us.interfaces.WHACStepCompletedListener;
import com.wh.us.interfaces.WHACVerifyLocationListener;
import com.wh.us.interfaces.WHRangingListener;
import com.wh.us.misc.WHBeaconScanner;
import com.wh.us.model.accountcreation.WHACAddress;
import com.wh.us.model.manager.WHACDataStorageManager;
import com.wh.us.model.manager.WHACManager;
import com.wh.us.model.manager.WHCameraManager;
import com.wh.us.model.manager.WHEnvironmentManager;
import com.wh.us.model.manager.WHLicenseManager;
import com.wh.us.model.object.WHSportsBookLocation;
import com.wh.us.utils.WHConstant;
import com.wh.us.utils.WHPermissionHelper;
import com.wh.us.utils.WHUtility;
import com.wh.us.utils.analytics.WHAnalyticsManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Serves as the callback target for its pages: step completion, external actions (scanner and
 * camera), permission requests, beacon ranging and location verification all come back to this
 * activity.
 */
public class WHACActivity extends AppCompatActivity implements WHACStepCompletedListener, WHACPerformExternalActionListener, WHACPermissionListener, WHRangingListener, WHACVerifyLocationListener {

    //region Constants
    //==============================================================================================
    // Constants
    //==============================================================================================
    private static final String PDF_FIRST_NAME = "DCT";
    /**
     * These tags, together with DCT above, are matched against each line of the text returned by
     * the fallback PDF417 scanner. The text that follows a tag on its line becomes that field's
     * value.
     */
    private static final String PDF_LAST_NAME = "DCS";
    private static final String PDF_STREET = "DAG";
    private static final String PDF_CITY = "DAI";
    private static final String PDF_DOB = "DBB";
    private static final String PDF_FIRST_NAME_OTHER = "DAC";
    private static final String PDF_ID_NUMBER = "DAQ";
    private static final String PDF_STATE = "DAJ";
    private static final String PDF_ZIP = "DAK";
    private static final String PDF_EXPIRATION = "DBA";
    //endregion

    private String TAG = WHACActivity.class.getSimpleName();

    //region Private Vars
    //==============================================================================================
    // Private Vars
    //==============================================================================================
    private TextView stepsProgressTextView;
    private Button previousButton;
    private Button nextStepButton;
    private ImageButton dismissImageButton;

    /**
     * Used only as the total in the tethered progress text; the non-tethered total is written as 3
     * in stepsProgressTextView.
     */
    private int TOTAL_STEPS = 4;

    private AlertDialog bluetoothDisabledAlert;

    private WHBaseAccountCreationFragment currentFragment;
    /**
     * Page index as set by navigateToSignUpPage: 0 landing, 1 contact info, 2 ID, 3 verify, 4 map,
     * 5 submission, 6 registration status, 7 approved, 8 final step. The button, progress-text and
     * splash-on-wake arrays are all matched against it.
     */
    private int currentFragmentIndex;

    // When this activity is started again after being stopped on certain screens, it navigates to
    // the Splash page. There are cases when we want to ignore this behavior, represented by this flag
    private boolean ignoreShouldNavigateToSplash;
    // Flag set whenever stop is called so that this view will navigate back to the Splash page when
    // start is next called. This is geared towards keeping users from proceeding in the account
    // creation by just waking the device after it goes to sleep
    private boolean shouldNavigateToSplash;

    // Which app page/fragment index types should navigate back to the Splash page on wake-up,
    // instead of continuing the account creation flow
    int[] SCREENS_THAT_NAVIGATE_TO_LOGIN_ON_WAKE = {1, 2, 3};

    //endregion

    //region PArent variables
    //==============================================================================================
    // Parent Vars
    //==============================================================================================
    private ProgressDialog verifyingLocationProgressDialog;
    /**
     * Set by loadAndScanBeaconsAtLocation and read by locationVerificationFailed to decide whether
     * to show the error here or forward it.
     */
    private WHACVerifyLocationListener verifyLocationListener;
    //endregion


    //region SCREENS
    //==============================================================================================
    // Screen Vars
    //==============================================================================================
    int[] SCREENS_WITH_PREVIOUS_BUTTON = {1,
            2,
            4,
            3};

    /**
     * Pages listed here show the progress text; on all others it is made invisible, although its
     * text is still updated.
     */
    int[] SCREENS_WITH_PROCESS_TEXT = {1,
            2,
            4,
            3};

    /**
     * When Next is not enabled, pages listed here show it greyed out; every other page hides it.
     */
    int[] SCREENS_WITH_NEXT_BUTTON = {1,
            2,
            3};

    //endregion

    //region Life Cycle
    //==============================================================================================
    // Life Cycle
    //==============================================================================================
    protected void onPostResume() {
        super.onPostResume();
        // Set by onStop, and checked once resumed: a result from the camera or scanner comes after
        // onStart and clears it first. It is cleared here because navigateToSplash finishes this
        // activity anyway.
        if (shouldNavigateToSplash) {
            navigateToSplash();
            shouldNavigateToSplash = false;
        }
    }

    protected void onStop() {
        super.onStop();
        // Store the fact that we should redirect back to the Splash page when this view is
        // restored, unless this has been turned off for the current stop
        if (WHUtility.arrayContains(SCREENS_THAT_NAVIGATE_TO_LOGIN_ON_WAKE, currentFragmentIndex) && !ignoreShouldNavigateToSplash) {
            shouldNavigateToSplash = true;
        }
        // The ignore flag covers a single stop. It is cleared here whether or not it was used, so
        // a caller must set it again before each later trip out of the activity.
        ignoreShouldNavigateToSplash = false;

        onStepRequirementsIncompleteForStep(4);
    }

    /**
     * Inflates the layout, wires the buttons, then opens the first page. The buttons must exist
     * before navigateToSignUpPage runs, because that call updates them.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_wh_account_creation);

        setupViews();

        // Check account creation manager to see if there is an approval token at all
        // if yes, then skip the begin account creation and the contact info, and jump to registration status
        if (WHUtility.isEmpty(WHACManager.shareManager(getApplicationContext()).getApprovalToken())) {
            navigateToSignUpPage(0);
        } else {
            navigateToSignUpPage(6);
        }

        // Built once here and reused. Beacon scans only show it and the verification callbacks
        // only hide it.
        initVerifyingLocationProgressDialog();
    }

    /**
     * Runs on every resume, including returns from the camera and scanner, so the start time is
     * reset each time the activity comes back to the front.
     */
    protected void onResume() {
        super.onResume();

        WHACManager acManager = WHACManager.shareManager(getApplicationContext());
        acManager.setAccountCreationStartTimeToNow();

    }

    /**
     * Request code 257 is the recognizer scan, 1 is the ID front photo and 2 is the selfie. Any
     * other code is handed to the fallback barcode scanner parser.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Set value to default - Since we are going to another activity for a
        // result we do not want to SHOW our splash screen
        this.shouldNavigateToSplash = false;

        // 257 is the request code used by startIDScanActivity. Because this branch catches every
        // 257 result, the later 257 branch is not reached.
        if (requestCode == 257) {

            if (resultCode == Activity.RESULT_OK && data != null) {

                setUserInfoFromUSDLData(data);

            }

            // A result code of -10 from the scan screen switches to manual ID entry and moves on
            // to the next page without any scanned data.
            if (resultCode == -10) {
                WHACManager.shareManager(this).setIsManualId(true);
                WHACManager.shareManager(getApplicationContext()).setIsManualId(true);
                navigateToNextPage();
            }
        } else if (requestCode == 1 && resultCode == Activity.RESULT_OK) {

            // The photo is read from the shared camera manager's last picture, not from the
            // returned intent.
            WHCameraManager cameraManager = WHCameraManager.shared();
            Bitmap capturedImage = cameraManager.getLastPictureTaken();

            if (capturedImage != null) {
                Bitmap resizedImage = resizeImage(capturedImage);
                WHACManager.shareManager(this).setIDFrontImage(resizedImage);
            }

            // Page 2 enables Next only once the front image is saved, so the button is
            // re-evaluated after storing it.
            updateNextButton();

        } else if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            WHCameraManager cameraManager = WHCameraManager.shared();
            Bitmap capturedImage = cameraManager.getLastPictureTaken();

            if (capturedImage != null) {
                Bitmap resizedImage = resizeImage(capturedImage);

                WHACManager.shareManager(this).setSelfieImage(resizedImage);
            }

        } else if (requestCode == 257) {
            if (resultCode == -10) {
                WHACManager.shareManager(this).setIsManualId(true);
                WHACManager.shareManager(getApplicationContext()).setIsManualId(true);
                navigateToNextPage();
            }


        } else {
            // Retrieve intent from onActivityResult. Activity result will be null if scan is cancelled or if back button is pressed.
            if (data != null) {
                // ZXing returns null when the request code is not its own; in that case scanData
                // stays null and nothing is stored.
                IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
                String scanData = result != null ? result.getContents() : null;

                if (scanData != null) {
                    setUserInfoFromCustomUSDLData(scanData);
                }
            }
            // User hit the back button after choosing manual entry, navigate to the next page
            // because this is an intentional step that is done when the user scans their ID
            else if (WHACManager.shareManager(this).getIsManualId()) {
                navigateToNextPage();
            }

        }

    }

    //endregion

    //region Image Processing
    //==============================================================================================
    // Image Processing
    //==============================================================================================
    private Bitmap resizeImage(Bitmap capturedImage) {

        // Stays 0 unless the image is wider than the target, and it is used only on that path.
        int scaleHeight = 0;

        // Target width in pixels for stored registration images, taken from the environment
        // settings.
        int scaleWidthToTarget = WHEnvironmentManager.shared().getRegistrationImageWidth();

        int height = capturedImage.getHeight();
        int width = capturedImage.getWidth();

        // rotate if image was taken in landscape
        if (width > height) {
            capturedImage = rotateImage(capturedImage, 90);

            width = capturedImage.getWidth();
            height = capturedImage.getHeight();
        }


        // Scales down only, keeping the aspect ratio. With a target of 1000, a 3000x4000 image
        // gets a factor of 0.333 and a height of (int)(4000*0.333) = 1333, giving 1000x1333.
        // Images at or below the target width are returned unchanged.
        if (width > scaleWidthToTarget) {
            // Determine how much to scale down the image
            float scaleWidth = ((float) scaleWidthToTarget) / width;

            // The cast truncates, so the height may be up to one pixel short of the exact ratio.
            scaleHeight = (int) (height * scaleWidth);

            // Resize the bitmap to the scaled width
            Bitmap resizedBitmap = Bitmap.createScaledBitmap(capturedImage, scaleWidthToTarget, scaleHeight, true);

            return resizedBitmap;
        }
        // if capturedImage width is not greater than target width
        else {
            return capturedImage;
        }

    }

    /**
     * Returns a new bitmap rotated by angle degrees with filtering on. For 90 degrees, width and
     * height swap.
     */
    private Bitmap rotateImage(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(),
                matrix, true);
    }

    //endregion

    //region UI
    //==============================================================================================
    // UI
    //==============================================================================================
    private void setupViews() {

        // Views must exist before any navigation, because navigateToSignUpPage updates both
        // buttons and the progress text.
        stepsProgressTextView = (TextView) findViewById(R.id.stepsProgressTextView);

        previousButton = (Button) findViewById(R.id.previousButton);
        previousButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // When not using tethered registrations, backtracking from any page past the
                // verify page goes straight back to the verify page
                if (!WHEnvironmentManager.shared().getUseTetheredRegistrations() && currentFragmentIndex > 3) {
                    // Page 4 is never shown in non-tethered mode, so pages 5 and later step back
                    // to 3 rather than to 4.
                    navigateToSignUpPage(3);
                } else {
                    navigateToSignUpPage(currentFragmentIndex - 1);
                }

            }
        });

        nextStepButton = (Button) findViewById(R.id.nextStepButton);
        nextStepButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // Runs before the index changes, so the event describes the page being left. For
                // example, pressing Next on page 1 uploads the contact info event.
                processAnalyticsEvent(currentFragmentIndex);

                if (currentFragmentIndex == 3) {
                    // Leaving the verify page by Next marks the ID details as valid in the data
                    // storage manager before moving on.
                    WHACDataStorageManager.shareManager(getApplicationContext()).setInfoValid(true);
                }

                // When doing a non-tethered registration, jump forward to the submission page
                if (currentFragmentIndex == 3 && !WHEnvironmentManager.shared().getUseTetheredRegistrations()) {
                    navigateToSignUpPage(5);

                } else {

                    navigateToSignUpPage(currentFragmentIndex + 1);
                }

            }
        });

        dismissImageButton = findViewById(R.id.dismissImageButton);
        dismissImageButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Leaves the flow at once; navigateToSplash finishes this activity.
                navigateToSplash();
            }
        });

    }

    /**
     * Only pages 0, 1 and 2 send events, each built from what the manager holds at that moment.
     * Other pages send nothing.
     */
    private void processAnalyticsEvent(int currentPosition) {
        switch (currentPosition) {
            case 0:
                WHAnalyticsManager.shareManager(this).createAndUploadAccountCreationStartEvent();
                break;

            case 1:
                WHAnalyticsManager.shareManager(this).createAndUploadAccountCreationContactInfoEvent(WHACManager.shareManager(this).getEmail(), WHACManager.shareManager(this).getMobileNumber());
                break;

            case 2:
                WHAnalyticsManager.shareManager(this).createAndUploadAccountCreationScanIdEvent(WHACManager.shareManager(this).getFirstNameString(),
                        WHACManager.shareManager(this).getLastNameString(), WHACManager.shareManager(this).getAddress(),
                        WHACManager.shareManager(this).getDOBString());
                break;

            default:
                break;
        }
    }

    /**
     * Recomputes both buttons from the current index and the manager's data. Call it after
     * anything that changes what a page requires.
     */
    public void updateNavButtonStatus() {
        updatePreviousButton();
        updateNextButton();
    }

    private void updatePreviousButton() {
        if (!WHUtility.arrayContains(SCREENS_WITH_PREVIOUS_BUTTON, currentFragmentIndex)) {
            hidePreviousButton();
        } else {
            enablePreviousButton();
        }
    }

    /**
     * Decides enabled, disabled or hidden for Next and sets its label. Page 0 is always enabled;
     * pages 1 to 3 depend on the manager's data; every other page is never enabled here.
     */
    private void updateNextButton() {
        boolean enableNextButton = false;

        String buttonText = getString(R.string.next);

        if (currentFragmentIndex == 0) {

            enableNextButton = true;
            // The landing page label reads "continue" once an application has been started,
            // otherwise "start".
            buttonText = WHACManager.shareManager(this).isApplicationStarted() ? getString(R.string.account_creation_continue) : getString(R.string.account_creation_start);

        } else if (currentFragmentIndex == 1) {

            // Next is enabled only when the contact info in the manager is complete.
            enableNextButton = WHACManager.shareManager(this).containsFullContactInfo();

        } else if (currentFragmentIndex == 2) {
            // If the image is initially saved, we need to check for the info to be fully present
            // If the user switched to manual input, we can enable the button if the info is fully present OR the user
            // switched into manual input
            enableNextButton = (WHACManager.shareManager(this).isIDFrontImageSaved() && WHACManager.shareManager(this).containsFullIDInfo())
                    || WHACManager.shareManager(this).getIsManualId();

        } else if (currentFragmentIndex == 3) {

            // In non-tethered mode Next on this page goes straight to submission, so it is
            // labelled as a submit button.
            enableNextButton = WHACManager.shareManager(this).containsFullIDInfo();

            if (!WHEnvironmentManager.shared().getUseTetheredRegistrations()) {
                buttonText = getString(R.string.button_submit);
            }
        }

        // Order matters: enabling wins first. Otherwise pages outside SCREENS_WITH_NEXT_BUTTON
        // hide the button, and the rest show it disabled. For example, page 5 hides it, while page
        // 1 with incomplete contact info shows it greyed.
        if (enableNextButton) {
            enableNextButton();
        } else if (!WHUtility.arrayContains(SCREENS_WITH_NEXT_BUTTON, currentFragmentIndex)) {
            hideNextButton();
        } else {
            disableNextButton();
        }

        nextStepButton.setText(buttonText);
    }

    /**
     * INVISIBLE keeps the button's layout space, so the other views do not shift when it
     * disappears.
     */
    private void hidePreviousButton() {
        previousButton.setEnabled(false);
        previousButton.setVisibility(View.INVISIBLE);
        previousButton.setTextColor(getResources().getColor(R.color.gray50));
    }

    private void enablePreviousButton() {
        previousButton.setEnabled(true);
        previousButton.setVisibility(View.VISIBLE);
        previousButton.setTextColor(getResources().getColor(R.color.white));
    }

    private void disableNextButton() {
        nextStepButton.setEnabled(false);
        nextStepButton.setVisibility(View.VISIBLE);
        nextStepButton.setTextColor(getResources().getColor(R.color.gray50));
    }

    /**
     * Same as disableNextButton except for visibility. A disabled button stays visible, while a
     * hidden one keeps its space but is not drawn.
     */
    private void hideNextButton() {
        nextStepButton.setEnabled(false);
        nextStepButton.setVisibility(View.INVISIBLE);
        nextStepButton.setTextColor(getResources().getColor(R.color.gray50));
    }

    private void enableNextButton() {
        nextStepButton.setEnabled(true);
        nextStepButton.setVisibility(View.VISIBLE);
        nextStepButton.setTextColor(getResources().getColor(R.color.white));
    }

    /**
     * Formats the progress string with the page index and the step total: 4 when tethered, 3
     * otherwise. For example, page 2 in tethered mode is formatted with (2, 4).
     */
    private void stepsProgressTextView(int pageIndex) {

        if (!WHUtility.arrayContains(SCREENS_WITH_PROCESS_TEXT, pageIndex)) {
            stepsProgressTextView.setVisibility(View.INVISIBLE);
        } else {
            stepsProgressTextView.setVisibility(View.VISIBLE);
        }

        // display progressive text as they move through sign up
        switch (WHEnvironmentManager.shared().getUseTetheredRegistrations() ? 1 : 2) {
            case 1:
                stepsProgressTextView.setText(String.format(getResources().getString(R.string.account_creation_progress), pageIndex, TOTAL_STEPS));
                break;

            case 2:
                stepsProgressTextView.setText(String.format(getResources().getString(R.string.account_creation_progress), pageIndex, 3));
                break;

            default:
                break;

        }

    }
    //endregion

    //region Navigation
    //==============================================================================================
    // Navigation
    //==============================================================================================
    public void navigateToNextPage() {
        // When in non-tethered mode, jump from the verify page (3) to the submission page (5)
        if (currentFragmentIndex == 3 && !WHEnvironmentManager.shared().getUseTetheredRegistrations()) {
            // Skips the map page, matching the Next button's jump. The index is set here before
            // navigateToSignUpPage, which sets it again on a known page.
            currentFragmentIndex = 5;
        } else {
            currentFragmentIndex++;
        }
        navigateToSignUpPage(currentFragmentIndex);

    }

    /**
     * Builds a new fragment for the index, replaces whatever is in the container, then refreshes
     * the progress text and buttons. It sets currentFragmentIndex itself, so callers do not need
     * to.
     */
    public void navigateToSignUpPage(int index) {
        // Cleared first, so an unknown index leaves currentFragment null.
        currentFragment = null;

        Log.i(TAG, "index position: " + index);

        if (index == 0) {
            currentFragment = new WHACLandingPageFragment();
        } else if (index == 1) {
            currentFragment = new WHACContactInfoFragment();
        } else if (index == 2) {
            currentFragment = new WHACIdFragment();
        } else if (index == 3) {
            currentFragment = new WHACVerifyFragment();
        } else if (index == 4) {
            currentFragment = new WHACMapFragment();
        } else if (index == 5) {
            currentFragment = new WHACSubmissionFragment();
        } else if (index == 6) {
            currentFragment = new WHACRegistrationStatusFragment();
        } else if (index == 7) {
            currentFragment = new WHACApprovedFragment();

        } else if (index == 8) {
            currentFragment = new WHACFinalStepFragment();
        } else {
            // An unknown index returns before currentFragmentIndex, the screen or the buttons
            // change.
            Log.i(TAG, "Account creation: unknown index position: " + index);
            return;
        }

        currentFragmentIndex = index;

        if (currentFragment != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // replace removes the previous page; no back-stack entry is added, so system back is
            // handled by onBackPressed and not by the fragment manager.
            transaction.replace(R.id.container_body, currentFragment);
            transaction.commit();
        }

        Log.i(TAG, "index currentFragmentIndex: " + currentFragmentIndex);

        stepsProgressTextView(currentFragmentIndex);
        updateNavButtonStatus();

    }
    //endregion

    //region Scan Details
    //==============================================================================================
    // Scan Details
    //==============================================================================================
    private String getDLValue(String cmpValue, String line) {
        String[] values = line.split(cmpValue);
        if (values.length > 1) {
            return values[1];
        }
        return "";
    }

    private void setUserInfoFromCustomUSDLData(String scanData) {

        Log.d(TAG, scanData);

        // Each field of the scanned text is expected on its own line.
        String[] lines = scanData.split("\n");
        WHACAddress address = new WHACAddress();

        // Starts at index 1 and stops before the last line, so the first and last lines are never
        // read as fields.
        for (int i = 1; i < lines.length - 1; i++) {

            String line = lines[i];
            // The first three characters; used later only to tell a birth date line from an
            // expiration line.
            String prefix = line.substring(0, Math.min(3, line.length()));

            // Tags are found anywhere in the upper-cased line, and the first branch that matches
            // wins. A line containing either first-name tag is therefore handled as a first name
            // before any other tag is checked.
            if (line.toUpperCase().contains(PDF_FIRST_NAME) || line.toUpperCase().contains(PDF_FIRST_NAME_OTHER)) {
                String firstName = "";

                if (line.toUpperCase().contains(PDF_FIRST_NAME)) {
                    firstName = getDLValue(PDF_FIRST_NAME, line);
                } else {
                    firstName = getDLValue(PDF_FIRST_NAME_OTHER, line);
                }

                // Only the first word is kept, so "JOHN PAUL" is stored as "JOHN".
                String[] splitFirstName = firstName.split(" ");
                firstName = splitFirstName[0];

                WHACManager.shareManager(getApplicationContext()).setFirstNameString(firstName);

            } else if (line.toUpperCase().contains(PDF_LAST_NAME)) {
                WHACManager.shareManager(getApplicationContext()).setLastNameString(getDLValue(PDF_LAST_NAME, line));

            } else if (line.toUpperCase().contains(PDF_STREET)) {
                address.setStreet1(getDLValue(PDF_STREET, line));

            } else if (line.toUpperCase().contains(PDF_CITY)) {
                address.setCity(getDLValue(PDF_CITY, line));

            } else if (line.toUpperCase().contains(PDF_ZIP)) {
                // Keeps the first five characters of the postal code, so "123456789" becomes
                // "12345".
                address.setZip(getDLValue(PDF_ZIP, line).substring(0, 5));

            } else if (line.toUpperCase().contains(PDF_STATE)) {
                address.setState(getDLValue(PDF_STATE, line));

            } else if (line.toUpperCase().contains(PDF_DOB) || line.toUpperCase().contains(PDF_EXPIRATION)) {
                DateFormat expectedDateFormat = new SimpleDateFormat("MM/dd/yyyy");
                try {

                    String receivedDate;
                    if (line.toUpperCase().contains(PDF_DOB)) {
                        receivedDate = getDLValue(PDF_DOB, line);
                    } else {
                        receivedDate = getDLValue(PDF_EXPIRATION, line);
                    }

                    // Dates are read as MMddyyyy and stored as MM/dd/yyyy. For example,
                    // "DBB01021990" yields "01021990", which is stored as "01/02/1990".
                    DateFormat receivedDataFormat = new SimpleDateFormat("MMddyyyy");
                    Date date = receivedDataFormat.parse(receivedDate);

                    // The target field is chosen by the line's prefix. A line starting
                    // "DBA12312030" does not match the birth date prefix, so it is stored as the
                    // expiration date "12/31/2030".
                    if (prefix.equalsIgnoreCase(PDF_DOB)) {
                        WHACManager.shareManager(getApplicationContext()).setDOBString(expectedDateFormat.format(date));
                    } else {
                        WHACManager.shareManager(getApplicationContext()).setIDExpDateString(expectedDateFormat.format(date));
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            } else if (line.toUpperCase().contains(PDF_ID_NUMBER)) {
                String idNumber = getDLValue(PDF_ID_NUMBER, line);
                WHACManager.shareManager(getApplicationContext()).setIDNumberString(idNumber);
            }
        }
        // The address is stored once, after all lines are read. Fields whose tags were not found
        // are left unset on the new address.
        WHACManager.shareManager(getApplicationContext()).setAddress(address);
        WHACManager.shareManager(getApplicationContext()).setIsManualId(false);

    }

    /**
     * Copies the recognizer's parsed licence fields into the manager and marks the ID as scanned
     * rather than manual.
     */
    private void setUserInfoFromUSDLData(Intent data) {
        // The scan overlay returns the recognizer result as a parcelable under the "RESULT" key.
        UsdlRecognizer.Result result = data.getParcelableExtra("RESULT");
        com.microblink.results.date.Date itemDOB = result.getDateOfBirth().getDate();
        com.microblink.results.date.Date itemExp = result.getDateOfExpiry().getDate();

        // The recognizer's date text is parsed with dd.MM.yyyy. and written as MM/dd/yyyy. For
        // example, "02.01.1990." becomes "01/02/1990".
        final String INPUT_FORMAT = "dd.MM.yyyy.";
        final String OUTPUT_FORMAT = "MM/dd/yyyy";

        SimpleDateFormat inputDateFormatter = new SimpleDateFormat(INPUT_FORMAT);
        SimpleDateFormat outputDateFormatter = new SimpleDateFormat(OUTPUT_FORMAT);

        Date itemDOB2 = null;
        Date exp2 = null;
        String newDOBDate = "";
        String newExpDate = "";
        // Both dates are parsed before either is formatted, so if either parse fails both strings
        // stay empty and are stored empty.
        try {
            itemDOB2 = inputDateFormatter.parse(itemDOB.toString());
            exp2 = inputDateFormatter.parse(itemExp.toString());
            newDOBDate = outputDateFormatter.format(itemDOB2);
            newExpDate = outputDateFormatter.format(exp2);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        WHACManager.shareManager(getApplicationContext()).setFirstNameString(result.getFirstName());
        WHACManager.shareManager(getApplicationContext()).setLastNameString(result.getLastName());
        WHACManager.shareManager(getApplicationContext()).setIDNumberString(result.getField(UsdlKeys.CustomerIdNumber));
        WHACManager.shareManager(getApplicationContext()).setDOBString(newDOBDate);
        WHACManager.shareManager(getApplicationContext()).setIDExpDateString(newExpDate);

        WHACAddress address = new WHACAddress();
        address.setStreet1(result.getField(UsdlKeys.AddressStreet));
        address.setStreet2(result.getField(UsdlKeys.AddressStreet2));
        address.setCity(result.getField(UsdlKeys.AddressCity));
        address.setState(result.getField(UsdlKeys.AddressJurisdictionCode));
        address.setZip(result.getField(UsdlKeys.AddressPostalCode));
        WHACManager.shareManager(getApplicationContext()).setAddress(address);
        WHACManager.shareManager(getApplicationContext()).setIsManualId(false);

    }
    //endregion

    //region Parent Implementation
    //==============================================================================================
    // Parent Implementation
    //==============================================================================================
    @Override
    public void onStepRequirementsCompletedForStep(int stepNumber) {
    }

    @Override
    public void onStepRequirementsIncompleteForStep(int stepNumber) {
    }

    @Override
    public void startIDScanActivity() {
        // The same key is set on the SDK here and also passed to the overlay activity in
        // buildIntentForUSDLBackScan.
        String blinkIdKey = WHLicenseManager.shared().getBlinkIdKey();

        try {
            // If the key is rejected, the exception skips the launch and the ZXing path below runs
            // instead. Its result arrives in the last branch of onActivityResult.
            MicroblinkSDK.setLicenseKey(blinkIdKey, getApplicationContext());
            startActivityForResult(buildIntentForUSDLBackScan(), 257);
        } catch (InvalidLicenceKeyException e) {
            // Fall back to the custom barcode scanner
            IntentIntegrator scanIntegrator = new IntentIntegrator(this);
            //Set formats to recognize
            List<String> formats = Arrays.asList("PDF_417".split(","));
            //Disable beep
            scanIntegrator.setBeepEnabled(false);
            // With orientation unlocked and the custom overlay as the capture activity, the
            // fallback scan uses this app's own scan screen rather than the library's default one.
            scanIntegrator.setOrientationLocked(false);
            scanIntegrator.setCaptureActivity(WHACCustomScanOverlayActivity.class);

            scanIntegrator.setDesiredBarcodeFormats(formats);
            scanIntegrator.setPrompt("");
            scanIntegrator.initiateScan();
        }

    }

    @Override
    public void startCameraActivity(int cameraID, int requestCode, String maskText) {
        Intent intent = new Intent(this, WHCameraActivity.class);
        // The camera activity reads these two extras for the lens to use and the on-screen
        // directions. The request code tells onActivityResult which image slot to fill.
        intent.putExtra("com.wh.us.activities.camera", cameraID);
        intent.putExtra("direction_text", maskText);
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void loadAndScanBeaconsAtLocation(WHSportsBookLocation sportsBookLocation, WHACVerifyLocationListener locationListener) {
        // With no location, nothing happens: no dialog is shown and the listener is not stored.
        if (sportsBookLocation == null) {
            return;
        }

        // Without Bluetooth, a prompt is shown and the scan is not started; the listener is left
        // unchanged.
        if (!WHUtility.isBluetoothReady()) {
            WHUtility.displayEnableBluetoothMessage(bluetoothDisabledAlert, getApplicationContext());
            return;
        }

        this.verifyLocationListener = locationListener;

        // Ranging needs both beacons. If either is missing, only the error dialog is shown and no
        // scan starts.
        if (sportsBookLocation.getPrimaryBeacon() != null && sportsBookLocation.getSecondaryBeacon() != null) {
            WHBeaconScanner scanner = new WHBeaconScanner(this, sportsBookLocation.getPrimaryBeacon(), sportsBookLocation.getSecondaryBeacon());
            scanner.setRangingListener(this);
            scanner.startRanging();

            // The progress dialog is not cancellable, so it stays up until
            // locationVerificationPassed or locationVerificationFailed hides it.
            if (verifyingLocationProgressDialog != null) {
                verifyingLocationProgressDialog.setMessage(getString(R.string.verifying_location_dialog, sportsBookLocation.getName()));
                verifyingLocationProgressDialog.show();
            }
        } else {
            // Display error alert if beacon values are invalid
            displayBeaconErrorAtLocationDialog(sportsBookLocation.getName());
        }
    }

    @Override
    public void locationVerificationPassed() {
        if (verifyingLocationProgressDialog != null && verifyingLocationProgressDialog.isShowing()) {
            // hide keeps the dialog instance so the next scan can show it again with a new
            // message.
            verifyingLocationProgressDialog.hide();
        }

        // Records success in the manager. Pages read the verified state from there rather than
        // from a callback.
        WHACManager.shareManager(getApplicationContext()).setLocationVerified(true);

    }

    /**
     * Without camera permission, the request is sent with the selfie code, and
     * onRequestPermissionsResult then launches the front camera with request code 2. Otherwise the
     * camera starts at once.
     */
    public void takeSelfie() {
        boolean isGrantCameraPermission = WHPermissionHelper.isGrantCameraPermission(this);
        if (!isGrantCameraPermission) {
            requestCameraPermissions(WHPermissionHelper.WH_PERMISSION_CAMERA_SELFIE);
        } else {
            startCameraActivity(WHConstant.WH_CAMERA_FACING_FRONT, 2, getString(R.string.ac_take_selfie_directions));
        }
    }

    @Override
    public void locationVerificationFailed() {
        if (verifyingLocationProgressDialog != null && verifyingLocationProgressDialog.isShowing()) {
            verifyingLocationProgressDialog.hide();
        }

        // Show the error here when this activity is the listener, otherwise pass the failure on
        if (verifyLocationListener != null && verifyLocationListener.getClass() == WHACActivity.class) {
            // The check compares exact classes. The retry dialog passes this activity as the
            // listener, so repeated failures from a retry keep showing this alert.
            displayLocationVerificationErrorAlert(getString(R.string.account_creation_required_location));
        } else if (verifyLocationListener != null) {
            verifyLocationListener.locationVerificationFailed();
        }
    }

    /**
     * Not cancellable by back or by touching outside, so the user cannot dismiss it during a scan.
     */
    private void initVerifyingLocationProgressDialog() {
        this.verifyingLocationProgressDialog = new ProgressDialog(this);
        this.verifyingLocationProgressDialog.setMessage(getString(R.string.locating));
        this.verifyingLocationProgressDialog.setCancelable(false);
        this.verifyingLocationProgressDialog.setCanceledOnTouchOutside(false);

    }
    //endregion


    //region Intents
    //==============================================================================================
    // Intents
    //==============================================================================================
    private void startCustomScanActivity() {
    }

    private Intent buildIntentForUSDLBackScan() {

        Intent blinkIDIntent = new Intent();
        blinkIDIntent = new Intent(this, WHACScanOverlayActivity.class);
        // The overlay receives the licence key as an extra under "BLINK_ID_KEY".
        blinkIDIntent.putExtra("BLINK_ID_KEY", WHLicenseManager.shared().getBlinkIdKey());

        return blinkIDIntent;
    }

    //endregion

    //region Permissions
    //==============================================================================================
    // Permissions
    //==============================================================================================
    @Override
    public void requestCameraPermissions(int messageCode) {
        // messageCode is used as the permission request code, which onRequestPermissionsResult
        // matches to pick the back or front camera.
        ActivityCompat.requestPermissions(this, CAMERA_PERMISSIONS, messageCode);
    }

    /**
     * Holds exactly one permission, so grantResults[0] in onRequestPermissionsResult is always the
     * camera result.
     */
    private String[] CAMERA_PERMISSIONS = {
            Manifest.permission.CAMERA,
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if (grantResults.length <= 0) {
            // If user interaction was interrupted, the permission request is cancelled and you
            // receive empty arrays.
            return;
        }

        if (requestCode == WHPermissionHelper.WH_PERMISSION_CAMERA_ID) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.i(TAG, "grantResults: " + grantResults);

                // The ID photo uses the back camera with request code 1, which onActivityResult
                // stores as the front ID image.
                startCameraActivity(WHConstant.WH_CAMERA_FACING_BACK, 1, getString(R.string.ac_id_picture_directions));

            } else {
                Log.i(TAG, "Camera permission was NOT granted.");
                Toast.makeText(this, R.string.permissions_not_granted, Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == WHPermissionHelper.WH_PERMISSION_CAMERA_SELFIE) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.i(TAG, "grantResults: " + grantResults);

                // The selfie uses the front camera with request code 2, which onActivityResult
                // stores as the selfie image.
                startCameraActivity(WHConstant.WH_CAMERA_FACING_FRONT, 2, getString(R.string.ac_take_selfie_directions));

            } else {
                Log.i(TAG, "Camera permission was NOT granted.");
                Toast.makeText(this, R.string.permissions_not_granted, Toast.LENGTH_SHORT).show();
            }
        } else {
            // Codes other than the two camera codes are passed to the framework.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
    //endregion

    //region Aux Methods
    //==============================================================================================
    // Aux Methods
    //==============================================================================================
    public void onBackPressed() {

        // Back steps one page when tethered and otherwise goes to page 3, but only while no
        // submission is pending. On page 0, or with a pending submission, it leaves the flow.
        if (currentFragmentIndex > 0 && !WHACManager.shareManager(getApplicationContext()).isSubmissionPending()) {
            if (WHEnvironmentManager.shared().getUseTetheredRegistrations()) {
                navigateToSignUpPage(currentFragmentIndex - 1);
            } else {
                navigateToSignUpPage(3);
            }
        } else {
            navigateToSplash();
        }

    }

    public void navigateToSplash() {
        Intent loginIntent = new Intent(this, WHSplashActivity.class);
        // These flags clear the existing task, so the splash screen starts fresh and none of the
        // sign-up screens stay behind it.
        loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(loginIntent);
        // Sets the splash screen's static logout flag after starting it, then finishes this
        // activity.
        WHSplashActivity.logoutFlag = true;
        finish();
    }

    /**
     * Shows a fixed beacon error message under a location error title; the OK button only closes
     * the dialog.
     */
    public void displayBeaconErrorAtLocationDialog(String locationName) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage(getResources().getString(R.string.error_location_beacons));
        builder.setTitle(getResources().getString(R.string.location_error));

        builder.setNeutralButton(getResources().getString(R.string.ok),  new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void displayLocationVerificationErrorAlert(String errorMessage) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // An empty message leaves the alert with only its title and buttons.
        if (!WHUtility.isEmpty(errorMessage)) {
            builder.setMessage(errorMessage);
        }

        builder.setTitle(getResources().getString(R.string.beacon_locating_failed));

        builder.setPositiveButton(getResources().getString(R.string.try_again),  new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Retries with the location saved in the manager and with this activity as the
                // listener, so any further failure returns to this same alert.
                WHSportsBookLocation selectedLocation = WHACManager.shareManager(getApplicationContext()).getDownloadedLocationToVerify();
                loadAndScanBeaconsAtLocation(selectedLocation, WHACActivity.this);
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.cancel),  new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    // Used to turn off the behavior that navigates back to the Splash page if the user hits back or home
    public void setIgnoreShouldNavigateToSplash(boolean ignoreShouldNavigateToSplash) {
        // Cleared again at the end of the next onStop, so it must be set before each launch that
        // should not trigger the splash redirect.
        this.ignoreShouldNavigateToSplash = ignoreShouldNavigateToSplash;
    }

    //endregion


}
