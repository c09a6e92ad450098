package com.velvetec.internal;

/**
 * Shared position of SensorSmoother's string routine, and the lock that keeps two calls from
 * moving it at once. It holds no logic.
 */
public final class DecodeState {
    public static Object lock = new Object();
    public static int index;

    private DecodeState() {
    }
}
