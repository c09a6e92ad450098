/*
 * Checks that the application Robolectric builds from the manifest is a WHApplication. Its default
 * tracker must stamp hits with the tracking ID from resources. An event is sent and then read back
 * from the tracker's recorded hits.
 */
package com.wh.us.misc;

import static org.junit.Assert.assertEquals;

import com.awi.cbscore.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WHApplicationTest {

    @Test
    public void applicationFromTheManifestSetsUpAnalyticsOnCreate() {
        WHApplication application = (WHApplication) RuntimeEnvironment.getApplication();

        Tracker tracker = application.getDefaultTracker();
        tracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("start").build());

        // The first recorded hit must carry that tracking ID and the event's "start" action.
        assertEquals(application.getString(R.string.ga_trackingId), tracker.getHits().get(0).get("trackingId"));
        assertEquals("start", tracker.getHits().get(0).get("action"));
    }
}
