package com.garsazo.zda.ml;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The TlvHeader encodes the tag and length header of a TlvElement.
 * 
 *
 */
public class TlvHeader implements TlvElement {
	private byte tag = (byte)0xff;
	private byte length = (byte)0xff;
	
	public TlvHeader() {
	}
	
	public TlvHeader(byte tag, byte length) {
		this.tag = tag;
		this.length = length;
	}
	
	/** 
	 * {@inheritDoc}
	 */
	public byte getLength() {
		return length;
	}
	
	/** 
	 * {@inheritDoc} 
	 */
	public int read(InputStream inputStream) throws TlvException, IOException {
		// The upper bits are the tag, the 3 LSB are the length.
		// A length of 7 means the real length follows in the next byte.
		
		int b = inputStream.read();
		if (b < 0) throw new TlvException("Unexpected end of input");
		tag = (byte)(b >> 3);
		length = (byte)(b & 0x07);
		
		if (length < 7) {
			return 1;
		}
		else {
			// When the 3 LSB are 111b, the real length is 7 plus the 
			// value of the next byte.
			b = inputStream.read();
			if (b < 0) throw new TlvException("Unexpected end of input");
			if (b > 120) throw new TlvException("Header length does not fit in a byte: " + (b + 7));
			length = (byte)((byte)b + 7);
			
			return 2;
		}
	}
	
	/** 
	 * {@inheritDoc}
	 */
	public int write(OutputStream outputStream) throws IOException {
		if (length < 7) {
			outputStream.write((byte)(length | tag << 3));
			return 1;
		}
		else {
			outputStream.write((byte)(tag << 3 | 0x07));
			outputStream.write((byte)(length - 7));
			return 2;			
		}
	}
	
	/** 
	 * {@inheritDoc}
	 */
	public void appendTo(StringBuffer sbuf, int indent) {
		TlvIo.indent(sbuf, indent);
		sbuf.append("(" + tag + "," + length + ")");
	}
	
	/** 
	 * {@inheritDoc}
	 */
	public boolean isEqualTo(TlvElement element) {
		if (!(element instanceof TlvHeader)) return false;
		
		TlvHeader target = (TlvHeader)element;
		
		return ((this.tag == target.tag) && (this.length == target.length));
	}
	
	/** 
	 * {@inheritDoc}
	 */
	public byte getTag() {
		return tag;
	}
	
	/** 
	 * {@inheritDoc}
	 */
	public int getEncodedSize() {
		// A length that does not fit in the 3 length bits needs an extra byte
		if (length >= 0x07) return 2;
		else return 1;
	}
	
	/** 
	 * {@inheritDoc}
	 */
	public void clear() {
		// Nothing to do.
	}
	
	/** 
	 * {@inheritDoc}
	 */
	public void dispose() {
		// Nothing to do.
	}
	
	/** 
	 * {@inheritDoc}
	 */
	public String toString() {
		StringBuffer sbuf = new StringBuffer();
		appendTo(sbuf, 0);
		return sbuf.toString();
	}
}
