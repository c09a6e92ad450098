/*
 * Holds one placed bet ticket: its id, description, processing flag, stake, payout and type as
 * text, a placement status, a timestamp string, its legs and its messages. Legs and messages start
 * as empty lists, so addLeg and addMessage work on a new ticket. The getters return the stored
 * lists themselves, so changes a caller makes show up in the ticket. The setters replace those
 * lists, and once one is set to null its add method throws NullPointerException.
 */
package com.wh.us.model.object;

import java.util.ArrayList;
import java.util.List;

public class WHTicket {

    private String ticketId;
    private String description;
    private boolean processing;
    /**
     * Stake and payout stay as text; no parsing or arithmetic happens here.
     */
    private String totalStake;
    private String totalPayout;
    private String type;
    private WHBetPlacementStatus status;
    private String ticketedAt;
    /**
     * Starts empty so legs can be added right after construction.
     */
    private List<WHLeg> legs = new ArrayList<>();
    private List<String> messages = new ArrayList<>();
    private String key;
    private String wager;

    public String getTicketId() {
        return ticketId;
    }

    public void setTicketId(String ticketId) {
        this.ticketId = ticketId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isProcessing() {
        return processing;
    }

    public void setProcessing(boolean processing) {
        this.processing = processing;
    }

    public String getTotalStake() {
        return totalStake;
    }

    public void setTotalStake(String totalStake) {
        this.totalStake = totalStake;
    }

    public String getTotalPayout() {
        return totalPayout;
    }

    public void setTotalPayout(String totalPayout) {
        this.totalPayout = totalPayout;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public WHBetPlacementStatus getStatus() {
        return status;
    }

    public void setStatus(WHBetPlacementStatus status) {
        this.status = status;
    }

    public String getTicketedAt() {
        return ticketedAt;
    }

    public void setTicketedAt(String ticketedAt) {
        this.ticketedAt = ticketedAt;
    }

    public List<WHLeg> getLegs() {
        return legs;
    }

    /**
     * After this call, addLeg appends to the list passed in here.
     */
    public void setLegs(List<WHLeg> legs) {
        this.legs = legs;
    }

    public void addLeg(WHLeg leg) {
        // Appends in call order and keeps duplicates.
        legs.add(leg);
    }

    public List<String> getMessages() {
        return messages;
    }

    public void setMessages(List<String> messages) {
        this.messages = messages;
    }

    public void addMessage(String message) {
        // Appends in call order and keeps duplicates; fails on a null list set through
        // setMessages.
        messages.add(message);
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getWager() {
        return wager;
    }

    public void setWager(String wager) {
        this.wager = wager;
    }
}
