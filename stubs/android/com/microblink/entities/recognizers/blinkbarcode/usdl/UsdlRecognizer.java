// Stand-in for Microblink BlinkID's UsdlRecognizer (the SDK is not served; see README "Stand-ins").
package com.microblink.entities.recognizers.blinkbarcode.usdl;

import android.os.Parcelable;

import com.microblink.results.date.DateResult;

/**
 * Reads the barcode on the back of a US driver's licence. Only its result type is here: the
 * licensed scanner that fills it is not (MicroblinkSDK refuses every key).
 */
public final class UsdlRecognizer {

    private UsdlRecognizer() {
    }

    /** What a scan read from a licence. */
    public abstract static class Result implements Parcelable {

        public abstract String getFirstName();

        public abstract String getLastName();

        public abstract DateResult getDateOfBirth();

        public abstract DateResult getDateOfExpiry();

        public abstract String getField(UsdlKeys key);
    }
}
