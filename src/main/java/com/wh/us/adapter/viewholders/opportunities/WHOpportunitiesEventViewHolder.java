/*
 * Holds direct references to the views of one opportunity-event row so that binding code can fill
 * the row without repeating view lookups. The constructor resolves every reference once, by
 * resource id, from the inflated item view and casts each to its expected widget type. All fields
 * are public, so binding code reads and sets them directly. The views fall into a header and date
 * area, team names and logos, a secondary bet count area, and three market blocks (mlb, pl, tot).
 * Each market block has a first and a second selection button, and the mlb block also has a middle
 * selection and a divider.
 */
package com.wh.us.adapter.viewholders.opportunities;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.awi.cbscore.R;
import com.wh.us.views.WHSelectionMLBButton;
import com.wh.us.views.WHSelectionPointTypeButton;

public class WHOpportunitiesEventViewHolder  extends RecyclerView.ViewHolder {
    public RelativeLayout proBetHeader;
    public CardView cardView;
    public TextView eventName;
    public LinearLayout opportunitySubTitleDateLayout;
    public TextView dayNameInWeek;
    public TextView monthYearString;
    public TextView timeString;
    public TextView inplayBettingTagOn;
    public ImageView bettingTagOff;
    public TextView firstSelectionTeamName;
    public TextView secondSelectionTeamName;
    public TextView secondaryBetCountTextView;
    public LinearLayout secondaryBetCountLayout;
    public LinearLayout clickableSecondaryBetCountLayout;
    public LinearLayout marketNameLayout;
    public LinearLayout mlbLayout;
    public LinearLayout plLayout;
    public LinearLayout totLayout;
    public WHSelectionMLBButton mlbFirstSelectionLayout;
    public WHSelectionMLBButton mlbSecondSelectionLayout;
    public WHSelectionPointTypeButton plFirstSelectionLayout;
    public WHSelectionPointTypeButton plSecondSelectionLayout;
    public WHSelectionPointTypeButton totFirstSelectionLayout;
    public WHSelectionPointTypeButton totSecondSelectionLayout;
    /**
     * The middle team name, optionalThreeItemDividerMlb and mlbMiddleSelectionLayout add a third
     * selection slot beside the first and second mlb selections.
     */
    public TextView middleSelectionTeamName;
    public View optionalThreeItemDividerMlb;
    public WHSelectionMLBButton mlbMiddleSelectionLayout;
    public View listDivider;
    public TextView mlbLabel;
    public TextView plbLabel;
    public TextView totLabel;
    public TextView futureMarketName;
    public ImageView firstSelectionLogo;
    public ImageView secondSelectionLogo;
    /**
     * Typed as a plain View with no cast, so any widget class under marketNameViewHolder in the
     * layout is accepted.
     */
    public View marketNameViewHolder;

    /**
     * findViewById returns null when an id is absent from this row's layout, which leaves that
     * field null. A view found under an id but of a different class makes its cast throw
     * ClassCastException here in the constructor.
     */
    public WHOpportunitiesEventViewHolder(View itemView) {
        super(itemView);
        futureMarketName = (TextView) itemView.findViewById(R.id.opportunity_selection_title);

        listDivider = itemView.findViewById(R.id.listDivider);
        proBetHeader = (RelativeLayout) itemView.findViewById(R.id.proBetHeader);
        cardView = (CardView) itemView.findViewById(R.id.opportunityCard);

        eventName = (TextView) itemView.findViewById(R.id.opportunityEventTitle);
        opportunitySubTitleDateLayout = (LinearLayout) itemView.findViewById(R.id.opportunitySubTitleDateLayout);
        dayNameInWeek = (TextView) itemView.findViewById(R.id.dayNameInWeek);
        monthYearString = (TextView) itemView.findViewById(R.id.monthYearString);
        timeString = (TextView) itemView.findViewById(R.id.timeString);
        // The two betting tags use different widget types: inplayBettingTagOn is a TextView and
        // bettingTagOff is an ImageView.
        inplayBettingTagOn = (TextView) itemView.findViewById(R.id.bettingOnTag);
        bettingTagOff = (ImageView) itemView.findViewById(R.id.bettingOffTag);
        firstSelectionTeamName = (TextView) itemView.findViewById(R.id.firstSelectionTeamName);
        secondSelectionTeamName = (TextView) itemView.findViewById(R.id.secondSelectionTeamName);
        secondaryBetCountTextView = (TextView) itemView.findViewById(R.id.secondaryBetCountTextView);
        secondaryBetCountLayout = (LinearLayout) itemView.findViewById(R.id.secondaryBetCountLayout);
        clickableSecondaryBetCountLayout = (LinearLayout) itemView.findViewById(R.id.clickableSecondaryBetCountLayout);

        marketNameLayout = (LinearLayout) itemView.findViewById(R.id.marketNameLayout);

        mlbLayout = (LinearLayout) itemView.findViewById(R.id.mlbLayout);
        plLayout = (LinearLayout) itemView.findViewById(R.id.plLayout);
        totLayout = (LinearLayout) itemView.findViewById(R.id.totLayout);

        // The mlb selections are WHSelectionMLBButton, while the pl and tot selections below are
        // WHSelectionPointTypeButton, so the layout must declare the matching custom classes under
        // these ids.
        mlbFirstSelectionLayout = (WHSelectionMLBButton) itemView.findViewById(R.id.mlbFirstSelectionLayout);
        mlbSecondSelectionLayout = (WHSelectionMLBButton) itemView.findViewById(R.id.mlbSecondSelectionLayout);

        plFirstSelectionLayout = (WHSelectionPointTypeButton) itemView.findViewById(R.id.plFirstSelectionLayout);
        plSecondSelectionLayout = (WHSelectionPointTypeButton) itemView.findViewById(R.id.plSecondSelectionLayout);

        totFirstSelectionLayout = (WHSelectionPointTypeButton) itemView.findViewById(R.id.totFirstSelectionLayout);
        totSecondSelectionLayout = (WHSelectionPointTypeButton) itemView.findViewById(R.id.totSecondSelectionLayout);

        middleSelectionTeamName = (TextView) itemView.findViewById(R.id.middleSelectionTeamName);
        optionalThreeItemDividerMlb = itemView.findViewById(R.id.optionalThreeItemDivider);
        mlbMiddleSelectionLayout = (WHSelectionMLBButton) itemView.findViewById(R.id.mlbMiddleSelectionLayout);

        mlbLabel = (TextView) itemView.findViewById(R.id.mlbLabel);
        plbLabel = (TextView) itemView.findViewById(R.id.plbLabel);
        totLabel = (TextView) itemView.findViewById(R.id.totLabel);

        // Only the first and second selections have logo views; the middle selection has a name
        // field but no logo.
        firstSelectionLogo = (ImageView) itemView.findViewById(R.id.firstSelectionLogo);
        secondSelectionLogo = (ImageView) itemView.findViewById(R.id.secondSelectionLogo);

        marketNameViewHolder = itemView.findViewById(R.id.marketNameViewHolder);

    }
}
