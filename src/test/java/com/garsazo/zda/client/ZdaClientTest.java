/*
 * Drives the agent client through the example helpers under Robolectric, checking which event
 * codes each flow emits, in what order, and the state the singleton helpers hold afterwards. Each
 * test first logs in, or fails to, through the example. It then calls helpers whose results come
 * back as events on the shared Events listener. After an asynchronous request, deliver() must run
 * before assertions read that request's response events. tearDown logs out and unregisters the
 * listener, so every test starts with no session and no leftover listener collecting codes.
 */
package com.garsazo.zda.client;

import static examples.ZdaAgentExample.API_KEY;
import static examples.ZdaAgentExample.PASSWORD;
import static examples.ZdaAgentExample.deliver;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.Pair;

import com.garsazo.zda.service.ZdaService;

import examples.ZdaAgentExample;
import examples.ZdaAgentExample.Events;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ZdaClientTest {

    /**
     * Listener returned by the example's logIn and unregistered in tearDown. It stays null only
     * when a test stops before its log-in returns.
     */
    private Events events;

    @After
    public void tearDown() {
        // Runs unconditionally, so the next test starts uninitialized whatever this one left
        // behind.
        ZdaInitializationHelper.getInstance().logOut();
        // The null check covers a test that threw before any listener was stored.
        if (events != null) {
            ZdaEventsManager.getInstance().removeListener(events);
        }
    }

    /**
     * Builds a list from alternating keys and values, so pairs("team", "blue", "seat", "12") gives
     * team→blue then seat→12. An odd count reads past the array on the last key and throws.
     */
    private static ArrayList<Pair<String, String>> pairs(String... keysAndValues) {
        ArrayList<Pair<String, String>> list = new ArrayList<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            list.add(new Pair<>(keysAndValues[i], keysAndValues[i + 1]));
        }
        return list;
    }

    /**
     * Flattens each pair to "key=value" so contents can be checked with containsAll in any order.
     * An empty value gives "note=".
     */
    private static List<String> entries(List<Pair<String, String>> read) {
        List<String> list = new ArrayList<>();
        for (Pair<String, String> p : read) {
            list.add(p.first + "=" + p.second);
        }
        return list;
    }

    @Test
    public void logInGetsTheVersionThenTheToken() {
        events = ZdaAgentExample.logIn(API_KEY, PASSWORD);

        // The codes must come in exactly this order with nothing else: the version event 1001
        // precedes the token event 1002, as the test name says.
        assertEquals(Arrays.asList(1005, 1001, 1002, 1003), events.codes());
        // Code 1001 carries the service version, and code 1002 carries the same token the
        // initialization helper now holds.
        assertEquals(ZdaService.VERSION, events.last(1001));
        assertTrue(ZdaInitializationHelper.getInstance().isInitialized());
        assertEquals(ZdaInitializationHelper.getInstance().getToken(), events.last(1002));
    }

    @Test
    public void wrongPasswordEndsTheLogInWithoutToken() {
        events = ZdaAgentExample.logIn(API_KEY, "wrong");

        // With a bad password the flow ends on 1004 right after the version event. Neither 1002
        // nor 1003 is emitted, and the helper stays uninitialized.
        assertEquals(Arrays.asList(1005, 1001, 1004), events.codes());
        assertFalse(ZdaInitializationHelper.getInstance().isInitialized());
    }

    @Test
    public void attributesAreReplacedByKeyThenRemoved() {
        events = ZdaAgentExample.logIn(API_KEY, PASSWORD);

        // The empty value for "note" is kept as an entry and reads back as "note=".
        List<String> read = entries(ZdaAgentExample.setAndGetAttributes(events, pairs("team", "blue", "seat", "12", "note", "")));
        assertTrue(read.containsAll(Arrays.asList("team=blue", "seat=12", "note=")));

        // Sending only "team" changes its value and leaves "seat" in place, so attributes are
        // merged by key rather than replaced as a whole set.
        read = entries(ZdaAgentExample.setAndGetAttributes(events, pairs("team", "red")));
        assertTrue(read.containsAll(Arrays.asList("team=red", "seat=12")));
        assertFalse(read.contains("team=blue"));

        // The true result only says the request was taken. Its outcome arrives with deliver, which
        // must run before the next read or the read could still see "seat" and "note".
        assertTrue(ZdaAttributesHelper.getInstance().removeAttributes(Arrays.asList("seat", "note")));
        deliver();
        ZdaAttributesHelper.getInstance().getAttributes();
        deliver();
        // The attribute list is the payload of event 1032, recorded once deliver has run, and is
        // cast back to a pair list here.
        read = entries((List<Pair<String, String>>) events.last(1032));
        assertTrue(read.contains("team=red"));
        assertFalse(read.contains("seat=12"));
        assertFalse(read.contains("note="));
        // containsAll checks that these codes appeared at some point during the test, without
        // fixing their order.
        assertTrue(events.codes().containsAll(Arrays.asList(1034, 1035, 1037, 1038)));
    }

    @Test
    public void helpersRefuseBeforeLogInAndRefuseEntriesWithEquals() throws Exception {
        ZdaAgentExample.start();
        // start alone does not give a session, and logging out makes sure of it. The two helpers
        // then refuse in different ways: getAttributes returns false, while getProperty throws.
        ZdaInitializationHelper.getInstance().logOut();
        assertFalse(ZdaAttributesHelper.getInstance().getAttributes());
        assertThrows(Exception.class, () -> ZdaPropertiesHelper.getInstance().getProperty("theme"));

        events = ZdaAgentExample.logIn(API_KEY, PASSWORD);
        // An '=' in either the key or the value makes addAttributes return false, even with a
        // session.
        assertFalse(ZdaAttributesHelper.getInstance().addAttributes(pairs("a=b", "1")));
        assertFalse(ZdaAttributesHelper.getInstance().addAttributes(pairs("a", "1=2")));
    }

    @Test
    public void failedAttributeReadReportsItAndFreesTheHelper() {
        events = ZdaAgentExample.logIn(API_KEY, PASSWORD);

        // True means the request went out. The test then injects a failing response itself, ahead
        // of the service's own reply.
        assertTrue(ZdaAttributesHelper.getInstance().getAttributes());
        // A response whose result is Failure makes the helper emit 1033 at once, before deliver is
        // called.
        ZdaAttributesHelper.getInstance().onXmlResponse(1, "<response><result>Failure</result></response>");
        assertEquals(Integer.valueOf(1033), events.codes().get(events.codes().size() - 1));
        // Drains the service's pending reply so it cannot land during the second request.
        deliver();

        // After resetState(null) on the bound service, a second getAttributes is accepted. So the
        // injected failure left the helper free for a new request, and that request's delivered
        // reply again ends in 1033.
        ZdaService.bind(null).resetState(null);
        assertTrue(ZdaAttributesHelper.getInstance().getAttributes());
        deliver();
        assertEquals(Integer.valueOf(1033), events.codes().get(events.codes().size() - 1));
    }

    @Test
    public void propertiesAreStoredAndAnUnknownOneFails() throws Exception {
        events = ZdaAgentExample.logIn(API_KEY, PASSWORD);

        ZdaAgentExample.setAndGetProperty("theme", "dark");
        // A stored property comes back as the payload of event 1011, carrying both key and value.
        ZdaHelperEvents.Property property = (ZdaHelperEvents.Property) events.last(1011);
        assertEquals("theme", property.key);
        assertEquals("dark", property.value);

        ZdaPropertiesHelper.getInstance().getProperty("missing");
        deliver();
        // An unknown key yields event 1012 with the key as payload, while last(1013) stays null.
        assertEquals("missing", events.last(1012));
        assertNull(events.last(1013));
    }

    @Test
    public void inboxMessagesAreReadOnceAcknowledged() throws Exception {
        events = ZdaAgentExample.logIn(API_KEY, PASSWORD);
        // Two messages are queued on the service for this API key. The date and time "1970-01-01"
        // "00:01:40" become the UTC timestamp 100, which is one minute forty seconds after the
        // epoch. The ampersand in the body must survive the XML round trip unchanged.
        ZdaService.bind(null).addMessage(API_KEY, "m-1", "1970-01-01", "00:01:40", "Welcome", "Odds & ends");
        ZdaService.bind(null).addMessage(API_KEY, "m-2", "1970-01-01", "00:01:40", "Reminder", "");

        List<ZdaMessagesXml.Message> messages = ZdaAgentExample.receiveAndAckMessages();
        assertEquals(2, messages.size());
        assertEquals("m-1", messages.get(0).getGuid());
        assertEquals(100, messages.get(0).getUtcTimestamp());
        assertEquals("Odds & ends", messages.get(0).getBody());
        assertEquals("", messages.get(1).getBody());
        // A second receive returns nothing, so acknowledged messages are not handed out again.
        assertTrue(ZdaAgentExample.receiveAndAckMessages().isEmpty());
    }
}
