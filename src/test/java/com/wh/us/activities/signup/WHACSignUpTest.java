/*
 * Runs whole sign-up journeys through the base class's run helper, used here to tap views, type
 * text, press dialog buttons and wait for a screen matching a condition. start() prepares the
 * device: cameras, Bluetooth on, a GPS fix, and no beacons in range. The map step therefore finds
 * nothing until a test places beacons. Tests drive the wizard page by page, with imHere and photo
 * covering the map and camera screens, and check results in the shared WHACManager,
 * WHDataStorageManager and WHUserInfo.
 */
package com.wh.us.activities.signup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;

import com.awi.cbscore.R;
import com.estimote.coresdk.recognition.packets.Beacon;
import com.wh.us.WHHost;
import com.wh.us.WHJobTestBase;
import com.wh.us.activities.WHCameraActivity;
import com.wh.us.activities.WHLoginActivity;
import com.wh.us.model.accountcreation.WHACAddress;
import com.wh.us.model.manager.WHACManager;
import com.wh.us.model.manager.WHDataStorageManager;
import com.wh.us.model.manager.WHUserInfo;
import com.estimote.coresdk.service.BeaconManager;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;
import java.util.UUID;

/** A new user signs up from the log-in screen against the server stand-in; the wizard's rules. */
@Config(shadows = {WHHost.CameraSession.class, WHHost.CameraImage.class})
public class WHACSignUpTest extends WHJobTestBase {

    // Both beacons placed in range carry this UUID, one with the numbers 1, 1 and the other with
    // 1, 2.
    private static final UUID BEACONS = UUID.fromString("5A4BCFCE-174E-4BAC-A814-092E77F6B7E5");

    @Override
    public void start() throws Exception {
        // super.start() comes first because it provides run, whose host is used in the lines
        // below.
        super.start();
        run.host.cameras();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        LocationManager locations = (LocationManager) run.host.app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location downtown = new Location(LocationManager.GPS_PROVIDER);
        downtown.setLatitude(36.1699);
        downtown.setLongitude(-115.1398);
        downtown.setTime(System.currentTimeMillis());
        // The fix is set just outside the sportsbook flow, so the map screen has a current
        // location to show.
        shadowOf(locations).simulateLocation(downtown);
        // With an empty list at the start, a test reaches the beacons only after it places them
        // itself.
        BeaconManager.setBeaconsInRange(Collections.<Beacon>emptyList());
    }

