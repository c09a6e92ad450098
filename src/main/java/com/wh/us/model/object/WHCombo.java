/*
 * Bet slip selection describing a combination bet, with its name, key and bet count, and with its
 * odds and stake kept as strings.
 */
package com.wh.us.model.object;

import com.wh.us.misc.WHBetType;
import com.wh.us.model.betslip.WHBetSlipSelection;

public class WHCombo extends WHBetSlipSelection {
    private String name;
    private String key;
    private String estimateOdds;
    private String totalStake;
    private int bets;

    /**
     * Only a name equal to "parlay" in any case gives PARLAY; every other name, including null, is
     * treated as ROUNDROBIN.
     */
    @Override
    public WHBetType getSelectionBetType() {
        if (this.name != null && this.name.equalsIgnoreCase("parlay")) {
            return WHBetType.PARLAY;
        } else {
            return WHBetType.ROUNDROBIN;
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public int getBets() {
        return bets;
    }

    public void setBets(int bets) {
        this.bets = bets;
    }

    public String getEstimateOdds() {
        return estimateOdds;
    }

    public void setEstimateOdds(String estimateOdds) {
        this.estimateOdds = estimateOdds;
    }

    public String getTotalStake() {
        return totalStake;
    }

    public void setTotalStake(String totalStake) {
        this.totalStake = totalStake;
    }
}
