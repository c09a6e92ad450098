/*
 * Checks the binder interface for event listeners. One test calls each method through a parcel
 * round trip and checks the order of the results; the other shows that a local binder is handed
 * back as it is.
 */
package com.garsazo.platform.ipc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;

import examples.ZdaAgentExample;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EventListenerIpcTest {

    @Test
    public void callsCrossBinderAsParcels() throws Exception {
        // Each string records one call as it arrives on the other side: message, event fields, a
        // location and then its clearing, an identity and then their removal.
        assertEquals(Arrays.asList(
                "message hello",
                "event 1/2/3/0 a,b",
                "location 51.5,-0.12 GPS",
                "location cleared null",
                "identity phone=+15550100",
                "identities removed null"), ZdaAgentExample.eventIpc());
    }

    @Test
    public void aLocalBinderIsCalledDirectly() {
        ZdaAgentExample.Receiver receiver = new ZdaAgentExample.Receiver();
        // For a binder in the same process, asInterface returns the receiver itself, so calls skip
        // parceling.
        assertSame(receiver, EventListenerIpc.Stub.asInterface(receiver));
    }
}
