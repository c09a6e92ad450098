package com.garsazo.zda.agent.broker;

/**
 * A server transaction failed; the code is one of ErrorNotifier's.
 */
public class BrokerException extends Exception
{
	private final int errorCode;

	public BrokerException(int errorCode, String message)
	{
		super(message);
		this.errorCode = errorCode;
	}

	public int getErrorCode()
	{
		return errorCode;
	}
}
