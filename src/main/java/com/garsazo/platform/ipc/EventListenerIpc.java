/*
 * Carries callbacks for messages, coded reports, events, notices, location changes and identity
 * changes between processes over Binder. A caller gets an instance from Stub.asInterface, which
 * returns the local Stub directly or wraps a remote binder in a Proxy. Each Proxy method writes
 * the descriptor token and then its arguments into a Parcel and makes a blocking transact with a
 * fixed code. On the receiving side, Stub.onTransact checks the token, reads the arguments back in
 * the same order, calls the implementing subclass and writes a no-exception reply. Both ends must
 * agree on the descriptor, the transaction codes and the argument order.
 */
package com.garsazo.platform.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.garsazo.zda.client.api.GeoLocationIpc;
import com.garsazo.zda.client.api.IdentityIpc;

/**
 * Every method declares RemoteException because a Proxy call crosses a Binder connection, and
 * transact can fail when the other process is gone.
 */
public interface EventListenerIpc extends IInterface{
	public void onMessage(String message) throws RemoteException;
	public void onCodeMessage(int i, String message) throws RemoteException;
	public void reportCode(int i, String message) throws RemoteException;
	/**
	 * The args array may be null: writeStringArray and createStringArray carry a null array
	 * through as null.
	 */
	public void reportEvent(int targetDomain, int eventDomain, int code, int noError,String [] args) throws RemoteException;
	public void reportEventText(int targetDomain, int eventDomain, int code, String text) throws RemoteException;

	public void onNotice(String message) throws RemoteException;

	public void onLocationUpdate(GeoLocationIpc location) throws RemoteException;
	public void onLocationCleared(GeoLocationIpc location) throws RemoteException;

	public void onIdentitiesUpdated(IdentityIpc[] ids) throws RemoteException;
	public void onIdentitiesRemoved(IdentityIpc[] ids) throws RemoteException;

	public static abstract class Stub extends Binder implements EventListenerIpc {

		/**
		 * Client side of the connection, holding the remote binder; each method obtains two pooled
		 * Parcels, sends the call and rethrows any exception recorded in the reply.
		 */
		private static class Proxy implements EventListenerIpc {
			private IBinder remote;

			Proxy(IBinder remote) {
				this.remote = remote;
			}

			@Override public void onLocationUpdate (GeoLocationIpc location) throws RemoteException{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();

				try {
					// This token must equal Stub.DESCRIPTOR, because enforceInterface on the
					// receiving side rejects a call whose token differs.
					data.writeInterfaceToken("com.garsazo.platform.ipc.ZDAEventListenerIpc");

					// Presence flag: 1 followed by the location's own fields, or 0 alone for null;
					// onTransact reads this int first to decide whether to build a GeoLocationIpc.
					if (location!=null){
						data.writeInt(1);
						location.writeToParcel(data,0);
					}else{
						data.writeInt(0);
					}
					// Flags 0 makes this a blocking two-way call, so the reply Parcel is filled
					// before transact returns.
					remote.transact(Stub.TRANSACTION_onLocationUpdate, data, reply, 0);
					// Rethrows an exception that the remote side wrote into the reply; after
					// writeNoException it simply returns.
					reply.readException();

				} finally {
					// Recycling inside finally returns both Parcels to the pool even when transact
					// or readException throws.
					reply.recycle();
					data.recycle();
				}

			}
			@Override public void onLocationCleared (GeoLocationIpc location) throws RemoteException{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();

				try {
					data.writeInterfaceToken("com.garsazo.platform.ipc.ZDAEventListenerIpc");

					if (location!=null){
						data.writeInt(1);
						location.writeToParcel(data,0);
					}else{
						data.writeInt(0);
					}
					remote.transact(Stub.TRANSACTION_onLocationCleared, data, reply, 0);
					reply.readException();

				} finally {
					reply.recycle();
					data.recycle();
				}

			}
			@Override
			public void reportEvent (int targetDomain, int eventDomain, int code, int noError, String [] args) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();

