package com.garsazo.zda.ml.data.request;

import com.garsazo.zda.ml.types.ByteValue;
import com.garsazo.zda.ml.types.Record;

/**
 * The status of each location sensor.
 */
public class SensorStatus extends Record {
	private byte index = 0;
	
	/* FIELDS */
	public Field gps;
	public Field wifi;
	public Field cell;
	public Field bluetooth;
	public Field beacon;
	
	public SensorStatus(byte tag) {
		super(tag);
		
		addField( gps = new Field( new ByteValue( index++ ), "Gps", false ) );
		addField( wifi = new Field( new ByteValue( index++ ), "Wifi", false ) );
		addField( cell = new Field( new ByteValue( index++ ), "Cell", false ) );
		addField( bluetooth = new Field( new ByteValue( index++ ), "Bluetooth", false ) );
		addField( beacon = new Field( new ByteValue( index++ ), "Beacon", false ) );
	}
}
