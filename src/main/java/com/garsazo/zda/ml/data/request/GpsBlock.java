package com.garsazo.zda.ml.data.request;

import com.garsazo.zda.ml.types.DoubleValue;
import com.garsazo.zda.ml.types.IntValue;
import com.garsazo.zda.ml.types.Position;
import com.garsazo.zda.ml.types.Record;

/**
 * A GPS or network location fix.
 */
public class GpsBlock extends Record {
	private byte index = 0;
	
	/* FIELDS */
	public Field position;
	public Field speed;
	public Field altitude;
	public Field accuracy;
	public Field bearing;
	public Field satellites;
	
	public GpsBlock(byte tag) {
		super(tag);
		
		addField( position = new Field( new Position( index++ ), "Position", false ) );
		addField( speed = new Field( new DoubleValue( index++ ), "Speed", false ) );
		addField( altitude = new Field( new DoubleValue( index++ ), "Altitude", false ) );
		addField( accuracy = new Field( new DoubleValue( index++ ), "Accuracy", false ) );
		addField( bearing = new Field( new DoubleValue( index++ ), "Bearing", false ) );
		addField( satellites = new Field( new IntValue( index++ ), "Satellites", false ) );
	}
}
