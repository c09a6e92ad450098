package com.wh.us.interfaces;

import com.wh.us.biometric.BiometricCallback;

/**
 * The app's name for the biometric authentication callbacks of BiometricCallback.
 */
public interface WHBiometricCallback extends BiometricCallback {
}
