package com.velvetec.client;

public interface VelveTecClientStopUpdatingListener {
    // Updating started with startUpdating has stopped for the given reason.
    void onStopUpdating(Error error, String message);
}
