package com.garsazo.platform.device;

/**
 * Told when a scan round has finished and its results can be read.
 */
public interface ScanListener {
	void onScanComplete();
}
