package com.garsazo.platform.device;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.garsazo.platform.util.AppContext;

/**
 * Tells the type of the active data connection.
 */
public class ConnectionMonitor {
	private static ConnectionMonitor instance;

	private ConnectionMonitor() {
	}

	public static synchronized ConnectionMonitor getInstance() {
		if (instance == null) {
			instance = new ConnectionMonitor();
		}
		return instance;
	}

	/**
	 * @return the ConnectivityManager type of the active network (TYPE_MOBILE, TYPE_WIFI...), or
	 *         -1 when there is none.
	 */
	public int getConnectionType() {
		ConnectivityManager manager = (ConnectivityManager) AppContext.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return (info != null) ? info.getType() : -1;
	}
}
