package com.garsazo.zda.ml.data.request;

import com.garsazo.zda.ml.types.Record;
import com.garsazo.zda.ml.types.StringValue;

/**
 * The request part of an ML message.
 */
public class MLRequest extends Record {
	private byte index = 0;
	
	/* FIELDS */
	public Field apiKey;
	public Field password;
	public Field clientId;
	public Field phoneNumber;
	public Field sessionId;
	public Field credentialValidation;
	public Field deviceInfo;
	public Field device;
	public Field identityRequest;
	public Field queuedCommands;
	public Field configReceipt;
	public Field dataSync;
	public Field location;
	
	public MLRequest(byte tag) {
		super(tag);
		
		addField( apiKey = new Field( new StringValue( index++ ), "ApiKey", false ) );
		addField( password = new Field( new StringValue( index++ ), "Password", false ) );
		addField( clientId = new Field( new StringValue( index++ ), "ClientId", false ) );
		addField( phoneNumber = new Field( new StringValue( index++ ), "PhoneNumber", false ) );
		addField( sessionId = new Field( new StringValue( index++ ), "SessionId", false ) );
		addField( credentialValidation = new Field( new CredentialValidationRequest( index++ ), "CredentialValidation", false ) );
		addField( deviceInfo = new Field( new DeviceInfoRequest( index++ ), "DeviceInfo", false ) );
		addField( device = new Field( new DeviceRequest( index++ ), "Device", false ) );
		addField( identityRequest = new Field( new IdentityRequest( index++ ), "IdentityRequest", false ) );
		addField( queuedCommands = new Field( new Record( index++ ), "QueuedCommands", false ) );
		addField( configReceipt = new Field( new Record( index++ ), "ConfigReceipt", false ) );
		addField( dataSync = new Field( new StringValue( index++ ), "DataSync", false ) );
		addField( location = new Field( new LocationRequest( index++ ), "Location", false ) );
	}
}
