/*
 * Shows the receipt for a parlay card bet that has been placed. The caller has to pass the bet
 * slip, menu item and ticket id through setBetSlip before the view is created, because
 * onCreateView calls updateViewValue straight away. Creating the view also starts the host's
 * accounting process and resets its back process index. The receipt takes its title, message, bet
 * type and ticket id from resources and those fields, lists the chosen entries from the shared
 * entries manager, and shows cost and max payout from the slip's first parlay card selection.
 */
package com.wh.us.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.awi.cbscore.R;
import com.wh.us.activities.base.WHBaseFragment;
import com.wh.us.model.betslip.WHBetSlipBasedDataModel;
import com.wh.us.model.manager.WHParlayCardEntriesSelectionManager;
import com.wh.us.model.parlaycards.WHPCardSelection;
import com.wh.us.model.parlaycards.WHParlayCardEntry;
import com.wh.us.model.parlaycards.WHParlayCardMenuItem;
import com.wh.us.model.parlaycards.WHParlayCardTicket;
import com.wh.us.utils.WHUtility;

import java.util.List;

public class WHParlayCardConfirmBetFragment extends WHBaseFragment {

    private TextView receiptStatusTitle;
    private TextView receiptMessageTextView;
    private TextView receiptBetType;
    private TextView receiptTicketId;
    private TextView parlayCardEntriesTextView;

    private TextView receiptCostTextView;
    private TextView receiptMaxPayoutTextView;
    private Button btnReceiptClose;

    private WHBetSlipBasedDataModel betSlip;
    private WHParlayCardMenuItem menuItem;
    private WHParlayCardTicket parlayCardTicket;
    private String ticketId;

    public void setParlayCardTicket(WHParlayCardTicket parlayCardTicket){
        this.parlayCardTicket = parlayCardTicket;
    }


    /**
     * updateViewValue reads betSlip and menuItem with no null checks, so this must run before
     * onCreateView.
     */
    public void setBetSlip(WHBetSlipBasedDataModel betSlip, WHParlayCardMenuItem pCardMenuItem, String ticketId) {
        this.betSlip = betSlip;
        menuItem = pCardMenuItem;
        this.ticketId = ticketId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getActivity() != null) {
            ((WHBaseActivity) getActivity()).startAccountingProcess();
        }

        View view = inflater.inflate(R.layout.fragment_wh_parlay_card_confirm_bet, container, false);

        btnReceiptClose = (Button) view.findViewById(R.id.btnReceiptClose);
        btnReceiptClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    ((WHMainActivity) getActivity()).navigateToDrawerItem(0);
                }
            }
        });

        receiptStatusTitle = (TextView) view.findViewById(R.id.receiptStatusTitle);
        receiptMessageTextView = (TextView) view.findViewById(R.id.receiptMessageTextView);
        receiptBetType = (TextView) view.findViewById(R.id.receiptBetType);
        receiptTicketId = (TextView) view.findViewById(R.id.receiptTicketId);
        parlayCardEntriesTextView = (TextView) view.findViewById(R.id.parlayCardEntriesTextView);

        receiptCostTextView = (TextView) view.findViewById(R.id.receiptCostTextView);
        receiptMaxPayoutTextView = (TextView) view.findViewById(R.id.receiptMaxPayoutTextView);

        updateViewValue();
        if (getActivity() != null) {
            ((WHMainActivity) getActivity()).resetBackProcessIndex();
        }

        return view;
    }

    /**
     * Fills the receipt only when the bet slip holds at least one parlay card; otherwise every
     * view keeps its layout default.
     */
    public void updateViewValue() {

        // Get the only one Bet Selection from the list
        List<WHPCardSelection> selections = betSlip.getPCards();

        if (selections.size() > 0) {
            // Only the first selection is used, for cost and payout.
            WHPCardSelection selection = selections.get(0);

            // Receipt Title
            if (receiptStatusTitle != null) {
                String titleText = getActivity().getString(R.string.bet_slip_receipt_wager_placed);
                receiptStatusTitle.setText(titleText);
            }

            // Receipt Message
            if (receiptMessageTextView != null) {
                String message = getActivity().getString(R.string.bet_slip_receipt_thanks_you);
                receiptMessageTextView.setText(message);
            }

            // Receipt Bet Type
            if ((receiptBetType != null)) {
                // Bet type is set only when the menu item has one, so the layout text stays
                // otherwise.
                if(menuItem.getParlayType()!=null) {
                    receiptBetType.setText(menuItem.getParlayType());
                }
            }

            // Receipt Ticket ID
            if (receiptTicketId != null) {
                receiptTicketId.setText(ticketId);
            }

            WHParlayCardEntriesSelectionManager selectionManager = WHParlayCardEntriesSelectionManager.shareManager();
            // Entries come from the shared selection manager rather than the bet slip, so that
            // manager must still hold the placed card's picks.
            List<WHParlayCardEntry> selectedEntries = selectionManager.getSelectedEntries();
            if (selectedEntries.size() > 0) {
                String stackedString = null;
                // Joins descriptions with newlines; for example, entries described "A" and "B"
                // become "A\nB".
                for (WHParlayCardEntry entry : selectedEntries) {
                    if(stackedString==null){
                        stackedString = entry.getParlayCardSelectionDescription();
                    }else{
                        stackedString = stackedString + "\n" + entry.getParlayCardSelectionDescription();
                    }
                }
                if(stackedString!=null){
                    parlayCardEntriesTextView.setText(stackedString);
                }
            }

            // Max Payout
            if (receiptMaxPayoutTextView != null) {
                // Both amounts are turned into strings, formatted by getPrettyDollarAmount and
                // then given a leading "$".
                receiptMaxPayoutTextView.setText("$" + WHUtility.getPrettyDollarAmount("" + selection.getValue()));
            }

            // Cost
            if (receiptCostTextView != null) {
                receiptCostTextView.setText("$" + WHUtility.getPrettyDollarAmount("" + selection.getCost()));
            }
        }
    }

}
