package com.wh.us;

import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.awi.cbscore.R;
import com.wh.us.activities.WHSecondaryMarketActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Browse: sports, a competition's events, an event's markets, a market's selections, live odds over MQTT. */
@Config(qualifiers = "w400dp-h2400dp")
public class WHBrowseTest extends WHJobTestBase {

    /** Touches the row or button whose text is exactly the given one, held down for a long press. */
    static void touchText(WHAppRun run, String text, boolean hold) {
        run.await(a -> exact(a.getWindow().getDecorView(), text) != null);
        View view = exact(run.activity().getWindow().getDecorView(), text);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        View window = view.getRootView();
        long down = SystemClock.uptimeMillis();
        run.activity().onUserInteraction();
        window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // only a long press is held; a tap lifts before the app's pending work can move the row from under the finger
        if (hold) {
            ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        }
        window.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    static void tapText(WHAppRun run, String text) {
        touchText(run, text, false);
    }

    static View exact(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text) && view.getGlobalVisibleRect(new Rect())) {
            return view; // on the screen (not on a pager's page beside it)
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = exact(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Override
    protected boolean startsLoggedIn() {
        return true;
    }

    @Test
    public void aCompetitionsEventsFollowLiveOddsAndAnEventsMarketsLeadToSelections() {
        tapText(run, "NFL");
        run.awaitText("Kansas City Chiefs");
        run.awaitText("-170");
        run.server.moveSelection("100105", -200, null);
        run.awaitText("-200");
        run.server.setMarketStatus("10013", true, true);
        run.awaitText(run.host.app.getString(R.string.susp));

        run.tap(R.id.clickableSecondaryBetCountLayout);
        run.await(a -> a instanceof WHSecondaryMarketActivity);
        tapText(run, "1st Quarter Money Line");
        run.awaitText("+105");
        run.server.moveSelection("100110", 120, null);
        run.awaitText("+120");
    }
}
