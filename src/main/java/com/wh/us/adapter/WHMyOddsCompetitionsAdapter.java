/*
 * Shows a list of competitions, one row each with the competition's name and icon, from a list the
 * adapter holds by reference. setData swaps in a new list and redraws. Before storing the new list
 * it empties the previous one in place unless the same list is passed again. There is a single
 * view type.
 */
package com.wh.us.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.awi.cbscore.R;
import com.wh.us.model.object.WHCompetition;

import java.util.Collections;
import java.util.List;

public class WHMyOddsCompetitionsAdapter extends RecyclerView.Adapter<WHMyOddsCompetitionsAdapter.WHSportListViewHolder> {

    public String TAG = "WHMyOddsCompetitionAdapter";
    private final int SPORT_COMPETITION_VIEW_TYPE = 0;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Starts as an immutable empty list; the constructor replaces it through setData.
     */
    public List<WHCompetition> data = Collections.emptyList();

    public WHMyOddsCompetitionsAdapter(Context context, List<WHCompetition> data) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        setData(data);
    }

    /**
     * Empties the held list in place and does not notify the view. Because the list is kept by
     * reference, the caller's own list is emptied too.
     */
    public void clearData() {
        if (data != null) {
            data.clear();
        }
    }

    /**
     * The old list is cleared before the new one is stored, unless it is the same list
     * being passed in again.
     */
    public void setData(List<WHCompetition> data) {
        if (this.data != data) {
            clearData();
        }
        this.data = data;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public WHSportListViewHolder onCreateViewHolder(final @NonNull ViewGroup viewGroup, int viewType) {
        View view = inflater.inflate(R.layout.row_my_odds_competitions, viewGroup, false);

        return new WHSportListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull WHSportListViewHolder viewHolder, int position) {
        // The lookup runs before the holder check, so the position must be valid even when the row
        // is then skipped.
        WHCompetition competition = data.get(position);

        // A holder whose title view is missing is left unbound, keeping whatever it showed before.
        if (viewHolder == null || viewHolder.title == null)
            return;

        viewHolder.title.setText(competition.getName());

        if (viewHolder.iconView != null) {
            viewHolder.iconView.setImageResource(competition.getCompetitionIconId());
        }

    }

    @Override
    public int getItemCount() {
        // setData(null) stores null, which this check turns into zero rows.
        if (null == data) {
            return 0;
        } else {
            return data.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        return SPORT_COMPETITION_VIEW_TYPE;
    }


    /**
     * Looks up the row's views once per holder; binding writes only the title and, when present,
     * the icon.
     */
    class WHSportListViewHolder extends RecyclerView.ViewHolder {

        TextView title;
        TextView subTitle;
        ImageView iconView;
        LinearLayout inPlayLayout;
        TextView parlayInfoText;
        LinearLayout parlayInfoLayout;

        public WHSportListViewHolder(View itemView) {
            super(itemView);

            title = (TextView) itemView.findViewById(R.id.sportListTitle);
            subTitle = (TextView) itemView.findViewById(R.id.sportListSubTitle);
            iconView = (ImageView) itemView.findViewById(R.id.sportListRowIcon);
            inPlayLayout = (LinearLayout) itemView.findViewById(R.id.inPlayLayout);
            parlayInfoText = (TextView) itemView.findViewById(R.id.parlayInfoText);
            parlayInfoLayout = (LinearLayout) itemView.findViewById(R.id.parlayInfoLayout);
        }
    }
}
