/*
 * Single tutorial page for quick bet, reusing the pager page layout. It sets the quick bet title
 * and description in a fixed text colour and starts the last tutorial animation drawn as the image
 * background.
 */
package com.wh.us.activities;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.awi.cbscore.R;
import com.wh.us.activities.base.WHBaseFragment;

public class WHTutorialQuickBetFragment extends WHBaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.tutorial_pager_images_view, container, false);

        TextView tutorialTitleTextView = v.findViewById(R.id.tutorialDescTitle);
        TextView tutorialDescTextView = v.findViewById(R.id.tutorialDescContent);
        ImageView tutorialImageView = v.findViewById(R.id.tutorialImageView);

        tutorialTitleTextView.setText(getString(R.string.quick_bet));
        tutorialDescTextView.setText(getString(R.string.quick_bet_description));
        tutorialTitleTextView.setTextColor(getResources().getColor(R.color.chathamsBlue));
        tutorialDescTextView.setTextColor(getResources().getColor(R.color.chathamsBlue));
        tutorialImageView.setBackgroundResource(R.drawable.tutorial04_animation);
        // The image is set as the background so it can be started as an AnimationDrawable; the
        // transparent foreground keeps it visible.
        tutorialImageView.setImageResource(android.R.color.transparent);
        ((AnimationDrawable) tutorialImageView.getBackground()).start();

        return v;

    }

}
