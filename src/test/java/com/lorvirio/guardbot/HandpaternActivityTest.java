/*
 * Checks that HandpaternActivity shows a stored three-digit code and records a new one from
 * finger-count gestures. code0 to code2 are written only once all three digits are entered. The
 * red button clears both the fields and the preferences, and the green one finishes the activity.
 */
package com.lorvirio.guardbot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HandpaternActivityTest {

    private HandpaternActivity setup;

    /**
     * Joins the three fields with commas, so an empty code reads ",," and a partial one reads
     * "3,1,".
     */
    private String fields() {
        return ((TextView) setup.findViewById(R.id.code_1)).getText() + ","
                + ((TextView) setup.findViewById(R.id.code_2)).getText() + ","
                + ((TextView) setup.findViewById(R.id.code_3)).getText();
    }

    @Test
    public void showsTheStoredCode() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        prefs.edit().putInt("code0", 2).putInt("code1", 1).putInt("code2", 4).commit();
        setup = Robolectric.buildActivity(HandpaternActivity.class).setup().get();
        assertEquals("2,1,4", fields());
    }

    @Test
    public void gesturesStoreTheCodeRedClearsItGreenCloses() {
        ActivityController<HandpaternActivity> controller = Robolectric.buildActivity(HandpaternActivity.class).setup();
        setup = controller.get();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(setup);
        assertEquals(",,", fields());

        Phone.fingers(setup.findViewById(R.id.screen), 3);
        Phone.fingers(setup.findViewById(R.id.screen), 1);
        assertEquals("3,1,", fields());
        // Two of the three digits are entered, and nothing is stored yet.
        assertFalse(prefs.contains("code0"));
        FrameLayout screen = setup.findViewById(R.id.screen);
        // Three fingers land in this gesture, but at most two are down at once, so it counts as 2.
        Phone.fingersSwapped(screen);
        assertEquals("3,1,2", fields());
        // The last of the gesture's three marks is where its new finger landed, at x 170.
        FrameLayout.LayoutParams mark =
                (FrameLayout.LayoutParams) screen.getChildAt(screen.getChildCount() - 1).getLayoutParams();
        // fingersSwapped puts finger id 2 at x 50 + 60 * 2 = 170. A mark centred there has a left
        // margin of 170 minus half its width.
        assertEquals(170 - mark.width / 2, mark.leftMargin);
        assertEquals(3, prefs.getInt("code0", -1));
        assertEquals(1, prefs.getInt("code1", -1));
        assertEquals(2, prefs.getInt("code2", -1));

        setup.findViewById(R.id.button_red).performClick();
        assertEquals(",,", fields());
        assertFalse(prefs.contains("code0") || prefs.contains("code1") || prefs.contains("code2"));
        // After clearing, entry starts again at the first field.
        Phone.fingers(setup.findViewById(R.id.screen), 4);
        assertEquals("4,,", fields());

        int[] adRequests = Phone.adRequests(setup.fsAdView);
        setup.findViewById(R.id.button_green).performClick();
        assertTrue(setup.isFinishing());
        // The single ad request is checked only after the controller pauses the finishing
        // activity.
        controller.pause();
        assertEquals(1, adRequests[0]);
    }
}
