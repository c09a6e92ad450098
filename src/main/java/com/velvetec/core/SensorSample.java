/*
 * Captures one sensor reading as a timestamp plus its own copy of the value array, so later reuse
 * of the event's array cannot alter a stored sample.
 */
package com.velvetec.core;

import android.hardware.SensorEvent;

public final class SensorSample {

    public long timestamp;
    public float[] values;
    /**
     * Kept from the event but never exposed by any method shown here.
     */
    private int accuracy;

    private SensorSample(float[] values, long timestamp) {
        this.values = values.clone();
        this.timestamp = timestamp;
    }

    public SensorSample(SensorEvent event) {
        // Event time is in nanoseconds; stored in milliseconds.
        this.timestamp = event.timestamp / 1000000L;
        this.values = event.values.clone();
        this.accuracy = event.accuracy;
    }

}
