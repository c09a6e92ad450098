/*
 * Common supertype of the combo, notification and placeholder bet slip holders; it adds nothing to
 * RecyclerView.ViewHolder.
 */
package com.wh.us.adapter.viewholders.betslip;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class WHBetSlipBaseViewHolder extends RecyclerView.ViewHolder {

    public WHBetSlipBaseViewHolder(View itemView) {
        super(itemView);
    }

}
