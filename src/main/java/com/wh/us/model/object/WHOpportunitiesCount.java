/*
 * Works out which opportunity tabs apply to a competition or an event and keeps them in an ordered
 * list, alongside presence flags and per-type counts. The competition setup copies the
 * competition's flags and default tab. The event setup scans the market type strings and can only
 * find in-play and pre-match. The list is always built in the fixed order in-play, pre-match,
 * halves, futures, so getOpportunityType(position) maps a tab position to its type. Callers set
 * the counts through the setters; nothing here computes them.
 */
package com.wh.us.model.object;

import com.wh.us.misc.WHOpportunityType;

import java.util.ArrayList;
import java.util.List;

public class WHOpportunitiesCount {

    /**
     * These market type strings are matched without regard to case in the event setup.
     */
    protected static String INPLAY_PRIMARY_KEY = "INPLAY_PRIMARY";
    protected static String INPLAY_SECONDARY_KEY = "INPLAY_SECONDARY";
    protected static String PRE_MATCH_PRIMARY_KEY = "PREMATCH_PRIMARY";
    protected static String PRE_MATCH_SECONDARY_KEY = "PREMATCH_SECONDARY";
    /**
     * Starts empty so the getters work before any setup; setOpportunityTypes may replace it, even
     * with null, which the count and position getters check for.
     */
    private List<WHOpportunityType> opportunityTypes = new ArrayList<>();
    private WHOpportunityType defaultTab = null;
    private int inPlayCount;
    private int preMatchCount;
    private int halfCount;
    private int futuresCount;
    private boolean hasInPlay;
    private boolean hasPreMatch;
    private boolean hasFutures;
    private boolean hasHalftime;

    public WHOpportunitiesCount() {
        // Delegates to the event setup, so the list is built from whatever markets a fresh WHEvent
        // reports.
        this(new WHEvent());
    }

    public WHOpportunitiesCount(WHCompetition competition) {
        setup(competition);
    }

    public WHOpportunitiesCount(WHEvent event) {
        setup(event);
    }

    /**
     * This is WHCompetition method
     */
    protected void setup(WHCompetition competition) {
        // A null competition leaves the empty list, a null default tab and all flags false.
        if (competition == null) {
            return;
        }
        this.setDefaultTab(WHOpportunityType.getType(competition.getDefaultTab()));
        // Clearing first means a repeated setup call rebuilds the list instead of appending
        // duplicates.
        opportunityTypes.clear();
        if (competition.isInPlay()) {
            hasInPlay = competition.isInPlay();
            opportunityTypes.add(WHOpportunityType.OPPORTUNITY_IN_PLAY);
        }
        if (competition.isPrematch()) {
            hasPreMatch = competition.isPrematch();
            opportunityTypes.add(WHOpportunityType.OPPORTUNITY_PRE_MATCH);
        }
        if (competition.isHalves()) {
            hasHalftime = competition.isHalves();
            opportunityTypes.add(WHOpportunityType.OPPORTUNITY_HALVES);
        }
        if (competition.isFuture()) {
            hasFutures = competition.isFuture();
            opportunityTypes.add(WHOpportunityType.OPPORTUNITY_FUTURES);
        }
    }

    /**
     * This is WHEvent method
     */
    protected void setup(WHEvent event) {
        opportunityTypes.clear();

        // The list is cleared before this check, so a null event or a null market list leaves it
        // empty.
        if (event == null || event.getMarkets() == null) {
            return;
        }
        // Each market can set at most one flag, and the in-play keys are checked first. Example:
        // markets [PREMATCH_PRIMARY, inplay_secondary] set hasPreMatch and then hasInPlay, and the
        // result is [IN_PLAY, PRE_MATCH].
        for (WHMarket market : event.getMarkets()) {
            // Stops scanning once both types are known, since no further market can change the
            // result.
            if (hasInPlay && hasPreMatch) {
                break;
            }
            if (!hasInPlay &&
                    (INPLAY_PRIMARY_KEY.equalsIgnoreCase(market.getMarketType()) || INPLAY_SECONDARY_KEY.equalsIgnoreCase(market.getMarketType()))) {
                hasInPlay = true;
            } else if (!hasPreMatch && (PRE_MATCH_PRIMARY_KEY.equalsIgnoreCase(market.getMarketType()) || PRE_MATCH_SECONDARY_KEY.equalsIgnoreCase(market.getMarketType()))) {
                hasPreMatch = true;
            }
        }
        // In-play is always added before pre-match, whatever the order of the markets.
        if (hasInPlay) {
            opportunityTypes.add(WHOpportunityType.OPPORTUNITY_IN_PLAY);
        }
        if (hasPreMatch) {
            opportunityTypes.add(WHOpportunityType.OPPORTUNITY_PRE_MATCH);
        }
    }

    public List<WHOpportunityType> getOpportunityTypes() {
        return opportunityTypes;
    }

    public int getInPlayCount() {
        return inPlayCount;
    }

    public void setInPlayCount(int inPlayCount) {
        this.inPlayCount = inPlayCount;
    }

    public int getPreMatchCount() {
        return preMatchCount;
    }

    public void setPreMatchCount(int preMatchCount) {
        this.preMatchCount = preMatchCount;
    }

    public void setHalfCount(int halfCount) {
        this.halfCount = halfCount;
    }

    public int getHalfCount() {
        return halfCount;
    }

    public int getFuturesCount() {
        return futuresCount;
    }

    public void setFuturesCount(int futuresCount) {
        this.futuresCount = futuresCount;
    }

    public WHOpportunityType getDefaultTab() {
        return defaultTab;
    }

    public void setDefaultTab(WHOpportunityType defaultTab) {
        this.defaultTab = defaultTab;
    }

    public int getOpportunitiesCount() {
        // The list is null only after setOpportunityTypes(null).
        if (opportunityTypes == null) {
            return 0;
        }
        return opportunityTypes.size();
    }

    public WHOpportunityType getOpportunityType(int position) {
        // An empty or null list returns null rather than throwing; a position out of range on a
        // non-empty list still throws IndexOutOfBoundsException.
        if (opportunityTypes == null || opportunityTypes.size() < 1) return null;
        return opportunityTypes.get(position);
    }

    @Override
    public String toString() {
        return "inPlayCount: " + inPlayCount + ". preMatchCount: " + preMatchCount + ".halfCount:" + halfCount + ". futuresCount: " + futuresCount + ".";
    }

    public boolean hasInPlay() {
        return hasInPlay;
    }

    public void setHasInPlay(boolean hasInPlay) {
        this.hasInPlay = hasInPlay;
    }

    public boolean hasPreMatch() {
        return hasPreMatch;
    }

    public void setHasPreMatch(boolean hasPreMatch) {
        this.hasPreMatch = hasPreMatch;
    }

    public boolean hasFutures() {
        return hasFutures;
    }

    public void setHasFutures(boolean hasFutures) {
        this.hasFutures = hasFutures;
    }

    public boolean hasHalftime() {
        return hasHalftime;
    }

    public void setHasHalftime(boolean hasHalftime) {
        this.hasHalftime = hasHalftime;
    }

    /**
     * Later setup calls clear and refill whatever list is passed in here.
     */
    public void setOpportunityTypes(List<WHOpportunityType> opportunityTypes) {
        this.opportunityTypes = opportunityTypes;
    }
}
