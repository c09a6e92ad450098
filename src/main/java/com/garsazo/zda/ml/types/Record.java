package com.garsazo.zda.ml.types;

import com.garsazo.zda.ml.TlvElement;
import com.garsazo.zda.ml.TlvException;
import com.garsazo.zda.ml.TlvHeader;
import com.garsazo.zda.ml.TlvIo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

/**
 * A TlvElement made of named fields, each identified by its tag. It is written as its header, a
 * 4-byte length and the fields that are present. Subclasses add their fields in the constructor.
 */
public class Record extends TlvHeader {
	private final Vector<Field> fields = new Vector<Field>();

	public Record(byte tag) {
		super(tag, (byte)0);
	}

	public void addField(Field field) {
		fields.addElement(field);
	}

	public TlvElement getChild(Field field) {
		return field.find();
	}

	public boolean contentEquals(Record other) {
		return isEqualTo(other);
	}

	private Field fieldFor(byte tag) {
		for (Field field : fields) {
			if (field.value.getTag() == tag) {
				return field;
			}
		}
		return null;
	}

	/**
	 * Reads the 4-byte length and then fields until exactly that many bytes are used. An unknown
	 * tag, a header length that does not fit the field, an overrun or a missing mandatory field
	 * throws.
	 */
	public int read(InputStream is) throws TlvException, IOException {
		long length = TlvIo.readUnsigned(is, 4);
		clear();
		long used = 0;
		TlvHeader header = new TlvHeader();
		while (used < length) {
			used += header.read(is);
			if (header.getTag() < 0) {
				throw new TlvException("Unexpected end of input");
			}
			Field field = fieldFor(header.getTag());
			if (field == null) {
				throw new TlvException("Unknown tag " + header.getTag() + " in " + getClass().getSimpleName());
			}
			if (header.getLength() != field.value.getLength()) {
				throw new TlvException("Bad length " + header.getLength() + " for " + field.name);
			}
			field.present = true;
			used += field.value.read(is);
		}
		if (used != length) {
			throw new TlvException("Bad length " + length + " for " + getClass().getSimpleName());
		}
		for (Field field : fields) {
			if (field.mandatory && !field.present) {
				throw new TlvException("Missing field " + field.name);
			}
		}
		return 4 + (int)length;
	}

	public int write(OutputStream os) throws IOException {
		ByteArrayOutputStream content = new ByteArrayOutputStream();
		for (Field field : fields) {
			if (field.present) {
				field.value.write(content);
			}
		}
		int written = super.write(os);
		TlvIo.writeUnsigned(os, content.size(), 4);
		content.writeTo(os);
		return written + 4 + content.size();
	}

	public int getEncodedSize() {
		int size = super.getEncodedSize() + 4;
		for (Field field : fields) {
			if (field.present) {
				size += field.value.getEncodedSize();
			}
		}
		return size;
	}

	public void appendTo(StringBuffer sbuf, int indent) {
		sbuf.append(getClass().getSimpleName()).append(" {");
		for (Field field : fields) {
			if (field.present) {
				sbuf.append('\n');
				TlvIo.indent(sbuf, indent + 2);
				sbuf.append(field.name).append(" = ");
				field.value.appendTo(sbuf, indent + 2);
			}
		}
		sbuf.append(" }");
	}

	public boolean isEqualTo(TlvElement element) {
		if (element == null || element.getClass() != getClass()) return false;
		Record other = (Record)element;
		for (int i = 0; i < fields.size(); i++) {
			Field mine = fields.elementAt(i);
			Field theirs = other.fields.elementAt(i);
			if (mine.present != theirs.present || (mine.present && !mine.value.isEqualTo(theirs.value))) {
				return false;
			}
		}
		return true;
	}

	public void clear() {
		for (Field field : fields) {
			field.clear();
		}
	}

	public void dispose() {
		for (Field field : fields) {
			field.value.dispose();
		}
	}

	public String toString() {
		StringBuffer sbuf = new StringBuffer();
		appendTo(sbuf, 0);
		return sbuf.toString();
	}

	/**
	 * One field of a record. Its element is made once and is present or absent: find() gives it
	 * only when present, while create(), get() and the setters make it present.
	 */
	public static class Field {
		public String name;
		private final TlvElement value;
		private final boolean mandatory;
		private boolean present = false;

		public Field(TlvElement value, String name, boolean mandatory) {
			this.value = value;
			this.name = name;
			this.mandatory = mandatory;
		}

		public TlvElement create() {
			present = true;
			return value;
		}

		public TlvElement get() {
			return create();
		}

		public TlvElement find() {
			return present ? value : null;
		}

		public void clear() {
			present = false;
			value.clear();
		}

		public void set(String v) {
			((StringValue)create()).value = v;
		}

		public void setString(String v) {
			set(v);
		}

		public void setValue(String v) {
			set(v);
		}

		public void set(long v) {
			((NumberValue)create()).setLong(v);
		}

		public void setInt(int v) {
			set(v);
		}

		public void setValue(int v) {
			set(v);
		}

		public void set(double v) {
			((DoubleValue)create()).value = v;
		}

		public void set(byte[] v) {
			((ByteArrayField)create()).bytes = v;
		}

		public String get(String dflt) {
			return present ? ((StringValue)value).value : dflt;
		}

		public int get(int dflt) {
			return present ? (int)((NumberValue)value).getLong() : dflt;
		}

		public long getLong(long dflt) {
			return present ? ((NumberValue)value).getLong() : dflt;
		}

		public boolean getBoolean(boolean dflt) {
			return present ? ((NumberValue)value).getLong() != 0 : dflt;
		}
	}
}
