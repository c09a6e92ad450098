/*
 * Each bet slip change first changes the selection state held by the shared WHBetSlipManager, then
 * rebuilds the whole request from that state and posts it as JSON. parseData stores the parsed
 * response back in the manager, refreshes the activity's bet slip count and closes the progress
 * dialog. subscribeForUpdates keeps one market topic per selection subscribed on
 * WHMessagingClient, and messageArrived answers any update by posting the slip again.
 * isBetInProgress pauses that loop by dropping subscriptions and ignoring incoming messages. An
 * empty request skips the network and clears local state instead.
 */
package com.wh.us.model.betslip;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.awi.cbscore.R;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.wh.us.activities.WHBaseActivity;
import com.wh.us.interfaces.WHDataRefreshListener;
import com.wh.us.interfaces.WHMessagingListener;
import com.wh.us.model.manager.WHEnvironmentManager;
import com.wh.us.model.manager.WHProgressDialogManager;
import com.wh.us.model.object.WHMarketUpdate;
import com.wh.us.model.object.betslip.WHBetSlipRequest;
import com.wh.us.utils.WHUtility;
import com.wh.us.utils.messaging.WHMessagingClient;

import java.util.ArrayList;
import java.util.List;

/**
 * An implementation of WHBetSlipUpdater which listens for market update messages, and
 * calls the BetSlip API in response to those messages. To use this repo, create an instance of
 * it, and call "updateBetSlip" on it, and a network call will be made and appropriate messages
 * will be displayed to the user
 */
public class WHBetSlipStatefulUpdater extends WHBetSlipUpdater implements WHMessagingListener {

    /**
     * Topics currently held on the messaging client; replaced as a whole rather than merged, and
     * cleared in place on unsubscribe.
     */
    private List<String> subscribedTopics = new ArrayList<>();
    /**
     * While true, messageArrived sends no request.
     */
    private boolean isBetInProgress = false;

    public WHBetSlipStatefulUpdater(Activity pActivity, WHDataRefreshListener pListener) {
        super(pActivity, pListener);
    }

    public void updateBetSlip(String pSelectionId) {

        // Empty ids are ignored and no dialog is shown.
        if (WHUtility.isEmpty(pSelectionId)) { return; }

        String progressDialogMessage = activity.getString(R.string.adding_bet);

        // Works as a toggle: an id already on the slip is removed and any other is added, and the
        // dialog text follows the chosen path.
        if (WHBetSlipManager.shareManager().doesBetSlipContain(pSelectionId)) {

            progressDialogMessage = activity.getString(R.string.removing_bet);
            updateBetSlipWithoutSelection(pSelectionId);
        } else {
            updateBetSlipWithSelection(pSelectionId);
        }

        // Shown after the update call; if that call already queued a dismiss, as on the
        // max-selections path, the 200 ms delay lets the dismiss run after this display, so the
        // dialog still closes.
        WHProgressDialogManager.shareDialogManager((WHBaseActivity)activity).displayDialog(progressDialogMessage);

    }

    public void updateBetSlipWithSelection(String pSelectionId) {

        // Example: with a maximum leg number of 10 and 10 selections already on the slip, the
        // toast shows and nothing is added or sent.
        if (WHBetSlipManager.shareManager().getBetSlipSelectionCount() >= WHEnvironmentManager.shared().getMaxLegNumber()) {

            Toast.makeText(activity,
                    activity.getString(R.string.max_selections_in_betslip_reached,
                            WHEnvironmentManager.shared().getMaxLegNumber()), Toast.LENGTH_SHORT).show();

            dismissBetSlipDialog();

            return;
        }
        WHBetSlipManager.shareManager().addSelectionToSlip(pSelectionId);
        // Combo wagers are reset whenever the selection set or tease level changes, but kept when
        // only a wager or half-point count changes.
        WHBetSlipManager.shareManager().resetComboWagers();
        performBetSlipRequest();
    }

