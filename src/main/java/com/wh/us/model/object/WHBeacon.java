/*
 * Plain holder for one beacon's identity: a proximity UUID, major and minor, plus an identifier
 * string. It has no equality or matching logic of its own.
 */
package com.wh.us.model.object;

import java.util.UUID;

/**
 * A sportsbook beacon: proximity UUID, major and minor.
 */
public class WHBeacon {

    /**
     * Stays null until setUuid is called; major and minor start at 0.
     */
    private UUID uuid;
    private int major;
    private int minor;
    private String identifier;

    public UUID getUuid() {
        return uuid;
    }

    public void setUuid(UUID uuid) {
        this.uuid = uuid;
    }

    public int getMajor() {
        return major;
    }

    public void setMajor(int major) {
        this.major = major;
    }

    public int getMinor() {
        return minor;
    }

    public void setMinor(int minor) {
        this.minor = minor;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }
}
