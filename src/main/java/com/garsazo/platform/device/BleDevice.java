package com.garsazo.platform.device;

import com.garsazo.common.util.StringUtils;
import com.garsazo.zda.ml.enums.Proximity;

import java.util.Arrays;

/**
 * One BLE advertisement. Equality and hash use only the raw scan record, so the same bytes seen at
 * a different RSSI count as equal.
 */
public class BleDevice {
	protected int rssi;
	protected byte[] scanRecord;
	protected IBeacon iBeacon;

	public BleDevice(int rssi, byte[] scanRecord) {
		this.rssi = rssi;
		this.scanRecord = scanRecord;

		// Parsed once here. It stays null when the record holds no iBeacon data.
		this.iBeacon = IBeacon.parse(scanRecord, rssi);
	}

	public int getRssi() {
		return this.rssi;
	}

	/**
	 * 
	 * @return the iBeacon information from this device. Returns null if this is
	 *         not an iBeacon device.
	 */
	public IBeacon getIBeacon() {
		return this.iBeacon;
	}

	public byte[] getScanRecord() {
		return this.scanRecord;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (!(obj instanceof BleDevice)) {
			return false;
		}
		BleDevice other = (BleDevice) obj;
		if (!Arrays.equals(scanRecord, other.scanRecord)) {
			return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + Arrays.hashCode(scanRecord);
		return result;
	}

	@Override
	public String toString() {
		StringBuilder bldr = new StringBuilder();
		bldr.append("BLE device:");
		bldr.append("\n  rssi = ").append(this.rssi);
		if (iBeacon != null) {
			bldr.append("\n  iBeacon UUID  = ").append(iBeacon.getUuidString());
			bldr.append("\n  iBeacon Major = ").append(iBeacon.getMajor());
			bldr.append("\n  iBeacon Minor = ").append(iBeacon.getMinor());
			bldr.append("\n  iBeacon Proximity = ").append(Proximity.toName(iBeacon.getProximity()));
		}
		else if (scanRecord != null) {
			bldr.append("\n  advertisement = ").append(StringUtils.toHex(scanRecord));
		}
		return bldr.toString();
	}

	public static class IBeacon {
		protected byte[] uuidBytes;
		protected int major;
		protected int minor;
		protected int txPower;
		protected Double distance;
		protected int proximity;

		protected IBeacon() {
		}

		/**
		 * Maps a distance to a proximity value:<br>
		 * 
		 * UNKNOWN = 0 (negative distance), IMMEDIATE = 3 (under 0.5),
		 * NEAR = 2 (up to 4.0), FAR = 1 (over 4.0)
		 */
		protected static int toProximity(double distance) {
			if (distance < 0.0) {
				return 0;
			}
			else if (distance < 0.5) {
				return 3;
			}
			else if (distance <= 4.00) {
				return 2;
			}
			else {
				return 1;
			}
		}

		/**
		 * Estimates the distance from the RSSI and the Tx power (the RSSI
		 * expected at one metre): ratio^10 for ratios under 1, otherwise
		 * 0.89976 * ratio^7.7095 + 0.111.
		 * 
		 * @return the estimated distance, or null if the RSSI is not negative.
		 */
		protected static Double estimateDistance(int txPower, double rssi) {
			if (rssi >= 0) {
				return null;
			}
			// Example with txPower -59: RSSI -65 gives ratio 1.10, so 0.89976 * 1.10^7.7095 +
			// 0.111 ≈ 2.0 m. RSSI -50 gives ratio 0.847, so 0.847^10 ≈ 0.19 m.
			double ratio = rssi * 1.0 / txPower;
			if (ratio < 1.0) {
				return Math.pow(ratio, 10);
			}
			else {
				double accuracy = (0.89976) * Math.pow(ratio, 7.7095) + 0.111;
				return accuracy;
			}
		}

		/**
		 * Parses iBeacon data from a scan record.
		 * 
		 * @return the iBeacon, or null if the scan record holds none.
		 */
		public static IBeacon parse(byte[] scanRecord, int rssi) {
			// find the manufacturer specific data bytes: 4c 00 02 15
			if (scanRecord == null) {
				return null;
			}
			int offset;
			boolean found = false;
			// The prefix may start anywhere from byte 2 to byte 5. The second bound keeps all four
			// compared bytes inside the array.
			for (offset = 2; offset <= 5 && offset + 3 < scanRecord.length; offset++) {
				if ((scanRecord[offset] & 0xFF) == 0x4c
						&& (scanRecord[offset + 1] & 0xFF) == 0x00
						&& (scanRecord[offset + 2] & 0xFF) == 0x02
						&& (scanRecord[offset + 3] & 0xFF) == 0x15) {
					found = true;
					break;
				}
			}

			// 25 bytes from offset: 4 prefix, 16 UUID, 2 major, 2 minor and 1 Tx power.
			if (!found || scanRecord.length < offset + 25) {
				return null;
			}

			IBeacon ibeacon = new IBeacon();

			// extract the UUID
			byte[] uuidBytes = new byte[16];
			System.arraycopy(scanRecord, offset + 4, uuidBytes, 0, 16);
			ibeacon.uuidBytes = uuidBytes;

			// extract the major and minor
			ibeacon.major = ((scanRecord[offset + 20] & 0xFF) * 0x100 + (scanRecord[offset + 21] & 0xFF));
			ibeacon.minor = ((scanRecord[offset + 22] & 0xFF) * 0x100 + (scanRecord[offset + 23] & 0xFF));

			// extract the TxPower (a signed value)
			ibeacon.txPower = scanRecord[offset + 24];

			// calculate distance
			ibeacon.distance = estimateDistance(ibeacon.txPower, rssi);

			// convert distance to Proximity:
			ibeacon.proximity = toProximity(ibeacon.distance == null ? -1 : ibeacon.distance);

			return ibeacon;
		}

		public int getMajor() {
			return major;
		}

		public int getMinor() {
			return minor;
		}

		/**
		 * 
		 * @return the proximity, an estimate of the distance to the iBeacon
		 */
		public int getProximity() {
			return this.proximity;
		}

		/**
		 * 
		 * @return the estimated distance to the iBeacon
		 */
		public Double getDistance() {
			return this.distance;
		}

		public byte[] getUuidBytes() {
			return this.uuidBytes;
		}

		/**
		 * Identity is UUID, major and minor only. Distance, Tx power and proximity are ignored,
		 * matching hashCode.
		 */
		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (obj == null) {
				return false;
			}
			if (!(obj instanceof IBeacon)) {
				return false;
			}
			IBeacon other = (IBeacon) obj;
			if (major != other.major) {
				return false;
			}
			if (minor != other.minor) {
				return false;
			}
			if (!Arrays.equals(uuidBytes, other.uuidBytes)) {
				return false;
			}
			return true;
		}

		/**
		 * Groups the hex string 8-4-4-4-12 with dashes.
		 */
		public String getUuidString() {
			if (uuidBytes == null) {
				return null;
			}
			String hex = StringUtils.toHex(uuidBytes);
			StringBuilder bldr = new StringBuilder();
			bldr.append(hex.substring(0, 8));
			bldr.append("-");
			bldr.append(hex.substring(8, 12));
			bldr.append("-");
			bldr.append(hex.substring(12, 16));
			bldr.append("-");
			bldr.append(hex.substring(16, 20));
			bldr.append("-");
			bldr.append(hex.substring(20, 32));
			return bldr.toString();
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + major;
			result = prime * result + minor;
			result = prime * result + Arrays.hashCode(uuidBytes);
			return result;
		}
	}
}
