package com.wh.us.misc;

/**
 * Kind of a bet slip row.
 */
public enum WHBetType {
    SINGLE, PARLAY, ROUNDROBIN, TEASER, TEASABLE_SELECTION
}
