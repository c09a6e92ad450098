package com.wh.us.model.object;

/**
 * A teaser level offered by the bet slip and the points it moves.
 */
public class WHTeaser {

    private String level;
    private String points;

    public String getLevel() {
        return level;
    }

    public String getPoints() {
        return points;
    }
}
