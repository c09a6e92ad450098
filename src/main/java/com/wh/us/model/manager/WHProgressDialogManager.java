package com.wh.us.model.manager;

import android.app.ProgressDialog;

import com.awi.cbscore.R;
import com.wh.us.activities.WHBaseActivity;

/**
 * This is the Progress Dialog Manager class which is responsible to provide the singleton instance
 * of the Progress Dialog
 */
public class WHProgressDialogManager
{
    public String TAG = "WHProgressDialogManager";

    /*	Class Variables		*/
    private static WHProgressDialogManager progressDialogManager;
    private ProgressDialog progressDialog;
    private WHBaseActivity activity;

    /**
     * The dialog starts non-cancelable, with the default loading message from resources.
     */
    public WHProgressDialogManager(WHBaseActivity activity)
    {
        this.activity = activity;
        progressDialog = new ProgressDialog(activity);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(activity.getString(R.string.loading_message));
    }

    /*	Initialization	*/

    /**
     * This method provides the singleton instance of the Progress Dialog
     *
     * @param activity
     */
    public static WHProgressDialogManager shareDialogManager(WHBaseActivity activity)
    {
        // One manager is shared across activities. If it is called from a different activity, the
        // dialog is rebuilt for that activity, because a ProgressDialog is bound to the context it
        // was created with.
        if (progressDialogManager == null)
        {
            progressDialogManager = new WHProgressDialogManager(activity);
        }

        /*
         * When progress dialog is shared if it has a reference to another activity then this sets
         * the reference to the new activity
         */
        else if (progressDialogManager.getActivity().equals(activity) == false)
        {
            progressDialogManager.setActivity(activity);
        }

        return progressDialogManager;
    }

    /*	Helpers	*/

    /**
     * This method updates the Progress Dialog data, while it is running
     *
     * @param msg
     */
    public void updateDialogMessage(String msg)
    {
        progressDialog.setMessage(msg);
    }

    /**
     * This method presents the ProgressDialog
     * @param dialogMessage
     */
    public void displayDialog(String dialogMessage)
    {
        // The dialog is shown only while the owning activity is not finished. Android rejects
        // showing a dialog window for a finished activity.
        if (activity != null && activity.isFinished == false)
        {
            progressDialog.setMessage(dialogMessage);
            progressDialog.show();
        }
    }

    /**
     * This method creates a loader dialog.
     */
    public void displayLoadingDialog()
    {
        if ((activity != null) && (activity.isFinished == false))
        {
            progressDialog.setMessage(activity.getString(R.string.loading_message));
            progressDialog.show();
        }
    }

    /**
     * This method presents the dialog again with the passed message.
     *
     * @param updatedMessage the current message to display to dialog to the user.
     */
    public void displayUpdatedDialogMessage(String updatedMessage)
    {
        if ((activity != null) && (activity.isFinished == false))
        {
            // The dialog is dismissed before the message is set and shown again, so it always
            // comes back with the new text.
            if (progressDialog.isShowing()) progressDialog.dismiss();
            progressDialog.setMessage(updatedMessage);
            progressDialog.show();
        }
    }

    /**
     * This method discards the ProgressDialog from the screen
     */
    public void dismissDialog()
    {
        // Not gated on the activity state, so a showing dialog can always be dismissed.
        if (progressDialog.isShowing())
        {
            progressDialog.dismiss();
        }
    }

    /**
     * The old dialog is cancelled only if it is showing and the new activity is not finished. The
     * replacement dialog resets cancelable to false and restores the default message, so any
     * earlier setDialogCancelable call is lost.
     */
    public void setActivity(WHBaseActivity activity)
    {
        /*
         * If progress dialog is currently displayed then cancel it!
         */
        if (activity != null && activity.isFinished == false && progressDialog.isShowing())
        {
            progressDialog.cancel();
        }
        this.activity = activity;
        progressDialog = new ProgressDialog(activity);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(activity.getString(R.string.loading_message));
    }

    public WHBaseActivity getActivity()
    {
        return activity;
    }

    public void setDialogCancelable(boolean flag)
    {
        progressDialog.setCancelable(flag);
    }

    public boolean isDialogShowing()
    {
        return progressDialog.isShowing();
    }

}
