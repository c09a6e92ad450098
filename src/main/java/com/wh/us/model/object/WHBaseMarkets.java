/*
 * Loads a single event by id, keeps its markets split into primary and secondary lists for one
 * opportunity type, and keeps them current through messaging updates. The base repository's
 * download callback calls parseData, which deserializes the event and re-splits its markets. It
 * then calls subscribeForUpdates, which swaps the old topic list for one topic per market of the
 * event. Incoming messages are parsed as market updates and applied to the event's market list,
 * and then the listener gets a refresh callback.
 */
package com.wh.us.model.object;

import android.app.Activity;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.wh.us.interfaces.WHDataRefreshListener;
import com.wh.us.interfaces.WHMessagingListener;
import com.wh.us.misc.WHOpportunityType;
import com.wh.us.model.manager.WHEnvironmentManager;
import com.wh.us.utils.WHExternalEndpoint;
import com.wh.us.utils.WHMarketUpdateHelper;
import com.wh.us.utils.WHUtility;
import com.wh.us.utils.messaging.WHMessagingClient;

import java.util.ArrayList;
import java.util.List;

public class WHBaseMarkets
        extends WHBaseRepository
        implements WHMessagingListener {

    /**
     * Hides the inherited instance TAG inside this class, so code here logs and reports
     * "WHBaseMarkets" even for subclasses, while base-class callbacks use the runtime class's
     * simple name.
     */
    public static String TAG = WHBaseMarkets.class.getSimpleName();

    /**
     * Case-sensitive markers searched for in a market type to pick its list; a type containing
     * neither is dropped by splitMarkets.
     */
    private static String PRIMARY_KEY = "PRIMARY";
    private static String SECONDARY_KEY = "SECONDARY";

    private WHEvent event;
    protected String eventId;
    private List<WHMarket> primaryMarkets;
    private List<WHMarket> secondaryMarkets;
    private List<WHSelection> selections;
    private WHOpportunityType opportunityType;
    /**
     * Topics currently subscribed, kept so the next subscription or unsubscribeToTopics releases
     * exactly these.
     */
    private List<String> subscribedTopics;

    public WHBaseMarkets(Activity activity, WHDataRefreshListener dataRefreshListener, String eventId, WHOpportunityType opportunityType) {
        super(activity, dataRefreshListener);

        this.eventId = eventId;

        this.selections = new ArrayList<>();
        this.primaryMarkets = new ArrayList<>();
        this.secondaryMarkets = new ArrayList<>();

        this.opportunityType = opportunityType;

        this.subscribedTopics = new ArrayList<>();

        // The URL is built once from the id given here; a later setEventId does not change it
        // unless setUrl(getEndpoint()) is called again.
        this.setUrl(getEndpoint());
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public List<WHMarket> getPrimaryMarkets() {
        return primaryMarkets;
    }

    public List<WHMarket> getSecondaryMarkets() {
        return secondaryMarkets;
    }

    public void setSelections(List<WHSelection> selections) {
        this.selections = selections;
    }

    public void addPrimaryMarket(WHMarket market) {
        this.primaryMarkets.add(market);
    }

    public void addSecondaryMarket(WHMarket market) {
        this.secondaryMarkets.add(market);
    }

    public List<WHSelection> getSelections() {
        return selections;
    }

    protected String getEndpoint() {
        String productBaseUrl = WHEnvironmentManager.shared().getProductBaseUrl();
        return WHExternalEndpoint.SINGLE_EVENT.uri(productBaseUrl, eventId);
    }

    /**
     * Called by the base download callback; a JsonSyntaxException propagates there and is reported
     * as error -202. The status code is not used.
     */
    @Override
    protected void parseData(int statusCode, String rawJsonData) throws JsonSyntaxException {
        Gson gson = new Gson();
        this.event = gson.fromJson(rawJsonData, WHEvent.class);
        splitMarkets(this.event);
    }

    @Override
    protected void subscribeForUpdates() {
        // Drops the previous topics first, so a reload does not stay subscribed to the markets of
        // older data.
        if (!subscribedTopics.isEmpty()) {
            WHMessagingClient.shareManager(activity).unsubscribeFromTopics(subscribedTopics, this);
        }
        // Topics cover every market of the event, not only the ones kept by splitMarkets.
        subscribedTopics = getTopicsToSubscribeTo(this.event);
        WHMessagingClient.shareManager(activity).subscribeToTopics(subscribedTopics, this);
    }

    public void unsubscribeToTopics() {
        WHMessagingClient.shareManager(activity).unsubscribeFromTopics(subscribedTopics, this);
        subscribedTopics.clear();
    }

    /**
     * One topic per market, prefix plus id, so market id 42 gives "topics/markets/42"; a null
     * event or null market list gives an empty list.
     */
    protected List<String> getTopicsToSubscribeTo(WHEvent event) {

        List<String> topics = new ArrayList<>();
        if (event == null || event.getMarkets() == null) {
            return topics;
        }

        for (WHMarket market: event.getMarkets()) {
            String topic = MARKET_TOPIC_PREFIX + market.getMarketId();
            topics.add(topic);
        }

        return topics;
    }

    protected void splitMarkets(WHEvent event) {
        // Both lists are cleared before the null check, so a null event leaves them empty rather
        // than holding stale markets.
        this.primaryMarkets.clear();
        this.secondaryMarkets.clear();
        if (event == null) {
            return;
        }

        for (WHMarket market: event.getMarkets()){
            // The filter runs on the lower-cased type, while the list choice below is
            // case-sensitive; a type holding both markers goes to primary because that test runs
            // first.
            if (!market.getMarketType().toLowerCase().contains(opportunityType.getValue())) {
                continue;
            }

            if (market.getMarketType().contains(PRIMARY_KEY)) {
                this.addPrimaryMarket(market);
            } else if (market.getMarketType().contains(SECONDARY_KEY)) {
                this.addSecondaryMarket(market);
            }
        }
    }

    @Override
    public void messageArrived(String topic, String message) throws Exception {
        Log.i(TAG, toString() + " message received on topic: " + topic + " message is: " + message.toString());
        // Empty messages are ignored without notifying the listener.
        if (WHUtility.isEmpty(message)) {
            return;
        }

        Gson gson = new Gson();
        WHMarketUpdate updatedMarket = gson.fromJson(message.toString(), WHMarketUpdate.class);

        // The primary and secondary lists were filled with market objects taken from this list,
        // and they are not re-split here.
        if (this.event != null) {
            WHMarketUpdateHelper.updateMarket(this.event.getMarkets(), updatedMarket);
        }
        // The listener is notified even when no event has been loaded yet.
        dataRefreshListener.dataRefreshDidFinish(TAG);
    }

    public WHEvent getEvent() {
        return event;
    }

    public void setEvent(WHEvent event) {
        this.event = event;
    }

    protected void setOpportunityType(WHOpportunityType opportunityType) {
        this.opportunityType = opportunityType;
    }
}
