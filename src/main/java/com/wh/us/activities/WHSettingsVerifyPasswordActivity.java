/*
 * Hosts the password verification screen in a bare toolbar frame. It reuses the modal web view
 * layout, binds the inherited container and toolbar fields, hides the bet slip and profile icons,
 * blanks the title and installs the toolbar as the action bar. The lifecycle overrides only call
 * through to the base class.
 */
package com.wh.us.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.awi.cbscore.R;

public class WHSettingsVerifyPasswordActivity extends WHBaseActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wh_modal_web_view);

        this.containerLayout = (FrameLayout) findViewById(R.id.container_body);
        this.toolBarTitle = (TextView) findViewById(R.id.toolBarTitle);
        this.toolBar = (Toolbar) findViewById(R.id.whToolbar);
        this.toolBarTitle = (TextView) findViewById(R.id.toolBarTitle);
        toolBarBetSlipLayout = (RelativeLayout) findViewById(R.id.tooBarBetSlipLayout);
        this.profileIconLayout = (RelativeLayout) findViewById(R.id.profileLayout);

        this.toolBarBetSlipLayout.setVisibility(View.GONE);
        this.profileIconLayout.setVisibility(View.GONE);
        this.setToolBarTitle("");
        this.setSupportActionBar(this.toolBar);
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }
}
