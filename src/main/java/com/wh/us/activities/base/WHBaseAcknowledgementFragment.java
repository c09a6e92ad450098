package com.wh.us.activities.base;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.wh.us.activities.signup.WHACContactInfoFragment;

/**
 * Base of the state acknowledgement fragments (terms and privacy checkboxes) shown inside the
 * sign-up contact info page, which each checkbox reports back to.
 */
public class WHBaseAcknowledgementFragment extends Fragment {

    protected WHACContactInfoFragment contactInfoFragment;

    public WHBaseAcknowledgementFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Re-created by Android (e.g. on rotation), the fragment finds again the contact info page
        // that holds it.
        if (contactInfoFragment == null) {
            contactInfoFragment = (WHACContactInfoFragment) getParentFragment();
        }
    }
}
