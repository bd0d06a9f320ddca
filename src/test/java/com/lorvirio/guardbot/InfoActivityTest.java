/*
 * Pages InfoActivity's image through its four drawables with quick horizontal swipes. The checks
 * confirm which resource each page shows and that paging wraps at both ends.
 */
package com.lorvirio.guardbot;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InfoActivityTest {

    private InfoActivity info;

    /** A quick horizontal swipe across the flipper, from one x to another. */
    private void fling(float fromX, float toX) {
        View flipper = info.findViewById(R.id.view_flipper);
        // All three events share one down time and span 20 ms at y 300. The move event sits
        // halfway between the two x values.
        long down = SystemClock.uptimeMillis();
        flipper.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, 300, 0));
        flipper.dispatchTouchEvent(MotionEvent.obtain(down, down + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 300, 0));
        flipper.dispatchTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_UP, toX, 300, 0));
    }

    private int shown() {
        // Identifies the page by the resource id the displayed drawable was made from.
        return shadowOf(((ImageView) info.findViewById(R.id.image)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void flingsPageThroughFourImagesBothWaysWrappingAround() {
        info = Robolectric.buildActivity(InfoActivity.class).setup().get();
        // A left-to-right swipe steps back, so from the first image it wraps to the fourth.
        // Right-to-left steps forward: 4 to 1, then 1 to 2.
        fling(100, 400);
        assertEquals(R.drawable.guardbotinfo4, shown());
        fling(400, 100);
        assertEquals(R.drawable.guardbotinfo1, shown());
        fling(400, 100);
        assertEquals(R.drawable.guardbotinfo2, shown());
        fling(100, 400);
        assertEquals(R.drawable.guardbotinfo1, shown());
    }
}
