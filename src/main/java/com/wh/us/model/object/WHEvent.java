/*
 * Serializable event with its id, name, start time, scoreboard link, secondary market count and
 * market list. The fields have only getters, so they keep the values the object was built with.
 */
package com.wh.us.model.object;

import java.io.Serializable;
import java.util.List;

/**
 * An event of a competition with its markets.
 */
public class WHEvent implements Serializable {

    private String eventId;
    private String eventName;
    private String startsAt;
    private String scoreBoardUrl;
    /**
     * A stored count, not derived from the size of markets.
     */
    private int secondaryMarketCount;
    /**
     * Serializing an event also serializes this list, so every WHMarket in it must be serializable
     * at runtime.
     */
    private List<WHMarket> markets;

    public WHEvent() { }

    public String getEventId() {
        return eventId;
    }

    public String getEventName() {
        return eventName;
    }

    public String getStartsAt() {
        return startsAt;
    }

    public String getScoreBoardUrl() {
        return scoreBoardUrl;
    }

    public int getSecondaryMarketCount() {
        return secondaryMarketCount;
    }

    public List<WHMarket> getMarkets() {
        return markets;
    }
}
