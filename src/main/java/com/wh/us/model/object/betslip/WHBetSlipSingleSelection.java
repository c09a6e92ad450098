/*
 * Holds one straight selection from a bet slip: its selection id, wager and bought count, with
 * identity based only on the selection id.
 */
package com.wh.us.model.object.betslip;

import com.wh.us.utils.WHUtility;

public class WHBetSlipSingleSelection {


    /**
     * Two selections with the same id are equal even when their wagers or counts differ, so a set
     * of these keeps one entry per selection id.
     */
    @Override
    public boolean equals(Object object) {
        boolean sameSession = (object != null && (object instanceof WHBetSlipSingleSelection)) && ((WHBetSlipSingleSelection) object).getSelectionId() == getSelectionId();
        return sameSession;
    }

    @Override
    public int hashCode() {
        // Hash of selectionId alone, as equals compares only it, e.g. id 7 gives 3*42+7 = 133.
        int hashCode = 42;
        hashCode = 3*hashCode + selectionId;
        return hashCode;
    }

    private int selectionId;
    private double wager;
    private int numBought;

    public int getSelectionId() {
        return selectionId;
    }

    public void setSelectionId(int selectionIdInt) {
        this.selectionId = selectionIdInt;
    }

    public double getWager() {
        return wager;
    }

    public void setWager(double wager) {
        this.wager = wager;
    }


    /**
     * Null or empty text gives 0.0; any other text must parse as a double or a
     * NumberFormatException is thrown.
     */
    public void setWager(String wager){
        if (WHUtility.isEmpty(wager))
            this.wager = 0d;
        else
            this.wager = Double.parseDouble(wager);
    }

    /**
     * Stays 0 unless setNumBought is called.
     */
    public int getNumBought() {
        return numBought;
    }

    public void setNumBought(int numBought) {
        this.numBought = numBought;
    }
}
