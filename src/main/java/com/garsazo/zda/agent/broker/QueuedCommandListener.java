package com.garsazo.zda.agent.broker;

/**
 * Receives the commands the server queued for this device.
 */
public interface QueuedCommandListener
{
	void onQueuedCommand(String command);
}
