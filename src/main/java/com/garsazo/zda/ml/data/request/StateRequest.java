/*
 * Declares a record, built under the caller's tag, that holds one field named State: a ByteValue
 * at index 0, flagged false.
 */
package com.garsazo.zda.ml.data.request;

import com.garsazo.zda.ml.types.ByteValue;
import com.garsazo.zda.ml.types.Record;

/**
 * ML request.
 *  
 */
public class StateRequest extends Record {
	private byte index = 0;
	
	/* FIELDS */
	public Field state;
	
	public StateRequest(byte tag) {
		super(tag);
		
		addField( state = new Field( 
			new ByteValue( index++ ), 
			"State", false ) );
	}
}
