/*
 * One bet's placement result from the messaging server. The fields have getters but no setters or
 * constructor here, so they keep whatever values the object was created with.
 */
package com.wh.us.model.object;

import java.util.List;

/**
 * The messaging server's answer for one placed bet (a single selection or a combo).
 */
public class WHBetPlacementUpdate {

    /**
     * Identifies a single-selection bet; for a combo, comboKey identifies it instead.
     */
    private String selectionId;
    private String comboKey;
    private String ticketId;
    /**
     * Held as the server's text rather than WHBetPlacementStatus, so callers convert it when they
     * need the enum.
     */
    private String status;
    private String ticketedAt;
    private String payoff;
    private String message;
    /**
     * The selections as accepted, whose line and points can differ from the slip's.
     */
    private List<WHBetPlacementSelection> selections;

    public String getSelectionId() {
        return selectionId;
    }

    public String getComboKey() {
        return comboKey;
    }

    public String getTicketId() {
        return ticketId;
    }

    public String getStatus() {
        return status;
    }

    public String getTicketedAt() {
        return ticketedAt;
    }

    public String getPayoff() {
        return payoff;
    }

    public String getMessage() {
        return message;
    }

    public List<WHBetPlacementSelection> getSelections() {
        return selections;
    }
}
