package com.garsazo.zda.client.api;

import android.os.Parcel;
import android.os.Parcelable;

/** 
 * An IPC-compatible container for a zda CustomDataItem.
 *
 */
public class CustomDataItemIpc implements Parcelable {

	/**
	 * This field is required to expose this class.
	 */
	public static final Parcelable.Creator CREATOR = 
		new Parcelable.Creator() {
			public CustomDataItemIpc createFromParcel(Parcel in) {
				return new CustomDataItemIpc(in);
			}
			
			public CustomDataItemIpc[] newArray(int isize) {
				return new CustomDataItemIpc[isize];
			}
	};
	
	private CustomDataItem customData = null;
	
	/**
	 * Constructs an empty custom data item.
	 */
	public CustomDataItemIpc() {
	}
	
	/**
	 * Constructs a custom data item from the given parcel.
	 * 
	 * @param in The parcel from which to construct the custom data 
	 * item.
	 */
	public CustomDataItemIpc(Parcel in) {
		customData = new CustomDataItem();
		
		customData.key = in.readString();
		customData.value = in.readString();
	}
	
	/**
	 * Wraps the given custom data item in an IPC-compatible container.
	 * 
	 * @param customData The custom data item to wrap in an IPC 
	 * container.
	 */
	public CustomDataItemIpc(CustomDataItem customData) {
		this.customData = customData;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * Obtains the wrapped custom data item.
	 *
	 * @return The wrapped custom data item.
	 */
	public CustomDataItem getCustomDataItem() {
		return customData;
	}
	
	@Override
	/** 
	 * {@inheritDoc}  
	 */
	public void writeToParcel (Parcel out, int flags) {
		out.writeString(customData.key);
		out.writeString(customData.value);
	}
}
