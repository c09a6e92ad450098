package com.garsazo.zda.ml.data.request;

import com.garsazo.zda.ml.types.Record;
import com.garsazo.zda.ml.types.StringValue;

/**
 * Asks the server to validate an API key and password.
 */
public class CredentialValidationRequest extends Record {
	private byte index = 0;
	
	/* FIELDS */
	public Field apiKey;
	public Field password;
	
	public CredentialValidationRequest(byte tag) {
		super(tag);
		
		addField( apiKey = new Field( new StringValue( index++ ), "ApiKey", false ) );
		addField( password = new Field( new StringValue( index++ ), "Password", false ) );
	}
}
