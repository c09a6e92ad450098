/*
 * Drives the logged-in app through its sports list and side menu, and checks what the screen and
 * the web views end up showing. The first test waits for the header texts, the header image and
 * the logo files, then walks through the tutorial and opens About. The second test compares the
 * pages that Help and Deposit Funds load against the account number and the session token.
 * PostingWebView stands in for the WebView's postUrl during that second test and keeps its
 * arguments in static fields, which the test reads once the app has posted.
 */
package com.wh.us;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.ImageView;

import com.awi.cbscore.R;
import com.wh.us.activities.WHTutorialActivity;
import com.wh.us.model.manager.WHDataStorageManager;
import com.wh.us.model.manager.WHUserInfo;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.util.Calendar;

/** Featured header, promotions and team logos; the tutorial and About from the side menu; its web links. */
@Config(qualifiers = "h1200dp")
public class WHFeaturesTest extends WHJobTestBase {

    @Test
    public void theSportsListShowsTheHeaderAndPromotionsAndTheSideMenuOpensTutorialAndAbout() {
        Activity main = run.login("10000001", "1234");
        run.awaitText("Parlay boost on every NFL game");
        run.awaitText("Football is back");
        // The header image is polled until its drawable is non-null, so an image that is set only
        // after the looper has run still passes.
        run.await(a -> ((ImageView) run.view(R.id.featureSportHeaderBackgroundImage)).getDrawable() != null);
        File logos = new File(main.getFilesDir(), "logos");
        // The test waits for the stored logo timestamp before it lists the logos folder, so the
        // folder is read only after that update has been recorded.
        run.await(a -> "2026-01-01 00:00:00".equals(WHDataStorageManager.shareManager(a).getLogoLastUpdatedAt()));
        assertTrue(logos.list().length > 0);

        run.openMenu();
        run.press("Tutorial");
        run.await(a -> a instanceof WHTutorialActivity);
        // Four taps on the next button step through the tutorial. assertSame then checks that the
        // screen it returns to is the same main activity instance, not a new one.
        for (int page = 0; page < 4; page++) {
            run.tap(R.id.nextPageButton);
        }
        assertSame(main, run.await(a -> !(a instanceof WHTutorialActivity)));

        run.openMenu();
        run.press("About");
        run.awaitText(String.valueOf(Calendar.getInstance().get(Calendar.YEAR)));
    }

    /** A GET link carries the account and session in its query; a POST link posts them as a form. */
    @Test
    @Config(shadows = PostingWebView.class)
    public void linksOpenWithTheAccountAndSession() {
        run.login("10000001", "1234");
        // The token is read after logging in, so the expected query carries the session that this
        // log-in produced.
        String account = "ACCT_ID=10000001&TOKEN=" + WHUserInfo.shared().getToken();
        run.openMenu();
        run.press("Help");
        run.await(a -> run.find(WebView.class) != null && run.webPage() != null);
        assertEquals(run.server.baseUrl() + "pages/help?" + account, run.webPage());

        run.tap(R.id.profileLayout);
        run.press("Deposit Funds");
        run.await(a -> run.find(WebView.class) != null && PostingWebView.posted != null);
        assertEquals(run.server.baseUrl() + "deposit?" + account, PostingWebView.url);
        // The posted body must begin with the account and token followed by "&", so other form
        // fields may come after them. Passing the body as the message shows it if the check fails.
        assertTrue(PostingWebView.posted, PostingWebView.posted.startsWith(account + "&"));
    }

    /** The web view, keeping what it was asked to post. */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        static String url;
        static String posted;

        @Implementation
        protected void postUrl(String url, byte[] postData) {
            // The field is qualified because the parameter named url hides it.
            PostingWebView.url = url;
            posted = new String(postData);
        }
    }
}
