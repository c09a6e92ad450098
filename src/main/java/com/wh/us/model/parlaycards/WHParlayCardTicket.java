/*
 * Holds the outcome of submitting a parlay card ticket: plain text fields, a confirmation flag and
 * a list of selection strings, with getters and setters and no checks between fields.
 */
package com.wh.us.model.parlaycards;

import java.util.ArrayList;
import java.util.List;

public class WHParlayCardTicket {

	private boolean isConfirmation;
	private String status;
	private String errorMessage;
	private String betType;
	private String ticketId;
	private String timeStamp;
	private String numBets;
	private String ticketCost;
	private String toWinAmt;
	private String payOff;
	private String lineMisMatch;
	private String message;
	/**
	 * Starts empty, so getTicketSelections returns an empty list rather than null unless
	 * setTicketSelections stores null.
	 */
	private List<String> ticketSelections = new ArrayList<String>();

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public boolean isConfirmation() {
		return isConfirmation;
	}

	public void setIsConfirmation(boolean isCconfirmation) {
		this.isConfirmation = isCconfirmation;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String message) {
		this.errorMessage = message;
	}

	public String getBetType() {
		return betType;
	}

	public void setBetType(String betType) {
		this.betType = betType;
	}

	/**
	 * Recreates the list if setTicketSelections left it null, and ignores null or empty strings,
	 * so this method only ever adds non-empty text.
	 */
	public void addTicketSelection(String ticketSelection) {
		if(ticketSelections == null) {
			ticketSelections = new ArrayList<String>();
		}
		if(ticketSelection != null && !ticketSelection.isEmpty()) {
			ticketSelections.add(ticketSelection);
		}
	}
	
	public String getTicketId() {
		return ticketId;
	}

	public void setTicketId(String ticketId) {
		this.ticketId = ticketId;
	}

	public String getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}

	/**
	 * Returns the live list, so changes a caller makes to it show up in the ticket.
	 */
	public List<String> getTicketSelections() {
		return ticketSelections;
	}

	/**
	 * Stores the given list itself, so later additions through addTicketSelection also change the
	 * caller's list.
	 */
	public void setTicketSelections(List<String> ticketSelections) {
		this.ticketSelections = ticketSelections;
	}

	public String getNumBets() {
		return numBets;
	}

	public void setNumBets(String numBets) {
		this.numBets = numBets;
	}

	public String getTicketCost() {
		return ticketCost;
	}

	public void setTicketCost(String ticketCost) {
		this.ticketCost = ticketCost;
	}

	public String getToWinAmt() {
		return toWinAmt;
	}

	public void setToWinAmt(String toWinAmt) {
		this.toWinAmt = toWinAmt;
	}

	public String getPayOff() {
		return payOff;
	}

	public void setPayOff(String payOff) {
		this.payOff = payOff;
	}

	public String getLineMisMatch() {
		return lineMisMatch;
	}

	public void setLineMisMatch(String lineMisMatch) {
		this.lineMisMatch = lineMisMatch;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
	
}
