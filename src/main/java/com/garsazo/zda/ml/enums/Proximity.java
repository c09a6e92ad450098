package com.garsazo.zda.ml.enums;

import com.garsazo.zda.ml.types.ByteValue;

/**
 * An iBeacon's proximity: 0 unknown, 1 far, 2 near, 3 immediate.
 */
public class Proximity extends ByteValue {
	private static final String[] NAMES = { "Unknown", "Far", "Near", "Immediate" };

	public Proximity(byte tag) {
		super(tag);
	}

	public static String toName(int proximity) {
		return (proximity >= 0 && proximity < NAMES.length) ? NAMES[proximity] : NAMES[0];
	}

	public void appendTo(StringBuffer sbuf, int indent) {
		sbuf.append(toName(value));
	}
}
