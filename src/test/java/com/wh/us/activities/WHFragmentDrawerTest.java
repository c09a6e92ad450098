/*
 * Checks the main screen's navigation drawer without going through start-up. setUp starts a stub
 * server and stores the config links and phone number the splash would leave, so WHMainActivity
 * can be built directly. The test compares the drawer's row count with the nav model, scrolls to
 * the About row, taps it with raw touch events, and expects the About fragment in the body and its
 * title in the toolbar. tearDown stops the server after each test.
 */
package com.wh.us.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.awi.cbscore.R;
import com.wh.us.model.manager.WHEnvironmentManager;
import com.wh.us.model.manager.WHNavDrawerItems;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class WHFragmentDrawerTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // Every link is built from server.baseUrl(), so the test depends on no fixed port.
        server = StubServer.start(0, 0);
        // What the splash leaves behind: the config's service links and a phone number.
        JSONObject config = new JSONObject();
        for (String key : new String[] {"accounts", "authentication", "bet", "betslip", "locations", "position",
                "product", "registrations", "messages"}) {
            // Each service key maps to its own path, for example "accounts" to baseUrl plus
            // "accounts/".
            config.put(key, server.baseUrl() + key + "/");
        }
        config.put("featureLinks", new JSONArray());
        WHEnvironmentManager.shared().setConfig(RuntimeEnvironment.getApplication(), config);
        WHEnvironmentManager.shared().setPhoneNumber(RuntimeEnvironment.getApplication(), "7025550100");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void mainScreenDrawerListsTheNavItemsAndATapOpensTheTappedItem() {
        WHMainActivity main = Robolectric.buildActivity(WHMainActivity.class).setup().get();
        RecyclerView drawerList = main.findViewById(R.id.recyclerView);
        // Looked up by title so the test follows any change in drawer order.
        int about = WHNavDrawerItems.shared().getNavItemPosition(main.getString(R.string.nav_item_about));

        assertEquals(WHNavDrawerItems.shared().getDrawerDataList().size(), drawerList.getAdapter().getItemCount());
        // Scrolling and idling lay the row out; without them findViewByPosition can return null
        // for a row off screen.
        drawerList.scrollToPosition(about);
        shadowOf(Looper.getMainLooper()).idle();
        View row = drawerList.getLayoutManager().findViewByPosition(about);
        assertEquals(main.getString(R.string.nav_item_about),
                ((TextView) row.findViewById(R.id.drawerRowTitle)).getText().toString());

        long now = SystemClock.uptimeMillis();
        // getLeft and getTop are relative to the list, which receives the events, so this is the
        // row's centre in the list's coordinates.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        // A down and an up at the same point 10 ms apart make a plain tap rather than a long press
        // or a drag.
        drawerList.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        drawerList.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
        // Idling runs the posted click handling and the fragment transaction before the
        // assertions.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container_body) instanceof WHAboutFragment);
        assertEquals(main.getString(R.string.nav_item_about),
                ((TextView) main.findViewById(R.id.toolBarTitle)).getText().toString());
    }
}
