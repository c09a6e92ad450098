package com.garsazo.zda.agent;

/**
 * The credentials the server accepted and the session it gave for them.
 */
public class AuthenticationState
{
	private String	apiKey			= null;
	private String	password		= null;
	private String	accountId		= null;
	private int		credentialType	= 0;
	private String	sessionId		= null;

	public synchronized boolean hasCredentials()
	{
		return apiKey != null;
	}

	public synchronized void setCredentials(String apiKey, String password, String accountId, int credentialType, String sessionId)
	{
		this.apiKey = apiKey;
		this.password = password;
		this.accountId = accountId;
		this.credentialType = credentialType;
		this.sessionId = sessionId;
	}

	/**
	 * The session token, which later requests carry; null before authentication.
	 */
	public synchronized String getAuthenticationResult()
	{
		return sessionId;
	}
}
