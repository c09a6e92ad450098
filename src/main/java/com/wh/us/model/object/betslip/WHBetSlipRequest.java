/*
 * Groups the three kinds of bet slip selection (combo, single and parlay-card) with an integer
 * tease level into one request object. Each setter stores the caller's list reference as given, so
 * later changes to that list show through the getters.
 */
package com.wh.us.model.object.betslip;

import com.wh.us.model.parlaycards.WHPCardSelection;

import java.util.List;

public class WHBetSlipRequest {
    private List<WHBetSlipComboSelections> comboSelections;
    private List<WHBetSlipSingleSelection> singleSelections;
    private List<WHPCardSelection> pCards;




    /**
     * Stays 0 unless setTeaseLevel is called.
     */
    private int teaseLevel;

    public List<WHBetSlipSingleSelection> getSingleSelections() {
        return singleSelections;
    }

    public void setSingleSelections(List<WHBetSlipSingleSelection> singleSelections) {
        this.singleSelections = singleSelections;
    }

    public List<WHBetSlipComboSelections> getComboSelections() {
        return comboSelections;
    }

    public void setComboSelections(List<WHBetSlipComboSelections> comboSelections) {
        this.comboSelections = comboSelections;
    }

    public int getTeaseLevel() {
        return teaseLevel;
    }

    public void setTeaseLevel(int teaseLevel) {
        this.teaseLevel = teaseLevel;
    }






    /**
     * The value stored here is what getPcards returns.
     */
    public void setPCardSelections(List<WHPCardSelection> selections){
        pCards = selections;
    }
    public  List<WHPCardSelection> getPcards(){
        return pCards;
    }
}
