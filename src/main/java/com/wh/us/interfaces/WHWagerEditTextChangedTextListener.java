package com.wh.us.interfaces;

import android.view.View;

/**
 * Wager amount edits in the bet slip; the tag is the selection id or, for a combo, its key.
 */
public interface WHWagerEditTextChangedTextListener {

    void textEditedChanged(String editingString, String tag, boolean isCombo, View view);

    void textEditedChanged(String editingString, String tag, boolean isCombo);

    void onTextEditing(String currentEditString, String tag);
}
