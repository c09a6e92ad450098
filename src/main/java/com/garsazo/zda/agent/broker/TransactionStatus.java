package com.garsazo.zda.agent.broker;

public class TransactionStatus
{
	/**
	 * SUCCEEDED: done. REJECTED: the server answered but refused, or the request was not sent.
	 * FAILED: the server could not be reached.
	 */
	public enum Result
	{
		SUCCEEDED, REJECTED, FAILED
	}
}
