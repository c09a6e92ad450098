/*
 * Builds AES lookup tables once, in the static initializer, and expands 16-byte keys into
 * round-key words. The initializer fills SBOX by walking the multiplicative group of GF(2^8) and
 * its inverses together, then derives INV_SBOX, four byte-rotated column tables and the round
 * constants. expandKey produces the forward schedule. deriveDecryptKey reverses that schedule and
 * runs the inner round keys through the tables to form the decryption schedule. toBitPairs is a
 * separate helper that splits an int into 2-bit fields.
 */
package com.velvetec.internal;

public final class AesTables {
    static final byte[] SBOX = new byte[256];
    static final byte[] INV_SBOX = new byte[256];
    /**
     * An entry at index SBOX[x] packs the InvMixColumns multiples 14x, 9x, 13x and 11x; TE1 to TE3
     * hold the same word rotated by one, two and three bytes.
     */
    static final int[] TE0 = new int[256];
    static final int[] TE1 = new int[256];
    static final int[] TE2 = new int[256];
    static final int[] TE3 = new int[256];
    /**
     * Ten entries, so expandKey supports at most 10 rounds.
     */
    private static int[] RCON = new int[10];

    public AesTables() {
    }

    static int[] expandKey(byte[] key, int rounds) throws IllegalArgumentException {
        if (key.length != 16) {
            throw new IllegalArgumentException();
        } else {
            // For example, rounds=10 gives 44 words; rounds above 10 would index past RCON.
            int total = (rounds + 1) * 4;
            int[] words = new int[total];
            int pos = 0;

            for(int i = 0; i < 4; ++i) {
                // Sign extension of key[pos] needs no mask, because shifting by 24 pushes it out
                // of the int.
                words[i] = key[pos] << 24 | (key[pos + 1] & 255) << 16 | (key[pos + 2] & 255) << 8 | key[pos + 3] & 255;
                pos += 4;
            }

            int untilSubstitution = 0;
            int rconIndex = 0;

            for(int i = 4; i < total; ++i) {
                int temp = words[i - 1];
                // Every fourth word gets the byte rotation, the S-box substitution and the round
                // constant; high holds bytes 1 to 3 moved up one place, and byte 0 wraps to the
                // bottom.
                if (untilSubstitution == 0) {
                    int high = SBOX[temp >>> 16 & 255] << 24 | (SBOX[temp >>> 8 & 255] & 255) << 16 | (SBOX[temp & 255] & 255) << 8;
                    temp = (SBOX[temp >>> 24] & 255 | high) ^ RCON[rconIndex];
                    ++rconIndex;
                    untilSubstitution = 4;
                }

                words[i] = temp ^ words[i - 4];
                --untilSubstitution;
            }

            return words;
        }
    }

    static int[] deriveDecryptKey(byte[] key, int rounds) throws IllegalArgumentException {
        // expandKey already throws for a wrong key length, before the check below is reached.
        int[] enc = expandKey(key, rounds);
        if (key.length != 16) {
            throw new IllegalArgumentException();
        } else {
            int[] dec = new int[4 * (rounds + 1)];
            // For rounds=10, dec[0..3] takes enc[40..43] and the last four take enc[0..3].
            int src = rounds * 4;
            dec[0] = enc[src];
            dec[1] = enc[src + 1];
            dec[2] = enc[src + 2];
            dec[3] = enc[src + 3];
            src -= 4;
            int out = 4;

            // Round keys in reverse order, with the inner ones run through the column tables.
            for(int round = 1; round < rounds; ++round) {
                // TE0[SBOX[b]] yields InvMixColumns of byte b, so each inner round key becomes its
                // InvMixColumns image.
                dec[out] = TE0[SBOX[enc[src] >>> 24] & 255] ^ TE1[SBOX[enc[src] >>> 16 & 255] & 255] ^ TE2[SBOX[enc[src] >>> 8 & 255] & 255] ^ TE3[SBOX[enc[src] & 255] & 255];
                dec[out + 1] = TE0[SBOX[enc[src + 1] >>> 24] & 255] ^ TE1[SBOX[enc[src + 1] >>> 16 & 255] & 255] ^ TE2[SBOX[enc[src + 1] >>> 8 & 255] & 255] ^ TE3[SBOX[enc[src + 1] & 255] & 255];
                dec[out + 2] = TE0[SBOX[enc[src + 2] >>> 24] & 255] ^ TE1[SBOX[enc[src + 2] >>> 16 & 255] & 255] ^ TE2[SBOX[enc[src + 2] >>> 8 & 255] & 255] ^ TE3[SBOX[enc[src + 2] & 255] & 255];
                dec[out + 3] = TE0[SBOX[enc[src + 3] >>> 24] & 255] ^ TE1[SBOX[enc[src + 3] >>> 16 & 255] & 255] ^ TE2[SBOX[enc[src + 3] >>> 8 & 255] & 255] ^ TE3[SBOX[enc[src + 3] & 255] & 255];
                src -= 4;
                out += 4;
            }

            dec[out] = enc[src];
            dec[out + 1] = enc[src + 1];
            dec[out + 2] = enc[src + 2];
            dec[out + 3] = enc[src + 3];
            return dec;
        }
    }

