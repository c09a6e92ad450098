package com.wh.us.model.parlaycards;

import java.util.ArrayList;

/**
 * A parlay card bet in the bet slip: the card, the chosen entries, the amount and cost sent, and
 * the payout value the slip answers with.
 */
public class WHPCardSelection {

    private Integer parlayCardId;
    private ArrayList<Integer> entries;
    private Float amount;
    private Float cost;
    private Float value;

    public void setParlayCardId(int parlayCardId) {
        this.parlayCardId = parlayCardId;
    }

    public void setEntries(ArrayList<Integer> entries) {
        this.entries = entries;
    }

    public void setAmount(Float amount) {
        this.amount = amount;
    }

    public Float getCost() {
        return cost;
    }

    public void setCost(Float cost) {
        this.cost = cost;
    }

    public Float getValue() {
        return value;
    }
}
