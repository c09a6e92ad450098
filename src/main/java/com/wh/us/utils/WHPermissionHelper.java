/*
 * Wraps Android runtime-permission checks and the dialogs shown when a permission is missing. The
 * isGrant methods read the current grant state through ContextCompat or ActivityCompat and return
 * a boolean. The show methods build an AlertDialog from string resources; depending on the method,
 * its button dismisses, opens this app's system settings page through navigateToPermissionPage, or
 * asks a WHBaseActivity to request location again. No state is kept between calls.
 */
package com.wh.us.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.awi.cbscore.R;
import com.wh.us.activities.WHBaseActivity;

public class WHPermissionHelper
{

    // Each request ID must be unique.
    public static final int WH_PERMISSION_PHONE = 0;
    public static final int WH_PERMISSION_LOCATION = 1;
    public static final int WH_PERMISSION_STORAGE = 2;
    public static final int WH_PERMISSION_CAMERA_ID = 3;
    public static final int WH_PERMISSION_CAMERA_SELFIE = 4;

    public static boolean isGrantPermissionReadPhoneState(Activity activity)
    {
        // When the WHUtility check against 15 returns false, the method reports granted without
        // asking the system; the camera and storage checks use the same guard.
        if (WHUtility.isApiNumberBiggerThan(15) == false)
        {
            return true;
        }
        int readPermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE);
        int readPhoneNumbersPermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_NUMBERS);
        // Either permission alone is enough: READ_PHONE_STATE granted with READ_PHONE_NUMBERS
        // denied still returns true.
        return (readPermission == PackageManager.PERMISSION_GRANTED || readPhoneNumbersPermission == PackageManager.PERMISSION_GRANTED);
    }

    public static boolean isGrantPermissionLocation(Activity mActivity)
    {
        // A null activity counts as not granted instead of reaching the permission call.
        if (mActivity == null)
        {
            return false;
        }
        // Unlike the phone check, both coarse and fine location must be granted; coarse alone
        // returns false.
        return (ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);
    }

    public static void navigateToPermissionPage(Context context)
    {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The package: URI points the details screen at this app and not at another one.
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        // NEW_TASK lets a non-Activity context start the screen; NO_HISTORY and
        // EXCLUDE_FROM_RECENTS keep it off the back stack and out of recents once the user leaves.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        context.startActivity(intent);
    }

    public static void showDevicePermissionInAppSettingDialog(final Activity activity, int resId)
    {
        if (activity == null)
        {
            return;
        }
        // The message is the caller's resource text, a blank line, then the shared settings
        // instruction, so resId must name a string resource.
        @SuppressLint("StringFormatInvalid") String content =
                activity.getString(resId) + "\n\n" + activity.getString(R.string.permissions_setting_instruction);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(content);
        // Back or an outside tap does nothing here; the empty OK handler relies on the dialog
        // dismissing itself after a button press.
        builder.setCancelable(false);

        builder.setPositiveButton(R.string.ok, (dialog, which) ->
        {
        });
        builder.show();
    }

    public static void showRequestPermissionInAppSettingDialog(final Activity activity, int resId)
    {
        if (activity == null)
        {
            return;
        }
        @SuppressLint("StringFormatInvalid") String content =
                activity.getString(resId) + "\n\n" + activity.getString(R.string.permissions_setting_instruction);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(content);
        // Cancelable, unlike the NoCancel variant below, which otherwise builds the same dialog.
        builder.setCancelable(true);

        builder.setPositiveButton(R.string.app_settings, (dialog, which) ->
        {
           navigateToPermissionPage(activity);
        });

        builder.show();
    }

    public static void showRequestPermissionInAppSettingDialogNoCancel(final Activity activity, int resId)
    {
        if (activity == null)
        {
            return;
        }
        @SuppressLint("StringFormatInvalid") String content =
                activity.getString(resId) + "\n\n" + activity.getString(R.string.permissions_setting_instruction);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(content);
        builder.setCancelable(false);

        builder.setPositiveButton(R.string.app_settings, (dialog, which) ->
        {
            navigateToPermissionPage(activity);
        });

        builder.show();
    }


    public static void showRequestLocationPermissionDialog(final WHBaseActivity activity)
    {
        if (activity == null)
        {
            return;
        }
        // Only the deny text is shown, without the settings instruction the other dialogs append.
        @SuppressLint("StringFormatInvalid") String content = activity.getString(R.string.permission_location_deny);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(content);
        builder.setCancelable(true);

        builder.setPositiveButton(R.string.allow, (dialog, which) ->
        {
            // Passes true to the activity's requestLocationPermissions; the flag's meaning is
            // defined in WHBaseActivity.
            activity.requestLocationPermissions(true);
        });

        builder.show();
    }

    /**
     * Takes any Context, unlike the Activity-based checks.
     */
    public static boolean isGrantCameraPermission(@NonNull Context context)
    {
        if (WHUtility.isApiNumberBiggerThan(15) == false)
        {
            return true;
        }
        int cameraPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA);
        return (cameraPermission == PackageManager.PERMISSION_GRANTED);
    }

    public static boolean isGrantPermissionStorage(Activity activity)
    {
        if (WHUtility.isApiNumberBiggerThan(15) == false)
        {
            return true;
        }
        int readPermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Only READ_EXTERNAL_STORAGE is checked; write access plays no part in the result.
        return readPermission == PackageManager.PERMISSION_GRANTED;
    }
}
