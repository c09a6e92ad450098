/*
 * Sends an API key and password to the server as a credential-validation request and, when the
 * server reports the caller as authenticated, stores the credentials and session in the agent's
 * shared authentication state. execute checks both parameters, opens the connection, posts the
 * bytes from buildRequest and passes the reply to handleResponse, which fills the response fields
 * of this task. The second stage reads those fields and reports to the listener only if the first
 * try block ends without returning, so a failure in sending or decoding never reaches the
 * authentication state.
 */
package com.garsazo.zda.agent.broker;

import com.garsazo.platform.debug.DebugLog;
import com.garsazo.zda.agent.AuthenticationState;
import com.garsazo.zda.agent.ErrorNotifier;
import com.garsazo.zda.client.api.ZDAEventListener;
import com.garsazo.zda.ml.MLException;
import com.garsazo.zda.ml.data.request.MLRequest;
import com.garsazo.zda.ml.data.response.MLResponse;

import java.io.IOException;

public class CredentialValidationTask extends BrokerTask
{
	/**
	 * execute skips onAuthenticationComplete when this is null; it is still passed as is to every
	 * ErrorNotifier call.
	 */
	private ZDAEventListener listener = null;

	// Object parameters
	private String				apiKey				= null;
	private String				password			= null;

	// Response data
	private boolean				authenticated		= false;
	/**
	 * These response fields keep their defaults unless handleResponse finds a credentials element
	 * in a successful response; authenticated likewise stays false.
	 */
	private String				sessionId			= null;
	private String				failureReason		= "";
    /**
     * Stays 0 when the response has no credential type element; otherwise it takes that enum's
     * value.
     */
    private int                 credentialType		= 0;
    private String              accountId			= null;
	
	public CredentialValidationTask(String apiKey, String password, ZDAEventListener listener)
	{
		// The same code 3 is passed to checkResponse in handleResponse.
		super(3);
		this.apiKey = apiKey;
		this.password = password;
		this.listener = listener;
	}
		
	/**
	 * The request carries apiKey, password and the agent's client id at the top level, plus a
	 * credential-validation child that repeats the key and password; the encoded bytes are
	 * returned.
	 */
	private byte[] buildRequest() throws Exception
	{
		// Create the request
		com.garsazo.zda.ml.data.MLMessage mlMessage = new com.garsazo.zda.ml.data.MLMessage();
		
		MLRequest clightRequest = (MLRequest) mlMessage.request.create();
		
		// Add the authentication information to the ML message
		clightRequest.apiKey.set(apiKey);
		clightRequest.password.set(password);
        // Any exception thrown while building propagates out of buildRequest to execute's catch,
        // which reports it with code 0.
        clightRequest.clientId.set(com.garsazo.zda.agent.Agent.getInstance().getClientInfo().getId());
		
		// Add the ValidateCredentials message to the ML message
		com.garsazo.zda.ml.data.request.CredentialValidationRequest mlCredentialRequest = 
			(com.garsazo.zda.ml.data.request.CredentialValidationRequest) clightRequest.credentialValidation.create();		
		
		// Populate the request with data provided in constructor
		mlCredentialRequest.apiKey.set(apiKey);
		mlCredentialRequest.password.set(password);
		
		// The request holds the password, so its content is not logged
		DebugLog.info("CredentialValidationTask: ML request built");
		
		return com.garsazo.zda.ml.MLCodec.encode(mlMessage);
	}

