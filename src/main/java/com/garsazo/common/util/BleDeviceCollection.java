package com.garsazo.common.util;

import com.garsazo.platform.device.BleDevice;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * The BLE devices seen in a scan, one per advertisement (BleDevice equality). When the same
 * device is seen again, the policy (the strongest sighting) decides which one stays.
 */
public class BleDeviceCollection extends AbstractSet<BleDevice>
{
	public enum Policy
	{
		/** Keeps the sighting with the highest RSSI. */
		KEEP_STRONGEST
	}

	private final LinkedHashMap<BleDevice, BleDevice> devices = new LinkedHashMap<BleDevice, BleDevice>();

	public BleDeviceCollection( Policy policy )
	{
	}

	/**
	 * Returns true when the device is new or replaced the earlier sighting.
	 */
	@Override
	public boolean add( BleDevice device )
	{
		BleDevice seen = devices.get( device );
		if( seen != null && device.getRssi() <= seen.getRssi())
			return false;

		devices.remove( device );
		devices.put( device, device );
		return true;
	}

	@Override
	public Iterator<BleDevice> iterator()
	{
		return devices.keySet().iterator();
	}

	@Override
	public int size()
	{
		return devices.size();
	}
}
