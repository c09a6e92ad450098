package com.wh.us;

import com.awi.cbscore.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowFingerprintManager;

/** Fingerprint log-in: turned on in Settings, then the device's sensor logs the stored account in. */
public class WHFingerprintLoginTest extends WHJobTestBase {

    /** The switch shows from the second log-in on, once the device has kept its primary account. */
    @Test
    public void theFingerprintLogsTheStoredAccountIn() {
        ShadowFingerprintManager sensor = run.fingerprintSensor();
        run.login("10000001", "1234");
        run.logout();
        run.enter("10000001", "1234");
        run.toMain();
        run.openMenu();
        run.press("Settings");
        run.tap(R.id.switchBiometric);
        run.logout();

        run.tap(R.id.fingerPrintButton);
        run.awaitText(text(R.string.biometric_title));
        sensor.authenticationSucceeds();
        run.toMain();
        run.awaitText("500.00");
    }
}
