/*
 * Exercises MainActivity on Phone's simulated device. Mode buttons pick motion or bag mode, and
 * the eye arms it with a boot clip followed by a scan clip. A shake or light change starts a chain
 * of warning, code-prompt, start and alarm clips, which a finger-count code or the disable button
 * ends. Time passes only through Phone.wait on the main looper clock, so each CLIP_MS lets one
 * clip finish. Other tests cover ads, activities started for result, the front-camera photo, key
 * handling and the preferred home activity.
 */
package com.lorvirio.guardbot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.media.AudioManager;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private int[] adRequests;

    /**
     * Each call makes a new activity. The ad counter is attached after setup, so only requests
     * made afterwards are counted.
     */
    private void launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        adRequests = Phone.adRequests(main.fsAdView);
    }

    private View view(int id) {
        return main.findViewById(id);
    }

    private int image(int id) {
        // The resource id the ImageView's drawable was created from, which tells which button
        // image is shown.
        return shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId();
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void storeCode(int first, int second, int third) {
        // commit writes synchronously, so the stored code is in place before any gesture that
        // follows.
        PreferenceManager.getDefaultSharedPreferences(main).edit()
                .putInt("code0", first).putInt("code1", second).putInt("code2", third).commit();
    }

    /** Picks a mode with its button, presses the eye and lets the boot and scan clips play out. */
    private void arm(int modeButton) {
        Phone.press(view(modeButton));
        Phone.touch(view(R.id.display_eye), MotionEvent.ACTION_DOWN);
        // One clip length ends the boot clip and starts the scan clip. The second lets the scan
        // clip end, after which a shake counts.
        Phone.wait(2 * Phone.CLIP_MS);
    }

    /** Arms in motion mode and shakes the phone. */
    private void trigger() {
        arm(R.id.arm);
        // A push of 10 gives a magnitude about 4.2 above gravity, past the 2.5 threshold.
        Phone.move(10f);
    }

    private void enterCode(int... fingers) {
        for (int count : fingers) {
            // One gesture per digit, each with that many fingers.
            Phone.fingers(view(R.id.screen), count);
        }
    }

    @Test
    public void startSetsMaximumVolumeAndShowsInfoOnFirstRunOnly() {
        Phone.setUp();
        launch();
        AudioManager audio = (AudioManager) main.getSystemService(Context.AUDIO_SERVICE);
        // The activity raises the music stream to its maximum on start.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(InfoActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // A second activity in the same test starts nothing, so the first-run state outlives the
        // first activity.
        launch();
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void helpShowsPressedImageThenRequestsAdAndOpensInfo() {
        Phone.setUp();
        launch();
        // Drains the first-run InfoActivity intent, so the next check sees only what the help
        // button starts.
        shadowOf(main).getNextStartedActivity();
        Phone.touch(view(R.id.help), MotionEvent.ACTION_DOWN);
        assertEquals(R.drawable.main_button_help_pressed, image(R.id.help));

        Phone.touch(view(R.id.help), MotionEvent.ACTION_UP);
        assertEquals(R.drawable.main_button_help, image(R.id.help));
        assertEquals(1, adRequests[0]);
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(InfoActivity.class.getName(), started.intent.getComponent().getClassName());
        // The request code tells MainActivity which of its started activities has returned.
        assertEquals(MainActivity.ACTIVITY_SHOW_ADD, started.requestCode);
    }

    @Test
    public void settingsShowsPressedImageThenRequestsAdAndOpensCodeSetup() {
        Phone.setUp();
        launch();
        shadowOf(main).getNextStartedActivity();
        Phone.touch(view(R.id.settings), MotionEvent.ACTION_DOWN);
        assertEquals(R.drawable.main_button_settings_pressed, image(R.id.settings));

        Phone.touch(view(R.id.settings), MotionEvent.ACTION_UP);
        assertEquals(R.drawable.main_button_settings, image(R.id.settings));
        assertEquals(1, adRequests[0]);
        assertEquals(HandpaternActivity.class.getName(),
                shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void modeButtonsToggleOneModeAtATimeAndClearArming() {
        Phone.setUp();
        launch();
        Phone.touch(view(R.id.arm), MotionEvent.ACTION_DOWN);
        assertEquals(R.drawable.main_button_arm_pressed, image(R.id.arm));
        Phone.touch(view(R.id.arm), MotionEvent.ACTION_UP);
        // Releasing the button turns the mode on, shows the on image and plays the normal-mode
        // select clip.
        assertEquals(R.drawable.main_button_arm_on, image(R.id.arm));
        assertTrue(main.musicSelectNormal.isPlaying());

        Phone.touch(view(R.id.display_eye), MotionEvent.ACTION_DOWN);
        // Switching to bag mode while arming drops both motion mode and the arming. The boot clip
        // stops and the eye image resets.
        Phone.press(view(R.id.bag));
        assertEquals(R.drawable.main_button_bag_on, image(R.id.bag));
        assertEquals(R.drawable.main_button_arm, image(R.id.arm));
        assertEquals(R.drawable.main_eye, image(R.id.display_eye));
        assertFalse(main.ALARM_INITALISED);
        assertFalse(main.musicBoot.isPlaying());
        assertTrue(main.musicSelectBag.isPlaying());

        // A second press on the lit bag button turns the mode off, so the eye press below finds no
        // mode and does not arm.
        Phone.press(view(R.id.bag));
        assertEquals(R.drawable.main_button_bag, image(R.id.bag));
        assertFalse(main.musicSelectBag.isPlaying());
        Phone.touch(view(R.id.display_eye), MotionEvent.ACTION_DOWN);
        assertFalse(main.ALARM_INITALISED);
    }

    @Test
    public void modeButtonsWithoutTheirSensorOnlyShowAToast() {
        // Neither an accelerometer nor a light sensor is present.
        Phone.setUpWith();
        launch();
        Phone.press(view(R.id.arm));
        assertEquals("Your device does not have an accelerometer!", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.main_button_arm, image(R.id.arm));
        Phone.press(view(R.id.bag));
        assertEquals("Your device does not have a ligth sensor!", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.main_button_bag, image(R.id.bag));
        assertFalse(main.MODE_NORMAL || main.MODE_BAG);
    }

    @Test
    public void eyeArmsWithBootAndScanClipsAndDisarmsOnSecondPress() {
        Phone.setUp();
        launch();
        // Without a mode, the eye does nothing.
        Phone.touch(view(R.id.display_eye), MotionEvent.ACTION_DOWN);
        assertFalse(main.ALARM_INITALISED);

        Phone.press(view(R.id.arm));
        Phone.touch(view(R.id.display_eye), MotionEvent.ACTION_DOWN);
        assertEquals(R.drawable.main_eye_pressed, image(R.id.display_eye));
        assertTrue(main.musicBoot.isPlaying());
        Phone.wait(Phone.CLIP_MS);
        assertTrue(main.musicSensor.isPlaying());
        // While armed, brightness 0.01 dims the screen and the flipper moves to page 1.
        assertEquals(0.01f, main.getWindow().getAttributes().screenBrightness, 0f);
        assertEquals(1, main.flipper.getDisplayedChild());

        // Pressing the eye again disarms and stops the scan clip.
        Phone.touch(view(R.id.display_eye), MotionEvent.ACTION_DOWN);
        assertFalse(main.ALARM_INITALISED);
        assertFalse(main.musicSensor.isPlaying());
        assertEquals(R.drawable.main_eye, image(R.id.display_eye));
    }

    @Test
    public void shakeWhenArmedInMotionModeRunsTheAlarmChain() {
        Phone.setUp();
        launch();
        trigger();
        // A trigger restores the screen's own brightness and plays the motion warning.
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE,
                main.getWindow().getAttributes().screenBrightness, 0f);
        assertTrue(main.musicWarnMotion.isPlaying());
        // One clip after the trigger, page 2 shows with the input clip, despite this further
        // shake.
        Phone.move(10f);
        Phone.wait(Phone.CLIP_MS);
        assertEquals(2, main.flipper.getDisplayedChild());
        assertTrue(main.musicInput.isPlaying());
        // Timeline from the trigger at 0: the input clip starts at 1000 ms and ends at 2000. A
        // 3000 ms delay then starts the start-alarm clip at 5000. This wait reaches 4900, and the
        // next 100 ms reaches 5000.
        Phone.wait(Phone.CLIP_MS + 2900);
        assertFalse(main.musicStartAlarm.isPlaying());
        Phone.wait(100);
        assertTrue(main.musicStartAlarm.isPlaying());
        Phone.wait(Phone.CLIP_MS);
        assertTrue(main.musicAlarm.isPlaying());
        // Five clip lengths later the alarm clip still plays, so it does not stop after one
        // length.
        Phone.wait(5 * Phone.CLIP_MS);
        assertTrue(main.musicAlarm.isPlaying());
        assertTrue(main.alarmFlipper.isFlipping());
        // Page 1 and the disable button are shown while the alarm runs.
        assertEquals(1, main.flipper.getDisplayedChild());
        assertEquals(View.VISIBLE, view(R.id.disable).getVisibility());
    }

    @Test
    public void inBagModeLightChangeTriggersAndShakeDoesNot() {
        Phone.setUp();
        launch();
        arm(R.id.bag);
        Phone.move(10f);
        assertFalse(main.musicWarnMotion.isPlaying());
        // 100 lux sets the level; 400 then differs by 300, above the 20 lux threshold.
        Phone.light(100f);
        Phone.light(400f);
        assertTrue(main.musicWarnMotion.isPlaying());
    }

    @Test
    public void sensorsIgnoreSmallChangesAndFirstLightReading() {
        Phone.setUp();
        launch();
        arm(R.id.arm);
        // A push of 1 gives a magnitude of about 9.86, only 0.05 above gravity.
        Phone.move(1f);
        assertFalse(main.musicWarnMotion.isPlaying());

        // A fresh activity for the light case.
        launch();
        arm(R.id.bag);
        Phone.light(400f);
        // 400 only sets the level, and 410 differs by 10, within the 20 lux threshold.
        Phone.light(410f);
        assertFalse(main.musicWarnMotion.isPlaying());
    }

    @Test
    public void rightCodeDisarmsEverything() {
        Phone.setUp();
        launch();
        storeCode(1, 2, 3);
        trigger();
        Phone.wait(Phone.CLIP_MS);
        enterCode(1);
        // Three fingers land, but at most two are down at once, so this reads as 2.
        Phone.fingersSwapped(view(R.id.screen));
        assertEquals("2", text(R.id.code_2));
        enterCode(3);
        assertTrue(main.musicEndAlarm.isPlaying());
        // The input clip's player is gone once the right code is entered.
        assertNull(main.musicInput);
        assertEquals(1, adRequests[0]);
        assertEquals(0, main.flipper.getDisplayedChild());
        assertEquals(R.drawable.main_eye, image(R.id.display_eye));
        assertEquals(R.drawable.main_button_arm, image(R.id.arm));
        assertEquals("", text(R.id.code_1) + text(R.id.code_2) + text(R.id.code_3));
        assertEquals(View.GONE, view(R.id.disable).getVisibility());
        Phone.wait(10 * Phone.CLIP_MS);
        // The alarm never started, because the right code came at 1000 ms, long before the start
        // clip was due at 5000.
        assertNull(main.musicAlarm);
        // The entered code, joined with colons, must never reach the log.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains("1:2:3"));
        }
    }

    @Test
    public void armingAgainLeavesNoClipsOfAnEarlierArmingBehind() {
        Phone.setUp();
        launch();
        trigger();
        view(R.id.disable).performClick();
        // Only the mode clip and the shutdown clip are not released.
        assertEquals(2, Phone.livePlayers());
        // Repeating the chain keeps the count at 2, so no player from the earlier run survives.
        trigger();
        view(R.id.disable).performClick();
        assertEquals(2, Phone.livePlayers());

        Phone.press(view(R.id.arm));
        Phone.touch(view(R.id.display_eye), MotionEvent.ACTION_DOWN);
        // The number of players live while armed. Disarming and arming again must bring the count
        // back to this number.
        int armed = Phone.livePlayers();
        Phone.touch(view(R.id.display_eye), MotionEvent.ACTION_DOWN);
        Phone.touch(view(R.id.display_eye), MotionEvent.ACTION_DOWN);
        assertEquals(armed, Phone.livePlayers());
    }

    @Test
    public void wrongCodeShowsDisableButtonAndSavesFrontCameraPhoto() {
        Phone.setUp();
        launch();
        storeCode(1, 2, 3);
        trigger();
        Phone.wait(Phone.CLIP_MS);
        enterCode(3, 2, 1);
        // A zero wait runs whatever is already due on the main looper.
        Phone.wait(0);
        assertEquals(1, main.flipper.getDisplayedChild());
        assertEquals(View.VISIBLE, view(R.id.disable).getVisibility());
        assertTrue(main.ALARM_INITALISED);
        // Camera 1 is the front camera Phone.setUp adds, so it was chosen over the back camera at
        // 0.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        File[] photos = main.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles();
        // Exactly one JPEG is saved in the app's pictures folder.
        assertEquals(1, photos.length);
        assertTrue(photos[0].getName().endsWith(".jpg"));
    }

    @Test
    public void wrongCodeBelowApiLevel9HasNoCameraAndTakesNoPhoto() {
        int sdk = Build.VERSION.SDK_INT;
        // SDK 8 applies only while the activity is created and is restored in finally, so later
        // code and tests see the real level. Getting no photo afterwards shows the camera choice
        // is fixed at creation.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 8);
        try {
            Phone.setUp();
            launch();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        storeCode(1, 2, 3);
        trigger();
        Phone.wait(Phone.CLIP_MS);
        enterCode(3, 2, 1);
        Phone.wait(0);
        assertEquals(View.VISIBLE, view(R.id.disable).getVisibility());
        assertEquals(0, main.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles().length);
    }

    @Test
    public void disableButtonDisarmsWithoutCodeElseShowsEmptyCodePage() {
        Phone.setUp();
        launch();
        trigger();
        // Before any code is entered, disable disarms at once and returns to page 0.
        view(R.id.disable).performClick();
        assertFalse(main.ALARM_INITALISED);
        assertEquals(0, main.flipper.getDisplayedChild());

        storeCode(1, 2, 3);
        trigger();
        Phone.wait(Phone.CLIP_MS);
        enterCode(3, 2, 1);
        // After a wrong code, disable instead opens the code page (2) with empty fields, and the
        // right code then disarms.
        view(R.id.disable).performClick();
        assertEquals(2, main.flipper.getDisplayedChild());
        assertEquals("", text(R.id.code_1) + text(R.id.code_2) + text(R.id.code_3));
        enterCode(1, 2, 3);
        assertFalse(main.ALARM_INITALISED);
    }

    @Test
    public void keysAreSwallowedWhenArmedAndBackLeavesOtherwise() {
        Phone.setUp();
        launch();
        KeyEvent volume = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        arm(R.id.arm);
        // While armed, every key is consumed and back does not close the activity.
        assertTrue(main.dispatchKeyEvent(volume));
        assertTrue(main.dispatchKeyEvent(back));
        assertFalse(main.isFinishing());

        Phone.touch(view(R.id.display_eye), MotionEvent.ACTION_DOWN);
        // Once disarmed, volume keys pass through, and back is consumed by finishing the activity.
        assertFalse(main.dispatchKeyEvent(volume));
        assertTrue(main.dispatchKeyEvent(back));
        assertTrue(main.isFinishing());
    }

    @Test
    public void leavingTheScreenStopsSoundsUnlessArmed() {
        Phone.setUp();
        launch();
        Phone.press(view(R.id.arm));
        // Leaving stops the mode clip when the device is not armed.
        controller.pause().stop();
        assertFalse(main.musicSelectNormal.isPlaying());

        controller.start().resume();
        Phone.touch(view(R.id.display_eye), MotionEvent.ACTION_DOWN);
        controller.pause().stop();
        // While armed, the boot clip keeps playing through pause and stop.
        assertTrue(main.musicBoot.isPlaying());
    }

    @Test
    public void settingsMenuOpensSettingsWhoseEntryOpensCodeSetup() {
        Phone.setUp();
        launch();
        shadowOf(main).getNextStartedActivity();
        Menu menu = new RoboMenu(main);
        // Builds the options menu into a RoboMenu so its title can be read.
        main.onCreateOptionsMenu(menu);
        assertEquals("Settings", menu.findItem(R.id.menu_settings).getTitle());
        shadowOf(main).clickMenuItem(R.id.menu_settings);
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MainActivity.ACTIVITY_SETTINGS, started.requestCode);

        // The settings screen is built from the very intent MainActivity sent.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, started.intent).setup().get();
        settings.findViewById(R.id.handpattern).performClick();
        assertEquals(HandpaternActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void makePreferredSetsAndRemovePreferredClearsTheHomeActivity() {
        Phone.setUp();
        launch();
        List<IntentFilter> filters = new ArrayList<IntentFilter>();
        List<ComponentName> activities = new ArrayList<ComponentName>();
        // Registers MainActivity as the preferred HOME activity for this package.
        main.makePreferred();
        main.getPackageManager().getPreferredActivities(filters, activities, main.getPackageName());
        assertEquals(new ComponentName(main, MainActivity.class), activities.get(0));
        assertTrue(filters.get(0).hasCategory(Intent.CATEGORY_HOME));

        main.removePreferred();
        activities.clear();
        // getPreferredActivities returns the number found, which is 0 once cleared.
        assertEquals(0, main.getPackageManager().getPreferredActivities(filters, activities, main.getPackageName()));
    }
}
