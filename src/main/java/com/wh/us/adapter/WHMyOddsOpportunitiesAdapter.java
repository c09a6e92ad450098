/*
 * Shows a list of markets as text rows, one row per WHMarket, each showing only the market name.
 * The list is held by reference and can be swapped through setMarkets, which redraws every row.
 */
package com.wh.us.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.awi.cbscore.R;
import com.wh.us.model.object.WHMarket;

import java.util.List;

public class WHMyOddsOpportunitiesAdapter extends RecyclerView.Adapter<WHMyOddsOpportunitiesAdapter.WHMyOddsOpportunitiesListViewHolder> {

    private LayoutInflater inflater;
    private List<WHMarket> markets;
    private Context context;

    public WHMyOddsOpportunitiesAdapter(Context context, List<WHMarket> markets) {
        this.context = context;
        this.markets = markets;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public WHMyOddsOpportunitiesListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.row_my_odds_opportunity_markets, parent, false);

        return new WHMyOddsOpportunitiesListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(WHMyOddsOpportunitiesListViewHolder holder, int position) {
        // The market is looked up by adapter position, so the list must not change without a
        // notify call, or the position may point past its end.
        final WHMarket market = markets.get(position);
        if (holder != null) {
            holder.title.setText(market.getMarketName());
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so the adapter can be built before the markets are
        // known.
        if (markets == null) {
            return 0;
        }
        return markets.size();
    }

    public void setMarkets(List<WHMarket> markets) {
        // The new list is kept by reference, not copied. notifyDataSetChanged rebinds all rows at
        // once, since no per-item change is worked out.
        this.markets = markets;
        notifyDataSetChanged();
    }

    class WHMyOddsOpportunitiesListViewHolder extends RecyclerView.ViewHolder {

        TextView title;

        WHMyOddsOpportunitiesListViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.opportunity_selection_title);
        }
    }
}
