/*
 * Feeds a RecyclerView with one event's betting markets. Position 0 is a primary row that combines
 * the event header with money-line, point-line and totals buttons. It is followed either by a
 * ghost placeholder row while initStage is set, or by one row per secondary market. getItemCount
 * and getItemViewType decide each row's kind by position, onCreateViewHolder inflates the matching
 * holder, and onBindViewHolder fills it. The primary row hands each market, by bet type, to a
 * setup method that sets selection ids, texts, price-change arrows and selected state on the
 * custom buttons. Those buttons report taps back to this adapter's onClick and onLongClick, which
 * pass the selection id to the registered WHSelectionOnClickListener.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.awi.cbscore.R;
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
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click and long-click listener, so every selection button bound here routes
 * through one pair of handlers; the nested holder classes at the end are the only holder types it
 * creates.
 */
public class WHMarketsAdapter extends RecyclerView.Adapter<WHMarketsAdapter.WHMarketsViewHolder> implements View.OnClickListener, View.OnLongClickListener {
    private static String TAG = "WHMarketsAdapter";

    /**
     * View type ids: getItemViewType returns one of these three and onCreateViewHolder compares
     * against the same values, so any change must keep the three distinct and matching in both
     * places.
     */
    private int PRIMARY_BETS_VIEW_TYPE = 0;
    private int SECONDARY_BETS_VIEW_TYPE = 1;

    /**
     * Used only for position 1, and only while initStage is true.
     */
    private int GHOST_BETS_VIEW_TYPE = 2;

    private LayoutInflater inflater;
    private Context context;
    private WHOpportunityType opportunityType;
    /**
     * When null, the primary row falls back to the event's own market list.
     */
    private List<WHMarket> primaryMarkets;
    /**
     * Each entry becomes one row at position index + 1, because position 0 is always the primary
     * row.
     */
    private List<WHMarket> secondaryMarkets;
    private WHEvent event;
    private WHSelectionOnClickListener selectionOnClickListener;
    /**
     * Selection ids that are already in a bet; a button is drawn as selected when its selection id
     * is in this list. It starts as an empty list rather than null.
     */
    private List<String> inBetSelectionIds;
    /**
     * While true, the list shows exactly two rows, the primary row and a ghost placeholder, and
     * the secondary markets are not shown.
     */
    private boolean initStage;

    /**
     * Stays null with the two-argument constructor, which turns off team logo loading in the
     * primary row.
     */
    private String competitionId;


    /**
     * Both constructors start with an empty in-bet list, so updateButtonSelectedState works before
     * setInBetSelectionIds is called.
     */
    public WHMarketsAdapter(Context context, WHOpportunityType opportunityType) {
        this.opportunityType = opportunityType;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.inBetSelectionIds = new ArrayList<>();
    }

    /**
     * Same as the other constructor, plus the competition id that prefixes every logo file name.
     */
    public WHMarketsAdapter(Context context, WHOpportunityType opportunityType, String competitionId) {
        this.opportunityType = opportunityType;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.inBetSelectionIds = new ArrayList<>();
        this.competitionId = competitionId;
    }

    /**
     * The listener receives selection ids from onClick and onLongClick; if none is set, taps are
     * only logged.
     */
    public void setSelectionOnClickListener(WHSelectionOnClickListener selectionOnClickListener) {
        this.selectionOnClickListener = selectionOnClickListener;
    }

    /**
     * After the last assignment the field refers to the caller's own list, so
     * updateButtonSelectedState sees whatever that list holds at the time a row is bound.
     */
    public void setInBetSelectionIds(List<String> inBetSelectionIds) {
        this.inBetSelectionIds = new ArrayList<>();
        this.inBetSelectionIds.addAll(inBetSelectionIds);
        this.inBetSelectionIds = inBetSelectionIds;
    }

    /**
     * Supplies the primary row's title and start time, and its markets when no primary markets are
     * set; the primary row reads it on every bind, so it must be set before the list is shown.
     */
    public void setEvent(WHEvent event) {
        this.event = event;
    }

    public WHOpportunityType getOpportunityType() {
        return opportunityType;
    }

    /**
     * Only OPPORTUNITY_IN_PLAY changes the primary row: it enables the bold date and time checks
     * and the betting on/off tag.
     */
    public void setOpportunityType(WHOpportunityType opportunityType) {
        this.opportunityType = opportunityType;
    }

    public List<WHMarket> getPrimaryMarkets() {
        return primaryMarkets;
    }

    /**
     * None of these setters notify the RecyclerView, so changes show only after the caller
     * triggers a rebind.
     */
    public void setPrimaryMarkets(List<WHMarket> primaryMarkets) {
        this.primaryMarkets = primaryMarkets;
    }

    /**
     * Returns the list set through setSecondaryMarkets; getItemCount and the secondary bind both
     * read it through this getter.
     */
    public List<WHMarket> getSecondaryMarket() {
        return secondaryMarkets;
    }

    public void setSecondaryMarkets(List<WHMarket> markets) {
        this.secondaryMarkets = markets;
    }

    /**
     * Changes both getItemCount and getItemViewType, so the caller must refresh the list after
     * toggling it.
     */
    public void setInitStage(boolean initStage) {
        this.initStage = initStage;
    }

    /**
     * Inflates the layout matching the type from getItemViewType, and wraps it in its own holder
     * subclass that onBindViewHolder later tells apart with instanceof. Any other type value falls
     * through to null.
     */
    @Override
    public WHMarketsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;

