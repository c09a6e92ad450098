package com.garsazo.zda.ml.data.request;

import com.garsazo.zda.ml.enums.ConnectionType;
import com.garsazo.zda.ml.types.Record;
import com.garsazo.zda.ml.types.StringValue;
import com.garsazo.zda.ml.types.TimestampValue;

/**
 * The description of the device.
 */
public class DeviceInfoRequest extends Record {
	private byte index = 0;
	
	/* FIELDS */
	public Field timestamp;
	public Field deviceId;
	public Field imei;
	public Field serialNumber;
	public Field imsi;
	public Field model;
	public Field manufacturer;
	public Field connectionType;
	public Field networkOperator;
	public Field osVersion;
	public Field locale;
	public Field country;
	public Field timezone;
	public Field language;
	
	public DeviceInfoRequest(byte tag) {
		super(tag);
		
		addField( timestamp = new Field( new TimestampValue( index++, 0 ), "Timestamp", true ) );
		addField( deviceId = new Field( new StringValue( index++ ), "DeviceId", false ) );
		addField( imei = new Field( new StringValue( index++ ), "Imei", false ) );
		addField( serialNumber = new Field( new StringValue( index++ ), "SerialNumber", false ) );
		addField( imsi = new Field( new StringValue( index++ ), "Imsi", false ) );
		addField( model = new Field( new StringValue( index++ ), "Model", false ) );
		addField( manufacturer = new Field( new StringValue( index++ ), "Manufacturer", false ) );
		addField( connectionType = new Field( new ConnectionType( index++ ), "ConnectionType", false ) );
		addField( networkOperator = new Field( new StringValue( index++ ), "NetworkOperator", false ) );
		addField( osVersion = new Field( new StringValue( index++ ), "OsVersion", false ) );
		addField( locale = new Field( new StringValue( index++ ), "Locale", false ) );
		addField( country = new Field( new StringValue( index++ ), "Country", false ) );
		addField( timezone = new Field( new StringValue( index++ ), "Timezone", false ) );
		addField( language = new Field( new StringValue( index++ ), "Language", false ) );
	}
}
