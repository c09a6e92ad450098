/*
 * Lists competitions, with one row type for ordinary sports and another for the parlay entry,
 * picked by comparing each competition's name with the localized parlay title. Creating a parlay
 * holder starts a WHParlayCards load. When that load reports it is done, the card count is stored
 * in parlayCardCount and, if it changed, the info text found under the RecyclerView is updated
 * directly. Binds of the parlay row then use that stored count and the environment's parlay
 * message, falling back to a built-in marketing string. The competition list is held by reference
 * and is edited in place by deleteItem and clearData.
 */
package com.wh.us.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.awi.cbscore.R;
import com.wh.us.interfaces.WHDataRefreshListener;
import com.wh.us.model.manager.WHEnvironmentManager;
import com.wh.us.model.object.WHCompetition;
import com.wh.us.model.parlaycards.WHParlayCards;
import com.wh.us.utils.WHUtility;

import java.util.Collections;
import java.util.List;

/**
 * Adapter for Competition List View
 */
public class WHSportCompetitionsAdapter extends RecyclerView.Adapter<WHSportCompetitionsAdapter.WHSportListViewHolder> {

    /**
     * These are the only two values returned by getItemViewType and tested in onCreateViewHolder
     * and onBindViewHolder.
     */
    private final int SPORT_COMPETITION_VIEW_TYPE = 0;
    private final int PARLAY_COMPETITION_VIEW_TYPE = 1;
    public List<WHCompetition> data = Collections.emptyList();
    private LayoutInflater inflater;
    private String TAG = "WHSportCompetitionAdapter";
    /**
     * Last count of parlay cards seen. It starts at 0, so the info layout stays hidden until a
     * load finds at least one card.
     */
    private int parlayCardCount = 0;
    /**
     * Replaced each time a parlay holder is created. Callbacks read this field when they run, so
     * each one sees the newest instance, not the one it was made with.
     */
    private WHParlayCards parlayCards;

    private Activity activity;

    public WHSportCompetitionsAdapter(Activity activity, List<WHCompetition> data) {
        this.activity= activity;
        inflater = LayoutInflater.from(activity);
        setData(data);
    }

    public void deleteItem(int position) {
        // Positions at or past the end are ignored. The list must be mutable, since the item is
        // removed from it in place.
        if (data.size() > position) {
            data.remove(position);
            // notifyItemRemoved updates just that one row and shifts the rows below it up.
            notifyItemRemoved(position);
        }
    }

    public void clearData() {
        // Empties the held list in place without a notify call, so callers must refresh the view
        // themselves.
        data.clear();
    }

