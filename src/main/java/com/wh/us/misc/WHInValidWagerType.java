package com.wh.us.misc;

/**
 * Result of checking a wager amount.
 */
public enum WHInValidWagerType {
    VALID, INVALID, LOWER_THAN_MIN, WAGER_OVER_BALANCE
}