    public static byte[][] toBitPairs(int value) {
        byte[][] result = new byte[4][];

        for(int i = 0; i < 4; ++i) {
            // result[i] holds byte i, least significant first, split into 2-bit fields from the
            // low bits up. For example, 0xE4 gives result[0] = {0,1,2,3}.
            int shifted = value >>> (i << 3);
            result[i] = new byte[]{(byte)(shifted & 3), (byte)(shifted >> 2 & 3), (byte)(shifted >> 4 & 3), (byte)(shifted >> 6 & 3)};
        }

        return result;
    }

    static {
        byte p = 1;
        byte q = 1;

        while(true) {
            // p is multiplied by 3 in GF(2^8), reducing with 0x1b when the top bit overflows.
            p = (byte)(((p & 128) != 0 ? 27 : 0) ^ (p << 1 ^ p));
            // These shifts divide q by 3, so q stays the multiplicative inverse of p.
            byte q2 = (byte)(q ^ q << 1);
            byte q4 = (byte)(q2 ^ q2 << 2);
            byte q8 = (byte)(q4 ^ q4 << 4);
            q = (byte)(q8 ^ ((q8 & 128) != 0 ? 9 : 0));
            int index = p & 255;
            int inverse = q & 255;
            // The affine step XORs the inverse with four left rotations of itself and the constant
            // 99.
            SBOX[index] = (byte)(q ^ 99 ^ (inverse << 1 | inverse >> 7) ^ (inverse << 2 | inverse >> 6) ^ (inverse << 3 | inverse >> 5) ^ (inverse >> 4 | inverse << 4));
            // Reaching 1 again means all 255 nonzero values have been covered; 0 has no inverse,
            // so it is set directly.
            if (index == 1) {
                SBOX[0] = 99;

                for(int x = 0; x < 256; ++x) {
                    int s = SBOX[x] & 255;
                    INV_SBOX[s] = (byte)x;
                    int x2 = x << 1;
                    if (x2 >= 256) {
                        // 283 is the reduction polynomial, so x2 is x doubled in GF(2^8); x4 and
                        // x8 follow the same rule.
                        x2 ^= 283;
                    }

                    int x4 = x2 << 1;
                    if (x4 >= 256) {
                        x4 ^= 283;
                    }

                    int x8 = x4 << 1;
                    if (x8 >= 256) {
                        x8 ^= 283;
                    }

                    int x9 = x8 ^ x;
                    int word = (x2 ^ (x4 ^ x8)) << 24 | x9 << 16 | (x9 ^ x4) << 8 | x9 ^ x2;
                    TE0[s] = word;
                    TE1[s] = word >>> 8 | word << 24;
                    TE2[s] = word >>> 16 | word << 16;
                    TE3[s] = word << 8 | word >>> 24;
                }

                // Round constants sit in the top byte and double each step; for example, at i=8,
                // 128 becomes 256 and reduces to 27.
                RCON[0] = 16777216;
                int rcon = 1;

                for(int i = 1; i < 10; ++i) {
                    rcon <<= 1;
                    if (rcon >= 256) {
                        rcon ^= 283;
                    }

                    RCON[i] = rcon << 24;
                }
                break;
            }
        }
    }
}
