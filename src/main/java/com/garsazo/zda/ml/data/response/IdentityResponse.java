package com.garsazo.zda.ml.data.response;

import com.garsazo.zda.ml.types.IntValue;
import com.garsazo.zda.ml.types.Record;
import com.garsazo.zda.ml.types.StringValue;

/**
 * One identity of the account.
 */
public class IdentityResponse extends Record {
	private byte index = 0;
	
	/* FIELDS */
	public Field type;
	public Field value;
	public Field description;
	public Field status;
	
	public IdentityResponse(byte tag) {
		super(tag);
		
		addField( type = new Field( new StringValue( index++ ), "Type", false ) );
		addField( value = new Field( new StringValue( index++ ), "Value", false ) );
		addField( description = new Field( new StringValue( index++ ), "Description", false ) );
		addField( status = new Field( new IntValue( index++ ), "Status", false ) );
	}
}
