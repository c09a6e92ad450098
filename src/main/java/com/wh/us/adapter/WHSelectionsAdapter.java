/*
 * Binds betting selections to rows, each with a name (plus the formatted points when non-zero) and
 * a WHSelectionMLBButton showing the line. The market state set through setMarketBetting and
 * setMarketSuspended decides how buttons are drawn and whether taps are forwarded. With betting at
 * 0, the button is disabled and taps are dropped. With suspended at 1, the button is drawn
 * suspended. Buttons whose id is in the bet-selection list are drawn selected, and a price move
 * adds an arrow and, for up or down moves, a green or red background. None of the setters calls
 * notify, so the caller must refresh the list after changing state.
 */
package com.wh.us.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.awi.cbscore.R;
import com.wh.us.interfaces.WHSelectionOnClickListener;
import com.wh.us.misc.WHPricingChangedType;
import com.wh.us.model.object.WHSelection;
import com.wh.us.views.WHSelectionMLBButton;

import java.util.ArrayList;
import java.util.List;

public class WHSelectionsAdapter extends RecyclerView.Adapter<WHSelectionsAdapter.WHSelectionViewHolder> {

    private String TAG = "WHSelectionsAdapter";
    private LayoutInflater inflater;
    private Context context;
    private List<WHSelection> selections;
    private WHSelectionOnClickListener selectionOnClickListener;
    /**
     * Treated as a flag: only the value 1 marks the market suspended.
     */
    private int marketSuspended;
    /**
     * Treated as a flag: 0 disables the buttons and drops taps, and any other value allows
     * betting. The default of 0 means nothing can be bet on until it is set.
     */
    private int marketBetting;
    private List<String> inBetSelectionIds;

    public void setMarketSuspended(int marketSuspended) {
        this.marketSuspended = marketSuspended;
    }

    public void setMarketBetting(int marketBetting) {
        this.marketBetting = marketBetting;
    }

    public void setInBetSelectionIds(List<String> inBetSelectionIds) {
        // Kept by reference, not copied, so later changes to the caller's list show on the next
        // bind. Null is allowed and marks nothing.
        this.inBetSelectionIds = inBetSelectionIds;
    }

    public List<WHSelection> getSelections() {
        return selections;
    }

    public void setSelectionOnClickListener(WHSelectionOnClickListener selectionOnClickListener) {
        this.selectionOnClickListener = selectionOnClickListener;
    }

    public void setSelections(List<WHSelection> selections) {
        this.selections = selections;
    }

    public WHSelectionsAdapter(Context context, List<WHSelection> selections) {
        this.context = context;
        this.selections = selections;
        inflater = LayoutInflater.from(context);
        inBetSelectionIds = new ArrayList<>();
    }

