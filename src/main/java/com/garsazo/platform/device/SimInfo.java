package com.garsazo.platform.device;

import android.content.Context;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.garsazo.platform.util.AppContext;
import com.garsazo.zda.ml.enums.ConnectionType;

import java.util.Locale;
import java.util.TimeZone;

/**
 * The SIM, the phone network and the device as the agent reports them. Device facts come from
 * DeviceInfo.
 */
public class SimInfo {

	private static TelephonyManager getTelephony() {
		return (TelephonyManager) AppContext.getContext().getSystemService(Context.TELEPHONY_SERVICE);
	}

	private static DeviceInfo device() {
		return DeviceInfo.getInstance();
	}

	/** True when a SIM is in and unlocked. */
	public static boolean isReady() {
		return getTelephony().getSimState() == TelephonyManager.SIM_STATE_READY;
	}

	public static boolean isConnected() {
		return device().isDataConnected();
	}

	/** The id of the default subscription, that is of the SIM in use. */
	public static int getSimId() {
		return SubscriptionManager.getDefaultSubscriptionId();
	}

	/** The line's number, or null when it is unknown or may not be read. */
	public static String getPhoneNumber() {
		try {
			return getTelephony().getLine1Number();
		} catch (SecurityException e) {
			return null;
		}
	}

	public static void setConnectionType(ConnectionType connectionType) {
		connectionType.value = ConnectionMonitor.getInstance().getConnectionType();
	}

	public static String getImei() {
		return device().getDeviceId();
	}

	public static String getSerialNumber() {
		return device().getSerialNumber();
	}

	public static String getImsi() {
		return device().getSubscriberId();
	}

	public static String getModel() {
		return device().getModel();
	}

	public static String getManufacturer() {
		return device().getManufacturer();
	}

	public static String getNetworkOperator() {
		return device().getHomeNetworkName();
	}

	public static String getOsVersion() {
		return device().getOsVersion();
	}

	public static String getLocale() {
		return Locale.getDefault().toString();
	}

	public static String getCountry() {
		return device().getHomeCountryCode();
	}

	public static String getTimezone() {
		return TimeZone.getDefault().getID();
	}

	public static String getLanguage() {
		return device().getLanguage();
	}
}
