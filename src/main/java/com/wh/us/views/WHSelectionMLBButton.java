/*
 * Implements a selection button that shows a single label, inflating its layout into itself and
 * binding the views the base class drives. When selection is disabled, it replaces the label with
 * the betting-off string and applies disabled colors. When enabled, it reapplies the selected or
 * unselected colors through the base class. Text color changes reach the label because the base
 * color logic calls the overridden setButtonTextColor.
 */
package com.wh.us.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.awi.cbscore.R;

public class WHSelectionMLBButton extends WHSelectionButton {

    private TextView selectionText;

    private String buttonName;

    public WHSelectionMLBButton(Context context,
                                AttributeSet attrs) {
        super(context, attrs);

        inflater = LayoutInflater.from(context);

        // initView must run before any setter, because the base setters dereference the views it
        // binds.
        initView();
    }

    public WHSelectionMLBButton(Context context,
                                AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        inflater = LayoutInflater.from(context);

        initView();
    }

    public WHSelectionMLBButton(Context context) {
        super(context);

        initView();
    }

    @Override
    public void initView() {
        View view = inflater.inflate(R.layout.wh_mlb_selection_button, this, true);

        clickableSelectionLayout = (LinearLayout) view.findViewById(R.id.clickableSelectionLayout);
        selectionSUSPTag = (TextView) view.findViewById(R.id.selectionSUSPTag);
        selectionText = (TextView) view.findViewById(R.id.selectionText);
        selectionArrowImageView = (ImageView) view.findViewById(R.id.selectionArrowImageView);

    }

    @Override
    public void setIsSelectionEnable(boolean isSelectionEnable) {
        this.isSelectionEnable = isSelectionEnable;

        if (!isSelectionEnable) {
            turnOffSelection();
        } else {
            // Reapplies the current selected state so the base color logic recomputes the text and
            // background colors.
            setIsSelected(isSelected);
        }
    }

    public void turnOffSelection() {
        // Clearing the suspended flag first hides the SUSP tag on a turned-off button.
        setIsSuspended(false);

        setButtonName(context.getString(R.string.betting_off));
        setButtonTextColor(context.getResources().getColor(
                R.color.buttonTextColorDisabledLight));
        setButtonBackgroundColor(context.getResources().getColor(
                R.color.buttonColorDisableLight));
        hideSelectionArrowImageView();
    }

    @Override
    public int getButtonTextColor() {
        return buttonTextColor;
    }

    @Override
    public void setButtonTextColor(int buttonTextColor) {
        // The base setter only stores the value; this override also paints the label.
        super.setButtonTextColor(buttonTextColor);

        selectionText.setTextColor(buttonTextColor);
    }

    public String getButtonName() {
        return buttonName;
    }

    public void setButtonName(String buttonName) {
        this.buttonName = buttonName;

        // A null name shows as empty text while the field keeps null.
        if(buttonName == null) {
            selectionText.setText("");
        } else {
            selectionText.setText(buttonName);
        }
    }
}
