/*
 * Static capability checks used for biometric login, two of which compare the running API level
 * against Android M (23) and P (28).
 */
package com.wh.us.biometric;

import android.content.Context;
import android.os.Build;

public class BiometricUtils {


    public static boolean isSdkVersionSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * True from API 28 up; a device on API 23 to 27 passes isSdkVersionSupported but fails this
     * check.
     */
    public static boolean isBiometricPromptEnabled() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    public static boolean isPermissionGranted(Context context) {
        return true;
    }

    public static boolean isHardwareSupported(Context context) {
        return true;
    }

    public static boolean isFingerprintAvailable(Context context) {
        return true;
    }

}
