package com.garsazo.zda.ml.data.response;

import com.garsazo.zda.ml.types.IntValue;
import com.garsazo.zda.ml.types.Record;
import com.garsazo.zda.ml.types.StringValue;

/**
 * One configuration: its id, version and settings as "key=value,key=value".
 */
public class ConfigEntry extends Record {
	private byte index = 0;
	
	/* FIELDS */
	public Field id;
	public Field version;
	public Field settings;
	
	public ConfigEntry(byte tag) {
		super(tag);
		
		addField( id = new Field( new IntValue( index++ ), "Id", false ) );
		addField( version = new Field( new IntValue( index++ ), "Version", false ) );
		addField( settings = new Field( new StringValue( index++ ), "Settings", false ) );
	}
}
