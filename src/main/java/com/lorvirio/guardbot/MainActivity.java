/*
 * Runs a phone alarm: the user picks a motion mode (accelerometer) or a bag mode (light sensor),
 * taps the eye to arm, and a chain of sound clips carries the alarm through boot, sensor scan,
 * armed, warning, passcode prompt and siren. Boolean flags hold the state and are shared by the
 * touch listeners, the sensor callbacks of the parent class, the MediaPlayer completion listeners
 * and a countdown timer. The order is boot clip, then scan clip, which sets CAN_START; a sensor
 * hit plays the warning; the warning leads to the passcode prompt, then a 3 s timer, then the
 * start clip, then the looping siren. Each passcode entry is the largest number of fingers down in
 * one gesture, and three entries are compared with the stored code0..code2. A match disarms
 * through resetAll, while a mismatch shows the disable button and takes a camera picture.
 */
package com.lorvirio.guardbot;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.PowerManager;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidgames.framework.Audio;
import androidgames.framework.Music;
import androidgames.framework.impl.AndroidAudio;
import androidgames.framework.impl.AndroidMusic;

import com.lorvirio.guardbot.camera.AndroidCamera;
import com.lorvirio.guardbot.service.IWatchDogService;
import com.mobclix.android.sdk.MobclixFullScreenAdView;
import com.mobclix.android.sdk.MobclixFullScreenAdViewListener;

import java.util.ArrayList;
import java.util.Random;

public class MainActivity extends SensorActivity implements MobclixFullScreenAdViewListener {

	// --- ACTIVITIES
	public final static int ACTIVITY_SETTINGS = 1;
	public final static int ACTIVITY_INFO = 2;
	/**
	 * Request code for the settings and help screens opened from the touch buttons;
	 * onActivityResult does not check it.
	 */
	public static final int ACTIVITY_SHOW_ADD = 3;

	// --- SOUNDS
	protected Audio audio;
	public AudioManager volumeManager;
	/**
	 * Static and set in onCreate; the countdown timer uses it to push the music stream back to
	 * full volume before the alarm starts.
	 */
	public static int maxVolume = 0;

	/**
	 * The siren; it is set to loop once the start clip finishes, so it plays until stopped.
	 */
	public AndroidMusic musicAlarm;
	public AndroidMusic musicWarnMotion;

	public AndroidMusic musicStartAlarm;
	public AndroidMusic musicInput;
	public AndroidMusic musicEndAlarm;

	/**
	 * Sensor scanning clip; when it ends, CAN_START is set, so sensor events are ignored while
	 * arming sounds still play.
	 */
	public AndroidMusic musicSensor;

	
	
	/**
	 * Clips for the arming boot and the two mode confirmations; each is released before it is
	 * loaded again, so repeated taps do not pile up players.
	 */
	AndroidMusic musicBoot = null;
	AndroidMusic musicSelectBag = null;
	AndroidMusic musicSelectNormal = null;

	/**
	 * True from the eye tap that arms until a disarm, a mode change or resetAll; it gates the
	 * sensor callbacks, key swallowing and onStop.
	 */
	boolean ALARM_INITALISED = false;
	boolean MODE_NORMAL = false;
	boolean MODE_BAG = false;
	
	public int whichStream = AudioManager.STREAM_MUSIC;
	boolean ALARM_STARTED = false;
	/**
	 * Set only when the scanning clip completes; onShake and onLightChange need it together with
	 * ALARM_INITALISED.
	 */
	private boolean CAN_START = false;
	/**
	 * Chosen by setupArmSound from the mode: bag mode enables only the light callback and motion
	 * mode only the shake callback.
	 */
	private boolean SENSOR_LIGHT = false;
	private boolean SENSOR_SHAKE = false;

	/**
	 * Set when the entered code matches, or when no code is stored; the timer and the start clip
	 * check it before escalating to the siren.
	 */
	private boolean CORRECT_CODE = false;

	/**
	 * First position of each finger seen in the current gesture, kept in step with
	 * mActivePointerIds so every finger is stored once.
	 */
	ArrayList<Bundle> viewCoords = new ArrayList<Bundle>();
	ArrayList<Integer> mActivePointerIds = new ArrayList<Integer>();
	/**
	 * Passcode entries of the current attempt; at most three, since the screen listener ignores
	 * touches once three are held.
	 */
	ArrayList<Integer> code = new ArrayList<Integer>();

