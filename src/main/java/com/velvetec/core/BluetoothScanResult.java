/*
 * Carries the devices found by a Bluetooth scan together with a count; the count changes only
 * through setCount and is never derived from the list's size.
 */
package com.velvetec.core;

import android.bluetooth.BluetoothDevice;

import java.util.ArrayList;
import java.util.List;

public final class BluetoothScanResult {

    private int count;
    private List<BluetoothDevice> devices;

    public BluetoothScanResult() {
        this.devices = new ArrayList();
        this.count = 0;
    }

    public final int getCount() {
        return this.count;
    }

    public final void setCount(int count) {
        this.count = count;
    }

    /**
     * Returns the stored list itself, so additions made by the caller show up in this result.
     */
    public final List<BluetoothDevice> getDevices() {
        return this.devices;
    }

    private void setDevices(List<BluetoothDevice> devices) {
        this.devices = devices;
    }
}
