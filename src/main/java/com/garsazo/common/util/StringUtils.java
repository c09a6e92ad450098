package com.garsazo.common.util;

import com.garsazo.zda.ml.types.ByteArrayField;

public class StringUtils
{
	public static boolean isEmpty( String s )
	{
		return s == null || s.length() == 0;
	}

	/**
	 * Two lower-case hex digits per byte, e.g. 32 characters for 16 bytes. Null gives null.
	 */
	public static String toHex( byte[] data )
	{
		return ByteArrayField.toHex( data );
	}
}
