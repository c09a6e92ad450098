/*
 * Reads the current cell from the telephony provider each time applyTo or hasFixWithin is called,
 * instead of listening for changes. Cells handed to applyTo with caching on are recorded in
 * cellCache, which hasFixWithin asks whether the current cell was stored within a time span.
 * startUpdates only sets running and status from setting 1012, and stop clears running, after
 * which no cell is read.
 */
package com.garsazo.zda.agent.location;

import com.garsazo.platform.Platform;
import com.garsazo.platform.device.CellInfo;
import com.garsazo.platform.device.DeviceInfoProvider;
import com.garsazo.platform.device.SimInfo;
import com.garsazo.zda.agent.Agent;

public class CellLocationProvider implements LocationProvider {

	private boolean running = false;
	private DeviceInfoProvider telephony = null;
	private CellInfo lastCellInfo = null;
	private int status = 3;
	private CellCache cellCache = new CellCache();

	public CellLocationProvider() {
		this.telephony = Platform.getInstance().getDeviceInfoProvider();
	}

	/**
	 * Overwrites lastCellInfo on each call, even with null or an unknown cell. It returns true
	 * only for a cell whose id is not -1, and callers read lastCellInfo only in that case.
	 */
	private boolean refreshCellInfo() {
		if (!running || telephony == null) {
			return false;
		}
		lastCellInfo = telephony.getCellInfo();

		return lastCellInfo != null && lastCellInfo.getCellId() != -1;
	}

	/**
	 * Requires a non-null lastCellInfo, so it is called only after refreshCellInfo returned true.
	 */
	private void cacheCellInfo() {
		cellCache.add(lastCellInfo.getCellId(), lastCellInfo.getLac(), lastCellInfo.getMnc(), lastCellInfo.getMcc());
	}

	@Override
	public void startUpdates(int desiredAccuracy) {

		if (telephony == null) {
			status = 5;
			return;
		}

		if (!isAvailable()) {
			status = 2;
			return;
		}

		// A nonzero setting 1012 enables cell reads. Status 0 is set at once because nothing has
		// to start asynchronously.
		if (Agent.getInstance().settings().getSetting(1012) != 0) {
			running = true;
			status = 0;
		} else {
			status = 1;
		}
	}

	@Override
	public void applyTo(LocationFix fix, boolean fillCache) {
		fix.setCellStatus(status);

		if (refreshCellInfo()) {
			fix.setCellInfo(lastCellInfo);
			if (fillCache) {
				cacheCellInfo();
			}
		}
	}

	@Override
	public boolean isAvailable() {
		return SimInfo.isReady();
	}

	@Override
	public boolean hasFixWithin(long ms) {
		if (refreshCellInfo()) {
			return cellCache.hasFixWithin(lastCellInfo.getCellId(), lastCellInfo.getLac(),
				lastCellInfo.getMnc(), lastCellInfo.getMcc(), ms);
		}
		return false;
	}

	@Override
	public void onTick(int desiredAccuracy) {
		// Intentionally empty
	}

	@Override
	public boolean isIdle() {
		return true;
	}

	@Override
	public void stop() {
		running = false;
	}

	@Override
	public double getAccuracy() {
		return Double.NaN;
	}

	@Override
	public void clear() {
		cellCache.clear();
	}

}
