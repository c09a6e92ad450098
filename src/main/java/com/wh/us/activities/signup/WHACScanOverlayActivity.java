package com.wh.us.activities.signup;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.awi.cbscore.R;
import com.microblink.MicroblinkSDK;
import com.microblink.recognition.InvalidLicenceKeyException;

/**
 * BlinkID scan screen of the ID back (US driver's licence barcode). WHACActivity starts it for
 * result 257 with the licence key in BLINK_ID_KEY. Without a licence that the SDK accepts the
 * screen closes with RESULT_CANCELED. The SDK's recognizer view is not part of its stand-in, so a
 * licensed screen offers manual entry, answered with result code -10.
 */
public class WHACScanOverlayActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            MicroblinkSDK.setLicenseKey(getIntent().getStringExtra("BLINK_ID_KEY"), getApplicationContext());
        } catch (InvalidLicenceKeyException e) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        Button manualEntryButton = new Button(this);
        manualEntryButton.setText(R.string.ac_scan_enter_manually);
        manualEntryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(-10);
                finish();
            }
        });
        setContentView(manualEntryButton);
    }
}
