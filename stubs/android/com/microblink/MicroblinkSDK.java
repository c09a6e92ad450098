// Stand-in for Microblink BlinkID's MicroblinkSDK (the SDK is not served; see README "Stand-ins").
package com.microblink;

import android.content.Context;

import com.microblink.recognition.InvalidLicenceKeyException;

/**
 * The scanning SDK's licence check. The licensed scanner is not here, so every key is refused and
 * the app takes its own fallback.
 */
public final class MicroblinkSDK {

    private MicroblinkSDK() {
    }

    public static void setLicenseKey(String licenseKey, Context context) {
        throw new InvalidLicenceKeyException("licence key refused: the licensed scanner is not available");
    }
}
