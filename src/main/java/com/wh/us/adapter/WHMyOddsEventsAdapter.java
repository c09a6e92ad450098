/*
 * Lists events as rows showing the event name and its start day, date and time, using a shared
 * opportunities view holder. On each bind, every market and selection section of the holder is
 * hidden and unsuspended. Only the market count badge is shown, and only when the event has
 * markets. The badge's clickable layout is tagged with the row position and uses this adapter as
 * its click listener.
 */
package com.wh.us.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.awi.cbscore.R;
import com.wh.us.adapter.viewholders.opportunities.WHOpportunitiesEventViewHolder;
import com.wh.us.model.object.WHEvent;
import com.wh.us.utils.WHUtility;

import java.util.Collections;
import java.util.List;

public class WHMyOddsEventsAdapter extends RecyclerView.Adapter<WHOpportunitiesEventViewHolder> implements View.OnClickListener {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Starts as an immutable empty list until the constructor calls setData.
     */
    public List<WHEvent> data = Collections.emptyList();

    public WHMyOddsEventsAdapter(Context context, List<WHEvent> data) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        setData(data);
    }

    /**
     * Empties the held list in place without notifying; the caller's list is the same object. If
     * the held list is immutable, clear() throws UnsupportedOperationException.
     */
    public void clearData() {
        data.clear();
    }

    /**
     * The previous list is dropped even when null is passed. A null argument stores an empty list
     * rather than storing null.
     */
    public void setData(List<WHEvent> data) {
        // A null argument stores an empty list, so data stays non-null through this path.
        if (data != null) {
            this.data = data;
        } else {
            this.data = Collections.emptyList();
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public WHOpportunitiesEventViewHolder onCreateViewHolder(final @NonNull ViewGroup viewGroup, int viewType) {
        View view;

        view = inflater.inflate(R.layout.row_sport_opportunity, viewGroup, false);

        return new WHOpportunitiesEventViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull WHOpportunitiesEventViewHolder viewHolder, int position) {
        WHEvent event = data.get(position);

        viewHolder.eventName.setText(event.getEventName());
        // The same start string is parsed three times, once each for the day name, the date and
        // the time.
        viewHolder.dayNameInWeek.setText(WHUtility.getDayNameInWeekStringFromDateAndTimeString(event.getStartsAt()));
        viewHolder.monthYearString.setText(WHUtility.getDateStringFromDateAndTimeString(event.getStartsAt()));
        viewHolder.timeString.setText(WHUtility.getTimeStringFromDateAndTimeString(event.getStartsAt()));
        // Resets the typeface on every bind so a recycled holder does not keep a style set
        // elsewhere.
        viewHolder.monthYearString.setTypeface(Typeface.DEFAULT);
        viewHolder.timeString.setTypeface(Typeface.DEFAULT);

        // Every optional section is hidden and every selection unsuspended here, so a recycled
        // holder never carries state from the event it showed before.
        viewHolder.mlbLayout.setVisibility(View.GONE);
        viewHolder.plLayout.setVisibility(View.GONE);
        viewHolder.totLayout.setVisibility(View.GONE);
        viewHolder.marketNameLayout.setVisibility(View.GONE);
        viewHolder.mlbMiddleSelectionLayout.setVisibility(View.GONE);
        viewHolder.optionalThreeItemDividerMlb.setVisibility(View.GONE);
        viewHolder.middleSelectionTeamName.setVisibility(View.GONE);

        viewHolder.mlbFirstSelectionLayout.setIsSuspended(false);
        viewHolder.mlbMiddleSelectionLayout.setIsSuspended(false);
        viewHolder.mlbSecondSelectionLayout.setIsSuspended(false);
        viewHolder.plFirstSelectionLayout.setIsSuspended(false);
        viewHolder.plSecondSelectionLayout.setIsSuspended(false);
        viewHolder.totFirstSelectionLayout.setIsSuspended(false);
        viewHolder.totSecondSelectionLayout.setIsSuspended(false);
        // The row position is stored on both count layouts so a click can be mapped back to its
        // event.
        viewHolder.secondaryBetCountLayout.setTag(position);
        viewHolder.clickableSecondaryBetCountLayout.setTag(position);

        // An event with 3 markets shows "3" and makes the badge clickable. With null or no
        // markets, the badge is hidden and clicks are turned off.
        if (event.getMarkets() != null && !event.getMarkets().isEmpty()) {
            viewHolder.secondaryBetCountLayout.setVisibility(View.VISIBLE);
            viewHolder.secondaryBetCountTextView.setText(String.valueOf(event.getMarkets().size()));
            viewHolder.clickableSecondaryBetCountLayout.setClickable(true);
            viewHolder.clickableSecondaryBetCountLayout.setOnClickListener(this);
        } else {
            viewHolder.secondaryBetCountLayout.setVisibility(View.GONE);
            viewHolder.clickableSecondaryBetCountLayout.setClickable(false);
        }
        viewHolder.bettingTagOff.setVisibility(View.GONE);
        viewHolder.inplayBettingTagOn.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        // setData never stores null, but the public field can be set to null directly; this guard
        // then gives zero rows.
        if (null == data) {
            return 0;
        } else {
            return data.size();
        }
    }

    @Override
    public void onClick(View v) {

    }
}
