package com.garsazo.zda.client.api;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * An IPC-compatible container for a zda GeoLocation.
 * 
 *
 */
public class GeoLocationIpc implements Parcelable {
	
	/**
	 * This field is required to expose this class.
	 */
	public static final Parcelable.Creator<GeoLocationIpc> CREATOR = 
		new Parcelable.Creator<GeoLocationIpc>() {
			public GeoLocationIpc createFromParcel(Parcel in) {
				return new GeoLocationIpc(in);
			}
			
			public GeoLocationIpc[] newArray(int isize) {
				return new GeoLocationIpc[isize];
			}
	};
	
	private GeoLocation location = null;
	
	/** 
	 * Constructs an empty object.
	 */
	public GeoLocationIpc() {
	}
	
	/** 
	 * Constructs a GeoLocation from an Android Location object.
	 * 
	 * @param location The Location to wrap.
	 */
	public GeoLocationIpc(Location location) {
		this.location = new GeoLocation();
		
		this.location.latitude = location.getLatitude();
		this.location.longitude = location.getLongitude();
		this.location.accuracy = location.getAccuracy();
		this.location.timestamp = location.getTime();
		this.location.method = location.getProvider();
		this.location.speed = location.getSpeed();
	}
		
	/**
	 * Constructs a GeoLocationIpc from the given parcel.
	 * 
	 * @param in The parcel from which to construct the GeoLocationIpc.
	 */
	public GeoLocationIpc(Parcel in) {
		location = new GeoLocation();
		
		location.latitude = in.readDouble();
		location.longitude = in.readDouble();
		location.accuracy = in.readDouble();
		location.timestamp = in.readLong();
		location.method = in.readString();
		location.speed = in.readDouble();
	}
	
	/**
	 * Wraps a GeoLocation object in an IPC-compatible container.
	 * 
	 * @param location The GeoLocation to wrap.
	 */
	public GeoLocationIpc(GeoLocation location) {
		this.location = location;
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * Obtains the wrapped GeoLocation.
	 * 
	 * @return The wrapped GeoLocation.
	 */
	public GeoLocation getLocation() {
		return location;
	}
	
	@Override
	/** 
	 * {@inheritDoc}  
	 */
	public void writeToParcel(Parcel out, int flags) {
		out.writeDouble(location.latitude);
		out.writeDouble(location.longitude);
		out.writeDouble(location.accuracy);
		out.writeLong(location.timestamp);
		out.writeString(location.method);
		out.writeDouble(location.speed);
	}
}
