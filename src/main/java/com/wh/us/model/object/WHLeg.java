/*
 * Data holder for one leg of a bet: market, event and selection details, the line as a number and
 * as a formatted object, points kept as text, and teaser state. Each current value has an original
 * counterpart stored separately. Nothing here keeps the pairs in step, so callers set both. The
 * display getters turn a missing formatted line into an empty string, and the points getters turn
 * empty text into zero.
 */
package com.wh.us.model.object;

import com.wh.us.utils.WHUtility;

public class WHLeg {

    private String marketName;
    private String marketType;
    private String betType;
    private String eventName;
    /**
     * Numeric line, stored apart from lineFormatted; setting one does not update the other.
     */
    private double line;
    private double originalLine;
    private String startAt;
    private String legName;
    private String bi;
    private WHLineFormatted lineFormatted;
    private WHLineFormatted originalLineFormatted;
    /**
     * Points are stored as text and parsed to a double on each read by getPoints and
     * getOriginalPoints.
     */
    private String points;
    private String pointsFormatted;
    private String originalPoints;
    private String originPointsFormatted;
    /**
     * Teaser flag and names, each set independently of the others.
     */
    private boolean teased;
    private String teasedSelectionName;
    private String originalTeasedSelectionName;
    private String selectionId;
    private String finalTeasedName;

    public WHLeg() {}

    /**
     * Returns the American form of the formatted line, or "" when none is set, so callers can show
     * it without a null check.
     */
    public String getLineDisplay() {
        if (this.lineFormatted != null) {
            return this.lineFormatted.getAmerican();
        }
        return "";
    }

    /**
     * Same rule as getLineDisplay, applied to the original formatted line.
     */
    public String getOriginalLineDisplay() {
        if (this.originalLineFormatted != null) {
            return this.originalLineFormatted.getAmerican();
        }
        return "";
    }

    public WHLineFormatted getLineFormatted() {
        return lineFormatted;
    }

    public void setLineFormatted(WHLineFormatted lineFormatted) {
        this.lineFormatted = lineFormatted;
    }

    public String getPointsFormatted() {
        return pointsFormatted;
    }

    public void setPointsFormatted(String pointsFormatted) {
        this.pointsFormatted = pointsFormatted;
    }

    /**
     * Text that WHUtility.isEmpty treats as empty gives 0; otherwise "-3.5" gives -3.5.
     * Non-numeric text makes Double.valueOf throw NumberFormatException.
     */
    public double getPoints() {
        if (WHUtility.isEmpty(points)) {
            return 0;
        }

        return Double.valueOf(points);
    }

    /**
     * Takes text while getPoints returns a double; the value is not checked until it is read.
     */
    public void setPoints(String points) {
        this.points = points;
    }

    public String getMarketName() {
        return marketName;
    }

    public void setMarketName(String marketName) {
        this.marketName = marketName;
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

    public double getLine() {
        return line;
    }

    public void setLine(double line) {
        this.line = line;
    }

    public double getOriginalLine() {
        return originalLine;
    }

    public void setOriginalLine(double originalLine) {
        this.originalLine = originalLine;
    }

    /**
     * Same parsing as getPoints, applied to the original points text.
     */
    public double getOriginalPoints() {
        if (WHUtility.isEmpty(originalPoints)) {
            return 0;
        }
        return Double.valueOf(originalPoints);
    }

    public void setOriginalPoints(String originalPoints) {
        this.originalPoints = originalPoints;
    }

    public String getStartAt() {
        return startAt;
    }

    public void setStartAt(String startAt) {
        this.startAt = startAt;
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public String getLegName() {
        return legName;
    }

    public void setLegName(String legName) {
        this.legName = legName;
    }

    public String getBi() {
        return bi;
    }

    public void setBi(String bi) {
        this.bi = bi;
    }

    public WHLineFormatted getOriginalLineFormatted() {
        return originalLineFormatted;
    }

    public void setOriginalLineFormatted(WHLineFormatted originalLineFormatted) {
        this.originalLineFormatted = originalLineFormatted;
    }

    public String getOriginPointsFormatted() {
        return originPointsFormatted;
    }

    public void setOriginPointsFormatted(String originPointsFormatted) {
        this.originPointsFormatted = originPointsFormatted;
    }

    public boolean isTeased() {
        return teased;
    }

    public void setTeased(boolean teased) {
        this.teased = teased;
    }

    public String getTeasedSelectionName() {
        return teasedSelectionName;
    }

    public void setTeasedSelectionName(String teasedSelectionName) {
        this.teasedSelectionName = teasedSelectionName;
    }

    public String getSelectionId() {
        return selectionId;
    }

    public void setSelectionId(String selectionId) {
        this.selectionId = selectionId;
    }

    public String getOriginalTeasedSelectionName() {
        return originalTeasedSelectionName;
    }

    public void setOriginalTeasedSelectionName(String originalTeasedSelectionName) {
        this.originalTeasedSelectionName = originalTeasedSelectionName;
    }

    public String getFinalTeasedName() {
        return finalTeasedName;
    }

    public void setFinalTeasedName(String finalTeasedName) {
        this.finalTeasedName = finalTeasedName;
    }
}
