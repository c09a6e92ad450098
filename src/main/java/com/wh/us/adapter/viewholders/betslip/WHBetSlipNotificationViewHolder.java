/*
 * Holds the single warning text view of a bet slip notification row, found once when the holder is
 * built.
 */
package com.wh.us.adapter.viewholders.betslip;

import android.view.View;
import android.widget.TextView;

import com.awi.cbscore.R;

public class WHBetSlipNotificationViewHolder extends WHBetSlipBaseViewHolder {

    public TextView betSlipWarningTextView;

    public WHBetSlipNotificationViewHolder(View itemView) {
        super(itemView);
        betSlipWarningTextView = itemView.findViewById(R.id.betSlipWarningTextView);
    }

}
