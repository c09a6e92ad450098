package com.wh.us.utils;

/**
 * The login screen's holder for its fingerprint prompt; the prompt itself is run by
 * com.wh.us.biometric.BiometricManager, so this holds nothing yet.
 */
public class WHFingerPrintUIHelper {
}
