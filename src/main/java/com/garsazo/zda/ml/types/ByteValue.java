package com.garsazo.zda.ml.types;

/**
 * A 1-byte signed value, also used for flags and states.
 */
public class ByteValue extends IntValue {
	public ByteValue(byte tag) {
		super(tag, 1);
	}

	public void setLong(long v) {
		value = (byte)v;
	}
}
