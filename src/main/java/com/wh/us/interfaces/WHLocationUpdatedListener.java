package com.wh.us.interfaces;

/**
 * Result and progress of a geolocation check.
 */
public interface WHLocationUpdatedListener {

    void locationDidUpdated(boolean validated, String message);

    void locationUpdateProgress(String message);

    void locationUpdateWithError(int errorCode);
}
