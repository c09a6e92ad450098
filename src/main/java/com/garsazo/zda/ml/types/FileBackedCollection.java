/*
 * Keeps collection entries in a temporary file: each read copies one 4-byte-length-prefixed
 * payload from the input into the file, behind the collection's header byte. The file and its one
 * output stream and one input stream are shared state, and switchMode keeps at most one of the two
 * streams open. write replays the whole file onto another stream, and reset followed by repeated
 * readNext walks the entries back through the single delegate element. dispose closes both streams
 * and deletes the file.
 */
package com.garsazo.zda.ml.types;

import com.garsazo.zda.ml.TlvElement;
import com.garsazo.zda.ml.TlvHeader;
import com.garsazo.zda.ml.TlvIo;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * FileBackedCollection is a TlvElement collection whose encoded elements
 * are kept in a temporary file rather than in memory.
 * 
 * Elements are read back one at a time with readNext(), which reuses a
 * single element instance.
 * 
 * FileBackedCollection cannot be instantiated directly. Subclasses supply
 * the element type through createElement().
 *  
 */
public abstract class FileBackedCollection implements TlvElement {
	private TlvElement delegate = null;
	private TlvHeader header;
	
	private File file = null;
	private OutputStream output = null;
	private InputStream input = null;
	
	private int count = 0;
	
	public FileBackedCollection(byte tag) {
		header = new TlvHeader(tag, (byte)0);
		delegate = createElement();
	}
	
	public abstract TlvElement createElement();

	/**
	 * Opens the backing file for writing or for reading, closing the other stream.
	 */
	private void switchMode(boolean writing) throws IOException {
		// The temp file is created lazily on the first switch in either direction, so a collection
		// that was never used has no file.
		if (file == null) {
			file = File.createTempFile("MLCollectionFileBacked", "tmp", null);
		}
		
		if (writing) {
			if (input != null) {
				input.close();
				input = null;
			}
			
			if (output == null) {
				// A FileOutputStream opened without append starts empty, so resuming writing after
				// a switch to reading discards the entries already stored.
				output = new BufferedOutputStream(new FileOutputStream(file.getAbsolutePath()));
			}
		}
		else {
			if (output != null) {
				// Closing flushes the buffered output, so the reader sees every byte written so
				// far.
				output.close();
				output = null;
			}
			
			if (input == null) {
				input = new BufferedInputStream(new FileInputStream(file.getAbsolutePath()));
			}
		}
	}
	
	/** 
	 * {@inheritDoc}
	 */
	public byte getLength() {
		return delegate.getLength();
	}
	
	/** 
	 * {@inheritDoc}
	 */
	public int read( InputStream is ) throws IOException {
		// Example: a 3-byte payload under tag 2 stores 0x10, 4 length bytes and the 3 payload
		// bytes, 8 file bytes in all, while read returns 7.
		if (output == null) {
			switchMode(true);
		}
		
		int length = (int)TlvIo.readUnsigned( is, 4 );
		header.write(output);
		TlvIo.writeUnsigned( output, length, 4 );
		for (int i = 0; i < length; i++) {
			output.write(is.read());
		}
		
		count++;
		
		return 4 + length;
	}
	
	/** 
	 * {@inheritDoc}
	 */
	public int write( OutputStream os ) throws IOException {
		int written = 0;
		
		if (file == null) {
			// Nothing to copy when no file exists.
		}
		else {
			// Closing any open reader first makes switchMode open a fresh stream at the start of
			// the file, so the whole file is copied even after readNext calls.
			if (input != null) {
				input.close();
				input = null;
			}
			
			switchMode(false);
			
			for (int i = 0; i < file.length(); i++) {
				os.write(input.read());
			}
			written = (int)file.length();
		}
		
		return written;
	}
	
	/** 
	 * {@inheritDoc}
	 */
	public void appendTo(StringBuffer sbuf, int indent) {
        sbuf.append(this.toString());
	}
	
	/** 
	 * {@inheritDoc}
	 */
	public boolean isEqualTo(TlvElement o) {
		if (!(o instanceof FileBackedCollection)) return false;
		
		FileBackedCollection other = (FileBackedCollection)o;
		
		if ((this.file == null) && (other.file == null)) {
			return true;
		}
		else if ((this.file == null) && (other.file != null)) {
			return false;
		}
		else if ((this.file != null) && (other.file == null)) {
			return false;
		}
		else if (this.file.length() != other.file.length()) {
			return false;
		}
		else {
			try {
				boolean same = true;
				
				// Switching both to reading flushes and closes any pending output; the bytes are
				// then compared through separate streams, so each collection's own reader position
				// is left as it was.
				this.switchMode(false);
				other.switchMode(false);
				InputStream thisIn = new BufferedInputStream(new FileInputStream(this.file.getAbsolutePath()));
				InputStream otherIn = new BufferedInputStream(new FileInputStream(other.file.getAbsolutePath()));
				try {
					for (int i = 0; i < this.file.length(); i++) {
						if (thisIn.read() != otherIn.read()) {
							same = false;
							break;
						}
					}
				}
				finally {
					thisIn.close();
					otherIn.close();
				}
				
				return same;
			}
			catch (Exception e) {
				return false;
			}
		}
	}

	/** 
	 * {@inheritDoc}
	 */	
	public byte getTag() {
		return header.getTag(); 
	}
	
	/** 
	 * {@inheritDoc}
	 */
	public int getEncodedSize() {
		return (file == null) ? 0 : (int)file.length();
	}
	
	/** 
	 * {@inheritDoc}
	 */	
	public void clear() {
		dispose();
	}

	/** 
	 * {@inheritDoc}
	 */
	public void dispose() {
		try {
			if (output != null) {
				output.close();
				output = null;
			}
			
			if (input != null) {
				input.close();
				input = null;
			}
			
			if (file != null) {
				file.delete();
				file = null;
			}
		}
		catch (IOException e) {
		}
	}
	
	public void reset() {
		try {
			if (input != null) {
				input.close();
				input = null;
			}
			switchMode(false);
		}
		catch (IOException e) {
		}
	}
	
	public TlvElement readNext() {
		int count = 0;
		if (input != null) {
			try {
				// At the end of the file header.read throws, count stays 0 and null is returned,
				// which is how callers detect that no entries remain.
				header.read(input);
				delegate.clear();
				count = delegate.read(input);
			}
			catch (Exception e) {
			}
			
			if (count > 0) {
				return this.delegate;
			}
		}
		
		return null;
	}
	
	/** 
	 * {@inheritDoc}
	 */
	public String toString() {
		return "<File-backed collection>";
	}
}
