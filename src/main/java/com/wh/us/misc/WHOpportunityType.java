package com.wh.us.misc;

/**
 * The opportunity tabs. The value is the lower-case text that market types (e.g. "INPLAY_PRIMARY")
 * and a competition's default tab carry.
 */
public enum WHOpportunityType {
    OPPORTUNITY_IN_PLAY("inplay"),
    OPPORTUNITY_PRE_MATCH("prematch"),
    OPPORTUNITY_HALVES("halves"),
    OPPORTUNITY_FUTURES("futures");

    private final String value;

    WHOpportunityType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * The type whose value is the given tab name, ignoring case; null for none.
     */
    public static WHOpportunityType getType(String value) {
        for (WHOpportunityType type : values()) {
            if (type.value.equalsIgnoreCase(value)) {
                return type;
            }
        }
        return null;
    }
}
