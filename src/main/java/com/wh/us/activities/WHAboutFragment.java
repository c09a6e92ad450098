/*
 * Fills the About screen with the app version, a support phone number and the current year, all
 * taken from the environment manager and utilities. onCreateView inflates the layout, looks up the
 * three text views and then calls updateContent. updateContent fills only the views the layout
 * actually provided.
 */
package com.wh.us.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.awi.cbscore.R;
import com.wh.us.activities.base.WHBaseFragment;
import com.wh.us.model.manager.WHEnvironmentManager;
import com.wh.us.utils.WHUtility;

public class WHAboutFragment extends WHBaseFragment {

    private TextView applicationNumber;
    private TextView phoneNumber;
    private TextView copyrightYear;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_about,container,false);
        this.applicationNumber = (TextView)view.findViewById(R.id.applicationNumber);
        this.phoneNumber = (TextView)view.findViewById(R.id.phoneNumber);
        this.copyrightYear = (TextView)view.findViewById(R.id.copyrightYear);
        updateContent();
        return view;
    }

    private void updateContent() {
        // Both values are read with the hosting activity as context, so the fragment must be
        // attached when this runs.
        String phone = WHEnvironmentManager.shared().getPhoneNumber(getActivity());
        String version = WHEnvironmentManager.shared().getAppVersion(getActivity());
        if (this.applicationNumber != null) {
            this.applicationNumber.setText(version);
        }

        if (this.phoneNumber != null) {
            // An empty number hides the whole row rather than showing the label alone; otherwise
            // the label text and the number are joined by one space.
            if (WHUtility.isEmpty(phone)) {
                this.phoneNumber.setVisibility(View.GONE);
            } else {
                this.phoneNumber.setText(getActivity().getString(R.string.about_phone_number) + " " + phone);
                this.phoneNumber.setVisibility(View.VISIBLE);
            }
        }

        if (this.copyrightYear != null) {
            // The year is read when the view is created, so it reflects the device clock at the
            // moment the screen opens.
            this.copyrightYear.setText(String.valueOf(WHUtility.getCurrentYear()));
        }
    }
}
