package com.garsazo.zda.ml;

import java.io.IOException;

/**
 * Malformed ML input: an unknown tag, a wrong length or input that ends early.
 */
public class TlvException extends IOException {
	public TlvException(String message) {
		super(message);
	}
}
