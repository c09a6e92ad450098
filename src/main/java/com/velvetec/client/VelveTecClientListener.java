package com.velvetec.client;

public interface VelveTecClientListener {
    void onGeolocationAvailable(String geoPacket);

    /**
     * Gets each located packet as JSON text, or an Error with its message.
     */
    void onGeolocationFailed(Error error, String message);
}
