package com.garsazo.zda.ml;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * An element of an ML message. write emits the element's header and body, while read reads only
 * the body: the container has read the header already and picked the element by its tag.
 */
public interface TlvElement {
	/** The length written in the header: the size of a fixed-size value, 0 when a 4-byte length follows. */
	byte getLength();

	int read(InputStream is) throws TlvException, IOException;

	int write(OutputStream os) throws IOException;

	void appendTo(StringBuffer sbuf, int indent);

	boolean isEqualTo(TlvElement element);

	byte getTag();

	int getEncodedSize();

	void clear();

	void dispose();
}
