package com.wh.us.misc;

/**
 * How a selection's price moved since it was last seen.
 */
public enum WHPricingChangedType {
    PRICING_CHANGED_SAME, POINTS_CHANGED_UP, POINTS_CHANGED_DOWN, LINE_CHANGED_UP, LINE_CHANGED_DOWN
}
