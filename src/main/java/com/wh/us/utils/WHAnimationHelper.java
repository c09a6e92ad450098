package com.wh.us.utils;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.view.animation.AnimationUtils;

import androidx.recyclerview.widget.RecyclerView;

import com.awi.cbscore.R;

/**
 * Helper class for animation.
 *
 */
public class WHAnimationHelper {

    /**
     * Slides a RecyclerView cell vertically into its final position.
     *
     * @param holder      the rendered cell
     * @param goingDown   True, if going down in the list; false, if going up
     */
    public static void fadeInRecyclerViewCell(RecyclerView.ViewHolder holder, boolean goingDown) {
        // The cell starts 100 px below its place when going down or 100 px above when going up,
        // and slides to 0 over one second.
        int translateStart = goingDown ? 100 : -100;
        ObjectAnimator a1 = ObjectAnimator.ofFloat(holder.itemView,
                "translationY",
                translateStart, 0f);
        a1.setDuration(1000);
        a1.start();
    }

    public static void scaleAlphaAnimation(Context context, View view){
        view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.scale_alpha));
    }
}