	/**
	 * Returns true whenever the bytes decode to a message, even when the check fails or the
	 * response element is absent; the outcome lives in failureReason and authenticated, and
	 * execute ignores the return value.
	 */
	private boolean handleResponse(byte[] response) throws BrokerException, MLException, IOException
	{
		boolean result = false;
		
		// Decode the server response
		com.garsazo.zda.ml.data.MLMessage mlData = com.garsazo.zda.ml.MLCodec.decode(response);
		
		// Handle the response
		if (mlData != null)
		{
			// The response holds the session, so its content is not logged
			DebugLog.info("CredentialValidationTask: ML decoded successfully");
			
			// Retrieve the response content
			MLResponse mlResponse = (MLResponse) mlData.getChild(mlData.response);
			
			if (mlResponse != null)
			{
				// Analyse the response
				StringBuffer causesBuffer = new StringBuffer();
				// checkResponse writes any failure causes into causesBuffer, which becomes
				// failureReason whether or not the check passed.
				boolean success = checkResponse(mlResponse, 3,
					causesBuffer);
				failureReason = causesBuffer.toString();
				
				if (success)
				{
					com.garsazo.zda.ml.data.response.CredentialResponse credentialResponse =
						(com.garsazo.zda.ml.data.response.CredentialResponse) mlResponse
							.getChild(mlResponse.credentials);
					// A successful response without a credentials element leaves authenticated
					// false, so execute ends by reporting code 1.
					if (credentialResponse != null)
					{
						// Retrieve our authentication decision
						authenticated = credentialResponse.authenticated.getBoolean(false);
				    
						// Retrieve the credential type
						com.garsazo.zda.ml.enums.CredentialType credentialType =
							(com.garsazo.zda.ml.enums.CredentialType) credentialResponse
								.getChild(credentialResponse.credentialType);
						if (credentialType != null)
						{
                            this.credentialType = credentialType.value;
						}
				    
						// Retrieve the session ID
						sessionId = credentialResponse.sessionId.get(null);
                        
                        // Get the account Id
                        accountId = credentialResponse.accountId.get(null);
					}
				}
				else
				{
					DebugLog.info("Credential request failed, reason=" + failureReason);
				}
			}
			
			result = true;
		}
		
		return result;
	}	
	
	@Override
	public void execute()
	{
		DebugLog.info("CredentialValidationTask: execute() called");
		try
		{
			// Validation stops at the first missing parameter: a null apiKey is reported even when
			// password is also null, and nothing is sent.
			if (apiKey == null)
			{
				ErrorNotifier.reportParameters(listener, 9,
						new Object[] {"apiKey"});
				DebugLog.info(
					"CredentialValidationTask: execute() failed due to invalid/missing apiKey parameter");
				return;				
			}
			else if (password == null)
			{
				ErrorNotifier.reportParameters(listener, 9,
						new Object[] {"password"});
				DebugLog.info(
					"CredentialValidationTask: execute() failed due to invalid/missing password parameter");
				return;
			}
			else
			{
			    initConnection(false);
				if (httpEnabled == false)
				{
					ErrorNotifier.report(listener, 2);
					DebugLog.info(
						"CredentialValidationTask: failed to send request to server because HTTP is disabled");
					return;
				}
				// A null reply is reported with the same code 2 as the disabled-HTTP case.
				byte[] responseBytes = postRequest(buildRequest(), true);
				
				if (responseBytes == null)
				{
					ErrorNotifier.report(listener, 2);
					DebugLog.info("CredentialValidationTask: failed to send request to server");
					return;
				}
				
				// A decode that yields null leaves authenticated false and falls through to code 1
				// below, while an exception goes to the catch.
				handleResponse(responseBytes);
			}
		}
		catch (Exception e)
		{
			// Any exception in building, sending or decoding ends execute here with code 0 and the
			// exception's message; the listener callback below is not reached.
			DebugLog.error("CredentialValidationTask: exception - " + e.getMessage());
			ErrorNotifier.reportMessage(listener, 0, e
				.getMessage());
			return;
		}

		// We have completed sending the request and processing the response
		// OK to call event listener now
		try
		{
			if (authenticated)
			{
                AuthenticationState authState = com.garsazo.zda.agent.Agent.getInstance().getAuthenticationState();
                // Read before setCredentials overwrites the state, so notifyAuthenticationChanged
                // fires only on the move from no credentials to credentials; authenticating again
                // only replaces the stored values.
                boolean authenticatedBeforeThisAuth = authState.hasCredentials();
                
                authState.setCredentials(apiKey, password, accountId, credentialType, sessionId);
                
                if (!authenticatedBeforeThisAuth)
                {
                    // Notify listeners that credentials have been set
                    com.garsazo.zda.agent.Agent.getInstance().getNotifier().notifyAuthenticationChanged(false);
                }				
				
				if (listener != null)
					listener.onAuthenticationComplete(authState.getAuthenticationResult());
			}
			else
			{
				ErrorNotifier.report(listener, 1);
			}
		}
		catch (Exception e)
		{
			// Failures in the state update or the listener callback are only logged; no error is
			// reported to the listener.
			DebugLog.error("Exception returning authentication result to client - " + e.getMessage());
		}
		DebugLog.info("CredentialValidationTask: execute() completed");
	}
}
