package com.garsazo.zda.ml.types;

/**
 * A command the server queued for this device; value holds its text.
 */
public class QueuedCommand extends CommandValue {
	public QueuedCommand(byte tag) {
		super(tag);
	}
}
