package com.wh.us.model.betslip;

/**
 * Level of a bet slip message; a BLOCKING message stops the bet.
 */
public enum WHBetSlipMessageLevel {
    BLOCKING
}
