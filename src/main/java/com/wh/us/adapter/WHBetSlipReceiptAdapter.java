/*
 * Renders one receipt row per placed ticket. Each row shows a status banner coloured by the
 * placement outcome, one inflated sub-view per leg with a price-change arrow and a composed name,
 * the stake and payout, and for mismatched tickets a yes/no prompt. onBindViewHolder drives all of
 * this. It calls the private helpers to classify each leg's change and to build its name, market
 * and start-time texts. The adapter is itself the click listener for the mismatch buttons; each
 * button carries its ticket key as a tag, and onClick forwards the view and key to the listener
 * given to setSelectionOnClickListener.
 */
package com.wh.us.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.awi.cbscore.R;
import com.wh.us.interfaces.WHSelectionOnClickListener;
import com.wh.us.misc.WHPricingChangedType;
import com.wh.us.model.object.WHBetPlacementStatus;
import com.wh.us.model.object.WHLeg;
import com.wh.us.model.object.WHTicket;
import com.wh.us.utils.WHUtility;

import java.util.List;

public class WHBetSlipReceiptAdapter extends RecyclerView.Adapter<WHBetSlipReceiptAdapter.WHBetSlipReceiptViewHolder> implements View.OnClickListener {
    /**
     * Null until setSelectionOnClickListener is called; while null, clicks on the mismatch buttons
     * are dropped in onClick.
     */
    private WHSelectionOnClickListener selectionOnClickListener;

    /**
     * The list is stored as passed, not copied, so the caller's later changes only appear after a
     * notify call such as the one in setTickets.
     */
    public WHBetSlipReceiptAdapter(Context context, List<WHTicket> tickets) {
        this.context = context;
        // One inflater is built here and reused for the row, leg and mismatch views.
        inflater = LayoutInflater.from(context);
        this.tickets = tickets;
    }

    private Context context;
    private LayoutInflater inflater;
    private List<WHTicket> tickets;

    /**
     * Swaps in the new list and redraws every row, since notifyDataSetChanged marks all items as
     * changed.
     */
    public void setTickets(List<WHTicket> tickets) {
        this.tickets = tickets;
        notifyDataSetChanged();
    }

    public void setSelectionOnClickListener(WHSelectionOnClickListener onClickListner){
        this.selectionOnClickListener = onClickListner;
    }

