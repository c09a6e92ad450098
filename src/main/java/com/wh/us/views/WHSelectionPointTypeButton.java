/*
 * Implements a selection button with left and right text values and a separate off label,
 * inflating its layout into itself and binding the views the base class drives. Enabling shows the
 * two values with market text and card background colors, and marks a suspended button with the
 * SUSP tag and red text. Disabling hides both values and shows the off label in disabled colors.
 * Text color changes apply to the two value views, not to the off label.
 */
package com.wh.us.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.awi.cbscore.R;

public class WHSelectionPointTypeButton extends WHSelectionButton {
    protected String leftSelectionText;
    protected String rightSelectionText;

    protected TextView leftSelectionTextView;
    protected TextView rightSelectionTextView;
    protected TextView offSelectionTextView;

    public WHSelectionPointTypeButton(Context context) {
        super(context);
        // Each constructor calls initView right after super, because the text setters and the base
        // class dereference the bound views.
        initView();
    }

    public WHSelectionPointTypeButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView();
    }

    public WHSelectionPointTypeButton(Context context, AttributeSet attrs,
                             int defStyle) {
        super(context, attrs, defStyle);

        initView();
    }


    public String getLeftSelectionText() {
        return leftSelectionText;
    }

    public void setLeftSelectionText(String leftSelectionText) {
        this.leftSelectionText = leftSelectionText;

        leftSelectionTextView.setText(leftSelectionText);
    }

    public String getRightSelectionText() {
        return rightSelectionText;
    }

    public void setRightSelectionText(String rightSelectionText) {
        this.rightSelectionText = rightSelectionText;

        rightSelectionTextView.setText(rightSelectionText);
    }

    @Override
    protected void initView() {
        View selectionView = inflater.inflate(R.layout.wh_points_type_selection_button, this, true);

        clickableSelectionLayout = (LinearLayout) selectionView.findViewById(R.id.clickableSelectionLayout);
        selectionSUSPTag = (TextView) selectionView.findViewById(R.id.selectionSUSPTag);
        leftSelectionTextView = (TextView) selectionView.findViewById(R.id.leftSelectionTextView);
        offSelectionTextView = (TextView) selectionView.findViewById(R.id.offSelectionTextView);
        rightSelectionTextView = (TextView) selectionView.findViewById(R.id.rightSelectionTextView);
        selectionArrowImageView = (ImageView) selectionView.findViewById(R.id.selectionArrowImageView);

    }

    @Override
    public void setIsSelectionEnable(boolean isSelectionEnable) {
        this.isSelectionEnable = isSelectionEnable;

        if (!isSelectionEnable) {
            turnOffSelection();
        } else {
            // Enabling resets to the unselected market colors without consulting isSelected; a
            // suspended button then gets the SUSP tag shown and its text turned red, overriding
            // the market color.
            turnOnSelection();
            if (isSuspended) {
                selectionSUSPTag.setVisibility(View.VISIBLE);
                setButtonTextColor(context.getResources().getColor(R.color.textRed));
            }
        }
    }

    public void turnOffSelection() {
        // Clearing the suspended flag hides the SUSP tag; the disabled colors go on the off label
        // itself, while the button background keeps its last color.
        setIsSuspended(false);
        offSelectionTextView.setTextColor(context.getResources().getColor(
                R.color.buttonTextColorDisabledLight));
        offSelectionTextView.setBackgroundColor(context.getResources().getColor(
                R.color.buttonColorDisableLight));
        // Hiding the arrow also resets the stored motion update color to the shared static
        // default.
        hideSelectionArrowImageView();

        offSelectionTextView.setVisibility(View.VISIBLE);
        leftSelectionTextView.setVisibility(View.GONE);
        rightSelectionTextView.setVisibility(View.GONE);
    }

    public void turnOnSelection() {
        leftSelectionTextView.setVisibility(View.VISIBLE);
        rightSelectionTextView.setVisibility(View.VISIBLE);

        offSelectionTextView.setVisibility(View.GONE);

        setButtonTextColor(context.getResources().getColor(R.color.textColorButtonMarket));
        setButtonBackgroundColor(context.getResources().getColor(R.color.cardButtonBackgroundColor));

    }

    @Override
    public void setButtonTextColor(int buttonTextColor) {
        super.setButtonTextColor(buttonTextColor);

        // offSelectionTextView is left out, so the disabled color set in turnOffSelection survives
        // later calls.
        leftSelectionTextView.setTextColor(buttonTextColor);
        rightSelectionTextView.setTextColor(buttonTextColor);
    }
}
