/*
 * Shows the outcome of a bet slip submission as a list of tickets and lets the user retry tickets
 * whose line moved. Each time the tickets change, updatedTicketStatusLayout shows a pending dialog
 * and starts a stateless bet slip request for every MISMATCH ticket. Once no ticket is processing,
 * it sets the header to a success or warning state, enables the close button, clears the stateful
 * bet slip and vibrates. Stateless responses arrive in dataRefreshDidFinish and are filed by
 * ticket key in retryBetSlips. A yes click places the filed slip, and the place-bet response is
 * merged into tickets before the header and adapter refresh.
 */
package com.wh.us.activities;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.awi.cbscore.R;
import com.wh.us.activities.base.WHBaseFragment;
import com.wh.us.adapter.WHBetSlipReceiptAdapter;
import com.wh.us.interfaces.WHDataRefreshListener;
import com.wh.us.interfaces.WHSelectionOnClickListener;
import com.wh.us.model.betslip.WHBetSlipBasedDataModel;
import com.wh.us.model.betslip.WHBetSlipPlaceBet;
import com.wh.us.model.betslip.WHBetSlipSelection;
import com.wh.us.model.betslip.WHBetSlipStatefulUpdater;
import com.wh.us.model.betslip.WHBetSlipStatelessUpdater;
import com.wh.us.model.manager.WHProgressDialogManager;
import com.wh.us.model.object.WHBetPlacementStatus;
import com.wh.us.model.object.WHCombo;
import com.wh.us.model.object.WHLeg;
import com.wh.us.model.object.WHTicket;
import com.wh.us.model.object.betslip.WHBetSlipComboSelections;
import com.wh.us.model.object.betslip.WHBetSlipRequest;
import com.wh.us.model.object.betslip.WHBetSlipSingleSelection;
import com.wh.us.utils.WHUtility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class WHBetSlipReceiptFragment extends WHBaseFragment implements WHDataRefreshListener, WHSelectionOnClickListener {

    /**
     * Tickets shown by the adapter and counted by every status method; replaced as a whole when a
     * retry response is merged.
     */
    private List<WHTicket> tickets;
    private WHBetSlipReceiptAdapter adapter;
    private Button betSlipCloseButton;
    private RelativeLayout betSlipWarningIconLayout;
    private ImageView betSlipWarningIcon;
    private TextView betSlipReceiptWarningTitle;
    private TextView betSlipReceiptWarningContent;

    /**
     * Holds the user's bet slip; its request is the template for retries, and it is cleared once
     * no ticket is processing.
     */
    private WHBetSlipStatefulUpdater betSlipStatefulUpdater;
    /**
     * Template that getRetryBetSlipRequest deep-copies for each retried ticket, so retries never
     * change the stored request.
     */
    private WHBetSlipRequest originalBetSlipRequest;
    /**
     * One updater per retry request still waiting to be filed; persistRetryBetSlips removes an
     * updater once its slip is filed under a ticket key.
     */
    private List<WHBetSlipStatelessUpdater> betSlipStatelessUpdaters;
    /**
     * Retry slips keyed by ticket key; a key gets an empty model when a retry is requested, and
     * the key is replaced by the response slip once that arrives.
     */
    private Map<String, WHBetSlipBasedDataModel> retryBetSlips;
    /**
     * Set only when the user accepts a retry; dataRefreshWithError uses it to tell a failed retry
     * apart from other errors.
     */
    private WHBetSlipPlaceBet betSlipRetryPlaceBet;

    private RecyclerView recyclerView;

    /**
     * Thread-safe collections, because retry updaters add entries and report back through
     * callbacks while the fragment also reads them.
     */
    public WHBetSlipReceiptFragment(){
        betSlipStatelessUpdaters = Collections.synchronizedList(new ArrayList<>());
        retryBetSlips = new ConcurrentHashMap<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each field is created only when still null, so values given through the setters before
        // onCreate are kept.
        if(betSlipStatefulUpdater == null)
            betSlipStatefulUpdater = new WHBetSlipStatefulUpdater(getActivity(), this);
        if(originalBetSlipRequest == null)
            originalBetSlipRequest = betSlipStatefulUpdater.getBetSlipRequest();
        if(tickets == null)
            tickets = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        adapter = new WHBetSlipReceiptAdapter(getActivity(), tickets);
        adapter.setSelectionOnClickListener(this);

        View view = inflater.inflate(R.layout.fragment_wh_receipt, container, false);


        betSlipWarningIconLayout = view.findViewById(R.id.betSlipWarningIconLayout);
        betSlipWarningIcon = view.findViewById(R.id.betSlipWarningIcon);
        betSlipReceiptWarningTitle = view.findViewById(R.id.betSlipReceiptWarningTitle);
        betSlipReceiptWarningContent = view.findViewById(R.id.betSlipReceiptWarningContent);

        // Picks the plural wait message when more than one ticket was submitted, the singular one
        // otherwise.
        if(tickets != null) {
            if (tickets.size() > 1)
                betSlipReceiptWarningContent.setText(getActivity().getString(R.string.pleas_wait_bets_slip_message));
            else
                betSlipReceiptWarningContent.setText(getActivity().getString(R.string.pleas_wait_bet_slip_message));
        }

        betSlipCloseButton = view.findViewById(R.id.betSlipCloseButton);
        betSlipCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing resets and closes the right drawer, then starts the accounting process
                // on the hosting activity.
                if(getActivity() != null){
                    ((WHBaseActivity)getActivity()).resetRightDrawerDisplayFragment();
                    ((WHBaseActivity)getActivity()).closeRightDrawer();
                    ((WHBaseActivity)getActivity()).startAccountingProcess();
                }
            }
        });
        // Stays disabled until updatedTicketStatusLayout finds that no ticket is still processing.
        betSlipCloseButton.setEnabled(false);

        updatedTicketStatusLayout();
        
        recyclerView = view.findViewById(R.id.ticketsList);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        return view;
    }

    /**
     * Merges the tickets returned by a retry into the current list, keeping the current order.
     * Each ticket with a case-insensitive key match is replaced by the returned ticket, after its
     * original leg data has been copied over; other tickets stay as they are. A returned ticket
     * with no match in the list is dropped.
     */
    protected void updateRetryTicketsFromPlaceBet(){
        if(betSlipRetryPlaceBet == null)
            return;

        List<WHTicket> serviceTickets = betSlipRetryPlaceBet.getTickets();
        if(serviceTickets == null){
            Log.e(TAG, "No updated tickets found!");
            return;
        }

        if(tickets == null) {
            // With no current list, the returned tickets are taken as they are and no leg data is
            // copied.
            tickets = serviceTickets;
        } else {
            List<WHTicket> newTickets = new ArrayList<>();

            boolean found;
            for(WHTicket ticket : tickets){
                found = false;
                for(WHTicket serviceTicket : serviceTickets){
                    if(ticket.getKey().equalsIgnoreCase(serviceTicket.getKey())){
                        updateLegsFromPlaceBet(ticket, serviceTicket);
                        newTickets.add(serviceTicket);
                        found = true;
                        break;
                    }
                }
                if(!found)
                    newTickets.add(ticket);
            }

            tickets = newTickets;
        }
    }

    /**
     * Copies the original line, points and teased names from the legs of the original ticket
     * onto the matching legs (same bi and bet type) of the ticket returned by the retry.
     */
    protected void updateLegsFromPlaceBet(WHTicket originalTicket, WHTicket serviceTicket){
        // Every pair of legs is compared, so a returned leg gets the data of the last original leg
        // that matches both keys.
        for(WHLeg leg : originalTicket.getLegs()){
            for(WHLeg serviceLeg : serviceTicket.getLegs()){
                if(leg.getBi().equalsIgnoreCase(serviceLeg.getBi()) && leg.getBetType().equalsIgnoreCase(serviceLeg.getBetType())){
                    serviceLeg.setOriginPointsFormatted(leg.getOriginPointsFormatted());
                    serviceLeg.setOriginalPoints(String.valueOf(leg.getOriginalPoints()));
                    serviceLeg.setOriginalLineFormatted(leg.getOriginalLineFormatted());
                    serviceLeg.setOriginalLine(leg.getOriginalLine());
                    serviceLeg.setFinalTeasedName(leg.getFinalTeasedName());
                    serviceLeg.setOriginalTeasedSelectionName(leg.getOriginalTeasedSelectionName());
                }
            }
        }
    }

    /**
     * Refreshes the header from the ticket statuses and stops early while any ticket is still
     * processing. Example with 3 tickets: 2 ACCEPTED and 1 REJECTED gives the warning style and
     * "Completed: 2" with the plural text; 3 ACCEPTED gives the green tick and the thank-you text.
     */
    private void updatedTicketStatusLayout(){
        if(tickets == null || tickets.isEmpty())
            return;

        // The dialog is shown or updated before the loop, so the pending count is visible even
        // when the method returns early.
        showPendingDialog();

        boolean pending = false;

        int acceptedSelection = 0;
        for(WHTicket ticket : tickets){
            if(ticket.isProcessing())
                pending = true;

            if(WHBetPlacementStatus.ACCEPTED == ticket.getStatus()){
                acceptedSelection ++;
            } else if(WHBetPlacementStatus.MISMATCH == ticket.getStatus()){
                // A retry request is started for each MISMATCH ticket on every pass, including
                // passes that return early because another ticket is still pending.
                loadRetryBetSlip(ticket);
            }
        }

        if(pending){
            return;
        }

        // Any ticket that is not ACCEPTED, such as one REJECTED or one waiting on a retry, gives
        // the warning style.
        if(acceptedSelection != tickets.size()){
            betSlipWarningIconLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_background_warning));
            betSlipWarningIcon.setImageResource(R.drawable.pending);
            betSlipReceiptWarningTitle.setTextColor(getResources().getColor(R.color.betSlipWarningTextColor));
            betSlipReceiptWarningContent.setTextColor(getResources().getColor(R.color.betSlipWarningTextColor));
            betSlipReceiptWarningContent.setBackgroundColor(getResources().getColor(R.color.betSlipWarningTextColorBackground));
            betSlipReceiptWarningContent.setText(R.string.bet_slip_receipt_warning);

        } else if (acceptedSelection > 0 && acceptedSelection == tickets.size()){
            betSlipWarningIconLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_background_green));
            betSlipWarningIcon.setImageResource(R.drawable.tick);
            betSlipReceiptWarningTitle.setTextColor(getResources().getColor(R.color.textGreen));
            betSlipReceiptWarningContent.setTextColor(getResources().getColor(R.color.black));
            betSlipReceiptWarningContent.setBackgroundColor(getResources().getColor(R.color.white));
            betSlipReceiptWarningContent.setText(R.string.bet_slip_receipt_thanks_you);
        }

        // The singular text is used only when exactly one wager was accepted; zero or several use
        // the plural.
        String string = acceptedSelection == 1 ? getActivity().getString(R.string.bet_slip_receipt_wager_placed) : getActivity().getString(R.string.bet_slip_receipt_wagers_placed);
        betSlipReceiptWarningTitle.setText("Completed: " + acceptedSelection + " " + string);

        betSlipCloseButton.setEnabled(true);

        WHProgressDialogManager.shareDialogManager((WHBaseActivity) getActivity()).dismissDialog();

        // The stateful slip is cleared only once nothing is processing, so an early return leaves
        // the user's selections in place.
        betSlipStatefulUpdater.clearBetSlip();

        Vibrator v = (Vibrator)getActivity().getSystemService(Context.VIBRATOR_SERVICE);

        // VibrationEffect exists from API 26 (O); older devices use the long-based vibrate
        // overload with the same 500 ms.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            v.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            v.vibrate(500);
        }
    }

    /**
     * Keeps one non-cancelable progress dialog and updates its text when it is already showing,
     * rather than opening a second one.
     */
    private void showPendingDialog(){
        String updatedMessage = getDialogPendingMessage();
        WHProgressDialogManager.shareDialogManager((WHBaseActivity) getActivity()).setDialogCancelable(false);

        if (WHProgressDialogManager.shareDialogManager((WHBaseActivity) getActivity()).isDialogShowing()){
            WHProgressDialogManager.shareDialogManager((WHBaseActivity) getActivity()).updateDialogMessage(updatedMessage);
        } else {
            WHProgressDialogManager.shareDialogManager((WHBaseActivity) getActivity()).displayDialog(updatedMessage);
        }
    }

    /**
     * Gives null when the fragment has no activity. Example: 3 tickets with 1 still processing
     * gives "Pending: 2 of 3" followed by the plural wagers text.
     */
    private String getDialogPendingMessage(){
        if(getActivity() == null)
            return null;
        return "Pending: " + getCompletedWagerCount() + " of " + tickets.size() + " "
                + getActivity().getString(R.string.bet_slip_receipt_wagers_placed);
    }

    /**
     * Counts tickets whose processing has finished, whatever their status.
     */
    public int getCompletedWagerCount(){
        int count = 0;
        for(WHTicket ticket : tickets){
            if(!ticket.isProcessing())
                count ++;
        }
        return count;
    }

    /**
     * Starts a stateless request for this ticket's slip alone. The containsKey check keeps a slip
     * already filed under the key when the layout runs again.
     */
    private void loadRetryBetSlip(WHTicket ticket){
        WHBetSlipRequest request = getRetryBetSlipRequest(ticket);
        WHBetSlipStatelessUpdater retryUpdater = new WHBetSlipStatelessUpdater(getActivity(), this);
        betSlipStatelessUpdaters.add(retryUpdater);
        if(!retryBetSlips.containsKey(ticket.getKey()))
            retryBetSlips.put(ticket.getKey(), new WHBetSlipBasedDataModel());
        retryUpdater.performBetSlipRequest(request);
    }

    /**
     * Deep-copies the original request and zeroes every single and combo wager except the one
     * whose id or combo key equals the ticket key. Example: ticket key "42" with wager 10.0 leaves
     * selection 42 at 10.0 and every other selection and combo at 0.0.
     */
    protected WHBetSlipRequest getRetryBetSlipRequest(WHTicket ticket){
        WHBetSlipRequest copy = WHUtility.deepCopy(originalBetSlipRequest, WHBetSlipRequest.class);
        for(WHBetSlipSingleSelection selection : copy.getSingleSelections()){
            if(String.valueOf(selection.getSelectionId()).equalsIgnoreCase(ticket.getKey()))
                selection.setWager(ticket.getWager());
            else
                selection.setWager(0.0);
        }
        // Single selections are read without a null check, while combo selections may be null and
        // are skipped then.
        if(copy.getComboSelections() != null) {
            for (WHBetSlipComboSelections combo : copy.getComboSelections()) {
                if (combo.getComboKey().equalsIgnoreCase(ticket.getKey()))
                    combo.setWager(ticket.getWager());
                else
                    combo.setWager(0.0);
            }
        }
        return copy;
    }

    /**
     * Files each finished retry response under the ticket it was made for, found as the selection
     * id or combo key that is in retryBetSlips and has a positive wager. Updaters with no slip yet
     * are skipped and looked at again on the next response.
     */
    protected void persistRetryBetSlips(){
        WHBetSlipBasedDataModel betSlip;
        Set<String> keys = retryBetSlips.keySet();
        String parsedWager;
        Iterator<WHBetSlipStatelessUpdater> iterator = betSlipStatelessUpdaters.iterator();
        while(iterator.hasNext()){
            WHBetSlipStatelessUpdater updater = iterator.next();
            if(updater == null || updater.getBetSlip() == null)
                continue;

            betSlip = updater.getBetSlip();
            double wager;
            for(WHBetSlipSelection selection : betSlip.getSelections()){
                parsedWager = selection.getWager();
                // Wagers are strings in the data model; a non-numeric one throws
                // NumberFormatException here.
                wager = Double.parseDouble(parsedWager);
                if(wager > 0 && keys.contains(selection.getSelectionId())){
                    retryBetSlips.put(selection.getSelectionId(), betSlip);
                    iterator.remove();
                    break;
                }
            }

            // Round robins and parlays are checked together because both are combos keyed the same
            // way as tickets.
            List<WHCombo> combos = new ArrayList<>();
            combos.addAll(betSlip.getRoundRobins());
            combos.addAll(betSlip.getParlays());
            for(WHCombo combo : combos){
                parsedWager = combo.getWager();
                wager = Double.parseDouble(parsedWager);
                if(wager > 0 && keys.contains(combo.getKey())){
                    retryBetSlips.put(combo.getKey(), betSlip);
                    iterator.remove();
                    break;
                }
            }
        }
    }

    /**
     * Places the slip filed for this ticket; the response comes back through dataRefreshDidFinish
     * with the WHBetSlipPlaceBet tag.
     */
    private void performRetry(String ticketId){
        Log.i(TAG, "PerformRetry for key: " + ticketId);
        if(!retryBetSlips.containsKey(ticketId)){
            Log.e(TAG, "Retry Bet Slip not found for key: " + ticketId);
            return;
        }
        WHBetSlipBasedDataModel retrySlip = retryBetSlips.get(ticketId);

        betSlipRetryPlaceBet = new WHBetSlipPlaceBet(getActivity(), this);
        betSlipRetryPlaceBet.placeBet(retrySlip, this, new Handler());
    }

    /**
     * Marks only the first ticket with a matching key as REJECTED, adds the line-moved message and
     * redraws the list.
     */
    private void handleUserDeclineRetry(String ticketId){
        for(WHTicket ticket : tickets){
            if(!ticket.getKey().equalsIgnoreCase(ticketId))
                continue;
            ticket.setStatus(WHBetPlacementStatus.REJECTED);
            ticket.addMessage("The line has moved. Accept the line changes?");
            adapter.setTickets(tickets);
            adapter.notifyDataSetChanged();
            break;
        }
    }

    @Override
    public void onResume(){
       super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismissed here so the shared progress dialog does not stay on screen while the fragment
        // is paused.
        WHProgressDialogManager.shareDialogManager((WHBaseActivity) getActivity()).dismissDialog();
    }

    @Override
    public void dataRefreshDidFinish(String TAG) {
        if(!isFragmentReadyForViewUpdates())
            return;

        // Place-bet responses refresh the tickets, header and list; stateless responses only file
        // retry slips and leave the view alone.
        if(TAG.equalsIgnoreCase(WHBetSlipPlaceBet.TAG)){
            updateRetryTicketsFromPlaceBet();
            updatedTicketStatusLayout();
            adapter.setTickets(tickets);
            adapter.notifyDataSetChanged();

            Log.d(this.TAG, "finished updating after dataRefreshDidFinish for tag: " + TAG);
        } else if(TAG.equalsIgnoreCase(WHBetSlipStatelessUpdater.TAG)){
            persistRetryBetSlips();
        }
    }

    @Override
    public void dataRefreshWithError(final int errorCode, String TAG) {
        if(!isFragmentReadyForViewUpdates())
            return;

        WHProgressDialogManager.shareDialogManager((WHBaseActivity) getActivity()).dismissDialog();

        // 401 logs the user out with a session-expired toast; a place-bet error after a retry
        // shows a toast; -205 goes to the splash screen unless the isDC flag is set.
        if(errorCode == 401) {
            ((WHBaseActivity) getActivity()).logout();
            WHUtility.showSessionExpiredToastMessage(getActivity());
        } else if(betSlipRetryPlaceBet != null && TAG.equalsIgnoreCase(WHBetSlipPlaceBet.TAG)){
            String message = getActivity().getString(R.string.load_bet_slip_error_message_body);
            Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
        } else {
            if(errorCode == -205 && !getResources().getBoolean(R.bool.isDC)) {
                ((WHBaseActivity) getActivity()).navigateToSplash();
            }
        }
    }

    @Override
    public void dataRefreshStart(final String TAG) {
        if(!isFragmentReadyForViewUpdates())
            return;

    }

    @Override
    public void selectionOnClick(View view, String ticketId) {
        // Yes places the retry slip behind the pending dialog; no marks the ticket rejected
        // without contacting the service.
        if(view.getId() == R.id.yesButton) {
            showPendingDialog();
            performRetry(ticketId);
        } else if(view.getId() == R.id.noButton) {
            handleUserDeclineRetry(ticketId);
        }
    }

    @Override
    public void selectionOnLongClick(View view, String ticketId) {

    }

    /**
     * Accessors give access to the retry state and the updaters so they can be supplied from
     * outside the fragment.
     */
    protected Map<String, WHBetSlipBasedDataModel> getRetryBetSlips() {
        return retryBetSlips;
    }

    protected void setBetSlipStatefulUpdater(WHBetSlipStatefulUpdater betSlipStatefulUpdater) {
        this.betSlipStatefulUpdater = betSlipStatefulUpdater;
    }

    protected void setBetSlipStatelessUpdaters(List<WHBetSlipStatelessUpdater> betSlipStatelessUpdaters) {
        this.betSlipStatelessUpdaters = betSlipStatelessUpdaters;
    }

    protected List<WHBetSlipStatelessUpdater> getBetSlipStatelessUpdaters() {
        return betSlipStatelessUpdaters;
    }

    protected void setRetryBetSlips(Map<String, WHBetSlipBasedDataModel> retryBetSlips) {
        this.retryBetSlips = retryBetSlips;
    }

    protected void setBetSlipRetryPlaceBet(WHBetSlipPlaceBet betSlipRetryPlaceBet) {
        this.betSlipRetryPlaceBet = betSlipRetryPlaceBet;
    }

    public List<WHTicket> getTickets() {
        return tickets;
    }

    public void setTickets(List<WHTicket> tickets) {
        this.tickets = tickets;
    }

    public void setOriginalBetSlipRequest(WHBetSlipRequest originalBetSlipRequest) {
        this.originalBetSlipRequest = originalBetSlipRequest;
    }
}
