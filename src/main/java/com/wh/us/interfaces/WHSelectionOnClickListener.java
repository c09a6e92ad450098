package com.wh.us.interfaces;

import android.view.View;

/**
 * A tap or long press on a selection button, with the id it carries.
 */
public interface WHSelectionOnClickListener {

    void selectionOnClick(View view, String id);

    void selectionOnLongClick(View view, String id);
}
