/*
 * Holds one location result: coordinates, method, accuracy, time and speed, plus the raw data each
 * provider contributed and one status per sensor. Providers write to it through the setters and
 * update in their applyTo methods. fillRequest then copies everything into the blocks of a
 * LocationRequest, and toGeoLocation builds the client-facing value. Every public method is
 * synchronized on the instance, so writes from providers on different threads and reads by
 * fillRequest are serialized.
 */
package com.garsazo.zda.agent.location;

import com.garsazo.common.util.StringUtils;
import com.garsazo.platform.debug.DebugLog;
import com.garsazo.platform.device.BleDevice;
import com.garsazo.platform.device.BluetoothDeviceInfo;
import com.garsazo.platform.device.CellInfo;
import com.garsazo.platform.device.GpsFix;
import com.garsazo.platform.device.WifiNetwork;
import com.garsazo.zda.client.api.GeoLocation;
import com.garsazo.zda.ml.data.request.BeaconBlock;
import com.garsazo.zda.ml.data.request.BeaconEntry;
import com.garsazo.zda.ml.data.request.BluetoothBlock;
import com.garsazo.zda.ml.data.request.BluetoothEntry;
import com.garsazo.zda.ml.data.request.CellBlock;
import com.garsazo.zda.ml.data.request.CellRecord;
import com.garsazo.zda.ml.data.request.GpsBlock;
import com.garsazo.zda.ml.data.request.IBeaconData;
import com.garsazo.zda.ml.data.request.LocationRequest;
import com.garsazo.zda.ml.data.request.SensorStatus;
import com.garsazo.zda.ml.data.request.WifiBlock;
import com.garsazo.zda.ml.data.request.WifiEntry;
import com.garsazo.zda.ml.types.Position;
import com.garsazo.zda.ml.types.Record;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

public class LocationFix {

	/**
	 * NaN marks a value that is not set. hasCoordinates and the accuracy comparison in
	 * GpsLocationProvider.applyTo rely on this.
	 */
	private double latitude = Double.NaN;
	private double longitude = Double.NaN;
	private String method = "Unknown";
	private double accuracy = Double.NaN;
	/**
	 * 0 means never set; getTime reports it as -1.
	 */
	private long time = 0;
	private double speed = Double.NaN;
	private CellInfo cellInfo = null;
	/**
	 * wifiNetworks holds WifiNetwork entries, written to the wifi block. bluetoothDevices holds
	 * BluetoothDeviceInfo for the beacon block, and beacons holds BleDevice for the bluetooth
	 * block.
	 */
	private Vector wifiNetworks = null;
	private GpsFix gpsFix = null;
	private List bluetoothDevices = null;
	private Set beacons = null;
	/**
	 * -1 means the provider never reported a status; see setSensorStatus.
	 */
	private int gpsStatus = -1;
	private int wifiStatus = -1;
	private int cellStatus = -1;
	private int bluetoothStatus = -1;
	private int beaconStatus = -1;

	public LocationFix() {}
	
