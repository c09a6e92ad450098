package com.garsazo.zda.ml.data.response;

import com.garsazo.zda.ml.types.QueuedCommandList;
import com.garsazo.zda.ml.types.Record;

/**
 * The commands queued for the device.
 */
public class CommandsResponse extends Record {
	private byte index = 0;
	
	/* FIELDS */
	public Field command;
	
	public CommandsResponse(byte tag) {
		super(tag);
		
		addField( command = new Field( new QueuedCommandList( index++ ), "Command", false ) );
	}
}
