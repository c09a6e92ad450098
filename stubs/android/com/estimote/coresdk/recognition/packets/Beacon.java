// Stand-in for the Estimote core SDK's Beacon (the SDK is not served; see README "Stand-ins").
package com.estimote.coresdk.recognition.packets;

import java.util.UUID;

/** A beacon heard by the device: its proximity UUID, major and minor. */
public class Beacon {

    private final UUID proximityUUID;
    private final int major;
    private final int minor;

    public Beacon(UUID proximityUUID, int major, int minor) {
        this.proximityUUID = proximityUUID;
        this.major = major;
        this.minor = minor;
    }

    public UUID getProximityUUID() {
        return proximityUUID;
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }
}
