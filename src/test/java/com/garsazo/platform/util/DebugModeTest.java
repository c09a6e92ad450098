/*
 * Checks that DebugMode encryption round-trips under the same key and fails with IOException for a
 * wrong key or a too-short input.
 */
package com.garsazo.platform.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class DebugModeTest {

    private static final byte[] KEY = "key one".getBytes(StandardCharsets.UTF_8);

    @Test
    public void encryptedDataComesBackOnlyUnderItsKey() throws IOException {
        byte[] data = "device info".getBytes(StandardCharsets.UTF_8);
        byte[] encrypted = DebugMode.encrypt(data, KEY);

        // The bytes after the first 12 of the output must not be the plaintext.
        assertFalse(Arrays.equals(data, Arrays.copyOfRange(encrypted, 12, 12 + data.length)));
        assertArrayEquals(data, DebugMode.decrypt(encrypted, KEY));
        assertThrows(IOException.class, () -> DebugMode.decrypt(encrypted, "key two".getBytes(StandardCharsets.UTF_8)));
        // Five bytes are too short to decrypt and raise IOException.
        assertThrows(IOException.class, () -> DebugMode.decrypt(new byte[5], KEY));
    }
}
