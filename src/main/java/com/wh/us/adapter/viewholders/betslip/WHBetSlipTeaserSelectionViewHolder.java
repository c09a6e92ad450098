/*
 * Caches the views of one teased selection row in the bet slip, found by id once at construction
 * and left as public fields for the adapter to fill. Unlike the single-selection holder, it keeps
 * competition and market names in separate views.
 */
package com.wh.us.adapter.viewholders.betslip;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.awi.cbscore.R;

public class WHBetSlipTeaserSelectionViewHolder extends WHBetSlipBaseViewHolder {
    public LinearLayout betSlipTypeLayout;
    public TextView teasedBetCount;
    public TextView betSlipTeaserSelectionTypeName;
    public TextView betSlipTeaseSelectionName;
    public TextView betSlipEventName;
    public TextView betSlipCompetitionName;
    public TextView betSlipMarketName;

    public WHBetSlipTeaserSelectionViewHolder(View itemView) {
        super(itemView);
        // The cast to LinearLayout must match the inflated layout, or construction fails with a
        // ClassCastException.
        betSlipTypeLayout = (LinearLayout) itemView.findViewById(R.id.betSlipTypeLayout);
        teasedBetCount = (TextView) itemView.findViewById(R.id.teasedBetCount);
        betSlipTeaserSelectionTypeName = (TextView)itemView.findViewById(R.id.betSlipTeaserSelectionTypeName);
        betSlipTeaseSelectionName = (TextView) itemView.findViewById(R.id.betSlipTeaseSelectionName);
        betSlipEventName = (TextView) itemView.findViewById(R.id.betSlipEventName);
        betSlipCompetitionName = (TextView)itemView.findViewById(R.id.betSlipCompetitionName);
        betSlipMarketName = (TextView) itemView.findViewById(R.id.betSlipMarketName);

    }
}
