/*
 * Holds one combo selection from a bet slip: its combo key and the amount wagered on it, with the
 * wager settable from a number or a string.
 */
package com.wh.us.model.object.betslip;

import com.wh.us.utils.WHUtility;

public class WHBetSlipComboSelections {

    private String comboKey;
    private double wager;

    public String getComboKey() {
        return comboKey;
    }

    public void setComboKey(String comboKey) {
        this.comboKey = comboKey;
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

}
