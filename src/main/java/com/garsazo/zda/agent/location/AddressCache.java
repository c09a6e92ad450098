/*
 * Keeps the last report time of each address, taken from DebugMode.now(), so callers can tell
 * whether an address was reported lately.
 */
package com.garsazo.zda.agent.location;

import com.garsazo.platform.util.DebugMode;

import java.util.HashMap;
import java.util.Map;

/**
 * When each device address was last reported.
 */
public class AddressCache {
	private Map<String, Long> reported = new HashMap<>();

	public synchronized void add(String address) {
		reported.put(address, DebugMode.now());
	}

	public synchronized boolean hasSeenWithin(String address, long ms) {
		Long time = reported.get(address);
		// Inclusive: a report exactly ms ago still counts, and an address never added gives false.
		return time != null && DebugMode.now() - time <= ms;
	}

	public synchronized void clear() {
		reported.clear();
	}
}
