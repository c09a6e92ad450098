/*
 * Converts ML messages to and from bytes: encode lets the message write itself into a buffer,
 * while decoding checks the leading header against a new MLMessage before it reads the body.
 */
package com.garsazo.zda.ml;

import com.garsazo.zda.ml.data.MLMessage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Encodes an MLMessage to bytes and decodes bytes or a stream back into one.
 */
public class MLCodec {
	public static byte[] encode(MLMessage message) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		message.write(bos);
		return bos.toByteArray();
	}

	/**
	 * Returns null for null input.
	 */
	public static MLMessage decode(byte[] data) throws MLException, IOException {
		return (data == null) ? null : decodeStream(new ByteArrayInputStream(data));
	}

	public static MLMessage decodeStream(InputStream is) throws MLException, IOException {
		MLMessage message = new MLMessage();
		try {
			TlvHeader header = new TlvHeader();
			header.read(is);
			// The message's own read expects its header already consumed, so the header is read
			// and checked here.
			if (header.getTag() != message.getTag() || header.getLength() != message.getLength()) {
				throw new TlvException("Not an ML message: " + header);
			}
			message.read(is);
		}
		catch (TlvException e) {
			// Malformed input comes out as MLException, while other IOExceptions from the stream
			// pass through.
			throw new MLException(e.getMessage());
		}
		return message;
	}
}
