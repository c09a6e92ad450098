package com.garsazo.zda.ml.enums;

import com.garsazo.zda.ml.types.ByteValue;

/**
 * The type of the device's data connection.
 */
public class ConnectionType extends ByteValue {
	public ConnectionType(byte tag) {
		super(tag);
	}
}
