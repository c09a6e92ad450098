/*
 * Turns raw touches on a RecyclerView into row clicks. A GestureDetector classifies the events:
 * taps are reported from onInterceptTouchEvent and long presses from the detector's own
 * onLongPress. Both look up the row under the finger and pass its adapter position. Touches are
 * never consumed, so the RecyclerView still scrolls as usual.
 */
package com.wh.us.interfaces;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Turns taps and long presses on a RecyclerView's rows into WHClickListener calls with the row's
 * position.
 */
public class WHRecyclerTouchListener implements RecyclerView.OnItemTouchListener {

    private final GestureDetector gestureDetector;
    private final WHClickListener clickListener;

    public WHRecyclerTouchListener(Context context, final RecyclerView recyclerView, final WHClickListener clickListener) {
        this.clickListener = clickListener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true marks a completed tap, which is what makes
                // gestureDetector.onTouchEvent return true in onInterceptTouchEvent.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (child != null && clickListener != null) {
                    // getChildAdapterPosition can give RecyclerView.NO_POSITION (-1) for a row
                    // that is being removed, and the listener receives that value as it is.
                    clickListener.onLongClick(child, recyclerView.getChildAdapterPosition(child));
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e) {
        View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
        // Short-circuit order: the detector is fed an event only when a row is under the finger
        // and a listener exists, so touches between rows never reach it.
        if (child != null && clickListener != null && gestureDetector.onTouchEvent(e)) {
            clickListener.onClick(child, recyclerView.getChildAdapterPosition(child));
        }
        // false leaves every event to the RecyclerView, so the onTouchEvent below is never
        // invoked.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
