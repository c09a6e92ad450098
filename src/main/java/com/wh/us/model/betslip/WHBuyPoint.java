/*
 * Holds one buy-point option for a selection: the count bought, the resulting points with their
 * display text, the line as a string and as a WHLineFormatted, and the payout as a string.
 * WHBetSlipSelection keeps a list of these and picks one by its own numBought.
 */
package com.wh.us.model.betslip;

import com.wh.us.model.object.WHLineFormatted;
import com.wh.us.utils.WHUtility;

public class WHBuyPoint {

    public final String TAG = WHBuyPoint.class.getSimpleName();


    private int numBought;
    private double points;
    private String pointsFormatted;

    private String line;
    private WHLineFormatted lineFormatted;

    private String payout;


    public int getNumBought() {
        return numBought;
    }

    public void setNumBought(int numBought) {
        this.numBought = numBought;
    }

    public double getPoints() {
        return points;
    }

    public void setPoints(double points) {
        this.points = points;
    }

    public String getPointsFormatted() {
        return pointsFormatted;
    }

    public void setPointsFormatted(String pointsFormatted) {
        this.pointsFormatted = pointsFormatted;
    }

    public String getLine() {
        return line;
    }

    public void setLine(String line) {
        this.line = line;
    }

    public WHLineFormatted getLineFormatted() {
        return lineFormatted;
    }

    public void setLineFormatted(WHLineFormatted lineFormatted) {
        this.lineFormatted = lineFormatted;
    }

    /**
     * Same rule as WHBetSlipSelection.getLineDisplay: the American format, or an empty string when
     * that value or lineFormatted is missing.
     */
    public String getLineDisplay() {
        if (lineFormatted != null) {
            if (!WHUtility.isEmpty(lineFormatted.getAmerican())) {
                return lineFormatted.getAmerican();
            }
        }
        return "";
    }

    public String getPayout() {
        return payout;
    }

    public void setPayout(String payout) {
        this.payout = payout;
    }
}
