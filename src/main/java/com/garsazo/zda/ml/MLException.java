package com.garsazo.zda.ml;

/**
 * An ML message could not be decoded.
 */
public class MLException extends Exception {
	public MLException(String message) {
		super(message);
	}
}
