package com.wh.us.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

/**
 * Loading overlay placed over a screen's content: a layout with a centred spinner. The fragments
 * fade the layout in and out themselves; showing means the layout is visible, and the spinner
 * inside runs only between showProgressSpinner and dismissProgressSpinner.
 */
public class WHProgressSpinnerLayout extends RelativeLayout {

    private ProgressBar progressSpinner;

    public WHProgressSpinnerLayout(Context context) {
        super(context);
        addProgressSpinner(context);
    }

    public WHProgressSpinnerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        addProgressSpinner(context);
    }

    private void addProgressSpinner(Context context) {
        progressSpinner = new ProgressBar(context);
        progressSpinner.setIndeterminate(true);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_IN_PARENT);
        addView(progressSpinner, params);
    }

    public boolean isShowing() {
        return getVisibility() == View.VISIBLE;
    }

    public void showProgressSpinner() {
        progressSpinner.setVisibility(View.VISIBLE);
    }

    public void dismissProgressSpinner() {
        progressSpinner.setVisibility(View.GONE);
    }
}
