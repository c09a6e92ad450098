/*
 * Fills the navigation drawer rows, each with a title and a light icon from a
 * WHNavigationDrawerItem. Whether a row gets a top divider is asked of the shared WHNavDrawerItems
 * by position. The bottom divider and the switch are always hidden here.
 */
package com.wh.us.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.awi.cbscore.R;
import com.wh.us.model.manager.WHNavDrawerItems;
import com.wh.us.model.object.WHNavigationDrawerItem;

import java.util.Collections;
import java.util.List;

/**
 * Adapter for navigation drawer list
 */
public class WHNavigationDrawerAdapter extends RecyclerView.Adapter<WHNavigationDrawerAdapter.WHNavigationDrawerViewHolder> {

    private LayoutInflater inflater;
    /**
     * The empty default is replaced in the constructor by the list passed in, which is kept by
     * reference.
     */
    List<WHNavigationDrawerItem> data = Collections.emptyList();
    private Activity activity;

    public WHNavigationDrawerAdapter(Activity activity, List<WHNavigationDrawerItem> data) {
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
        this.data = data;
    }

    @Override
    public WHNavigationDrawerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.row_navigation_drawer, parent, false);
        WHNavigationDrawerViewHolder whNavigationDrawerViewHolder = new WHNavigationDrawerViewHolder(view);
        return whNavigationDrawerViewHolder;
    }

    @Override
    public void onBindViewHolder(WHNavigationDrawerViewHolder holder, int position) {
        WHNavigationDrawerItem current = data.get(position);
        holder.title.setText(current.getTitle());
        holder.iconView.setImageResource(current.getLightIconId());
        // All optional parts are hidden first because holders are recycled. Without this, a row
        // could keep a divider or switch that was shown for another position.
        holder.topDivider.setVisibility(View.GONE);
        holder.bottomDivider.setVisibility(View.GONE);
        holder.drawerRowSwitchView.setVisibility(View.GONE);

        // The divider is chosen from the row's position alone, not from the item bound to it.
        if (WHNavDrawerItems.shared().shouldDisplayTopDivider(position)) {
            holder.topDivider.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class WHNavigationDrawerViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        ImageView iconView;
        View topDivider;
        View bottomDivider;
        Switch drawerRowSwitchView;

        /**
         * Views are looked up once per holder and reused by every bind.
         */
        public WHNavigationDrawerViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.drawerRowIcon);
            title = (TextView) itemView.findViewById(R.id.drawerRowTitle);
            topDivider = itemView.findViewById(R.id.drawerDividerTop);
            bottomDivider = itemView.findViewById(R.id.drawerDivider);
            drawerRowSwitchView = (Switch) itemView.findViewById(R.id.drawerRowSwitchView);
        }
    }
}
