/*
 * Binds one single-bet selection to a bet-slip row. The constructor looks up every child view
 * once. Callers then set the selection and the context before calling layoutViews, which returns
 * early on a null selection and dereferences the context, while the later methods read the
 * selection without any null check. layoutViews resets visibility, colors and tags on every bind
 * so a recycled row keeps nothing from its previous selection, and it delegates the point and line
 * text to setDisplayPointsAndLine. After layout, showArrowsIfNeeded, the highlight methods and
 * updateSingleSelectionPayoutAndWagerLabels apply change indicators, the wager and the payout,
 * keyed by the selection's bet-slip id in maps the caller supplies.
 */
package com.wh.us.adapter.viewholders.betslip;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.awi.cbscore.R;
import com.wh.us.misc.WHPricingChangedType;
import com.wh.us.model.betslip.WHBetSlipHelper;
import com.wh.us.model.betslip.WHBetSlipSelection;
import com.wh.us.model.betslip.WHBuyPoint;
import com.wh.us.utils.WHAnimationHelper;
import com.wh.us.views.WHWagerEditText;

import java.util.HashMap;

public class WHBetSlipSingleSelectionViewHolder extends WHBetSlipBaseViewHolder {
    public String TAG = "BS Single ViewHolder";
    public LinearLayout mainSingleBetSlipCellLayout;
    public LinearLayout betSlipTypeLayout;
    public TextView singleBetCount;
    public LinearLayout betSlipHeaderLayout;
    public LinearLayout betSlipTitleLayout;
    public TextView betSlipSelectionName;
    public TextView betSlipWagerPointTextView;
    public ImageView betSlipRemoveItem;
    public TextView betSlipEventName;
    public TextView betSlipCompetitionNameAndMarket;
    public WHWagerEditText betSlipWagerEditText;
    public TextView betSlipWagerPrettyLine;
    public TextView betSlipPayoutLabel;
    public TextView betSlipSuspendedTag;
    public TextView betSlipOffTag;
    public ProgressBar betSlipLoadingSpinner;
    public RelativeLayout betSlipWagerLayout;
    public ImageView lineArrowImageView;
    public ImageView pointArrowImageView;
    public RelativeLayout buyHalfLabelLayout;
    public TextView buyHalfLabel;

    /**
     * Selection shown in this row; it is null until setBetSlipSelection is called, and only
     * layoutViews guards against that.
     */
    private WHBetSlipSelection betSlipSelection;
    /**
     * Used for string, color and animation lookups; layoutViews and the highlight and payout
     * methods need it set first.
     */
    private Context context;

    public WHBetSlipSingleSelectionViewHolder(View itemView) {
        super(itemView);
        //region Constructor:ViewHolder
        mainSingleBetSlipCellLayout = (LinearLayout) itemView.findViewById(R.id.mainSingleBetSlipCellLayout);
        betSlipTypeLayout = (LinearLayout) itemView.findViewById(R.id.betSlipTypeLayout);
        singleBetCount = (TextView) itemView.findViewById(R.id.singleBetCount);
        betSlipHeaderLayout = (LinearLayout) itemView.findViewById(R.id.betSlipCellHeaderLayout);
        betSlipTitleLayout = (LinearLayout) itemView.findViewById(R.id.betSlipTitleLayout);
        betSlipSelectionName = (TextView) itemView.findViewById(R.id.betSlipSelectionName);
        betSlipWagerPointTextView = (TextView) itemView.findViewById(R.id.betSlipWagerPointTextView);
        betSlipRemoveItem = (ImageView) itemView.findViewById(R.id.betSlipRemoveItem);
        betSlipEventName = (TextView) itemView.findViewById(R.id.betSlipEventName);
        betSlipCompetitionNameAndMarket = (TextView) itemView.findViewById(R.id.betSlipCompetitionNameAndMarket);
        betSlipWagerEditText = (WHWagerEditText) itemView.findViewById(R.id.betSlipWagerEditText);
        betSlipWagerPrettyLine = (TextView) itemView.findViewById(R.id.betSlipWagerPrettyLine);
        betSlipPayoutLabel = (TextView) itemView.findViewById(R.id.betSlipPayoutLabel);
        betSlipSuspendedTag = (TextView) itemView.findViewById(R.id.betSlipSuspendedTag);
        betSlipOffTag = (TextView) itemView.findViewById(R.id.betSlipOffTag);
        betSlipLoadingSpinner = (ProgressBar) itemView.findViewById(R.id.loadingSpinner);
        betSlipWagerLayout = (RelativeLayout) itemView.findViewById(R.id.betSlipWagerLayout);
        lineArrowImageView = (ImageView) itemView.findViewById(R.id.selectionArrowImageView);
        pointArrowImageView = (ImageView) itemView.findViewById(R.id.pointArrowImageView);
        buyHalfLabelLayout = (RelativeLayout) itemView.findViewById(R.id.buyHalfLabelLayout);
        buyHalfLabel = (TextView) itemView.findViewById(R.id.buyHalfLabel);
        //endregion
    }

