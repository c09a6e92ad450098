/*
 * Checks that WHRecyclerTouchListener turns touches on a RecyclerView into WHClickListener calls
 * carrying the adapter position under the finger. The test builds a list of five rows, each 100
 * pixels high, and lays it out as 400 by 500 by hand. It sends raw motion events and moves the
 * main looper clock forward to trigger a long press.
 */
package com.wh.us.interfaces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WHRecyclerTouchListenerTest {

    @Test
    public void tapsAndLongPressesReachTheListenerWithTheRowPosition() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView recyclerView = new RecyclerView(activity);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                TextView row = new TextView(parent.getContext());
                // Every row is 100 pixels high, so row i spans y from 100·i to 100·i+100. Thus y
                // 250 falls in row 2 and y 150 in row 1.
                row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
                return new RecyclerView.ViewHolder(row) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 5;
            }
        });
        // The view is never attached to a window, so it is measured and laid out here. Without
        // this it has no child rows for a touch to hit.
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 400, 500);

        final List<String> calls = new ArrayList<>();
        recyclerView.addOnItemTouchListener(new WHRecyclerTouchListener(activity, recyclerView, new WHClickListener() {
            @Override
            public void onClick(View view, int position) {
                calls.add("click " + position);
            }

            @Override
            public void onLongClick(View view, int position) {
                calls.add("long " + position);
            }
        }));

        // a tap on the third row (y 250)
        long down = SystemClock.uptimeMillis();
        recyclerView.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 50, 250, 0));
        // The UP comes 50 ms after the DOWN at the same point, a short tap reported as "click 2".
        recyclerView.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, 50, 250, 0));
        assertEquals("click 2", calls.get(0));

        // a press held on the second row (y 150)
        down = SystemClock.uptimeMillis();
        recyclerView.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 50, 150, 0));
        // Advancing the clock 2 seconds while no UP is sent lets the long-press timeout fire for
        // the held row.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(calls.contains("long 1"));
        // Exactly two calls mean the hold produced only the long press and no extra click.
        assertEquals(2, calls.size());
    }
}
