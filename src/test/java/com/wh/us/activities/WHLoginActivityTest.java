package com.wh.us.activities;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.wh.us.WHHost;
import com.wh.us.WHStart;
import com.wh.us.model.manager.WHDataStorageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class WHLoginActivityTest {

    @Test
    public void signUpsAutoLoginLogsTheNewAccountInWithNoFieldFocused() throws Exception {
        StubServer server = StubServer.start(0, 0);
        try {
            WHHost host = new WHHost();
            WHDataStorageManager.shareManager(host.app).setSelectedConfigUrl(server.baseUrl());
            host.launch();
            while (!(host.activity() instanceof WHLoginActivity)) {
                Activity shown = host.runUntil(a -> !(a instanceof WHSplashActivity), 20000);
                WHStart.answer(shown);
                host.runUntil(a -> a != shown, 20000);
            }
            pressOk(host).dismiss();

            // The sign-up's last step: the approved account id is stored, and the log-in starts with the new PIN.
            WHDataStorageManager.shareManager(host.app).setAccountId("10000001");
            host.start(new Intent(host.app, WHLoginActivity.class).putExtra("auto_login", true).putExtra("password", "1234"));
            pressOk(host);   // the pre-login message; then the log-in runs by itself
            pressOk(host);   // the post-login message (house rules) accepted

            assertTrue(host.runUntil(a -> !(a instanceof WHLoginActivity), 20000) instanceof WHTutorialActivity);
        } finally {
            server.stop();
        }
    }

    /** Waits for a message dialog (not the progress one) and presses its positive button. */
    private static Dialog pressOk(WHHost host) {
        host.runUntil(a -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing();
        }, 20000);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return dialog;
    }
}
