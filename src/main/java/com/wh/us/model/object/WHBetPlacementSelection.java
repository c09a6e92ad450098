package com.wh.us.model.object;

/**
 * A selection of a placed bet, as accepted (line and points may differ from the slip's).
 */
public class WHBetPlacementSelection {

    private String bi;
    private String betType;
    private double line;
    private WHLineFormatted lineFormatted;
    private String points;
    private String pointsFormatted;

    public String getBi() {
        return bi;
    }

    public String getBetType() {
        return betType;
    }

    public double getLine() {
        return line;
    }

    public WHLineFormatted getLineFormatted() {
        return lineFormatted;
    }

    public String getPoints() {
        return points;
    }

    public String getPointsFormatted() {
        return pointsFormatted;
    }
}
