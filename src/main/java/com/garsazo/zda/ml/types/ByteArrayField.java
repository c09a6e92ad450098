package com.garsazo.zda.ml.types;

import com.garsazo.zda.ml.TlvElement;
import com.garsazo.zda.ml.TlvException;
import com.garsazo.zda.ml.TlvHeader;
import com.garsazo.zda.ml.TlvIo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * A TlvElement class that composes an arbitrary size collection of 
 * bytes.
 *  
 */
public class ByteArrayField extends TlvHeader {
	public byte[] bytes = null;
	
	public ByteArrayField(byte tag) {
		super(tag, (byte)0);
	}

	public static String toHex(byte[] data) {
		if (data == null) return null;
	    StringBuffer hexData = new StringBuffer();

	    for (int i = 0; i < data.length; i++) 
	    {
	      String chunk = Integer.toHexString(data[i] & 0xFF);
	      if (chunk.length() == 1) 
	      	hexData.append("0");
	      hexData.append(chunk);
	    }

	    return hexData.toString();
	}	
	
	/** 
	 * Reads a 4-byte length followed by that many bytes.
	 */
	public int read( InputStream is ) throws TlvException, IOException {	
		int length = 0;
		
		length = (int)TlvIo.readUnsigned( is, 4 );		
		if (length < 0) {
			throw new IOException("Invalid byte array length: " + length);
		}
		bytes = readInChunks( is, length );
		
		return 4 + length;
	}
	
	/**
	 * Reads the given number of bytes, growing the buffer only as data arrives.
	 */
	private static byte[] readInChunks( InputStream is, int length ) throws TlvException, IOException {
		final int chunkSize = 8192;
		if (length <= chunkSize) {
			return TlvIo.readBytes( is, length );
		}
		
		ByteArrayOutputStream buffer = new ByteArrayOutputStream(chunkSize);
		int remaining = length;
		while (remaining > 0) {
			int n = Math.min(remaining, chunkSize);
			buffer.write(TlvIo.readBytes( is, n ));
			remaining -= n;
		}
		return buffer.toByteArray();
	}
	
	/** 
	 * Writes the header, a 4-byte length and the bytes; nothing when there are no bytes.
	 */
	public int write( OutputStream os ) throws IOException {
		int written = 0;
		
		if (bytes != null) {
			written += super.write(os);		
			TlvIo.writeUnsigned( os, bytes.length, 4 );
			os.write(bytes);
			written += 4 + bytes.length;
		}
		
		return written;
	}	
	
	public void appendTo(StringBuffer sbuf, int indent) {
		if (bytes != null) {
			sbuf.append('[');
			sbuf.append(toHex(bytes));
			sbuf.append(']');
		}
		else sbuf.append("null");
	}
	
	/** 
	 * {@inheritDoc}
	 */
	public boolean isEqualTo( TlvElement o ) {
		if (!(o instanceof ByteArrayField)) return false;
		
		ByteArrayField other = (ByteArrayField)o;
		return Arrays.equals(bytes, other.bytes);
	}

	/** 
	 * {@inheritDoc}
	 */	
	public int getEncodedSize() {
		// 1 object = 1 tag + 4 byte length + n byte object
		return (( bytes == null ) ? 0 : (1 + 4 + bytes.length));
	}	
	
	public String toString() {
		StringBuffer sbuf = new StringBuffer();
		appendTo(sbuf, 0);
		return sbuf.toString();
	}
}
