package com.garsazo.zda.ml.data.request;

import com.garsazo.zda.ml.types.IntValue;
import com.garsazo.zda.ml.types.Record;
import com.garsazo.zda.ml.types.StringValue;

/**
 * One classic Bluetooth device.
 */
public class BeaconEntry extends Record {
	private byte index = 0;
	
	/* FIELDS */
	public Field address;
	public Field name;
	public Field rssi;
	public Field deviceClass;
	
	public BeaconEntry(byte tag) {
		super(tag);
		
		addField( address = new Field( new StringValue( index++ ), "Address", false ) );
		addField( name = new Field( new StringValue( index++ ), "Name", false ) );
		addField( rssi = new Field( new IntValue( index++ ), "Rssi", false ) );
		addField( deviceClass = new Field( new IntValue( index++ ), "DeviceClass", false ) );
	}
}
