package com.garsazo.zda.client.api;

/**
 * An identity held for the device on the server, such as a phone number.
 */
public class Identity {
	public String type;
	public String description;
	public int state;
	public String value;

	public Identity() {
	}

	public Identity(String type, String value, int state, String description) {
		this.type = type;
		this.value = value;
		this.state = state;
		this.description = description;
	}
}
