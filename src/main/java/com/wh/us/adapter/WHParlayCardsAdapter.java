/*
 * Lists parlay card menu entries, each row showing a short type label and the card's description.
 * The label is picked by searching the lower-cased parlay type for a substring.
 */
package com.wh.us.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.awi.cbscore.R;
import com.wh.us.model.parlaycards.WHParlayCardMenuItem;

import java.util.ArrayList;
import java.util.List;

public class WHParlayCardsAdapter extends RecyclerView.Adapter<WHParlayCardsAdapter.WHParlayCardsViewHolder>{

    private List<WHParlayCardMenuItem> parlayCardMenuItems;
    private LayoutInflater inflater;
    private Context context;

    /**
     * The passed list is copied into a fresh list, so the caller's list is left alone. No notify
     * call is made here, so the caller must refresh the view.
     */
    public void setParlayCardMenuItems(List<WHParlayCardMenuItem> parlayCardMenuItems) {
        clearParlayCardMenuItems();
        this.parlayCardMenuItems.addAll(parlayCardMenuItems);
    }

    public void clearParlayCardMenuItems() {
        // Replaces the field with a new empty list instead of clearing it, so a list handed to the
        // constructor keeps its items.
        this.parlayCardMenuItems = new ArrayList<>();
    }

    public WHParlayCardsAdapter(Context context, List<WHParlayCardMenuItem> parlayCardMenuItems) {
        this.parlayCardMenuItems = parlayCardMenuItems;
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public WHParlayCardsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.row_parlay_menu, parent, false);

        return new WHParlayCardsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(WHParlayCardsViewHolder holder, int position) {

        final WHParlayCardMenuItem menuItem = parlayCardMenuItems.get(position);

        String cardType;
        // Order matters: "teaser" is tested before "one", so a type such as "One Teaser" gets the
        // teaser label. Example: "TEASER" lowercases to "teaser" and gets p_card_type_t.
        // "OneSheet" becomes "onesheet" and gets p_card_type_one. "Standard" matches neither and
        // falls to p_card_type_r.
        if (menuItem.getParlayType().toLowerCase().contains("teaser")) {
            cardType = context.getString(R.string.p_card_type_t);
        } else if (menuItem.getParlayType().toLowerCase().contains("one")) {
            cardType = context.getString(R.string.p_card_type_one);
        } else {
            cardType = context.getString(R.string.p_card_type_r);
        }
        holder.iconTextView.setText(cardType);
        holder.parlayNameTextView.setText(menuItem.getParlayDescription());
    }

    @Override
    public int getItemCount() {
        return parlayCardMenuItems.size();
    }

    class WHParlayCardsViewHolder extends RecyclerView.ViewHolder {

        TextView iconTextView;
        TextView parlayNameTextView;

        public WHParlayCardsViewHolder(View itemView) {
            super(itemView);
            iconTextView = (TextView) itemView.findViewById(R.id.iconTextView);
            parlayNameTextView = (TextView) itemView.findViewById(R.id.parlayNameTextView);
        }
    }
}
