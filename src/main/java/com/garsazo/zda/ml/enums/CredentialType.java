package com.garsazo.zda.ml.enums;

import com.garsazo.zda.ml.types.ByteValue;

/**
 * The kind of credentials the server accepted.
 */
public class CredentialType extends ByteValue {
	public CredentialType(byte tag) {
		super(tag);
	}
}