	SharedPreferences prefs;
	/**
	 * Child 0 is shown after reset, child 1 while armed and during the siren, and child 2 for code
	 * entry.
	 */
	ViewFlipper flipper = null;
	ViewFlipper alarmFlipper = null;
	Button disableButton = null;
	
	/**
	 * Largest pointer count seen since the last ACTION_UP; it becomes the next code entry and is
	 * reset to 0 after each one.
	 */
	int heighestCount;

	AndroidCamera cam = null;
	SurfaceView mSurfaceView = null;
	PowerManager.WakeLock wl;
	MobclixFullScreenAdView fsAdView;

    public IWatchDogService WatchService = null;

	String[] sounds;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Called before super.onCreate so the lock-screen and screen-on window flags are in place
		// before the content is shown.
		unlockScreen();
		super.onCreate(savedInstanceState);

		volumeManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		maxVolume = volumeManager.getStreamMaxVolume(whichStream);
		// Raises the music stream to its maximum at start, so the voice clips are heard at full
		// volume.
		volumeManager.setStreamVolume(whichStream, maxVolume, 0);
		
		// 3000 ms with 1000 ms ticks: the start clip plays three seconds after the passcode prompt
		// finishes, unless the code was entered first.
		endTimer = new MyCountDownTimer(3000, 1000);
		
		// ---- GET PREFS ---- //
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// ---- RUN INFO SCREEN IF FIRST RUN ---- //
		if (prefs.getBoolean("first_run", true)) {

			Intent intent = new Intent(this, InfoActivity.class);
			startActivity(intent);
			// Committed at once, so the info screen opens only on the first launch.
			prefs.edit().putBoolean("first_run", false).commit();
		}

		setContentView(R.layout.activity_main);

		fsAdView = new MobclixFullScreenAdView(this);
		fsAdView.addMobclixAdViewListener(this);

		// ---- SHOW IN OVER LOCK SCREEN ---- //
		getWindow().setType(WindowManager.LayoutParams.TYPE_KEYGUARD);
		// ---- SETUP CAMERA ---- //
		mSurfaceView = (SurfaceView) findViewById(R.id.camerapreview);