    public void updateBetSlipWithoutSelection(String pSelectionId){
        WHBetSlipManager.shareManager().removeSelectionFromSlip(pSelectionId);
        WHBetSlipManager.shareManager().resetComboWagers();
        performBetSlipRequest();
    }

    public void updateTeaseLevel(String pTeaseLevel){
        WHBetSlipManager.shareManager().updateTeaseLevel(pTeaseLevel);
        WHBetSlipManager.shareManager().resetComboWagers();
        performBetSlipRequest();
    }

    public void clearBetSlip() {
        WHBetSlipManager.shareManager().clearBetSlipSelections();
        performBetSlipRequest();
    }

    public void updateSelectionWager(String pSelectionId, double pWagerAmount) {

        WHBetSlipManager.shareManager().updateSelectionWagerAmount(pSelectionId, pWagerAmount);
        performBetSlipRequest();
    }

    public void updateComboWager(String pComboKey, double pWagerAmount) {

        WHBetSlipManager.shareManager().updateComboWagerAmount(pComboKey, pWagerAmount);
        performBetSlipRequest();
    }

    public void updateHalfPoint(String pSelectionId, int numBought) {
        WHBetSlipManager.shareManager().updateHalfPoint(pSelectionId, numBought);
        performBetSlipRequest();
    }

    public void performBetSlipRequest() {
        // Built from the manager's state after the caller's change, so each mutator must run
        // before this call.
        WHBetSlipRequest requestBetSlip =  WHBetSlipManager.shareManager().getBetSlipRequest();

        // Only single selections count: a request with none is treated as empty.
        if (requestBetSlip != null &&
                requestBetSlip.getSingleSelections() != null &&
                requestBetSlip.getSingleSelections().size() != 0) {
            Gson gson = new Gson();
            String json = gson.toJson(requestBetSlip);
            super.postData(json);
        } else {
            Log.d(TAG, "performBetSlipRequest: betSlipRequest is empty, will not invoke BetSlip API");
            // With nothing to send, local state is cleared, subscriptions are dropped and the
            // listener is told the refresh finished, all without a network call.
            updateBetSlipData(null);
            unsubscribeToTopics();
            dataRefreshListener.dataRefreshDidFinish(TAG);
        }
    }

    @Override
    protected void parseData(int pStatusCode, String pJsonString) throws JsonSyntaxException {
        Gson gson = new Gson();
        WHBetSlipBasedDataModel data = gson.fromJson(pJsonString, WHBetSlipBasedDataModel.class);
        // The response ETag and raw JSON are attached to the model before processMessages runs.
        data.seteTag(getETag());
        data.setBetSlipJson(pJsonString);
        data.processMessages();

        Log.i(TAG, "parseData finished parsing json: " + pJsonString);

        updateBetSlipData(data);
    }

    @Override
    protected void subscribeForUpdates() {

        List<String> topicsToSubscribeTo = getTopicsToSubscribeTo();

        // The first subscription adopts the new list directly.
        if (subscribedTopics.isEmpty()) {

            subscribedTopics = topicsToSubscribeTo;
        } else {

            // The same topic set means nothing changes on the client; the comparison ignores order
            // and duplicates.
            if (areListsSame(subscribedTopics, topicsToSubscribeTo)) {

                Log.d(TAG, "no new subscriptions needed");
                return;
            }
            // Unsubscribing must come before the reassignment, because unsubscribeToTopics clears
            // subscribedTopics in place and would otherwise empty the new list.
            unsubscribeToTopics();
            subscribedTopics = topicsToSubscribeTo;
        }

        Log.i(TAG, this.toString() + " about to subscribe to topics: " + subscribedTopics);
        WHMessagingClient.shareManager(activity).subscribeToTopics(subscribedTopics, this);
    }

    /**
     * Unsubscribe from all topics previously subscribed to
     */
    public void unsubscribeToTopics() {

        // The client receives the list before it is cleared here.
        WHMessagingClient.shareManager(activity).unsubscribeFromTopics(subscribedTopics, this);

        if (subscribedTopics != null) {
            subscribedTopics.clear();
        }
    }

