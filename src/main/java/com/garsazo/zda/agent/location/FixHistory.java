/*
 * Holds only the time of the last add, not the fix itself, so hasFixWithin can tell whether
 * anything was reported lately.
 */
package com.garsazo.zda.agent.location;

import com.garsazo.platform.device.GpsFix;
import com.garsazo.platform.util.DebugMode;

/**
 * When a position from one provider was last reported.
 */
public class FixHistory {
	/**
	 * -1 marks that nothing was reported since creation or clear.
	 */
	private long lastReported = -1;

	public synchronized void add(GpsFix fix) {
		lastReported = DebugMode.now();
	}

	public synchronized boolean hasFixWithin(long ms) {
		return lastReported != -1 && DebugMode.now() - lastReported <= ms;
	}

	public synchronized void clear() {
		lastReported = -1;
	}
}
