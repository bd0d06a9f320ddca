/*
 * Runs the armed guard screen: it shows over the lock screen, dims the display, swallows key
 * events and plays a chain of voice clips that ends in a looping alarm unless the stored
 * three-part touch code is entered. onStart uses the "bag" preference to choose light-sensor or
 * shake mode, loads the clips and starts the scanning clip. Only after that clip finishes does
 * CAN_START let onLightChange or onShake fire. The first trigger plays the warning, then the
 * passcode prompt, then after a 3000 ms pause the start-alarm clip, then the looping alarm. The
 * touch listener reads the code, and CORRECT_CODE, set on a match, cuts the chain at each
 * completion step.
 */
package com.lorvirio.guardbot;

import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidgames.framework.Audio;
import androidgames.framework.impl.AndroidAudio;
import androidgames.framework.impl.AndroidMusic;

import java.util.ArrayList;
import java.util.Random;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ArmActivity extends SensorActivity {

    /**
     * Set by the first sensor trigger, so the warning clip starts once per arming however many
     * later light or shake events arrive.
     */
    boolean ALARM_STARTED = false;
    /**
     * Stays false until the scanning clip completes, so sensor events during that clip are
     * ignored.
     */
    private boolean CAN_START = false;
    /**
     * onStart sets exactly one of these two from the "bag" preference: true there selects light,
     * false selects shake.
     */
    private boolean SENSOR_LIGHT = false;
    private boolean SENSOR_SHAKE = false;
    /**
     * Once true, the completion listeners stop all sound instead of moving on to the next clip.
     */
    private boolean CORRECT_CODE = false;
    /**
     * Positions of the pointers seen in the current gesture, one Bundle per id recorded in
     * mActivePointerIds, drawn as fingerprints when the gesture ends.
     */
    ArrayList<Bundle> viewCoords = new ArrayList<Bundle>();
    ArrayList<Integer> mActivePointerIds = new ArrayList<Integer>();
    /**
     * Peak finger counts of finished gestures; at most three are taken, compared in order with the
     * stored code0, code1 and code2.
     */
    ArrayList<Integer> code = new ArrayList<Integer>();
    ViewFlipper flipper =null;
    public AndroidMusic musicAlarm;
    public AndroidMusic musicInput;
    public AndroidMusic musicWarnMotion;
    public AndroidMusic musicStartAlarm;
    public AndroidMusic musicSensor;
    protected Audio audio;
    /**
     * Largest number of simultaneous pointers in the current gesture; reset to 0 after each
     * ACTION_UP.
     */
    int heighestCount;
    SharedPreferences prefs;
    PowerManager.WakeLock wl;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        unlockScreen();
        setContentView(R.layout.activity_arm);
        flipper = (ViewFlipper) findViewById(R.id.view_flipper);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        findViewById(R.id.screen).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent ev) {
                // Once three entries exist, touches are still consumed but no longer change the
                // code, so a wrong three-part entry cannot be retried on this screen.
                if (code.size()<3) {
                    switch (ev.getAction() & MotionEvent.ACTION_MASK) {
                        // ACTION_UP arrives only when the last finger lifts, so a whole
                        // multi-finger gesture gives one entry; e.g. one finger down, a second
                        // added, then both lifted sees pointer counts 1, 2, 2 and records 2.
                        case MotionEvent.ACTION_UP:
                            code.add(heighestCount);
                            // Stored parts default to -1, which no finger count can equal, so with
                            // no saved code nothing matches; the Integer elements unbox and
                            // compare by value.
                            if (code.size() >= 3 &&
                                    code.get(0) == prefs.getInt("code0", -1) &&
                                    code.get(1) == prefs.getInt("code1", -1) &&
                                    code.get(2) == prefs.getInt("code2", -1)) {
                                StopAllSound();
                                CORRECT_CODE = true;
                                // finish() does not end this handler, so the digit display and
                                // fingerprints below are still updated.
                                finish();
                            }
                            if (code.size() == 1)
                                ((TextView) findViewById(R.id.code_1)).setText(String.valueOf(code.get(0)));
                            if (code.size() == 2)
                                ((TextView) findViewById(R.id.code_2)).setText(String.valueOf(code.get(1)));
                            if (code.size() == 3)
                                ((TextView) findViewById(R.id.code_3)).setText(String.valueOf(code.get(2)));
                            // Each pointer's first position becomes a fading fingerprint, then the
                            // per-gesture state is cleared for the next entry.
                            for (Bundle b : viewCoords) {
                                addFingerPrint(b.getFloat("x"), b.getFloat("y"), (FrameLayout) view);
                            }
                            mActivePointerIds.clear();
                            viewCoords.clear();
                            heighestCount = 0;
                            break;
                        // Handles ACTION_DOWN, MOVE and the pointer down/up actions, raising the
                        // peak count and noting the first position of each new pointer id.
                        default:
                            Log.v("____________", String.valueOf(ev.getPointerCount()));
                            if (heighestCount < ev.getPointerCount())
                                heighestCount = ev.getPointerCount();
                            for (int i = 0; i < ev.getPointerCount(); i++) {
                                int id = ev.getPointerId(i);
                                if (!mActivePointerIds.contains(id)) {
                                    Bundle b = new Bundle();
                                    float x = ev.getX(i);
                                    float y = ev.getY(i);
                                    b.putFloat("y", y);
                                    b.putFloat("x", x);
                                    viewCoords.add(b);
                                    mActivePointerIds.add(id);
                                }
                            }
                            break;
                    }
                }
                return true;
            }
        });
    }

    @Override
    public void onAttachedToWindow() {
        this.getWindow().setType(WindowManager.LayoutParams.TYPE_KEYGUARD);
        // This second setType replaces the one above, so the window ends with the keyguard-dialog
        // type.
        getWindow().setType(WindowManager.LayoutParams.TYPE_KEYGUARD_DIALOG);
        super.onAttachedToWindow();
    }

    /**
     * Tapping the eye view silences every clip without setting CORRECT_CODE.
     */
    public void doClick(View view) {
        switch (view.getId()) {
            case R.id.display_eye:
                StopAllSound();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Keeps the screen on, turns it on, shows this window over the lock screen and dismisses a
     * non-secure keyguard.
     */
    private void unlockScreen() {
        final Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
    }

    @Override
    public void onStart() {
        super.onStart();
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Screen stays nearly dark while armed. A trigger sets BRIGHTNESS_OVERRIDE_NONE, which
        // returns to the system brightness.
        params.screenBrightness = 0.01f;
        getWindow().setAttributes(params);
        audio = new AndroidAudio(this);
        // Random index 0 or 1 picks one of the two clip variants.
        int random = (new Random()).nextInt(2);
        // "bag" mode arms the light sensor with the anomalies clip; otherwise shake mode is armed
        // with one of two motion clips.
        if (prefs.getBoolean("bag", false)) {
            musicWarnMotion = (AndroidMusic) audio.newMusic("05_warning_anomalies.amr");
            SENSOR_LIGHT = true;
            SENSOR_SHAKE = false;
        }
        else {
            String[] warnChoice = new String[]{"03_warning_motion.amr", "04_warning_movement.amr"};
            musicWarnMotion = (AndroidMusic) audio.newMusic(warnChoice[random]);
            SENSOR_LIGHT = false;
            SENSOR_SHAKE = true;
        }
        random = (new Random()).nextInt(2);
        String[] startChoice = new String[]{"07_init_alarm.amr", "08_activating_alarm.amr"};
        musicStartAlarm = (AndroidMusic) audio.newMusic(startChoice[random]);
        musicSensor = (AndroidMusic) audio.newMusic("01_sensors_scanning.amr");
        musicAlarm = (AndroidMusic) audio.newMusic("guardbot_Alarm.mp3");
        musicInput = (AndroidMusic) audio.newMusic("06_input_passcode.amr");
        // When the warning ends, the flipper advances to its next child and the passcode prompt
        // plays.
        musicWarnMotion.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                flipper.showNext();
                MainActivity.PlaySound(musicInput);
            }
        });
        musicStartAlarm.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // Checked at completion time, so a code entered while the start-alarm clip plays
                // prevents the alarm.
                if (!CORRECT_CODE) {
                    MainActivity.PlaySound(musicAlarm);
                    // Looping is set after playback starts, so the alarm repeats until
                    // StopAllSound.
                    musicAlarm.setLooping(true);
                }
                else
                    StopAllSound();
            }
        });
        musicInput.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // The 3000 ms pause runs on a new thread so the completion callback does not
                // block; CORRECT_CODE is read after the pause, so a code entered during it stops
                // the chain.
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            super.run();
                            sleep(3000);
                            if (!CORRECT_CODE)
                                MainActivity.PlaySound(musicStartAlarm);
                            else
                                StopAllSound();
                        } catch (InterruptedException ex) {
                            Logger.getLogger(ArmActivity.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                }.start();
            }
        });
        musicSensor.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // Opens the sensor gate only after the scanning clip ends.
                CAN_START = true;
            }
        });
        // Playing the scanning clip begins the arming sequence that the listeners above continue.
        MainActivity.PlaySound(musicSensor);
    }

    @Override
    public boolean onLightChange() {
        // Acts only after scanning ends and in light mode; every such event restores brightness,
        // but only the first starts the warning. Both branches return true.
        if (CAN_START && SENSOR_LIGHT) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
            getWindow().setAttributes(params);
            if (!ALARM_STARTED) {
                MainActivity.PlaySound(musicWarnMotion);
                ALARM_STARTED = true;
            }
            return true;
        }
        return true;
    }

    @Override
    public boolean onShake() {
        // Same as onLightChange, but for shake mode.
        if (CAN_START && SENSOR_SHAKE) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
            getWindow().setAttributes(params);
            if (!ALARM_STARTED) {
                MainActivity.PlaySound(musicWarnMotion);
                ALARM_STARTED = true;
            }
            return true;
        }
        return true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Silences the clips whenever the activity stops being visible.
        StopAllSound();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Returning true without calling super consumes every key event, so Back, volume and other
        // keys do nothing on this screen.
        return true;
    }

    /**
     * Stops all five clips; they are all created in onStart, so this relies on onStart having run.
     */
    public void StopAllSound() {
        MainActivity.StopSound(musicAlarm);
        MainActivity.StopSound(musicWarnMotion);
        MainActivity.StopSound(musicSensor);
        MainActivity.StopSound(musicStartAlarm);
        MainActivity.StopSound(musicInput);
    }

    /**
     * Adds a 60 x 90 dp fingerprint image centred on the touch point that fades in and out, then
     * removes itself. E.g. at density 2.0 the image is 120 x 180 px, and a touch at (300, 400)
     * gives left and top margins of 240 and 310.
     */
    public void addFingerPrint(float x, float y, FrameLayout view) {
        final ImageView childView = new ImageView(this);
        Animation fadeIn = new AlphaAnimation(0, 1);
        fadeIn.setInterpolator(new DecelerateInterpolator());
        fadeIn.setDuration(300);
        Animation fadeOut = new AlphaAnimation(1, 0);
        fadeOut.setInterpolator(new AccelerateInterpolator());
        fadeOut.setStartOffset(500);
        fadeOut.setDuration(500);
        // false lets each child keep its own interpolator: the fade-in covers the first 300 ms,
        // and the fade-out starts at 500 ms and ends at 1000 ms.
        AnimationSet animation = new AnimationSet(false);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Removal is posted rather than done inside the callback, so the parent's children
                // are not changed during the animation pass.
                final ViewGroup parent = (ViewGroup) childView.getParent();
                parent.post(new Runnable() {
                    @Override
                    public void run() {
                        parent.removeView(childView);
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        animation.addAnimation(fadeIn);
        animation.addAnimation(fadeOut);
        int height = 90;
        int width = 60;
        int pixelsHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height, getResources().getDisplayMetrics());
        int pixelsWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width, getResources().getDisplayMetrics());
        int leftValue = (int) x;
        int topValue = (int) y;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(pixelsWidth, pixelsHeight);
        params.setMargins(leftValue - pixelsWidth / 2, topValue - pixelsHeight / 2, 0, 0);
        childView.setImageResource(R.drawable.hand_fingerprint);
        childView.setLayoutParams(params);
        childView.setAnimation(animation);
        view.addView(childView);
    }
}
