/*
 * Checks that the Settings switches show what the server holds and write changes back to it. The
 * account logs in twice so it may use the fingerprint, and one setting is then changed directly on
 * the server. serverSettings fetches the server's copy for the test's assertions and waits.
 */
package com.wh.us;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Switch;

import com.awi.cbscore.R;
import com.wh.us.activities.WHLoginActivity;
import com.wh.us.activities.WHModalActivity;
import com.wh.us.model.manager.WHDataStorageManager;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** Settings: the switches show the server's settings and write them back; fingerprint and change-PIN entries. */
@Config(qualifiers = "h1200dp")
public class WHSettingsTest extends WHJobTestBase {

    @Test
    public void settingsAreReadFromAndWrittenToTheServer() throws Exception {
        run.fingerprintSensor();
        run.login("10000001", "1234");
        // the second log-in on the device makes the account its primary one, which may use the fingerprint
        run.openMenu();
        run.press("Logout");
        run.press("Log Out");
        run.await(a -> a instanceof WHLoginActivity);
        run.enter("10000001", "1234");
        run.toMain();
        // changed on another device after this log-in
        run.http("PUT", "v2/accounts/10000001/settings", "{\"loginNotificationEnabled\":true}");
        run.openMenu();
        run.press("Settings");
        run.await(a -> run.view(R.id.switchNotification) != null && ((Switch) run.view(R.id.switchNotification)).isChecked());
        assertFalse(((Switch) run.view(R.id.switchTwoFactor)).isChecked());

        run.tap(R.id.switchTwoFactor);
        // Awaited because the write happens some time after the tap; the next assertion checks the
        // other setting was kept.
        run.await(a -> serverSettings().contains("\"multiFactorEnabled\":true"));
        assertTrue(serverSettings().contains("\"loginNotificationEnabled\":true"));

        run.tap(R.id.switchBiometric);
        // The biometric switch is checked in local storage, not on the server.
        assertTrue(WHDataStorageManager.shareManager(run.activity()).getIsFingerprintEnabled());

        run.tap(R.id.change_password_layout);
        run.await(a -> a instanceof WHModalActivity);
        run.awaitText("Reset Password");
        assertTrue(run.view(R.id.currentPinEditText).isShown());
    }

    /**
     * run.http throws a checked Exception, which a run.await lambda cannot throw, so it is
     * rethrown unchecked.
     */
    private String serverSettings() {
        try {
            return run.http("GET", "v2/accounts/10000001/settings", null);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
