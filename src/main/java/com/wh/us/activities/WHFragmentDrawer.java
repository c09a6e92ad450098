package com.wh.us.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.awi.cbscore.R;
import com.wh.us.activities.base.WHBaseDrawerFragment;
import com.wh.us.adapter.WHNavigationDrawerAdapter;
import com.wh.us.interfaces.WHClickListener;
import com.wh.us.interfaces.WHRecyclerTouchListener;
import com.wh.us.model.manager.WHNavDrawerItems;

/**
 * The left navigation drawer: account number, balance and the items of WHNavDrawerItems. A tap on
 * an item closes the drawer and reports the item's position through onItemSelected.
 */
public class WHFragmentDrawer extends WHBaseDrawerFragment {

    public WHFragmentDrawer() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        drawerAccountNumber = view.findViewById(R.id.drawerAccountNumber);
        drawerBalance = view.findViewById(R.id.drawerBalance);
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addOnItemTouchListener(new WHRecyclerTouchListener(getActivity(), recyclerView, new WHClickListener() {
            @Override
            public void onClick(View itemView, int position) {
                if (mDrawerLayout != null && containerView != null) {
                    mDrawerLayout.closeDrawer(containerView);
                }
                if (listItemSelectedListener != null) {
                    listItemSelectedListener.onItemSelected(WHFragmentDrawer.this, itemView, position);
                }
            }

            @Override
            public void onLongClick(View itemView, int position) {
            }
        }));
        updatedDrawerItems();
        updateDrawerAccountBalance();
        return view;
    }

    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        containerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
    }

    /**
     * Reloads the items, which depend on the configuration and the account, and shows them with
     * the account number.
     */
    public void updatedDrawerItems() {
        WHNavDrawerItems.shared().loadData(getActivity());
        recyclerView.setAdapter(new WHNavigationDrawerAdapter(getActivity(), WHNavDrawerItems.shared().getDrawerDataList()));
        updateDrawerAccountNumber();
    }
}
