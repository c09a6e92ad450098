package com.wh.us;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.EditText;

import com.awi.cbscore.R;
import com.wh.us.activities.WHLoginActivity;
import com.wh.us.activities.WHPermissionActivity;
import com.wh.us.activities.WHPhoneEntryActivity;
import com.wh.us.activities.WHTermsAndAgreementActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import stub.server.StubServer;

/**
 * The start: `mvn -q test -Dtest=WHStart` (README). It starts the server stand-in on this machine (ports 18080 and
 * 11883, where the app's own config URL points), then does the host's part under Robolectric: creates the
 * Application from the manifest, starts the launcher and follows the app's own screens to the log-in screen. Where a
 * user acts (allowing permissions, accepting the terms, typing the phone number) it does what a user does. It prints each screen and
 * saves a screenshot of the last one as target/start-login.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WHStart {

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start(18080, 11883);
        try {
            WHHost host = new WHHost();
            Activity shown = host.launch();
            System.out.println(host.describe());
            while (!(shown instanceof WHLoginActivity)) {
                Activity before = shown;
                shown = host.runUntil(a -> a != before && !a.isFinishing(), 20000);
                if (shown == before) {
                    System.out.println("(no next screen)");
                    break;
                }
                System.out.println(host.describe());
                answer(shown);
            }
            System.out.println("screenshot: " + host.screenshot(new File("target/start-login.png")));
        } finally {
            server.stop();
        }
    }

    /** What a user does on a screen of the first start: allows the permissions, accepts the terms, types the phone number. */
    public static void answer(Activity shown) {
        if (shown instanceof WHPermissionActivity) {
            shown.findViewById(R.id.btnPermission).performClick();
        } else if (shown instanceof WHTermsAndAgreementActivity) {
            ((CheckBox) shown.findViewById(R.id.HasAccountAgreeCheckBox)).setChecked(true);
            shown.findViewById(R.id.HasAccountContinue).performClick();
        } else if (shown instanceof WHPhoneEntryActivity) {
            ((EditText) shown.findViewById(R.id.phoneNumberEditText)).setText("7025550123");
            shown.findViewById(R.id.registerPhoneButton).performClick();
        }
    }
}