        /*
            Check if its the Primary Market row that needs to be created.
         */
        if (viewType == PRIMARY_BETS_VIEW_TYPE) {
            view = inflater.inflate(R.layout.row_sport_opportunity, parent, false);
            return new WHPrimaryMarketViewHolder(view);
        } else if (viewType == SECONDARY_BETS_VIEW_TYPE) { /* Or check if its the Secondary Market row */
            view = inflater.inflate(R.layout.row_sport_opportunity_markets, parent, false);
            return new WHSecondaryMarketViewHolder(view);
        } else if (viewType == GHOST_BETS_VIEW_TYPE) { /* Or check if its the Ghost Market view */
            view = inflater.inflate(R.layout.row_secondary_market_ghost, parent, false);
            return new WHMarketViewGhostViewHolder(view);
        }

        return null;
    }

    /**
     * Primary holders are reset and then filled from the event and its primary markets; secondary
     * holders take the market at position - 1. Ghost holders match neither branch and stay as
     * inflated.
     */
    @Override
    public void onBindViewHolder(WHMarketsViewHolder holder, int position) {
        if (holder instanceof WHPrimaryMarketViewHolder) {
            WHPrimaryMarketViewHolder currentHolder = (WHPrimaryMarketViewHolder) holder;

            // Holders are recycled, so every view that a market setup may show or change is first
            // reset below to its hidden, unsuspended default before any market is applied.
            currentHolder.eventName.setText(event.getEventName());
            // The secondary bet count block is hidden on every bind, and its clickable part is
            // already disabled in the holder constructor.
            currentHolder.secondaryBetCountLayout.setVisibility(View.GONE);

            // Day name, date and time are each derived by WHUtility from the same start time
            // string and fill three separate views.
            String dayNameInWeekStringFromDateAndTimeString = WHUtility.getDayNameInWeekStringFromDateAndTimeString(event.getStartsAt());
            currentHolder.dayNameInWeek.setText(dayNameInWeekStringFromDateAndTimeString);
            String dateString = WHUtility.getDateStringFromDateAndTimeString(event.getStartsAt());
            currentHolder.monthYearString.setText(dateString);
            currentHolder.timeString.setText(WHUtility.getTimeStringFromDateAndTimeString(event.getStartsAt()));
            currentHolder.monthYearString.setTypeface(Typeface.DEFAULT);
            currentHolder.timeString.setTypeface(Typeface.DEFAULT);
            // Bold date or time applies only in play, and only when the WHUtility checks on the
            // start time say so; otherwise the plain typeface set just above stays.
            if (opportunityType == WHOpportunityType.OPPORTUNITY_IN_PLAY) {

                if (WHUtility.shouldBoldDate(event.getStartsAt())) {
                    currentHolder.monthYearString.setTypeface(Typeface.DEFAULT_BOLD);
                }

                if (WHUtility.shouldBoldTime(event.getStartsAt())) {
                    currentHolder.timeString.setTypeface(Typeface.DEFAULT_BOLD);
                }
            }

            // Set None Market layouts
            currentHolder.mlbLayout.setVisibility(View.GONE);
            currentHolder.plLayout.setVisibility(View.GONE);
            currentHolder.totLayout.setVisibility(View.GONE);
            currentHolder.marketNameLayout.setVisibility(View.GONE);

            // The three-way layout parts are hidden here and are shown again only by the
            // WIN_DRAW_WIN case of setupMoneyLineLayout.
            currentHolder.mlbMiddleSelectionLayout.setVisibility(View.GONE);
            currentHolder.optionalThreeItemDividerMlb.setVisibility(View.GONE);
            currentHolder.middleSelectionTeamName.setVisibility(View.GONE);

            // Hide the Arrow ImageViews
            currentHolder.mlbFirstSelectionLayout.hideSelectionArrowImageView();
            currentHolder.mlbSecondSelectionLayout.hideSelectionArrowImageView();
            currentHolder.mlbMiddleSelectionLayout.hideSelectionArrowImageView();

            currentHolder.plFirstSelectionLayout.hideSelectionArrowImageView();
            currentHolder.plSecondSelectionLayout.hideSelectionArrowImageView();

            currentHolder.totFirstSelectionLayout.hideSelectionArrowImageView();
            currentHolder.totSecondSelectionLayout.hideSelectionArrowImageView();

            // Set Selection Layouts Suspended State
            currentHolder.mlbFirstSelectionLayout.setIsSuspended(false);
            currentHolder.mlbMiddleSelectionLayout.setIsSuspended(false);
            currentHolder.mlbSecondSelectionLayout.setIsSuspended(false);

            currentHolder.plFirstSelectionLayout.setIsSuspended(false);
            currentHolder.plSecondSelectionLayout.setIsSuspended(false);

            currentHolder.totFirstSelectionLayout.setIsSuspended(false);
            currentHolder.totSecondSelectionLayout.setIsSuspended(false);

            // Both betting tags start hidden and the date layout starts visible; the in-play check
            // below may swap them.
            currentHolder.bettingTagOff.setVisibility(View.GONE);
            currentHolder.inplayBettingTagOn.setVisibility(View.GONE);
            currentHolder.opportunitySubTitleDateLayout.setVisibility(View.VISIBLE);

            // Prefers the primary markets set on the adapter, otherwise the event's markets; when
            // neither exists the method returns, leaving the row only reset.
            List<WHMarket> primaryMarkets;
            if (getPrimaryMarkets() != null) {
                primaryMarkets = getPrimaryMarkets();
            } else {
                if (event == null) return;
                if (event.getMarkets() == null) return;
                primaryMarkets = event.getMarkets();
            }

            // Becomes true as soon as any one market is bettable; an empty list leaves it false.
            boolean hasBet = false;
            for (WHMarket marketData : primaryMarkets) {
                if (marketData.isBettable()) {
                    hasBet = true;
                    break;
                }
            }

            // In play, a bettable market shows the on tag in place of the date, while no bettable
            // market shows the off tag next to the date. Other opportunity types keep both tags
            // hidden.
            if (opportunityType == WHOpportunityType.OPPORTUNITY_IN_PLAY) {
                if (hasBet) {
                    currentHolder.inplayBettingTagOn.setVisibility(View.VISIBLE);
                    currentHolder.opportunitySubTitleDateLayout.setVisibility(View.GONE);
                } else {
                    currentHolder.bettingTagOff.setVisibility(View.VISIBLE);
                    currentHolder.opportunitySubTitleDateLayout.setVisibility(View.VISIBLE);
                }
            }

            // Each market is applied in order to the same holder, so a later market of the same
            // bet type overwrites what an earlier one set, including team names and logos.
            for (WHMarket marketData : primaryMarkets) {
                /*
                    Only show the MarketNameLayout IF the market contains selections
                 */
                if (marketData.getSelections() != null && marketData.getSelections().size() > 0) {
                    currentHolder.marketNameLayout.setVisibility(View.VISIBLE);

                }

                // A market with no selection list adds nothing further to the row.
                if (marketData.getSelections() == null) continue;
                // Logos need a competition id and at least two selections. File names are built as
                // competitionId_teamCode.png: competition c1 with team code AB gives c1_AB.png,
                // read from the logos folder. Both images must load or both logos are hidden, so
                // the row never shows just one.
                if (competitionId != null && marketData.getSelections().size() >= 2) {
                    WHSelection homeSelection = marketData.getSelections().get(0);
                    WHSelection awaySelection = marketData.getSelections().get(1);

                    String homeTeamCode = homeSelection.getSelectionName().getTeamCode();
                    String awayTeamCode = awaySelection.getSelectionName().getTeamCode();

                    String homeTeamFilename = competitionId + "_" + homeTeamCode + ".png";
                    String awayTeamFilename = competitionId + "_" + awayTeamCode + ".png";

                    Bitmap homeBitMap = loadImageFromInternalStorage(homeTeamFilename);
                    Bitmap awayBitMap = loadImageFromInternalStorage(awayTeamFilename);

                    if (homeBitMap != null && awayBitMap != null) {
                        currentHolder.firstSelectionLogo.setImageBitmap(homeBitMap);
                        currentHolder.secondSelectionLogo.setImageBitmap(awayBitMap);

                        currentHolder.firstSelectionLogo.setVisibility(View.VISIBLE);
                        currentHolder.secondSelectionLogo.setVisibility(View.VISIBLE);
                    } else {
                        currentHolder.firstSelectionLogo.setVisibility(View.GONE);
                        currentHolder.secondSelectionLogo.setVisibility(View.GONE);
                    }
                }

                // MLB also needs at least two selections before dispatch, while PLB and TOT check
                // their own counts inside their setup methods. Any other bet type is skipped,
                // leaving its layouts hidden from the reset above.
                if (marketData.getBetType().equalsIgnoreCase("MLB") && marketData.getSelections().size() >= 2) {
                    setupMoneyLineLayout(currentHolder, marketData);
                } else if (marketData.getBetType().equalsIgnoreCase("PLB")) {
                    setupPointLineLayout(currentHolder, marketData);
                } else if (marketData.getBetType().equalsIgnoreCase("TOT")) {
                    // The totals setup gets the market count so it can tell when totals is the
                    // only primary market.
                    setupTotalsLayout(currentHolder, marketData, primaryMarkets.size());
                }
            }
        } else if (holder instanceof WHSecondaryMarketViewHolder) {
            // Position 0 is the primary row, so position 1 maps to secondary index 0; with three
            // secondary markets, position 3 binds index 2.
            WHMarket marketData = getSecondaryMarket().get(position - 1);
            WHSecondaryMarketViewHolder currentHolder = (WHSecondaryMarketViewHolder) holder;
            currentHolder.selectionTitle.setText(marketData.getMarketName());
            // The header shows only above the first secondary row, and is hidden explicitly on the
            // others because holders are recycled.
            if (position == 1) {
                currentHolder.proBetHeader.setVisibility(View.VISIBLE);
            } else {
                currentHolder.proBetHeader.setVisibility(View.GONE);
            }

        }

    }

    /**
     * Shows the money-line block, then picks two buttons for a HEAD_TO_HEAD market with exactly
     * two selections or three buttons for WIN_DRAW_WIN with exactly three. Any other class or
     * count hides the block again. Team names come from the selections, so they replace names set
     * by an earlier market.
     */
    private void setupMoneyLineLayout(WHPrimaryMarketViewHolder currentHolder, WHMarket marketData) {
        currentHolder.mlbLayout.setVisibility(View.VISIBLE);
        currentHolder.mlbLabel.setVisibility(View.VISIBLE);

        if (marketData.getMarketClass().equalsIgnoreCase("HEAD_TO_HEAD") && marketData.getSelections().size() == 2) {
            WHSelection firstSelection = marketData.getSelections().get(0);
            WHSelection lastSelection = marketData.getSelections().get(1);

            currentHolder.mlbMiddleSelectionLayout.setVisibility(View.GONE);
            currentHolder.optionalThreeItemDividerMlb.setVisibility(View.GONE);
            currentHolder.middleSelectionTeamName.setVisibility(View.GONE);
            currentHolder.marketNameViewHolder.setVisibility(View.VISIBLE);

            // The ids set here are what the buttons report back to onClick and onLongClick through
            // the tapped view's tag.
            currentHolder.mlbFirstSelectionLayout.setSelectionId(firstSelection.getSelectionId());
            currentHolder.mlbSecondSelectionLayout.setSelectionId(lastSelection.getSelectionId());

            currentHolder.firstSelectionTeamName.setText(firstSelection.getSelectionNameDisplay());
            currentHolder.secondSelectionTeamName.setText(lastSelection.getSelectionNameDisplay());

            // A non-bettable market only disables the buttons and returns before button text,
            // listeners, suspended state and selected state are set.
            if (!marketData.isBettable()) {
                currentHolder.mlbFirstSelectionLayout.setIsSelectionEnable(false);
                currentHolder.mlbSecondSelectionLayout.setIsSelectionEnable(false);
                return;
            }

            currentHolder.mlbFirstSelectionLayout.setIsSelectionEnable(true);
            currentHolder.mlbSecondSelectionLayout.setIsSelectionEnable(true);

            // Set button texts
            currentHolder.mlbFirstSelectionLayout.setButtonName(firstSelection.getPrettyLine());
            currentHolder.mlbSecondSelectionLayout.setButtonName(lastSelection.getPrettyLine());

            // Setup onClick
            currentHolder.mlbFirstSelectionLayout.setOnClickListener(this);
            currentHolder.mlbSecondSelectionLayout.setOnClickListener(this);
            currentHolder.mlbFirstSelectionLayout.setOnLongClickListener(this);
            currentHolder.mlbSecondSelectionLayout.setOnLongClickListener(this);

            // Setup Suspended State
            currentHolder.mlbFirstSelectionLayout.setIsSuspended(marketData.isSuspended());
            currentHolder.mlbSecondSelectionLayout.setIsSuspended(marketData.isSuspended());

            // Attaches each selection to its button and applies the price-change arrow, then marks
            // buttons whose selection is already in a bet.
            setupMoneyLineButtons(currentHolder.mlbFirstSelectionLayout, firstSelection);
            setupMoneyLineButtons(currentHolder.mlbSecondSelectionLayout, lastSelection);

            updateButtonSelectedState(currentHolder.mlbFirstSelectionLayout, firstSelection);
            updateButtonSelectedState(currentHolder.mlbSecondSelectionLayout, lastSelection);
        } else if (marketData.getMarketClass().equalsIgnoreCase("WIN_DRAW_WIN") && marketData.getSelections().size() == 3) {
            WHSelection firstSelection = marketData.getSelections().get(0);
            WHSelection middleSelection = marketData.getSelections().get(1);
            WHSelection lastSelection = marketData.getSelections().get(2);

            currentHolder.mlbMiddleSelectionLayout.setVisibility(View.VISIBLE);
            currentHolder.optionalThreeItemDividerMlb.setVisibility(View.VISIBLE);
            currentHolder.middleSelectionTeamName.setVisibility(View.VISIBLE);

            currentHolder.mlbFirstSelectionLayout.setSelectionId(firstSelection.getSelectionId());
            currentHolder.mlbMiddleSelectionLayout.setSelectionId(middleSelection.getSelectionId());
            currentHolder.mlbSecondSelectionLayout.setSelectionId(lastSelection.getSelectionId());

            currentHolder.firstSelectionTeamName.setText(firstSelection.getSelectionNameDisplay());
            currentHolder.middleSelectionTeamName.setText(middleSelection.getSelectionNameDisplay());
            currentHolder.secondSelectionTeamName.setText(lastSelection.getSelectionNameDisplay());

            // As in the two-way case, a non-bettable market disables all three buttons and stops
            // before texts, listeners and states are set.
            if (!marketData.isBettable()) {
                currentHolder.mlbFirstSelectionLayout.setIsSelectionEnable(false);
                currentHolder.mlbSecondSelectionLayout.setIsSelectionEnable(false);
                currentHolder.mlbMiddleSelectionLayout.setIsSelectionEnable(false);

                return;
            }

            currentHolder.mlbFirstSelectionLayout.setIsSelectionEnable(true);
            currentHolder.mlbMiddleSelectionLayout.setIsSelectionEnable(true);
            currentHolder.mlbSecondSelectionLayout.setIsSelectionEnable(true);


            // Set button texts
            currentHolder.mlbFirstSelectionLayout.setButtonName(firstSelection.getPrettyLine());
            currentHolder.mlbMiddleSelectionLayout.setButtonName(middleSelection.getPrettyLine());
            currentHolder.mlbSecondSelectionLayout.setButtonName(lastSelection.getPrettyLine());

            currentHolder.mlbFirstSelectionLayout.setOnClickListener(this);
            currentHolder.mlbMiddleSelectionLayout.setOnClickListener(this);
            currentHolder.mlbSecondSelectionLayout.setOnClickListener(this);
            currentHolder.mlbFirstSelectionLayout.setOnLongClickListener(this);
            currentHolder.mlbMiddleSelectionLayout.setOnLongClickListener(this);
            currentHolder.mlbSecondSelectionLayout.setOnLongClickListener(this);

            // Setup Suspended State
            currentHolder.mlbFirstSelectionLayout.setIsSuspended(marketData.isSuspended());
            currentHolder.mlbMiddleSelectionLayout.setIsSuspended(marketData.isSuspended());
            currentHolder.mlbSecondSelectionLayout.setIsSuspended(marketData.isSuspended());


            setupMoneyLineButtons(currentHolder.mlbFirstSelectionLayout, firstSelection);
            setupMoneyLineButtons(currentHolder.mlbMiddleSelectionLayout, middleSelection);
            setupMoneyLineButtons(currentHolder.mlbSecondSelectionLayout, lastSelection);

            updateButtonSelectedState(currentHolder.mlbFirstSelectionLayout, firstSelection);
            updateButtonSelectedState(currentHolder.mlbMiddleSelectionLayout, middleSelection);
            updateButtonSelectedState(currentHolder.mlbSecondSelectionLayout, lastSelection);
        } else {
            currentHolder.mlbLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Needs exactly two selections; any other count hides the point-line block again. Team names
     * are set before the bettable check, so they show even when the buttons are disabled.
     */
    private void setupPointLineLayout(WHPrimaryMarketViewHolder currentHolder, WHMarket marketData) {
        currentHolder.plLayout.setVisibility(View.VISIBLE);
        currentHolder.plbLabel.setVisibility(View.VISIBLE);

        if (marketData.getSelections().size() == 2) {
            WHSelection firstSelection = marketData.getSelections().get(0);
            WHSelection lastSelection = marketData.getSelections().get(1);

            currentHolder.plFirstSelectionLayout.setSelectionId(firstSelection.getSelectionId());
            currentHolder.plSecondSelectionLayout.setSelectionId(lastSelection.getSelectionId());

            currentHolder.firstSelectionTeamName.setText(firstSelection.getSelectionNameDisplay());
            currentHolder.secondSelectionTeamName.setText(lastSelection.getSelectionNameDisplay());

            if (!marketData.isBettable()) {
                currentHolder.plFirstSelectionLayout.setIsSelectionEnable(false);
                currentHolder.plSecondSelectionLayout.setIsSelectionEnable(false);
                return;
            }

            currentHolder.firstSelectionTeamName.setText(firstSelection.getSelectionNameDisplay());
            currentHolder.secondSelectionTeamName.setText(lastSelection.getSelectionNameDisplay());

            currentHolder.plFirstSelectionLayout.setIsSelectionEnable(true);
            currentHolder.plSecondSelectionLayout.setIsSelectionEnable(true);

            // Set button texts
            currentHolder.plFirstSelectionLayout.setRightSelectionText(firstSelection.getPrettyLine());
            currentHolder.plFirstSelectionLayout.setLeftSelectionText(firstSelection.getPointsFormatted());


            currentHolder.plSecondSelectionLayout.setRightSelectionText(lastSelection.getPrettyLine());
            currentHolder.plSecondSelectionLayout.setLeftSelectionText(lastSelection.getPointsFormatted());

            currentHolder.plFirstSelectionLayout.setOnClickListener(this);
            currentHolder.plSecondSelectionLayout.setOnClickListener(this);
            currentHolder.plFirstSelectionLayout.setOnLongClickListener(this);
            currentHolder.plSecondSelectionLayout.setOnLongClickListener(this);

            // Setup Suspended State
            currentHolder.plFirstSelectionLayout.setIsSuspended(marketData.isSuspended());
            // The suspended flag is copied to both buttons from the market, after they have been
            // enabled above.
            currentHolder.plSecondSelectionLayout.setIsSuspended(marketData.isSuspended());

            // Add default point line bet buttons
            setupPointLineButtons(currentHolder.plFirstSelectionLayout, firstSelection);
            setupPointLineButtons(currentHolder.plSecondSelectionLayout, lastSelection);

            updateButtonSelectedState(currentHolder.plFirstSelectionLayout, firstSelection);
            updateButtonSelectedState(currentHolder.plSecondSelectionLayout, lastSelection);
        } else {
            currentHolder.plLayout.setVisibility(View.GONE);
            return;
        }
    }

    /**
     * Needs exactly two selections, otherwise the totals block is hidden. On a bettable market the
     * first button is set up for the over side and the second for the under side, whatever order
     * the selections arrive in.
     */
    private void setupTotalsLayout(WHPrimaryMarketViewHolder currentHolder, WHMarket marketData, int primaryMarketCount) {
        WHSelection firstSelection;
        WHSelection lastSelection;

        if (marketData.getSelections().size() == 2) {
            firstSelection = marketData.getSelections().get(0);
            lastSelection = marketData.getSelections().get(1);

        } else {
            // Just hide the totLayout
            currentHolder.totLayout.setVisibility(View.GONE);
            return;
        }

        // The block and label are shown only after the selection count check has passed.
        currentHolder.totLayout.setVisibility(View.VISIBLE);
        currentHolder.totLabel.setVisibility(View.VISIBLE);

        // Show the selection names as team names when totals is the only primary market
        if (primaryMarketCount == 1) {
            currentHolder.firstSelectionTeamName.setText(firstSelection.getSelectionNameDisplay());
            currentHolder.secondSelectionTeamName.setText(lastSelection.getSelectionNameDisplay());
        }

        // When the market is not bettable, the ids are set in arrival order with no over/under
        // swap, and the method returns before texts, suspended state, arrows, selected state and
        // listeners are applied.
        if (!marketData.isBettable()) {
            currentHolder.totFirstSelectionLayout.setIsSelectionEnable(false);
            currentHolder.totSecondSelectionLayout.setIsSelectionEnable(false);

            currentHolder.totFirstSelectionLayout.setSelectionId(firstSelection.getSelectionId());
            currentHolder.totSecondSelectionLayout.setSelectionId(lastSelection.getSelectionId());

            return;
        }

        currentHolder.totFirstSelectionLayout.setIsSelectionEnable(true);
        currentHolder.totSecondSelectionLayout.setIsSelectionEnable(true);

        currentHolder.totFirstSelectionLayout.setIsSuspended(marketData.isSuspended());
        currentHolder.totSecondSelectionLayout.setIsSuspended(marketData.isSuspended());

        // If the first selection is named UNDER in any case, the two are swapped. With selections
        // [Under, Over], the first button shows "o" plus the Over selection's formatted points,
        // its line and its id, and the second shows "u" plus the Under selection's points, line
        // and id.
        if (firstSelection.getSelectionNameDisplay().equalsIgnoreCase("UNDER")) {
            // Set button texts
            currentHolder.totFirstSelectionLayout.setRightSelectionText(lastSelection.getPrettyLine());
            currentHolder.totFirstSelectionLayout.setLeftSelectionText("o" + lastSelection.getPointsFormatted());
            currentHolder.totFirstSelectionLayout.setSelectionId(lastSelection.getSelectionId());

            // Set button texts
            currentHolder.totSecondSelectionLayout.setRightSelectionText(firstSelection.getPrettyLine());
            currentHolder.totSecondSelectionLayout.setLeftSelectionText("u" + firstSelection.getPointsFormatted());
            currentHolder.totSecondSelectionLayout.setSelectionId(firstSelection.getSelectionId());

            setupTotalsButtons(currentHolder.totFirstSelectionLayout, lastSelection);
            setupTotalsButtons(currentHolder.totSecondSelectionLayout, firstSelection);
        } else {
            // Set button texts
            currentHolder.totFirstSelectionLayout.setRightSelectionText(firstSelection.getPrettyLine());
            currentHolder.totFirstSelectionLayout.setLeftSelectionText("o" + firstSelection.getPointsFormatted());
            currentHolder.totFirstSelectionLayout.setSelectionId(firstSelection.getSelectionId());

            // Set button texts
            currentHolder.totSecondSelectionLayout.setRightSelectionText(lastSelection.getPrettyLine());
            currentHolder.totSecondSelectionLayout.setLeftSelectionText("u" + lastSelection.getPointsFormatted());
            currentHolder.totSecondSelectionLayout.setSelectionId(lastSelection.getSelectionId());

            setupTotalsButtons(currentHolder.totFirstSelectionLayout, firstSelection);
            setupTotalsButtons(currentHolder.totSecondSelectionLayout, lastSelection);
        }

        // Selected state uses the same swap, so each button is checked against the selection whose
        // id it now carries.
        boolean underFirst = firstSelection.getSelectionNameDisplay().equalsIgnoreCase("UNDER");
        updateButtonSelectedState(currentHolder.totFirstSelectionLayout, underFirst ? lastSelection : firstSelection);
        updateButtonSelectedState(currentHolder.totSecondSelectionLayout, underFirst ? firstSelection : lastSelection);

        currentHolder.totFirstSelectionLayout.setOnClickListener(this);
        currentHolder.totSecondSelectionLayout.setOnClickListener(this);
        currentHolder.totFirstSelectionLayout.setOnLongClickListener(this);
        currentHolder.totSecondSelectionLayout.setOnLongClickListener(this);
    }

    /**
     * Reads a logo from the logos folder under the app's files directory and decodes it. Any
     * exception, such as a missing file, is printed and turns into null; BitmapFactory also
     * returns null for data it cannot decode. The only caller hides both logos when either result
     * is null.
     */
    private Bitmap loadImageFromInternalStorage(String filename) {

        Bitmap b;
        try {
            File f = new File(context.getFilesDir() + "/logos/" + filename);
            f.exists();

            f.getPath();
            f.getAbsolutePath();
            BitmapFactory.Options myOptions = new BitmapFactory.Options();
            myOptions.inJustDecodeBounds = true;

            // try-with-resources closes the stream whether decoding returns or throws.
            try (FileInputStream in = new FileInputStream(f)) {
                b = BitmapFactory.decodeStream(in);
            }
            return b;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Any change type other than PRICING_CHANGED_SAME shows the arrow. Line and points rises both
     * get the green arrow and background, and falls get the red ones. For SAME, nothing else is
     * touched here.
     */
    private void setupPointLineButtons(WHSelectionPointTypeButton selectionButton, WHSelection selection) {
        selectionButton.setSelection(selection);

        WHPricingChangedType pricingChangedType = selection.getPricingChangedType();
        if (pricingChangedType != WHPricingChangedType.PRICING_CHANGED_SAME) {
            selectionButton.showSelectionArrowImageView();
        }

        if (pricingChangedType == WHPricingChangedType.LINE_CHANGED_UP
                || pricingChangedType == WHPricingChangedType.POINTS_CHANGED_UP) {
            selectionButton.setButtonMotionUpdateBackgroundColor(context.getResources().getColor(R.color.textGreenBackground));
            selectionButton.setButtonArrowImageId(R.drawable.green_arrow_border);
        }

        if (pricingChangedType == WHPricingChangedType.LINE_CHANGED_DOWN
                || pricingChangedType == WHPricingChangedType.POINTS_CHANGED_DOWN) {
            selectionButton.setButtonMotionUpdateBackgroundColor(context.getResources().getColor(R.color.textRedBackground));
            selectionButton.setButtonArrowImageId(R.drawable.red_arrow_border);
        }

    }

    /**
     * Money-line buttons color only line changes; a points change shows the arrow without setting
     * an image or background here.
     */
    private void setupMoneyLineButtons(WHSelectionMLBButton selectionButton, WHSelection selection) {
        selectionButton.setSelection(selection);

        WHPricingChangedType pricingChangedType = selection.getPricingChangedType();
        if (pricingChangedType != WHPricingChangedType.PRICING_CHANGED_SAME) {
            selectionButton.showSelectionArrowImageView();
        }

        if (pricingChangedType == WHPricingChangedType.LINE_CHANGED_UP) {
            selectionButton.setButtonArrowImageId(R.drawable.green_arrow_border);
            selectionButton.setButtonMotionUpdateBackgroundColor(context.getResources().getColor(R.color.textGreenBackground));
        }

        if (pricingChangedType == WHPricingChangedType.LINE_CHANGED_DOWN) {
            selectionButton.setButtonArrowImageId(R.drawable.red_arrow_border);
            selectionButton.setButtonMotionUpdateBackgroundColor(context.getResources().getColor(R.color.textRedBackground));
        }

    }

    /**
     * Totals separate line moves, which get green or red arrows and backgrounds, from points
     * moves, which get dark up or down arrows on the hint color.
     */
    private void setupTotalsButtons(WHSelectionPointTypeButton selectionButton, WHSelection selection) {
        selectionButton.setSelection(selection);

        WHPricingChangedType pricingChangedType = selection.getPricingChangedType();
        if (pricingChangedType != WHPricingChangedType.PRICING_CHANGED_SAME) {
            selectionButton.showSelectionArrowImageView();
        }

        if (pricingChangedType == WHPricingChangedType.LINE_CHANGED_UP) {
            selectionButton.setButtonArrowImageId(R.drawable.green_arrow_border);
            selectionButton.setButtonMotionUpdateBackgroundColor(context.getResources().getColor(R.color.textGreenBackground));
        }

        if (pricingChangedType == WHPricingChangedType.LINE_CHANGED_DOWN) {
            selectionButton.setButtonArrowImageId(R.drawable.red_arrow_border);
            selectionButton.setButtonMotionUpdateBackgroundColor(context.getResources().getColor(R.color.textRedBackground));
        }

        if (pricingChangedType == WHPricingChangedType.POINTS_CHANGED_UP) {
            selectionButton.setButtonArrowImageId(R.drawable.dark_up_arrow);
            selectionButton.setButtonMotionUpdateBackgroundColor(context.getResources().getColor(R.color.colorHints));
        }

        if (pricingChangedType == WHPricingChangedType.POINTS_CHANGED_DOWN) {
            selectionButton.setButtonArrowImageId(R.drawable.dark_down_arrow);
            selectionButton.setButtonMotionUpdateBackgroundColor(context.getResources().getColor(R.color.colorHints));
        }

    }

    /**
     * A button is selected only when its selection id is in inBetSelectionIds; a null list leaves
     * every button unselected. Both branches set the state because buttons are reused across
     * binds.
     */
    private void updateButtonSelectedState(WHSelectionButton selectionButton, WHSelection selection) {
        if (inBetSelectionIds != null && inBetSelectionIds.contains(selection.getSelectionId())) {
            selectionButton.setIsSelected(true);
        } else {
            selectionButton.setIsSelected(false);
        }
    }

    /**
     * Position 0 is always the primary row, and position 1 is the ghost only during initStage;
     * every other position is a secondary market row.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return PRIMARY_BETS_VIEW_TYPE;
        } else if (initStage == true && position == 1) {
            return GHOST_BETS_VIEW_TYPE;
        } else {
            return SECONDARY_BETS_VIEW_TYPE;
        }

    }

    /**
     * initStage gives 2 rows. No secondary markets, whether null or empty, gives just the primary
     * row. Otherwise there is one row per secondary market plus the primary row, so 3 markets give
     * 4 rows.
     */
    @Override
    public int getItemCount() {
        if (initStage) {
            return 2;
        } else if (getSecondaryMarket() == null || getSecondaryMarket().isEmpty()) {
            return 1;
        }

        // One extra row for the primary market at position 0.
        return 1 + getSecondaryMarket().size();
    }

    /**
     * Acts only on views with the clickableSelectionLayout id and a non-null tag; the tag's string
     * form is taken as the selection id and passed on together with the view.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.clickableSelectionLayout && view.getTag() != null) {
            String selectionId = view.getTag().toString();
            Log.i(TAG, "onClick: selectionId " + selectionId);
            if (selectionOnClickListener != null) {
                selectionOnClickListener.selectionOnClick(view, selectionId);
            }
        }
    }

    /**
     * Uses the same id and tag filter and the same forwarding as onClick, but calls the listener's
     * long-click method.
     */
    @Override
    public boolean onLongClick(View view) {
        if (view.getId() == R.id.clickableSelectionLayout && view.getTag() != null) {
            String selectionId = view.getTag().toString();
            Log.i(TAG, "onLongClick: selectionId " + selectionId);
            if (selectionOnClickListener != null) {
                selectionOnClickListener.selectionOnLongClick(view, selectionId);
            }
        }
        // Returns true even when nothing matched, which tells Android the long press was consumed,
        // so no click follows it.
        return true;
    }

    /**
     * Common base so the adapter can be typed with one holder class; onBindViewHolder chooses
     * behavior by the concrete subclass.
     */
    class WHMarketsViewHolder extends RecyclerView.ViewHolder {
        public WHMarketsViewHolder(View itemView) {
            super(itemView);
        }

    }

    /**
     * Holds the primary row's views, looked up once when the row is inflated so that each bind
     * reuses them.
     */
    class WHPrimaryMarketViewHolder extends WHMarketsViewHolder {
        TextView futureMarketName;
        View listDivider;

        CardView cardView;

        TextView eventName;
        LinearLayout opportunitySubTitleDateLayout;
        TextView dayNameInWeek;
        TextView monthYearString;
        TextView timeString;
        TextView inplayBettingTagOn;
        ImageView bettingTagOff;

        TextView firstSelectionTeamName;
        TextView secondSelectionTeamName;
        LinearLayout secondaryBetCountLayout;
        LinearLayout clickableSecondaryBetCountLayout;

        LinearLayout marketNameLayout;

        LinearLayout mlbLayout;
        LinearLayout plLayout;
        LinearLayout totLayout;

        WHSelectionMLBButton mlbFirstSelectionLayout;
        WHSelectionMLBButton mlbSecondSelectionLayout;

        WHSelectionPointTypeButton plFirstSelectionLayout;
        WHSelectionPointTypeButton plSecondSelectionLayout;

        WHSelectionPointTypeButton totFirstSelectionLayout;
        WHSelectionPointTypeButton totSecondSelectionLayout;

        TextView middleSelectionTeamName;

        View optionalThreeItemDividerMlb;
        WHSelectionMLBButton mlbMiddleSelectionLayout;

        TextView mlbLabel;
        TextView plbLabel;
        TextView totLabel;

        View marketNameViewHolder;

        ImageView firstSelectionLogo;
        ImageView secondSelectionLogo;

        /**
         * Each field is found by id in the inflated row_sport_opportunity layout; the setup
         * methods and the reset in onBindViewHolder rely on every one of these views being
         * present.
         */
        public WHPrimaryMarketViewHolder(View itemView) {
            super(itemView);

            futureMarketName = itemView.findViewById(R.id.opportunity_selection_title);
            listDivider = itemView.findViewById(R.id.listDivider);

            cardView = itemView.findViewById(R.id.opportunityCard);

            eventName = itemView.findViewById(R.id.opportunityEventTitle);
            opportunitySubTitleDateLayout = itemView.findViewById(R.id.opportunitySubTitleDateLayout);
            dayNameInWeek = itemView.findViewById(R.id.dayNameInWeek);
            monthYearString = itemView.findViewById(R.id.monthYearString);
            timeString = itemView.findViewById(R.id.timeString);
            inplayBettingTagOn = itemView.findViewById(R.id.bettingOnTag);
            bettingTagOff = itemView.findViewById(R.id.bettingOffTag);

            firstSelectionTeamName = itemView.findViewById(R.id.firstSelectionTeamName);
            secondSelectionTeamName = itemView.findViewById(R.id.secondSelectionTeamName);
            secondaryBetCountLayout = itemView.findViewById(R.id.secondaryBetCountLayout);
            clickableSecondaryBetCountLayout = itemView.findViewById(R.id.clickableSecondaryBetCountLayout);

            // Disable the onClick event listener
            clickableSecondaryBetCountLayout.setEnabled(false);

            marketNameLayout = itemView.findViewById(R.id.marketNameLayout);

            mlbLayout = itemView.findViewById(R.id.mlbLayout);
            plLayout = itemView.findViewById(R.id.plLayout);
            totLayout = itemView.findViewById(R.id.totLayout);

            // Selection buttons
            mlbFirstSelectionLayout = itemView.findViewById(R.id.mlbFirstSelectionLayout);
            mlbSecondSelectionLayout = itemView.findViewById(R.id.mlbSecondSelectionLayout);
            plFirstSelectionLayout = itemView.findViewById(R.id.plFirstSelectionLayout);
            plSecondSelectionLayout = itemView.findViewById(R.id.plSecondSelectionLayout);
            totFirstSelectionLayout = itemView.findViewById(R.id.totFirstSelectionLayout);
            totSecondSelectionLayout = itemView.findViewById(R.id.totSecondSelectionLayout);

            middleSelectionTeamName = itemView.findViewById(R.id.middleSelectionTeamName);

            optionalThreeItemDividerMlb = itemView.findViewById(R.id.optionalThreeItemDivider);
            mlbMiddleSelectionLayout = itemView.findViewById(R.id.mlbMiddleSelectionLayout);

            mlbLabel = itemView.findViewById(R.id.mlbLabel);
            plbLabel = itemView.findViewById(R.id.plbLabel);
            totLabel = itemView.findViewById(R.id.totLabel);

            marketNameViewHolder = itemView.findViewById(R.id.marketNameViewHolder);

            firstSelectionLogo = itemView.findViewById(R.id.firstSelectionLogo);
            secondSelectionLogo = itemView.findViewById(R.id.secondSelectionLogo);
        }
    }

    /**
     * Secondary row: only the market name and the header that appears above the first secondary
     * row.
     */
    class WHSecondaryMarketViewHolder extends WHMarketsViewHolder {
        RelativeLayout proBetHeader;
        TextView selectionTitle;

        public WHSecondaryMarketViewHolder(View itemView) {
            super(itemView);
            proBetHeader = itemView.findViewById(R.id.proBetHeader);
            selectionTitle = itemView.findViewById(R.id.opportunity_selection_title);
        }
    }

    /**
     * Placeholder row shown at position 1 during initStage; it has no views to bind.
     */
    class WHMarketViewGhostViewHolder extends WHMarketsViewHolder {

        public WHMarketViewGhostViewHolder(View itemView) {
            super(itemView);
        }
    }

}
