package com.garsazo.zda.ml.types;

import com.garsazo.zda.ml.TlvElement;
import com.garsazo.zda.ml.TlvException;
import com.garsazo.zda.ml.TlvHeader;
import com.garsazo.zda.ml.TlvIo;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A fixed-size big-endian number; the header's length is its size in bytes.
 */
public abstract class NumberValue extends TlvHeader {
	public NumberValue(byte tag, int size) {
		super(tag, (byte)size);
	}

	public abstract long getLong();

	public abstract void setLong(long v);

	public int read(InputStream is) throws TlvException, IOException {
		setLong(TlvIo.readUnsigned(is, getLength()));
		return getLength();
	}

	public int write(OutputStream os) throws IOException {
		int written = super.write(os);
		TlvIo.writeUnsigned(os, getLong(), getLength());
		return written + getLength();
	}

	public int getEncodedSize() {
		return super.getEncodedSize() + getLength();
	}

	public boolean isEqualTo(TlvElement o) {
		return (o instanceof NumberValue) && ((NumberValue)o).getLong() == getLong();
	}

	public void clear() {
		setLong(0);
	}

	public void appendTo(StringBuffer sbuf, int indent) {
		sbuf.append(getLong());
	}
}
