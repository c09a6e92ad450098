/*
 * Supplies the password verification view by inflating its layout without attaching it to the
 * container; it adds no listeners, data or state of its own.
 */
package com.wh.us.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.awi.cbscore.R;
import com.wh.us.activities.base.WHBaseFragment;

public class WHSettingsVerifyPasswordFragment extends WHBaseFragment
{
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_password_verify, container, false);

        return view;
    }
}
