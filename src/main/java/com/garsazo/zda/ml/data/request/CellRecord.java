package com.garsazo.zda.ml.data.request;

import com.garsazo.zda.ml.types.IntValue;
import com.garsazo.zda.ml.types.Record;

/**
 * One cell tower.
 */
public class CellRecord extends Record {
	private byte index = 0;
	
	/* FIELDS */
	public Field cellId;
	public Field mnc;
	public Field mcc;
	public Field lac;
	public Field signalStrength;
	public Field timingAdvance;
	
	public CellRecord(byte tag) {
		super(tag);
		
		addField( cellId = new Field( new IntValue( index++ ), "CellId", false ) );
		addField( mnc = new Field( new IntValue( index++ ), "Mnc", false ) );
		addField( mcc = new Field( new IntValue( index++ ), "Mcc", false ) );
		addField( lac = new Field( new IntValue( index++ ), "Lac", false ) );
		addField( signalStrength = new Field( new IntValue( index++ ), "SignalStrength", false ) );
		addField( timingAdvance = new Field( new IntValue( index++ ), "TimingAdvance", false ) );
	}
}
