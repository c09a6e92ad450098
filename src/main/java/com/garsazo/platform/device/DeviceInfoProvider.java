package com.garsazo.platform.device;

/**
 * Tells which cell tower the device is using.
 */
public interface DeviceInfoProvider {
	CellInfo getCellInfo();
}
