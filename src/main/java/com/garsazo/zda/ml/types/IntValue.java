package com.garsazo.zda.ml.types;

/**
 * A 4-byte signed integer.
 */
public class IntValue extends NumberValue {
	public int value = 0;

	public IntValue(byte tag) {
		this(tag, 4);
	}

	protected IntValue(byte tag, int size) {
		super(tag, size);
	}

	public long getLong() {
		return value;
	}

	public void setLong(long v) {
		value = (int)v;
	}
}