		// The camera wrapper is built only on API level 9 and up; takePicture checks for null, so
		// older devices just skip the photo.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			cam = new AndroidCamera(mSurfaceView, this);
		}
		
		alarmFlipper = (ViewFlipper) findViewById(R.id.flipper_eye);
		// 150 ms between frames of the eye animation, which runs while the siren sounds.
		alarmFlipper.setFlipInterval(150);
		// ---- BUTTONS HANDLING ---- //
		final int sizePixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
		
		// sizePixels is 5dp in pixels, for example 10 px at density 2.0. The pressed look of the
		// settings and help buttons shifts by this amount.
		ImageView settingsButton = ((ImageView) findViewById(R.id.settings));
	    settingsButton.setOnTouchListener(new View.OnTouchListener() {
	        public boolean onTouch(View v, MotionEvent event) {
				RelativeLayout.LayoutParams params  =
				        (RelativeLayout.LayoutParams)v.getLayoutParams();


	            if (event.getAction() ==  MotionEvent.ACTION_DOWN){
	    			// The press shifts the image by changing both the bottom margin and the top
	    			// padding by sizePixels. ACTION_UP must reverse exactly the same amounts, or the
	    			// button drifts with every tap.
	    			params.setMargins(params.leftMargin,  params.topMargin,params.rightMargin,params.bottomMargin-sizePixels);
	            	((ImageView)v).setImageResource(R.drawable.main_button_settings_pressed);
	            	v.setLayoutParams(params);
	            	v.setPadding(0, sizePixels, 0, 0);
	            }
	            else if (event.getAction() == MotionEvent.ACTION_UP){
	    			params.setMargins(params.leftMargin,  params.topMargin,params.rightMargin,params.bottomMargin+sizePixels);
	            	v.setPadding(0, 0, 0, 0);
	            	v.setLayoutParams(params);
        	        ((ImageView) v).setImageResource(R.drawable.main_button_settings);
                    Intent intent = new Intent(MainActivity.this, HandpaternActivity.class);
                    
                    // Asks the full-screen ad view to load an ad while the settings screen opens.
                    fsAdView.requestAd();			

            		startActivityForResult(intent, ACTIVITY_SHOW_ADD);
	            }
	                return true; // to indicate event was handled
	            }

	    });
	    
	    ImageView infoButton = ((ImageView) findViewById(R.id.help));
	    infoButton.setOnTouchListener(new View.OnTouchListener() {
	        public boolean onTouch(View v, MotionEvent event) {
				RelativeLayout.LayoutParams params  =
				        (RelativeLayout.LayoutParams)v.getLayoutParams();


	            if (event.getAction() ==  MotionEvent.ACTION_DOWN){
	    			// Mirrors the settings button, but the press adds to the bottom margin and to
	    			// the bottom padding; ACTION_UP takes off the same amounts.
	    			params.setMargins(params.leftMargin,  params.topMargin,params.rightMargin,params.bottomMargin+sizePixels);
	            	((ImageView)v).setImageResource(R.drawable.main_button_help_pressed);
	            	v.setLayoutParams(params);
	            	v.setPadding(0, 0, 0, sizePixels);
	            }
	            else if (event.getAction() == MotionEvent.ACTION_UP){
	    			params.setMargins(params.leftMargin,  params.topMargin,params.rightMargin,params.bottomMargin-sizePixels);
	            	v.setPadding(0, 0, 0, 0);
	            	v.setLayoutParams(params);
        	        ((ImageView) v).setImageResource(R.drawable.main_button_help);
                    Intent intent = new Intent(MainActivity.this, InfoActivity.class);
                    
                    fsAdView.requestAd();			
            		startActivityForResult(intent, ACTIVITY_SHOW_ADD);
	            }
	                return true; // to indicate event was handled
	            }

	    });
	
	    ImageView armButton = ((ImageView) findViewById(R.id.arm));
	    armButton.setOnTouchListener(new View.OnTouchListener() {
	        public boolean onTouch(View v, MotionEvent event) {
	    		// The sensor check runs on every touch event, so without an accelerometer the mode
	    		// can never be selected.
	    		if (!hasAccSensor())
	    			Toast.makeText(MainActivity.this, "Your device does not have an accelerometer!", Toast.LENGTH_LONG).show();
	    		else {
		            if (event.getAction() ==  MotionEvent.ACTION_DOWN){
		            	((ImageView)v).setImageResource(R.drawable.main_button_arm_pressed);
		            }
		            if (event.getAction() == MotionEvent.ACTION_UP){
	                // Selecting motion mode clears bag mode in both the flag and the image; a
	                // second tap only deselects it and stops the sounds.
	                if (!MODE_NORMAL) {
	                	((ImageView)v).setImageResource(R.drawable.main_button_arm_on);
	                	((ImageView)findViewById(R.id.bag)).setImageResource(R.drawable.main_button_bag);
	                	MODE_NORMAL = true;
	                	MODE_BAG = false;
	                	// Releases the confirmation clip from an earlier tap before loading a new
	                	// one.
	                	DisposeSound(musicSelectNormal);
	                	musicSelectNormal = (AndroidMusic) audio.newMusic("12_normal_mode.amr");
		            	StopAllSound();
	                    PlaySound(musicSelectNormal);
	                    
	                } else {
		            	StopAllSound();
	                	MODE_NORMAL = false;
	                	((ImageView)v).setImageResource(R.drawable.main_button_arm);		                	
	                }
	            	
	            	// Any mode change disarms, and the eye returns to its idle image, so the user
	            	// must tap the eye again to arm.
	            	ALARM_INITALISED=false;
	            	((ImageView) findViewById(R.id.display_eye)).setImageResource(R.drawable.main_eye);
	            	
	            }}
	                return true; // to indicate event was handled
	    		}

	    });
	    
	    ImageView bagButton = ((ImageView) findViewById(R.id.bag));
	    bagButton.setOnTouchListener(new View.OnTouchListener() {
	        public boolean onTouch(View v, MotionEvent event) {
	    		if (!hasLightSensor())
	    			Toast.makeText(MainActivity.this, "Your device does not have a ligth sensor!", Toast.LENGTH_LONG).show();
	    		else {
		            if (event.getAction() ==  MotionEvent.ACTION_DOWN){
		            	((ImageView)v).setImageResource(R.drawable.main_button_bag_pressed);
		            }
		            if (event.getAction() == MotionEvent.ACTION_UP){
	                // Same toggle as the arm button, but for bag mode; it clears motion mode.
	                if (!MODE_BAG) {
	                	((ImageView)v).setImageResource(R.drawable.main_button_bag_on);
	                	((ImageView)findViewById(R.id.arm)).setImageResource(R.drawable.main_button_arm);		                	                	
	                	MODE_BAG = true;
	                	MODE_NORMAL = false;
	                	DisposeSound(musicSelectBag);
	                	musicSelectBag = (AndroidMusic) audio.newMusic("13_bag_mode.amr");
		            	StopAllSound();
	                    PlaySound(musicSelectBag);
	                } else {
		            	StopAllSound();
	                	MODE_BAG = false;
	                	((ImageView)v).setImageResource(R.drawable.main_button_bag);		                	                	
	                }
	            	
	            	ALARM_INITALISED=false;
	            	((ImageView) findViewById(R.id.display_eye)).setImageResource(R.drawable.main_eye);
	            	
	            }}
	            	return true; // to indicate event was handled
	            }

	    });

	    ImageView eyeButton = ((ImageView) findViewById(R.id.display_eye));
	    eyeButton.setOnTouchListener(new View.OnTouchListener() {
	        public boolean onTouch(View v, MotionEvent event) {
	    		// Acts only on ACTION_DOWN and only when a mode is selected; otherwise touches are
	    		// consumed and ignored.
	    		if (event.getAction() ==  MotionEvent.ACTION_DOWN) {
	    			if ((MODE_BAG || MODE_NORMAL)) {
			    		if (!ALARM_INITALISED) {
			    			ALARM_INITALISED = true;
			    			((ImageView)v).setImageResource(R.drawable.main_eye_pressed);
			    			// Releases the clips of an arming that the eye or a mode button ended.
			    			DisposeArmSound();
			    			if (MODE_NORMAL)
				    			musicBoot = (AndroidMusic) audio.newMusic("02_bootsequence.amr");
			    			else
			    				musicBoot = (AndroidMusic) audio.newMusic("light_sensors_ON.amr");
			    			// Starts the arming chain: when the boot clip ends, the scan clip
			    			// plays, the code state is cleared, the screen dims and the armed view
			    			// is shown.
			    			musicBoot.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {			    		
			    				@Override
			    				public void onCompletion(MediaPlayer mediaPlayer) {
			    					PlaySound(musicSensor);
			    					CORRECT_CODE = false;
			    					dimDisplay();
			    					flipper.setDisplayedChild(1);									
			    				}
			    			});		    		
			    			StopAllSound();
			    			PlaySound(musicBoot);
							// Runs right after the boot clip starts, so the scan clip and the
							// other clips that the completion listeners use are loaded before the
							// boot clip ends.
							setupArmSound();
			    			
			    		}  else {
			    			// A second tap while arming or armed disarms: sounds stop and the eye
			    			// returns to its idle image.
			    			StopAllSound();
				    		ALARM_INITALISED = false;
			    			((ImageView)v).setImageResource(R.drawable.main_eye);
			    		}
		            }
	    		}
		    	return true; // to indicate event was handled
		    }
	    });
		disableButton = ((Button)findViewById(R.id.disable));
	    disableButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// All three prefs read -1 when no code is stored; then disable works at once.
				// Otherwise the entries are cleared, which lets the screen listener accept touches
				// again, and the entry view is shown.
				if ((-1 == prefs.getInt("code0", -1)) && (-1 == prefs.getInt("code1", -1)) && (-1 == prefs.getInt("code2", -1))) {
					CORRECT_CODE = true;
					resetAll();
					flipper.setDisplayedChild(0);
				} else {
					code.clear();
					flipper.setDisplayedChild(2);
					(((TextView) findViewById(R.id.code_1))).setText("");
					(((TextView) findViewById(R.id.code_2))).setText("");
					(((TextView) findViewById(R.id.code_3))).setText("");
				}
				
			}
		});
		// Installs the passcode touch listener; flipper is assigned there, so the listeners above
		// that use it must not fire before this line.
		setupArmView();
	}

	public void takePicture() {
		if (mSurfaceView != null && cam != null) {
			// Posted to the preview surface so the capture runs on the UI thread after any pending
			// layout of the preview.
			mSurfaceView.post(new Runnable() {
				@Override
				public void run() {
					cam.takePicture();
				}
			});
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		
		// Loaded again on every start, like the audio object on the next line.
		sounds = getResources().getStringArray(R.array.sounds);

		audio = new AndroidAudio(this);
		
		// Restarts the eye animation if the siren was already going when the activity came back.
		if (ALARM_STARTED)
			alarmFlipper.startFlipping();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_settings) {
			startActivityForResult(new Intent(this, SettingsActivity.class), ACTIVITY_SETTINGS);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Detects the motion of the device
	 */
	@Override
	public boolean onShake() {
		// Reacts only when armed, after the scan clip ended and in motion mode. The brightness
		// override is cleared first, undoing dimDisplay.
		if (ALARM_INITALISED && CAN_START && SENSOR_SHAKE) {
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
			getWindow().setAttributes(lp);
			// ALARM_STARTED keeps the warning to one play per arming; later shakes change nothing
			// until resetAll. Both branches return true.
			if (!ALARM_STARTED) {
				PlaySound(musicWarnMotion);
				ALARM_STARTED = true;
			}
			return true;
		} else {
			return true;
		}
	}

	@Override
	public boolean onLightChange() {
		// Same rule as onShake, but for the light sensor in bag mode.
		if (ALARM_INITALISED && CAN_START && SENSOR_LIGHT) {
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
			getWindow().setAttributes(lp);
			if (!ALARM_STARTED) {
				PlaySound(musicWarnMotion);
				ALARM_STARTED = true;
			}
			return true;
		} else {
			return true;
		}
	}
	
	public void resetAll() {
		// Ends an arming. Every flag is cleared, the arming clips are released and the views are
		// restored.
		StopAllSound();
		code.clear();
		ALARM_INITALISED = false;
		ALARM_STARTED = false;
		CORRECT_CODE = false;
		CAN_START = false;
		SENSOR_LIGHT = false;
		SENSOR_SHAKE = false;
		MODE_BAG = false;
		MODE_NORMAL = false;
		
		alarmFlipper.stopFlipping();
		alarmFlipper.setDisplayedChild(0);
		DisposeArmSound();
		((ImageView)findViewById(R.id.display_eye)).setImageResource(R.drawable.main_eye);
        ((ImageView)findViewById(R.id.arm)).setImageResource(R.drawable.main_button_arm);
        ((ImageView)findViewById(R.id.bag)).setImageResource(R.drawable.main_button_bag);
        disableButton.setVisibility(View.GONE);
		((TextView)findViewById(R.id.code_1)).setText("");
		((TextView)findViewById(R.id.code_2)).setText("");
		((TextView)findViewById(R.id.code_3)).setText("");
		// Cancelling stops a pending countdown from starting the siren after a disarm.
		endTimer.cancel();

		showAdd(this, this);
		// Plays the shutdown clip loaded by the last setupArmSound; PlaySound ignores null, so
		// nothing plays if no arming ever loaded one.
		PlaySound(musicEndAlarm);
	}
	
	public void setupArmView() {
	
		flipper = (ViewFlipper) findViewById(R.id.view_flipper);
		findViewById(R.id.screen).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent ev) {
				// Touches count only while fewer than three entries exist. Example: one gesture
				// with two fingers, then one finger, then three fingers gives the entries 2, 1 and
				// 3, which are compared with code0, code1 and code2.
				if (code.size() < 3) {

					final int action = ev.getAction();
					int actionCode = action & MotionEvent.ACTION_MASK;

					switch (actionCode) {
					case MotionEvent.ACTION_UP:
						// ACTION_UP ends a gesture when the last finger lifts; its own pointer
						// count is not used, so the entry is the maximum from the earlier events.
						code.add(heighestCount);
						
						if (code.size() >= 3) {
							// CHECK CODE //
							if (
								(code.get(0) == prefs.getInt("code0", -1)) &&
								(code.get(1) == prefs.getInt("code1", -1)) &&
								(code.get(2) == prefs.getInt("code2", -1))
								) {
								
								CORRECT_CODE = true;
								resetAll();
								flipper.setDisplayedChild(0);
								
							} else {
								
								// On a mismatch the three entries are kept, so further touches are
								// ignored until the disable button clears them. Meanwhile the
								// camera takes a picture.
								flipper.setDisplayedChild(1);
								disableButton.setVisibility(View.VISIBLE);
								takePicture();
								
							}
						}

						// Shows the newest entry in the digit box for its position.
						if (code.size() == 1) {
							(((TextView) findViewById(R.id.code_1))).setText(code.get(0) + "");
						}
						if (code.size() == 2) {
							(((TextView) findViewById(R.id.code_2))).setText(code.get(1) + "");
						}
						if (code.size() == 3) {
							(((TextView) findViewById(R.id.code_3))).setText(code.get(2) + "");
						}						

						// Draws one fading fingerprint at the first position of each finger in the
						// gesture that just ended.
						for (Bundle b : viewCoords) {
							float x = b.getFloat("x");
							float y = b.getFloat("y");
							addFingerPrint(x, y, (FrameLayout) view);
						}

						// Clears the per-gesture state so the next gesture starts counting from
						// zero.
						mActivePointerIds.clear();
						viewCoords.clear();
						heighestCount = 0;

						break;
					default:

						// Default covers ACTION_DOWN, MOVE and the extra-finger POINTER_DOWN and
						// POINTER_UP events, so adding fingers raises the count before the final
						// lift.
						Log.v("______________", String.valueOf(ev.getPointerCount()));

						if (heighestCount < ev.getPointerCount()) {
							heighestCount = ev.getPointerCount();
						}

						// Remember each new finger's position for the fingerprint animation
						for (int i = 0; i < ev.getPointerCount(); i++) {
							final int pointerId = ev.getPointerId(i);
							// Pointer ids stay stable while a finger is down, so each finger's
							// position is recorded only once, at the first event that shows it.
							if (!mActivePointerIds.contains(pointerId)) {
								Bundle b = new Bundle();
								float x = ev.getX(i);
								float y = ev.getY(i);
								b.putFloat("y", y);
								b.putFloat("x", x);
								viewCoords.add(b);
								mActivePointerIds.add(pointerId);
							}
						}
					}
				}
				return true;
			}
		});
	}

	public void dimDisplay() {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Brightness 0.01 nearly blanks the screen while armed; the sensor callbacks reset it to
		// the system value.
		lp.screenBrightness = 0.01f;
		getWindow().setAttributes(lp);
	}
	
	public void DisposeArmSound() {
		DisposeSound(musicBoot);
		DisposeSound(musicStartAlarm);
		DisposeSound(musicSensor);
		DisposeSound(musicAlarm);
		DisposeSound(musicInput);
		DisposeSound(musicWarnMotion);
		// Released clips are dropped so that nothing touches them again. The shutdown clip is
		// still to play: setupArmSound releases it before loading the next one.
		musicBoot = musicStartAlarm = musicSensor = musicAlarm = musicInput = musicWarnMotion = null;
	}
	
	/**
	 * Loads the clips of one arming and links them with completion listeners. Must run before
	 * CAN_START can become true, since it sets the sensor flags for the mode.
	 */
	public void setupArmSound() {
		super.onStart();

		audio = new AndroidAudio(this);

		Bundle b = new Bundle();
		Random rand = new Random();
		// nextInt(2) gives 0 or 1, picking one of two clips for each two-element array below.
		int n = rand.nextInt(2);
		if (MODE_BAG) {
			String[] warnChoice = new String[]{ "05_warning_anomalies.amr", "light_sensors_Warning.amr" };
			musicWarnMotion = (AndroidMusic) audio.newMusic(warnChoice[n]);
			SENSOR_LIGHT = true;
			SENSOR_SHAKE = false;
			
		} else {
			String[] warnChoice = new String[]{ "03_warning_motion.amr", "04_warning_movement.amr" };
			musicWarnMotion = (AndroidMusic) audio.newMusic(warnChoice[n]);
			SENSOR_LIGHT = false;
			SENSOR_SHAKE = true;
		}
		
		n = rand.nextInt(2);
		String[] startChoice = new String[]{ "07_init_alarm.amr", "08_activating_alarm.amr" };		
		musicStartAlarm = (AndroidMusic) audio.newMusic(startChoice[n]);

		musicSensor = (AndroidMusic) audio.newMusic("01_sensors_scanning.amr");
	
		musicAlarm = (AndroidMusic) audio.newMusic("guardbot_Alarm.mp3");

		musicInput = (AndroidMusic) audio.newMusic("06_input_passcode.amr");		
		
		String[] endChoice = new String[]{ "10_alarm_shutdown.amr", "09_alarm_disabled.amr" };		
		n = rand.nextInt(2);
		// The shutdown clip of the last arming is released only here, just before it is replaced,
		// so resetAll can still play it.
		DisposeSound(musicEndAlarm);
		musicEndAlarm = (AndroidMusic) audio.newMusic(endChoice[n]);

		// After the warning, the code entry view opens and the passcode prompt plays.
		musicWarnMotion.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mediaPlayer) {
				flipper.setDisplayedChild(2);
				PlaySound(musicInput);
			}
		});

		// The siren starts only if no correct code arrived during the countdown or the start clip;
		// if one did, all sound stops.
		musicStartAlarm.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mediaPlayer) {
				if (!CORRECT_CODE) {
					PlaySound(musicAlarm);
					// The flip start is run on the UI thread so the view is changed from the main
					// thread.
					runOnUiThread(new Runnable() {
						public void run() {
							alarmFlipper.startFlipping();
						}
					});
					musicAlarm.setLooping(true);
					flipper.setDisplayedChild(1);
					disableButton.setVisibility(View.VISIBLE);
				} else {
					StopAllSound();
				}
				

			}
		});

		// The end of the prompt starts the three-second grace period.
		musicInput.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mediaPlayer) {
				endTimer.start();								
			}
		});
		
		musicSensor.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mediaPlayer) {
				CAN_START = true;
			}
		});
	}

	public void addFingerPrint(float x, float y, FrameLayout view) {
		// Builds a fingerprint image that fades in for 300 ms, then fades out from 500 ms to 1000
		// ms, and then removes itself.
		final ImageView childView = new ImageView(this);
		Animation fadeIn = new AlphaAnimation(0.0f, 1.0f);
		fadeIn.setInterpolator(new DecelerateInterpolator());
		fadeIn.setDuration(300);
		Animation fadeOut = new AlphaAnimation(1.0f, 0.0f);
		fadeOut.setInterpolator(new AccelerateInterpolator());
		fadeOut.setStartOffset(500);
		fadeOut.setDuration(500);
		// false lets each fade keep its own interpolator instead of sharing one set on the whole
		// animation.
		AnimationSet animation = new AnimationSet(false);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				ViewGroup parent = (ViewGroup) childView.getParent();
				// Removal is posted instead of done inside the animation callback, so the parent
				// is not changed while it is drawing.
				parent.post(new Runnable() {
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

		int pixelsHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height, getResources()
				.getDisplayMetrics());
		int pixelsWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width, getResources()
				.getDisplayMetrics());

		int left = (int) x;
		int top = (int) y;

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(pixelsWidth, pixelsHeight);
		childView.setImageResource(R.drawable.hand_fingerprint);

		// Centres the image on the touch. Example: at density 2.0 the image is 120 by 180 px, so a
		// touch at (300, 400) gives margins of 240 left and 310 top.
		params.setMargins(left - pixelsWidth / 2, top - pixelsHeight / 2, 0, 0);
		params.gravity = Gravity.TOP;

		childView.setLayoutParams(params);
		childView.setAnimation(animation);
		view.addView(childView, params);
	}

	/**
	 * Plays the given sound, stopping it first so that it starts again if it is already playing
	 */
	public static void PlaySound(Music botSound) {
		if (botSound != null) {
			if (botSound.isPlaying()) {
				botSound.stop();
			}	
			botSound.play();
		}
	}

	/**
	 * Stops the clip only when it is playing; null is ignored.
	 */
	public static void StopSound(Music botSound) {
		if (botSound != null) {
			if (botSound.isPlaying()) {
				botSound.stop();
			}
		}
	}
	
	/**
	 * Null-safe release of a clip; callers set the field to null or replace it afterwards.
	 */
	public static void DisposeSound(Music botSound) {
		if (botSound != null) {
			botSound.dispose();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

		// While armed, sounds keep playing after the activity leaves the screen, so the alarm
		// still sounds.
		if (!ALARM_INITALISED) {
			StopAllSound();
		}
		
	}

	/**
	 * Stops every clip field, including the mode confirmations and the shutdown clip, without
	 * releasing any.
	 */
	public void StopAllSound() {
			StopSound(musicBoot);
			StopSound(musicSelectBag);
			StopSound(musicSelectNormal);
			
			StopSound(musicAlarm);
			StopSound(musicWarnMotion);	
			StopSound(musicSensor);
			StopSound(musicStartAlarm);
			StopSound(musicInput);
			StopSound(musicEndAlarm);
	}

	/*
	 * Forces the screen to be on
	 */
	private void unlockScreen() {
		// Besides keeping the screen on, the flags dismiss the keyguard and show the window over
		// the lock screen.
		final Window window = getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// When not armed, Back finishes normally. Other keys return false without calling super,
		// so the activity's views never receive them.
		if (!ALARM_INITALISED) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				super.onBackPressed();
				return true;
			}
			return false;
		}
		// keys are swallowed while the alarm is armed
		return true;
	}

	MyCountDownTimer endTimer;
	/**
	 * Only onFinish does work; the ticks are ignored.
	 */
	class MyCountDownTimer extends CountDownTimer {
		
		    public MyCountDownTimer(long millisInFuture, long countDownInterval) {
		        super(millisInFuture, countDownInterval);
		 
		    }
		 
		    @Override
		    public void onTick(long millisUntilFinished) {
		 
		    }
		 
		    @Override
		    public void onFinish() {
		    	// If the code is still wrong after three seconds, the volume is forced back to
		    	// maximum and the start clip plays; its completion listener then starts the siren.
		    	if (!CORRECT_CODE) {
					volumeManager.setStreamVolume(whichStream, maxVolume, 0);
					PlaySound(musicStartAlarm);					
		    	} else {
		    		StopAllSound();
		    	}
		    }

	}
	
	/**
	 * Registers this activity as the preferred handler of the Home intent, so the Home button
	 * opens it.
	 */
	public void makePreferred() {
		final PackageManager pm = getPackageManager();
		final IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
		f.addCategory(Intent.CATEGORY_HOME);
		f.addCategory(Intent.CATEGORY_DEFAULT);

		final ComponentName cn = new ComponentName("com.lorvirio.guardbot", "com.lorvirio.guardbot.MainActivity");
		pm.addPreferredActivity(f, IntentFilter.MATCH_CATEGORY_EMPTY, null, cn);
	}

	public void removePreferred() {
		final PackageManager pm = getPackageManager();
		// Clears preferred activities for this package and for the named launcher package.
		pm.clearPackagePreferredActivities(this.getPackageName());
		pm.clearPackagePreferredActivities("com.android.launcher");

	}

	private void callService() {
		try {
			// A RemoteException from the service call is logged and swallowed, so callers carry
			// on.
			WatchService.getAction(1);
		} catch (RemoteException ee) {
			Log.e("MainActivity", ee.getMessage(), ee);
		}
	}

    @Override
    protected void onDestroy() {
    	super.onDestroy();
    }

	private void clearDefaultHomeOnEvo() {
		PackageManager packageManager = getPackageManager();
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		try {
			// If another package resolves Home, a hint is shown and the Home intent is launched;
			// any exception, including a null resolve result, is caught and ignored.
			ResolveInfo resolveInfo = packageManager.resolveActivity(intent, 0);
			if (!resolveInfo.activityInfo.packageName.equals(getPackageName())) {
				Toast.makeText(this, "If you want to desactivate the home button set guard bot as default launcher.",
						Toast.LENGTH_LONG).show();
				Intent homeIntent = new Intent(Intent.ACTION_MAIN);
				homeIntent.addCategory(Intent.CATEGORY_HOME);
				startActivity(homeIntent);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * The ad listener callbacks do nothing; the ad view needs no response to them here.
	 */
	@Override
	public void onFinishLoad(MobclixFullScreenAdView adView) {
	}

	@Override
	public void onFailedLoad(MobclixFullScreenAdView adView, int errorCode) {
	}

	@Override
	public void onPresentAd(MobclixFullScreenAdView adView) {
	}

	@Override
	public void onDismissAd(MobclixFullScreenAdView adView) {
	}

	@Override
	public String keywords() {
		// Fixed keywords and query string passed to the ad listener interface.
		return "guardbot,mobclix";
	}

	@Override
	public String query() {
		return "query";
	}
	
	void showAdd(Activity a, MobclixFullScreenAdViewListener r) {
		// Both parameters are ignored; the ad view created in onCreate loads and shows a
		// full-screen ad.
		fsAdView.requestAndDisplayAd();
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data); // Always call
                                                               // the superclass
                                                               // definition.
    }
}
