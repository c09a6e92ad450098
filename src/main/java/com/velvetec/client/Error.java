package com.velvetec.client;

/**
 * Why a geolocation failed or updating stopped.
 */
public enum Error {
    DISABLED_LOCATION_SERVICES(1),
    DISABLED_BLUETOOTH(2),
    GEOLOCATION_FAILED(3);

    private final int code;

    Error(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
