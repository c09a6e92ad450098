package com.wh.us.model.betslip;

import android.app.Activity;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.wh.us.interfaces.WHDataRefreshListener;
import com.wh.us.model.object.betslip.WHBetSlipRequest;
import com.wh.us.model.object.betslip.WHBetSlipSingleSelection;
import com.wh.us.model.parlaycards.WHPCardSelection;

import java.util.ArrayList;
import java.util.List;

/**
 * An implementation of WHBetSlipUpdater which does not listen for market update messages.
 * To use this repo, create an instance of it, and choose any of its 'performBetSlipRequest'
 * methods.  Then, access the results of the request from 'getBetSlip'.
 */
public class WHBetSlipStatelessUpdater extends WHBetSlipUpdater {

    public static String TAG = WHBetSlipStatelessUpdater.class.getSimpleName();
    /**
     * Last parsed response, kept only in this instance and not in WHBetSlipManager. It is null
     * after a request with a null selection id.
     */
    private WHBetSlipBasedDataModel betSlip;

    public WHBetSlipStatelessUpdater(Activity pActivity, WHDataRefreshListener pListener){
        super(pActivity, pListener);
    }

    /**
     * Sends a request that contains just this one parlay card selection. The result is read from
     * getBetSlip once the listener is notified.
     */
    public void performBetSlipRequest(WHPCardSelection selection) {
        WHBetSlipRequest requestBetSlip = new WHBetSlipRequest();
        ArrayList<WHPCardSelection> selections = new ArrayList<>();
        selections.add(selection);
        requestBetSlip.setPCardSelections(selections);
        Gson gson = new Gson();
        String json = gson.toJson(requestBetSlip);
        super.postData(json);
    }

    /**
     * Requests the bet slip for a single selection.
     * @param pSelectionId can be null, in which case the bet slip is cleared and no request is made
     * @param wager the wager amount for the selection
     */
    public void performBetSlipRequest(String pSelectionId, double wager) {
        // if null selectionId was passed
        if(pSelectionId == null){
            // No request is made. The listener is notified at once, and getBetSlip then returns
            // null.
            betSlip = null;
            dataRefreshListener.dataRefreshDidFinish(TAG);
            return;
        }

        WHBetSlipRequest requestBetSlip = new WHBetSlipRequest();
        List<WHBetSlipSingleSelection> singleSelections = new ArrayList<>();
        WHBetSlipSingleSelection singleSelection = new WHBetSlipSingleSelection();
        // The id must be integer text, for example "123" becomes 123. Anything else makes
        // Integer.parseInt throw NumberFormatException before any post is made.
        singleSelection.setSelectionId(Integer.parseInt(pSelectionId));
        singleSelection.setWager(wager);
        singleSelections.add(singleSelection);
        requestBetSlip.setSingleSelections(singleSelections);
        Gson gson = new Gson();
        String json = gson.toJson(requestBetSlip);
        super.postData(json);
    }

    /**
     * Sends the given request as it is, without the empty-selection check used by the stateful
     * updater.
     */
    public void performBetSlipRequest(WHBetSlipRequest pRequest) {
        Gson gson = new Gson();
        String json = gson.toJson(pRequest);
        super.postData(json);
    }

    @Override
    protected void parseData(int pStatusCode, String pJsonString) throws JsonSyntaxException {
        Gson gson = new Gson();
        betSlip = gson.fromJson(pJsonString, WHBetSlipBasedDataModel.class);
        betSlip.seteTag(getETag());
        betSlip.setBetSlipJson(pJsonString);
        betSlip.processMessages();

        Log.i(TAG, "parseData finished parsing json: " + pJsonString);
    }

    public WHBetSlipBasedDataModel getBetSlip() {
        return this.betSlip;
    }
}
