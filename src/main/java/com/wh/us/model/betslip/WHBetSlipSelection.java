/*
 * Holds the state of one bet slip leg: ids, names, dates, wager, payout, line and points data, as
 * the bet slip response supplies them. Wager and payout stay strings and become numbers only when
 * read through getWagerValue and getPayoutValue. The buyPoints list and the numBought index work
 * together, and getCurrentBuyPoint uses them to pick the active option. A non-empty teasedPoints
 * changes the reported bet type. The date and teased-name getters apply fallbacks rather than
 * returning fields as stored.
 */
package com.wh.us.model.betslip;

import com.wh.us.misc.WHBetType;
import com.wh.us.model.object.WHLineFormatted;
import com.wh.us.utils.WHConstant;
import com.wh.us.utils.WHUtility;

import java.util.ArrayList;
import java.util.List;

public class WHBetSlipSelection {
    /**
     * Every string here starts null except payout, which starts as the default amount constant.
     */
    private String selectionId, wager, dateStartTime, payout = String.valueOf(WHConstant.WH_DEFAULT_AMOUNT_NUMBER), selectionName, startDateTime, betType, marketName, marketType, marketId, eventName,
            matchUpType, pointsFormatted, prettyLine, competitionName, teasedSelectionName;
    /**
     * Returned by getSelectionBetType only while teasedPoints is empty; starts as SINGLE.
     */
    protected WHBetType selectionBetType = WHBetType.SINGLE;
    /**
     * numBought doubles as the index into buyPoints that getCurrentBuyPoint reads.
     */
    private int numBought, bi;
    private double points, line;
    private boolean marketSuspendedStatus, marketBettingStatus;
    private WHLineFormatted lineFormatted;
    private String teasedPoints;
    /**
     * Starts as an empty list, but setBuyPoints can replace it with null, so the readers below
     * check for null before use.
     */
    protected List<WHBuyPoint> buyPoints = new ArrayList<WHBuyPoint>();

    public WHBetType getSelectionBetType() {
        // Any non-empty teasedPoints overrides the stored type, so a selection with teasedPoints
        // "3" reports TEASABLE_SELECTION even after setSelectionBetType(SINGLE).
        if (WHUtility.isEmpty(teasedPoints)) {
            return selectionBetType;
        }
        return WHBetType.TEASABLE_SELECTION;
    }

    public String getTeasedPoints() {
        return teasedPoints;
    }

    public void setTeasedPoints(String pTeasedPoints) {
        teasedPoints = pTeasedPoints;
    }

    public void setSelectionBetType(WHBetType pSelectionBetType) {
        selectionBetType = pSelectionBetType;
    }

    public String getPayout() {
        return payout;
    }

    public void setPayout(String payout) {
        this.payout = payout;
    }

    public double getPayoutValue() {
        // An empty payout reads as 0; otherwise Double.parseDouble applies, so a non-numeric
        // string throws NumberFormatException.
        if (WHUtility.isEmpty(payout)) {
            return 0;
        }

        return Double.parseDouble(payout);
    }

    public String getPrettyLine() {
        return prettyLine;
    }

    public void setPrettyLine(String prettyLine) {
        this.prettyLine = prettyLine;
    }

    public boolean getMarketBettingStatus() {
        return marketBettingStatus;
    }

    public void setMarketBettingStatus(boolean marketBettingStatus) {
        this.marketBettingStatus = marketBettingStatus;
    }

    public String getDateStartTime() {

        // Prefers dateStartTime and falls back to startDateTime, so a selection that only had
        // setStartDateTime called still reports a start time here.
        if (!WHUtility.isEmpty(dateStartTime)){
            return dateStartTime;
        }

        return startDateTime;
    }

    public void setDateStartTime(String dateStartTime) {
        this.dateStartTime = dateStartTime;
    }

    public boolean isMarketBettingStatus() {
        return marketBettingStatus;
    }

    public boolean isMarketSuspendedStatus() {
        return marketSuspendedStatus;
    }

    public void setMarketSuspendedStatus(boolean marketSuspendedStatus) {
        this.marketSuspendedStatus = marketSuspendedStatus;
    }

    /**
     * Reads the same selectionId field as getSelectionId.
     */
    public String getBetSlipSelectionId() {
        return selectionId;
    }

    public String getWager() {
        return wager;
    }

