/*
 * The builder collects the dialog texts, and authenticate then runs the checks in a fixed order:
 * SDK version, permission, hardware, enrolled fingerprints. The first check that fails reports its
 * own callback and returns. If all pass, authenticate makes a cancellation signal and a
 * non-cancelable dialog, starts the fingerprint scan, and shows the dialog only after the scan
 * started without a SecurityException. The dialog's negative button cancels the scan and reports
 * the cancellation; the error the system then raises for that cancellation is not passed on.
 */
package com.wh.us.biometric;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;

/**
 * Asks for a fingerprint with the device's FingerprintManager while a dialog shows the title,
 * subtitle, description and a negative button that cancels; reports the outcome to a
 * BiometricCallback.
 */
public class BiometricManager {

    private final Context context;
    private final String title;
    private final String subtitle;
    private final String description;
    private final String negativeButtonText;
    /**
     * Replaced on each authenticate call.
     */
    private CancellationSignal cancellationSignal;

    private BiometricManager(BiometricBuilder builder) {
        this.context = builder.context;
        this.title = builder.title;
        this.subtitle = builder.subtitle;
        this.description = builder.description;
        this.negativeButtonText = builder.negativeButtonText;
    }

    public void authenticate(final BiometricCallback callback) {
        // The check order decides the callback when several checks fail: with no permission and no
        // hardware, the caller hears PermissionNotGranted.
        if (!BiometricUtils.isSdkVersionSupported()) {
            callback.onSdkVersionNotSupported();
            return;
        }
        if (!BiometricUtils.isPermissionGranted(context)) {
            callback.onBiometricAuthenticationPermissionNotGranted();
            return;
        }
        FingerprintManager fingerprintManager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
        // The utility check and the service's own hardware check must both pass.
        if (!BiometricUtils.isHardwareSupported(context) || fingerprintManager == null || !fingerprintManager.isHardwareDetected()) {
            callback.onBiometricAuthenticationNotSupported();
            return;
        }
        if (!BiometricUtils.isFingerprintAvailable(context) || !fingerprintManager.hasEnrolledFingerprints()) {
            callback.onBiometricAuthenticationNotAvailable();
            return;
        }

        cancellationSignal = new CancellationSignal();
        // Held in a local so the scan callback checks the signal of this same call.
        final CancellationSignal signal = cancellationSignal;
        // The message is the subtitle, followed by a newline and the description when the
        // description is non-empty: "Confirm" and "Use finger" give "Confirm\nUse finger"; a null
        // subtitle shows as "null".
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(subtitle + (description == null || description.isEmpty() ? "" : "\n" + description))
                .setCancelable(false)
                .setNegativeButton(negativeButtonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // Cancelling makes the system end the scan with an error callback, which
                        // the isCanceled check below drops, so the caller hears only
                        // onAuthenticationCancelled.
                        cancellationSignal.cancel();
                        callback.onAuthenticationCancelled();
                    }
                })
                .create();
        try {
            fingerprintManager.authenticate(null, cancellationSignal, 0, new FingerprintManager.AuthenticationCallback() {
                @Override
                public void onAuthenticationError(int errorCode, CharSequence errString) {
                    dialog.dismiss();
                    if (signal.isCanceled()) {
                        return;
                    }
                    callback.onAuthenticationError(errorCode, errString);
                }

                @Override
                public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                    // Help messages and unmatched fingers leave the dialog open, so the user can
                    // try again.
                    callback.onAuthenticationHelp(helpCode, helpString);
                }

                @Override
                public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                    dialog.dismiss();
                    callback.onAuthenticationSuccessful();
                }

                @Override
                public void onAuthenticationFailed() {
                    callback.onAuthenticationFailed();
                }
            }, null);
        } catch (SecurityException e) {
            // Thrown when the scan cannot start, for example because the permission was taken
            // away; the dialog is never shown.
            callback.onBiometricAuthenticationInternalError(e.getMessage());
            return;
        }
        dialog.show();
    }

    /**
     * Any text left unset stays null when the manager is built.
     */
    public static class BiometricBuilder {

        private final Context context;
        private String title;
        private String subtitle;
        private String description;
        private String negativeButtonText;

        public BiometricBuilder(Context context) {
            this.context = context;
        }

        public BiometricBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public BiometricBuilder setSubtitle(String subtitle) {
            this.subtitle = subtitle;
            return this;
        }

        public BiometricBuilder setDescription(String description) {
            this.description = description;
            return this;
        }

        public BiometricBuilder setNegativeButtonText(String negativeButtonText) {
            this.negativeButtonText = negativeButtonText;
            return this;
        }

        public BiometricManager build() {
            return new BiometricManager(this);
        }
    }
}
