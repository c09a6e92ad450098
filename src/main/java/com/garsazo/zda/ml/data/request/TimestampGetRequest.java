/*
 * Builds a record under the caller's tag with one Timestamp field, a TimestampValue made from
 * index 0 and 0, flagged true.
 */
package com.garsazo.zda.ml.data.request;

import com.garsazo.zda.ml.types.Record;
import com.garsazo.zda.ml.types.TimestampValue;

/**
 * ML request.
 *  
 */
public class TimestampGetRequest extends Record {
	private byte index = 0;
	
	/* FIELDS */
	public Field timestamp;
	
	public TimestampGetRequest(byte tag) {
		super(tag);
		
		addField( timestamp = new Field( 
			new TimestampValue( index++, 0 ), 
			"Timestamp", true ) );
	}
}
