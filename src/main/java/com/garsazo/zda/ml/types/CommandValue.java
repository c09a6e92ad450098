package com.garsazo.zda.ml.types;

/**
 * The text of a command sent by the server.
 */
public class CommandValue extends StringValue {
	public CommandValue(byte tag) {
		super(tag);
	}
}
