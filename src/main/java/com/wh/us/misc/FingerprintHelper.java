/*
 * A FingerprintManagerCompat authentication callback that holds a FingerprintHelperListener,
 * passed at construction, which receives either a failure message or a framework
 * AuthenticationResult.
 */
package com.wh.us.misc;

import android.hardware.fingerprint.FingerprintManager;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

public class FingerprintHelper extends FingerprintManagerCompat.AuthenticationCallback {

    public FingerprintHelperListener listener;

    public FingerprintHelper(FingerprintHelperListener listener) {
        this.listener = listener;
    }

    public interface FingerprintHelperListener {

        void authenticationFailed(String s);

        void authenticationSuccess(FingerprintManager.AuthenticationResult result);

    }
}
