/*
 * Lets the user record the three-part touch code that the armed screen checks. Saved parts are
 * loaded from preferences into three fields, with the -1 default shown blank. Each gesture, ended
 * when the last finger lifts, adds its peak finger count to code and to the next field, and after
 * the third all three are saved as code0, code1 and code2. The red button erases the saved code
 * and the entry so a new one can be made, the green button closes the screen, and pausing requests
 * a full-screen ad.
 */
package com.lorvirio.guardbot;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobclix.android.sdk.MobclixFullScreenAdView;
import com.mobclix.android.sdk.MobclixFullScreenAdViewListener;

import java.util.ArrayList;

public class HandpaternActivity extends Activity implements MobclixFullScreenAdViewListener {

    MobclixFullScreenAdView fsAdView;
    SharedPreferences prefs;
    ArrayList<Integer> mActivePointerIds = new ArrayList<Integer>();
    /**
     * Boxed Integer, compared with pointer counts by unboxing; reset to 0 after each gesture.
     */
    Integer heighestCount = 0;
    ArrayList<Integer> code = new ArrayList<Integer>();
    ArrayList<Bundle> viewCoords = new ArrayList<Bundle>();
    /**
     * Display fields for the three parts, indexed by code position.
     */
    TextView[] codes = new TextView[3];

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.activity_handpatern);
        fsAdView = new MobclixFullScreenAdView(this);
        fsAdView.addMobclixAdViewListener(this);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        codes[0] = (TextView)findViewById(R.id.code_1);
        codes[1] = (TextView)findViewById(R.id.code_2);
        codes[2] = (TextView)findViewById(R.id.code_3);
        String codes0 = String.valueOf(prefs.getInt("code0", -1));
        String codes1 = String.valueOf(prefs.getInt("code1", -1));
        String codes2 = String.valueOf(prefs.getInt("code2", -1));
        // -1 is the default for a missing key, so unset parts show empty.
        codes[0].setText("-1".equals(codes0) ? "" : codes0);
        codes[1].setText("-1".equals(codes1) ? "" : codes1);
        codes[2].setText("-1".equals(codes2) ? "" : codes2);
        findViewById(R.id.screen).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent ev) {
                // After three entries further touches are ignored until the red button clears
                // code.
                if (code.size() < 3)
                    switch (ev.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_UP:
                            code.add(heighestCount);
                            // The guard allows at most two entries before the add, so size is 1 to
                            // 3 here and codes[size - 1] stays in range; e.g. a second gesture
                            // with three fingers writes "3" to codes[1].
                            if (code.size() <= 3)
                                codes[code.size() - 1].setText(String.valueOf(heighestCount));
                            // Nothing is saved before the third entry, so an unfinished entry
                            // leaves the stored code unchanged.
                            if (code.size() >= 3) {
                                prefs.edit().putInt("code0", code.get(0)).commit();
                                prefs.edit().putInt("code1", code.get(1)).commit();
                                prefs.edit().putInt("code2", code.get(2)).commit();
                            }
                            for (Bundle b : viewCoords) {
                                addFingerPrint(b.getFloat("x"), b.getFloat("y"), (FrameLayout) view);
                            }
                            mActivePointerIds.clear();
                            viewCoords.clear();
                            heighestCount = 0;
                            break;
                        // Same peak-count and first-position tracking as on the arming screen.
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
                                    b.putFloat("y",y);
                                    b.putFloat("x",x);
                                    viewCoords.add(b);
                                    mActivePointerIds.add(id);
                                }
                            }
                            break;
                    }
                return true;
            }
        });
    }

    /**
     * The ad listener callbacks do nothing; keywords and query hand fixed strings to the ad SDK.
     */
    @Override
    public void onFinishLoad(MobclixFullScreenAdView mobclixFullScreenAdView) {

    }

    @Override
    public void onFailedLoad(MobclixFullScreenAdView mobclixFullScreenAdView, int errorCode) {

    }

    @Override
    public void onPresentAd(MobclixFullScreenAdView mobclixFullScreenAdView) {

    }

    @Override
    public void onDismissAd(MobclixFullScreenAdView mobclixFullScreenAdView) {

    }

    @Override
    public String keywords() {
        return "guardbot,mobclix";
    }

    @Override
    public String query() {
        return "query";
    }

    /**
     * Same fading fingerprint as on the arming screen, with top gravity and the params also passed
     * to addView.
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
        AnimationSet animation = new AnimationSet(false);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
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
        int pixelsHeight = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height, getResources().getDisplayMetrics());
        int pixelsWidth = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width, getResources().getDisplayMetrics());
        int leftValue = (int)x;
        int topValue = (int)y;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(pixelsWidth, pixelsHeight);
        childView.setImageResource(R.drawable.hand_fingerprint);
        params.setMargins(leftValue - (pixelsWidth / 2), topValue - (pixelsHeight / 2), 0, 0);
        // With TOP gravity and the default left alignment, the margins are offsets from the
        // frame's top-left corner.
        params.gravity = Gravity.TOP;
        childView.setLayoutParams(params);
        childView.setAnimation(animation);
        view.addView(childView, params);
    }

    public void doClick(View view) {
        switch (view.getId()) {
            case R.id.button_red:
                // Removing the keys makes reads fall back to -1, which no finger count matches;
                // clearing code reopens the touch listener for a new entry.
                prefs.edit().remove("code0").commit();
                prefs.edit().remove("code1").commit();
                prefs.edit().remove("code2").commit();
                codes[0].setText("");
                codes[1].setText("");
                codes[2].setText("");
                code.clear();
                break;
            case R.id.button_green:
                // Closes the screen and keeps whatever code was saved.
                finish();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Requests a full-screen ad each time the screen is paused, before the superclass pause
        // runs.
        fsAdView.requestAndDisplayAd();
        super.onPause();
    }
}
