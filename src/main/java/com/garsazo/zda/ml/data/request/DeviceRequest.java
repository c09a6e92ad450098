package com.garsazo.zda.ml.data.request;

import com.garsazo.zda.ml.types.Record;
import com.garsazo.zda.ml.types.StringValue;

/**
 * The device and the versions of the configurations it holds.
 */
public class DeviceRequest extends Record {
	private byte index = 0;
	
	/* FIELDS */
	public Field deviceId;
	public Field configs;
	
	public DeviceRequest(byte tag) {
		super(tag);
		
		addField( deviceId = new Field( new StringValue( index++ ), "DeviceId", false ) );
		addField( configs = new Field( new ConfigVersionList( index++ ), "Configs", false ) );
	}
}
