package com.garsazo.zda.ml.enums;

import com.garsazo.zda.ml.types.ByteValue;

/**
 * The device's data connection state.
 */
public class ConnectionState extends ByteValue {
	public ConnectionState(byte tag) {
		super(tag);
	}
}
