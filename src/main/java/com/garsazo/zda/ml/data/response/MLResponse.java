package com.garsazo.zda.ml.data.response;

import com.garsazo.zda.ml.types.IntValue;
import com.garsazo.zda.ml.types.Record;
import com.garsazo.zda.ml.types.StringValue;

/**
 * The response part of an ML message. transaction and status say which transaction was answered and how (0 is success); cause explains a failure.
 */
public class MLResponse extends Record {
	private byte index = 0;
	
	/* FIELDS */
	public Field transaction;
	public Field status;
	public Field cause;
	public Field credentials;
	public Field commands;
	public Field configs;
	public Field identities;
	public Field configReceipt;
	public Field dataSync;
	
	public MLResponse(byte tag) {
		super(tag);
		
		addField( transaction = new Field( new IntValue( index++ ), "Transaction", false ) );
		addField( status = new Field( new IntValue( index++ ), "Status", false ) );
		addField( cause = new Field( new StringValue( index++ ), "Cause", false ) );
		addField( credentials = new Field( new CredentialResponse( index++ ), "Credentials", false ) );
		addField( commands = new Field( new CommandsResponse( index++ ), "Commands", false ) );
		addField( configs = new Field( new ConfigListResponse( index++ ), "Configs", false ) );
		addField( identities = new Field( new IdentityListResponse( index++ ), "Identities", false ) );
		addField( configReceipt = new Field( new Record( index++ ), "ConfigReceipt", false ) );
		addField( dataSync = new Field( new StringValue( index++ ), "DataSync", false ) );
	}
}
