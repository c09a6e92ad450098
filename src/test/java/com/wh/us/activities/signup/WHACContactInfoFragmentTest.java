/*
 * Checks that the terms checkbox on sign-up page 1 is still checked after the activity is
 * recreated, as on a rotation. After each navigation the main looper is idled, so the queued
 * fragment work runs before views are looked up.
 */
package com.wh.us.activities.signup;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.CheckBox;

import com.awi.cbscore.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WHACContactInfoFragmentTest {

    @Test
    public void contactPageWithAcceptedTermsSurvivesAndroidRecreatingTheSignUp() {
        ActivityController<WHACActivity> signUp = Robolectric.buildActivity(WHACActivity.class).setup();
        signUp.get().navigateToSignUpPage(1);
        // Without this idle the page's fragment may not be attached yet, and findViewById could
        // return null.
        shadowOf(Looper.getMainLooper()).idle();
        ((CheckBox) signUp.get().findViewById(R.id.ackOneCheckbox)).setChecked(true);

        // A rotation: Android re-creates the activity and its fragments, the state acknowledgement
        // included, which reports the restored terms to its contact page again.
        signUp.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // The recreated activity is sent to page 1 again before the checkbox is read.
        signUp.get().navigateToSignUpPage(1);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(((CheckBox) signUp.get().findViewById(R.id.ackOneCheckbox)).isChecked());
    }
}
