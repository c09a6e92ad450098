package com.wh.us.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.awi.cbscore.R;
import com.wh.us.model.object.WHSelection;

/**
 * Base for selection buttons. Subclasses must assign clickableSelectionLayout, selectionSUSPTag
 * and selectionArrowImageView in initView, because most setters here dereference them. The base
 * constructors do not call initView.
 */
public abstract class WHSelectionButton extends RelativeLayout {

    protected Context context;

    protected WHSelection selection;

    protected boolean isSelected;

    protected boolean isSelectionEnable;

    protected boolean isSuspended;

    protected LayoutInflater inflater;

    protected LinearLayout clickableSelectionLayout;

    protected TextView selectionSUSPTag;

    protected ImageView selectionArrowImageView;

    protected int buttonArrowImageId;

    protected int buttonBackgroundColor;

    protected int buttonTextColor;

    protected int buttonMotionUpdateBackgroundColor;

    /**
     * Static, so one value is shared by every button. hideSelectionArrowImageView restores each
     * button's motion color to it.
     */
    public static int WH_MOTION_UPDATE_BACKGROUND_COLOR;

    protected String selectionId;

    private Runnable selectionResetRunnable;


    public WHSelectionButton(Context context) {
        super(context);
        this.context = context;

        inflater = LayoutInflater.from(context);
    }

    public WHSelectionButton(Context context,
                             AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        inflater = LayoutInflater.from(context);
    }

    public WHSelectionButton(Context context,
                             AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;

        inflater = LayoutInflater.from(context);
    }


    /**
     * If isSelected is true, text color is white, and background color
     * is the selected card button color.  isSuspended takes precedence over isSelected
     */
    @Override
    public boolean isSelected() {
        // Separate from the View's own selected state; setSelected does not change it.
        return isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;

        // Colors are recomputed on every change, not only when the value differs.
        resetButtonColors();
    }

    /**
     * Sets individual button color features depending on if is selected and suspended flag.
     * Button color features are determined by is selected
     */
    private void resetButtonColors() {
        // Later setters overwrite earlier ones. When suspended, the background is suspended, then
        // the motion color if the arrow shows, then the selected color if selected. Text stays the
        // suspended color.
        if (isSuspended) {
            setButtonTextColor(context.getResources().getColor(
                    R.color.suspendedTextColor));
            setButtonBackgroundColor(context.getResources().getColor(
                    R.color.suspendedBackground));

            // A visible arrow marks a pending motion update.
            if (selectionArrowImageView.getVisibility() == View.VISIBLE) {
                setButtonBackgroundColor(buttonMotionUpdateBackgroundColor);
            }

            if (isSelected) {
                setButtonBackgroundColor(context.getResources().getColor(
                        R.color.cardButtonBackgroundColorSelected));
            }
        } else {
            if (isSelected) {
                setButtonTextColor(context.getResources().getColor(
                        R.color.white));
                setButtonBackgroundColor(context.getResources().getColor(
                        R.color.cardButtonBackgroundColorSelected));
            } else {

                setButtonTextColor(context.getResources().getColor(
                        R.color.textColorButtonMarket));
                setButtonBackgroundColor(context.getResources().getColor(
                        R.color.cardButtonBackgroundColor));

                if (selectionArrowImageView.getVisibility() == View.VISIBLE) {
                    setButtonBackgroundColor(buttonMotionUpdateBackgroundColor);
                }
            }
        }
    }

    /**
     * If isSelectionEnable is set to FALSE,
     * subclass is responsible for updating text and hiding the suspend flags.
     */
    public boolean isSelectionEnable() {
        return isSelectionEnable;
    }

    public abstract void setIsSelectionEnable(boolean isSelectionEnable);


    public String getSelectionId() {
        return selectionId;
    }

    public void setSelectionId(String selectionId) {
        this.selectionId = selectionId;

        // Stored as the tag so a click handler can read the id from the view it receives.
        clickableSelectionLayout.setTag(selectionId);
    }

