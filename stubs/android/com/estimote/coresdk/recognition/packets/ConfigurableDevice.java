// Stand-in for the Estimote core SDK's ConfigurableDevice (the SDK is not served; see README "Stand-ins").
package com.estimote.coresdk.recognition.packets;

/** A beacon found by device discovery, known by its device id. */
public class ConfigurableDevice {

    public final String deviceId;

    public ConfigurableDevice(String deviceId) {
        this.deviceId = deviceId;
    }
}
