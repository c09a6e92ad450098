// Stand-in for Google Play services' GooglePlayServicesUtil (the host app is not there; see README "Stand-ins").
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

/** Builds the dialog that tells the user Google Play services must be updated or enabled. */
public final class GooglePlayServicesUtil {

    private GooglePlayServicesUtil() {
    }

    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode,
                                        DialogInterface.OnCancelListener cancelListener) {
        String message = errorCode == ConnectionResult.SERVICE_DISABLED
                ? "Google Play services is disabled. Enable it to continue."
                : "Google Play services must be updated to continue.";
        AlertDialog dialog = new AlertDialog.Builder(activity).setMessage(message).create();
        dialog.setOnCancelListener(cancelListener);
        return dialog;
    }
}
