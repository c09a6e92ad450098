package com.garsazo.zda.client.api;

/**
 * Receives the answers of the ZDA service and of the agent's server transactions. Each request
 * answers through one of these calls, or through onError.
 */
public interface ZDAEventListener {
	void onVersionResponse(String version);

	/**
	 * @param token the session token that later requests carry.
	 */
	void onAuthenticationComplete(String token);

	void onXmlResponse(int requestId, String xml);

	void onComplete(int requestId, String result);

	void onGetIdentitiesResponse(Identity[] identities);

	void onUpdateIdentityResponse(Identity[] identities);

	void onError(int requestId, String errorMessage);
}
