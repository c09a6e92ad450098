package com.wh.us.model.object;

/**
 * The sport a competition belongs to.
 */
public class WHSportCompetition {

    private String name;

    public String getName() {
        return name;
    }
}
