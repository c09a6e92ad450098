package com.wh.us.activities.base;

import androidx.fragment.app.Fragment;

/**
 * Base of the state acknowledgement fragments (terms and privacy checkboxes) shown inside the
 * sign-up contact info page.
 */
public class WHBaseAcknowledgementFragment extends Fragment {

    public WHBaseAcknowledgementFragment() {
        // Required empty public constructor
    }
}
