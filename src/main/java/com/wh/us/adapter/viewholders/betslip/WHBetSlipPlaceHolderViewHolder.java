/*
 * Bet slip row holder that adds no views beyond its item view.
 */
package com.wh.us.adapter.viewholders.betslip;

import android.view.View;

public class WHBetSlipPlaceHolderViewHolder extends WHBetSlipBaseViewHolder {

    public WHBetSlipPlaceHolderViewHolder(View itemView) {
        super(itemView);
    }

}
