/*
 * Holds a competition's events and a flat list of their markets, and keeps those markets current
 * from messaging updates. Subclasses must override parseData, since the version here throws;
 * extractAndUpdateMarkets rebuilds both lists from a competition. After a download the base
 * repository calls subscribeForUpdates, which replaces the old topics with one per market. Each
 * arriving message is parsed as a market update and applied to the stored markets, and then the
 * listener gets a refresh callback.
 */
package com.wh.us.model.object;

import android.app.Activity;
import android.util.Log;

import com.google.gson.Gson;
import com.wh.us.interfaces.WHDataRefreshListener;
import com.wh.us.interfaces.WHMessagingListener;
import com.wh.us.utils.WHMarketUpdateHelper;
import com.wh.us.utils.WHUtility;
import com.wh.us.utils.messaging.WHMessagingClient;

import java.util.ArrayList;
import java.util.List;

public class WHBaseOpportunities
        extends WHBaseRepository
        implements WHMessagingListener {

    protected String competitionId;
    /**
     * Events that carry a market list, plus a flat list of all their markets;
     * extractAndUpdateMarkets rebuilds both together.
     */
    protected List<WHEvent> sportEvents;
    protected List<WHMarket> markets;
    protected List<String> inBetSlipSelectionIds;
    private List<String> subscribedTopics;

    public WHBaseOpportunities(Activity activity, WHDataRefreshListener dataRefreshListener, String competitionId) {
        super(activity, dataRefreshListener);

        this.competitionId = competitionId;
        this.sportEvents = new ArrayList<>();
        this.markets = new ArrayList<>();
        this.inBetSlipSelectionIds = new ArrayList<>();
        subscribedTopics = new ArrayList<>();
    }

    public List<WHEvent> getSportEvents() {
        return sportEvents;
    }

    public List<WHMarket> getMarkets() {
        return markets;
    }

    public List<String> getInBetSlipSelectionIds() {
        return inBetSlipSelectionIds;
    }

    /**
     * The UnsupportedOperationException is not caught by doOnPostExecute, so any subclass that
     * downloads data must override this.
     */
    @Override
    protected void parseData(int statusCode, String rawJsonData) {
        throw new UnsupportedOperationException("parseData is not implemented for this data type.");
    }

    @Override
    protected void subscribeForUpdates() {
        // Releases the previous topics first, so a reload does not stay subscribed to the markets
        // of older data.
        if (subscribedTopics != null && !subscribedTopics.isEmpty()) {
            unsubscribeToTopics();
        }
        subscribedTopics = getTopicsToSubscribeTo();
        Log.i(TAG, toString() + " about to subscribe to topics: " + subscribedTopics);
        WHMessagingClient.shareManager(activity).subscribeToTopics(subscribedTopics, this);
    }

    public void unsubscribeToTopics() {
        WHMessagingClient.shareManager(activity).unsubscribeFromTopics(subscribedTopics, this);
        // The list is cleared after unsubscribing, so a repeated call has nothing left to release.
        if (subscribedTopics != null) {
            subscribedTopics.clear();
        }
    }

    /**
     * Events take priority: the flat markets list is read only when sportEvents is null or empty.
     * Events with a null market list add no topics.
     */
    protected List<String> getTopicsToSubscribeTo() {

        List<String> topics = new ArrayList<>();

        if (this.sportEvents != null && !this.sportEvents.isEmpty()) {
            for (WHEvent event: this.sportEvents) {
                if (event.getMarkets() == null) { continue; }

                for (WHMarket market: event.getMarkets()) {
                    String topic = MARKET_TOPIC_PREFIX + market.getMarketId();
                    topics.add(topic);
                }
            }
        } else if (this.markets != null && !this.markets.isEmpty()) {
            for (WHMarket market : this.markets) {
                String topic = MARKET_TOPIC_PREFIX + market.getMarketId();
                topics.add(topic);
            }
        }

        return topics;
    }

    /**
     * Uses the same priority as topic building, so when any events are held, an update reaches
     * markets only through their events.
     */
    protected void updateMarket(WHMarketUpdate updatedMarket) {

        if (this.sportEvents != null && !this.sportEvents.isEmpty()) {
            for (WHEvent event: this.sportEvents) {
                WHMarketUpdateHelper.updateMarket(event.getMarkets(), updatedMarket);
            }
        } else if (this.markets != null && !this.markets.isEmpty()) {
            WHMarketUpdateHelper.updateMarket(this.markets, updatedMarket);
        }
    }

    /**
     * Clears both lists even for a null competition. Events with a null market list are left out
     * of both, so events with 3, 2 and null markets give two sportEvents and five markets.
     */
    protected void extractAndUpdateMarkets(WHCompetition competition) {
        this.markets.clear();
        this.sportEvents.clear();

        if (competition == null || competition.getEvents() == null) {
            return;
        }

        for (WHEvent sportEvent : competition.getEvents()) {
            if (sportEvent.getMarkets() == null) { continue; }

            for (WHMarket market: sportEvent.getMarkets()) {
                this.markets.add(market);
            }

            this.sportEvents.add(sportEvent);
        }
    }

    @Override
    public void messageArrived(String topic, String message) throws Exception {
        Log.i(TAG, toString() + " message received on topic: " + topic + " message is: " + message.toString());
        // Empty messages are ignored without a refresh callback.
        if (WHUtility.isEmpty(message)) {
            return;
        }

        Gson gson = new Gson();
        WHMarketUpdate updatedMarket = gson.fromJson(message.toString(), WHMarketUpdate.class);
        this.updateMarket(updatedMarket);
        dataRefreshListener.dataRefreshDidFinish(TAG);
    }
}
