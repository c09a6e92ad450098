package com.wh.us;

import com.awi.cbscore.R;
import com.wh.us.activities.WHLoginActivity;
import com.wh.us.activities.WHModalActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Reset PIN: the current PIN is verified, the new one set; then only the new one logs in. */
@Config(qualifiers = "h1200dp")
public class WHResetPinTest extends WHJobTestBase {

    @Test
    public void theNewPinLogsInAndTheOldOneNoLonger() {
        openResetPin();
        changePin("1234", "5678");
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
        openResetPin();
        run.type(R.id.currentPinEditText, "4321");
        run.tap(R.id.confirmButton);
        run.await(a -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Incorrect account number or PIN"));

        changePin("1234", "1234");
        run.awaitText("Your new PIN must differ from the current one.");
    }

    /** Logged in, the profile menu's Reset Password. */
    private void openResetPin() {
        run.login("10000001", "1234");
        run.tap(R.id.profileLayout);
        run.press("Reset Password");
        run.await(a -> a instanceof WHModalActivity);
    }

    /** The current PIN verified, then the new one typed twice and submitted. */
    private void changePin(String current, String next) {
        run.type(R.id.currentPinEditText, current);
        run.tap(R.id.confirmButton);
        run.await(a -> run.view(R.id.newPasswordEditText) != null);
        run.type(R.id.newPasswordEditText, next);
        run.type(R.id.confirmNewPinEditText, next);
        run.tap(R.id.submitButton);
    }
}
