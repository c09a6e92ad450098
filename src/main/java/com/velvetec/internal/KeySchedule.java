package com.velvetec.internal;

/**
 * Key material of the 64-bit block transform: one round key for each round and four 256-entry
 * tables for its F-function, all drawn from the key words by a fixed generator.
 */
final class KeySchedule {
    final int[] roundKeys;
    final int[][] keyTables;

    /**
     * keyedTables false draws the tables from the generator's fixed start instead of the key;
     * reversed stores the round keys last round first.
     */
    KeySchedule(int[] key, int rounds, boolean keyedTables, boolean reversed) {
        int seed = 0x6A09E667;
        for (int word : key) {
            seed = next(seed ^ word);
        }
        roundKeys = new int[rounds];
        for (int i = 0; i < rounds; i++) {
            seed = next(seed);
            roundKeys[reversed ? rounds - 1 - i : i] = seed;
        }
        int tableSeed = keyedTables ? seed : 0x6A09E667;
        keyTables = new int[4][256];
        for (int[] table : keyTables) {
            for (int i = 0; i < table.length; i++) {
                tableSeed = next(tableSeed);
                table[i] = tableSeed;
            }
        }
    }

    // One xorshift step; a zero state would stay zero, so it restarts from a constant.
    private static int next(int x) {
        if (x == 0) {
            x = 0x3C6EF372;
        }
        x ^= x << 13;
        x ^= x >>> 17;
        x ^= x << 5;
        return x;
    }
}
