package com.garsazo.zda.ml.data.request;

import com.garsazo.zda.ml.types.IntValue;
import com.garsazo.zda.ml.types.Record;
import com.garsazo.zda.ml.types.StringValue;

/**
 * One Wi-Fi access point.
 */
public class WifiEntry extends Record {
	private byte index = 0;
	
	/* FIELDS */
	public Field bssid;
	public Field ssid;
	public Field capabilities;
	public Field rssi;
	public Field frequency;
	
	public WifiEntry(byte tag) {
		super(tag);
		
		addField( bssid = new Field( new StringValue( index++ ), "Bssid", false ) );
		addField( ssid = new Field( new StringValue( index++ ), "Ssid", false ) );
		addField( capabilities = new Field( new StringValue( index++ ), "Capabilities", false ) );
		addField( rssi = new Field( new IntValue( index++ ), "Rssi", false ) );
		addField( frequency = new Field( new IntValue( index++ ), "Frequency", false ) );
	}
}
