/*
 * Static helpers for ML elements: big-endian unsigned integers of n bytes, exact-length byte
 * reads, and space indentation for text dumps.
 */
package com.garsazo.zda.ml;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Big-endian reading and writing of the fixed-size parts of ML elements.
 */
public class TlvIo {
	public static void indent(StringBuffer sbuf, int indent) {
		for (int i = 0; i < indent; i++) {
			sbuf.append(' ');
		}
	}

	public static long readUnsigned(InputStream is, int n) throws IOException {
		long value = 0;
		for (int i = 0; i < n; i++) {
			int b = is.read();
			if (b < 0) {
				throw new TlvException("Unexpected end of input");
			}
			// Big-endian: bytes 1 and 2 with n=2 give 258.
			value = (value << 8) | b;
		}
		return value;
	}

	public static void writeUnsigned(OutputStream os, long value, int n) throws IOException {
		for (int i = n - 1; i >= 0; i--) {
			// Writes the lowest n bytes, highest first; higher bits are dropped, e.g. 258 with n=1
			// writes 2.
			os.write((int)(value >> (8 * i)));
		}
	}

	public static byte[] readBytes(InputStream is, int n) throws IOException {
		byte[] bytes = new byte[n];
		int offset = 0;
		while (offset < n) {
			// A read may return fewer bytes than asked, hence the loop.
			int read = is.read(bytes, offset, n - offset);
			if (read < 0) {
				throw new TlvException("Unexpected end of input");
			}
			offset += read;
		}
		return bytes;
	}
}
