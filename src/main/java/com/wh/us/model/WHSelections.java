/*
 * Loads one market with its selections and then keeps it current from pushed messages. The
 * constructor picks the futures or the regular single-market endpoint from the opportunity type.
 * parseData stores the deserialized market. subscribeForUpdates registers this object with the
 * messaging client for the market's topic. Each incoming message is read as a WHMarketUpdate,
 * merged into the stored market by the helper, and reported to the listener as finished data.
 * unsubscribeToTopics removes the same topics and empties the list.
 */
package com.wh.us.model;

import android.app.Activity;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.wh.us.interfaces.WHDataRefreshListener;
import com.wh.us.interfaces.WHMessagingListener;
import com.wh.us.misc.WHOpportunityType;
import com.wh.us.model.manager.WHEnvironmentManager;
import com.wh.us.model.object.WHBaseRepository;
import com.wh.us.model.object.WHMarket;
import com.wh.us.model.object.WHMarketUpdate;
import com.wh.us.model.object.WHSelection;
import com.wh.us.utils.WHExternalEndpoint;
import com.wh.us.utils.WHMarketUpdateHelper;
import com.wh.us.utils.WHUtility;
import com.wh.us.utils.messaging.WHMessagingClient;

import java.util.ArrayList;
import java.util.List;

public class WHSelections extends WHBaseRepository implements WHMessagingListener {

    private String marketId;
    private WHMarket market;
    /**
     * Starts empty. The getter returns this same list instance, so changes made through it show up
     * here.
     */
    protected List<String> inBetSlipSelectionIds;
    /**
     * Holds the topics registered with the messaging client. The same list is passed back on
     * unsubscribe so the matching topics are removed.
     */
    private List<String> subscribedTopics;

    public WHSelections(Activity activity, WHDataRefreshListener dataRefreshListener, String marketId,
                        WHOpportunityType type) {
        super(activity,dataRefreshListener);
        // Set before setUrl, because getEndpoint reads marketId to build the URL.
        this.marketId = marketId;
        inBetSlipSelectionIds = new ArrayList<>();
        subscribedTopics = new ArrayList<>();
        setUrl(getEndpoint(type));
    }

    protected String getEndpoint(WHOpportunityType opportunityType) {
        // Only OPPORTUNITY_FUTURES uses the futures endpoint. Every other type, including null,
        // gets the regular single-market endpoint.
        if (opportunityType == WHOpportunityType.OPPORTUNITY_FUTURES){
            return WHExternalEndpoint.FUTURE_SINGLE_MARKET.uri(WHEnvironmentManager.shared().getProductBaseUrl(), marketId);
        }
        return WHExternalEndpoint.SINGLE_MARKET.uri(WHEnvironmentManager.shared().getProductBaseUrl(), marketId);
    }

    @Override
    protected void parseData(int type, String data) throws JsonSyntaxException{
        Gson gson = new Gson();
        WHMarket market = gson.fromJson(data, WHMarket.class);
        // The local variable shadows the field. A null market, or one with no selections, leaves
        // the previously stored market in place.
        if (market == null || market.getSelections() == null) return;
        this.market = market;
        Log.i(TAG, "doOnPostExecute finished parsing json selections: " + data);
    }

    @Override
    protected void subscribeForUpdates() {
        // Each call appends another entry, so calling this twice without unsubscribing puts the
        // same topic in the list twice.
        subscribedTopics.add(MARKET_TOPIC_PREFIX + marketId);
        Log.i(TAG, this.toString() + " about to subscribe to topics: " + subscribedTopics);
        WHMessagingClient.shareManager(activity).subscribeToTopics(subscribedTopics, this);
    }

    public void unsubscribeToTopics() {
        WHMessagingClient.shareManager(activity).unsubscribeFromTopics(subscribedTopics, this);
        // The list is cleared after the client call, so the client receives the full list first.
        subscribedTopics.clear();
    }

    @Override
    public void messageArrived(String topic, String message) throws Exception {
        Log.i(TAG, toString() + " message received on topic: " + topic + " message is: " + message.toString());
        // Empty messages are dropped without notifying the listener.
        if (WHUtility.isEmpty(message)) return;

        Gson gson = new Gson();
        WHMarketUpdate marketUpdate = gson.fromJson(message.toString(), WHMarketUpdate.class);
        WHMarketUpdateHelper.updateMarketFields(market, marketUpdate);

        // There is no null check here, so an update requires a non-null listener.
        dataRefreshListener.dataRefreshDidFinish(TAG);
    }

    public List<String> getInBetSlipSelectionIds() {
        return inBetSlipSelectionIds;
    }

    public List<WHSelection> getSelections() {
        // Returns a new empty list instead of null when nothing is loaded, so callers can iterate
        // without checking.
        if(market == null || market.getSelections() == null) return new ArrayList<>();
        return market.getSelections();
    }

    public int getMarketBetting() {
        // Returns 1 or 0 instead of a boolean. When no market is loaded the result is 0.
        return market != null && market.isBettable() ? 1 : 0;

    }

    public int getMarketSuspended() {
        return market != null && market.isSuspended() ? 1 : 0;

    }
}
