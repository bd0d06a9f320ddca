/*
 * Prepares Robolectric's simulated phone and acts on it for the tests. setUpWith fixes clip
 * lengths, tracks every media player, and adds a back camera, a front camera and the chosen
 * sensors; it must run before an activity is built. The event helpers build sensor and touch
 * events and hand them straight to listeners and views. wait advances the main looper clock, the
 * only way time passes for clips and posted delays.
 */
package com.lorvirio.guardbot;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.mobclix.android.sdk.MobclixFullScreenAdView;
import com.mobclix.android.sdk.MobclixFullScreenAdViewListener;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;

/**
 * What a phone has, for Robolectric's simulated one: clips that last a second, sensors, a front
 * camera; what a user does with it: gestures, shakes, light; a count of the media players not
 * released and of the ads asked for.
 */
final class Phone {

    /** How long each clip plays. */
    static final int CLIP_MS = 1000;

    /** Every media player made since the last setUp. */
    private static final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();

    private Phone() {
    }

    /** Clips with a length, a back and a front camera, and the sensors asked for. */
    static void setUpWith(int... sensorTypes) {
        // Every data source reports a length of CLIP_MS, so a clip completes once the looper clock
        // passes that length.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(CLIP_MS, 0));
        // Players from earlier tests are forgotten, so livePlayers counts only this test's
        // players.
        players.clear();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            // As on a phone, a released player throws when it is used again.
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
            players.add(shadow);
        });
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Id 0 faces back and id 1 faces front, so a search for the first front camera finds 1.
        ShadowCamera.addCameraInfo(0, back);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(1, front);
        for (int type : sensorTypes) {
            shadowOf(sensors()).addSensor(ShadowSensor.newInstance(type));
        }
    }

    /** A phone with an accelerometer and a light sensor. */
    static void setUp() {
        setUpWith(Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_LIGHT);
    }

    /** How many of the media players made since setUp are not released. */
    static int livePlayers() {
        int live = 0;
        for (ShadowMediaPlayer player : players) {
            // END is the state a released player enters, so "live" means not yet released.
            if (player.getState() != ShadowMediaPlayer.State.END) {
                live++;
            }
        }
        return live;
    }

    static SensorManager sensors() {
        return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
    }

    /** Lets the given time pass on the main looper's clock. */
    static void wait(int millis) {
        // Runs every task due within the window, in time order; wait(0) runs only those already
        // due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A reading of the accelerometer: gravity plus the given push along x. */
    static void move(float push) {
        // x carries the push and z carries gravity, so the magnitude is sqrt(push² + g²): a push
        // of 10 gives about 14.0.
        send(Sensor.TYPE_ACCELEROMETER, push, 0f, SensorManager.GRAVITY_EARTH);
    }

    static void light(float lux) {
        // SensorActivity reads only the first value of a light reading; the other two are zeros.
        send(Sensor.TYPE_LIGHT, lux, 0f, 0f);
    }

    private static void send(int type, float... values) {
        // Uses the default sensor of the type, the same one SensorActivity registers with, so the
        // event reaches it.
        Sensor sensor = sensors().getDefaultSensor(type);
        shadowOf(sensors()).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensor).setValues(values).setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
    }

    /** One finger-count gesture: the given number of fingers put down one after another, then lifted. */
    static void fingers(View view, int count) {
        long down = SystemClock.uptimeMillis();
        int[] ids = new int[count];
        // Each new finger gets the next id, and its POINTER_DOWN carries every finger down so far.
        // For 3 fingers: DOWN [0], POINTER_DOWN at index 1 [0,1], then POINTER_DOWN at index 2
        // [0,1,2].
        for (int i = 0; i < count; i++) {
            ids[i] = i;
            int action = i == 0 ? MotionEvent.ACTION_DOWN : pointer(MotionEvent.ACTION_POINTER_DOWN, i);
            dispatch(view, down, action, Arrays.copyOf(ids, i + 1));
        }
        // One ACTION_UP with finger 0 ends the gesture; the other fingers get no separate
        // POINTER_UP.
        dispatch(view, down, MotionEvent.ACTION_UP, 0);
    }

    /**
     * A two-finger gesture in which the first finger lifts and a new one lands, so that the new
     * finger (id 2) is at index 1. The fingers land at x 50, 110 and 170, y 200.
     */
    static void fingersSwapped(View view) {
        long down = SystemClock.uptimeMillis();
        // Trace: 0 goes down; 1 goes down at index 1; 0 goes up at index 0; 2 goes down at index 1
        // beside 1; 1 goes up at index 0; 2 goes up last. Three fingers land, but never more than
        // two are down at once.
        dispatch(view, down, MotionEvent.ACTION_DOWN, 0);
        dispatch(view, down, pointer(MotionEvent.ACTION_POINTER_DOWN, 1), 0, 1);
        dispatch(view, down, pointer(MotionEvent.ACTION_POINTER_UP, 0), 0, 1);
        dispatch(view, down, pointer(MotionEvent.ACTION_POINTER_DOWN, 1), 1, 2);
        dispatch(view, down, pointer(MotionEvent.ACTION_POINTER_UP, 0), 1, 2);
        dispatch(view, down, MotionEvent.ACTION_UP, 2);
    }

    private static int pointer(int action, int index) {
        // Packs the pointer index into the action's index bits, so POINTER_DOWN at index 1 gives
        // 0x0105.
        return action | (index << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
    }

    /** A single-finger touch: ACTION_DOWN or ACTION_UP. */
    static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, 10, 10, 0);
        view.dispatchTouchEvent(event);
        // The event is recycled only after dispatch, since recycling returns it to a shared pool.
        event.recycle();
    }

    /** Presses (down, then up) a view. */
    static void press(View view) {
        touch(view, MotionEvent.ACTION_DOWN);
        touch(view, MotionEvent.ACTION_UP);
    }

    /** An event with the given pointer ids down; the finger with id i is at x 50 + 60 i, y 200. */
    private static void dispatch(View view, long down, int action, int... ids) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[ids.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[ids.length];
        for (int i = 0; i < ids.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = ids[i];
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            // Position depends on the id, not the index, so a finger stays put as others come and
            // go: ids 0, 1 and 2 sit at x 50, 110 and 170.
            coords[i].x = 50 + 60 * ids[i];
            coords[i].y = 200;
        }
        // The whole gesture shares one down time while the event time is now. Precision is 1, and
        // meta state, buttons, device, edges, source and flags are all 0.
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, ids.length,
                properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Counts, in its only element, the ad requests made through the given view from now on. */
    static int[] adRequests(MobclixFullScreenAdView ads) {
        // A one-element array lets the listener add to a count the caller still holds.
        final int[] count = {0};
        ads.addMobclixAdViewListener(new MobclixFullScreenAdViewListener() {
            public void onFinishLoad(MobclixFullScreenAdView view) {
            }

            public void onFailedLoad(MobclixFullScreenAdView view, int errorCode) {
                // Only onFailedLoad adds to the count; a load that finishes is not counted.
                count[0]++;
            }

            public void onPresentAd(MobclixFullScreenAdView view) {
            }

            public void onDismissAd(MobclixFullScreenAdView view) {
            }

            public String keywords() {
                return "";
            }

            public String query() {
                return "";
            }
        });
        return count;
    }
}
