/*
 * Holds the views of one combined-bet row on the bet slip: type header, bet count and name, the
 * bets it covers, the payout label and odds, a wager input with its layout, and a loading spinner.
 * Each view is looked up once in the constructor. The fields are public so binding code can set
 * them directly without calling findViewById again.
 */
package com.wh.us.adapter.viewholders.betslip;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.awi.cbscore.R;
import com.wh.us.views.WHWagerEditText;

public class WHBetSlipComboViewHolder extends WHBetSlipBaseViewHolder {

    public LinearLayout betSlipTypeLayout;
    public TextView comboBetCount;
    public TextView comboTypeName;
    public TextView betSlipComboName;
    public TextView betSlipComboBets;
    public TextView betSlipPayoutLabel;
    public TextView betSlipComboOdds;
    public WHWagerEditText betSlipWagerEditText;
    public RelativeLayout betSlipWagerLayout;
    public ProgressBar loadingSpinner;

    public WHBetSlipComboViewHolder(View itemView) {
        super(itemView);

        // findViewById returns null for any id missing from the inflated layout, and the matching
        // field then stays null.
        betSlipTypeLayout = itemView.findViewById(R.id.betSlipTypeLayout);
        comboBetCount = itemView.findViewById(R.id.comboBetCount);
        comboTypeName = itemView.findViewById(R.id.comboTypeName);
        betSlipComboName = itemView.findViewById(R.id.betSlipComboName);
        betSlipComboBets = itemView.findViewById(R.id.betSlipComboBets);
        betSlipPayoutLabel = itemView.findViewById(R.id.betSlipPayoutLabel);
        betSlipComboOdds = itemView.findViewById(R.id.betSlipComboOdds);
        betSlipWagerEditText = itemView.findViewById(R.id.betSlipWagerEditText);
        betSlipWagerLayout = itemView.findViewById(R.id.betSlipWagerLayout);
        loadingSpinner = itemView.findViewById(R.id.loadingSpinner);
    }

}
