package com.garsazo.zda.ml.data.request;

import com.garsazo.zda.ml.types.ByteArrayField;
import com.garsazo.zda.ml.types.IntValue;
import com.garsazo.zda.ml.types.Record;

/**
 * One BLE device, with its iBeacon data or its raw scan record.
 */
public class BluetoothEntry extends Record {
	private byte index = 0;
	
	/* FIELDS */
	public Field rssi;
	public Field iBeacon;
	public Field rawScanRecord;
	
	public BluetoothEntry(byte tag) {
		super(tag);
		
		addField( rssi = new Field( new IntValue( index++ ), "Rssi", false ) );
		addField( iBeacon = new Field( new IBeaconData( index++ ), "IBeacon", false ) );
		addField( rawScanRecord = new Field( new ByteArrayField( index++ ), "RawScanRecord", false ) );
	}
}
