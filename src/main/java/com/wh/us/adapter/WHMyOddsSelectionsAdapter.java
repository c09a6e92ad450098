/*
 * Lists betting selections, each row showing the selection's display name and its line on a
 * WHSelectionMLBButton. A separate list of selection ids decides which buttons are drawn selected.
 * A tap goes to the WHSelectionOnClickListener with the row view and the selection id.
 * setSelections swaps the rows and redraws them, while setInBetSlipSelectionIds only replaces the
 * id list, so the caller must redraw afterwards for the marks to show.
 */
package com.wh.us.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.awi.cbscore.R;
import com.wh.us.interfaces.WHSelectionOnClickListener;
import com.wh.us.model.object.WHSelection;
import com.wh.us.views.WHSelectionMLBButton;

import java.util.ArrayList;
import java.util.List;

public class WHMyOddsSelectionsAdapter extends RecyclerView.Adapter<WHMyOddsSelectionsAdapter.WHMyOddsSelectionsAdapterViewHolder> {

    private LayoutInflater inflater;
    private Context context;
    private List<WHSelection> selections;
    private WHSelectionOnClickListener selectionOnClickListener;
    /**
     * Ids of the selections to draw as selected. It is never null once constructed, because both
     * the constructor and the setter create a list.
     */
    private List<String> inBetSlipSelectionIds;


    public WHMyOddsSelectionsAdapter(Context context, List<WHSelection> selections, WHSelectionOnClickListener selectionOnClickListener) {
        this.context = context;
        this.selections = selections;
        this.selectionOnClickListener = selectionOnClickListener;
        // The field is always null at this point, so the adapter starts with an empty id list and
        // no button selected.
        if (inBetSlipSelectionIds == null) {
            inBetSlipSelectionIds = new ArrayList<>();
        }
        inflater = LayoutInflater.from(context);
    }

    @Override
    public WHMyOddsSelectionsAdapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.row_sport_selection, parent, false);
        return new WHMyOddsSelectionsAdapterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final WHMyOddsSelectionsAdapterViewHolder holder, int position) {

        final WHSelection selection = selections.get(position);

        // A null entry leaves the recycled row showing whatever it was last bound to.
        if (selection != null) {
            holder.selectionName.setText(selection.getSelectionNameDisplay());
            holder.selectionMLBButton.setButtonName(selection.getPrettyLine());
            // Enabled and unsuspended are set on every bind because holders are reused from rows
            // that may have had other states.
            holder.selectionMLBButton.setIsSelectionEnable(true);
            holder.selectionMLBButton.setIsSuspended(false);

            holder.selectionMLBButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectionOnClickListener != null) {
                        // The row view, not the button, is passed on, together with the id
                        // captured for this bind.
                        selectionOnClickListener.selectionOnClick(holder.itemView, selection.getSelectionId());
                    }
                }
            });

            // Both branches are needed, because a recycled button may still be selected from its
            // previous row.
            if (isSelectionInBetSlip(selection.getSelectionId())) {
                holder.selectionMLBButton.setIsSelected(true);
            } else {
                holder.selectionMLBButton.setIsSelected(false);
            }
        }
    }


    private boolean isSelectionInBetSlip(String id) {
        return inBetSlipSelectionIds == null ? false : inBetSlipSelectionIds.contains(id);
    }

    public void setInBetSlipSelectionIds(List<String> inBetSlipSelectionIds) {
        // The ids are copied into a new list, so later changes to the caller's list have no
        // effect. A null argument clears all marks.
        this.inBetSlipSelectionIds = new ArrayList<>();
        if (inBetSlipSelectionIds != null) {
            this.inBetSlipSelectionIds.addAll(inBetSlipSelectionIds);
        }
    }


    class WHMyOddsSelectionsAdapterViewHolder extends RecyclerView.ViewHolder {

        TextView selectionName;
        WHSelectionMLBButton selectionMLBButton;

        WHMyOddsSelectionsAdapterViewHolder(View itemView) {
            super(itemView);
            selectionName = (TextView) itemView.findViewById(R.id.selectionName);
            selectionMLBButton = (WHSelectionMLBButton) itemView.findViewById(R.id.selectionButtonLayout);
        }
    }

    @Override
    public int getItemCount() {
        if (selections == null) {
            return 0;
        }
        return selections.size();
    }

    public void setSelections(List<WHSelection> selections) {
        this.selections = selections;
        notifyDataSetChanged();
    }
}
