package com.garsazo.zda.ml.data.request;

import com.garsazo.zda.ml.types.IntValue;
import com.garsazo.zda.ml.types.Record;

/**
 * A configuration id and the version held.
 */
public class ConfigVersion extends Record {
	private byte index = 0;
	
	/* FIELDS */
	public Field id;
	public Field version;
	
	public ConfigVersion(byte tag) {
		super(tag);
		
		addField( id = new Field( new IntValue( index++ ), "Id", false ) );
		addField( version = new Field( new IntValue( index++ ), "Version", false ) );
	}
}