    @Override
    public WHSelectionsAdapter.WHSelectionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.row_sport_selection, parent, false);
        return new WHSelectionsAdapter.WHSelectionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final WHSelectionViewHolder holder, int position) {

        final WHSelection selection = selections.get(position);

        // The last row hides its divider with INVISIBLE, which keeps the space the divider takes
        // in the layout.
        if (position == selections.size() - 1 ) {
            holder.sectionDivider.setVisibility(View.INVISIBLE);
        } else {
            holder.sectionDivider.setVisibility(View.VISIBLE);
        }

        holder.title.setText(selection.getSelectionNameDisplay());

        // Only a points value of exactly 0.0 leaves the plain name. Otherwise the title becomes
        // the name, a space, and the getPointsFormatted text in brackets.
        if (selection.getPoints() != 0.0) {
            String t = selection.getSelectionNameDisplay() + " (" + selection.getPointsFormatted() + ")";
            holder.title.setText(t);
        }

        holder.selectionButtonLayout.setButtonName(selection.getPrettyLine());
        holder.selectionButtonLayout.setSelectionId(selection.getSelectionId());

        holder.selectionButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // marketBetting is read when the tap happens, not when the row was bound, so
                // changing it takes effect without a rebind.
                if (marketBetting == 0) return;

                Log.i(TAG, "onClick: selectionId " + v);
                // Only taps on a view with this id that carries a tag are forwarded. The tag's
                // string form is used as the selection id.
                if (v.getId() == R.id.clickableSelectionLayout) {

                    if (v.getTag() != null) {
                        String selectionId = v.getTag().toString();
                        Log.i(TAG, "onClick: selectionId " + selectionId);
                        if (selectionOnClickListener != null) {
                            selectionOnClickListener.selectionOnClick(v, selectionId);
                        }
                    }
                }
            }
        });


        holder.selectionButtonLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {


                // Returning true even when betting is off consumes the long press, so no plain
                // click follows it.
                if (marketBetting == 0) return true;


                String selectionId = v.getTag().toString();
                Log.i(TAG, "onLongClick: selectionId " + selectionId);
                if (selectionOnClickListener != null) {
                    selectionOnClickListener.selectionOnLongClick(v, selectionId);
                }
                return true;
            }
        });

        // Arrow, suspended and enabled state are reset first, because the holder may have been
        // bound to another selection with a price change or a suspended market.
        holder.selectionButtonLayout.hideSelectionArrowImageView();
        holder.selectionButtonLayout.setIsSuspended(false);

        if (!holder.selectionButtonLayout.isSelectionEnable()) {
            holder.selectionButtonLayout.setIsSelectionEnable(true);
        }

        // if the market and its selections aren't betting, don't display pricing
        if (marketBetting == 0) {
            holder.selectionButtonLayout.setIsSelectionEnable(false);
            // Returning here skips the selected mark, the price arrow and the suspended look for
            // this row.
            return;
        }

        updateButtonSelectedState(holder.selectionButtonLayout, selection);

        setupButtons(holder.selectionButtonLayout, selection);

        // Suspended is applied last, on top of the selected and price state already set.
        if (marketSuspended == 1) {
            holder.selectionButtonLayout.setIsSuspended(true);
        }

    }

    /**
     * Hands the selection to the button, then draws any price move. Any type other than
     * PRICING_CHANGED_SAME shows the arrow. Up moves of line or points get the green arrow and
     * background, and down moves get the red ones. Any other changed type shows the arrow without
     * changing its image or background.
     */
    private void setupButtons(WHSelectionMLBButton selectionButton, WHSelection selection) {
        // set up buttons state
        selectionButton.setSelection(selection);
        WHPricingChangedType pricingChangedType = selection.getPricingChangedType();
        if (pricingChangedType != WHPricingChangedType.PRICING_CHANGED_SAME) {
            selectionButton.showSelectionArrowImageView();
        }

        if (pricingChangedType == WHPricingChangedType.LINE_CHANGED_UP || pricingChangedType == WHPricingChangedType.POINTS_CHANGED_UP) {
            selectionButton.setButtonArrowImageId(R.drawable.green_arrow);
            selectionButton.setBackgroundColor(context.getResources().getColor(R.color.textGreenBackground));
        }
        if (pricingChangedType == WHPricingChangedType.LINE_CHANGED_DOWN || pricingChangedType == WHPricingChangedType.POINTS_CHANGED_DOWN) {
            selectionButton.setButtonArrowImageId(R.drawable.red_arrow);
            selectionButton.setBackgroundColor(context.getResources().getColor(R.color.textRedBackground));
        }
    }


    /**
     * Both branches set the state, so a recycled button never stays selected from its previous
     * selection. A null id list leaves every button unselected.
     */
    private void updateButtonSelectedState(WHSelectionMLBButton selectionButton, WHSelection selection) {

        if (inBetSelectionIds != null && inBetSelectionIds.contains(selection.getSelectionId())) {
            selectionButton.setIsSelected(true);
        } else {
            selectionButton.setIsSelected(false);
        }

    }

    @Override
    public int getItemCount() {
        if (selections == null) {
            return 0;
        }
        return selections.size();
    }

    class WHSelectionViewHolder extends RecyclerView.ViewHolder {

        TextView title;
        View sectionDivider;
        WHSelectionMLBButton selectionButtonLayout;

        public WHSelectionViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.selectionName);
            selectionButtonLayout = (WHSelectionMLBButton) itemView.findViewById(R.id.selectionButtonLayout);
            sectionDivider = itemView.findViewById(R.id.sectionDivider);
        }
    }
}
