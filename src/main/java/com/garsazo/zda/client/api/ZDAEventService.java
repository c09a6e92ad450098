package com.garsazo.zda.client.api;

import android.app.Activity;

/**
 * The requests a client sends to the ZDA service. Each answer comes back later, on the main
 * thread, through the listener passed with the request. Requests other than the version and the
 * log-in carry the token handed out by authenticateUser.
 */
public interface ZDAEventService {
	/** Request id of the answers to sendXml. */
	int REQUEST_XML = 1;
	/** Request id of the answers to getProperty. */
	int REQUEST_GET_PROPERTY = 2;
	/** Request id of the answers to setProperty. */
	int REQUEST_SET_PROPERTY = 3;

	void registerForPush();

	void getVersion(ZDAEventListener listener);

	/**
	 * @param activity the activity that may ask the user for permissions, or null.
	 */
	void authenticateUser(String apiKey, String password, ZDAEventListener listener, Activity activity);

	void sendXml(String token, String xml, ZDAEventListener listener);

	/**
	 * Answers "key=value" through onComplete.
	 */
	void getProperty(String token, String key, ZDAEventListener listener);

	/**
	 * Answers the stored "key=value" through onComplete.
	 */
	void setProperty(String token, String key, String value, ZDAEventListener listener);

	/**
	 * Ends the session of the token, or every session of this client when it is null.
	 */
	void resetState(String token);
}
