/*
 * Decodes a stream of 8-byte blocks on the fly through BlockTransform, using round keys and tables
 * from a KeySchedule. In mode 2, each output block is also XORed with the previous input block,
 * starting from the IV. fillBuffer reads one byte ahead of each block to learn whether it is the
 * last one, and then trims that block by the count in its final byte. read, skip and available all
 * go through fillBuffer, and the unread bytes of block lie between readPos and validCount.
 */
package com.velvetec.internal;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class BlockInputStream extends FilterInputStream {

    private byte[] block;
    private byte[] chain;
    private byte[] savedChain;
    private int[] state;
    private int readPos;
    private int validCount;
    /**
     * A one-byte lookahead. Integer.MAX_VALUE means nothing has been read yet, since
     * InputStream.read returns only -1 to 255.
     */
    private int nextByte;
    private KeySchedule cipher;
    private int mode;
    private final int window;

    public BlockInputStream(InputStream in, int[] key, byte[] iv, int rounds, boolean reserved, int mode) throws IOException {
        super(in);
        this.nextByte = 2147483647;
        // Clamps rounds to 3 to 16; for example, 20 becomes 16 and 1 becomes 3.
        this.window = Math.min(Math.max(rounds, 3), 16);
        this.block = new byte[8];
        this.chain = new byte[8];
        this.savedChain = new byte[8];
        this.state = new int[2];
        // Setting both to 8 makes the first fillBuffer treat the block as used up and load a new
        // one.
        this.readPos = 8;
        this.validCount = 8;
        this.mode = mode;
        if (this.mode == 2) {
            // In mode 2, iv must have at least 8 bytes; other modes ignore it.
            System.arraycopy(iv, 0, this.chain, 0, 8);
        }

        this.cipher = new KeySchedule(key, this.window, true, false);
    }

    @Override
    public final int read() throws IOException {
        this.fillBuffer();
        if (this.readPos >= this.validCount) {
            return -1;
        }

        int pos = this.readPos;
        this.readPos = pos + 1;
        return this.block[pos] & 255;
    }

    @Override
    public final int read(byte[] buffer, int offset, int length) throws IOException {
        int end = offset + length;

        for(int i = offset; i < end; ++i) {
            this.fillBuffer();
            if (this.readPos >= this.validCount) {
                if (i == offset) {
                    return -1;
                }

                // end - i is the part not filled, so this returns the number of bytes copied;
                // stopping at offset+6 with length 10 returns 6.
                return length - (end - i);
            }

            int pos = this.readPos;
            this.readPos = pos + 1;
            buffer[i] = this.block[pos];
        }

        return length;
    }

    @Override
    public final long skip(long count) throws IOException {
        long skipped;

        // Skips by reading one byte at a time, stopping early at end of stream.
        for(skipped = 0L; skipped < count && this.read() != -1; ++skipped) {
        }

        return skipped;
    }

    @Override
    public final boolean markSupported() {
        return false;
    }

    @Override
    public final int available() throws IOException {
        // May block while a whole block is loaded, and reports only the unread bytes of the
        // current block.
        this.fillBuffer();
        return this.validCount - this.readPos;
    }

    // Decrypts the current 8-byte block; in mode 2 it is XORed with the previous ciphertext block.
    private void processBlock() {
        if (this.mode == 2) {
            // Saves the input block before it is overwritten in place, because it becomes the
            // chain value for the next block.
            System.arraycopy(this.block, 0, this.savedChain, 0, this.block.length);
        }

        // Packs the bytes big-endian into two ints; the masks remove sign extension from the byte
        // values.
        BlockTransform.apply((this.block[0] << 24 & -16777216) + (this.block[1] << 16 & 16711680) + (this.block[2] << 8 & '\uff00') + (this.block[3] & 255), (-16777216 & this.block[4] << 24) + (16711680 & this.block[5] << 16) + (65280 & this.block[6] << 8) + (this.block[7] & 255), false, this.window, this.cipher.roundKeys, this.cipher.keyTables, this.state);
        int left = this.state[0];
        int right = this.state[1];
        this.block[0] = (byte)(left >> 24);
        this.block[1] = (byte)(left >> 16);
        this.block[2] = (byte)(left >> 8);
        this.block[3] = (byte)left;
        this.block[4] = (byte)(right >> 24);
        this.block[5] = (byte)(right >> 16);
        this.block[6] = (byte)(right >> 8);
        this.block[7] = (byte)right;
        if (this.mode == 2) {
            for(int i = 0; i < 8; ++i) {
                this.block[i] ^= this.chain[i];
            }

            // Moves the chain on to this block's input, so the next block is XORed with it.
            System.arraycopy(this.savedChain, 0, this.chain, 0, this.savedChain.length);
        }

    }

    private int fillBuffer() throws IOException {
        if (this.nextByte == Integer.MAX_VALUE) {
            this.nextByte = this.in.read();
        }

        // When no more input is left at this point, this throws. That happens for an empty stream
        // and after a final block whose last byte is 0.
        if (this.readPos == 8) {
            this.block[0] = (byte)this.nextByte;
            if (this.nextByte < 0) {
                throw new IllegalStateException("unexpected block size");
            }

            int filled = 1;

            int read;
            do {
                // InputStream.read may return fewer bytes than asked for, so the read repeats
                // until the block is full or the input ends.
                read = this.in.read(this.block, filled, 8 - filled);
                if (read <= 0) {
                    break;
                }

                filled += read;
            } while(filled < 8);

            // A partial trailing block is rejected rather than returned.
            if (filled < 8) {
                throw new IllegalStateException("unexpected block size");
            }

            this.processBlock();
            this.nextByte = this.in.read();
            this.readPos = 0;
            // In the last block the final byte gives the padding length.
            if (this.nextByte < 0) {
                // For example, a last byte of 3 leaves 5 bytes. Values above 8 make the count
                // negative, so read returns -1 at once.
                this.validCount = 8 - (this.block[7] & 255);
            } else {
                this.validCount = 8;
            }
        }

        return this.validCount;
    }
}
