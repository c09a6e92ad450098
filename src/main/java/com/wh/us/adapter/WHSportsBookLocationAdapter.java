package com.wh.us.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.awi.cbscore.R;
import com.wh.us.model.manager.WHACManager;
import com.wh.us.model.object.WHSportsBookLocation;
import com.wh.us.utils.WHUtility;

import java.util.ArrayList;
import java.util.List;

public class WHSportsBookLocationAdapter extends RecyclerView.Adapter<WHSportsBookLocationAdapter.WHSportsBookLocationListViewHolder> {

    private Context context;
    private String TAG = "WHSportsBookLocationAdapter";
    private LayoutInflater inflater;
    private List<WHSportsBookLocation> sportsBookLocationList;
    private LocationItemOnClickListener locationItemOnClickListener;
    /**
     * Position of the highlighted row in sportsBookLocationList; the starting value of -1 matches
     * no position, so no row is highlighted.
     */
    private int selectedLocationIndex;
    private boolean isClickable = true;
    private boolean isImHereButtonsVisable = false;

    /**
     * The button reports the location bound to its row, while the content area reports the row's
     * position at the moment of the tap.
     */
    public interface LocationItemOnClickListener {
        void onImHereButtonClick(WHSportsBookLocation sportsBookLocation);
        void onContentViewClick(int position);
    }

