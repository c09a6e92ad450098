/*
 * Base for navigation drawer fragments: subclasses assign the drawer's account-number and balance
 * text views, and the fragment fills them from the shared WHUserInfo instance. The balance is
 * refreshed on each resume, but the account number only when updateDrawerAccountNumber is called.
 */
package com.wh.us.activities.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.awi.cbscore.R;
import com.wh.us.model.manager.WHUserInfo;
import com.wh.us.utils.WHUtility;

public class WHBaseDrawerFragment extends WHBaseFragment {

    protected View containerView;
    protected DrawerLayout mDrawerLayout;

    //Drawer elements to reference and update
    protected TextView drawerAccountNumber;
    protected TextView drawerBalance;
    protected RecyclerView recyclerView;

    public WHBaseDrawerFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView tv = new TextView(getActivity());
        tv.setText(R.string.hello_blank_fragment);
        return tv;
    }


    @Override
    public void onResume() {
        super.onResume();

        //This could happen if the layout hasn't been inflated yet
        if (drawerAccountNumber == null || drawerBalance == null)
            return;

        // Both drawer views must be present to get here, even though only the balance is
        // refreshed.
        updateDrawerAccountBalance();
    }

    public void updateDrawerAccountNumber() {
        // Nothing to update until a subclass assigns the view.
        if (drawerAccountNumber == null) {
            return;
        }

        // Shown exactly as WHUserInfo returns it, with no formatting.
        String ACCOUNT = WHUserInfo.shared().getAccountNumber();

        drawerAccountNumber.setText(ACCOUNT);
    }

    public void updateDrawerAccountBalance() {
        // Nothing to update until a subclass assigns the view.
        if (this.drawerBalance == null) {
            return;
        }

        String balance = WHUserInfo.shared().getPrettyBalance();
        // The pretty balance from WHUserInfo is formatted again before display, and the formatted
        // result replaces it.
        balance = WHUtility.forceTwoDecimalPlacesAndAddFinancialCommas(balance, false);
        drawerBalance.setText(balance);
    }
}
