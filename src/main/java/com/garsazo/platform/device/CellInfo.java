package com.garsazo.platform.device;

/**
 * The cell tower in use. -1 marks a value that is unknown; signal strength and timing advance are
 * not read, so they stay unknown.
 */
public class CellInfo {
	private int cellId;
	private int mnc;
	private int lac;
	private int mcc;
	private int simId;
	private int networkType;
	private int signalStrength = -1;
	private int timingAdvance = -1;

	public CellInfo(int cellId, int mnc, int lac, int mcc, int simId, int networkType) {
		this.cellId = cellId;
		this.mnc = mnc;
		this.lac = lac;
		this.mcc = mcc;
		this.simId = simId;
		this.networkType = networkType;
	}

	public int getCellId() {
		return cellId;
	}

	public int getLac() {
		return lac;
	}

	public int getMnc() {
		return mnc;
	}

	public int getMcc() {
		return mcc;
	}

	public int getSignalStrength() {
		return signalStrength;
	}

	public int getTimingAdvance() {
		return timingAdvance;
	}
}
