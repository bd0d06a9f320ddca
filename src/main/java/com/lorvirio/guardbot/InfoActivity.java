/*
 * Shows four info images one at a time, stepping through them with horizontal swipes. Each left or
 * right fling both flips the ViewFlipper with a short slide animation and swaps the ImageView's
 * drawable, wrapping at either end of the array. onCreate builds the animations, the gesture
 * handling and the image reference. MyGestureDetector then reads and changes the shared flipper,
 * image and resourceCounter fields, so onCreate must run before any fling. A full-screen ad view
 * is also created with the activity as its listener, and those listener callbacks do nothing.
 */
package com.lorvirio.guardbot;

import android.app.Activity;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.mobclix.android.sdk.MobclixFullScreenAdView;
import com.mobclix.android.sdk.MobclixFullScreenAdViewListener;

public class InfoActivity extends Activity implements
		MobclixFullScreenAdViewListener {

	ViewFlipper flipper;
	Animation InFromRight;
	Animation OutToLeft;
	Animation InFromLeft;
	Animation OutToRight;

	MobclixFullScreenAdView fsAdView;

	// resources
	int[] resources = { R.drawable.guardbotinfo1, R.drawable.guardbotinfo2,
			R.drawable.guardbotinfo3, R.drawable.guardbotinfo4 };
	/**
	 * Index into resources for the image shown after the last fling. onFling keeps it within 0..3,
	 * the bounds of the four-entry array, so the array and the wrap limits must change together.
	 */
	int resourceCounter = 0;
	ImageView image = null;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.activity_info);

		// ////////////////////////////////////////////////////////
		// CODE FOR DRAWING AN ADNVERTISEMENT
		// //////////////////////////////////////////////////////

		fsAdView = new MobclixFullScreenAdView(this);
		fsAdView.addMobclixAdViewListener(this);

		// Animations
		flipper = (ViewFlipper) findViewById(R.id.view_flipper);

		// OutToRight animation
		OutToRight = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0f,
				Animation.RELATIVE_TO_PARENT, +1.0f, Animation.RELATIVE_TO_PARENT,
				0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		// Each of the four slides moves one full parent width horizontally over 75 ms. onFling
		// pairs them so the old child leaves on one side as the new one enters from the other.
		OutToRight.setDuration(75);
		OutToRight.setInterpolator(new AccelerateDecelerateInterpolator());

		// OutToLeft animation
		OutToLeft = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT,
				0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		OutToLeft.setDuration(75);
		OutToLeft.setInterpolator(new AccelerateDecelerateInterpolator());

		// InFromRight Animation
		InFromRight = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, +1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
				0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		InFromRight.setDuration(75);
		InFromRight.setInterpolator(new AccelerateDecelerateInterpolator());

		// InFromLeft animation
		InFromLeft = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
				0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		InFromLeft.setDuration(75);
		InFromLeft.setInterpolator(new AccelerateDecelerateInterpolator());

		final GestureDetector gestureDetector = new GestureDetector(
				new MyGestureDetector());
		flipper.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {

				// Inverts the detector's result. An event the detector does not report as handled
				// (such as the initial down) makes the listener return true, which claims the
				// gesture so later move and up events keep arriving for fling detection.
				if (gestureDetector.onTouchEvent(event)) {
					return false;
				} else {
					return true;
				}
			}
		});
		image = (ImageView) findViewById(R.id.image);

	}

	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
		/**
		 * Distances are in pixels. For example, a start x of 400 and end x of 250 gives 150, which
		 * is more than 120 and counts as a right-to-left swipe; a drift of 300 in y exceeds 250
		 * and is ignored.
		 */
		private static final int SWIPE_MIN_DISTANCE = 120;
		private static final int SWIPE_MAX_OFF_PATH = 250;
		private static final int SWIPE_THRESHOLD_VELOCITY = 100;

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			System.out.println(" in onFling() :: ");
			if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
				return false;
			// right to left swipe
			if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE) {
				flipper.setInAnimation(InFromRight);
				flipper.setOutAnimation(OutToLeft);
				flipper.showNext();
				// Wraps forward: stepping from 3 gives 4, which resets to 0.
				resourceCounter++;
				if (resourceCounter > 3) {
					resourceCounter = 0;
				}
				image.setImageResource(resources[resourceCounter]);
			} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE) {
				// left to right swipe
				flipper.setInAnimation(InFromLeft);
				flipper.setOutAnimation(OutToRight);
				flipper.showPrevious();
				// Wraps backward: stepping from 0 gives -1, which resets to 3.
				resourceCounter--;
				if (resourceCounter < 0) {
					resourceCounter = 3;
				}
				image.setImageResource(resources[resourceCounter]);
			}

			// Returns the base class result whether or not a flip happened.
			return super.onFling(e1, e2, velocityX, velocityY);
		}
	}

	/**
	 * Ad lifecycle callbacks have empty bodies, so loads, failures, presentation and dismissal
	 * change nothing on screen.
	 */
	public void onFinishLoad(MobclixFullScreenAdView adView) {
	}

	public void onFailedLoad(MobclixFullScreenAdView adView, int errorCode) {
	}

	public void onPresentAd(MobclixFullScreenAdView adView) {

	}

	public void onDismissAd(MobclixFullScreenAdView adView) {

	}

	protected void onResume() {
		super.onResume();
	}

	protected void onPause() {
		super.onPause();
	}

	/**
	 * Returns a fixed comma-separated keyword string.
	 */
	public String keywords() {

		return "guardbot,mobclix";
	}

	public String query() {

		return "query";
	}

}