    /**
     * A different list held before is cleared in place first, so anyone still holding that list sees it
     * emptied. The new list is then kept by reference and must be non-null.
     */
    public void setData(List<WHCompetition> data) {
        if (this.data != data) {
            clearData();
        }
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public WHSportListViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {

        View view;
        // Each time a parlay row layout is inflated, a new WHParlayCards load is started.
        if (viewType == PARLAY_COMPETITION_VIEW_TYPE) {
            view = inflater.inflate(R.layout.row_parlay_competitions, parent, false);



            parlayCards = new WHParlayCards(activity, new WHDataRefreshListener() {
                @Override
                public void dataRefreshStart(String TAG) {
                }

                @Override
                public void dataRefreshWithError(int errorCode, String TAG) {
                }

                @Override
                public void dataRefreshDidFinish(String TAG) {
                    // The callback may run after the views are gone or before items exist, so it
                    // stops quietly in those cases.
                    if (parlayCards == null || parlayCards.getParlayCardMenuItems() == null) {
                        return;
                    }

                    // parent is the RecyclerView, so findViewById returns the first matching view
                    // among its attached rows.
                    if (parent == null || parent.findViewById(R.id.parlayInfoText) == null) {
                        return;
                    }


                    // The TAG parameter hides the field of the same name. Only finishes reported
                    // with the WHParlayCards TAG are handled.
                    if (TAG.equalsIgnoreCase(parlayCards.TAG)) {

                        int numberOfUniqueParlayCards = parlayCards.getParlayCardMenuItems().size();
                        // The text changes only when the count changes. For example, going from 0
                        // to 3 cards sets the formatted text with 3 and shows the layout, and a
                        // later finish with 3 again does nothing.
                        if (numberOfUniqueParlayCards != parlayCardCount) {
                            parlayCardCount = numberOfUniqueParlayCards;

                            if (parlayCardCount > 0) {
                                TextView infoTextView = (TextView) parent.findViewById(R.id.parlayInfoText);
                                infoTextView.setText(String.format(activity.getResources().getString(R.string.parlay_cards_available), parlayCardCount));
                                parent.findViewById(R.id.parlayInfoLayout).setVisibility(View.VISIBLE);

                            } else {
                                parent.findViewById(R.id.parlayInfoLayout).setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                }

            });

            parlayCards.loadData();

        } else {
            view = inflater.inflate(R.layout.row_sport_competitions, parent, false);
        }

        WHSportListViewHolder whDrawerItemViewHolder = new WHSportListViewHolder(view);
        return whDrawerItemViewHolder;
    }



    @Override
    public int getItemViewType(int position) {
        // Called for every position. The match ignores case but needs the whole name to equal the
        // localized parlay title, and the competition name must be non-null.
        if (data.get(position).getCompetitionName().equalsIgnoreCase(activity.getString(R.string.competition_parlay_title))) {
            return PARLAY_COMPETITION_VIEW_TYPE;
        } else {
            return SPORT_COMPETITION_VIEW_TYPE;
        }
    }

    @Override
    public void onBindViewHolder(WHSportListViewHolder holder, int position) {
        final WHCompetition current = data.get(position);

        // Holders whose layout lacks a title view are left unbound.
        if (holder == null || holder.title == null) {
            return;
        }

        holder.title.setText(current.getCompetitionName());

        if (getItemViewType(position) == SPORT_COMPETITION_VIEW_TYPE) {
            if (holder.iconView != null) {
                holder.iconView.setImageResource(current.getCompetitionIconId());
            }
            if (holder.inPlayLayout != null) {

                // The badge is hidden first and shown only for in-play competitions, so a recycled
                // row does not keep it.
                holder.inPlayLayout.setVisibility(View.INVISIBLE);
                if (current.isInPlay()) {
                    holder.inPlayLayout.setVisibility(View.VISIBLE);
                }
            }
        } else if (getItemViewType(position) == PARLAY_COMPETITION_VIEW_TYPE) {


            // All three parlay views must be present. If any is missing, the row keeps only its
            // title.
            if (holder.parlayInfoLayout == null || holder.parlayInfoText == null || holder.subTitle == null) {
                return;
            }

            // Uses the count cached by the last load; binding does not start a load.
            if (parlayCardCount > 0) {
                holder.parlayInfoText.setText(String.format(activity.getResources().getString(R.string.parlay_cards_available), parlayCardCount));
                holder.parlayInfoLayout.setVisibility(View.VISIBLE);

            } else {
                holder.parlayInfoLayout.setVisibility(View.INVISIBLE);
            }

            String parlayMessage = WHEnvironmentManager.shared().getParlayCardMessage();

            // When WHUtility.isEmpty reports the environment message empty, the built-in
            // parlay_marketing_message string is shown instead.
            if (!WHUtility.isEmpty(parlayMessage)) {
                holder.subTitle.setText(parlayMessage);
            } else {
                holder.subTitle.setText(activity.getResources().getString(R.string.parlay_marketing_message));
            }

        }

    }

    @Override
    public int getItemCount() {
        return data.size();
    }


    /**
     * View Holder to be assigned to specific row in the list
     */
    class WHSportListViewHolder extends RecyclerView.ViewHolder {
        TextView title, subTitle;
        ImageView iconView;
        LinearLayout inPlayLayout;
        TextView parlayInfoText;
        LinearLayout parlayInfoLayout;

        /**
         * Both layouts share this holder. Ids missing from a layout leave their fields null, which
         * onBindViewHolder checks before use.
         */
        public WHSportListViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.sportListTitle);
            subTitle = (TextView) itemView.findViewById(R.id.sportListSubTitle);
            iconView = (ImageView) itemView.findViewById(R.id.sportListRowIcon);
            inPlayLayout = (LinearLayout) itemView.findViewById(R.id.inPlayLayout);
            parlayInfoText = (TextView) itemView.findViewById(R.id.parlayInfoText);
            parlayInfoLayout = (LinearLayout) itemView.findViewById(R.id.parlayInfoLayout);
        }
    }
}
