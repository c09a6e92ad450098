/*
 * Holds a bet slip's state: stake and payout totals, tease settings, the lists of singles, teased
 * selections, parlays, round robins, teasers and pCards, the messages, and the eTag and raw JSON
 * it came from. Two values, containsBlockerMessage and selectionsWithMessages, are derived from
 * messages only when processMessages runs, so it must be called after setMessages for them to
 * match. List getters hand out the stored lists themselves, and the list setters may replace them
 * with null, which only getSelections guards against.
 */
package com.wh.us.model.betslip;

import com.wh.us.model.object.WHCombo;
import com.wh.us.model.object.WHMessage;
import com.wh.us.model.object.WHTeaser;
import com.wh.us.model.parlaycards.WHPCardSelection;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Base Data model class that is used to store all of the available bet slip information from the API response 
 */
public class WHBetSlipBasedDataModel {

    /**
     * Derived by processMessages; true if any message has level BLOCKING, compared
     * case-insensitively.
     */
    protected boolean containsBlockerMessage;

    protected double totalStake;
    protected double totalPayout;
    protected String teaseLevel;

    protected boolean teased;
    protected List<WHTeaser> teasers = new ArrayList<>();
    protected List<WHCombo> parlays = new ArrayList<>();
    protected List<WHCombo> roundRobins = new ArrayList<>();
    protected List<WHBetSlipSelection> selections = new ArrayList<>();
    protected List<WHBetSlipSelection> teasedSelections = new ArrayList<>();
    protected List<WHPCardSelection> pCards = new ArrayList<>();
    /**
     * Unlike the other lists this starts null; processMessages treats null and empty alike.
     */
    protected List<WHMessage> messages;
    
    private String eTag;

    private String betSlipJson;

    /**
     * Ids from every message's reference list; the set collapses a selection named by several
     * messages into one entry.
     */
    private Set<String> selectionsWithMessages = new HashSet<String>();
    
    /**
     * This function helps to process the messages present in Bet slip data model
     */
    public void processMessages(){
    	// Both derived values are reset first so results from an earlier message list do not carry
    	// over.
    	containsBlockerMessage = false;
    	
    	selectionsWithMessages.clear();
    	
    	if(messages != null && !messages.isEmpty()){
    		for(WHMessage  msg : messages){
    			if(msg.getLevel().equalsIgnoreCase(WHBetSlipMessageLevel.BLOCKING.toString())){
    				containsBlockerMessage = true;
    			}
    			
    			if(msg.getReference() != null){
    				selectionsWithMessages.addAll(msg.getReference());	
    			}
    			
    		}
    	}
		    	
    }
    
    /**
     * Determines if the user has any singles within their bet
     * @return returns true if the user has any staked selections
     */
	public boolean hasSingleSelections(){
		// Counts only plain selections; teased selections, parlays and round robins do not make
		// this true.
		if(selections.size() > 0){
			return true;
		}else{
			return false;
		}

	}

    public double getTotalStake() {
        return totalStake;
    }

    public double getTotalBets() {
        // Sum of singles, parlays and round robins: 3 selections, 1 parlay and 2 round robins give
        // 6.0; teasers and pCards are not counted.
        return ((double) selections.size()) + ((double) parlays.size()) + ((double) roundRobins.size());
    }

    public double getTotalPayout() {
        return totalPayout;
    }

    public boolean isTeased() {
        return teased;
    }

    public String getTeaseLevel() {
        return teaseLevel;
    }

    public boolean isContainsBlockerMessage() {
        return containsBlockerMessage;
    }
    
    public boolean isContainsSuspendedWager(){
    	// Only plain selections are checked; a suspended market among teasedSelections does not
    	// make this true.
    	if(this.selections != null && !this.selections.isEmpty()){
			for(WHBetSlipSelection selections : this.selections){
				if(selections.isMarketSuspendedStatus()){
					return true;
				}
			}
		}
		return false;
    }

    public List<WHCombo> getParlays() {
        return parlays;
    }

    public List<WHCombo> getRoundRobins() {
        return roundRobins;
    }

    public List<WHTeaser> getTeasers() {
        return teasers;
    }

    public void setTeasers(List<WHTeaser> teasers) {
        this.teasers = teasers;
    }

    public List<WHBetSlipSelection> getTeasedSelections() {
        return teasedSelections;
    }

    public List<WHBetSlipSelection> getSelections() {
        // A null list, possible after setSelections(null), yields a fresh empty list that is not
        // stored, so adding to it does not change this model.
        if(selections == null){
            return new ArrayList<>();
        }
        return selections;
    }

    public void setTotalStake(double totalStake) {
        this.totalStake = totalStake;
    }

    public void setTotalPayout(double totalPayout) {
        this.totalPayout = totalPayout;
    }

    public void setTeased(boolean teased) {
        this.teased = teased;
    }

    public void setTeaseLevel(String teaseLevel) {
        this.teaseLevel = teaseLevel;
    }

    public void setParlays(List<WHCombo> parlays) {
        this.parlays = parlays;
    }

    public void setRoundRobins(List<WHCombo> roundRobins) {
        this.roundRobins = roundRobins;
    }

    public void setTeasedSelections(List<WHBetSlipSelection> teasedSelections) {
        this.teasedSelections = teasedSelections;
    }

    public void setSelections(List<WHBetSlipSelection> selections) {
        this.selections = selections;
    }

	public List<WHMessage> getMessages() {
		return messages;
	}

	public void setMessages(List<WHMessage> messages) {
		this.messages = messages;
	}

	public String geteTag() {
		return eTag;
	}

	public void seteTag(String eTag) {
		this.eTag = eTag;
	}

	public String getBetSlipJson() {
		return betSlipJson;
	}

	public List<WHPCardSelection> getPCards() {
		return this.pCards;
	}

	public void setBetSlipJson(String betSlipJson) {
		this.betSlipJson = betSlipJson;
	}

	/**
	 * Meaningful only after processMessages; returns the live set, which the next processMessages
	 * call clears and refills.
	 */
	public Set<String> getSelectionsWithMessages() {
		return selectionsWithMessages;
	}
}
