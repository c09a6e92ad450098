package com.velvetec.internal;

/**
 * A 64-bit Feistel block transform over a KeySchedule: encrypting runs the rounds forwards,
 * decrypting runs them backwards, so one undoes the other for the same key and round count.
 */
final class BlockTransform {

    private BlockTransform() {
    }

    // Writes the two result halves to out[0] (left) and out[1] (right).
    static void apply(int left, int right, boolean encrypt, int rounds, int[] roundKeys, int[][] keyTables, int[] out) {
        if (encrypt) {
            for (int i = 0; i < rounds; i++) {
                int swap = right;
                right = left ^ f(right + roundKeys[i], keyTables);
                left = swap;
            }
        } else {
            for (int i = rounds - 1; i >= 0; i--) {
                int swap = left;
                left = right ^ f(left + roundKeys[i], keyTables);
                right = swap;
            }
        }
        out[0] = left;
        out[1] = right;
    }

    private static int f(int x, int[][] tables) {
        return ((tables[0][x >>> 24] + tables[1][(x >>> 16) & 255]) ^ tables[2][(x >>> 8) & 255]) + tables[3][x & 255];
    }
}
