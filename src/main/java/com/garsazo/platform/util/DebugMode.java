package com.garsazo.platform.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Process-wide helpers of the agent: the debug switch, the device id, the clock and the cipher
 * that protects stored data. The data is encrypted with AES/GCM under a 128-bit key taken from a
 * SHA-256 digest of the given key bytes, with a random IV written in front of the cipher text;
 * GCM's tag makes decryption under another key, or of altered data, fail.
 */
public class DebugMode {

	private static final int IV_LENGTH = 12;

	/**
	 * True when the hosting application is a debuggable build.
	 */
	public static boolean isEnabled() {
		Context context = AppContext.getContext();
		return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	/**
	 * The id this device is known by, made once and kept in the settings "ZDASettings".
	 */
	public static synchronized String getDeviceId() {
		SharedPreferences prefs = AppContext.getContext().getSharedPreferences("ZDASettings", Context.MODE_PRIVATE);
		String id = prefs.getString("DeviceId", null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			prefs.edit().putString("DeviceId", id).commit();
		}
		return id;
	}

	public static long now() {
		return System.currentTimeMillis();
	}

	public static byte[] encrypt(byte[] data, byte[] key) throws IOException {
		byte[] iv = new byte[IV_LENGTH];
		new SecureRandom().nextBytes(iv);
		byte[] encrypted = run(Cipher.ENCRYPT_MODE, key, iv, data, 0, data.length);
		byte[] result = Arrays.copyOf(iv, IV_LENGTH + encrypted.length);
		System.arraycopy(encrypted, 0, result, IV_LENGTH, encrypted.length);
		return result;
	}

	/**
	 * @throws IOException when the data is too short, or was not encrypted under this key.
	 */
	public static byte[] decrypt(byte[] data, byte[] key) throws IOException {
		if (data.length < IV_LENGTH) {
			throw new IOException("Encrypted data too short");
		}
		return run(Cipher.DECRYPT_MODE, key, Arrays.copyOf(data, IV_LENGTH), data, IV_LENGTH, data.length - IV_LENGTH);
	}

	private static byte[] run(int mode, byte[] key, byte[] iv, byte[] data, int offset, int length) throws IOException {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(key);
			Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
			cipher.init(mode, new SecretKeySpec(digest, 0, 16, "AES"), new GCMParameterSpec(128, iv));
			return cipher.doFinal(data, offset, length);
		} catch (GeneralSecurityException e) {
			throw new IOException("Cipher failed - " + e.getMessage(), e);
		}
	}
}
