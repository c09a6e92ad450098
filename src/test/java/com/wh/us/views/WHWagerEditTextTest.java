/*
 * Checks under Robolectric that WHWagerEditText cuts text to two decimals, keeps the cursor at the
 * end and leaves whole amounts as they are.
 */
package com.wh.us.views;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WHWagerEditTextTest {

    @Test
    public void wagerKeepsTwoDecimalsAndCursorAtEnd() {
        WHWagerEditText wager = new WHWagerEditText(RuntimeEnvironment.getApplication());
        wager.setText("12.34567");
        // The expected 12.34 rather than 12.35 means digits past the second decimal are dropped,
        // not rounded; the cursor at 5 is the length of the kept text.
        assertEquals("12.34", wager.getText().toString());
        assertEquals(5, wager.getSelectionStart());
        wager.setText("25");
        assertEquals("25", wager.getText().toString());
    }
}
