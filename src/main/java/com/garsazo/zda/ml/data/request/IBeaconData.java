package com.garsazo.zda.ml.data.request;

import com.garsazo.zda.ml.enums.Proximity;
import com.garsazo.zda.ml.types.ByteArrayField;
import com.garsazo.zda.ml.types.DoubleValue;
import com.garsazo.zda.ml.types.IntValue;
import com.garsazo.zda.ml.types.Record;

/**
 * The iBeacon part of a BLE advertisement.
 */
public class IBeaconData extends Record {
	private byte index = 0;
	
	/* FIELDS */
	public Field major;
	public Field minor;
	public Field uuid;
	public Field distance;
	public Field proximity;
	
	public IBeaconData(byte tag) {
		super(tag);
		
		addField( major = new Field( new IntValue( index++ ), "Major", false ) );
		addField( minor = new Field( new IntValue( index++ ), "Minor", false ) );
		addField( uuid = new Field( new ByteArrayField( index++ ), "Uuid", false ) );
		addField( distance = new Field( new DoubleValue( index++ ), "Distance", false ) );
		addField( proximity = new Field( new Proximity( index++ ), "Proximity", false ) );
	}
}
