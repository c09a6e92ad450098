/*
 * Launches the app from the launcher and checks each start-up gate. launchAndAllow is the shared
 * opening: launch, wait for the permission screen, allow. The first test goes on through terms and
 * phone entry to log-in, then launches again and expects log-in straight away. The other tests
 * change the device before launching (an old versionName, developer options turned on, an
 * installed package the server blocks) and check the message shown; the blocker tests also check
 * that the app stays on the splash screen.
 */
package com.wh.us;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.provider.Settings;

import com.awi.cbscore.R;
import com.wh.us.activities.WHLoginActivity;
import com.wh.us.activities.WHPermissionActivity;
import com.wh.us.activities.WHPhoneEntryActivity;
import com.wh.us.activities.WHSplashActivity;
import com.wh.us.activities.WHTermsAndAgreementActivity;

import org.junit.Test;

/** Start-up: permission gate, terms, phone number, the server's notice, and the blocker screens. */
public class WHStartUpTest extends WHJobTestBase {

    @Test
    public void firstStartAsksForPermissionsTermsAndPhoneNumberThenTheNextStartGoesToLogIn() {
        launchAndAllow();
        run.await(a -> a instanceof WHTermsAndAgreementActivity);
        // Continue stays disabled until the agree box is ticked, so the tick must come first.
        assertFalse(run.view(R.id.HasAccountContinue).isEnabled());
        run.tap(R.id.HasAccountAgreeCheckBox);
        run.tap(R.id.HasAccountContinue);

        run.await(a -> a instanceof WHPhoneEntryActivity);
        // The dashed form is refused with the input error, and "Ok" dismisses it before the
        // accepted number is typed.
        run.type(R.id.phoneNumberEditText, "702-555-0123");
        run.tap(R.id.registerPhoneButton);
        run.awaitText(text(R.string.error_phone_number_input_message));
        run.press("Ok");
        run.type(R.id.phoneNumberEditText, WHAppRun.PHONE);
        run.tap(R.id.registerPhoneButton);

        Activity login = run.await(a -> a instanceof WHLoginActivity);
        run.awaitText("Welcome! Odds for this weekend's games are up.");

        // Requiring a new instance shows the second launch reached log-in by itself instead of
        // matching the screen already open.
        run.host.launch();
        run.await(a -> a instanceof WHLoginActivity && a != login);
    }

    /** The launcher and the permission gate, as on a first start. */
    private void launchAndAllow() {
        run.host.launch();
        run.await(a -> a instanceof WHPermissionActivity);
        run.tap(R.id.btnPermission);
    }

    @Test
    public void anUnsupportedVersionIsSentToTheNewOne() {
        // Set before launching, so the start-up version check sees 0.9.0.
        shadowOf(run.host.app.getPackageManager()).getInternalMutablePackageInfo(run.host.app.getPackageName()).versionName = "0.9.0";
        launchAndAllow();
        run.awaitText("A new version of the app is available.");
        run.press(text(R.string.install));
        Intent browser = shadowOf(run.host.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The Install button opens the update page under the stub server's base URL in a browser
        // view.
        assertEquals(run.server.baseUrl() + "pages/update", browser.getDataString());
    }

    @Test
    public void developerOptionsBlockTheApp() {
        // Both the Global and the Secure flag are set, so the block holds whichever one the app
        // reads.
        Settings.Global.putInt(run.host.app.getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 1);
        Settings.Secure.putInt(run.host.app.getContentResolver(), Settings.Secure.DEVELOPMENT_SETTINGS_ENABLED, 1);
        run.host.launch();
        run.awaitText(text(R.string.development_mode_message));
        assertTrue(run.host.activity() instanceof WHSplashActivity);
    }

    @Test
    public void anAppOnTheServersBlockListBlocksTheApp() {
        // The package name is echoed exactly in the awaited message, after a dash on its own line.
        PackageInfo spoofer = new PackageInfo();
        spoofer.packageName = "com.example.locationspoofer";
        spoofer.applicationInfo = new ApplicationInfo();
        spoofer.applicationInfo.packageName = spoofer.packageName;
        shadowOf(run.host.app.getPackageManager()).installPackage(spoofer);
        launchAndAllow();
        run.awaitText("Incompatible applications detected:\n- com.example.locationspoofer");
        assertTrue(run.host.activity() instanceof WHSplashActivity);
    }
}
