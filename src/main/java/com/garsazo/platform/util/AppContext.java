package com.garsazo.platform.util;

import android.content.Context;

/**
 * The application context the agent's platform classes work in. The program that hosts the agent
 * sets it once at start.
 */
public class AppContext {

	private static Context context;

	public static void setContext(Context context) {
		AppContext.context = context.getApplicationContext();
	}

	public static Context getContext() {
		return context;
	}
}
