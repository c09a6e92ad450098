/*
 * Keeps the last report time of each cell tower, keyed by its four numbers, so a caller can tell
 * whether that cell was reported lately.
 */
package com.garsazo.zda.agent.location;

import com.garsazo.platform.util.DebugMode;

import java.util.HashMap;
import java.util.Map;

/**
 * When each cell tower was last reported.
 */
public class CellCache {
	private Map<String, Long> reported = new HashMap<>();

	private static String key(int cellId, int lac, int mnc, int mcc) {
		// Joins the numbers with slashes, e.g. 12/34/5/6, so each distinct combination gets its
		// own key.
		return cellId + "/" + lac + "/" + mnc + "/" + mcc;
	}

	public synchronized void add(int cellId, int lac, int mnc, int mcc) {
		reported.put(key(cellId, lac, mnc, mcc), DebugMode.now());
	}

	public synchronized boolean hasFixWithin(int cellId, int lac, int mnc, int mcc, long ms) {
		Long time = reported.get(key(cellId, lac, mnc, mcc));
		return time != null && DebugMode.now() - time <= ms;
	}

	public synchronized void clear() {
		reported.clear();
	}
}
