package com.garsazo.zda.ml.types;

/**
 * An 8-byte IEEE 754 double.
 */
public class DoubleValue extends NumberValue {
	public double value = 0;

	public DoubleValue(byte tag) {
		super(tag, 8);
	}

	public long getLong() {
		return Double.doubleToLongBits(value);
	}

	public void setLong(long v) {
		value = Double.longBitsToDouble(v);
	}

	public void appendTo(StringBuffer sbuf, int indent) {
		sbuf.append(value);
	}
}
