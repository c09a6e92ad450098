/*
 * Gives the agent the device's model, ids, SIM and network state, location settings and
 * hosting-app details, and takes the current connection state through its one setter; the
 * interface itself states no units, formats or null cases.
 */
package com.garsazo.platform.device;

import com.garsazo.zda.ml.enums.ConnectionState;

/**
 * Facts about the device, its network and the hosting application.
 */
public interface DeviceInfoSource {
	void setConnectionState(ConnectionState connectionState);

	String getModel();

	String getManufacturer();

	String getOsVersion();

	String getOsRelease();

	String getAndroidId();

	String getDeviceId();

	String getSerialNumber();

	int getSignalLevel();

	String getHomeCountryCode();

	String getSubscriberId();

	String getHomeNetworkName();

	int getConnectionType();

	boolean isDataConnected();

	boolean isRoaming();

	String getLanguage();

	String getMacAddress();

	boolean isGpsEnabled();

	boolean isNetworkLocationEnabled();

	String getApplicationId();

	String getAppVersion();

	String getAppName();
}
