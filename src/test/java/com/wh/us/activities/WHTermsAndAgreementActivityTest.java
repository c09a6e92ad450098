/*
 * Checks that the terms page's script bridge opens the configured terms address in a browser. The
 * test stores a terms property in the environment manager before the activity is built. It then
 * fires the "valid" button registered on the page's WebView and reads the intent the activity
 * started.
 */
package com.wh.us.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.awi.cbscore.R;
import com.wh.us.model.manager.WHEnvironmentManager;
import com.wh.us.views.WHJSButton;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WHTermsAndAgreementActivityTest {

    @Test
    public void termsLinkInThePageOpensTheConfiguredTermsInTheBrowser() throws Exception {
        // The key comes from the app's own string resource, so the stored property carries the
        // same key the app's code reads through that resource.
        JSONObject terms = new JSONObject().put("key", RuntimeEnvironment.getApplication().getString(R.string.json_property_terms_key))
                .put("value", "http://localhost/terms");
        WHEnvironmentManager.shared().setProperties(RuntimeEnvironment.getApplication(), new JSONArray().put(terms));
        WHTermsAndAgreementActivity activity = Robolectric.buildActivity(WHTermsAndAgreementActivity.class).setup().get();

        // The page script's validClick() presses the button registered as "valid".
        WebView page = activity.findViewById(R.id.HasAccountWeb);
        ((WHJSButton) shadowOf(page).getJavascriptInterface("valid")).performClick();

        // Nothing is launched for real: the shadow records the started intent, and the test
        // expects a VIEW action whose data is exactly the stored address.
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://localhost/terms", browser.getDataString());
    }
}
