/*
 * Registers itself as its own text watcher and limits typed amounts to two digits after the first
 * decimal point by dropping the last character.
 */
package com.wh.us.views;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

public class WHWagerEditText extends EditText implements TextWatcher {

    public String TAG = WHWagerEditText.class.getSimpleName();

    public WHWagerEditText(Context context) {
        super(context);
        this.addTextChangedListener(this);
    }

    public WHWagerEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.addTextChangedListener(this);
    }

    public WHWagerEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.addTextChangedListener(this);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count){
        super.onTextChanged(s, start, before, count);
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Trims one character per pass; setText fires this watcher again, so pasted text such as
        // "1.2345" becomes "1.234" and then "1.23".
        if (editable.length() > 0) {

            String currencyString = this.getText().toString();

            int currencyLength = currencyString.length();
            int index = currencyString.indexOf(".");

            if (index != -1) {

                // Set text to only allow 2 digits after decimal point
                int lengthSubstring = currencyLength -1;
                // For "12.345", length 6 and index 2 give 5 - 2 = 3 digits after the point, so the
                // last character is dropped; "12.34" gives 2 and is kept.
                if (lengthSubstring - index > 2) {
                    currencyString = currencyString.substring(0, lengthSubstring);
                    this.setText(currencyString);
                    // Moves the cursor to the end, since replacing the text otherwise leaves it at
                    // the start.
                    this.setSelection(this.length());
                }
            }

        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

}