    @Test
    public void aNewUserSignsUpFromTheLogInScreenAndIsLoggedIn() {
        // The happy path covers promo code, contact page, ID photo and scan, verification, the
        // map, beacons, and the selfie. After leaving and returning, the approved account is
        // logged in automatically.
        run.toLogin();
        run.tap(R.id.dont_have_account);
        Activity signUp = run.await(a -> a instanceof WHACActivity && a.findViewById(R.id.promoCodeButton) != null);
        run.tap(R.id.promoCodeButton);
        run.type(R.id.promoCodeEditText, "NFLBOOST");
        run.tap(R.id.nextStepButton);

        run.await(a -> a.findViewById(R.id.ackOneCheckbox) != null);
        run.awaitText("I Agree Terms of Service and the Privacy Policy");
        run.type(R.id.emailEditText, "new.player@example.com");
        run.type(R.id.phoneEditText, "7025550199");
        run.type(R.id.pinEditText, "2468");
        run.type(R.id.ssnEditText, "6789");
        // The checkbox is ticked after the four fields are filled; the next test shows the button
        // enables only when all of them are valid.
        run.tap(R.id.ackOneCheckbox);
        run.tap(R.id.nextStepButton);

        // the ID: front photo with the back camera, then the licence barcode through the ZXing scanner
        run.await(a -> a.findViewById(R.id.idFrontLayout) != null);
        run.tap(R.id.idFrontLayout);
        photo();
        run.tap(R.id.idBackLayout);
        // The test finishes the overlay itself with a prepared result intent, so control returns
        // to the sign-up as after a real scan.
        Activity scanner = run.await(a -> a instanceof WHACCustomScanOverlayActivity);
        Intent scanned = new Intent();
        scanned.putExtra("SCAN_RESULT", "@\nANSI 636015090002DL00410278ZN03190008DL\nDCSPLAYER\nDCTNEW\n"
                + "DBB01151990\nDBA01152030\nDAG100 FREMONT ST\nDAILAS VEGAS\nDAJNV\nDAK891010000\nDAQD7654321\nZNZNA");
        scanned.putExtra("SCAN_RESULT_FORMAT", "PDF_417");
        scanner.setResult(Activity.RESULT_OK, scanned);
        scanner.finish();
        // The sign-up must be in front again with its next button enabled, which shows the scan
        // result was accepted.
        run.await(a -> a == signUp && a.findViewById(R.id.nextStepButton).isEnabled());
        // The address line is built from the scanned DAG, DAI and DAJ fields plus the first five
        // digits of DAK.
        run.awaitText("100 FREMONT ST, LAS VEGAS, NV 89101");
        run.tap(R.id.nextStepButton);

        // verify the details, then the sportsbook map, where the user says "I'm here" at the nearest one
        run.await(a -> a.findViewById(R.id.verifyIDUserInfoRecyclerView) != null && a.findViewById(R.id.nextStepButton).isEnabled());
        run.tap(R.id.nextStepButton);
        // Beacons are placed only after the verify page, just before the map screen asks for them.
        BeaconManager.setBeaconsInRange(Arrays.asList(new Beacon(BEACONS, 1, 1), new Beacon(BEACONS, 1, 2)));
        imHere();

        // at the sportsbook the beacons are found, then the selfie sends the application
        run.await(a -> a.findViewById(R.id.takeSelfieButton) != null && a.findViewById(R.id.takeSelfieButton).isShown());
        run.tap(R.id.takeSelfieButton);
        photo();
        // The page appears after the selfie, and by then an approval token is stored, so the
        // application was sent.
        run.await(a -> a.findViewById(R.id.ac_failure_processing_account) != null);
        assertNotNull(WHACManager.shareManager(run.host.app).getApprovalToken());

        // the user leaves and comes back later: the log-in screen resumes the sign-up at its status
        run.tap(R.id.dismissImageButton);
        // Dismissing returns to the log-in screen, which first shows a server notice with an "Ok"
        // button.
        run.await(a -> a instanceof WHLoginActivity && run.shows("Ok"));
        run.press("Ok"); // the server's notice before log-in
        // With the pending sign-up stored, the same link now resumes at the approved status page
        // instead of the promo page.
        run.tap(R.id.dont_have_account);
        run.await(a -> a.findViewById(R.id.ac_approved_next_button) != null);
        run.awaitText(text(R.string.ac_approved_promo_code_message));
        String account = WHDataStorageManager.shareManager(run.host.app).getAccountId();
        assertNotNull(account);
        run.tap(R.id.ac_approved_next_button);
        run.await(a -> a.findViewById(R.id.ac_final_step_button) != null);
        run.tap(R.id.ac_final_step_button);

        // the log-in screen logs the new account in by itself once its notice is read
        run.press("Ok");
        run.toMain();
        assertEquals(account, WHUserInfo.shared().getAccountNumber());
        // A finished sign-up leaves no approval token behind.
        assertEquals(null, WHACManager.shareManager(run.host.app).getApprovalToken());
    }

    // Each field first gets an invalid value and none is stored. The next button stays disabled
    // until the last field becomes valid.
    @Test
    public void theContactPageTakesOnlyAValidEmailPhonePinAndSsnDigits() {
        run.toLogin();
        run.tap(R.id.dont_have_account);
        run.await(a -> a instanceof WHACActivity && a.findViewById(R.id.promoCodeButton) != null);
        run.tap(R.id.nextStepButton);
        run.await(a -> a.findViewById(R.id.ackOneCheckbox) != null);
        run.tap(R.id.ackOneCheckbox);
        // Each pair holds an invalid value and a valid one: an email without a domain, a
        // nine-digit phone, a three-digit PIN, and an SSN containing a letter.
        String[][] fields = {{"new.player@", "new.player@example.com"}, {"702555019", "7025550199"},
                {"246", "2468"}, {"67a9", "6789"}};
        int[] ids = {R.id.emailEditText, R.id.phoneEditText, R.id.pinEditText, R.id.ssnEditText};
        for (int i = 0; i < ids.length; i++) {
            run.type(ids[i], fields[i][0]);
        }
        WHACManager manager = WHACManager.shareManager(run.host.app);
        // Rejected input leaves each stored value as an empty string, not null.
        assertEquals(Arrays.asList("", "", "", ""), Arrays.asList(manager.getEmail(), manager.getMobileNumber(),
                manager.getPassword(), manager.getSSNString()));
        // The button is checked before each valid entry, so it must stay disabled while any later
        // field is still invalid.
        for (int i = 0; i < ids.length; i++) {
            assertFalse(run.activity().findViewById(R.id.nextStepButton).isEnabled());
            run.type(ids[i], fields[i][1]);
        }
        assertTrue(run.activity().findViewById(R.id.nextStepButton).isEnabled());
        assertEquals("7025550199", manager.getMobileNumber());
    }

