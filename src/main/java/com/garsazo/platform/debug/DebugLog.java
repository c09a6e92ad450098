package com.garsazo.platform.debug;

import android.util.Log;

/**
 * The agent's log, written to the Android log under the tag "ZDA".
 */
public class DebugLog {

	private static final String TAG = "ZDA";

	public static void print(String message) {
		Log.v(TAG, message);
	}

	public static void debug(String message) {
		Log.d(TAG, message);
	}

	public static void info(String message) {
		Log.i(TAG, message);
	}

	public static void info(Object message) {
		info(String.valueOf(message));
	}

	public static void warn(String message) {
		Log.w(TAG, message);
	}

	public static void error(String message) {
		Log.e(TAG, message);
	}
}
