package com.garsazo.zda.client.api;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An IPC-compatible container for a zda Identity object.
 */
public class IdentityIpc implements Parcelable {
	
	/**
	 * This field is required to expose this class.
	 */
	public static final Parcelable.Creator<IdentityIpc> CREATOR = 
		new Parcelable.Creator<IdentityIpc>() {
			public IdentityIpc createFromParcel(Parcel in) {
				return new IdentityIpc(in);
			}
			
			public IdentityIpc[] newArray(int isize) {
				return new IdentityIpc[isize];
			}
	};
	
	private Identity identity = null;
	
	/**
	 * Constructs an empty identity.
	 */
	public IdentityIpc() {
	}
	
	/**
	 * Constructs an identity from a parcel.
	 * 
	 * @param in The parcel of data from which to construct an identity.
	 */
	public IdentityIpc(Parcel in) {
		identity = new Identity();
		
		identity.type = in.readString();
		identity.description = in.readString();
		identity.state = in.readInt();
		identity.value = in.readString();
	}
	
	/**
	 * Wraps a zda identity in an IPC-compatible container.
	 * 
	 * @param identity The zda identity to wrap.
	 */
	public IdentityIpc(Identity identity) {
		this.identity = identity;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * Gets the zda identity wrapped in this IPC-compatible container.
	 * 
	 * @return The identity that is wrapped in this IPC-compatible 
	 * container.
	 */
	public Identity getIdentity() {
		return identity;
	}
	
	@Override
	/** 
	 * {@inheritDoc}  
	 */
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(identity.type);
		out.writeString(identity.description);
		out.writeInt(identity.state);
		out.writeString(identity.value);
	}
}
