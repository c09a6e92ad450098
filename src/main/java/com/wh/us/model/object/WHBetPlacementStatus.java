package com.wh.us.model.object;

/**
 * Status of a placed bet, as the server names it.
 */
public enum WHBetPlacementStatus {
    PENDING, ACCEPTED, REJECTED, TIMED_OUT, MISMATCH
}
