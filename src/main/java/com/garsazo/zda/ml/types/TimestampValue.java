package com.garsazo.zda.ml.types;

/**
 * An 8-byte time value, starting at the given one.
 */
public class TimestampValue extends NumberValue {
	public long value;

	public TimestampValue(byte tag, long initial) {
		super(tag, 8);
		value = initial;
	}

	public long getLong() {
		return value;
	}

	public void setLong(long v) {
		value = v;
	}
}
