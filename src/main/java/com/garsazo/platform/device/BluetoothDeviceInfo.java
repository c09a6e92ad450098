package com.garsazo.platform.device;

/**
 * A classic Bluetooth device found by a scan. The device class carries the service flags too.
 */
public class BluetoothDeviceInfo {
	private String address;
	private String name;
	private int rssi;
	private int deviceClass;

	public BluetoothDeviceInfo(String address, String name, int rssi, int deviceClass) {
		this.address = address;
		this.name = name;
		this.rssi = rssi;
		this.deviceClass = deviceClass;
	}

	public String getAddress() {
		return address;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getRssi() {
		return rssi;
	}

	public void setRssi(int rssi) {
		this.rssi = rssi;
	}

	public int getDeviceClass() {
		return deviceClass;
	}

	public void setDeviceClass(int deviceClass) {
		this.deviceClass = deviceClass;
	}
}