    public boolean isSuspended() {
        return isSuspended;
    }

    /**
     * Only toggles the tag. Colors change at the next setIsSelected or reset.
     */
    public void setIsSuspended(boolean isSuspended) {
        this.isSuspended = isSuspended;
        if (isSuspended) {
            selectionSUSPTag.setVisibility(View.VISIBLE);
        } else {
            selectionSUSPTag.setVisibility(View.GONE);
        }
    }


    public int getButtonArrowImageId() {
        return buttonArrowImageId;
    }

    public void setButtonArrowImageId(int buttonArrowImageId) {
        this.buttonArrowImageId = buttonArrowImageId;

        selectionArrowImageView.setImageResource(buttonArrowImageId);
    }

    /**
     * Sets Button's background color;
     *
     * @param buttonBackgroundColor is a color;  if using a resource's id, make sure to call get resources
     *                              to retrieve int value
     */
    public int getButtonBackgroundColor() {
        return buttonBackgroundColor;
    }

    /**
     * Applied to the view immediately. Text color, by contrast, is applied only by subclasses.
     */
    public void setButtonBackgroundColor(int buttonBackgroundColor) {
        this.buttonBackgroundColor = buttonBackgroundColor;

        setBackgroundColor(buttonBackgroundColor);
    }

    /**
     * Sets Text color of button content.
     */
    public int getButtonTextColor() {
        return buttonTextColor;
    }

    public void setButtonTextColor(int buttonTextColor) {
        // Stored only here; subclasses override to paint their text views.
        this.buttonTextColor = buttonTextColor;
    }

    /**
     * Sets the toggle color to change when set for motion update.
     */

    public int getButtonMotionUpdateBackgroundColor() {
        return buttonMotionUpdateBackgroundColor;
    }

    /**
     * Only stored. It takes effect at the next resetButtonColors while the arrow is visible.
     */
    public void setButtonMotionUpdateBackgroundColor(int buttonMotionUpdateBackgroundColor) {
        this.buttonMotionUpdateBackgroundColor = buttonMotionUpdateBackgroundColor;
    }

    /**
     * Shows an arrow indicator for 5 seconds
     */
    public void showSelectionArrowImageView() {
        selectionArrowImageView.setVisibility(View.VISIBLE);

        // Each call cancels the pending reset and schedules a new one, so the latest call ends
        // the display.
        selectionArrowImageView.removeCallbacks(selectionResetRunnable);
        selectionResetRunnable = new Runnable() {
            @Override
            public void run() {
                resetAfterSelectionUpdate();
            }
        };
        selectionArrowImageView.postDelayed(selectionResetRunnable, 5000);
    }

    private void resetAfterSelectionUpdate() {
        // The arrow is hidden first so that resetButtonColors no longer applies the motion color.
        hideSelectionArrowImageView();

        // A button turned off meanwhile keeps its disabled colors.
        if (isSelectionEnable) {
            resetButtonColors();
        }

        if (selection != null) {
            selection.setHasSelectionUpdated(false);
        }
    }

    /**
     * Hides the selectionArrowImageView indicative of the motion update setting.
     */

    public void hideSelectionArrowImageView() {
        selectionArrowImageView.setVisibility(View.GONE);
        setButtonMotionUpdateBackgroundColor(WH_MOTION_UPDATE_BACKGROUND_COLOR);
    }

    /**
     * Sets the listener on this view and on clickableSelectionLayout.
     */
    @Override
    public void setOnClickListener(View.OnClickListener l) {
        // Set on both so clicks on this view or the inner layout reach the same listener.
        super.setOnClickListener(l);

        clickableSelectionLayout.setOnClickListener(l);
    }

    @Override
    public void setOnLongClickListener(View.OnLongClickListener l) {
        super.setOnLongClickListener(l);

        clickableSelectionLayout.setOnLongClickListener(l);
    }

    public WHSelection getSelection() {
        return selection;
    }

    public void setSelection(WHSelection selection) {
        this.selection = selection;
    }

    protected abstract void initView();
}
