/*
 * Carries a market id, its betting and suspended flags and the new prices of its selections, all
 * read through getters; nothing here sets them.
 */
package com.wh.us.model.object;

import java.util.List;

/**
 * A market's live update from the messaging server.
 */
public class WHMarketUpdate {

    private String marketId;
    private boolean bettingStatus;
    private boolean suspendedStatus;
    private List<WHSelectionUpdate> selections;

    public String getMarketId() {
        return marketId;
    }

    public boolean isBettingStatus() {
        return bettingStatus;
    }

    public boolean isSuspendedStatus() {
        return suspendedStatus;
    }

    public List<WHSelectionUpdate> getSelections() {
        return selections;
    }
}
