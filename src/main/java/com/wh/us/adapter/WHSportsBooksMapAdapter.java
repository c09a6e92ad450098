/*
 * Lists sportsbook locations as plain RecyclerView rows with a title and address, using the same
 * row layout as the selectable list but with no selection or tap handling. The list starts null
 * and shows no rows until setSportsbookAddressList fills it. Binding then gives each holder its
 * location, draws its text and hides the divider under the last row. askForCalling passes a title
 * and phone number to WHUtility.askForCall when a context is present.
 */
package com.wh.us.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.awi.cbscore.R;
import com.wh.us.model.object.WHSportsBookLocation;
import com.wh.us.utils.WHUtility;

import java.util.ArrayList;
import java.util.List;

public class WHSportsBooksMapAdapter extends RecyclerView.Adapter<WHSportsBooksMapAdapter.WHSportsBookLocationsListViewHolder> {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Stays null until the first setSportsbookAddressList call; getItemCount counts null as zero
     * rows.
     */
    private List<WHSportsBookLocation> sportsBookLocationList;

    public WHSportsBooksMapAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Copies the given items into this adapter's own list, which clearSporstbookAddressList
     * creates on first use.
     */
    public void setSportsbookAddressList(List<WHSportsBookLocation> sportsbookAddressList) {
        clearSporstbookAddressList();
        this.sportsBookLocationList.addAll(sportsbookAddressList);
    }

    public void clearSporstbookAddressList() {
        if (sportsBookLocationList == null) {
            sportsBookLocationList = new ArrayList<>();
        } else {
            sportsBookLocationList.clear();
        }
    }

    @Override
    public WHSportsBookLocationsListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.row_sportbook_locations, parent, false);
        WHSportsBookLocationsListViewHolder bookLocationsListViewHolder = new WHSportsBookLocationsListViewHolder(view);
        return bookLocationsListViewHolder;
    }

    @Override
    public void onBindViewHolder(WHSportsBookLocationsListViewHolder holder, int position) {
        // Binds only positions that fall inside the list.
        if (sportsBookLocationList.size() > position) {
            holder.setSportsbookLocation(sportsBookLocationList.get(position));
            holder.updateContent();
        }

        // Only the last row hides its divider; with two items, position 1 hides it.
        holder.shouldHideBottomDivider(position == sportsBookLocationList.size() - 1);
    }

    public void askForCalling(String title, String phoneNumberString) {
        // Without a context the request is skipped and nothing happens.
        if (context == null) return;
        WHUtility.askForCall(context, title, phoneNumberString);
    }

    @Override
    public int getItemCount() {
        if (sportsBookLocationList != null) {
            return sportsBookLocationList.size();
        } else {
            return 0;
        }
    }

    class WHSportsBookLocationsListViewHolder extends RecyclerView.ViewHolder {

        TextView sportsBookLocationTitle;
        TextView streetAddress;
        private WHSportsBookLocation sportsBookLocation;
        View bottomDivider;

        public void setSportsbookLocation(WHSportsBookLocation sportsbookLocationList) {
            this.sportsBookLocation = sportsbookLocationList;
        }

        public WHSportsBookLocationsListViewHolder(View bookLocationsView) {
            super(bookLocationsView);
            sportsBookLocationTitle = bookLocationsView.findViewById(R.id.sportsBookLocationTitle);
            streetAddress = bookLocationsView.findViewById(R.id.streetAddress);
            bottomDivider = bookLocationsView.findViewById(R.id.bottomDivider);
        }

        /**
         * Returns true only when the divider view exists and ends up hidden.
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
                // An empty name clears the title.
                if (!WHUtility.isEmpty(sportsBookLocation.getName())) {
                    sportsBookLocationTitle.setText(sportsBookLocation.getName());
                } else {
                    sportsBookLocationTitle.setText("");
                }
                // The display address is written for every bound location, named or not.
                streetAddress.setText(sportsBookLocation.toDisplayString());
            }
        }
    }

}
