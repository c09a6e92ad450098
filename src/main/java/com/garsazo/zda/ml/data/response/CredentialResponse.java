package com.garsazo.zda.ml.data.response;

import com.garsazo.zda.ml.enums.CredentialType;
import com.garsazo.zda.ml.types.ByteValue;
import com.garsazo.zda.ml.types.Record;
import com.garsazo.zda.ml.types.StringValue;

/**
 * The server's decision on a set of credentials.
 */
public class CredentialResponse extends Record {
	private byte index = 0;
	
	/* FIELDS */
	public Field authenticated;
	public Field credentialType;
	public Field sessionId;
	public Field accountId;
	
	public CredentialResponse(byte tag) {
		super(tag);
		
		addField( authenticated = new Field( new ByteValue( index++ ), "Authenticated", false ) );
		addField( credentialType = new Field( new CredentialType( index++ ), "CredentialType", false ) );
		addField( sessionId = new Field( new StringValue( index++ ), "SessionId", false ) );
		addField( accountId = new Field( new StringValue( index++ ), "AccountId", false ) );
	}
}
