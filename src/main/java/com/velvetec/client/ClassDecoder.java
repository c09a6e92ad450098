package com.velvetec.client;

import android.util.Log;

/**
 * Gives core the class of its failure reporter. Core names that class only by three numbers; they
 * are not decoded: every call gives this class, whose BuildConfig reports the failure.
 */
public final class ClassDecoder {

    private ClassDecoder() {
    }

    public static Object decodeClass(char kind, int offset, int length) {
        return ClassDecoder.class;
    }

    /**
     * Called by reflection with the failure, core's message and its arguments. It logs the failure
     * and returns, so the caller rethrows it.
     */
    public static void BuildConfig(Throwable failure, String message, Object[] args) {
        Log.w("VelveTec", failure);
    }
}
