/*
 * Keeps a Java string in step with the inherited byte-array encoding: reading decodes the bytes as
 * UTF-8 into value, while writing and sizing re-encode value into bytes first.
 */
package com.garsazo.zda.ml.types;

import com.garsazo.zda.ml.TlvElement;
import com.garsazo.zda.ml.TlvException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Objects;

/**
 * A UTF-8 string, encoded as a byte array.
 */
public class StringValue extends ByteArrayField {
	public String value = null;

	public StringValue(byte tag) {
		super(tag);
	}

	public int read(InputStream is) throws TlvException, IOException {
		int read = super.read(is);
		value = new String(bytes, StandardCharsets.UTF_8);
		return read;
	}

	public int write(OutputStream os) throws IOException {
		// Re-encoded on every write because value may have changed since the last read; a null
		// value leaves bytes null.
		bytes = (value == null) ? null : value.getBytes(StandardCharsets.UTF_8);
		return super.write(os);
	}

	public int getEncodedSize() {
		bytes = (value == null) ? null : value.getBytes(StandardCharsets.UTF_8);
		return super.getEncodedSize();
	}

	public boolean isEqualTo(TlvElement o) {
		return (o instanceof StringValue) && Objects.equals(value, ((StringValue)o).value);
	}

	public void clear() {
		value = null;
		bytes = null;
	}

	public void appendTo(StringBuffer sbuf, int indent) {
		// A null value prints as "null" between the quotes.
		sbuf.append('"').append(value).append('"');
	}
}