    /**
     * Decide which topics to subscribe to, based on the BetSlip we are tracking
     */
    private List<String> getTopicsToSubscribeTo() {

        List newTopicList = new ArrayList<String>();
        WHBetSlipBasedDataModel betSlip = WHBetSlipManager.shareManager().getBetSlip();

        if (betSlip != null && betSlip.getSelections() != null) {

            for (WHBetSlipSelection nextSelection : betSlip.getSelections()) {
                // One topic per selection, built from its market id; two selections in the same
                // market produce the same topic twice.
                newTopicList.add(MARKET_TOPIC_PREFIX + nextSelection.getMarketId());
            }
        }

        return newTopicList;
    }

    /**
     * A deep compare of two lists of string, to see if they identically contain the same entries
     */
    protected boolean areListsSame(List<String> List1, List<String> List2) {

        if (List1 == null && List2 == null) { return true; }
        if (List1 == null || List2 == null) { return false; } //if one is null, they are not equal
        // Set-style check: ["A","A","B"] and ["B","A"] count as the same, since each contains
        // every entry of the other.
        if(!(List1.containsAll(List2) && List2.containsAll(List1))) { // check elements of List1 exist in List2 and vice versa
            return false;
        }

        return true;
    }

    private void updateBetSlipData(WHBetSlipBasedDataModel pBetSlipData) {

        if (pBetSlipData == null) {
            // A null result also wipes the manager's selections, not just its stored bet slip.
            WHBetSlipManager.shareManager().clearBetSlipSelections();
        }

        WHBetSlipManager.shareManager().setBetSlip(pBetSlipData);

        if(this.activity != null) {
            if(this.activity instanceof WHBaseActivity) {
                //Reload the bet slip count in WHBaseActivity so it shows the updated info
               ((WHBaseActivity)this.activity).loadBetSlipCount(true);
            }
        }

        this.dismissBetSlipDialog();
    }

    private void dismissBetSlipDialog(){

        if(this.activity != null) {
            if(this.activity instanceof WHBaseActivity) {
                //Delay the dismiss for the progress dialog.
                new Handler().postDelayed(
                        new Runnable() {
                            public void run() {
                                WHProgressDialogManager.shareDialogManager((WHBaseActivity) activity).dismissDialog();
                            }
                        },
                        200L);
            }
        }
    }

    public WHBetSlipBasedDataModel getBetSlip() {
        return WHBetSlipManager.shareManager().getBetSlip();
    }

    public WHBetSlipRequest getBetSlipRequest() {
        return WHBetSlipManager.shareManager().getBetSlipRequest();
    }

    /**
     * Defines what should happen when a market update message is received
     */
    @Override
    public void messageArrived(String topic, String message) throws Exception {

        Log.i(TAG, this.toString() + " message received on topic: " + topic + " message is: " + message.toString());

        if (WHUtility.isEmpty(message)) { return; }

        WHMarketUpdate marketUpdate = new Gson().fromJson(message.toString(), WHMarketUpdate.class);

        Log.i("BETX",TAG + "messageArrived Bet In Progress = " + isBetInProgress );

        // Every non-empty message leads to a full bet slip request unless a bet is in progress.
        if (!isBetInProgress) { performBetSlipRequest(); }
    }

    /**
     * When a bet is in progress, update the boolean accordingly
     * @param bool whether a bet is in progress
     */
    public void setIsBetInProgress(boolean bool) {
        isBetInProgress = bool;

        //unsubscribe from market updates when bet is in progress
        if (isBetInProgress) {
            // Setting false does not resubscribe here; topics come back only on the next
            // subscribeForUpdates.
            unsubscribeToTopics();
        }

        Log.i("BETX",TAG + " isBetInPrgress set to: " + isBetInProgress );
    }

    public boolean getIsBetInProgress() {
        return isBetInProgress;
    }
}