    @NonNull
    @Override
    public WHBetSlipReceiptViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // Passing the parent with attachToRoot false gives the row RecyclerView layout params
        // without adding it to the parent; RecyclerView attaches it itself.
        View view = inflater.inflate(R.layout.row_bet_slip_receipt, viewGroup, false);
        return new WHBetSlipReceiptViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull WHBetSlipReceiptViewHolder vh, int position) {
        // The position comes from RecyclerView and is always below getItemCount, so it indexes the
        // current list.
        final WHTicket ticket = tickets.get(position);
        vh.betSlipReceiptTicketDescription.setText(ticket.getDescription());
        vh.rejectIcon.setVisibility(View.GONE);

        Log.d("Adapter",ticket.getDescription());

        // REJECTED and TIMED_OUT share the red style, ACCEPTED gets green with the ticket serial,
        // and every other status, MISMATCH included, falls through to the warning style showing
        // the status name.
        if (ticket.getStatus() == WHBetPlacementStatus.REJECTED || ticket.getStatus() == WHBetPlacementStatus.TIMED_OUT) {
            vh.rejectIcon.setImageResource(R.drawable.rejected);
            vh.rejectIcon.setVisibility(View.VISIBLE);
            vh.betSlipReceiptTicketStatusLayout.setBackgroundColor(context.getResources().getColor(R.color.textRedBackground));
            vh.betSlipReceiptTicketStatus.setTextColor(context.getResources().getColor(R.color.textRed));
            vh.betSlipReceiptTicketStatus.setText(ticket.getStatus().toString());
        } else if (ticket.getStatus() == WHBetPlacementStatus.ACCEPTED){

            vh.rejectIcon.setImageResource(R.drawable.tick);
            vh.rejectIcon.setVisibility(View.VISIBLE);
            vh.betSlipReceiptTicketStatusLayout.setBackgroundColor(context.getResources().getColor(R.color.textGreenBackground));
            vh.betSlipReceiptTicketStatus.setTextColor(context.getResources().getColor(R.color.textGreen));
            // For example, ticket id 12345 with first message "Bet placed" gives "TSN: 12345\nBet
            // placed"; with no messages it is just "TSN: 12345".
            String txt = "TSN: " + ticket.getTicketId();

            // getMessages() must be non-null here and in the check below, as size() is called on
            // it directly.
            if (ticket.getMessages().size() > 0) {
                txt += "\n" + ticket.getMessages().get(0);
            }

            vh.betSlipReceiptTicketStatus.setText(txt);
        }else{
            //MISMATCH PENDING
            vh.rejectIcon.setImageResource(R.drawable.pending);
            vh.rejectIcon.setVisibility(View.VISIBLE);
            vh.betSlipReceiptTicketStatusLayout.setBackgroundColor(context.getResources().getColor(R.color.betSlipWarningTextColorBackground));
            vh.betSlipReceiptTicketStatus.setTextColor(context.getResources().getColor(R.color.betSlipWarningTextColor));
            vh.betSlipReceiptTicketStatus.setText(ticket.getStatus().toString());
        }

        // Replaces the banner text with the first message when it is non-empty and the status is
        // neither ACCEPTED nor MISMATCH; a REJECTED ticket with "Insufficient funds" shows
        // "Rejected: Insufficient funds".
        if (ticket.getMessages().size() > 0 && !ticket.getMessages().get(0).isEmpty() && ticket.getStatus() != WHBetPlacementStatus.ACCEPTED && ticket.getStatus() != WHBetPlacementStatus.MISMATCH) {
            String message = ticket.getMessages().get(0);
            if (ticket.getStatus() == WHBetPlacementStatus.REJECTED) {
                message = "Rejected: " + ticket.getMessages().get(0);
            }
            vh.betSlipReceiptTicketStatus.setText(message);
        }


        // Clears leg views left over from the ticket this holder showed before, so legs are not
        // duplicated and a ticket without legs shows none.
        vh.betSlipReceiptLegsLayout.removeAllViews();
        // getLegs() must be non-null.
        if (ticket.getLegs().size() > 0) {
            // A fresh vertical container holds all legs of this ticket and is added to the row as
            // one child.
            LinearLayout layout =  new LinearLayout(context);
            LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layout.setLayoutParams(linearLayoutParams);
            layout.setOrientation(LinearLayout.VERTICAL);
            for (WHLeg leg : ticket.getLegs()) {
                // Inflating with a null parent means the root's layout_ attributes from the XML
                // are not applied; the leg gets default params when added below.
                LinearLayout legLayout = (LinearLayout)inflater.inflate(R.layout.bet_slip_leg_content,null);
                TextView nameChild = (TextView)legLayout.findViewById(R.id.betSlipReceiptLegsName);
                TextView eventMarketNameChild = (TextView)legLayout.findViewById(R.id.betSlipReceiptEventMarketName);
                TextView timeChild = (TextView)legLayout.findViewById(R.id.betSlipReceiptStartAt);
                ImageView selectionArrowImageView = (ImageView)legLayout.findViewById(R.id.selectionArrowImageView);
                //set default values
                selectionArrowImageView.setVisibility(View.GONE);
                // The same classification drives both the arrow shown here and the change text
                // built for the leg name.
                WHPricingChangedType legPointsAndLineDifference = getLegPointOrLineDifference(leg);
                if(legPointsAndLineDifference != WHPricingChangedType.PRICING_CHANGED_SAME) {
                    selectionArrowImageView.setVisibility(View.VISIBLE);
                    if (legPointsAndLineDifference == WHPricingChangedType.LINE_CHANGED_UP) {
                        selectionArrowImageView.setImageResource(R.drawable.green_arrow);
                    } else if (legPointsAndLineDifference == WHPricingChangedType.LINE_CHANGED_DOWN) {
                        selectionArrowImageView.setImageResource(R.drawable.red_arrow);
                    } else if (legPointsAndLineDifference == WHPricingChangedType.POINTS_CHANGED_UP) {
                        // For UND and OVR bet types a points move shows dark up/down arrows
                        // instead of the green/red ones used for other bet types.
                        if (leg.getBetType().equalsIgnoreCase("UND") || leg.getBetType().equalsIgnoreCase("OVR")) {
                            selectionArrowImageView.setImageResource(R.drawable.dark_up_arrow);
                        } else {
                            selectionArrowImageView.setImageResource(R.drawable.green_arrow);
                        }
                    } else if (legPointsAndLineDifference == WHPricingChangedType.POINTS_CHANGED_DOWN) {
                        if (leg.getBetType().equalsIgnoreCase("UND") || leg.getBetType().equalsIgnoreCase("OVR")) {
                            selectionArrowImageView.setImageResource(R.drawable.dark_down_arrow);
                        } else {
                            selectionArrowImageView.setImageResource(R.drawable.red_arrow);
                        }
                    }
                }
                //hide arrow if ticket is accepted
                if(ticket.getStatus() == WHBetPlacementStatus.ACCEPTED){
                    selectionArrowImageView.setVisibility(View.GONE);
                }
                nameChild.setText(getBetSlipReceiptLegsName(leg,legPointsAndLineDifference));
                eventMarketNameChild.setText(getBetSlipReceiptEventMarketName(leg));
                timeChild.setText(getBetSlipReceiptStartAt(leg));
                // Inserting at index 0 puts each leg above the previous ones, so legs A, B, C from
                // getLegs() display as C, B, A.
                layout.addView(legLayout,0);
            }
            vh.betSlipReceiptLegsLayout.addView(layout);
        }

        // The totals go through String.valueOf before formatting, so a stake of 1234.5 is passed
        // as "1234.5" to the utility, which forces two decimals and adds commas.
        vh.betSlipReceiptCost.setText(getPrettyAmountString(String.valueOf(ticket.getTotalStake())));
        vh.betSlipReceiptPayout.setText(getPrettyAmountString(String.valueOf(ticket.getTotalPayout())));

        // Cleared on every bind so a recycled holder does not keep the prompt from an earlier
        // mismatched ticket.
        vh.betSlipReceiptMisMatchLayout.removeAllViews();

        if(ticket.getStatus() == WHBetPlacementStatus.MISMATCH){
            LinearLayout layout = (LinearLayout)inflater.inflate(R.layout.bet_slip_line_mismatch_layout,null);
            TextView misMatchMessage = (TextView)layout.findViewById(R.id.misMatchMessage);
            Button yesButton = (Button)layout.findViewById(R.id.yesButton);
            Button noButton = (Button)layout.findViewById(R.id.noButton);

            // Both buttons carry the ticket key; onClick casts the tag back to String, so the
            // listener tells yes from no by the view and the ticket by the key.
            yesButton.setTag(ticket.getKey());
            noButton.setTag(ticket.getKey());
            yesButton.setOnClickListener(this);
            noButton.setOnClickListener(this);
            // A null or empty message list shows an empty prompt text.
            String message = ticket.getMessages() != null && ticket.getMessages().size() > 0 ? ticket.getMessages().get(0) : "";
            misMatchMessage.setText(message);
            vh.betSlipReceiptMisMatchLayout.addView(layout);
        }
        // Runs last, so for TIMED_OUT it overrides any message text set above.
        if(ticket.getStatus() == WHBetPlacementStatus.TIMED_OUT){
            vh.betSlipReceiptTicketStatus.setText("Time Out");
        }
    }

    private String getPrettyAmountString(String s) {
        return WHUtility.forceTwoDecimalPlacesAndAddFinancialCommas(s, false);
    }

    /**
     * Points are ignored for the MLB bet type, since pointsDiff stays 0. A points move takes
     * precedence over a line move: points 3.5 against an original 3.0 gives POINTS_CHANGED_UP even
     * if the line also dropped. Teased legs are classified separately.
     */
    private WHPricingChangedType getLegPointOrLineDifference(WHLeg leg)  {
        double pointsDiff = 0.00;

        if(!leg.getBetType().equalsIgnoreCase("MLB")){
            pointsDiff = leg.getPoints() - leg.getOriginalPoints();
        }

        // Exact double comparison, so any non-zero difference counts as a change.
        double lineDiff = leg.getLine() - leg.getOriginalLine();

        if(!leg.isTeased()){
            if (pointsDiff > 0){
                return WHPricingChangedType.POINTS_CHANGED_UP;
            }else if (pointsDiff < 0){
                return WHPricingChangedType.POINTS_CHANGED_DOWN;
            }else if (lineDiff > 0){
                return WHPricingChangedType.LINE_CHANGED_UP;
            }else if (lineDiff < 0){
                return WHPricingChangedType.LINE_CHANGED_DOWN;
            }else {
                return WHPricingChangedType.PRICING_CHANGED_SAME;
            }
        }else{
            return getOrginalTeasedPointChange(leg);
        }

    }

    /**
     * Applies only when the final teased name is non-empty and contains " to ". The original name
     * is normalised ("PICK" to "0", "½" to ".5", ")" removed) and split on " → ". For example,
     * "Team (+3 → +9½)" yields "+9.5", which is compared with getPoints(): if getPoints() is 10,
     * the result is UP. Equal values also give UP.
     */
    private WHPricingChangedType getOrginalTeasedPointChange(WHLeg leg){
        String origin = leg.getOriginalTeasedSelectionName();
        String finalName = leg.getFinalTeasedName();

        if(!WHUtility.isEmpty(finalName)){
            if(finalName.contains(" to ")){
                // the original teased points follow the arrow in the original selection name
                String orginArr[] = origin.replace("PICK","0").replace("½",".5").replace(")","").split(" → ");
                // An ArrayIndexOutOfBoundsException when the name has no arrow, or a
                // NumberFormatException when the text after it is not numeric, is caught here and
                // ends in PRICING_CHANGED_SAME.
                try {
                    float originValue = Float.valueOf(orginArr[1]);
                    double finalValue = leg.getPoints();
                    if(originValue > finalValue){
                        return WHPricingChangedType.POINTS_CHANGED_DOWN;
                    }else{
                        return WHPricingChangedType.POINTS_CHANGED_UP;
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
        return WHPricingChangedType.PRICING_CHANGED_SAME;
    }

    /**
     * Builds "time DAY, date"; if the utilities return "7:30 PM", "Sunday" and "Oct 5", the result
     * is "7:30 PM SUNDAY, Oct 5".
     */
    private String getBetSlipReceiptStartAt(WHLeg leg){
        String dateTimeString = leg.getStartAt();
        String startAtDayName =  WHUtility.getDayNameInWeekStringFromDateAndTimeString(dateTimeString);
        String monthAndYear = WHUtility.getDateStringFromDateAndTimeString(dateTimeString);
        String time = WHUtility.getTimeStringFromDateAndTimeString(dateTimeString);
        String dateBuilder =time + " " + startAtDayName.toUpperCase()
                + ", " + monthAndYear;
        return dateBuilder;
    }

    /**
     * Future markets show the market name alone. Otherwise, when both names are non-empty and
     * differ ignoring case, the result is "Event: Market", e.g. "A vs B: Moneyline". In every
     * other case the event name is returned unchanged, even if empty.
     */
    private String getBetSlipReceiptEventMarketName(WHLeg leg){
        String eventName = leg.getEventName();
        String marketName = leg.getMarketName();
        String marketType = leg.getMarketType();
        if (!WHUtility.isEmpty(marketType) && marketType.equalsIgnoreCase("future")) {
            eventName = marketName;
        } else if (!WHUtility.isEmpty(eventName) && !WHUtility.isEmpty(marketName )
                && !eventName.equalsIgnoreCase(marketName)) {
            eventName = eventName + ": " + marketName;
        }

        return eventName;
    }

    /**
     * Teased legs return the final teased name, or the teased selection name if that is empty,
     * with no change suffix. Other legs build a suffix from points and line displays. startPoint
     * and endPoint are only filled for PLB bet types and legs named OVER or UNDER; for all other
     * legs they stay empty strings.
     */
    private String getBetSlipReceiptLegsName(WHLeg leg,WHPricingChangedType legPointsAndLineDifference){
        String legsName = "";
        String startPoint = "";
        String endPoint = "";
        String extraPoints = "";
        String line = "";
        String lineChange = "";
        String finalLegsName = "";
        if (leg.isTeased()){
            legsName = leg.getTeasedSelectionName();

            Log.i("XXX",leg.getOriginalPoints()+"-"+leg.getOriginalTeasedSelectionName()+"-"+leg.getPoints()+"-"+leg.getTeasedSelectionName());

            if(!WHUtility.isEmpty(leg.getFinalTeasedName())){
                legsName = leg.getFinalTeasedName();
            }

            return legsName;
        }else {
            //game line display case
            legsName = leg.getLegName();
            //to add and amend text to legsname
            if(leg.getBetType().equalsIgnoreCase("PLB")){
                startPoint = leg.getOriginPointsFormatted();
                endPoint = leg.getPointsFormatted();
                extraPoints = "(" + startPoint + "), ";
            }else if(legsName.equalsIgnoreCase("OVER")|| legsName.equalsIgnoreCase("UNDER")){
                startPoint =  leg.getOriginPointsFormatted();
                endPoint =  leg.getPointsFormatted();
                extraPoints = "("+startPoint+"), ";
            }

            String line_Org = leg.getOriginalLineDisplay();
            String line_New = leg.getLineDisplay();

            // lineChange is set only when both line displays are present and differ ignoring case;
            // line prefers the original display.
            if(!WHUtility.isEmpty(line_Org) && !WHUtility.isEmpty(line_New) && !line_Org.equalsIgnoreCase(line_New)){
                lineChange = ", " + line_Org + " to " + line_New;
            }
            if(!WHUtility.isEmpty(line_Org)){
                line = line_Org;
            }else if(!WHUtility.isEmpty(line_New)){
                line = line_New;
            }
        }

        // For example, "Team A" with points "-3" to "-2.5" and lines "-110" to "-105" gives "Team
        // A, (-3 to -2.5), -110 to -105". With no line text at all, it gives "Team A, -3 to -2.5".
        if(legPointsAndLineDifference == WHPricingChangedType.POINTS_CHANGED_UP || legPointsAndLineDifference == WHPricingChangedType.POINTS_CHANGED_DOWN){
            finalLegsName = legsName + ", " + startPoint + " to " + endPoint;
            if(!WHUtility.isEmpty(lineChange)){
                finalLegsName = legsName + ", " + "(" + startPoint + " to " + endPoint +")" + lineChange;
            }else if(!WHUtility.isEmpty(line)){
                finalLegsName =  legsName + ", " + "(" + startPoint + " to " + endPoint +")" + ", " + line;
            }

        }else if (legPointsAndLineDifference == WHPricingChangedType.LINE_CHANGED_UP || legPointsAndLineDifference == WHPricingChangedType.LINE_CHANGED_DOWN) {
            // extraPoints already ends with ", ", so "OVER" at 45.5 with lines "-110" to "-120"
            // gives "OVER(45.5), -110 to -120", with no space before the bracket.
            if(!WHUtility.isEmpty(extraPoints)){
                finalLegsName = legsName + extraPoints + leg.getOriginalLineDisplay() + " to " + leg.getLineDisplay();
            }else{
                finalLegsName = legsName + ", " + leg.getOriginalLineDisplay() + " to " + leg.getLineDisplay();
            }
        }else{
            // With no change this gives "Team A, -110", or "OVER, (45.5), -110" when extraPoints
            // is set.
            finalLegsName = legsName + ", " + extraPoints + leg.getOriginalLineDisplay();
        }
        return finalLegsName;
    }

    @Override
    public int getItemCount() {
        // Assumes the list is non-null; there is no null guard here.
        return tickets.size();
    }

    @Override
    public void onClick(View view) {
        if(selectionOnClickListener != null){
            // The tag is the ticket key set on the mismatch buttons; the cast fails if a clicked
            // view carries a non-String tag.
            selectionOnClickListener.selectionOnClick(view,(String)view.getTag());
        }
    }

    /**
     * Looks up the row's views once per holder, so each bind only sets their contents.
     */
    class  WHBetSlipReceiptViewHolder extends RecyclerView.ViewHolder{

        TextView betSlipReceiptTicketDescription;
        TextView betSlipReceiptTicketStatus;
        ImageView rejectIcon;
        TextView betSlipReceiptLegsName;
        TextView betSlipReceiptEventMarketName;
        TextView betSlipReceiptStartAt;
        TextView betSlipReceiptCost;
        TextView betSlipReceiptPayout;
        RelativeLayout betSlipReceiptTicketStatusLayout;
        LinearLayout betSlipReceiptLegsLayout;
        LinearLayout betSlipReceiptLegLayout;
        LinearLayout betSlipReceiptMisMatchLayout;

        public WHBetSlipReceiptViewHolder(@NonNull View itemView) {
            super(itemView);
            betSlipReceiptTicketDescription = itemView.findViewById(R.id.betSlipReceiptTicketDescription);
            betSlipReceiptTicketStatus = itemView.findViewById(R.id.betSlipReceiptTicketStatus);
            rejectIcon = itemView.findViewById(R.id.rejectIcon);
            betSlipReceiptLegsName = itemView.findViewById(R.id.betSlipReceiptLegsName);
            betSlipReceiptEventMarketName =  itemView.findViewById(R.id.betSlipReceiptEventMarketName);
            betSlipReceiptStartAt = itemView.findViewById(R.id.betSlipReceiptStartAt);
            betSlipReceiptCost = itemView.findViewById(R.id.betSlipReceiptCost);
            betSlipReceiptPayout = itemView.findViewById(R.id.betSlipReceiptPayout);
            betSlipReceiptTicketStatusLayout = itemView.findViewById(R.id.betSlipReceiptTicketStatusLayout);
            betSlipReceiptLegsLayout = itemView.findViewById(R.id.betSlipReceiptLegsLayout);
            betSlipReceiptLegLayout = itemView.findViewById(R.id.betSlipReceiptLegLayout);
            betSlipReceiptMisMatchLayout = itemView.findViewById(R.id.betSlipReceiptMisMatchLayout);
        }
    }


}
