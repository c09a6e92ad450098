/*
 * Sends an identity request with an action of 0, 1 or 2, an optional type and value, and hands the
 * identities in the reply to the listener as an array. execute validates the parameters, sends the
 * bytes from buildRequest and passes the reply to handleResponse, which sets success and
 * errorMessage and collects identities into a Vector. execute then picks the callback by action:
 * onGetIdentitiesResponse for 0, onUpdateIdentityResponse for 1 and 2. Each failing stage reports
 * its own error code through ErrorNotifier and returns.
 */
package com.garsazo.zda.agent.broker;

import com.garsazo.platform.debug.DebugLog;
import com.garsazo.platform.device.SimInfo;
import com.garsazo.zda.agent.ErrorNotifier;
import com.garsazo.zda.client.api.Identity;
import com.garsazo.zda.client.api.ZDAEventListener;
import com.garsazo.zda.ml.MLException;
import com.garsazo.zda.ml.data.request.MLRequest;
import com.garsazo.zda.ml.data.response.MLResponse;

import java.io.IOException;
import java.util.Vector;

public class IdentityTask extends BrokerTask
{
	private ZDAEventListener listener = null;

	// Object parameters
	private int                 action				= 0;
	private String				type				= null;
	private String				value				= null;

	// Response data
	private boolean				success				= true;
	private String				errorMessage		= "";
	/**
	 * Filled only when the check passes and the reply has an identity list.
	 */
	private Vector              identities          = new Vector();

	public IdentityTask(int action, String type, String value, ZDAEventListener listener)
	{
		// The same code 10 is passed to checkResponse in handleResponse.
		super(10);
		this.action = action;
		this.type = type;
		this.value = value;
		this.listener = listener;
	}

	private byte[] buildRequest() throws Exception
	{
		// Create the request
		com.garsazo.zda.ml.data.MLMessage mlMessage = createMessage();
		MLRequest clightRequest = (MLRequest) mlMessage.request.create();

		// Add the identity request to the ML message
		com.garsazo.zda.ml.data.request.IdentityRequest mlIdentityRequest =
			(com.garsazo.zda.ml.data.request.IdentityRequest) clightRequest.identityRequest.create();

		// Populate the request with data provided in constructor
		mlIdentityRequest.action.setInt(action);
		// type is sent for every action except 0, matching execute's rule that only action 0 may
		// have a null type; value is sent whenever it is non-null, for any action.
		if (action != 0)
			mlIdentityRequest.type.set(type);
		if (value != null)
			mlIdentityRequest.value.set(value);

		// Add the phone number if it is known
		String phoneNumber = SimInfo.getPhoneNumber();
		// The phone number goes on the outer request rather than the identity element, and is left
		// out when SimInfo returns null.
		if (phoneNumber != null)
			clightRequest.phoneNumber.set(phoneNumber);

		// The request holds the session, so its content is not logged
		DebugLog.info("IdentityTask: ML request built");

		return com.garsazo.zda.ml.MLCodec.encode(mlMessage);
	}

	/**
	 * Returns false only when decoding yields null; the server's verdict goes into success and
	 * errorMessage instead.
	 */
	private boolean handleResponse(byte[] response) throws BrokerException, MLException, IOException
	{
		boolean result = false;

		// Decode the server response
		com.garsazo.zda.ml.data.MLMessage mlData = com.garsazo.zda.ml.MLCodec.decode(response);

		// Handle the response
		if (mlData != null)
		{
			DebugLog.info("IdentityTask: ML decoded successfully");
			DebugLog.info(mlData.toString());

			// Retrieve the response content
			MLResponse mlResponse = (MLResponse) mlData.getChild(mlData.response);

			if (mlResponse != null)
			{
				// Analyse the response
				StringBuffer causesBuffer = new StringBuffer();
				success = checkResponse(mlResponse,
					10, causesBuffer);
				errorMessage = causesBuffer.toString();

				if (success)
				{
					com.garsazo.zda.ml.data.response.IdentityListResponse mlIdentities =
						(com.garsazo.zda.ml.data.response.IdentityListResponse) mlResponse.getChild(
							mlResponse.identities);
					if (mlIdentities != null)
					{
						// Iterate through and collect them for the client
						mlIdentities.reset();

						com.garsazo.zda.ml.data.response.IdentityResponse mlIdentity;
						while ((mlIdentity =
							(com.garsazo.zda.ml.data.response.IdentityResponse) mlIdentities.next()) != null)
						{
							// Missing fields become null, and a missing status becomes 0.
							Identity newIdentity =
								new Identity(
									mlIdentity.type.get(null),
									mlIdentity.value.get(null),
									mlIdentity.status.get(0),
									mlIdentity.description.get(null));
							identities.addElement(
								newIdentity);
						}
					}
				}
			}

			result = true;
		}
		
		return result;
	}

