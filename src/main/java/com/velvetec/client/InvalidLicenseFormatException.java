package com.velvetec.client;

/**
 * The licence given to the client is not a licence at all: empty, or not a single token.
 */
public class InvalidLicenseFormatException extends Exception {
    public InvalidLicenseFormatException(String message) {
        super(message);
    }
}
