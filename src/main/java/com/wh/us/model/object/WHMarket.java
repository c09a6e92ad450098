/*
 * Holds one market's identifying texts, its selections and three mutable values: the bettable and
 * suspended flags and the opportunity type. Those three are the only fields with setters, and
 * every other field is only read here.
 */
package com.wh.us.model.object;

import com.wh.us.misc.WHOpportunityType;

import java.io.Serializable;
import java.util.List;

/**
 * A market of an event with its selections; live updates change its betting and suspended state.
 */
public class WHMarket implements Serializable {

    private String marketId;
    private String marketName;
    private String marketType;
    private String marketClass;
    private String betType;
    private boolean bettable;
    private boolean suspended;
    /**
     * Java serialization of a market also writes this list and its WHSelection elements, so they
     * must be serializable too.
     */
    private List<WHSelection> selections;
    private WHOpportunityType opportunityType;

    public String getMarketId() {
        return marketId;
    }

    public String getMarketName() {
        return marketName;
    }

    public String getMarketType() {
        return marketType;
    }

    public String getMarketClass() {
        return marketClass;
    }

    public String getBetType() {
        return betType;
    }

    /**
     * Returns the stored list itself, not a copy, so a change made through it changes this market.
     */
    public List<WHSelection> getSelections() {
        return selections;
    }

    public boolean isBettable() {
        return bettable;
    }

    public void setBettable(boolean bettable) {
        this.bettable = bettable;
    }

    public boolean isSuspended() {
        return suspended;
    }

    public void setSuspended(boolean suspended) {
        this.suspended = suspended;
    }

    public WHOpportunityType getOpportunityType() {
        return opportunityType;
    }

    public void setOpportunityType(WHOpportunityType opportunityType) {
        this.opportunityType = opportunityType;
    }
}
