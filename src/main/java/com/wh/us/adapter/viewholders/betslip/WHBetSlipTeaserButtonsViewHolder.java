/*
 * Holds the views of a teaser-buttons row in the bet slip, looking each one up once by id and
 * exposing it as a public field for the adapter to bind. It has no binding logic of its own.
 */
package com.wh.us.adapter.viewholders.betslip;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.awi.cbscore.R;

public class WHBetSlipTeaserButtonsViewHolder extends WHBetSlipBaseViewHolder {
    public RelativeLayout betSlipTypeLayout;
    public TextView teaserButtonTypeName;
    public LinearLayout betSlipTeaserButtonsLayout;

    public WHBetSlipTeaserButtonsViewHolder(View itemView) {
        super(itemView);
        // The cast to RelativeLayout must match this row's layout; other holders cast the same id
        // to LinearLayout.
        betSlipTypeLayout = (RelativeLayout) itemView.findViewById(R.id.betSlipTypeLayout);
        teaserButtonTypeName = (TextView) itemView.findViewById(R.id.teaserButtonTypeName);
        this.betSlipTeaserButtonsLayout = (LinearLayout) itemView.findViewById(R.id.betSlipTeaserButtonsLayout);
    }
}
