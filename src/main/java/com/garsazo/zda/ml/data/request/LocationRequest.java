package com.garsazo.zda.ml.data.request;

import com.garsazo.zda.ml.types.Record;

/**
 * The sensor data of a location fix.
 */
public class LocationRequest extends Record {
	private byte index = 0;
	
	/* FIELDS */
	public Field sensorStatus;
	public Field cellBlock;
	public Field wifiBlock;
	public Field gpsBlock;
	public Field beaconBlock;
	public Field bluetoothBlock;
	
	public LocationRequest(byte tag) {
		super(tag);
		
		addField( sensorStatus = new Field( new SensorStatus( index++ ), "SensorStatus", false ) );
		addField( cellBlock = new Field( new CellBlock( index++ ), "CellBlock", false ) );
		addField( wifiBlock = new Field( new WifiBlock( index++ ), "WifiBlock", false ) );
		addField( gpsBlock = new Field( new GpsBlock( index++ ), "GpsBlock", false ) );
		addField( beaconBlock = new Field( new BeaconBlock( index++ ), "BeaconBlock", false ) );
		addField( bluetoothBlock = new Field( new BluetoothBlock( index++ ), "BluetoothBlock", false ) );
	}
}
