/*
 * Drives the ID-back step on sign-up page 2. A tap on idBackLayout starts the custom scan overlay
 * for PDF_417. The test answers that intent with a prepared scan result and then reads the parsed
 * licence fields from the shared WHACManager. The @After step clears the submission data so one
 * test's stored scan does not leak into the next.
 */
package com.wh.us.activities.signup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.awi.cbscore.R;
import com.wh.us.model.manager.WHACManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WHACIdScanTest {

    /**
     * Runs after each test, whether it passed or failed.
     */
    @After
    public void forgetTheScan() {
        // The sign-up's data outlives the activity, and a stored ID number closes the scan step.
        WHACManager.shareManager(RuntimeEnvironment.getApplication()).deleteSubmissionData();
    }

    @Test
    public void idBackScanFallsBackToTheZxingScannerAndStoresTheLicenceData() {
        WHACActivity signUp = Robolectric.buildActivity(WHACActivity.class).setup().get();
        signUp.navigateToSignUpPage(2);
        shadowOf(Looper.getMainLooper()).idle();

        // The BlinkID licence is refused, so the tap opens the PDF417 scanner.
        signUp.findViewById(R.id.idBackLayout).performClick();
        // The overlay is never shown; its intent is captured here and answered later through
        // receiveResult.
        Intent scan = shadowOf(signUp).getNextStartedActivity();
        assertEquals(WHACCustomScanOverlayActivity.class.getName(), scan.getComponent().getClassName());
        assertEquals("PDF_417", scan.getStringExtra("SCAN_FORMATS"));

        Intent result = new Intent();
        // Each line after the header starts with a three-letter code. The assertions below expect
        // "DCTJOHN MICHAEL" to give first name "JOHN", DCS to give last name "DOE", and
        // "DBB01151990" to give "01/15/1990". They also expect DAQ to give the ID number, DAI the
        // city, and "DAK891010000" the zip "89101", which is its first five digits.
        result.putExtra("SCAN_RESULT", "@\nANSI 636015090002DL00410278ZN03190008DL\nDCSDOE\nDCTJOHN MICHAEL\n"
                + "DBB01151990\nDBA01152030\nDAG123 MAIN ST\nDAILAS VEGAS\nDAJNV\nDAK891010000\nDAQD1234567\nZNZNA");
        result.putExtra("SCAN_RESULT_FORMAT", "PDF_417");
        // The result is delivered as an activity result for the captured intent, so it reaches the
        // same request that started the scan.
        shadowOf(signUp).receiveResult(scan, Activity.RESULT_OK, result);

        WHACManager manager = WHACManager.shareManager(signUp);
        assertEquals("JOHN", manager.getFirstNameString());
        assertEquals("DOE", manager.getLastNameString());
        assertEquals("01/15/1990", manager.getDOBString());
        assertEquals("D1234567", manager.getIDNumberString());
        assertEquals("LAS VEGAS", manager.getAddress().getCity());
        assertEquals("89101", manager.getAddress().getZip());
    }

    /**
     * A cancelled, timed-out scan leaves the sign-up open. A second scan whose text holds an empty
     * line and only a few fields still stores the fields it has.
     */
    @Test
    public void aScanThatReturnsNoBarcodeOrAnEmptyLineKeepsTheSignUpGoing() {
        WHACActivity signUp = Robolectric.buildActivity(WHACActivity.class).setup().get();
        signUp.navigateToSignUpPage(2);
        shadowOf(Looper.getMainLooper()).idle();

        signUp.findViewById(R.id.idBackLayout).performClick();
        Intent scan = shadowOf(signUp).getNextStartedActivity();
        // The scan intent carries an empty prompt message rather than none.
        assertEquals("", scan.getStringExtra("PROMPT_MESSAGE"));
        // The scanner timed out: its result carries no barcode.
        Intent result = new Intent();
        result.putExtra("TIMEOUT", true);
        shadowOf(signUp).receiveResult(scan, Activity.RESULT_CANCELED, result);
        // A cancelled result must not finish the sign-up activity.
        assertFalse(signUp.isFinishing());

        signUp.findViewById(R.id.idBackLayout).performClick();
        scan = shadowOf(signUp).getNextStartedActivity();
        result = new Intent();
        // The "\n\n" puts an empty line between the DCT and DBB fields. Parsing must step over it
        // and still read DBB and DAQ.
        result.putExtra("SCAN_RESULT", "@\nANSI 636015090002DL00410278ZN03190008DL\nDCSDOE\nDCTJOHN\n\n"
                + "DBB01151990\nDAQD1234567\nZNZNA");
        result.putExtra("SCAN_RESULT_FORMAT", "PDF_417");
        shadowOf(signUp).receiveResult(scan, Activity.RESULT_OK, result);

        WHACManager manager = WHACManager.shareManager(signUp);
        assertEquals("DOE", manager.getLastNameString());
        assertEquals("01/15/1990", manager.getDOBString());
        assertEquals("D1234567", manager.getIDNumberString());
    }
}