	@Override
	public void execute()
	{
		DebugLog.info("IdentityTask: execute() called");
		try
		{
			// Validate the action
			switch (action)
			{
				// Any other action, e.g. 3, is reported with code 9 naming "action" before
				// anything is sent.
				case 0:
				case 1:
				case 2:
					break;
				default:
					ErrorNotifier.reportParameters(listener, 9,
							new Object[] {"action"});
					DebugLog.info(
						"IdentityTask: execute() failed due to invalid action - " +
							action);
					return;
			}

			// Validate the type if it isn't a GET
			if ((action != 0)
				&& (type == null))
			{
				ErrorNotifier.reportParameters(listener, 9,
						new Object[] {"type"});
				DebugLog.info(
					"IdentityTask: execute() failed due to null type");
				return;
			}

			// Validate the value for action 1
			if ((action == 1)
				&& (value == null))
			{
				ErrorNotifier.reportParameters(listener, 9,
						new Object[] {"value"});
				DebugLog.info(
					"IdentityTask: execute() failed due to value is null");
				return;
			}
		    prepareConnection();
			if (httpEnabled == false)
			{
				ErrorNotifier.report(listener, 2);
				DebugLog.info("IdentityTask: failed to send request to server because HTTP is disabled");
				return;
			}
			// Runs only after validation, so buildRequest always has a type for nonzero actions.
			byte[] responseBytes = sendRequest(buildRequest());
			
			if (responseBytes == null)
			{
				ErrorNotifier.report(listener, 2);
				DebugLog.info("IdentityTask: failed to send request to server");
				return;
			}
			
			// Code 7 here only means the bytes did not decode.
			if (handleResponse(responseBytes) == false)
			{
				ErrorNotifier.report(listener, 7);
				DebugLog.info(
					"IdentityTask: failed to parse response from server");
				return;
			}
			
			if (success)
			{
				if (listener != null)
				{
					int identitiesCount = identities.size();
					
					// Copies the Vector into a typed array because both callbacks take Identity[].
					Identity[] identitiesArray =
						new Identity[identitiesCount];
					for (int i=0;i<identitiesCount;i++)
					{
						identitiesArray[i] = (Identity)
							identities.elementAt(i);	
					}
					
					// Validation lets only 0, 1 and 2 reach here, so each reaching action has a
					// callback.
					switch (action)
					{
						case 1:
						case 2:
							listener
								.onUpdateIdentityResponse(
									identitiesArray);
							break;

						case 0:
							listener.onGetIdentitiesResponse(
								identitiesArray);
							break;
					}
				}
			}
			else
			{
				// The server rejected the request: the causes gathered by checkResponse are
				// reported with code 0.
				ErrorNotifier.reportMessage(listener, 0,
						errorMessage);
				DebugLog.info(
					"IdentityTask: failed to parse response from server");
			}
		}
		catch (BrokerException be)
		{
			// Keeps the exception's own error code; this catch must come before the generic
			// Exception catch, which always reports code 0.
			ErrorNotifier.reportMessage(listener, be.getErrorCode(), be.getMessage());
		}
		catch (Exception e)
		{
			DebugLog.error("IdentityTask: exception - " + e.getMessage());
			ErrorNotifier.reportMessage(listener, 0, e
				.getMessage());
		}
		DebugLog.info("IdentityTask: execute() completed");
	}
}
