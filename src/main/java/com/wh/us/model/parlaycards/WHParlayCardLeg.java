/*
 * Holds one row of a parlay card odds chart: the chart odds id, number, leg count, minimum and
 * maximum bet amounts, odds and point level. Every value is kept as a string read from a JSON
 * object.
 */
package com.wh.us.model.parlaycards;

import org.json.JSONObject;

public class WHParlayCardLeg {

    private String paralyCardLegChartOddsID;
    private String parlayCardLegNumber;
    private String parlayCardLegLegs;
    private String parlayCardLegMinimumBetAmount;
    private String parlayCardLegMaximumBetAmount;
    private String parlayCardLegOdds;
    private String parlayCardLegPointLevel;


    /**
     * Reads each key with getString, which throws when a key is missing. The exception is caught
     * and printed, so the object is still built, with some fields left null.
     */
    public WHParlayCardLeg(JSONObject leg)
    {
        try {
            // The setters run in order, so a failure stops partway. For example, if "legs" is
            // missing, the chart odds id and number are set, while legs, both bet amounts, odds
            // and point level stay null.
            setParalyCardLegChartOddsID(leg.getString("pcardChartOddsId"));
            setParlayCardLegNumber(leg.getString("number"));
            setParlayCardLegLegs(leg.getString("legs"));
            setParlayCardLegMinimumBetAmount(leg.getString("minimumBetAmount"));
            setParlayCardLegMaximumBetAmount(leg.getString("maximumBetAmount"));
            setParlayCardLegOdds(leg.getString("odds"));
            setParlayCardLegPointLevel(leg.getString("pointLevel"));

        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    public String getParalyCardLegChartOddsID() {
        return paralyCardLegChartOddsID;
    }

    public void setParalyCardLegChartOddsID(String paralyCardLegChartOddsID) {
        this.paralyCardLegChartOddsID = paralyCardLegChartOddsID;
    }

    public String getParlayCardLegNumber() {
        return parlayCardLegNumber;
    }

    public void setParlayCardLegNumber(String parlayCardLegNumber) {
        this.parlayCardLegNumber = parlayCardLegNumber;
    }

    public String getParlayCardLegLegs() {
        return parlayCardLegLegs;
    }

    public void setParlayCardLegLegs(String parlayCardLegLegs) {
        this.parlayCardLegLegs = parlayCardLegLegs;
    }

    /**
     * The amount stays as text; a caller needing a number must parse it.
     */
    public String getParlayCardLegMinimumBetAmount() {
        return parlayCardLegMinimumBetAmount;
    }

    public void setParlayCardLegMinimumBetAmount(String parlayCardLegMinimumBetAmount) {
        this.parlayCardLegMinimumBetAmount = parlayCardLegMinimumBetAmount;
    }

    public String getParlayCardLegMaximumBetAmount() {
        return parlayCardLegMaximumBetAmount;
    }

    public void setParlayCardLegMaximumBetAmount(String parlayCardLegMaximumBetAmount) {
        this.parlayCardLegMaximumBetAmount = parlayCardLegMaximumBetAmount;
    }

    public String getParlayCardLegOdds() {
        return parlayCardLegOdds;
    }

    public void setParlayCardLegOdds(String parlayCardLegOdds) {
        this.parlayCardLegOdds = parlayCardLegOdds;
    }

    public String getParlayCardLegPointLevel() {
        return parlayCardLegPointLevel;
    }

    public void setParlayCardLegPointLevel(String parlayCardLegPointLevel) {
        this.parlayCardLegPointLevel = parlayCardLegPointLevel;
    }




}
