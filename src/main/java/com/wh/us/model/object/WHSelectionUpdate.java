/*
 * Pairs a selection id with its new price, raw as line and points and formatted as lineFormatted
 * and pointsFormatted, exposed through getters only.
 */
package com.wh.us.model.object;

/**
 * A selection's new price within a market update.
 */
public class WHSelectionUpdate {

    private String selectionId;
    /**
     * A primitive, so it reads 0.0 when unset.
     */
    private double line;
    private String points;
    private WHLineFormatted lineFormatted;
    private String pointsFormatted;

    public String getSelectionId() {
        return selectionId;
    }

    public double getLine() {
        return line;
    }

    public String getPoints() {
        return points;
    }

    public WHLineFormatted getLineFormatted() {
        return lineFormatted;
    }

    public String getPointsFormatted() {
        return pointsFormatted;
    }
}
