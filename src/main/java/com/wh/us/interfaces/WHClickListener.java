package com.wh.us.interfaces;

import android.view.View;

/**
 * A tap or long press on a list row, with the row's position.
 */
public interface WHClickListener {

    void onClick(View view, int position);

    void onLongClick(View view, int position);
}
