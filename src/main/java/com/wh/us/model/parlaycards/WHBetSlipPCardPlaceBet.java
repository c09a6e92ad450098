/*
 * Places the straight bets on a bet slip and tracks each one until its result arrives over a
 * messaging topic. placeBet schedules a timeout and subscribes to "bets/" plus the slip's eTag.
 * Only after the subscription succeeds does it build tickets and post the slip JSON. The HTTP
 * response, each placement message and the timeout all update the shared ticket list. When no
 * ticket is still processing, the class unsubscribes and clears the pending flag, so a later
 * timeout does nothing. The placement listener is told after each change so it can re-read
 * getTickets.
 */
package com.wh.us.model.parlaycards;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.google.gson.Gson;
import com.wh.us.interfaces.WHDataRefreshListener;
import com.wh.us.interfaces.WHMessagingActionListener;
import com.wh.us.interfaces.WHMessagingListener;
import com.wh.us.model.betslip.WHBetSlipBasedDataModel;
import com.wh.us.model.betslip.WHBetSlipSelection;
import com.wh.us.model.manager.WHEnvironmentManager;
import com.wh.us.model.object.WHBaseRepository;
import com.wh.us.model.object.WHBetPlacementSelection;
import com.wh.us.model.object.WHBetPlacementStatus;
import com.wh.us.model.object.WHBetPlacementUpdate;
import com.wh.us.model.object.WHCombo;
import com.wh.us.model.object.WHLeg;
import com.wh.us.model.object.WHTeaser;
import com.wh.us.model.object.WHTicket;
import com.wh.us.utils.WHAPIHelper;
import com.wh.us.utils.WHExternalEndpoint;
import com.wh.us.utils.WHUtility;
import com.wh.us.utils.messaging.WHMessagingClient;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class WHBetSlipPCardPlaceBet extends WHBaseRepository implements WHMessagingListener {
    public static String TAG = "WHBetSlipPlaceBet";
    private String placeBetTopic;

    private boolean hasErrors;
    private WHDataRefreshListener placeBetMessageDataRefreshListener;
    /**
     * Set to true just before the POST and back to false once every ticket is resolved by
     * messages; the timeout cancels bets only while it is true.
     */
    private AtomicBoolean isPlaceBetPending = new AtomicBoolean();
    /**
     * Protected so a subclass can change the text attached to tickets that time out.
     */
    protected String TIME_OUT_MESSAGE = "Unable to place bet. Please try again.";

    /**
     * Replaced by createTicket on each request; ticket keys are what updateTicket matches against
     * incoming placement updates.
     */
    private List<WHTicket> tickets = new ArrayList<>();
    private List<String> errorMessages = new ArrayList<>();

    public WHBetSlipPCardPlaceBet(Activity activity, WHDataRefreshListener dataRefreshListener) {
        super(activity, dataRefreshListener);
        // The endpoint is fixed at construction from the environment's bets base URL.
        setUrl(getEndpoint());
    }

    public void placeBet(final WHBetSlipBasedDataModel betSlip, WHDataRefreshListener placeBetMessageDataRefreshListener,  Handler handler) {
        // A slip that is null or has no eTag is logged and dropped, and neither listener is
        // notified.
        if (betSlip == null || WHUtility.isEmpty(betSlip.geteTag())) {
            Log.e(TAG, "Attempting to place bet with a null bet slip");
            return;
        }
        placeBetTopic = "bets/" + betSlip.geteTag();
        this.placeBetMessageDataRefreshListener = placeBetMessageDataRefreshListener;
        // The timeout counts from here, before the subscription finishes, but it cancels bets only
        // if the POST was actually sent.
        scheduleTimeout(handler);
        WHMessagingClient.shareManager(activity).subscribeToTopic(placeBetTopic, this, new WHMessagingActionListener() {
            @Override
            public void onSuccess(List<String> topics) {
                Log.i(TAG, "successfully subscribed to topic: " + placeBetTopic);
                // Posting only after the subscription is confirmed means no placement message can
                // be sent on a topic the client is not yet listening to.
                performPlaceBetRequest(betSlip);
            }

            @Override
            public void onFailure(List<String> topics, Throwable exception) {
                Log.e(TAG, "Failed to subscribe to bet placement topic: " + placeBetTopic, exception);
                hasErrors = true;
                // On a failed subscription no POST is made and the pending flag stays false. The
                // constructor's listener is notified here, not the placement listener.
                dataRefreshListener.dataRefreshDidFinish(TAG);
            }
        });
    }

    private void scheduleTimeout(Handler h) {

        // For example, a setting of 30 seconds gives a delay of 30000 ms; the 1000L multiplier
        // makes the product a long.
        h.postDelayed(new Runnable() {
            public void run() {
                // time out any bets still waiting for a placement message
                if (isPlaceBetPending.get()) {
                    cancelPendingBets();
                }
            }
        }, WHEnvironmentManager.shared().getBetPlacementTimeoutSeconds() * 1000L);
    }

    private void performPlaceBetRequest(WHBetSlipBasedDataModel betSlip) {
        // The flag is set before posting so that a timeout firing while the request is still in
        // flight still cancels the bets.
        isPlaceBetPending.getAndSet(true);
        addHeader(WHAPIHelper.getSessionToken(activity));
        // The slip's eTag is sent as If-None-Match, the same value that names the message topic.
        addHeader("If-None-Match",  betSlip.geteTag());
        addAllowedStatusCode(HttpURLConnection.HTTP_ACCEPTED);
        // Tickets are built before the POST so that updates arriving on the topic can find them.
        tickets = createTicket(betSlip);
        postData(betSlip.getBetSlipJson());
    }

    protected String getEndpoint() {
        return WHExternalEndpoint.BETS.uri(WHEnvironmentManager.shared().getBetsBaseUrl());
    }

    @Override
    protected void parseData(int statusCode, String rawJsonData) {
        Log.i(TAG, "rawJsonData: " + rawJsonData);


        // A 202 leaves the tickets processing, and their results arrive as messages. Any other
        // status rejects every ticket at once.
        if (statusCode != HttpURLConnection.HTTP_ACCEPTED) {
            Log.e(TAG, "Error received while placing bet", null);
            hasErrors = true;
            markAllTicketsAsFailed();
        }




    }


    /**
     * Builds one pending ticket per selection with a nonzero wager. Each ticket is keyed by its
     * selection id and carries the legs built from that selection.
     */
    private List<WHTicket> createTicket(WHBetSlipBasedDataModel betSlip) {
        List<WHTicket> tickets = new ArrayList<WHTicket>();
        List<WHLeg> allLegs = createLegs(betSlip, false);
        createLegs(betSlip, true);

        for (WHBetSlipSelection selection : betSlip.getSelections()) {
            // Zero wagers are skipped; a wager string that is not numeric makes parseDouble throw.
            if (Double.parseDouble(selection.getWager()) == 0){
                continue;
            }
            WHTicket ticket = new WHTicket();
            ticket.setStatus(WHBetPlacementStatus.PENDING);
            ticket.setProcessing(true);
            ticket.setTotalStake(selection.getWager());
            ticket.setTotalPayout(selection.getPayout());
            ticket.setDescription(WHUtility.forceTwoDecimalPlacesAndAddFinancialCommas(selection.getWager(),false) + " Straight Bet");
            // The key must equal the selectionId in a placement update for updateTicket to resolve
            // this ticket.
            ticket.setKey(selection.getSelectionId());

            List<WHLeg> matchingLegs = findMatchingLegs(selection, allLegs);
            ticket.setLegs(matchingLegs);

            ticket.setWager(selection.getWager());
            tickets.add(ticket);
        }

        return tickets;
    }

    /**
     * Builds a pending ticket keyed by the combo key, taking its stake, payout and wager from the
     * combo and its description from buildComboDescription.
     */
    private WHTicket createComboTicket(WHBetSlipBasedDataModel betSlip, WHCombo combo, List<WHLeg> legs) {
        WHTicket ticket = new WHTicket();
        ticket.setStatus(WHBetPlacementStatus.PENDING);
        ticket.setProcessing(true);
        ticket.setTotalStake(combo.getTotalStake());
        ticket.setTotalPayout(combo.getPayout());
        ticket.setKey(combo.getKey());
        ticket.setDescription(buildComboDescription(betSlip, combo, legs));

        ticket.setLegs(legs);

        ticket.setWager(combo.getWager());
        return ticket;
    }



    /**
     * For example, 3 legs on a combo named "Doubles" gives the formatted stake followed by " 3 Leg
     * Round Robin Parlay by Doubles".
     */
    protected String buildComboDescription(WHBetSlipBasedDataModel betSlip, WHCombo combo, List<WHLeg> legs) {
        return WHUtility.forceTwoDecimalPlacesAndAddFinancialCommas(combo.getTotalStake(), false) + " " + legs.size()
                + " Leg Round Robin Parlay by " + combo.getName();
    }

    /**
     * Uses the point value of the teaser whose level matches the slip's tease level. For example,
     * points "+6" on a combo named "Parlay" with 3 legs gives "3 Leg 6 Point Teaser". Any other
     * combo name gives "3 Leg Round Robin 6 Point Teaser by " plus that name.
     */
    private String buildTeaserBetDescription(WHBetSlipBasedDataModel betSlip, WHCombo combo, List<WHLeg> legs) {
        String description = "";

        String teasePoints = "";
        for (WHTeaser teaser : betSlip.getTeasers()) {
            // The first teaser with a matching level wins; if none matches, teasePoints stays
            // empty and the description has no number.
            if (betSlip.getTeaseLevel().equals(teaser.getLevel())) {
                // points such as "12 and up" are shown as a mixed teaser
                if (teaser.getPoints().contains("and")) {
                    teasePoints = "mixed";
                } else {
                    teasePoints = teaser.getPoints().replace("+", "");
                }
                break;
            }
        }

        //TODO: need to handle parlay hard code properly
        if (combo.getName().equalsIgnoreCase("Parlay")) {
            description = legs.size() + " Leg " + teasePoints + " Point Teaser";
        } else {
            description = legs.size() + " Leg Round Robin " + teasePoints + " Point Teaser by " + combo.getName();
        }
        return description;
    }


    /**
     * Returns an empty list when the slip is null or the chosen selection list (teased or plain)
     * is null or empty; otherwise it makes one leg per selection.
     */
    private List<WHLeg> createLegs(WHBetSlipBasedDataModel betSlip, boolean isATeaser) {
        List<WHLeg> legs = new ArrayList<>();
        if (betSlip != null && (isATeaser || (betSlip.getSelections() != null && ! betSlip.getSelections().isEmpty()))
                && (!isATeaser || ((betSlip.getTeasedSelections() != null) && (!betSlip.getTeasedSelections().isEmpty())))) {
            List<? extends WHBetSlipSelection> allSelections;
            if (isATeaser){
                allSelections = betSlip.getTeasedSelections();
            }else{
                allSelections = betSlip.getSelections();
            }
            for (WHBetSlipSelection selection : allSelections) {
                WHLeg leg = new WHLeg();
                leg.setSelectionId(selection.getSelectionId());
                leg.setBetType(selection.getBetType());
                leg.setBi(String.valueOf(selection.getBi()));
                leg.setLegName(selection.getSelectionName());
                leg.setEventName(selection.getEventName());
                leg.setMarketName(selection.getMarketName());
                leg.setStartAt(selection.getDateStartTime());
                leg.setTeased(isATeaser);
                leg.setTeasedSelectionName(selection.getTeasedSelectionName());
                leg.setMarketType(selection.getMarketType());
                // Original and current line and points start equal; updateTicket later changes
                // only the current values, so the original values keep what was on the slip.
                leg.setOriginalLine(selection.getLine());
                leg.setOriginalLineFormatted(selection.getLineFormatted());
                leg.setOriginalPoints(String.valueOf(selection.getPoints()));
                leg.setOriginPointsFormatted((selection.getPointsFormatted()));
                leg.setLine(selection.getLine());
                leg.setLineFormatted(selection.getLineFormatted());
                leg.setPoints(String.valueOf(selection.getPoints()));
                leg.setPointsFormatted(selection.getPointsFormatted());
                legs.add(leg);
            }
        }
        return legs;
    }

    /**
     * A leg matches when both its bi and its selection id equal the selection's, ignoring case. A
     * leg built from a selection therefore always matches that selection.
     */
    protected List<WHLeg> findMatchingLegs(WHBetSlipSelection selection, List<WHLeg> allLegs) {
        List<WHLeg> legs = new ArrayList<>();
        for (WHLeg leg : allLegs) {
            if (leg.getBi().equalsIgnoreCase(String.valueOf(selection.getBi()))
                    && leg.getSelectionId().equalsIgnoreCase(selection.getSelectionId())) {
                legs.add(leg);
            }
        }
        return legs;
    }


    /**
     * Clearing processing on every ticket makes isStillWaitingForMessages false, so a later
     * message does not wait on these tickets.
     */
    private void markAllTicketsAsFailed() {
        if (tickets != null && ! tickets.isEmpty()) {
            for (WHTicket entry : tickets) {
                entry.setStatus(WHBetPlacementStatus.REJECTED);
                entry.setProcessing(false);
            }
        }
    }

    @Override
    public void messageArrived(String topic, String message) throws Exception {
        Log.i(TAG, this.toString() + " message received on topic: " + topic + " message is: " + message.toString());

        // Each message is JSON for a single placement update, which resolves at most one ticket.
        WHBetPlacementUpdate response = new Gson().fromJson(message.toString(), WHBetPlacementUpdate.class);
        updateTicket(response);
        placeBetMessageDataRefreshListener.dataRefreshDidFinish(TAG);

        // Once no ticket is processing, clearing the pending flag stops the scheduled timeout from
        // cancelling anything.
        if (!isStillWaitingForMessages()) {
            //we have what we need.. unsubscribe from the topic and turn off any timers
            unsubscribeFromBetTopic();
            isPlaceBetPending.getAndSet(false);
        }
    }

    /**
     * Only tickets still processing become TIMED_OUT; tickets already resolved keep their status.
     * The timed-out tickets share one message list.
     */
    protected void cancelPendingBets() {
        unsubscribeFromBetTopic();
        List<String> msgs = new ArrayList<>();
        msgs.add(TIME_OUT_MESSAGE);
        if (tickets != null) {
            for (WHTicket t : tickets) {
                if (!t.isProcessing())
                    continue;
                t.setStatus(WHBetPlacementStatus.TIMED_OUT);
                t.setMessages(msgs);
                t.setProcessing(false);
            }
        }
        placeBetMessageDataRefreshListener.dataRefreshDidFinish(TAG);
    }

    /**
     * A null or empty ticket list counts as not waiting.
     */
    private boolean isStillWaitingForMessages() {
        if (tickets != null && ! tickets.isEmpty()) {
            for (WHTicket ticket : tickets) {
                if (ticket.isProcessing()) {
                    return true;
                }
            }
        }
        return false;
    }

    public void unsubscribeFromBetTopic() {
        List<String> topics = new ArrayList<>();
        topics.add(placeBetTopic);
        WHMessagingClient.shareManager(activity).unsubscribeFromTopics(topics, this);
    }

    /**
     * Finds the first ticket whose key equals the update's selection id or combo key, ignoring
     * case. It copies the update onto that ticket and its legs, then marks the ticket no longer
     * processing.
     */
    protected void updateTicket(WHBetPlacementUpdate betPlacementUpdate) {
        //todo: need better methods for this
        for (WHTicket ticket : tickets) {
            if (ticket.getKey().equalsIgnoreCase(betPlacementUpdate.getSelectionId()) || ticket.getKey().equalsIgnoreCase(betPlacementUpdate.getComboKey())) {
                ticket.setTicketId(betPlacementUpdate.getTicketId());

                // without a ticket id the status reported by the update is used
                if (WHUtility.isEmpty(ticket.getTicketId())) {
                    // valueOf throws IllegalArgumentException when the status text is not the
                    // exact name of a WHBetPlacementStatus constant.
                    ticket.setStatus(WHBetPlacementStatus.valueOf(betPlacementUpdate.getStatus()));
                } else {
                    ticket.setStatus(WHBetPlacementStatus.ACCEPTED);
                }

                ticket.setTicketedAt(betPlacementUpdate.getTicketedAt());
                // The estimated payout is kept when the update carries no payoff.
                if (!WHUtility.isEmpty(betPlacementUpdate.getPayoff())) {
                    ticket.setTotalPayout(betPlacementUpdate.getPayoff());
                }
                // A message is added only for tickets that were not accepted.
                if (ticket.getStatus() != WHBetPlacementStatus.ACCEPTED)
                    ticket.addMessage(betPlacementUpdate.getMessage());

                for (WHBetPlacementSelection selection : betPlacementUpdate.getSelections()) {
                    for (WHLeg leg : ticket.getLegs()) {
                        // Legs are matched by bi and bet type, ignoring case, and receive the line
                        // and points the bet was actually placed at.
                        if (leg.getBi().equalsIgnoreCase(selection.getBi()) && leg.getBetType().equalsIgnoreCase(selection.getBetType())) {
                            leg.setLine(selection.getLine());
                            leg.setLineFormatted(selection.getLineFormatted());
                            leg.setPoints(selection.getPoints());
                            leg.setPointsFormatted(selection.getPointsFormatted());
                        }
                    }
                }


                //todo: need to update ticket based off legs

                ticket.setProcessing(false);
                // Returning here means only the first matching ticket is updated.
                return;
            }
        }
        Log.e(TAG, "didn't find matching ticket for " + betPlacementUpdate.getSelectionId());
    }

    public boolean isHasErrors() {
        return hasErrors;
    }

    public List<WHTicket> getTickets() {
        return tickets;
    }

    public List<String> getErrorMessages() {
        return errorMessages;
    }

    /**
     * Lets a subclass preset the tickets that updates and timeouts act on, without going through
     * placeBet.
     */
    protected void setTickets(List<WHTicket> tickets){
        this.tickets = tickets;
    }

    protected void setPlaceBetMessageDataRefreshListener(WHDataRefreshListener placeBetMessageDataRefreshListener){
        this.placeBetMessageDataRefreshListener = placeBetMessageDataRefreshListener;
    }
}
