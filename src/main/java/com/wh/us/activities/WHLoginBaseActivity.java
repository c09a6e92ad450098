/*
 * Base for login-flow screens. On resume it returns to the splash screen when WHUtility asks,
 * except for the login and phone-entry screens while a qMessage is pending. It shows popups that
 * finish the activity by default and progress dialogs whose cancel also leads to splash, and it
 * quits on two back presses in quick succession. Subclasses can override PopupOk and PopupCancel
 * to change what dismissing a popup does.
 */
package com.wh.us.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.awi.cbscore.R;
import com.wh.us.model.manager.WHMessagesInfoManager;
import com.wh.us.utils.WHUtility;

/**
 * Base activity with shared dialog and back button handling.
 *
 */

public class WHLoginBaseActivity extends WHBaseActivity {

    /**
     * Extra set to true on the splash intent when the user quits with a double back press.
     */
    protected static final String WH_QUIT_APP_KEY = "WH_EXIT";

    protected RelativeLayout errorMessageLayout;
    protected TextView errorMessages;
    protected ProgressDialog processStatusUpdateDialog;
    protected boolean activityCancelled;
    /**
     * Static, so it counts splash redirects from onResume across all instances for the life of the
     * process.
     */
    protected static int navigateToSplashCount;

    private int backButtonHitCount;
    private long lastBackButtonHitTime;
    // Same as the display time of a Toast.LENGTH_SHORT toast.
    private static final long BACK_BUTTON_EXIT_INTERVAL_MS = 2000;

    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);

        backButtonHitCount = 0;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (WHUtility.shouldNavigateToSplash(this)) {
            /*
             *  WHLoginActivity / WHPhoneEntryActivity stay where they are
             *  while a qMessage is pending.
             */
            if ((this instanceof WHLoginActivity || this instanceof WHPhoneEntryActivity) && WHMessagesInfoManager.shared().isContainQMessage()) {
                return;
            }
            // Clears the inherited alreadyToSplash flag right before navigateToSplash runs.
            alreadyToSplash = false;
            navigateToSplash();
            navigateToSplashCount++;
        }
    }
    /**
     * Builds the dialog without showing it; it can't be dismissed by back or by touching outside.
     */
    protected void initProcessStatusUpdateDialog() {
        processStatusUpdateDialog = new ProgressDialog(this);
        processStatusUpdateDialog.setMessage(getString(R.string.authenticating));
        processStatusUpdateDialog.setCancelable(false);
        processStatusUpdateDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Does nothing once the activity is finishing. A negative iconId means no icon, and a null
     * title or message is left unset. Both OK and cancel finish the activity unless a subclass
     * overrides the handlers.
     */
    protected void popupMessage(final String title, final String message, final int iconId) {
        Log.i(TAG, "popupMessage:title: " + title +" message: " + message);
        if (this.isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        if (title != null)
            builder.setTitle(title);
        if (iconId >= 0)
            builder.setIcon(iconId);
        if (message != null)
            builder.setMessage(message);

        builder.setPositiveButton(getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        PopupOk();
                    }
                });

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                PopupCancel();
            }
        });

        builder.show();

    }

    protected void PopupOk() {
        Log.i(TAG, "PopupOk");
        finish();
    }

    protected void PopupCancel() {
        Log.i(TAG, "PopupCancel");
        finish();
    }

    /**
     * Show processing dialog w/tile and message
     *
     * @param title
     *            show this dialog title when not null
     * @param message
     *            show this dialog message when not null
     */
    public void showProgressDialog(final String title, final String message, boolean isCancelable) {
        // Each call replaces the field with a new dialog. When cancellable, either the Cancel
        // button or a back-key cancel clears the field, sets activityCancelled and returns to
        // splash; a non-cancellable dialog can't be cancelled with back.
        processStatusUpdateDialog = new MyProgressDialog(this);
        processStatusUpdateDialog.setIndeterminate(true);
        if (title != null)
            processStatusUpdateDialog.setTitle(title);
        if (message != null)
            processStatusUpdateDialog.setMessage(message);

        processStatusUpdateDialog.setCancelable(isCancelable);
        if (isCancelable)
            processStatusUpdateDialog.setButton(getString(R.string.cancel), new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                    if (processStatusUpdateDialog != null)
                    {
                        processStatusUpdateDialog = null;
                    }
                    activityCancelled = true;
                    navigateToSplash();
                }

            });
        processStatusUpdateDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                dialog.dismiss();
                if (processStatusUpdateDialog != null)
                {
                    processStatusUpdateDialog = null;
                }
                activityCancelled = true;
                navigateToSplash();
            }

        });

        processStatusUpdateDialog.show();
    }

    /**
     * Records the last title and message passed in, so callers can read them back through
     * getTitle, getTitleAsString and getMessage.
     */
    protected class MyProgressDialog extends ProgressDialog {
        private CharSequence m_title;
        private CharSequence m_message;

        public MyProgressDialog(Context context) {
            super(context);
        }

        @Override
        public void setTitle(CharSequence title) {
            super.setTitle(title);
            m_title = title;
        }

        public CharSequence getTitle() {
            return m_title;
        }

        public String getTitleAsString() {
            return (m_title == null ? null : m_title.toString());
        }

        @Override
        public void setMessage(CharSequence message) {
            super.setMessage(message);

            m_message = message;
        }

        public CharSequence getMessage() {
            return m_message;
        }

    }

    /**
     * We allow the user to exit the application if the back button is hit twice.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A second back press within 2000 ms of the previous one quits. Otherwise a toast shows
        // and the time is stored. Example: presses at 0 and 1500 ms quit, while 0 and 2500 ms show
        // the toast again and restart the window at 2500. The count is never reset, so after the
        // first press only the timing decides.
        if ((keyCode == KeyEvent.KEYCODE_BACK))
        {
            if (backButtonHitCount >= 1 && System.currentTimeMillis() - lastBackButtonHitTime <= BACK_BUTTON_EXIT_INTERVAL_MS) {
                // Allow to exit app if back button hit twice
                if (this instanceof WHSplashActivity) {
                    finish();
                } else {
                    // CLEAR_TOP removes the activities above an existing splash, and the quit
                    // extra goes to it before this activity finishes.
                    Intent intent = new Intent(this, WHSplashActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra(WH_QUIT_APP_KEY, true);
                    startActivity(intent);
                    this.finish();
                }
            } else {
                Toast.makeText(this, "Press the back button once again to close the application.", Toast.LENGTH_SHORT).show();
                backButtonHitCount++;
                lastBackButtonHitTime = System.currentTimeMillis();
            }
            // Consuming the key keeps the default back action from also running.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
