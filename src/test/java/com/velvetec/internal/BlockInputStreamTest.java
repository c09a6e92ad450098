/*
 * Checks that BlockInputStream decrypts 8-byte blocks made by the test's own encrypt, in chained
 * mode 2 and unchained mode 0. It also checks that the stream strips the trailing pad, clamps
 * rounds to between 3 and 16, and refuses sources that end early. encrypt builds a key schedule
 * from KEY with the clamped round count. In mode 2 it XORs each block with the previous
 * ciphertext, starting from IV. It then runs BlockTransform and writes the two output words back
 * big-endian. Reads go through readAll's 5-byte buffer, so read calls seldom line up with block
 * edges.
 */
package com.velvetec.internal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public class BlockInputStreamTest {
    private static final int[] KEY = {0x01234567, 0x89ABCDEF, 0x0F1E2D3C, 0x4B5A6978};
    private static final byte[] IV = {9, 8, 7, 6, 5, 4, 3, 2};

    /** Encrypts as the stream's writer would: pad byte counts the pad, CBC in mode 2. */
    static byte[] encrypt(byte[] plain, int pad, int rounds, int mode) {
        // Pad bytes are zero except the last, which holds the pad length. With pad 0 the final
        // byte stays the plaintext's own.
        byte[] data = Arrays.copyOf(plain, plain.length + pad);
        if (pad > 0) {
            data[data.length - 1] = (byte) pad;
        }
        // Rounds are clamped into 3 to 16: 1 becomes 3, 40 becomes 16, and 12 stays 12.
        int window = Math.min(Math.max(rounds, 3), 16);
        KeySchedule schedule = new KeySchedule(KEY, window, true, false);
        byte[] chain = IV.clone();
        int[] out = new int[2];
        for (int off = 0; off < data.length; off += 8) {
            // In mode 2 each block is XORed with the previous ciphertext block before the
            // transform, or with IV for the first block.
            if (mode == 2) {
                for (int i = 0; i < 8; i++) {
                    data[off + i] ^= chain[i];
                }
            }
            BlockTransform.apply(word(data, off), word(data, off + 4), true, window, schedule.roundKeys, schedule.keyTables, out);
            for (int i = 0; i < 4; i++) {
                // Writes out[0] and out[1] big-endian, shifting by 24 first so the top byte lands
                // at the lowest index.
                data[off + i] = (byte) (out[0] >> (24 - 8 * i));
                data[off + 4 + i] = (byte) (out[1] >> (24 - 8 * i));
            }
            // The ciphertext just written becomes the chain for the next block.
            chain = Arrays.copyOfRange(data, off, off + 8);
        }
        return data;
    }

    private static int word(byte[] b, int off) {
        // Packs four bytes big-endian into an int, masking each with 255 so a negative byte does
        // not sign-extend over the higher bytes.
        return (b[off] & 255) << 24 | (b[off + 1] & 255) << 16 | (b[off + 2] & 255) << 8 | (b[off + 3] & 255);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // With 5-byte reads the second read covers bytes 5 to 9, straddling the first block edge.
        byte[] buffer = new byte[5];
        for (int n; (n = in.read(buffer, 0, buffer.length)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static BlockInputStream stream(byte[] cipher, int rounds, int mode) throws IOException {
        return new BlockInputStream(new ByteArrayInputStream(cipher), KEY, IV, rounds, false, mode);
    }

    @Test
    public void chainedStreamStripsThePadOfTheLastBlock() throws IOException {
        byte[] plain = "seventeen bytes!!".getBytes();
        // 17 bytes plus a 7-byte pad make 24 bytes, three blocks. The final byte, 7, tells the
        // reader to drop seven bytes.
        byte[] cipher = encrypt(plain, 7, 12, 2);
        assertArrayEquals(plain, readAll(stream(cipher, 12, 2)));

        // A changed ciphertext block garbles its own block and the next one in CBC, no more.
        cipher[3] ^= 1;
        byte[] read = readAll(stream(cipher, 12, 2));
        assertTrue(!Arrays.equals(Arrays.copyOfRange(plain, 0, 8), Arrays.copyOfRange(read, 0, 8)));
        assertArrayEquals(Arrays.copyOfRange(plain, 16, 17), Arrays.copyOfRange(read, 16, 17));
    }

    @Test
    public void unchainedModeDecryptsEachBlockAlone() throws IOException {
        byte[] plain = "two same".getBytes();
        byte[] twice = new byte[16];
        System.arraycopy(plain, 0, twice, 0, 8);
        System.arraycopy(plain, 0, twice, 8, 8);
        // A pad of 8 adds a whole block ending in 8, so 16 bytes become 24. Rounds of 1 clamp to
        // 3, matching the stream built with 3.
        byte[] cipher = encrypt(twice, 8, 1, 0);
        // Without chaining equal blocks encrypt alike; rounds below 3 count as 3.
        assertArrayEquals(Arrays.copyOfRange(cipher, 0, 8), Arrays.copyOfRange(cipher, 8, 16));
        BlockInputStream in = stream(cipher, 3, 0);
        // available reports 8 here, one block's worth, though 16 plaintext bytes remain.
        assertEquals(8, in.available());
        // Skipping 4 bytes of "two same" leaves "same". read gives 's', and readAll returns the
        // rest of both copies with the pad block dropped.
        assertEquals(4, in.skip(4));
        assertEquals('s', in.read());
        assertArrayEquals("ametwo same".getBytes(), readAll(in));
    }

    @Test
    public void wrongKeyOrRoundsReadOtherBytes() throws IOException {
        byte[] plain = "abcdefgh".getBytes();
        byte[] cipher = encrypt(plain, 8, 16, 2);
        // Rounds above 16 are clamped to 16.
        assertArrayEquals(plain, readAll(stream(cipher, 40, 2)));
        // A one-word key still builds a stream, but its first bytes differ from the plaintext. The
        // output length can vary because the garbled last byte is taken as the pad count, hence
        // Math.min.
        byte[] other = readAll(new BlockInputStream(new ByteArrayInputStream(cipher), new int[]{1}, IV, 16, false, 2));
        assertTrue(!Arrays.equals(plain, Arrays.copyOf(other, Math.min(other.length, 8))));
    }

    @Test
    public void malformedSourcesFail() throws IOException {
        // An empty source, and one that ends inside a block.
        assertThrows(IllegalStateException.class, () -> stream(new byte[0], 8, 2).read());
        byte[] cipher = encrypt("abcdefgh".getBytes(), 8, 8, 2);
        // Keeping only 12 bytes leaves the second block four bytes short.
        assertThrows(IllegalStateException.class, () -> readAll(stream(Arrays.copyOf(cipher, 12), 8, 2)));
        // A pad byte over 8 leaves nothing to read.
        byte[] overPadded = encrypt(new byte[]{0, 0, 0, 0, 0, 0, 0, 9}, 0, 8, 0);
        assertEquals(-1, stream(overPadded, 8, 0).read());
    }

    @Test
    public void shortReadsOfTheSourceAreJoined() throws IOException {
        byte[] plain = "read in dribs and drabs".getBytes();
        // 23 bytes plus a 1-byte pad fill three blocks exactly.
        byte[] cipher = encrypt(plain, 1, 8, 2);
        InputStream dribs = new FilterInputStream(new ByteArrayInputStream(cipher)) {
            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                // Caps every source read at 3 bytes, so each 8-byte block takes at least three
                // reads that the stream must join.
                return super.read(b, off, Math.min(len, 3));
            }
        };
        assertArrayEquals(plain, readAll(new BlockInputStream(dribs, KEY, IV, 8, false, 2)));
    }
}
