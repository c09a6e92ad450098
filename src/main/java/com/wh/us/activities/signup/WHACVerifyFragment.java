/*
 * Shows the identity details gathered during account creation as a list of labelled rows so the
 * user can confirm them before moving on. onCreateView creates a WHACScanIDInfoAdapter and calls
 * its buildVerifyInfoList, then gives the rows from getVerifyInfoList to a WHACVerifyIDInfoAdapter
 * set on the list view. Both adapters receive this fragment, which offers updateButtonStatus for
 * refreshing the navigation buttons. Row values come from the WHACManager shared manager each time
 * the view is built.
 */
package com.wh.us.activities.signup;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.awi.cbscore.R;
import com.wh.us.activities.base.WHBaseAccountCreationFragment;
import com.wh.us.adapter.WHACScanIDInfoAdapter;
import com.wh.us.adapter.WHACVerifyIDInfoAdapter;
import com.wh.us.model.accountcreation.WHACAddress;
import com.wh.us.model.accountcreation.WHACVerifyRowItem;
import com.wh.us.model.manager.WHACManager;
import com.wh.us.utils.WHACUtility;

import java.util.ArrayList;

public class WHACVerifyFragment extends WHBaseAccountCreationFragment{
    private String TAG = "WHACVerifyFragment";
    ListView recyclerView;
    WHACScanIDInfoAdapter scanIDInfoAdapter;
    public WHACVerifyFragment(){

    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_wh_ac_verify_details, container, false);
        recyclerView = (ListView) view.findViewById(R.id.verifyIDUserInfoRecyclerView);
        scanIDInfoAdapter = new WHACScanIDInfoAdapter(getContext(), WHACVerifyFragment.this);
        scanIDInfoAdapter.buildVerifyInfoList();
        // The rows are rebuilt each time the view is created, so they show the manager's current
        // values.
        WHACVerifyIDInfoAdapter whacVerifyIDInfoAdapter = new WHACVerifyIDInfoAdapter(getContext(), getVerifyInfoList(), this);
        recyclerView.setAdapter(whacVerifyIDInfoAdapter);

        return view;
    }

    /**
     * Public so the adapters given this fragment can refresh the base class's navigation buttons.
     */
    public void updateButtonStatus(){
        updateNavButtonStatus();
    }

    /**
     * Builds ten rows in a fixed order: first name, last name, date of birth, street, street 2,
     * city, state, zip, ID number and expiration date. It needs an attached fragment, since every
     * label is read through getContext().
     */
    public ArrayList<WHACVerifyRowItem> getVerifyInfoList(){
        ArrayList<WHACVerifyRowItem> verifyInfoRowItemList = new ArrayList<>();
        Context context = getContext();
        verifyInfoRowItemList.add(new WHACVerifyRowItem(context.getResources().getString(R.string.id_first_name), WHACManager.shareManager(context).getFirstNameString(), WHACScanIDInfoAdapter.TYPE_STRING));
        verifyInfoRowItemList.add(new WHACVerifyRowItem(context.getResources().getString(R.string.id_last_name), WHACManager.shareManager(context).getLastNameString(), WHACScanIDInfoAdapter.TYPE_STRING));
        // Both date rows pass through WHACUtility.getFormatACDate and are typed TYPE_DATE, while
        // the other rows are built from the raw values.
        verifyInfoRowItemList.add(new WHACVerifyRowItem(context.getResources().getString(R.string.id_date_of_birth), WHACUtility.getFormatACDate(WHACManager.shareManager(context).getDOBString()), WHACScanIDInfoAdapter.TYPE_DATE));
        WHACAddress address = WHACManager.shareManager(context).getAddress();
        // With no stored address, a new WHACAddress stands in, so the five address rows are still
        // built.
        if(address == null){
            address = new WHACAddress();
        }
        verifyInfoRowItemList.add(new WHACVerifyRowItem(context.getResources().getString(R.string.id_street), address.getStreet1(), WHACScanIDInfoAdapter.TYPE_STRING));
        verifyInfoRowItemList.add(new WHACVerifyRowItem(context.getResources().getString(R.string.id_street_2), address.getStreet2(), WHACScanIDInfoAdapter.TYPE_STRING));
        verifyInfoRowItemList.add(new WHACVerifyRowItem(context.getResources().getString(R.string.id_city), address.getCity(), WHACScanIDInfoAdapter.TYPE_STRING));
        verifyInfoRowItemList.add(new WHACVerifyRowItem(context.getResources().getString(R.string.id_state), address.getState(), WHACScanIDInfoAdapter.TYPE_STRING));
        verifyInfoRowItemList.add(new WHACVerifyRowItem(context.getResources().getString(R.string.id_zip), address.getZip(), 1));
        verifyInfoRowItemList.add(new WHACVerifyRowItem(context.getResources().getString(R.string.id_number), WHACManager.shareManager(context).getIDNumberString(), WHACScanIDInfoAdapter.TYPE_STRING));
        verifyInfoRowItemList.add(new WHACVerifyRowItem(context.getResources().getString(R.string.id_expiration_date), WHACUtility.getFormatACDate(WHACManager.shareManager(getContext()).getExpDateString()), WHACScanIDInfoAdapter.TYPE_DATE));
        return verifyInfoRowItemList;
    }
}
