package com.wh.us.activities.signup;

import com.journeyapps.barcodescanner.CaptureActivity;

/**
 * Barcode scan screen of the ID back (PDF417) used when the BlinkID scanner is not licensed:
 * WHACActivity starts it through IntentIntegrator.setCaptureActivity, and the scanned text comes
 * back to WHACActivity.onActivityResult.
 */
public class WHACCustomScanOverlayActivity extends CaptureActivity {
}
