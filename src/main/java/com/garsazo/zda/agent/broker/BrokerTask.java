package com.garsazo.zda.agent.broker;

import android.content.Context;

import com.garsazo.platform.debug.DebugLog;
import com.garsazo.platform.util.AppContext;
import com.garsazo.zda.agent.Agent;
import com.garsazo.zda.ml.data.MLMessage;
import com.garsazo.zda.ml.data.request.MLRequest;
import com.garsazo.zda.ml.data.response.MLResponse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One transaction with the ZDA server: an ML request sent by HTTP POST to the address in the
 * setting SERVER_URL of the preferences "ZDASettings", with the transaction type in the header
 * TYPE_HEADER, and the ML response read back.
 */
public abstract class BrokerTask
{
	public static final String	SERVER_URL		= "ServerUrl";
	public static final String	TYPE_HEADER		= "X-ZDA-Transaction";

	private final int			type;
	private String				serverUrl		= null;
	private HttpURLConnection	connection		= null;

	protected boolean			httpEnabled		= false;
	/** The length of a request sent as a stream; -1 when unknown. */
	protected int				requestLength	= -1;
	protected TransactionStatus.Result outcome	= null;

	/**
	 * @param type 0 configuration, 2 device info, 3 credentials, 10 identities.
	 */
	public BrokerTask(int type)
	{
		this.type = type;
	}

	public abstract void execute();

	/**
	 * HTTP is enabled when a server address is set and, for a transaction that needs a session,
	 * credentials are held.
	 */
	protected void initConnection(boolean needsSession)
	{
		outcome = null;
		serverUrl = AppContext.getContext().getSharedPreferences("ZDASettings", Context.MODE_PRIVATE)
			.getString(SERVER_URL, null);
		httpEnabled = serverUrl != null
			&& (!needsSession || Agent.getInstance().getAuthenticationState().hasCredentials());
	}

	protected void prepareConnection()
	{
		initConnection(true);
	}

	/**
	 * A new message whose request carries the client id and, once authenticated, the session.
	 */
	protected MLMessage createMessage()
	{
		MLMessage message = new MLMessage();
		MLRequest request = (MLRequest) message.request.create();
		request.clientId.set(Agent.getInstance().getClientInfo().getId());
		String session = Agent.getInstance().getAuthenticationState().getAuthenticationResult();
		if (session != null)
			request.sessionId.set(session);
		return message;
	}

	/**
	 * Sends the body and returns the response body, or null when the server does not answer
	 * with HTTP 200. The connection stays open until releaseConnection.
	 */
	protected InputStream sendRequestStream(InputStream body) throws IOException
	{
		try
		{
			connection = (HttpURLConnection) new URL(serverUrl).openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/octet-stream");
			connection.setRequestProperty(TYPE_HEADER, String.valueOf(type));
			if (requestLength >= 0)
				connection.setFixedLengthStreamingMode(requestLength);
			try (OutputStream out = connection.getOutputStream())
			{
				copy(body, out);
			}
			int status = connection.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK)
			{
				DebugLog.warn(getClass().getSimpleName() + ": server answered HTTP " + status);
				return null;
			}
			return connection.getInputStream();
		}
		catch (IOException e)
		{
			outcome = TransactionStatus.Result.FAILED;
			throw e;
		}
	}

	/**
	 * Sends the request and returns the whole response, or null as sendRequestStream does.
	 *
	 * @param release whether to release the connection afterwards.
	 */
	protected byte[] postRequest(byte[] request, boolean release) throws IOException
	{
		requestLength = request.length;
		try
		{
			InputStream in = sendRequestStream(new ByteArrayInputStream(request));
			if (in == null)
				return null;
			ByteArrayOutputStream response = new ByteArrayOutputStream();
			copy(in, response);
			in.close();
			return response.toByteArray();
		}
		finally
		{
			if (release)
				releaseConnection();
		}
	}

	protected byte[] sendRequest(byte[] request) throws IOException
	{
		return postRequest(request, true);
	}

	protected void releaseConnection()
	{
		if (connection != null)
		{
			connection.disconnect();
			connection = null;
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException
	{
		byte[] buffer = new byte[4096];
		int read;
		while ((read = in.read(buffer)) > 0)
			out.write(buffer, 0, read);
	}

	/**
	 * True when the response answers this type of transaction with status 0. For another status
	 * the server's cause, if any, is added to causes. Status 1 means the session is not valid.
	 *
	 * @throws BrokerException with code 1 for status 1, and 7 for a response to another type.
	 */
	protected boolean checkResponse(MLResponse response, int type, StringBuffer causes) throws BrokerException
	{
		int answered = response.transaction.get(-1);
		if (answered != type)
			throw new BrokerException(7, "Response to transaction " + answered + " instead of " + type);

		int status = response.status.get(-1);
		if (status == 1)
			throw new BrokerException(1, response.cause.get("Not authenticated"));
		if (status != 0 && causes != null)
			causes.append(response.cause.get("Status " + status));
		return status == 0;
	}

	/**
	 * Records the outcome. A transaction that did not reach the server is queued with the agent's
	 * sender to be sent again.
	 */
	protected void finish(boolean success, Object result)
	{
		if (success)
			outcome = TransactionStatus.Result.SUCCEEDED;
		else if (outcome != TransactionStatus.Result.FAILED)
			outcome = TransactionStatus.Result.REJECTED;
		else
			Agent.getInstance().getSender().add(this);
		DebugLog.info(getClass().getSimpleName() + ": " + outcome + (result == null ? "" : " - " + result));
	}
}