	public LocationFix(double latitude, double longitude, String method, double accuracy, long time, double speed) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.method = method;
		this.accuracy = accuracy;
		this.time = time;
		this.speed = speed;
	}

	/**
	 * For an unreported status, this logs a warning and leaves the request field untouched rather
	 * than writing -1.
	 */
	private void setSensorStatus(Record.Field field, int status) {
		if (status == -1) {
			DebugLog.warn("Status not set for " + field.name + " sensor");
		} else {
			field.set(status);
		}
	}

	/**
	 * Stamps the current wall-clock time, so getTime reflects when the coordinates were last
	 * replaced, not when the fix was measured.
	 */
	synchronized public void update(double lat, double lon, String method, double accuracy, double speed) {
		this.latitude = lat;
		this.longitude = lon;
		this.method = method;
		this.accuracy = accuracy;
		this.time = System.currentTimeMillis();
		this.speed = speed;

		DebugLog.info("GeoLocation: location updated - lat=" + lat + ", lng=" + lon +
        ", method=" + method + ", accuracy=" + accuracy + ", speed=" + speed);
	}

	synchronized public void setGpsStatus(int status) {
		this.gpsStatus = status;
	}

	synchronized public void setCellInfo(CellInfo info) {
		this.cellInfo = info;
	}

	synchronized public void setGpsFix(GpsFix fix) {
		this.gpsFix = fix;
	}

	/**
	 * Each block is either reset and rebuilt or cleared, so a reused request keeps nothing from an
	 * earlier fill. The GPS block is cleared before it is rebuilt.
	 */
	synchronized public void fillRequest(LocationRequest request) {
		// Status fields are written on every fill. A status of -1 leaves its field as it was in
		// the request.
		SensorStatus status = (SensorStatus) request.sensorStatus.get();
		setSensorStatus(status.gps, gpsStatus);
		setSensorStatus(status.wifi, wifiStatus);
		setSensorStatus(status.cell, cellStatus);
		// The beacon block carries the classic Bluetooth devices and the bluetooth block the LE ones.
		setSensorStatus(status.bluetooth, beaconStatus);
		setSensorStatus(status.beacon, bluetoothStatus);

		// Exactly one record, the current cell, is written per fill; without a cell the whole
		// block is cleared.
		if (cellInfo != null) {
			CellBlock cellBlock = (CellBlock) request.cellBlock.get();
			cellBlock.reset();
			CellRecord cellRecord = cellBlock.addNew();

			cellRecord.cellId.setValue(cellInfo.getCellId());
			cellRecord.mnc.setValue(cellInfo.getMnc());
			cellRecord.mcc.setValue(cellInfo.getMcc());
			cellRecord.lac.setValue(cellInfo.getLac());
			cellRecord.signalStrength.setValue(cellInfo.getSignalStrength());
			cellRecord.timingAdvance.set(cellInfo.getTimingAdvance());

			cellBlock.add(cellRecord);
		}
		else {
			request.cellBlock.clear();
		}

		// An empty vector is treated like null and clears the block.
		if (wifiNetworks != null && !wifiNetworks.isEmpty()) {
			WifiBlock wifiBlock = (WifiBlock) request.wifiBlock.get();
			wifiBlock.reset();

			Enumeration e = wifiNetworks.elements();
			while (e.hasMoreElements()) {
				WifiNetwork info = (WifiNetwork) e.nextElement();
				WifiEntry entry = wifiBlock.addNew();

				String bssid = info.getBssid();
				String ssid = info.getSsid();
				String cap = info.getCapabilities();
				int rssi = info.getRssi();
				int freq = info.getFrequency();

				// Empty strings, and -1 for rssi or frequency, mean absent, so those entry fields
				// are left unset.
				if (!StringUtils.isEmpty(bssid)) {
					entry.bssid.set(bssid);
				}
				if (!StringUtils.isEmpty(ssid)) {
					entry.ssid.setValue(ssid);
				}
				if (!StringUtils.isEmpty(cap)) {
					entry.capabilities.setValue(cap);
				}
				if (rssi != -1) {
					entry.rssi.setValue(rssi);
				}
				if (freq != -1) {
					entry.frequency.setValue(freq);
				}

				wifiBlock.add(entry);
			}
		}
		else {
			request.wifiBlock.clear();
		}

		if (gpsFix != null) {
			// This block is cleared first. Only fields with values are written, and the position is
			// written only when both latitude and longitude are present.
			request.gpsBlock.clear();
			GpsBlock gpsBlock = (GpsBlock) request.gpsBlock.get();
			if (!Double.isNaN(gpsFix.getLatitude()) && !Double.isNaN(gpsFix.getLongitude())) {
				Position pos = (Position) gpsBlock.position.get();
				pos.latitude = gpsFix.getLatitude();
				pos.longitude = gpsFix.getLongitude();
			}
			if (!Double.isNaN(gpsFix.getSpeed())) {
				gpsBlock.speed.set(gpsFix.getSpeed());
			}
			if (!Double.isNaN(gpsFix.getAltitude())) {
				gpsBlock.altitude.set(gpsFix.getAltitude());
			}
			// -1 satellites means the count is unknown, so the field stays unset.
			if (gpsFix.getSatellites() != -1) {
				gpsBlock.satellites.setValue(gpsFix.getSatellites());
			}
			if (!Double.isNaN(gpsFix.getAccuracy())) {
				gpsBlock.accuracy.set(gpsFix.getAccuracy());
			}
			if (!Double.isNaN(gpsFix.getBearing())) {
				gpsBlock.bearing.set(gpsFix.getBearing());
			}
		}
		else {
			request.gpsBlock.clear();
		}

		// Each classic device becomes one beacon entry. Here an rssi or device class of 0 counts
		// as missing, whereas the Wi-Fi entries use -1.
		if (bluetoothDevices != null && !bluetoothDevices.isEmpty()) {
			BeaconBlock beaconBlock = (BeaconBlock) request.beaconBlock.get();
			beaconBlock.reset();
			Iterator it = bluetoothDevices.iterator();
			while (it.hasNext()) {
				BluetoothDeviceInfo info = (BluetoothDeviceInfo) it.next();
				BeaconEntry entry = beaconBlock.addNew();

				String address = info.getAddress();
				String name = info.getName();
				int rssi = info.getRssi();
				int deviceClass = info.getDeviceClass();

				if (!StringUtils.isEmpty(address)) {
					entry.address.set(address);
				}
				if (!StringUtils.isEmpty(name)) {
					entry.name.setValue(name);
				}
				if (rssi != 0) {
					entry.rssi.setValue(rssi);
				}
				if (deviceClass != 0) {
					entry.deviceClass.setValue(deviceClass);
				}

				beaconBlock.add(entry);
			}
		}
		else {
			request.beaconBlock.clear();
		}

		// Each LE device becomes one bluetooth entry carrying its rssi (0 means missing) and
		// either iBeacon fields or the raw scan record.
		if (beacons != null && !beacons.isEmpty()) {
			BluetoothBlock bluetoothBlock = (BluetoothBlock) request.bluetoothBlock.get();
			bluetoothBlock.reset();
			Iterator it = beacons.iterator();
			while (it.hasNext()) {
				BleDevice info = (BleDevice) it.next();
				BluetoothEntry entry = bluetoothBlock.addNew();

				int rssi = info.getRssi();

				if (rssi != 0) {
					entry.rssi.setValue(rssi);
				}

				BleDevice.IBeacon iBeacon = info.getIBeacon();
				if (iBeacon != null) {
					// For an iBeacon, major, minor and proximity are always written; uuid and
					// distance are written only when present.
					IBeaconData ibeaconData = (IBeaconData) entry.iBeacon.get();
					ibeaconData.major.setValue(iBeacon.getMajor());
					ibeaconData.minor.setValue(iBeacon.getMinor());
					byte[] uuidBytes = iBeacon.getUuidBytes();
					if (uuidBytes != null) {
						ibeaconData.uuid.set(uuidBytes);
					}
					if (iBeacon.getDistance() != null) {
						ibeaconData.distance.set(iBeacon.getDistance().doubleValue());
					}
					ibeaconData.proximity.set(iBeacon.getProximity());
				} else {
					// Without iBeacon data the raw scan record is sent instead
					byte[] raw = info.getScanRecord();
					if (raw != null) {
						entry.rawScanRecord.set(raw);
					}
				}
				bluetoothBlock.add(entry);
			}
		}
		else {
			request.bluetoothBlock.clear();
		}
	}

	/**
	 * Keeps the caller's list by reference. fillRequest iterates it later, so changes made in
	 * between show up in the request.
	 */
	synchronized public void setBluetoothDevices(List devices) {
		this.bluetoothDevices = devices;
	}

	/**
	 * Keeps the caller's set by reference. BluetoothLeLocationProvider passes its lastScan, which
	 * it replaces rather than changes after a cycle ends.
	 */
	synchronized public void setBeacons(Set devices) {
		this.beacons = devices;
	}

	synchronized public void setWifiNetworks(Vector networks) {
		this.wifiNetworks = networks;
	}
	/**
	 * Both coordinates must be set; a fix with only one of them counts as having none.
	 */
	synchronized public boolean hasCoordinates() {
		return !Double.isNaN(latitude) && !Double.isNaN(longitude);
	}

	synchronized public void setWifiStatus(int status) {
		this.wifiStatus = status;
	}

	synchronized public double getLatitude() {
		return latitude;
	}

	synchronized public double getLongitude() {
		return longitude;
	}

	synchronized public void setCellStatus(int status) {
		this.cellStatus = status;
	}

	synchronized public String getMethod() {
		return method;
	}

	synchronized public void setBluetoothStatus(int status) {
		this.bluetoothStatus = status;
	}

	synchronized public double getAccuracy() {
		return accuracy;
	}

	synchronized public void setBeaconStatus(int status) {
		this.beaconStatus = status;
	}

	synchronized public double getSpeed() {
		return speed;
	}

	synchronized public long getTime() {
	  // Returns -1 when time is 0, whether it was never updated or was constructed with 0;
	  // otherwise it returns the stored millisecond value.
	  return time == 0 ? -1 : time;
	}

	synchronized public Vector getWifiNetworks() {
		return wifiNetworks;
	}
	
	/**
	 * Synchronized, so all values are read from the same fix even while update() runs concurrently.
	 */
	synchronized public GeoLocation toGeoLocation() {
		// The getters re-enter the monitor this method already holds, so getTime's mapping of 0 to
		// -1 applies here too.
		return new GeoLocation(getLatitude(), getLongitude(), getAccuracy(), getTime(), getMethod(), getSpeed());
	}
}
