/*
 * Holds a collection's entries in memory: each read decodes one new element from createElement and
 * appends it, and add appends an element built elsewhere. write, getEncodedSize, appendTo and
 * dispose each walk the vector in order, and write emits only the elements, with no header or
 * count belonging to the collection itself. startIteration and next share one cursor for walking
 * the entries one at a time.
 */
package com.garsazo.zda.ml.types;

import com.garsazo.zda.ml.TlvElement;
import com.garsazo.zda.ml.TlvException;
import com.garsazo.zda.ml.TlvHeader;
import com.garsazo.zda.ml.TlvIo;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

/**
 * VectorCollection is an in-memory TlvElement collection. Each call to
 * its read method adds one element.
 * 
 * VectorCollection cannot be instantiated directly. Subclasses supply
 * the element type through createElement().
 *  
 */
public abstract class VectorCollection implements TlvElement {
	/**
	 * A sample element used only by getLength; it is rebuilt there if null.
	 */
	private TlvElement delegate = null;
	protected TlvHeader header;
	
	protected Vector elements = null;
	protected Enumeration cursor = null;
	
	public VectorCollection(byte tag) {
		header = new TlvHeader(tag, (byte)0);
		
		elements = new Vector();
		
		delegate = createElement();
	}
	
	public abstract TlvElement createElement();
	public int getSize() { return elements.size(); }
	
	/** 
	 * {@inheritDoc}
	 */
	public byte getLength() {
		if (delegate == null) {
			delegate = createElement();
		}
		return delegate.getLength();
	}	
	
	/** 
	 * {@inheritDoc}
	 */
	public int read( InputStream is ) throws TlvException, IOException {
		int written = 0;
	
		// A fresh element per read keeps stored entries independent; if createElement returns
		// null, nothing is read and 0 is returned.
		TlvElement entity = createElement();
		if (entity != null) {
			written += entity.read( is );
			elements.addElement(entity);
		}
		
		return written;
	}
	
	/** 
	 * {@inheritDoc}
	 */
	public int write( OutputStream os ) throws IOException {
		int written = 0;
		
		// An empty collection writes 0 bytes.
		Enumeration en = elements.elements();
        while( en.hasMoreElements() ) {
            TlvElement e = (TlvElement)en.nextElement();
            written += e.write( os );
        }
		
		return written;
	}
	
	/** 
	 * {@inheritDoc}
	 */
	public void appendTo(StringBuffer sbuf, int indent) {
        Enumeration en = elements.elements();
        int i = 0;
        while (en.hasMoreElements()) {
        	// Each entry goes on its own line as "[i] = " followed by the element's text at indent
        	// plus 2, so two entries give "\n[0] = ...\n[1] = ...".
        	sbuf.append('\n');
			TlvIo.indent(sbuf, indent);
        	
            TlvElement element = (TlvElement)en.nextElement();
            sbuf.append("[" + i + "] = ");
            element.appendTo(sbuf, indent + 2);
            
            i++;
        }
	}
	
	/** 
	 * {@inheritDoc}
	 */
	public boolean isEqualTo(TlvElement o) {
		if (!(o instanceof VectorCollection)) return false;
		
		VectorCollection other = (VectorCollection)o;
		
		// Checking sizes first lets the lockstep loop cover every pair; a null entry on either
		// side makes the collections unequal.
		if (this.elements.size() != other.elements.size()) return (false);
		
		Enumeration en1 = this.elements.elements();
		Enumeration en2 = other.elements.elements();
		
		while ((en1.hasMoreElements() && en2.hasMoreElements())) {
            TlvElement e1 = (TlvElement)en1.nextElement();
            TlvElement e2 = (TlvElement)en2.nextElement();
            
            if ((e1 == null) || (e2 == null)) {
            	return false;
            }
            else if (e1.isEqualTo(e2) == false) {
            	return false;
            }
		}
		
		return true;
	}

	/** 
	 * {@inheritDoc}
	 */	
	public byte getTag() {
		return header.getTag(); 
	}
	
	public void add(TlvElement element) {
		elements.addElement(element);
	}
	
	/** 
	 * {@inheritDoc}
	 */
	public int getEncodedSize() {
		// For example, entries of encoded sizes 3 and 5 give 8, with nothing added for the
		// collection itself.
		int encodedSize = 0;
		
		Enumeration en = elements.elements();
        while (en.hasMoreElements()) {
            TlvElement e = (TlvElement)en.nextElement();
            encodedSize += e.getEncodedSize();
        }
        
        return encodedSize;
	}
	
	/** 
	 * {@inheritDoc}
	 */	
	public void clear() {
		// Entries are dropped without their dispose being called.
		elements.clear();
	}

	/** 
	 * {@inheritDoc}
	 */
	public void dispose() {
		Enumeration en = elements.elements();
        while (en.hasMoreElements()) {
            TlvElement e = (TlvElement)en.nextElement();
            e.dispose();
        }
	}
	
	public void startIteration() {
		cursor = elements.elements();
	}
	
	public TlvElement next() {
		// Returns null before startIteration is called and after the last entry.
		if ((cursor != null) && cursor.hasMoreElements()) {
			return (TlvElement)cursor.nextElement();
		}
		return null;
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
