/*
 * Models one bet selection that can be serialized: its id, name, line, formatted line, points kept
 * as text, market state, and the previous line and points. getPricingChangedType compares the
 * previous values with the current ones to report which way the price moved. It does this only
 * while the update flag is set. A change in points takes precedence over a change in the line.
 */
package com.wh.us.model.object;

import com.wh.us.misc.WHPricingChangedType;
import com.wh.us.utils.WHUtility;

import java.io.Serializable;

public class WHSelection implements Serializable {
    private String selectionId;
    private WHSelectionName selectionName;
    private String selectionNameId;
    private double line;
    private WHLineFormatted lineFormatted;
    private String pointsFormatted;
    private String points;
    private String marketName;
    private boolean marketSuspended;
    private int marketBetting;
    /**
     * Set by callers; while it is false, getPricingChangedType reports SAME whatever the previous
     * values are.
     */
    private boolean hasSelectionUpdated;
    private double previousLine;
    private double previousPoints;

    public String getSelectionId() {
        return selectionId;
    }

    public void setSelectionId(String selectionId) {
        this.selectionId = selectionId;
    }

    /**
     * Returns an empty string when no name object is set.
     */
    public String getSelectionNameDisplay() {
        return selectionName != null ? selectionName.getFullName() : "";
    }

    public WHSelectionName getSelectionName() {
        return selectionName;
    }

    public void setSelectionName(WHSelectionName selectionName) {
        this.selectionName = selectionName;
    }

    public String getSelectionNameId() {
        return selectionNameId;
    }

    public void setSelectionNameId(String selectionNameId) {
        this.selectionNameId = selectionNameId;
    }

    public double getLine() {
        return line;
    }

    public void setLine(double line) {
        this.line = line;
    }

    /**
     * Returns the American-format line, or an empty string when no formatted line is set.
     */
    public String getPrettyLine() {
        return lineFormatted != null ? lineFormatted.getAmerican() : "";
    }

    public double getPoints() {
        // Empty points read as 0; other text is parsed by Double.valueOf, which throws
        // NumberFormatException for text that is not a number.
        if (WHUtility.isEmpty(points)) return 0;
        return Double.valueOf(points);
    }

    public void setPoints(String points) {
        this.points = points;
    }

    public String getMarketName() {
        return marketName;
    }

    public void setMarketName(String marketName) {
        this.marketName = marketName;
    }

    public boolean isMarketSuspended() {
        return marketSuspended;
    }

    public void setMarketSuspended(boolean marketSuspended) {
        this.marketSuspended = marketSuspended;
    }

    public int getMarketBetting() {
        return marketBetting;
    }

    public void setMarketBetting(int marketBetting) {
        this.marketBetting = marketBetting;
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

    public double getPreviousLine() {
        return previousLine;
    }

    public void setPreviousLine(double previousLine) {
        this.previousLine = previousLine;
    }

    public double getPreviousPoints() {
        return previousPoints;
    }

    public void setPreviousPoints(double previousPoints) {
        this.previousPoints = previousPoints;
    }

    public boolean hasSelectionUpdated() {
        return hasSelectionUpdated;
    }

    public void setHasSelectionUpdated(boolean hasSelectionUpdated) {
        this.hasSelectionUpdated = hasSelectionUpdated;
    }

    public WHPricingChangedType getPricingChangedType() {

        if (!hasSelectionUpdated() || getPrettyLine() == null) {
            return WHPricingChangedType.PRICING_CHANGED_SAME;
        }

        // Each delta is previous minus current, so a positive delta means the value went down.
        // Example: previousLine -110 and line -120 give a delta of 10, which is LINE_CHANGED_DOWN.
        double lineDelta = this.getPreviousLine() - this.getLine();
        double pointsDelta = this.getPreviousPoints() - this.getPoints();

        // Exact comparison: any difference in the doubles, however small, counts as a change.
        boolean lineHasChanged = lineDelta != 0;
        boolean pointsHaveChanged = pointsDelta != 0;

        if (!lineHasChanged && !pointsHaveChanged) {
            return WHPricingChangedType.PRICING_CHANGED_SAME;
        } else {
            // We will go through here if either line or points or both have changed
            if (pointsHaveChanged) {
                if (pointsDelta > 0) {
                    return WHPricingChangedType.POINTS_CHANGED_DOWN;
                } else {
                    return WHPricingChangedType.POINTS_CHANGED_UP;
                }
            } else {
                if (lineDelta > 0) {
                    return WHPricingChangedType.LINE_CHANGED_DOWN;
                } else {
                    return WHPricingChangedType.LINE_CHANGED_UP;
                }
            }
        }
    }
}
