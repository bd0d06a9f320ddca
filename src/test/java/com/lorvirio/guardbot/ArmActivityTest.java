/*
 * Robolectric tests of ArmActivity. Each test writes its preferences first, then starts the
 * activity, and drives it with Phone's shakes, light readings and gestures. The checks cover which
 * clip plays, the screen brightness, the page shown and whether the activity finishes.
 */
package com.lorvirio.guardbot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.ViewFlipper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ArmActivityTest {

    private SharedPreferences prefs;
    private ArmActivity arm;

    @Before
    public void setUp() {
        // The sensors must exist before the activity starts, so that its onStart can register for
        // them.
        Phone.setUp();
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private void start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArmActivity.class);
        // Called only after the test has written its preferences, so they are in place before
        // setup runs the lifecycle.
        arm = Robolectric.buildActivity(ArmActivity.class, intent).setup().get();
    }

    @Test
    public void shakeAfterScanRunsAlarmUntilRightCodeClosesTheScreen() throws InterruptedException {
        prefs.edit().putInt("code0", 2).putInt("code1", 2).putInt("code2", 1).commit();
        start();
        assertTrue(arm.musicSensor.isPlaying());
        assertEquals(0.01f, arm.getWindow().getAttributes().screenBrightness, 0f);
        // While the musicSensor clip still plays, a shake raises no warning; one clip length later
        // it does.
        Phone.move(10f);
        assertFalse(arm.musicWarnMotion.isPlaying());

        Phone.wait(Phone.CLIP_MS);
        Phone.move(10f);
        // -1 is BRIGHTNESS_OVERRIDE_NONE, so the dimming set at start has been lifted.
        assertEquals(-1f, arm.getWindow().getAttributes().screenBrightness, 0f);
        assertTrue(arm.musicWarnMotion.isPlaying());
        Phone.wait(Phone.CLIP_MS);
        assertEquals(1, ((ViewFlipper) arm.findViewById(R.id.view_flipper)).getDisplayedChild());
        assertTrue(arm.musicInput.isPlaying());
        Phone.wait(Phone.CLIP_MS);
        assertFalse(arm.musicStartAlarm.isPlaying());
        // The prompt's end waits 3 s on a thread of its own before the start clip.
        for (int waited = 0; !arm.musicStartAlarm.isPlaying() && waited < 10000; waited += 50) {
            Thread.sleep(50);
        }
        assertTrue(arm.musicStartAlarm.isPlaying());
        Phone.wait(4 * Phone.CLIP_MS);
        assertTrue(arm.musicAlarm.isPlaying());

        // Two, two, then one finger match the stored code 2, 2, 1.
        Phone.fingers(arm.findViewById(R.id.screen), 2);
        Phone.fingers(arm.findViewById(R.id.screen), 2);
        Phone.fingers(arm.findViewById(R.id.screen), 1);
        assertFalse(arm.musicAlarm.isPlaying());
        assertTrue(arm.isFinishing());
    }

    @Test
    public void withBagPreferenceLightChangeTriggersAndShakeDoesNot() {
        prefs.edit().putBoolean("bag", true).commit();
        start();
        Phone.wait(Phone.CLIP_MS);
        Phone.move(10f);
        assertFalse(arm.musicWarnMotion.isPlaying());
        // The first reading only sets the level. 300 to 20 lux is a change of 280, well above the
        // 20 lux threshold.
        Phone.light(300f);
        Phone.light(20f);
        assertTrue(arm.musicWarnMotion.isPlaying());
    }

    @Test
    public void eyeStopsTheSoundsAndKeysAreSwallowed() {
        start();
        arm.findViewById(R.id.display_eye).performClick();
        assertFalse(arm.musicSensor.isPlaying());
        // true means the back key was consumed, so the activity stays open.
        assertTrue(arm.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(arm.isFinishing());
    }
}