    //region Public Functions
    public void setBetSlipSelection(WHBetSlipSelection betSlipSelection) {
        this.betSlipSelection = betSlipSelection;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    private View lastFocusField;
    public void setLastFocusField(View lastFocusField) { this.lastFocusField = lastFocusField; }

    public void layoutViews(View.OnClickListener onClickListener) {

        if(betSlipSelection == null) {
            return;
        }

        // Joins the bet-slip selection id with a fixed resource suffix, so each row's main layout
        // carries a tag distinct per selection.
        mainSingleBetSlipCellLayout.setTag(betSlipSelection.getBetSlipSelectionId() + context.getString(R.string.bet_slip_cell_main_layout_tag));
        betSlipTypeLayout.setVisibility(View.VISIBLE);

        // Hidden on every bind; setDisplayPointsAndLine re-shows the buy-half label only when
        // options exist, and showArrowsIfNeeded re-shows arrows, so a recycled row never shows a
        // previous selection's indicators.
        lineArrowImageView.setVisibility(View.GONE);
        pointArrowImageView.setVisibility(View.GONE);
        buyHalfLabelLayout.setVisibility(View.GONE);

        betSlipSelectionName.setText(betSlipSelection.getSelectionName());
        setDisplayPointsAndLine(onClickListener);


        betSlipCompetitionNameAndMarket.setVisibility(View.VISIBLE);
        // With a non-blank event name, the event view shows that name and the header becomes
        // "competition: market", e.g. competition "C" and market "M" give "C: M"; otherwise the
        // market name fills the event view and the header is the competition alone.
        String topHeaderLabel = betSlipSelection.getCompetitionName();
        if (betSlipSelection.getEventName() != null && !betSlipSelection.getEventName().trim().isEmpty()) {
            betSlipEventName.setText(betSlipSelection.getEventName());
            topHeaderLabel += (": " + betSlipSelection.getMarketName());
        } else {
            betSlipEventName.setText(betSlipSelection.getMarketName());
        }
        betSlipCompetitionNameAndMarket.setText(topHeaderLabel);


        betSlipWagerLayout.setTag(context.getString(R.string.bet_slip_wager_layout_tag));
        betSlipTitleLayout.setTag(context.getString(R.string.bet_slip_title_layout_tag));
        betSlipHeaderLayout.setTag(context.getString(R.string.bet_slip_cell_header_layout_tag));
        // Two keyed tags: the layout-type tag marks this view as the remove button and the second
        // holds the selection id (not the bet-slip selection id), so the shared listener passed in
        // can tell what was tapped and for which selection.
        betSlipRemoveItem.setTag(R.string.layout_type_tag, context.getString(R.string.bet_slip_remove_button_tag));
        betSlipRemoveItem.setTag(R.string.bet_slip_selection_id_tag, betSlipSelection.getSelectionId());
        betSlipRemoveItem.setOnClickListener(onClickListener);

        // Reset tags and colors to the open-market look before the status checks below override
        // them.
        betSlipOffTag.setVisibility(View.GONE);
        betSlipSuspendedTag.setVisibility(View.GONE);
        betSlipSuspendedTag.setTag(context.getString(R.string.bet_slip_cell_susp_tag));

        betSlipHeaderLayout.setBackgroundColor(context.getResources().getColor(R.color.white));
        betSlipSelectionName.setTextColor(context.getResources().getColor(R.color.textColorButtonMarket));

        // Re-enabled on every bind so a recycled row always starts editable.
        betSlipWagerEditText.setEnabled(true);

        // for closed markets
        if (!betSlipSelection.getMarketBettingStatus()) {
            // A closed market takes precedence and shows only the off tag, even if it is also
            // suspended; the suspended branch runs only while betting is open.
            betSlipOffTag.setVisibility(View.VISIBLE);
            betSlipHeaderLayout.setBackgroundColor(context.getResources().getColor(R.color.buttonColorDisableLight));
            betSlipSelectionName.setTextColor(context.getResources().getColor(R.color.textRed));
        } else if (betSlipSelection.getMarketBettingStatus()
                && betSlipSelection.isMarketSuspendedStatus()) {
            betSlipSuspendedTag.setVisibility(View.VISIBLE);
            betSlipHeaderLayout.setBackgroundColor(context.getResources().getColor(R.color.textRedBackground));
            betSlipSelectionName.setTextColor(context.getResources().getColor(R.color.textRed));
        }

        betSlipPayoutLabel.setTag(context.getString(R.string.bet_slip_payout_tag));
        betSlipLoadingSpinner.setTag(context.getString(R.string.bet_slip_loading_spinner_tag));
        // Both start hidden on bind; updatePayoutLabel makes the payout visible again when a
        // non-zero wager is set on an unsuspended market.
        betSlipLoadingSpinner.setVisibility(View.GONE);
        betSlipPayoutLabel.setVisibility(View.GONE);

    }

    /**
     * Uses the selection's own point and line text unless a bought point is current, in which case
     * that buy point's values replace both. Text is bold once any points are bought.
     */
    private void setDisplayPointsAndLine(View.OnClickListener onClickListener) {
        if (betSlipSelection.containsBuyPointOptions()) {
            buyHalfLabelLayout.setTag(R.string.layout_type_tag, context.getString(R.string.bet_slip_buy_half_point_tag));
            // Tagged with the bet-slip selection id, unlike the remove button, which carries the
            // plain selection id.
            buyHalfLabelLayout.setTag(R.string.bet_slip_selection_id_tag, betSlipSelection.getBetSlipSelectionId());

            buyHalfLabelLayout.setVisibility(View.VISIBLE);
            buyHalfLabelLayout.setOnClickListener(onClickListener);
        }

        String dispPoint = betSlipSelection.getPointsFormatted();
        String dispLine = betSlipSelection.getLineDisplay();

        WHBuyPoint currentBuyPoint = betSlipSelection.getCurrentBuyPoint();
        if (currentBuyPoint != null) {
            dispPoint = currentBuyPoint.getPointsFormatted();
            dispLine = currentBuyPoint.getLineDisplay();
        }

        // Any non-zero bought count, positive or negative, selects bold; a null family in
        // setTypeface keeps the default font with that style.
        boolean doBold = (betSlipSelection.getNumBought() != 0);
        int fontStyle = (doBold ? Typeface.BOLD : Typeface.NORMAL);
        betSlipWagerPointTextView.setTypeface(null, fontStyle);
        betSlipWagerPrettyLine.setTypeface(null, fontStyle);

        // Cleared first so bet types other than PLB and TOT show no point text rather than a stale
        // value from a recycled row; e.g. a TOT selection with points "9.5" shows "(9.5)".
        betSlipWagerPointTextView.setText("");
        if (betSlipSelection.getBetType().equalsIgnoreCase("PLB") || betSlipSelection.getBetType().equalsIgnoreCase("TOT")) {
            betSlipWagerPointTextView.setText("(" + dispPoint +  ")");
        }

        //betSlipWagerPrettyLine textview
        betSlipWagerPrettyLine.setText(dispLine);
    }

    /**
     * A selection id that is absent, or a null or empty map, leaves the arrow as layoutViews set
     * it (hidden). SAME hides the arrow, and an up or down change shows it: dark arrows for TOT,
     * green or red for the other bet types. The point map reacts only to POINTS_CHANGED values;
     * any other value leaves visibility unchanged.
     */
    public void showArrowsIfNeeded(HashMap<String, WHPricingChangedType> selectionPointChangeMap, HashMap<String, WHPricingChangedType> selectionLineChangeMap) {
        if (null != selectionPointChangeMap && !selectionPointChangeMap.isEmpty() && selectionPointChangeMap.containsKey(betSlipSelection.getBetSlipSelectionId())) {
            final WHPricingChangedType changedType = selectionPointChangeMap.get(betSlipSelection.getBetSlipSelectionId());

            if (changedType == WHPricingChangedType.PRICING_CHANGED_SAME) {
                pointArrowImageView.setVisibility(View.GONE);
            }
            else if (changedType == WHPricingChangedType.POINTS_CHANGED_UP) {
                pointArrowImageView.setVisibility(View.VISIBLE);
                if (betSlipSelection.getBetType().equalsIgnoreCase("TOT")) {
                    pointArrowImageView.setImageResource(R.drawable.dark_up_arrow);
                } else {
                    pointArrowImageView.setImageResource(R.drawable.green_arrow);
                }
            }
            else if (changedType == WHPricingChangedType.POINTS_CHANGED_DOWN) {
                pointArrowImageView.setVisibility(View.VISIBLE);
                if (betSlipSelection.getBetType().equalsIgnoreCase("TOT")) {
                    pointArrowImageView.setImageResource(R.drawable.dark_down_arrow);
                } else {
                    pointArrowImageView.setImageResource(R.drawable.red_arrow);
                }
            }
        }

        // Same handling for the line arrow, but only LINE_CHANGED values show it.
        if (null != selectionLineChangeMap && !selectionLineChangeMap.isEmpty() && selectionLineChangeMap.containsKey(betSlipSelection.getBetSlipSelectionId())) {
            final WHPricingChangedType changedType = selectionLineChangeMap.get(betSlipSelection.getBetSlipSelectionId());

            if (changedType == WHPricingChangedType.PRICING_CHANGED_SAME) {
                lineArrowImageView.setVisibility(View.GONE);
            }
            else if (changedType == WHPricingChangedType.LINE_CHANGED_UP) {
                lineArrowImageView.setVisibility(View.VISIBLE);
                if (betSlipSelection.getBetType().equalsIgnoreCase("TOT")) {
                    lineArrowImageView.setImageResource(R.drawable.dark_up_arrow);
                } else {
                    lineArrowImageView.setImageResource(R.drawable.green_arrow);
                }
            }
            else if (changedType == WHPricingChangedType.LINE_CHANGED_DOWN) {
                lineArrowImageView.setVisibility(View.VISIBLE);
                if (betSlipSelection.getBetType().equalsIgnoreCase("TOT")) {
                    lineArrowImageView.setImageResource(R.drawable.dark_down_arrow);
                } else {
                    lineArrowImageView.setImageResource(R.drawable.red_arrow);
                }
            }
        }
    }

    /**
     * Shows the count in parentheses, e.g. 3 becomes "(3)".
     */
    public void setSingleBetCounts(int singleBetCounts){
        if(singleBetCount != null){
            singleBetCount.setText("(" + singleBetCounts + ")");
        }
    }

    public void highLightViewForLineChanges() {
        if (betSlipWagerPrettyLine != null) {
            // Yellow marks a changed line; unHighLightViewForLineChanges restores a transparent
            // background.
            betSlipWagerPrettyLine.setBackgroundColor(ContextCompat.getColor(context, R.color.william_hill_yellow));
        }
    }

    public void unHighLightViewForLineChanges() {
        if (betSlipWagerPrettyLine != null) {
            betSlipWagerPrettyLine.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));
        }
    }

    public void highLightViewForPointChanges() {
        // Skipped for the MLB bet type, whose point text setDisplayPointsAndLine leaves empty
        // anyway.
        if (betSlipWagerPointTextView != null && !betSlipSelection.getBetType().equalsIgnoreCase("MLB")) {
            betSlipWagerPointTextView.setBackgroundColor(ContextCompat.getColor(context, R.color.william_hill_yellow));
        }
    }

    public void unHighLightViewForPointChanges() {
        // Clears the background for every bet type, so it also undoes any earlier highlight.
        if (betSlipWagerPointTextView != null) {
            betSlipWagerPointTextView.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));
        }
    }


    /**
     * A wager of exactly "0.00" (case-insensitive string match, so "0" or "0.0" do not count)
     * shows an empty field and leaves the payout untouched. Any other wager updates the payout
     * unless the market is suspended.
     */
    public void updateSingleSelectionPayoutAndWagerLabels(HashMap<String, Boolean> selectionPayoutChangeMap){
        String wager = betSlipSelection.getWager();

        if(wager.equalsIgnoreCase("0.00")){
            wager = "";
        }
        else if(!betSlipSelection.isMarketSuspendedStatus()){
            updatePayoutLabel(selectionPayoutChangeMap);
        }

        betSlipWagerEditText.setText(wager);
        betSlipWagerEditText.setLongClickable(false);

    }

    /// Update the Payout Label.  If the Payout has changed, perform an animation
    private void updatePayoutLabel(HashMap<String, Boolean> selectionPayoutChangeMap) {
        // The payout is taken from the current buy point when there is one, matching the point and
        // line text chosen in setDisplayPointsAndLine.
        String payout = betSlipSelection.getPayout();

        WHBuyPoint currentBuyPoint = betSlipSelection.getCurrentBuyPoint();
        if (currentBuyPoint != null) {
            payout = currentBuyPoint.getPayout();
        }

        betSlipPayoutLabel.setVisibility(View.VISIBLE);
        betSlipPayoutLabel.setText(WHBetSlipHelper.getPrettyPayoutLabel(context, payout, false));
        // The label is always shown and refreshed, but it animates only when this selection's id
        // is a key in the change map.
        if (selectionPayoutChangeMap != null && !selectionPayoutChangeMap.isEmpty() && selectionPayoutChangeMap.containsKey(betSlipSelection.getBetSlipSelectionId())) {
            WHAnimationHelper.scaleAlphaAnimation(context, betSlipPayoutLabel);
        }
    }
//endregion
}
