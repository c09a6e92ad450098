package com.velvetec.internal;

/**
 * Shared state and steps of the string routines of CustomFields and DeviceConfig. Both steps are
 * plain deterministic functions that decode nothing: the same input always gives the same key
 * string, so what toJson writes fromJson finds. DeviceConfig calls them by other names (mix for
 * the table step, round for the F-function), which lead to the same code.
 */
public final class CipherCore {
    public static final Object LOCK = new Object();
    public static int index;
    public static int left;
    public static int right;

    private CipherCore() {
    }

    // The table step: the table is left as it is, since no key schedule belongs to it.
    public static void expandKey(int[] table) {
    }

    public static void mix(int[] table) {
        expandKey(table);
    }

    // The F-function: a fixed integer mix of the half block.
    public static int mix(int half) {
        int x = half * 0x9E3779B1;
        return x ^ (x >>> 15);
    }

    public static int round(int half) {
        return mix(half);
    }
}
