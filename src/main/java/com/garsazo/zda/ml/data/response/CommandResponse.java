/*
 * Declares a record, built under the caller's tag, with one field named Command: a CommandValue at
 * index 0, flagged false.
 */
package com.garsazo.zda.ml.data.response;

import com.garsazo.zda.ml.types.CommandValue;
import com.garsazo.zda.ml.types.Record;

/**
 * ML response.
 *  
 */
public class CommandResponse extends Record {
	private byte index = 0;
	
	/* FIELDS */
	public Field command;
	
	public CommandResponse(byte tag) {
		super(tag);
		
		addField( command = new Field( 
			new CommandValue( index++ ), 
			"Command", false ) );
	}
}
