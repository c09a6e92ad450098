package com.garsazo.zda.agent;

import com.garsazo.platform.debug.DebugLog;
import com.garsazo.zda.client.api.ZDAEventListener;

/**
 * Passes errors to the client's listener. Codes: 0 generic, 1 not authenticated, 2 the server
 * cannot be reached, 7 the response cannot be parsed, 9 a parameter is invalid or missing.
 */
public class ErrorNotifier
{
	private static String describe(int code)
	{
		switch (code)
		{
			case 1:		return "Not authenticated";
			case 2:		return "Cannot reach the server";
			case 7:		return "Cannot parse the server response";
			case 9:		return "Invalid or missing parameter";
			default:	return "Error";
		}
	}

	public static void report(ZDAEventListener listener, int code)
	{
		reportMessage(listener, code, describe(code));
	}

	public static void reportParameters(ZDAEventListener listener, int code, Object[] parameters)
	{
		StringBuilder message = new StringBuilder(describe(code));
		for (int i = 0; i < parameters.length; i++)
			message.append(i == 0 ? ": " : ", ").append(parameters[i]);
		reportMessage(listener, code, message.toString());
	}

	public static void reportMessage(ZDAEventListener listener, int code, String message)
	{
		DebugLog.warn("ErrorNotifier: " + code + " - " + message);
		if (listener != null)
			listener.onError(code, message);
	}
}
