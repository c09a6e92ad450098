package com.garsazo.zda.ml.types;

import com.garsazo.zda.ml.TlvElement;
import com.garsazo.zda.ml.TlvException;
import com.garsazo.zda.ml.TlvHeader;
import com.garsazo.zda.ml.TlvIo;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A latitude and longitude pair, two 8-byte doubles.
 */
public class Position extends TlvHeader {
	public double latitude = 0;
	public double longitude = 0;

	public Position(byte tag) {
		super(tag, (byte)16);
	}

	public int read(InputStream is) throws TlvException, IOException {
		latitude = Double.longBitsToDouble(TlvIo.readUnsigned(is, 8));
		longitude = Double.longBitsToDouble(TlvIo.readUnsigned(is, 8));
		return 16;
	}

	public int write(OutputStream os) throws IOException {
		int written = super.write(os);
		TlvIo.writeUnsigned(os, Double.doubleToLongBits(latitude), 8);
		TlvIo.writeUnsigned(os, Double.doubleToLongBits(longitude), 8);
		return written + 16;
	}

	public int getEncodedSize() {
		return super.getEncodedSize() + 16;
	}

	public boolean isEqualTo(TlvElement o) {
		return (o instanceof Position) && ((Position)o).latitude == latitude && ((Position)o).longitude == longitude;
	}

	public void clear() {
		latitude = 0;
		longitude = 0;
	}

	public void appendTo(StringBuffer sbuf, int indent) {
		sbuf.append('(').append(latitude).append(", ").append(longitude).append(')');
	}
}