    public WHSportsBookLocationAdapter(Context context, List<WHSportsBookLocation> sportsBookAddressList) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // The list is kept by reference, not copied, so the clear and addAll in
        // setSportsBookLocationList change the caller's list too.
        this.sportsBookLocationList = sportsBookAddressList;
        this.selectedLocationIndex = -1;

    }

    public boolean isClickable() {
        return this.isClickable;
    }

    public void setClickable(boolean clickable) {
        this.isClickable = clickable;
    }

    /**
     * Returns the selected location, not the index. It is null when nothing is selected or the
     * index is past the end, e.g. index 3 in a three-item list.
     */
    public WHSportsBookLocation getSelectedLocationIndex() {
        if(sportsBookLocationList != null && this.selectedLocationIndex >= 0 && this.selectedLocationIndex < sportsBookLocationList.size())
            return sportsBookLocationList.get(this.selectedLocationIndex);
        return null;
    }

    public void setLocationItemOnClickListener(LocationItemOnClickListener locationItemOnClickListener) {
        this.locationItemOnClickListener = locationItemOnClickListener;
    }

    /**
     * Redraws every row so the old highlight is removed and the new one drawn; an out-of-range
     * value leaves no row selected.
     */
    public void setSelectedLocationIndex(int selectedLocationIndex) {
        this.selectedLocationIndex = selectedLocationIndex;
        notifyDataSetChanged();
    }

    /**
     * Refills the list in place, creating it first if it is null.
     */
    public void setSportsBookLocationList(List<WHSportsBookLocation> sportsbookAddressList) {
        clearSportsbookAddressList();
        this.sportsBookLocationList.addAll(sportsbookAddressList);
    }

    private void clearSportsbookAddressList() {
        if (sportsBookLocationList == null) {
            sportsBookLocationList = new ArrayList<>();
        } else {
            sportsBookLocationList.clear();
        }
    }

    @Override
    public WHSportsBookLocationListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.row_sportbook_locations, parent, false);
        // Each holder keeps the button flag it had when it was created, even after it is reused.
        WHSportsBookLocationListViewHolder bookLocationsListViewHolder = new WHSportsBookLocationListViewHolder(view, this.isImHereButtonsVisable);
        return bookLocationsListViewHolder;
    }

    @Override
    public void onBindViewHolder(final WHSportsBookLocationListViewHolder holder, int position) {
        if (sportsBookLocationList.size() > position) {
            WHSportsBookLocation location = sportsBookLocationList.get(position);
            holder.setSportsBookLocation(location);
            holder.updateContent();

            if (position == selectedLocationIndex) {
                holder.setSelectedLocation();
                // Every bind of the selected row records its location in WHACManager again, so
                // this runs whenever that row is redrawn, not only when the selection changes.
                WHACManager.shareManager(this.context).setSelectedLocation(location);
            }else {
                holder.setUnselectedLocation();
            }
        }
        // Listeners are set again on every bind, so a recycled holder reports its current
        // location.
        holder.imHereButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (locationItemOnClickListener != null) {
                    locationItemOnClickListener.onImHereButtonClick(holder.getSportsBookLocation());
                }
            }
        });
        holder.contentViewLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (locationItemOnClickListener != null) {
                   // The position is read when the tap happens, so it reflects where the row is
                   // shown at that moment.
                   locationItemOnClickListener.onContentViewClick(holder.getLayoutPosition());
                }
            }
        });

        // Only the last row loses its divider: with four items, position 3 hides it and positions
        // 0 to 2 show it.
        holder.shouldHideBottomDivider(position == sportsBookLocationList.size() - 1);
    }


    @Override
    public int getItemCount() {
        // A null list counts as empty, so RecyclerView binds no rows before a list exists.
        if (sportsBookLocationList != null) {
            return sportsBookLocationList.size();
        } else {
            return 0;
        }
    }

    public void showImHereButtons(){
        this.isImHereButtonsVisable = true;
    }


    /**
     * Inner, non-static class, so it can use the adapter's context for its background colours.
     */
    class WHSportsBookLocationListViewHolder extends RecyclerView.ViewHolder {

        TextView addressTitle;
        TextView address;
        Button imHereButton;
        private WHSportsBookLocation sportsBookLocation;
        View bottomDivider;
        LinearLayout contentViewLayout;

        public void setSportsBookLocation(WHSportsBookLocation sportsBookLocationList) {
            this.sportsBookLocation = sportsBookLocationList;
        }

        public WHSportsBookLocation getSportsBookLocation() {
            return sportsBookLocation;
        }

        public WHSportsBookLocationListViewHolder(View bookLocationsView, boolean isImHereButtonsVisable) {
            super(bookLocationsView);
            addressTitle = bookLocationsView.findViewById(R.id.sportsBookLocationTitle);
            address = bookLocationsView.findViewById(R.id.streetAddress);
            bottomDivider = bookLocationsView.findViewById(R.id.bottomDivider);
            imHereButton = bookLocationsView.findViewById(R.id.imHereButton);
            // The button is only ever made visible here; otherwise it keeps the visibility set in
            // the layout.
            if (isImHereButtonsVisable){
                imHereButton.setVisibility(View.VISIBLE);
            }
            contentViewLayout = bookLocationsView.findViewById(R.id.contentViewLayout);
        }

        /**
         * Returns true only when the divider exists and is now hidden; a layout without a divider
         * returns false.
         */
        public boolean shouldHideBottomDivider(boolean hide) {
            if (bottomDivider == null) {
                return false;
            }

            if (hide) {
                bottomDivider.setVisibility(View.GONE);

            } else {
                bottomDivider.setVisibility(View.VISIBLE);
            }
            return bottomDivider.getVisibility() == View.GONE;
        }

        public void updateContent() {
            if (sportsBookLocation != null) {
                // An empty name clears the title the view already shows.
                if (!WHUtility.isEmpty(sportsBookLocation.getName())) {
                    addressTitle.setText(sportsBookLocation.getName());
                } else {
                    addressTitle.setText("");
                }
                address.setText(sportsBookLocation.toDisplayString());
            }
        }

        /**
         * Grey marks the selected row and setUnselectedLocation restores white. Each bind calls
         * one of the two, so a recycled row never keeps its old colour.
         */
        public void setSelectedLocation(){
            itemView.setBackgroundColor(context.getResources().getColor(R.color.gray75));
        }

        public void setUnselectedLocation(){
            itemView.setBackgroundColor(context.getResources().getColor(R.color.white));
        }
    }

}
