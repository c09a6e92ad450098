package com.wh.us.model.betslip;

import android.app.Activity;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.wh.us.interfaces.WHDataRefreshListener;
import com.wh.us.model.object.betslip.WHBetSlipRequest;
import com.wh.us.model.object.betslip.WHBetSlipSingleSelection;

import java.util.ArrayList;
import java.util.List;

// This class is responsible for getting bet slip data from the server
public class WHBetSlipPCardUpdater extends WHBetSlipUpdater{

    public static String TAG = "WHBetSlipStatelessUpdater";

    /**
     * The bet slip from the server
     */
    private WHBetSlipBasedDataModel betSlip;

    /**
     * Constructor
     *
     * @param context
     * @param listener
     */
    public WHBetSlipPCardUpdater(Activity context, WHDataRefreshListener listener) {
        super(context, listener);
    }

    /**
     * Performs a POST request for a single selection with the given wager
     *
     * @param selectionId
     */
    public void performBetSlipRequest(String selectionId, double wager) {
        // A null id sends no request. The listener is notified right away and getBetSlip then
        // returns null.
        if (selectionId == null) {
            //no selection id, clear the bet slip and notify the listener
            betSlip = null;
            dataRefreshListener.dataRefreshDidFinish(TAG);
            return;
        }

        // Builds a standalone request holding only this one selection. It is not linked to the
        // manager's shared request.
        WHBetSlipRequest betslipRequest = new WHBetSlipRequest();

        List<WHBetSlipSingleSelection> selections = new ArrayList<WHBetSlipSingleSelection>();
        WHBetSlipSingleSelection selection = new WHBetSlipSingleSelection();
        // A non-numeric id throws NumberFormatException before anything is posted.
        selection.setSelectionId(Integer.parseInt(selectionId));
        selection.setWager(wager);
        selections.add(selection);
        betslipRequest.setSingleSelections(selections);
        Gson gson = new Gson();
        String jsonObject = gson.toJson(betslipRequest);
        super.postData(jsonObject);
    }

    /**
     * Performs a POST request with the JSON of the provided bet slip request
     *
     * @param betSlipRequest
     */
    public void performBetSlipRequest(WHBetSlipRequest betSlipRequest) {
        Gson gson = new Gson();
        String jsonObject = gson.toJson(betSlipRequest);
        super.postData(jsonObject);
    }

    @Override
    protected void parseData(int statusCode, String jsonResponse) throws JsonSyntaxException {

        Gson gson = new Gson();
        // JsonSyntaxException from malformed JSON propagates to the caller of parseData.
        betSlip = gson.fromJson(jsonResponse, WHBetSlipBasedDataModel.class);

        //Sets eTag header
        betSlip.seteTag(this.getETag());

        betSlip.setBetSlipJson(jsonResponse);

        betSlip.processMessages();

        Log.i(TAG, "parseData finished parsing json: " + jsonResponse);
    }

    /**
     * Gets the current bet slip
     *
     * @return the betSlip
     */
    public WHBetSlipBasedDataModel getBetSlip() {
        // Returns null until a response has been parsed, and again after a null-id request.
        return betSlip;
    }

}
