/*
 * Tests WHACManager's contact-info check and its removal of stale sign-up data, and WHACUtility's
 * date formatting. Both managers come from shareManager on the same application. Each step
 * therefore sets every value its assertion depends on.
 */
package com.wh.us.model.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.wh.us.utils.WHACUtility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WHACManagerTest {

    @Test
    public void contactInfoIsCompleteOnlyWhenEveryFieldIsValid() {
        WHACManager manager = WHACManager.shareManager(RuntimeEnvironment.getApplication());
        manager.setEmail("player@example.com");
        // A phone written with brackets, a space and a hyphen still passes.
        manager.setMobileNumber("(702) 555-0123");
        manager.setPassword("ab12");
        manager.setSSNString("1234");
        manager.setTosAccepted(true);
        assertTrue(manager.containsFullContactInfo());

        // Each entry names one field and a bad value. The PIN cases show "ab12" passes while three
        // characters, nine characters or a hyphen fail.
        String[][] invalid = {{"email", "player@"}, {"mobile", "702555012"}, {"pin", "ab1"}, {"pin", "abc123456"},
                {"pin", "ab-12"}, {"ssn", "12345"}};
        for (String[] field : invalid) {
            // Every pass resets all four fields to valid values except the named one, so only one
            // field is invalid at a time.
            manager.setEmail(field[0].equals("email") ? field[1] : "player@example.com");
            manager.setMobileNumber(field[0].equals("mobile") ? field[1] : "7025550123");
            manager.setPassword(field[0].equals("pin") ? field[1] : "ab12");
            manager.setSSNString(field[0].equals("ssn") ? field[1] : "1234");
            // The bad value is the assertion message, so a failure names the input that slipped
            // through.
            assertFalse(field[1], manager.containsFullContactInfo());
        }
    }

    @Test
    public void aSignUpOlderThanItsMaxAgeIsDeletedAndAFreshOneKept() {
        WHACManager manager = WHACManager.shareManager(RuntimeEnvironment.getApplication());
        WHACDataStorageManager storage = WHACDataStorageManager.shareManager(RuntimeEnvironment.getApplication());
        long day = 24 * 60 * 60 * 1000L;
        manager.setEmail("player@example.com");
        manager.setApprovalToken("pending-token");
        // Six days since the start and two since registration are both under the limits of 7 and 3
        // days, so the data is kept.
        storage.setApplicationStartTime(Long.toString(System.currentTimeMillis() - 6 * day));
        storage.setRegistrationTime(Long.toString(System.currentTimeMillis() - 2 * day));
        manager.deleteAccountCreationDataIfStale();
        assertEquals("player@example.com", manager.getEmail());
        assertEquals("pending-token", manager.getApprovalToken());

        // the defaults: entries kept 7 days, an approval awaited 3 days
        storage.setApplicationStartTime(Long.toString(System.currentTimeMillis() - 8 * day));
        storage.setRegistrationTime(Long.toString(System.currentTimeMillis() - 4 * day));
        // Eight days exceeds 7 and four exceeds 3, so the email and token both come back null.
        manager.deleteAccountCreationDataIfStale();
        assertEquals(null, manager.getEmail());
        assertEquals(null, manager.getApprovalToken());
    }

    @Test
    public void scannedDatesShowAsMonthDayYear() {
        // Eight digits "01051990" become "01/05/1990". Already formatted text, and text that is no
        // date, come back unchanged. Null gives "".
        assertEquals("01/05/1990", WHACUtility.getFormatACDate("01051990"));
        assertEquals("12/31/2030", WHACUtility.getFormatACDate("12/31/2030"));
        assertEquals("", WHACUtility.getFormatACDate(null));
        assertEquals("someday", WHACUtility.getFormatACDate("someday"));
    }
}
