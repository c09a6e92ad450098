package com.wh.us;

import com.awi.cbscore.R;
import com.wh.us.activities.WHLoginActivity;
import com.wh.us.activities.WHModalActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Job 14, reset PIN: the current PIN is verified, the new one set; then only the new one logs in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class WHResetPinTest {

    private WHAppRun run;

    @Before
    public void start() throws Exception {
        run = new WHAppRun();
    }

    @After
    public void stop() {
        run.stop();
    }

    @Test
    public void theNewPinLogsInAndTheOldOneNoLonger() {
        run.login("10000001", "1234");
        run.tap(R.id.profileLayout);
        run.press("Reset Password");
        run.await(a -> a instanceof WHModalActivity);
        run.type(R.id.currentPinEditText, "1234");
        run.tap(R.id.confirmButton);
        run.await(a -> run.view(R.id.newPasswordEditText) != null);
        run.type(R.id.newPasswordEditText, "5678");
        run.type(R.id.confirmNewPinEditText, "5678");
        run.tap(R.id.submitButton);
        run.press("LOGIN AGAIN");
        run.await(a -> a instanceof WHLoginActivity);

        run.enter("10000001", "1234");
        run.awaitText("Incorrect account number or PIN");
        run.enter("10000001", "5678");
        run.toMain();
    }

    /** A wrong current PIN is refused with the server's words; a new PIN equal to the current one is refused too. */
    @Test
    public void aWrongCurrentPinOrAnUnchangedPinIsRefused() {
        run.login("10000001", "1234");
        run.tap(R.id.profileLayout);
        run.press("Reset Password");
        run.await(a -> a instanceof WHModalActivity);
        run.type(R.id.currentPinEditText, "4321");
        run.tap(R.id.confirmButton);
        run.await(a -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Incorrect account number or PIN"));

        run.type(R.id.currentPinEditText, "1234");
        run.tap(R.id.confirmButton);
        run.await(a -> run.view(R.id.newPasswordEditText) != null);
        run.type(R.id.newPasswordEditText, "1234");
        run.type(R.id.confirmNewPinEditText, "1234");
        run.tap(R.id.submitButton);
        run.awaitText("Your new PIN must differ from the current one.");
    }
}