				try {
					data.writeInterfaceToken("com.garsazo.platform.ipc.ZDAEventListenerIpc");

					// The write order here must match the reads in the TRANSACTION_reportEvent
					// case exactly: four ints, then the string array.
					data.writeInt(targetDomain);
					data.writeInt(eventDomain);
					data.writeInt(code);
					data.writeInt(noError);
					data.writeStringArray(args);

					remote.transact(Stub.TRANSACTION_reportEvent, data, reply, 0);

					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void reportEventText (int targetDomain, int eventDomain, int code, String text) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();

				try {
					data.writeInterfaceToken("com.garsazo.platform.ipc.ZDAEventListenerIpc");

					// Three ints and then a string, read back in this order in the
					// TRANSACTION_reportEventText case.
					data.writeInt(targetDomain);
					data.writeInt(eventDomain);
					data.writeInt(code);
					data.writeString(text);

					remote.transact(Stub.TRANSACTION_reportEventText, data, reply, 0);

					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void reportCode(int i, String message) throws RemoteException{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();

				try {
					data.writeInterfaceToken("com.garsazo.platform.ipc.ZDAEventListenerIpc");
					data.writeInt(i);
					data.writeString(message);
					remote.transact(Stub.TRANSACTION_reportCode, data, reply, 0);

					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void onMessage(String message) throws RemoteException{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();

				try {
					data.writeInterfaceToken("com.garsazo.platform.ipc.ZDAEventListenerIpc");
					data.writeString(message);
					remote.transact(Stub.TRANSACTION_onMessage, data, reply, 0);

					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void onCodeMessage(int i, String message) throws RemoteException{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();

				try {
					data.writeInterfaceToken("com.garsazo.platform.ipc.ZDAEventListenerIpc");
					data.writeInt(i);
					data.writeString(message);
					remote.transact(Stub.TRANSACTION_onCodeMessage, data, reply, 0);

					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void onNotice(String message) throws RemoteException{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();

				try {
					data.writeInterfaceToken("com.garsazo.platform.ipc.ZDAEventListenerIpc");
					data.writeString(message);
					remote.transact(Stub.TRANSACTION_onNotice, data, reply, 0);

					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void onIdentitiesUpdated(IdentityIpc[] ids) throws RemoteException{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();

				try {
					data.writeInterfaceToken("com.garsazo.platform.ipc.ZDAEventListenerIpc");
					// writeTypedArray writes the length, or -1 for a null array, then each
					// element; createTypedArray on the Stub side rebuilds it, so null arrives as
					// null.
					data.writeTypedArray(ids, 0);
					remote.transact(Stub.TRANSACTION_onIdentitiesUpdated, data, reply, 0);

					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void onIdentitiesRemoved(IdentityIpc[] ids) throws RemoteException{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();

				try {
					data.writeInterfaceToken("com.garsazo.platform.ipc.ZDAEventListenerIpc");
					data.writeTypedArray(ids, 0);
					remote.transact(Stub.TRANSACTION_onIdentitiesRemoved, data, reply, 0);

					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public IBinder asBinder() {
				return remote;
			}
		}

		/**
		 * The codes are offsets from FIRST_CALL_TRANSACTION and form the wire protocol; both
		 * processes must use the same numbers, so changing one means changing every peer built
		 * from this interface.
		 */
		private final static int TRANSACTION_reportEvent = IBinder.FIRST_CALL_TRANSACTION+0;
		private final static int TRANSACTION_reportCode = IBinder.FIRST_CALL_TRANSACTION+1;
		private final static int TRANSACTION_onMessage = IBinder.FIRST_CALL_TRANSACTION+2;
		private final static int TRANSACTION_onLocationUpdate = IBinder.FIRST_CALL_TRANSACTION+3;
		private final static int TRANSACTION_onLocationCleared = IBinder.FIRST_CALL_TRANSACTION+4;
		private final static int TRANSACTION_reportEventText = IBinder.FIRST_CALL_TRANSACTION+5;
		private final static int TRANSACTION_onNotice = IBinder.FIRST_CALL_TRANSACTION+6;
		private final static int TRANSACTION_onCodeMessage = IBinder.FIRST_CALL_TRANSACTION+7;
		private final static int TRANSACTION_onIdentitiesUpdated = IBinder.FIRST_CALL_TRANSACTION+8;
		private final static int TRANSACTION_onIdentitiesRemoved = IBinder.FIRST_CALL_TRANSACTION+9;

		/**
		 * Used by attachInterface, by queryLocalInterface, as the token checked on each call and
		 * as the answer to INTERFACE_TRANSACTION.
		 */
		private final static String DESCRIPTOR = "com.garsazo.platform.ipc.ZDAEventListenerIpc";

		public Stub() {
			// Registers this object under DESCRIPTOR so that queryLocalInterface on this binder
			// returns it, letting asInterface skip the Proxy.
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an EventListenerIpc interface,
		 * generating a proxy if needed.
		 */
		public static EventListenerIpc asInterface(IBinder binder) {
			// A null binder yields null instead of a Proxy.
			if (binder == null) {
				return null;
			}
			// Within the same process this finds the Stub itself and calls go straight to it
			// without Parcels; otherwise the binder is wrapped in a Proxy.
			IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
			if (iInterface != null && (iInterface instanceof EventListenerIpc)) {
				return (EventListenerIpc) iInterface;
			}
			return new Proxy(binder);
		}

		/** {@inheritDoc} */
		@Override public IBinder asBinder() {
			return this;
		}

		/** {@inheritDoc} */
		@Override public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
				// The framework's descriptor query; it is answered without a token check.
				case INTERFACE_TRANSACTION: {
					reply.writeString(DESCRIPTOR);
					return true;
				}
				case TRANSACTION_onLocationUpdate: {
					// enforceInterface reads the token the Proxy wrote and throws if it differs
					// from DESCRIPTOR; this also moves the read position past the token to the
					// first argument.
					data.enforceInterface(DESCRIPTOR);
					GeoLocationIpc _arg0 = null;
					// A flag of 0 leaves the argument null, mirroring the Proxy's null branch.
					if (0 != data.readInt())
						_arg0 = GeoLocationIpc.CREATOR.createFromParcel(data);
					onLocationUpdate(_arg0);
					// Tells the Proxy's readException that the call succeeded.
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_onLocationCleared: {
					data.enforceInterface(DESCRIPTOR);
					GeoLocationIpc _arg0 = null;
					if (0 != data.readInt())
						_arg0 = GeoLocationIpc.CREATOR.createFromParcel(data);
					onLocationCleared(_arg0);
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_onMessage: {
					data.enforceInterface(DESCRIPTOR);
					String _arg0 = data.readString();
					onMessage(_arg0);
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_onNotice: {
					data.enforceInterface(DESCRIPTOR);
					// The single string written by the Proxy's onNotice.
					String _arg1 = data.readString();
					onNotice(_arg1);
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_onCodeMessage: {
					data.enforceInterface(DESCRIPTOR);
					int _arg0 = data.readInt();
					String _arg1 = data.readString();
					onCodeMessage(_arg0, _arg1);
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_onIdentitiesUpdated: {
					data.enforceInterface(DESCRIPTOR);
					// A length of -1 yields a null array rather than an empty one.
					IdentityIpc [] _arg0 = data.createTypedArray(IdentityIpc.CREATOR);
					onIdentitiesUpdated(_arg0);
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_onIdentitiesRemoved: {
					data.enforceInterface(DESCRIPTOR);
					IdentityIpc [] _arg0 = data.createTypedArray(IdentityIpc.CREATOR);
					onIdentitiesRemoved(_arg0);
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_reportCode: {
					data.enforceInterface(DESCRIPTOR);
					int _arg0 = data.readInt();
					String _arg1 = data.readString();
					reportCode(_arg0, _arg1);
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_reportEvent: {
					data.enforceInterface(DESCRIPTOR);
					int _arg0 = data.readInt();
					int _arg1 = data.readInt();
					int _arg2 = data.readInt();
					int _arg3 = data.readInt();
					// createStringArray reads the length and then each entry, returning null when
					// the Proxy sent a null array.
					String [] _arg4 = data.createStringArray();
					reportEvent(_arg0, _arg1, _arg2, _arg3,_arg4);
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_reportEventText: {
					data.enforceInterface(DESCRIPTOR);
					int _arg0 = data.readInt();
					int _arg1 = data.readInt();
					int _arg2 = data.readInt();
					String _arg3 = data.readString();
					reportEventText(_arg0, _arg1, _arg2, _arg3);
					reply.writeNoException();
					return true;
				}
			}
			// Codes not handled above go to Binder.onTransact, which handles the framework's
			// reserved codes and returns false for unknown ones.
			return super.onTransact(code, data, reply, flags);
		}
	}
}
