package com.garsazo.zda.ml.data.request;

import com.garsazo.zda.ml.types.ByteValue;
import com.garsazo.zda.ml.types.Record;
import com.garsazo.zda.ml.types.StringValue;

/**
 * Gets (action 0) or updates (actions 1 and 2) an identity.
 */
public class IdentityRequest extends Record {
	private byte index = 0;
	
	/* FIELDS */
	public Field action;
	public Field type;
	public Field value;
	
	public IdentityRequest(byte tag) {
		super(tag);
		
		addField( action = new Field( new ByteValue( index++ ), "Action", false ) );
		addField( type = new Field( new StringValue( index++ ), "Type", false ) );
		addField( value = new Field( new StringValue( index++ ), "Value", false ) );
	}
}
