package com.wh.us.model.betslip;

import android.content.Context;

import com.awi.cbscore.R;
import com.wh.us.model.object.WHCombo;
import com.wh.us.utils.WHUtility;

import java.util.List;

public class WHBetSlipHelper {
	
	/**
	 *  Generates the payout label with the amount formatted to two decimal places
	 */
	public static String getPrettyPayoutLabel(Context context, String payoutAmountString, boolean isParlayBet) {
		// The label text comes from the payout_text_label resource, followed by the amount
		// formatted to two decimals with commas.
		return context.getString(R.string.payout_text_label) + WHUtility.forceTwoDecimalPlacesAndAddFinancialCommas(payoutAmountString, false);
	}
	
	/**
	 * Converts the response from the API to a more user friendly string with the appropriate 
	 * prefix.
	 * @return - Returns a string that contains the "Estimated Odds" Prefix
	 */
	public static String getPrettyEstimatedOddsLabel(Context context, String oddsString) {
		// A null odds string gives the prefix followed by a single space.
		oddsString = oddsString==null?"":oddsString;
		return context.getString(R.string.combo_est_odds) + " " + oddsString;
	}

	
	/**
	 * Determines if a combo key matches the key of one of the parlays
	 * @param comboKey - The key of a combo
	 * @return Returns true if a parlay with this key is found
	 */
	public static boolean isParlay(List<WHCombo> parlays, String comboKey) {
		// Keys are matched ignoring case. A null key or a null or empty list gives false.
		if (parlays != null && !parlays.isEmpty() && comboKey != null) {
			for (WHCombo parlay : parlays) {
				if (parlay.getKey().equalsIgnoreCase(comboKey)) {
					return true;
				}
			}
		}

		return false;
	}
	
	/**
	 * Gets bet slip round robin selection based on its key
	 * @param parlaySelectionKey - The key of a round robin
	 * @return Returns the last matching round robin selection, or null if none is found
	 */
	public static WHCombo getBetSlipRoundRobinsSelectionById(List<WHCombo> betSlipRoundRobins, String parlaySelectionKey) {
		WHCombo parlaySelectionFound = null;

		if (betSlipRoundRobins != null && !betSlipRoundRobins.isEmpty() && parlaySelectionKey != null) {
			// There is no break, so when several keys match, the last one wins.
			for (WHCombo betSlipParlaySelection : betSlipRoundRobins) {
				if (parlaySelectionKey.equalsIgnoreCase(betSlipParlaySelection.getKey())) {
					parlaySelectionFound = betSlipParlaySelection;
				}
			}
		}

		return parlaySelectionFound;
	}

	/**
	 * Teased slips count teasedSelections and use the teaser word. Others count selections and use
	 * the parlay word. Example: 3 teased legs give "3 <leg> <teaser>". With zero legs the plain
	 * parlay string is returned even for a teased slip.
	 */
	public static String getParlayName(Context context, WHBetSlipBasedDataModel betSlipBasedDataModel) {
		if(betSlipBasedDataModel == null || context == null){
			return null;
		}
		//get the default name for parley
		String defaultName = context.getString(R.string.parlay);
		//initialize the parley name with parley
		String parlayName = context.getString(R.string.parlay);
		int leg = 0;
		//if the bet slip data model is tease
		if(betSlipBasedDataModel.isTeased()){
			//that mean if has bet slip teased selection
			if(betSlipBasedDataModel.getTeasedSelections() != null){
				leg = betSlipBasedDataModel.getTeasedSelections().size();
				parlayName = context.getString(R.string.teaser);
			}
		}else{
			//if is not teased and get the parley selection
			if(betSlipBasedDataModel.getSelections() != null){
				leg = betSlipBasedDataModel.getSelections().size();
			}
		}
		//get the parley name like this: 2 leg Parley
		if((leg > 0)){
			defaultName =  leg + " " + context.getString(R.string.leg) + " " + parlayName;
		}

		return defaultName;
	}

	public static boolean hasPointChanged(WHBetSlipSelection selection, WHBetSlipSelection newSelection) {

		if (selection != null && newSelection != null) {
			if (selection.getPoints() != newSelection.getPoints()) {
				return true;
			}
		}

		return false;
	}

	public static boolean hasLineChanges(WHBetSlipSelection lineSelection, WHBetSlipSelection newSelection) {
		// If either selection is null, this reports no change.
		if (lineSelection == null || newSelection == null) {
			return false;
		}

		if (lineSelection.getLine() != newSelection.getLine()) {
			return true;
		}

		return false;
	}
	
	public static String getTeaseableSelectionName(String originalMarketName) {
		if(WHUtility.isEmpty(originalMarketName)) return originalMarketName;
		// Swaps the long rightwards arrow U+27F6 for the plain rightwards arrow U+2192. Null or
		// empty names are returned unchanged.
		return originalMarketName.replaceAll("\u27F6", "\u2192");
	}

}