    public double getWagerValue() {
        // Same rule as getPayoutValue: empty gives 0, and "12.50" gives 12.5.
        if (WHUtility.isEmpty(wager)) {
            return 0;
        }

        return Double.parseDouble(wager);
    }

    public void setWager(String wager) {
        this.wager = wager;
    }

    public double getPoints() {
        return points;
    }

    public void setPoints(double points) {
        this.points = points;
    }

    public double getLine() {
        return line;
    }

    public void setLine(double line) {
        this.line = line;
    }

    public String getCompetitionName() {
        return competitionName;
    }

    public void setCompetitionName(String competitionName) {
        this.competitionName = competitionName;
    }

    public String getMarketId() {
        return marketId;
    }

    public void setMarketId(String marketId) {
        this.marketId = marketId;
    }

    public String getMarketType() {
        return marketType;
    }

    public void setMarketType(String marketType) {
        this.marketType = marketType;
    }

    public String getBetType() {
        return betType;
    }

    public void setBetType(String betType) {
        this.betType = betType;
    }

    public String getMarketName() {
        return marketName;
    }

    public void setMarketName(String marketName) {
        this.marketName = marketName;
    }

    public String getSelectionId() {
        return selectionId;
    }

    public void setSelectionId(String selectionId) {
        this.selectionId = selectionId;
    }

    public String getSelectionName() {
        return selectionName;
    }

    public void setSelectionName(String selectionName) {
        this.selectionName = selectionName;
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public void setNumBought(int numBought) {
        this.numBought = numBought;
    }

    public int getNumBought() {
        return numBought;
    }

    public void setBuyPoints(List<WHBuyPoint> buyPoints) {
        this.buyPoints = buyPoints;
    }

    public boolean containsBuyPointOptions() {

        // A single buy point counts as no options; two or more give true, and a null list gives
        // false.
        if(this.buyPoints != null) {
            if(this.buyPoints.size() > 1) {
                return true;
            }
        }

        return false;
    }

    public List<WHBuyPoint> getBuyPoints() {
        return buyPoints;
    }

    public void addBuyPoint(WHBuyPoint pBuyPoint) {
        // Null buy points are ignored, and a list nulled through setBuyPoints is recreated before
        // the add.
        if(pBuyPoint == null) { return; }

        if (buyPoints == null) { buyPoints = new ArrayList<WHBuyPoint>(); }

        buyPoints.add(pBuyPoint);
    }

    //Returns the buy point for numBought, falling back to the first one when out of range
    public WHBuyPoint getCurrentBuyPoint() {
        if(buyPoints != null && !buyPoints.isEmpty()) {
            // Example: with three buy points, numBought 1 returns the second entry and numBought 3
            // returns the first.
            if(buyPoints.size() <= numBought) {
                return buyPoints.get(0);
            }

            return buyPoints.get(numBought);
        }

        // A null or empty list gives null, so callers must check the result.
        return null;
    }

    public String getMatchUpType() {
        return matchUpType;
    }

    public void setMatchUpType(String matchUpType) {
        this.matchUpType = matchUpType;
    }

    public int getBi(){return this.bi;}

    public void setBi(int pBi){this.bi = pBi; }

    public String getPointsFormatted() {
        return pointsFormatted;
    }

    public void setPointsFormatted(String pointsFormatted) {
        this.pointsFormatted = pointsFormatted;
    }

    public WHLineFormatted getLineFormatted() {
        return lineFormatted;
    }

    public String getLineDisplay() {
        // Only the American format is shown; a missing lineFormatted or an empty American value
        // gives an empty string.
        if (lineFormatted != null) {
            if (!WHUtility.isEmpty(lineFormatted.getAmerican())) {
                return lineFormatted.getAmerican();
            }
        }
        return "";
    }

    public void setLineFormatted(WHLineFormatted lineFormatted) {
        this.lineFormatted = lineFormatted;
    }

    //return the static selection name, if it is not static, return the entered values
    public String getTeasedSelectionName() {
        return  WHBetSlipHelper.getTeaseableSelectionName(teasedSelectionName);
    }

    public void setTeasedSelectionName(String teasedSelectionName) {
        this.teasedSelectionName = teasedSelectionName;
    }

    public String getStartDateTime() {
        return startDateTime;
    }

    public void setStartDateTime(String startDateTime) {
        this.startDateTime = startDateTime;
    }
}
