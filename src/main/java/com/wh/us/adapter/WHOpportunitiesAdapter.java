/*
 * Shows betting opportunities in a RecyclerView in one of two modes picked by opportunityType. For
 * futures and halves, each row is one market from markets and shows only its name. For any other
 * type, including null, each row is one event from events: its start date and time, a
 * secondary-market count, and up to three groups of selection buttons built from the event's own
 * markets. The same type picks the inflated layout, the list that is read and the item count, so
 * the list that matches the current type must be set. Buttons that get this adapter as their click
 * listener have their tag string passed on to a WHSelectionOnClickListener. A button shows as
 * selected when its selection id is in inBetSelectionIds.
 */
package com.wh.us.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.awi.cbscore.R;
import com.wh.us.adapter.viewholders.opportunities.WHOpportunitiesEventViewHolder;
import com.wh.us.interfaces.WHSelectionOnClickListener;
import com.wh.us.misc.WHOpportunityType;
import com.wh.us.misc.WHPricingChangedType;
import com.wh.us.model.object.WHEvent;
import com.wh.us.model.object.WHMarket;
import com.wh.us.model.object.WHSelection;
import com.wh.us.utils.WHUtility;
import com.wh.us.views.WHSelectionButton;
import com.wh.us.views.WHSelectionMLBButton;
import com.wh.us.views.WHSelectionPointTypeButton;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class WHOpportunitiesAdapter extends RecyclerView.Adapter<WHOpportunitiesEventViewHolder>  implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Log tag used by onClick and onLongClick.
     */
    private static String TAG = WHOpportunitiesAdapter.class.getSimpleName();
    private Context context;
    /**
     * Row data for futures and halves only. In event mode, onBindViewHolder's local variable of
     * the same name hides this field and holds each event's own markets instead.
     */
    private List<WHMarket> markets;
    /**
     * Row data for every type other than futures and halves.
     */
    private List<WHEvent> events;
    private LayoutInflater inflater;
    private WHSelectionOnClickListener selectionOnClickListener;
    /**
     * Ids of selections to show as selected. updateButtonSelectedState checks each button's
     * selection id against this list with contains. The events-only constructor leaves it null.
     */
    private List<String> inBetSelectionIds;
    /**
     * Prefix for logo file names. While it is null, no logos are loaded and the logo views stay
     * hidden, as set at the start of each event bind.
     */
    private  String competitionId;
    /**
     * Drives the layout, the list and the count. A null value matches neither FUTURES nor HALVES,
     * so it takes the event path.
     */
    private WHOpportunityType opportunityType;

    /**
     * The new type applies to later create, bind and count calls. Holders that were already
     * inflated keep the layout chosen when they were created.
     */
    public void setOpportunityType(WHOpportunityType opportunityType) {
        this.opportunityType = opportunityType;
    }

    /**
     * Stores the caller's list reference as is. Later edits to that list show up here on the next
     * bind.
     */
    public void setEvents(List<WHEvent> events) {
        this.events = events;
    }

    /**
     * Stores the caller's list reference, as setEvents does.
     */
    public void setMarkets(List<WHMarket> markets) {
        this.markets = markets;
    }

    /**
     * The only constructor that sets competitionId, so it is the only one that enables logo
     * loading from the start.
     */
    public WHOpportunitiesAdapter(Context context, List<WHMarket> marketData, WHOpportunityType opportunityType,String competitionId) {

        this.competitionId = competitionId;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.markets = marketData;
        this.opportunityType = opportunityType;
        this.inBetSelectionIds = new ArrayList<String>();
    }

    /**
     * Same as the four-argument constructor but leaves competitionId null, so no logos are loaded
     * until setCompetitionId is called.
     */
    public WHOpportunitiesAdapter(Context context, List<WHMarket> marketData, WHOpportunityType opportunityType) {

        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.markets = marketData;
        this.opportunityType = opportunityType;
        this.inBetSelectionIds = new ArrayList<String>();
    }

    /**
     * Copies the ids into a fresh list, so later changes to the caller's list do not change the
     * selected state. A null argument leaves an empty list, and every button then shows as
     * unselected.
     */
    public void setInBetSelectionIds(List<String> inBetSelectionIds) {
        this.inBetSelectionIds = new ArrayList<String>();
        if (inBetSelectionIds != null) {
            this.inBetSelectionIds.addAll(inBetSelectionIds);
        }
    }

    /**
     * May stay null. Clicks are then only logged, not forwarded.
     */
    public void setSelectionOnClickListener(WHSelectionOnClickListener selectionOnClickListener) {
        this.selectionOnClickListener = selectionOnClickListener;
    }

    /**
     * Leaves markets, opportunityType and inBetSelectionIds null. The null type puts the adapter
     * on the event path, and updateButtonSelectedState checks for the null id list.
     */
    public WHOpportunitiesAdapter(Context context, List<WHEvent> data) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.events = data;
    }

    /**
     * Only affects later binds. Rows already bound keep the logos they loaded.
     */
    public void setCompetitionId(String competitionId) {
        this.competitionId = competitionId;
    }

    /**
     * viewType is not used. The layout comes only from opportunityType, so both modes share one
     * view pool.
     */
    @Override
    public WHOpportunitiesEventViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // Futures and halves get the compact market-row layout. Every other type gets the full
        // event layout.
        if(opportunityType == WHOpportunityType.OPPORTUNITY_FUTURES || opportunityType == WHOpportunityType.OPPORTUNITY_HALVES){
            view = inflater.inflate(R.layout.row_sport_opportunity_markets, parent, false);
        }else{
            view = inflater.inflate(R.layout.row_sport_opportunity, parent, false);
        }
        WHOpportunitiesEventViewHolder holder = new WHOpportunitiesEventViewHolder(view);

        return holder;
    }

    /**
     * In event mode, holders are recycled, so every view that a market branch may show is first
     * reset to hidden and unsuspended. The loop over the event's markets then turns on only the
     * groups that match.
     */
    @Override
    public void onBindViewHolder(WHOpportunitiesEventViewHolder holder, final int position) {

        if(opportunityType == WHOpportunityType.OPPORTUNITY_FUTURES || opportunityType == WHOpportunityType.OPPORTUNITY_HALVES){

            WHMarket market = markets.get(position);
            holder.futureMarketName.setText(market.getMarketName());
            // Hides the divider under the last row only. With 5 markets, position 4 hides it and
            // positions 0 to 3 show it.
            if(position == markets.size()-1){
                holder.listDivider.setVisibility(View.INVISIBLE);
            }else{
                holder.listDivider.setVisibility(View.VISIBLE);
            }
            holder.proBetHeader.setVisibility(View.GONE);

        }else {

            // Becomes true if any one of the event's markets is bettable. It is used for the
            // in-play on/off tag below.
            boolean isBettable = false;

            WHEvent event = events.get(position);

            holder.eventName.setText(event.getEventName());
            holder.dayNameInWeek.setText(WHUtility.getDayNameInWeekStringFromDateAndTimeString(event.getStartsAt()));
            holder.monthYearString.setText(WHUtility.getDateStringFromDateAndTimeString(event.getStartsAt()));
            holder.timeString.setText(WHUtility.getTimeStringFromDateAndTimeString(event.getStartsAt()));

            // Resets to the normal typeface first, so bold carried over from an earlier in-play
            // row on a recycled holder does not remain.
            holder.monthYearString.setTypeface(Typeface.DEFAULT);
            holder.timeString.setTypeface(Typeface.DEFAULT);
            // Only in-play rows may bold the date or the time, each by its own check on the start
            // time.
            if (opportunityType == WHOpportunityType.OPPORTUNITY_IN_PLAY) {
                if (WHUtility.shouldBoldDate(event.getStartsAt()))
                    holder.monthYearString.setTypeface(Typeface.DEFAULT_BOLD);
                if (WHUtility.shouldBoldTime(event.getStartsAt()))
                    holder.timeString.setTypeface(Typeface.DEFAULT_BOLD);

            }
            // Hides every optional section so the market loop starts from a blank row. Without
            // this, a recycled holder could still show another event's buttons, middle selection
            // or logos.
            holder.mlbLayout.setVisibility(View.GONE);
            holder.plLayout.setVisibility(View.GONE);
            holder.totLayout.setVisibility(View.GONE);
            holder.marketNameLayout.setVisibility(View.GONE);
            holder.mlbMiddleSelectionLayout.setVisibility(View.GONE);
            holder.optionalThreeItemDividerMlb.setVisibility(View.GONE);
            holder.middleSelectionTeamName.setVisibility(View.GONE);
            holder.firstSelectionLogo.setVisibility(View.GONE);
            holder.secondSelectionLogo.setVisibility(View.GONE);
            holder.mlbFirstSelectionLayout.setIsSuspended(false);
            holder.mlbMiddleSelectionLayout.setIsSuspended(false);
            holder.mlbSecondSelectionLayout.setIsSuspended(false);
            holder.plFirstSelectionLayout.setIsSuspended(false);
            holder.plSecondSelectionLayout.setIsSuspended(false);
            holder.totFirstSelectionLayout.setIsSuspended(false);
            holder.totSecondSelectionLayout.setIsSuspended(false);
            // Tags hold the adapter position. onClick passes it to the listener as a decimal
            // string, for example "3" for the fourth row.
            holder.secondaryBetCountLayout.setTag(position);

            holder.clickableSecondaryBetCountLayout.setTag(position);


            // Three cases. A non-zero count is shown and the area is clickable. With no count but
            // a scoreboard URL, the text is cleared and the area stays clickable. With neither,
            // the area is hidden and its click listener is removed.
            if (event.getSecondaryMarketCount() != 0) {
                holder.secondaryBetCountLayout.setVisibility(View.VISIBLE);
                holder.secondaryBetCountTextView.setText(String.valueOf(event.getSecondaryMarketCount()));
                holder.clickableSecondaryBetCountLayout.setClickable(true);
                holder.clickableSecondaryBetCountLayout.setOnClickListener(this);

            } else if (event.getScoreBoardUrl() != null) {
                holder.secondaryBetCountTextView.setText("");
                holder.clickableSecondaryBetCountLayout.setClickable(true);
                holder.clickableSecondaryBetCountLayout.setOnClickListener(this);
            } else {
                holder.secondaryBetCountLayout.setVisibility(View.GONE);
                // Removing the listener and the clickable flag together stops a recycled holder
                // from firing clicks for a row that has no secondary content.
                holder.clickableSecondaryBetCountLayout.setOnClickListener(null);
                holder.clickableSecondaryBetCountLayout.setClickable(false);
            }

            // These are the event's markets, not the field. If the event has no bettable market,
            // isBettable stays false.
            List<WHMarket> markets = event.getMarkets();
            for (WHMarket m : markets) {
                if (m.isBettable()) {
                    isBettable = true;
                    break;
                }
            }

            // Both tags start hidden and the date shows. Only in-play rows then show one tag: "on"
            // with the date hidden when any market is bettable, otherwise "off" with the date
            // shown.
            holder.bettingTagOff.setVisibility(View.GONE);
            holder.inplayBettingTagOn.setVisibility(View.GONE);
            holder.opportunitySubTitleDateLayout.setVisibility(View.VISIBLE);
            if (opportunityType == WHOpportunityType.OPPORTUNITY_IN_PLAY) {
                if (isBettable) {
                    holder.inplayBettingTagOn.setVisibility(View.VISIBLE);
                    holder.opportunitySubTitleDateLayout.setVisibility(View.GONE);
                } else {
                    holder.bettingTagOff.setVisibility(View.VISIBLE);
                    holder.opportunitySubTitleDateLayout.setVisibility(View.VISIBLE);
                }
            }

            // Each market is sent to a group by bet type, ignoring case. If two markets share a
            // type, the later one overwrites the same views. Types other than MLB, PLB and TOT are
            // skipped.
            for (WHMarket mar : markets) {
                // Any market with at least one selection makes the market-name header visible,
                // even if its bet type is then skipped.
                if (mar.getSelections() != null && mar.getSelections().size() > 0) {
                    holder.marketNameLayout.setVisibility(View.VISIBLE);
                }
                // Markets without a selection list are skipped before any bet-type branch reads
                // the list.
                if (mar.getSelections() == null) continue;
                // Money line needs at least two selections here. setupMoneyLineLayout then accepts
                // exactly two or three, depending on the market class.
                if (mar.getBetType().equalsIgnoreCase("MLB") && mar.getSelections().size() >= 2) {
                    setupMoneyLineLayout(holder, mar);
                } else if (mar.getBetType().equalsIgnoreCase("PLB")) {
                    setupPointLineLayout(holder, mar);
                } else if (mar.getBetType().equalsIgnoreCase("TOT")) {
                    setupTotalsLayout(holder, mar, markets);
                }
            }
        }
    }

    /**
     * Fills the money-line group. HEAD_TO_HEAD with exactly two selections uses the first and
     * second buttons. WIN_DRAW_WIN with exactly three also shows the middle button. Any other
     * class or count hides the group again.
     */
    private void setupMoneyLineLayout(final WHOpportunitiesEventViewHolder holder, WHMarket mar) {

        holder.mlbLayout.setVisibility(View.VISIBLE);
        holder.mlbLabel.setVisibility(View.VISIBLE);
        // For example, a HEAD_TO_HEAD market with three selections fails this check. It also fails
        // the WIN_DRAW_WIN check below, so it ends in the branch that hides the group.
        if (mar.getMarketClass().equalsIgnoreCase("HEAD_TO_HEAD") && mar.getSelections().size() == 2) {

            WHSelection firstSelection = mar.getSelections().get(0);
            WHSelection secondSelection = mar.getSelections().get(1);

            holder.mlbMiddleSelectionLayout.setVisibility(View.GONE);
            holder.optionalThreeItemDividerMlb.setVisibility(View.GONE);
            holder.middleSelectionTeamName.setVisibility(View.GONE);
            holder.marketNameViewHolder.setVisibility(View.VISIBLE);
            // Selection ids and team names are set before the bettable check, so even a disabled
            // row names its teams.
            holder.mlbFirstSelectionLayout.setSelectionId(firstSelection.getSelectionId());
            holder.mlbSecondSelectionLayout.setSelectionId(secondSelection.getSelectionId());

            holder.firstSelectionTeamName.setText(firstSelection.getSelectionNameDisplay());
            holder.secondSelectionTeamName.setText(secondSelection.getSelectionNameDisplay());

            // When the market is not bettable, the buttons are disabled and the method returns
            // before prices, listeners, price-change styling, selected state and logos are set.
            if (!mar.isBettable()) {
                holder.mlbFirstSelectionLayout.setIsSelectionEnable(false);
                holder.mlbSecondSelectionLayout.setIsSelectionEnable(false);
                return;
            } else {
                holder.mlbFirstSelectionLayout.setIsSelectionEnable(true);
                holder.mlbSecondSelectionLayout.setIsSelectionEnable(true);

                holder.mlbFirstSelectionLayout.setButtonName(firstSelection.getPrettyLine());
                holder.mlbSecondSelectionLayout.setButtonName(secondSelection.getPrettyLine());

                holder.mlbFirstSelectionLayout.setOnClickListener(this);
                holder.mlbSecondSelectionLayout.setOnClickListener(this);
                holder.mlbFirstSelectionLayout.setOnLongClickListener(this);
                holder.mlbSecondSelectionLayout.setOnLongClickListener(this);

                // Binds each selection and its price-change arrow before the suspended flag and
                // selected state are applied.
                setupMoneyLineButtons(holder.mlbFirstSelectionLayout, firstSelection);
                setupMoneyLineButtons(holder.mlbSecondSelectionLayout, secondSelection);
                holder.mlbFirstSelectionLayout.setIsSuspended(mar.isSuspended());
                holder.mlbSecondSelectionLayout.setIsSuspended(mar.isSuspended());

                updateButtonSelectedState(holder.mlbFirstSelectionLayout, firstSelection);
                updateButtonSelectedState(holder.mlbSecondSelectionLayout, secondSelection);

                // Logos are read here only for a bettable head-to-head market and only when
                // competitionId is set. For competitionId "c1" and team code "ABC", the file name
                // is "c1_ABC.png".
                if(competitionId != null) {
                    WHSelection firstSelectionLogo = mar.getSelections().get(0);
                    WHSelection secondSelectionLogo = mar.getSelections().get(1);

                    String firstLogoFileName = competitionId + "_" + firstSelectionLogo.getSelectionName().getTeamCode() + ".png";
                    String secondLogoFileName = competitionId + "_" + secondSelectionLogo.getSelectionName().getTeamCode() + ".png";

                    Bitmap firstLogo = loadImageFromInternalStorage(firstLogoFileName);
                    Bitmap secondLogo = loadImageFromInternalStorage(secondLogoFileName);

                    // Logos show only as a pair. If either file is missing or cannot be decoded,
                    // both are hidden, so a row never shows a single logo.
                    if (firstLogo != null && secondLogo != null) {
                        holder.firstSelectionLogo.setImageBitmap(firstLogo);
                        holder.secondSelectionLogo.setImageBitmap(secondLogo);
                        holder.firstSelectionLogo.setVisibility(View.VISIBLE);
                        holder.secondSelectionLogo.setVisibility(View.VISIBLE);
                    } else {
                        holder.firstSelectionLogo.setVisibility(View.GONE);
                        holder.secondSelectionLogo.setVisibility(View.GONE);
                    }
                }
                return;
            }

        } else if (mar.getMarketClass().equalsIgnoreCase("WIN_DRAW_WIN") && mar.getSelections().size() == 3) {

            // Selection 0 goes to the first button, 1 to the middle button and 2 to the second
            // button. The middle entry is the draw slot between the two sides.
            WHSelection firstSelection = mar.getSelections().get(0);
            WHSelection secondSelection = mar.getSelections().get(1);
            WHSelection thirdSelection = mar.getSelections().get(2);

            // Turns on the middle button, divider and name that the bind reset hid. No logos are
            // loaded on this path, so they stay hidden.
            holder.mlbMiddleSelectionLayout.setVisibility(View.VISIBLE);
            holder.optionalThreeItemDividerMlb.setVisibility(View.VISIBLE);
            holder.middleSelectionTeamName.setVisibility(View.VISIBLE);

            holder.mlbFirstSelectionLayout.setSelectionId(firstSelection.getSelectionId());
            holder.mlbMiddleSelectionLayout.setSelectionId(secondSelection.getSelectionId());
            holder.mlbSecondSelectionLayout.setSelectionId(thirdSelection.getSelectionId());

            holder.firstSelectionTeamName.setText(firstSelection.getSelectionNameDisplay());
            holder.middleSelectionTeamName.setText(secondSelection.getSelectionNameDisplay());
            holder.secondSelectionTeamName.setText(thirdSelection.getSelectionNameDisplay());

            // As in the two-way case, a market that is not bettable disables all three buttons and
            // returns before anything else is set.
            if (!mar.isBettable()) {
                holder.mlbFirstSelectionLayout.setIsSelectionEnable(false);
                holder.mlbSecondSelectionLayout.setIsSelectionEnable(false);
                holder.mlbMiddleSelectionLayout.setIsSelectionEnable(false);
                return;
            } else {

                holder.mlbFirstSelectionLayout.setIsSelectionEnable(true);
                holder.mlbMiddleSelectionLayout.setIsSelectionEnable(true);
                holder.mlbSecondSelectionLayout.setIsSelectionEnable(true);

                holder.mlbFirstSelectionLayout.setButtonName(firstSelection.getPrettyLine());
                holder.mlbMiddleSelectionLayout.setButtonName(secondSelection.getPrettyLine());
                holder.mlbSecondSelectionLayout.setButtonName(thirdSelection.getPrettyLine());

                holder.mlbFirstSelectionLayout.setOnClickListener(this);
                holder.mlbMiddleSelectionLayout.setOnClickListener(this);
                holder.mlbSecondSelectionLayout.setOnClickListener(this);
                holder.mlbFirstSelectionLayout.setOnLongClickListener(this);
                holder.mlbMiddleSelectionLayout.setOnLongClickListener(this);
                holder.mlbSecondSelectionLayout.setOnLongClickListener(this);

                setupMoneyLineButtons(holder.mlbFirstSelectionLayout, firstSelection);
                setupMoneyLineButtons(holder.mlbMiddleSelectionLayout, secondSelection);
                setupMoneyLineButtons(holder.mlbSecondSelectionLayout, thirdSelection);

                holder.mlbFirstSelectionLayout.setIsSuspended(mar.isSuspended());
                holder.mlbMiddleSelectionLayout.setIsSuspended(mar.isSuspended());
                holder.mlbSecondSelectionLayout.setIsSuspended(mar.isSuspended());

                updateButtonSelectedState(holder.mlbFirstSelectionLayout, firstSelection);
                updateButtonSelectedState(holder.mlbMiddleSelectionLayout, secondSelection);
                updateButtonSelectedState(holder.mlbSecondSelectionLayout, thirdSelection);

                return;
            }

        }else{
            // Hides the group shown at the top of this method when the class and selection count
            // match neither branch.
            holder.mlbLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the point-line group for a market with exactly two selections. It writes the same
     * team-name and logo views as the money-line group, so whichever market is processed last in
     * the bind loop sets them.
     */
    private void setupPointLineLayout(WHOpportunitiesEventViewHolder holder, WHMarket mar) {

        holder.plLayout.setVisibility(View.VISIBLE);
        holder.plbLabel.setVisibility(View.VISIBLE);

        // The group is made visible first, then hidden again if the count is not two. This keeps a
        // recycled holder from showing a half-filled group.
        if(mar.getSelections().size() != 2){
            holder.plLayout.setVisibility(View.GONE);
            return;
        }
        WHSelection firstSelection = mar.getSelections().get(0);
        WHSelection secondSelection = mar.getSelections().get(1);

        holder.plFirstSelectionLayout.setSelectionId(firstSelection.getSelectionId());
        holder.plSecondSelectionLayout.setSelectionId(secondSelection.getSelectionId());
        holder.firstSelectionTeamName.setText(firstSelection.getSelectionNameDisplay());
        holder.secondSelectionTeamName.setText(secondSelection.getSelectionNameDisplay());

        // Unlike the money-line path, logos here are loaded whether or not the market is bettable.
        // They still show only as a pair.
        if(competitionId != null) {

            String firstLogoFileName = competitionId + "_" + firstSelection.getSelectionName().getTeamCode() + ".png";
            String secondLogoFileName = competitionId + "_" + secondSelection.getSelectionName().getTeamCode() + ".png";

            Bitmap firstLogo = loadImageFromInternalStorage(firstLogoFileName);
            Bitmap secondLogo = loadImageFromInternalStorage(secondLogoFileName);

            if (firstLogo != null && secondLogo != null) {
                holder.firstSelectionLogo.setImageBitmap(firstLogo);
                holder.secondSelectionLogo.setImageBitmap(secondLogo);
                holder.firstSelectionLogo.setVisibility(View.VISIBLE);
                holder.secondSelectionLogo.setVisibility(View.VISIBLE);
            } else {
                holder.firstSelectionLogo.setVisibility(View.GONE);
                holder.secondSelectionLogo.setVisibility(View.GONE);
            }
        }
        // When not bettable, the buttons are disabled and the method returns before prices and
        // listeners are set. The ids, names and logos set above remain.
        if (!mar.isBettable()) {
            holder.plFirstSelectionLayout.setIsSelectionEnable(false);
            holder.plSecondSelectionLayout.setIsSelectionEnable(false);
            return;
        }else {

            holder.plFirstSelectionLayout.setIsSelectionEnable(true);
            holder.plSecondSelectionLayout.setIsSelectionEnable(true);

            // On each button, the right text is the price line and the left text is the formatted
            // points.
            holder.plFirstSelectionLayout.setRightSelectionText(firstSelection.getPrettyLine());
            holder.plFirstSelectionLayout.setLeftSelectionText(firstSelection.getPointsFormatted());
            holder.plSecondSelectionLayout.setRightSelectionText(secondSelection.getPrettyLine());
            holder.plSecondSelectionLayout.setLeftSelectionText(secondSelection.getPointsFormatted());

            holder.plFirstSelectionLayout.setOnClickListener(this);
            holder.plSecondSelectionLayout.setOnClickListener(this);
            holder.plFirstSelectionLayout.setOnLongClickListener(this);
            holder.plSecondSelectionLayout.setOnLongClickListener(this);

            // setupPointLineButtons colours both line and points changes green or red. It uses no
            // neutral colour for points changes, unlike the totals group.
            setupPointLineButtons(holder.plFirstSelectionLayout, firstSelection);
            setupPointLineButtons(holder.plSecondSelectionLayout, secondSelection);
            holder.plFirstSelectionLayout.setIsSuspended(mar.isSuspended());
            holder.plSecondSelectionLayout.setIsSuspended(mar.isSuspended());

            updateButtonSelectedState(holder.plFirstSelectionLayout, firstSelection);
            updateButtonSelectedState(holder.plSecondSelectionLayout, secondSelection);

            return; }
    }

    /**
     * Fills the totals group from a market with exactly two selections and puts the over side on
     * the first button. The whole event market list is passed in only to tell whether this is the
     * event's single market.
     */
    private void setupTotalsLayout(final WHOpportunitiesEventViewHolder holder, WHMarket mar, List<WHMarket> markets) {

        // Any count other than two hides the group and returns before anything is read from it.
        if(mar.getSelections().size() != 2){
            holder.totLayout.setVisibility(View.GONE);
            return;
        }

        WHSelection firstSelection = mar.getSelections().get(0);
        WHSelection secondSelection = mar.getSelections().get(1);

        holder.totLayout.setVisibility(View.VISIBLE);
        holder.totLabel.setVisibility(View.VISIBLE);

        // Team names are written only when the event has just this one market. Otherwise the
        // money-line or point-line group keeps its names.
        if (markets.size() == 1) {
            holder.firstSelectionTeamName.setText(firstSelection.getSelectionNameDisplay());
            holder.secondSelectionTeamName.setText(secondSelection.getSelectionNameDisplay());
        }

        // When not bettable, ids are set in source order with no over/under swap, the buttons are
        // disabled, and the method returns before text, listeners and selected state are set.
        if (!mar.isBettable()) {
            holder.totFirstSelectionLayout.setIsSelectionEnable(false);
            holder.totSecondSelectionLayout.setIsSelectionEnable(false);

            holder.totFirstSelectionLayout.setSelectionId(firstSelection.getSelectionId());
            holder.totSecondSelectionLayout.setSelectionId(secondSelection.getSelectionId());
            return; }
        else {

            holder.totFirstSelectionLayout.setIsSelectionEnable(true);
            holder.totSecondSelectionLayout.setIsSelectionEnable(true);

            // The "over" selection always goes on the first button
            if (firstSelection.getSelectionNameDisplay().equalsIgnoreCase("UNDER")) {

                holder.totFirstSelectionLayout.setRightSelectionText(secondSelection.getPrettyLine());
                holder.totFirstSelectionLayout.setLeftSelectionText("o" + secondSelection.getPointsFormatted());
                holder.totFirstSelectionLayout.setSelectionId(secondSelection.getSelectionId());
                holder.totSecondSelectionLayout.setRightSelectionText(firstSelection.getPrettyLine());
                holder.totSecondSelectionLayout.setLeftSelectionText("u" + firstSelection.getPointsFormatted());
                holder.totSecondSelectionLayout.setSelectionId(firstSelection.getSelectionId());

                // Styling and selected state follow the swapped order, so each button's arrow and
                // highlight match the selection id it now carries.
                setupTotalsButtons(holder.totFirstSelectionLayout, secondSelection);
                setupTotalsButtons(holder.totSecondSelectionLayout, firstSelection);
                updateButtonSelectedState(holder.totFirstSelectionLayout, secondSelection);
                updateButtonSelectedState(holder.totSecondSelectionLayout, firstSelection);

            } else {

                holder.totFirstSelectionLayout.setRightSelectionText(firstSelection.getPrettyLine());
                holder.totFirstSelectionLayout.setLeftSelectionText("o" + firstSelection.getPointsFormatted());
                holder.totFirstSelectionLayout.setSelectionId(firstSelection.getSelectionId());
                holder.totSecondSelectionLayout.setRightSelectionText(secondSelection.getPrettyLine());
                holder.totSecondSelectionLayout.setLeftSelectionText("u" + secondSelection.getPointsFormatted());
                holder.totSecondSelectionLayout.setSelectionId(secondSelection.getSelectionId());

                setupTotalsButtons(holder.totFirstSelectionLayout, firstSelection);
                setupTotalsButtons(holder.totSecondSelectionLayout, secondSelection);
                updateButtonSelectedState(holder.totFirstSelectionLayout, firstSelection);
                updateButtonSelectedState(holder.totSecondSelectionLayout, secondSelection);

            }

            // Suspension and listeners apply to both buttons whichever order was chosen above.
            holder.totFirstSelectionLayout.setIsSuspended(mar.isSuspended());
            holder.totSecondSelectionLayout.setIsSuspended(mar.isSuspended());

            holder.totFirstSelectionLayout.setOnClickListener(this);
            holder.totSecondSelectionLayout.setOnClickListener(this);
            holder.totFirstSelectionLayout.setOnLongClickListener(this);
            holder.totSecondSelectionLayout.setOnLongClickListener(this);

            return; }
    }

    /**
     * Any change other than PRICING_CHANGED_SAME shows the arrow. Line or points moving up gives
     * green, and moving down gives red. A value matched by neither check shows the arrow with no
     * colour or image set here.
     */
    private void setupPointLineButtons(WHSelectionPointTypeButton button, WHSelection selection) {

        button.setSelection(selection);
        WHPricingChangedType pricingChangedType = selection.getPricingChangedType();

        if (pricingChangedType != WHPricingChangedType.PRICING_CHANGED_SAME)
            button.showSelectionArrowImageView();

        if (pricingChangedType == WHPricingChangedType.LINE_CHANGED_UP || pricingChangedType == WHPricingChangedType.POINTS_CHANGED_UP) {
            button.setButtonMotionUpdateBackgroundColor(context.getResources().getColor(R.color.textGreenBackground));
            button.setButtonArrowImageId(R.drawable.green_arrow_border);
        }

        if (pricingChangedType == WHPricingChangedType.LINE_CHANGED_DOWN || pricingChangedType == WHPricingChangedType.POINTS_CHANGED_DOWN) {

            button.setButtonMotionUpdateBackgroundColor(context.getResources().getColor(R.color.textRedBackground));
            button.setButtonArrowImageId(R.drawable.red_arrow_border);

        }
    }

    /**
     * Only line changes are coloured here. A points change still shows the arrow, because it is
     * not SAME, but this method sets no colour or image for it.
     */
    private void setupMoneyLineButtons(WHSelectionMLBButton button, WHSelection selection) {

        button.setSelection(selection);
        WHPricingChangedType pricingChangedType = selection.getPricingChangedType();

        if (pricingChangedType != WHPricingChangedType.PRICING_CHANGED_SAME)
            button.showSelectionArrowImageView();

        if (pricingChangedType == WHPricingChangedType.LINE_CHANGED_UP) {

            button.setButtonArrowImageId(R.drawable.green_arrow_border);
            button.setButtonMotionUpdateBackgroundColor(context.getResources().getColor(R.color.textGreenBackground));
        }

        if (pricingChangedType == WHPricingChangedType.LINE_CHANGED_DOWN) {

            button.setButtonArrowImageId(R.drawable.red_arrow_border);
            button.setButtonMotionUpdateBackgroundColor(context.getResources().getColor(R.color.textRedBackground));
        }
    }

    /**
     * Line changes get green or red. Points changes get dark up or down arrows on the neutral hint
     * colour, so points moves look different from line moves in the totals group.
     */
    private void setupTotalsButtons(WHSelectionPointTypeButton button, WHSelection selection) {

        button.setSelection(selection);
        WHPricingChangedType pricingChangedType = selection.getPricingChangedType();

        if (pricingChangedType != WHPricingChangedType.PRICING_CHANGED_SAME)
            button.showSelectionArrowImageView();

        if (pricingChangedType == WHPricingChangedType.LINE_CHANGED_UP) {

            button.setButtonArrowImageId(R.drawable.green_arrow_border);
            button.setButtonMotionUpdateBackgroundColor(context.getResources().getColor(R.color.textGreenBackground));
        }

        if (pricingChangedType == WHPricingChangedType.LINE_CHANGED_DOWN) {

            button.setButtonArrowImageId(R.drawable.red_arrow_border);
            button.setButtonMotionUpdateBackgroundColor(context.getResources().getColor(R.color.textRedBackground));
        }

        if (pricingChangedType == WHPricingChangedType.POINTS_CHANGED_UP) {
            button.setButtonArrowImageId(R.drawable.dark_up_arrow);
            button.setButtonMotionUpdateBackgroundColor(context.getResources().getColor(R.color.colorHints));
        }

        if (pricingChangedType == WHPricingChangedType.POINTS_CHANGED_DOWN) {
            button.setButtonArrowImageId(R.drawable.dark_down_arrow);
            button.setButtonMotionUpdateBackgroundColor(context.getResources().getColor(R.color.colorHints));
        }
    }

    /**
     * Sets the selected flag every time rather than only when true, so a recycled button cannot
     * keep the highlight from an earlier row. A null id list marks every button unselected.
     */
    private void updateButtonSelectedState(WHSelectionButton button, WHSelection selection) {

        if (inBetSelectionIds != null && inBetSelectionIds.contains(selection.getSelectionId()))
            button.setIsSelected(true);
        else
            button.setIsSelected(false);

    }

    /**
     * Reads a logo from the logos folder under the app's internal files directory. Any exception,
     * including a missing file, is printed and gives null. BitmapFactory.decodeStream also returns
     * null for data it cannot decode, and callers treat null as "no logo".
     */
    private Bitmap loadImageFromInternalStorage(String filename) {

        Bitmap bitmap = null;
        try {

                File file = new File( context.getFilesDir() + "/logos/" + filename);
                file.exists();
            file.getPath();

          file.getAbsolutePath();


            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // Opening the stream throws FileNotFoundException for a missing file, which the outer
            // catch turns into a null result.
            InputStream inputStream = new FileInputStream(file);

            try {
                bitmap = BitmapFactory.decodeStream(inputStream);
            } finally {
                // The stream is closed in finally, so it is released even when decoding throws.
                inputStream.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Counts the same list that onBindViewHolder reads for the current type. For futures with 7
     * markets this returns 7, and no events are read.
     */
    @Override
    public int getItemCount() {
        return opportunityType == WHOpportunityType.OPPORTUNITY_FUTURES || opportunityType == WHOpportunityType.OPPORTUNITY_HALVES ?markets.size():events.size();
    }

    /**
     * Handles clicks on two view ids and forwards each view's tag as a string. Views with any
     * other id, or with no tag, are ignored.
     */
    @Override
    public void onClick(View v) {
        // Selection clicks pass the tag string, which the log labels as a selection id.
        if (v.getId() == R.id.clickableSelectionLayout && v.getTag() != null) {

            String tagString = v.getTag().toString();
            Log.i(TAG, "onClick: selectionId " + tagString);

            if (selectionOnClickListener != null) {
                selectionOnClickListener.selectionOnClick(v, tagString);
            }

        } else if (v.getId() == R.id.clickableSecondaryBetCountLayout && v.getTag() != null) {

            String tagString = v.getTag().toString();
            Log.i(TAG, "onClick: eventId " + tagString);

            if (selectionOnClickListener != null) {
                selectionOnClickListener.selectionOnClick(v, tagString);
            }
        }
    }

    /**
     * Only selection views with a tag are forwarded to selectionOnLongClick. Returning true marks
     * every long click passed here as consumed, even one that is not forwarded.
     */
    @Override
    public boolean onLongClick(View v) {
        if (v.getId() == R.id.clickableSelectionLayout && v.getTag() != null) {

            String tagString = v.getTag().toString();
            Log.i(TAG, "onLongClick: selectionId " + tagString);

            if (selectionOnClickListener != null)
                selectionOnClickListener.selectionOnLongClick(v, tagString);
        }
        return true;
    }


}
