package com.garsazo.platform;

import com.garsazo.platform.device.BleSensor;
import com.garsazo.platform.device.BleSensorImpl;
import com.garsazo.platform.device.BluetoothSensorImpl;
import com.garsazo.platform.device.CellTowerProvider;
import com.garsazo.platform.device.DeviceInfoProvider;
import com.garsazo.platform.device.GpsSensor;
import com.garsazo.platform.device.GpsSensorImpl;
import com.garsazo.platform.device.RadioSensor;
import com.garsazo.platform.device.WifiSensor;
import com.garsazo.platform.device.WifiSensorImpl;

/**
 * The device's sensors, as the agent's location providers use them. Made on first use, after
 * AppContext is set; it registers the Bluetooth and Wi-Fi scanners for their broadcasts.
 */
public class Platform {
	private static Platform instance;

	private DeviceInfoProvider deviceInfoProvider;

	private Platform() {
		BluetoothSensorImpl.getInstance().registerReceivers();
		WifiSensorImpl.getInstance().registerReceivers();
		deviceInfoProvider = new CellTowerProvider();
	}

	public static synchronized Platform getInstance() {
		if (instance == null) {
			instance = new Platform();
		}
		return instance;
	}

	public BleSensor getBleSensor() {
		return BleSensorImpl.getInstance();
	}

	public RadioSensor getRadioSensor() {
		return BluetoothSensorImpl.getInstance();
	}

	public DeviceInfoProvider getDeviceInfoProvider() {
		return deviceInfoProvider;
	}

	public GpsSensor getGpsManager() {
		return GpsSensorImpl.getInstance();
	}

	/**
	 * The Wi-Fi scanner, which helps the location sensor to a precise position.
	 */
	public WifiSensor getWifiSensor() {
		return WifiSensorImpl.getInstance();
	}
}
