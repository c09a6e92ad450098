/*
 * Places a bet slip by pairing an HTTP POST with a messaging subscription on the topic
 * "bets/<eTag>". placeBet schedules a timeout, subscribes, and only after the subscription
 * succeeds sends the POST. A 202 reply means accepted for processing, and per-ticket results
 * arrive later through messageArrived. Before posting, the slip is turned into a local list of
 * WHTicket objects (one per straight wager, one for the first parlay, one per round robin), each
 * PENDING and processing. Each message settles one ticket. When none are left processing, the
 * topic is dropped and the pending flag cleared; if the Handler timeout fires first, leftover
 * tickets become TIMED_OUT.
 */
package com.wh.us.model.betslip;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.google.gson.Gson;
import com.wh.us.activities.WHParlayCardPlaceBetFragment;
import com.wh.us.interfaces.WHDataRefreshListener;
import com.wh.us.interfaces.WHMessagingActionListener;
import com.wh.us.interfaces.WHMessagingListener;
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

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class WHBetSlipPlaceBet extends WHBaseRepository implements WHMessagingListener {

    public static String TAG = "WHBetSlipPlaceBet";

    /**
     * True from just before the POST until a message settles the last processing ticket; the
     * timeout runnable reads it to decide whether to cancel.
     */
    private AtomicBoolean isPlaceBetPending = new AtomicBoolean();
    /**
     * Becomes the single message on every ticket that cancelPendingBets flips to TIMED_OUT.
     */
    protected String TIME_OUT_MESSAGE = "Unable to place bet. Please try again.";

    /**
     * Set when subscribing fails, when the POST returns anything but 202, or when a REJECTED
     * update arrives while the UI listener is exactly WHParlayCardPlaceBetFragment.
     */
    private boolean hasErrors;
    /**
     * Rebuilt on each POST; updateTicket, cancelPendingBets and isStillWaitingForMessages all work
     * on this same list.
     */
    private List<WHTicket> tickets = new ArrayList<>();
    private List<String> errorMessages = new ArrayList<>();

    /**
     * The UI listener is told after every message and on timeout, while the inherited
     * dataRefreshListener receives the early 400 error and the subscribe failure.
     */
    private WHDataRefreshListener placeBetMessageDataRefreshListener;
    private WHBetPlacementUpdate betPlacementUpdate;
    /**
     * Kept so unsubscribeFromBetTopic can remove the same topic later.
     */
    private String placeBetTopic;

    public WHBetSlipPlaceBet(Activity activity, WHDataRefreshListener dataRefreshListener) {
        super(activity, dataRefreshListener);
        // The bets URL is fixed at construction, so later environment changes do not move an
        // existing instance.
        setUrl(getEndpoint());
    }

    /**
     * Creates new tickets and attempts to place the bet via the server api
     * @param betSlop containing the bets
     * @param uiDataRefreshListener used to update / refresh UI if need be
     */
    public void placeBet(final WHBetSlipBasedDataModel betSlop, final WHDataRefreshListener uiDataRefreshListener, Handler mHandler) {

        // A null slip or empty eTag stops here with code 400, before any timeout is scheduled or
        // topic subscribed, because the eTag both names the topic and goes in the request header.
        if (betSlop == null || WHUtility.isEmpty(betSlop.geteTag())) {
            Log.e(TAG, "Attempting to place bet with a null bet slip");

            dataRefreshListener.dataRefreshWithError(400, TAG);
            return;
        }

        // Keep track of this topic as we receive the messages
        this.placeBetTopic = "bets/" + betSlop.geteTag();
        // Stored for use by messageArrived and cancelPendingBets, which run later on other
        // callbacks.
        this.placeBetMessageDataRefreshListener = uiDataRefreshListener;

        // After the specified timeout, cancel anything that's left pending
        scheduleTimeout(mHandler);

        // The POST is sent only from onSuccess, so the subscription is live before the server can
        // publish results and no ticket message can arrive unheard.
        WHMessagingClient.shareManager(activity).subscribeToTopic(placeBetTopic,
            this, new WHMessagingActionListener() {
                @Override
                public void onSuccess(List<String> topics) {
                    Log.i(TAG, "successfully subscribed to topic: " + placeBetTopic);

                    performPlaceBetRequest(betSlop);
                }

                @Override
                public void onFailure(List<String> topics, Throwable ex) {
                    Log.e(TAG, "Failed to subscribe to bet placement topic: " + placeBetTopic, ex);
                    // On subscribe failure nothing is posted and isPlaceBetPending stays false, so
                    // the already scheduled timeout finds nothing pending and does nothing.
                    hasErrors = true;
                    dataRefreshListener.dataRefreshDidFinish(TAG);
                }
        });

    }

    private void scheduleTimeout(Handler mHandler) {
        // The delay is already in milliseconds, so a 30 second setting waits 30000 ms. When it fires,
        // it cancels only if a request is still pending. The flag is cleared once every ticket has
        // stopped processing.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Checking the flag lets a late timeout be a no-op once every ticket has been
                // settled by messages.
                if (isPlaceBetPending.get()) {
                    cancelPendingBets();
                }
            }
        }, WHEnvironmentManager.shared().getBetPlacementTimeoutSeconds());
    }

    /**
     * Note: this needs to be called after subscribing to the message topic
     */
    private void performPlaceBetRequest(WHBetSlipBasedDataModel betSlop) {
        // Set before the headers and POST so a timeout firing during the request still treats it
        // as pending.
        isPlaceBetPending.getAndSet(true);

        addHeader(WHAPIHelper.getSessionToken(activity));
        // The slip's eTag is sent as If-None-Match, the same value that names the result topic.
        addHeader("If-None-Match", betSlop.geteTag());

        // The position id header is added only when a pre-locate cache key URL is configured.
        if (WHEnvironmentManager.shared().getPreLocateCacheKeyUrl() != null) {
            addHeader("X-WHUS-Position-Id", WHEnvironmentManager.shared().getPrelocatePositionId());
        }

        // Without 202 as an allowed status, the base repository would not hand the normal accepted
        // reply to parseData as a success.
        addAllowedStatusCode(202);
        // Tickets must exist before posting, because updateTicket matches incoming messages
        // against this list by key.
        tickets = createTicket(betSlop);

        Log.i("BETX", TAG + " performPlaceBetRequest");

        postData(betSlop.getBetSlipJson());
    }

    protected String getEndpoint() {
        return WHExternalEndpoint.BETS.uri(WHEnvironmentManager.shared().getBetsBaseUrl());
    }

    @Override
    protected void parseData(int statusCode, String rawJSONOrScrubbedHTML) {
        Log.i(TAG, "rawJsonData: " + rawJSONOrScrubbedHTML);
        // 202 leaves tickets PENDING and processing; their final state comes only from messages or
        // the timeout.
        if (statusCode == 202) {
            // We have success on a bet place but we still need to wait for
            // the message to come back with ticket data on it.
            return;
        }

        Log.e(TAG, "Error received while placing bet", null);
        // Any other status fails the whole slip, so every ticket becomes REJECTED and stops
        // processing.
        hasErrors = true;

        // If we received an error, mark all the tickets as failed.
        markAllTicketsAsFailed();
    }

    private List<WHTicket> createTicket(WHBetSlipBasedDataModel betSlop) {

        List<WHTicket> ticks = new ArrayList<>();
        // Both leg sets are built up front: untreased legs serve straight bets, and combos pick
        // one set by the slip's teased flag.
        List<WHLeg> legs = createLegs(betSlop, false);
        List<WHLeg> teasedLegs = createLegs(betSlop, true);

        // Straight Bets
        for(WHBetSlipSelection s : betSlop.getSelections()) {

            // Double.parseDouble throws NumberFormatException on a null or non-numeric wager,
            // which would end ticket creation; a zero wager is skipped, so no ticket waits for a
            // message.
            double wager = Double.parseDouble(s.getWager());
            if (wager == 0)
                continue;

            WHTicket t = new WHTicket();
            t.setStatus(WHBetPlacementStatus.PENDING);
            t.setProcessing(true);
            t.setTotalStake(s.getWager());
            t.setTotalPayout(s.getPayout());
            String wagerString = WHUtility.forceTwoDecimalPlacesAndAddFinancialCommas(s.getWager(), false);
            t.setDescription(wagerString + " Straight Bet");
            // Straight tickets are keyed by selection id, which updateTicket compares with the
            // update's selectionId.
            t.setKey(s.getSelectionId());
            t.setLegs(findMatchingLegs(s, legs));
            t.setWager(s.getWager());
            ticks.add(t);
        }

        // Parlay bet; only the first parlay is placed.
        if (betSlop.getParlays() != null && betSlop.getParlays().size() >= 1) {
            // Only index 0 of the parlays list is read, and it becomes a ticket only for a wager
            // above zero.
            double wager = Double.parseDouble(betSlop.getParlays().get(0).getWager());
            if (wager > 0) {
                ticks.add(createComboTicket(betSlop, betSlop.getParlays().get(0), betSlop.teased ? teasedLegs : legs));
            }
        }

        // Round Robins
        if (betSlop.getRoundRobins() != null && !betSlop.getRoundRobins().isEmpty()) {
            // Each round robin with a nonzero wager becomes its own combo ticket keyed by its
            // combo key.
            for (WHCombo parlay : betSlop.getRoundRobins()) {
                double wager = Double.parseDouble(parlay.getWager());
                if (wager == 0)
                    continue;
                ticks.add(createComboTicket(betSlop, parlay, betSlop.teased ? teasedLegs : legs));
            }
        }

        return ticks;
    }

    /**
     * Builds a PENDING, processing ticket for a parlay or round robin, using its total stake
     * rather than the per-bet wager as the stake.
     */
    private WHTicket createComboTicket(WHBetSlipBasedDataModel betSlip, WHCombo parlay, List<WHLeg> legs)
    {
        WHTicket t = new WHTicket();
        t.setStatus(WHBetPlacementStatus.PENDING);
        t.setProcessing(true);
        t.setTotalStake(parlay.getTotalStake());
        t.setTotalPayout(parlay.getPayout());
        t.setKey(parlay.getKey());
        t.setDescription(buildComboDescription(betSlip, parlay, legs));
        // The same legs list instance is given to every combo ticket, so a leg update made for one
        // combo is visible on every other combo sharing it.
        t.setLegs(legs);
        t.setWager(parlay.getWager());
        return t;
    }

    /**
     * For example, a non-teased combo named "Parlay" with 3 legs reads "<stake> 3 Leg Parlay",
     * while one named "2s" reads "<stake> 3 Leg Round Robin Parlay by 2s"; teased slips use the
     * teaser wording instead.
     */
    protected String buildComboDescription(WHBetSlipBasedDataModel betSlip, WHCombo combo, List<WHLeg> legs) {
        String forceWager = WHUtility.forceTwoDecimalPlacesAndAddFinancialCommas(combo.getTotalStake(), false);

        String reportDescription;
        if (betSlip.teased) {
            String betDescription = buildTeaserBetDescription(betSlip, combo, legs);
            reportDescription = forceWager + " " + betDescription;
        } else {
            if (combo.getName().equalsIgnoreCase("Parlay")) {
                reportDescription = forceWager + " " + legs.size() + " Leg Parlay";
            }
            else {
                reportDescription = forceWager + " " + legs.size() + " Leg Round Robin Parlay by " + combo.getName();
            }
        }

        return reportDescription;
    }

    private String buildTeaserBetDescription(WHBetSlipBasedDataModel betSlip, WHCombo combo, List<WHLeg> legs) {
        String betDescription;
        String teaserPoints = "";
        // Takes the first teaser whose level equals the slip's tease level. Points containing
        // "and" become "mixed", otherwise the plus sign is stripped. If no level matches,
        // teaserPoints stays empty.
        for (WHTeaser teaser: betSlip.getTeasers()) {
            if (!betSlip.getTeaseLevel().equals(teaser.getLevel())) continue;
            teaserPoints = (teaser.getPoints().contains("and"))? "mixed":teaser.getPoints().replace("+","");
            break;
        }

        if (combo.getName().equalsIgnoreCase("Parlay")) {
            betDescription = legs.size() + " Leg " + teaserPoints + " Point Teaser";
        }
        else {
            betDescription = legs.size() + " Leg Round Robin " + teaserPoints + " Point Teaser by " + combo.getName();
        }


        return betDescription;
    }

    /**
     * Returns an empty list for a null slip or an empty selection list of the requested kind, so
     * callers never get null.
     */
    private List<WHLeg> createLegs(WHBetSlipBasedDataModel betSlip, boolean teased) {
        List<WHLeg> legs = new ArrayList<>();

        if (betSlip == null)
            return legs;

        if (teased) {
            if (betSlip.getTeasedSelections() == null || betSlip.getTeasedSelections().isEmpty()) {
                return legs;
            }
        } else {
            if (betSlip.getSelections() == null || betSlip.getSelections().isEmpty()) {
                return legs;
            }
        }

        List<WHBetSlipSelection> selctions;

        if (teased)
            selctions = betSlip.getTeasedSelections();
        else
            selctions = betSlip.getSelections();

        for(WHBetSlipSelection s : selctions) {
            WHLeg leg = new WHLeg();
            leg.setSelectionId(s.getSelectionId());
            leg.setBetType(s.getBetType());
            leg.setBi(String.valueOf(s.getBi()));
            leg.setLegName(s.getSelectionName());
            leg.setEventName(s.getEventName());
            leg.setMarketName(s.getMarketName());
            leg.setStartAt(s.getDateStartTime());

            leg.setTeased(teased);
            leg.setTeasedSelectionName(s.getTeasedSelectionName());

            leg.setMarketType(s.getMarketType());
            leg.setOriginalLine(s.getLine());
            leg.setOriginalLineFormatted(s.getLineFormatted());
            // Points are stored as strings through String.valueOf, matching the string points that
            // update messages later write.
            leg.setOriginalPoints(String.valueOf(s.getPoints()));
            leg.setOriginPointsFormatted(s.getPointsFormatted());

            // since these might have already received an update we
            // will set them with the original value now and they will
            // receive the update once we receive a ticket from the server.
            leg.setLine(s.getLine());
            leg.setLineFormatted(s.getLineFormatted());
            leg.setPoints(String.valueOf(s.getPoints()));
            leg.setPointsFormatted(s.getPointsFormatted());

            // The teased selection name is saved as a baseline; updateTicket compares it with the
            // placed points and rebuilds the teased name from it.
            if (WHUtility.isEmpty(leg.getOriginalTeasedSelectionName())) {
                leg.setOriginalTeasedSelectionName(s.getTeasedSelectionName());
            }

            legs.add(leg);
        }

        return legs;
    }

    /**
     * A leg belongs to a straight bet only if both its bi and its selection id match, compared
     * without regard to case.
     */
    protected List<WHLeg> findMatchingLegs(WHBetSlipSelection s, List<WHLeg> legs) {
        List<WHLeg> finalLegs = new ArrayList<>();
        for(WHLeg leg: legs) {
            if (!leg.getBi().equalsIgnoreCase(String.valueOf(s.getBi()))) continue;
            if (!leg.getSelectionId().equalsIgnoreCase(s.getSelectionId())) continue;
            finalLegs.add(leg);
        }

        return finalLegs;
    }

    /**
     * Used after a failed POST; an empty or null ticket list makes this a no-op.
     */
    private void markAllTicketsAsFailed() {
        if (tickets == null || tickets.isEmpty())
            return;

        for (WHTicket t : tickets) {
            t.setStatus(WHBetPlacementStatus.REJECTED);
            t.setProcessing(false);
        }
    }

    @Override
    public void messageArrived(String topicName, String msgText) throws Exception {
        // Each message is parsed with Gson into a WHBetPlacementUpdate and applied to one ticket.
        // The UI is refreshed after every message, not only the last.
        Log.i(TAG, toString() + " message received on topic: " + topicName + " message is: " + msgText.toString());
        betPlacementUpdate = new Gson().fromJson(msgText.toString(), WHBetPlacementUpdate.class);

        updateTicket(betPlacementUpdate);
        placeBetMessageDataRefreshListener.dataRefreshDidFinish(TAG);

        // Once no ticket is still processing, the topic is dropped and the pending flag cleared,
        // so the timeout will skip cancelling.
        if(!isStillWaitingForMessages()) {
            unsubscribeFromBetTopic();
            isPlaceBetPending.getAndSet(false);
        }

    }

    /**
     * Unsubscribes first so messages arriving after the timeout no longer reach messageArrived.
     * Only tickets still processing become TIMED_OUT, leaving settled tickets as they are.
     */
    protected void cancelPendingBets() {
        unsubscribeFromBetTopic();
        List<String> message = new ArrayList<>();
        message.add(TIME_OUT_MESSAGE);

        if (tickets != null) {
            for (WHTicket t : tickets) {
                if (!t.isProcessing())
                    continue;
                t.setStatus(WHBetPlacementStatus.TIMED_OUT);
                t.setMessages(message);
                t.setProcessing(false);
            }
        }

        placeBetMessageDataRefreshListener.dataRefreshDidFinish(TAG);

    }

    /**
     * An empty or null ticket list counts as finished, so a slip that produced no tickets stops
     * waiting after its first message.
     */
    private boolean isStillWaitingForMessages() {
        if (tickets == null || tickets.isEmpty())
            return false;

        for (WHTicket t : tickets) {
            if (t.isProcessing()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Removes only the topic from the latest placeBet call.
     */
    public void unsubscribeFromBetTopic() {
        List<String> topics = new ArrayList<>();
        topics.add(placeBetTopic);
        WHMessagingClient.shareManager(activity).unsubscribeFromTopics(topics, this);
    }

    protected void updateTicket(WHBetPlacementUpdate betPlacementUpdate) {

        // An exact class comparison, so a subclass of WHParlayCardPlaceBetFragment does not set
        // hasErrors here.
        if (placeBetMessageDataRefreshListener.getClass() == WHParlayCardPlaceBetFragment.class) {
            if (betPlacementUpdate.getStatus().equalsIgnoreCase("REJECTED")) {
                hasErrors = true;
            }

        }

        for (WHTicket t : tickets) {
            // A ticket matches on either the update's selection id (straight bets) or its combo
            // key (parlays and round robins).
            if (t.getKey().equalsIgnoreCase(betPlacementUpdate.getSelectionId()) ||
                    t.getKey().equalsIgnoreCase(betPlacementUpdate.getComboKey())) {
                t.setTicketId(betPlacementUpdate.getTicketId());

                // If there is a ticket ID, assume that it was accepted.
                if (WHUtility.isEmpty(t.getTicketId())) {
                    t.setStatus(WHBetPlacementStatus.valueOf(betPlacementUpdate.getStatus()));
                } else {
                    t.setStatus(WHBetPlacementStatus.ACCEPTED);
                }

                t.setTicketedAt(betPlacementUpdate.getTicketedAt());
                if (!WHUtility.isEmpty(betPlacementUpdate.getPayoff()))
                    t.setTotalPayout(betPlacementUpdate.getPayoff());
                // The server message is kept only on tickets that were not accepted.
                if (t.getStatus() != WHBetPlacementStatus.ACCEPTED) {
                    t.addMessage(betPlacementUpdate.getMessage());
                }

                // Update each leg
                for(WHBetPlacementSelection s: betPlacementUpdate.getSelections()) {
                    for(WHLeg l: t.getLegs()) {
                        if (!l.getBi().equalsIgnoreCase(s.getBi())) continue;
                        if (!l.getBetType().equalsIgnoreCase(s.getBetType())) continue;

                        // found the leg. Go ahead and update line / points to what they were when they actually place bet
                        l.setLine(s.getLine());
                        l.setLineFormatted(s.getLineFormatted());
                        l.setPoints(s.getPoints());
                        l.setPointsFormatted(s.getPointsFormatted());

                        if (l.isTeased()) {

                            // The teased name is rebuilt only when the placed formatted points no
                            // longer appear in the original teased name.
                            if (!l.getOriginalTeasedSelectionName().contains(l.getPointsFormatted())) {
                                String originalTease = l.getOriginalTeasedSelectionName();
                                String newPointsAdded = getUpdatedNewPoints(l, s);
                                l.setTeasedSelectionName(originalTease + newPointsAdded);
                                l.setFinalTeasedName(originalTease + newPointsAdded);

                                l.setTeasedSelectionName(l.getOriginalTeasedSelectionName() + " to " + s.getPointsFormatted());
                            }

                        }

                    }
                }

                // Clearing processing here is what lets isStillWaitingForMessages end the wait and
                // stops the timeout from touching this ticket.
                t.setProcessing(false);

                // Only the first matching ticket is updated per message.
                return;
            }
        }

        // An update that matches no ticket leaves every ticket unchanged, so they keep processing
        // until other messages or the timeout settle them.
        Log.e(TAG, "didn't find matching ticket for " + betPlacementUpdate.getSelectionId());
    }

    /**
     * Expects an original teased name like "Team (+3 → +9)": the parentheses split it to "+3 →
     * +9", giving start 3 and end 9. With placed points 9.5, the new start is 3 + (9.5 − 9) = 3.5,
     * returned as " to (+3½ → <formatted points>)".
     */
    private String getUpdatedNewPoints(WHLeg originalLeg, WHBetPlacementSelection s) {
        String originalPoints = originalLeg.getOriginalTeasedSelectionName();

        originalPoints = originalPoints.replace(")", "").replace("(","_");
        String[] segs = originalPoints.split("_");
        originalPoints = segs[1];

        String[] withBreaks = originalPoints.split(" → ");
        String startPoint = withBreaks[0];
        String endPoint = withBreaks[1];
        startPoint = startPoint.replace("½",".5");

        endPoint = endPoint.replace("½",".5");

        float fstartPoint = 0;
        try {
            // A start, end or placed value that fails to parse is left at 0, and the start and end
            // failures print a stack trace.
            fstartPoint = Float.valueOf(startPoint);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        float fendPoint = 0;
        try {
            fendPoint = Float.valueOf(endPoint);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        float newPoints = 0;
        try {
            newPoints = Float.valueOf(s.getPoints());
        } catch (Exception ex) {

        }

        // Moves the teased start by the same amount the line moved between the original and the
        // placed points.
        float updatedNewPoints = (fstartPoint + (newPoints - fendPoint));

        // Negative values already carry their minus sign
        String sUpdatedNewPoints = updatedNewPoints + "";
        if (updatedNewPoints > 0)
            sUpdatedNewPoints = "+" + sUpdatedNewPoints;
        else if (updatedNewPoints == 0) {
            // A zero result shows as "PICK" except for TOT bets, where "0.0" ends up as "0".
            if (!originalLeg.getBetType().equalsIgnoreCase("TOT")) {
                sUpdatedNewPoints = "PICK";
            }
        }

        // Turns ".5" into the half sign and drops ".0", so 3.5 becomes "3½" and 4.0 becomes "4".
        sUpdatedNewPoints = sUpdatedNewPoints.replace(".5", "½");
        sUpdatedNewPoints = sUpdatedNewPoints.replace(".0", "");

        String updateText = " to (" + sUpdatedNewPoints + " → " + s.getPointsFormatted() + ")";

        return updateText;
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

    protected void setTickets(List<WHTicket> tickets) {
        this.tickets = tickets;
    }

    public WHBetPlacementUpdate getBetPlacementUpdate() {
        return betPlacementUpdate;
    }

    protected void setPlaceBetMessageDataRefreshListener(WHDataRefreshListener placeBetMessageDataRefreshListener) {
        this.placeBetMessageDataRefreshListener = placeBetMessageDataRefreshListener;
    }


    /**
     * Returns the error string held by the base repository.
     */
    public String getPlaceBetError() {
        return getErrorString();
    }
}
