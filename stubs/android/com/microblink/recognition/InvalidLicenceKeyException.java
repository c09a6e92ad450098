// Stand-in for Microblink BlinkID's InvalidLicenceKeyException (the SDK is not served; see README "Stand-ins").
package com.microblink.recognition;

/** Thrown when a licence key is refused. */
public class InvalidLicenceKeyException extends RuntimeException {

    public InvalidLicenceKeyException(String message) {
        super(message);
    }
}
