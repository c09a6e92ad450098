/*
 * Checks which BiometricCallback methods BiometricManager calls for each sensor state, using
 * Robolectric's fingerprint shadow. A dynamic proxy records callback names. Every authenticate
 * call shares one list, so the assertions also check the order across calls.
 */
package com.wh.us.biometric;

import static org.junit.Assert.assertEquals;
import org.robolectric.shadow.api.Shadow;

import android.app.Activity;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BiometricManagerTest {

    private final List<String> calls = new ArrayList<>();

    /** Records the name of each callback method called. */
    private BiometricCallback recorder() {
        // The proxy turns any call on the interface into the method's name appended to calls,
        // whatever its arguments.
        return (BiometricCallback) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{BiometricCallback.class},
                (proxy, method, args) -> calls.add(method.getName()));
    }

    private BiometricManager prompt(Context context) {
        return new BiometricManager.BiometricBuilder(context)
                .setTitle("Sign in").setSubtitle("Touch the sensor").setDescription("").setNegativeButtonText("Cancel")
                .build();
    }

    @Test
    public void theSensorDecidesTheOutcome() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowFingerprintManager sensor = Shadow.extract(activity.getSystemService(FingerprintManager.class));
        BiometricManager manager = prompt(activity);

        // No hardware gives NotSupported. Hardware with zero enrolled fingerprints gives
        // NotAvailable. Neither call starts a scan.
        sensor.setIsHardwareDetected(false);
        manager.authenticate(recorder());
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(0);
        manager.authenticate(recorder());
        assertEquals(List.of("onBiometricAuthenticationNotSupported", "onBiometricAuthenticationNotAvailable"), calls);

        calls.clear();
        // With one fingerprint enrolled the third call starts listening. The shadow's failure and
        // success then reach its recorder in that order.
        sensor.setDefaultFingerprints(1);
        manager.authenticate(recorder());
        sensor.authenticationFails();
        sensor.authenticationSucceeds();
        assertEquals(List.of("onAuthenticationFailed", "onAuthenticationSuccessful"), calls);
    }
}
