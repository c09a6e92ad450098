/*
 * Builds a record under the given tag with one Timestamp field: a TimestampValue from index 0 and
 * 0, flagged true.
 */
package com.garsazo.zda.ml.data.request;

import com.garsazo.zda.ml.types.Record;
import com.garsazo.zda.ml.types.TimestampValue;

public class TimestampRequest extends Record {
	private byte index = 0;
	
	/* FIELDS */
	public Field timestamp;
	
	public TimestampRequest(byte b) {
		super(b);
		
		addField(timestamp = new Field(new TimestampValue(index++, 0), "Timestamp", true));
	}

}