    // Filling the manager directly lets the wizard be clicked through without typing, photos or a
    // scan. The map step is then tried first without beacons and again with them.
    @Test
    public void withoutTheBeaconsNothingIsSentAndAnApplicantUnder21IsRefused() {
        run.toLogin();
        WHACManager manager = WHACManager.shareManager(run.host.app);
        manager.setEmail("young.player@example.com");
        manager.setMobileNumber("7025550198");
        manager.setPassword("1357");
        manager.setSSNString("4321");
        manager.setTosAccepted(true);
        manager.setFirstNameString("YOUNG");
        manager.setLastNameString("PLAYER");
        // A 2010 birth date makes the applicant far younger than 21, so the server refuses the
        // application.
        manager.setDOBString("01/15/2010");
        manager.setIDNumberString("D1112223");
        manager.setIDExpDateString("01/15/2030");
        WHACAddress address = new WHACAddress();
        address.setStreet1("100 FREMONT ST");
        address.setCity("LAS VEGAS");
        address.setState("NV");
        address.setZip("89101");
        manager.setAddress(address);
        // A blank 600 by 900 bitmap serves as the ID front, so the ID page needs no camera.
        manager.setIDFrontImage(Bitmap.createBitmap(600, 900, Bitmap.Config.ARGB_8888));
        run.tap(R.id.dont_have_account);
        // The four taps pass the promo, contact, ID and verify pages, waiting each time for an
        // enabled next button.
        for (int page = 0; page < 4; page++) {
            run.await(a -> a instanceof WHACActivity && a.findViewById(R.id.nextStepButton).isEnabled());
            run.tap(R.id.nextStepButton);
        }
        imHere();

        // no beacon answers at the sportsbook: the error shows and nothing is sent
        run.await(a -> a.findViewById(R.id.tryAgainButton) != null && a.findViewById(R.id.tryAgainButton).isShown());
        // With no beacon found, no approval token is stored.
        assertEquals(null, manager.getApprovalToken());

        // at the sportsbook after all: the application goes, and the applicant's age refuses it
        BeaconManager.setBeaconsInRange(Arrays.asList(new Beacon(BEACONS, 1, 1), new Beacon(BEACONS, 1, 2)));
        run.tap(R.id.tryAgainButton);
        imHere();
        run.await(a -> a.findViewById(R.id.takeSelfieButton) != null && a.findViewById(R.id.takeSelfieButton).isShown());
        run.tap(R.id.takeSelfieButton);
        photo();
        run.await(a -> a.findViewById(R.id.accept_failure_button) != null && a.findViewById(R.id.accept_failure_button).isShown());
        assertTrue(run.shows("You must be 21 or older"));
        // A refused application also leaves the AwID unset.
        assertEquals(null, manager.getAwID());
    }

    /** On the map: the sportsbook message read, "I'm here" at the nearest sportsbook. */
    private void imHere() {
        // The screen is ready only when both the button and the sportsbook message are up. The
        // message is dismissed before the button is tapped.
        run.await(a -> a.findViewById(R.id.imHereButton) != null && run.shows(run.host.app.getString(R.string.ok)));
        run.press(run.host.app.getString(R.string.ok));
        run.tap(R.id.imHereButton);
    }

    /** The camera screen: capture, then use the picture. */
    private void photo() {
        // The capture button must be visible before it is tapped, and use_picture is awaited on
        // the same camera activity.
        Activity camera = run.await(a -> a instanceof WHCameraActivity && a.findViewById(R.id.button_capture).isShown());
        run.tap(R.id.button_capture);
        run.await(a -> a == camera && a.findViewById(R.id.use_picture_button).isShown());
        run.tap(R.id.use_picture_button);
        // Waiting until the camera has gone lets the caller's next await see the screen the
        // picture returns to.
        run.await(a -> !(a instanceof WHCameraActivity));
    }
}
