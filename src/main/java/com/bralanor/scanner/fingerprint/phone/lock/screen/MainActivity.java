/*
 * Runs an imitation fingerprint scan: a press-and-hold button over a live camera preview. Pressing
 * starts a thread that ticks once a second and sends arg1 codes to infoTextColorUpdateHandler,
 * which plays sound, vibrates and recolours the labels on the main thread. Releasing stops the
 * thread and compares the tick count with roundsToUnlock, then either shows success and finishes
 * or shows failure. The camera is taken in onResume and given back in onPause through the
 * CameraManager singleton. Menu dialogs store the tick target and a lock-screen flag in default
 * shared preferences, and the back, share and rating actions show ads.
 */
package com.bralanor.scanner.fingerprint.phone.lock.screen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.plus.PlusOneButton;
import com.ironsource.mobilcore.CallbackResponse;
import com.ironsource.mobilcore.MobileCore;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;
import com.startapp.android.publish.banner.Banner;

public class MainActivity extends Activity {

	private static final String APPURL = "https://play.google.com/store/apps/details?id=com.bralanor.scanner.fingerprint.phone.lock.screen";
	private static final String PREFS_GIVED_RATING = "prefsgivedrating";
	/**
	 * Static, so the alternation between the two ad providers in showAds carries over across
	 * activity instances within the process.
	 */
	private static boolean adsFlag=true;
	private AudioManager amanager;
	/**
	 * Loop condition for the tick thread. It is written on the main thread and read by the tick
	 * thread, and it is set false before each interrupt so the loop exits at its next check.
	 */
	private boolean runTickTimer = false;
	/**
	 * The required hold length in one-second ticks. It is loaded from preferences in onCreate and
	 * set by the seek bar as progress + 1.
	 */
	private int roundsToUnlock = 3;
	private SharedPreferences preferences;
	private Vibrator myVibrator;
	private Unlocker myUnlocker = new Unlocker();
	private FrameLayout myCameraPreviewLayout;
	private CameraPreview myCameraPreview;
	private TextView textInfo;
	private Button widget;
	private ImageButton fingerprint;
	private LinearLayout banner;
	private StartAppAd startAppAd = new StartAppAd(this);
	private ImageButton tipBtn;
	/**
	 * Cycles 0, 1, 2 through forceUnlockClicked. In stopTickTimer, 1 and 2 replace the counted
	 * ticks to force a match or a mismatch, and 0 keeps the real count.
	 */
	private int forceUnlock = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Ad setup, layout inflation and the plus-one button lookup share one try block, so an
		// exception there skips the rest of that block but not the preference and view setup
		// below.
		try {
			MobileCore.init(this, "YOUR_MOBILECORE_DEV_HASH", MobileCore.LOG_TYPE.PRODUCTION,
					MobileCore.AD_UNITS.INTERSTITIAL, MobileCore.AD_UNITS.STICKEEZ );
			StartAppSDK.init(this, "YOUR_STARTAPP_DEV_ID", "YOUR_STARTAPP_APP_ID", true);
			StartAppAd.showSplash(this, savedInstanceState); 
			setContentView(R.layout.activity_main);
		    StartAppAd.showSlider(this);
			banner = (LinearLayout) findViewById(R.id.banner);
			Banner startAppBanner = new Banner(this);
			LinearLayout.LayoutParams bannerParameters =
			        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
			        LinearLayout.LayoutParams.WRAP_CONTENT);

			banner.addView(startAppBanner, bannerParameters);
			mPlusOneButton = (PlusOneButton) findViewById(R.id.plus_one_button);
			RADDialog.showRADDialog(MainActivity.this, false, false, 3);
		} catch (Exception e) {
			e.printStackTrace();
		} 
		preferences = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
		// Defaults to 3 ticks when nothing has been stored yet.
		roundsToUnlock = preferences.getInt(getResources().getString(R.string.prefs_rounds_to_unlock), 3);
	    // set media volume to maximum
		amanager= (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		amanager.setStreamVolume(AudioManager.STREAM_MUSIC,
		amanager.getStreamMaxVolume(AudioManager.STREAM_MUSIC),0);
		// Makes the hardware volume keys adjust that same music stream while this activity is in
		// front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

	    myVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
	    myCameraPreviewLayout = (FrameLayout) findViewById(R.id.camera_preview);
	    widget = (Button) findViewById(R.id.widget);
	    textInfo = (TextView) findViewById(R.id.textView1);
	    fingerprint = (ImageButton) findViewById(R.id.fingerprint);
	    tipBtn = (ImageButton) findViewById(R.id.tipBtn);
	    // Only ACTION_DOWN and ACTION_UP are acted on. Returning true for every event keeps the
	    // gesture on this button, so the matching ACTION_UP arrives.
	    fingerprint.setOnTouchListener(new View.OnTouchListener() {
			
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN) {
					startTickTimer();
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					stopTickTimer();
				}
				return true;
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		startAppAd.onResume();
		mPlusOneButton.initialize(APPURL, 0);
		
		// setup camera and preview
		try {
			// initCamera may already call finish when no camera opens; the null check below then
			// also shows a toast. The preview is rotated by 90 degrees.
			CameraManager.getInstance().initCamera(this);
			Camera camera = CameraManager.getInstance().getCamera();
	          if (camera != null) {
	              camera.setDisplayOrientation(90);
	              myCameraPreview = new CameraPreview(MainActivity.this, CameraManager.getInstance().getCamera());
	              // A new preview view is created on each resume and removed again in onPause.
	              myCameraPreviewLayout.addView(myCameraPreview);
	          } else {
	        	 Toast.makeText(MainActivity.this, "could not aquire camera", Toast.LENGTH_SHORT).show();
	        	 finish();
	          }
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(MainActivity.this, "could not aquire camera", Toast.LENGTH_SHORT).show();
			finish();
		}
	}
	
	@Override
	protected void onPause() {
		// Releases the camera before the preview is dropped, so the camera is free while the
		// activity is paused. Any playing sound is also stopped.
		CameraManager.getInstance().releaseCamera();
	    myCameraPreviewLayout.removeView(myCameraPreview);
	    myCameraPreview = null;
		stopSound();
		super.onPause();
		startAppAd.onPause();
	}
	
	private Thread tickTimer;
	private int rounds = 0;
	private MediaPlayer mp;
	private PlusOneButton mPlusOneButton;
	
	/**
	 * Stops and releases the previous player first, so only one sound plays at a time.
	 * MediaPlayer.create returns null on failure, and the resulting exception from start is
	 * caught.
	 */
	public void play(int rawID){
		try {
			stopSound();
			mp = MediaPlayer.create(MainActivity.this, rawID);
			mp.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The field is nulled both on the normal path and when stop, reset or release throws, so later
	 * calls never reuse that instance.
	 */
	public void stopSound(){
		try {
			if (mp != null) {
				if (mp.isPlaying()) {
					mp.stop();
				}
				mp.reset();
				mp.release();
				mp = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			mp = null;
		}
	}
	
	/**
	 * When an earlier thread is still referenced, it is stopped and the counter and labels are
	 * reset before the new run starts.
	 */
	private void startTickTimer() {
		if (tickTimer != null) {
			if (tickTimer.isAlive()) {
				runTickTimer = false;
				tickTimer.interrupt();
			}
			rounds = 0;
			widget.setText("SCAN READY");
			widget.setTextColor(Color.parseColor("#ffffff"));
			textInfo.setText("Press this button to scan");
			textInfo.setTextColor(Color.parseColor("#ffffff"));
			fingerprint.setImageResource(R.drawable.white);
			tickTimer = null;
		}
		runTickTimer = true;
		widget.setText("SCANNING");
		widget.setTextColor(Color.parseColor("#ffffff"));
		textInfo.setText("Please wait... scanning in progress");
		textInfo.setTextColor(Color.parseColor("#ffffff"));
		fingerprint.setImageResource(R.drawable.white);
		this.tickTimer = new Thread(new Runnable(){
			public void run(){
				// Each pass counts a tick and sends arg1 3 (sound and vibration). On the tick that
				// equals roundsToUnlock it then sends 0 (yellow labels), and on any other tick it
				// sends 1 (white). With roundsToUnlock 3, ticks fall at about 0 s, 1 s and 2 s, so
				// the labels turn yellow at about 2 s and stay yellow only until the fourth tick.
				while (runTickTimer) {
					rounds++;
		            Message msg = Message.obtain();
		            msg.arg1 = 3;
		            infoTextColorUpdateHandler.sendMessage(msg);
		            if (rounds == roundsToUnlock) {
		            	Message msg0 = Message.obtain();
			            msg0.arg1 = 0;
			            infoTextColorUpdateHandler.sendMessage(msg0);
		            } else {
			            Message msg1 = Message.obtain();
			            msg1.arg1 = 1;
			            infoTextColorUpdateHandler.sendMessage(msg1);
		            }
					// Ticks 1 to 9 each sleep one second. The tenth tick shows the failure labels,
					// queues the denied sound and ends the thread, leaving rounds at 10 for
					// stopTickTimer to judge.
					if(rounds < 10) {
						//normal tick, 1 sec each, at most 10 ticks
						try {
							// An interrupt from either timer method cuts the sleep short.
							// runTickTimer is already false by then, so the loop ends at its next
							// check.
							Thread.sleep(1000);
						} catch (InterruptedException e) {
						}
					}else {
						Message msg2 = Message.obtain();
						msg2.arg1 = 2;
						infoTextColorUpdateHandler.sendMessage(msg2);
						// Played on the main thread, after the tick sound, which shares the player.
						infoTextColorUpdateHandler.post(new Runnable() {
							public void run() {
								play(R.raw.denied);
							}
						});
						break;
					}
				}
			}
		});
		tickTimer.start();
	}
	
	/**
	 * Judges the press by the ticks counted so far. With roundsToUnlock 3, only a release after
	 * the third tick and before the fourth succeeds.
	 */
	protected void stopTickTimer() {
		if (tickTimer != null) {
			if (tickTimer.isAlive()) {
				runTickTimer = false;
				tickTimer.interrupt();
			}
			tickTimer = null;
		}
		
		// forceUnlock 1 sets the count to roundsToUnlock so the match below succeeds. forceUnlock
		// 2 sets it to 999, so the failure branch runs for any smaller roundsToUnlock.
		if (forceUnlock == 1) {
			// its a lie, they are smart, lets relent them
			rounds = roundsToUnlock;
		} else if (forceUnlock == 2) {
			// lets be mean, and lock them forever
			rounds = 999;
		}
	
		// Success shows green labels, then after one second shows an interstitial whose
		// confirmation callback finishes the activity.
		if (rounds == roundsToUnlock) {
			widget.setText("SCAN OK");
			widget.setTextColor(Color.parseColor("#00ff00"));
			fingerprint.setImageResource(R.drawable.green);
			textInfo.setText("Unlocking phone now");
			textInfo.setTextColor(Color.parseColor("#00ff00"));
			this.infoTextColorUpdateHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					MobileCore.showInterstitial(MainActivity.this, new CallbackResponse() {

						@Override
						public void onConfirmation(CallbackResponse.TYPE arg0) {
							finish();
						}
					});
					
				}
			}, 1000);

		}
		
		// On success rounds equals roundsToUnlock and is left as it is. Any other count plays the
		// denied sound, shows red labels and zeroes rounds for the next press.
		if (rounds > 10 || rounds != roundsToUnlock) {
			play(R.raw.denied);
			widget.setText("SCAN FAILED");
			widget.setTextColor(Color.parseColor("#ff0000"));
			textInfo.setText("Please try again");
			textInfo.setTextColor(Color.parseColor("#ff0000"));
			fingerprint.setImageResource(R.drawable.red);
			rounds = 0;
		}
	}

	
	/**
	 * The tip button image mirrors the mode: green for forced success, red for forced failure,
	 * white for counted ticks.
	 */
	public void forceUnlockClicked(View v) {
		// just toggle from smart (forceUnlock = 0) to relenting (forceUnlock = 1) to mean (forceUnlock = 2)
		if (forceUnlock == 0) {
			forceUnlock = 1;
			tipBtn.setImageResource(R.drawable.green);
		} else if (forceUnlock == 1) {
			forceUnlock = 2;
			tipBtn.setImageResource(R.drawable.red);
		} else if (forceUnlock == 2) {
			forceUnlock = 0;
			tipBtn.setImageResource(R.drawable.white);
		}
	}
	
	public void settingsClicked(View v) {
		openOptionsMenu();
	}
	
	public void shareClick(View v) {
		vibrate();
		MobileCore.showInterstitial(this, null);
		shareApp();
	}
		
	/**
	 * Opens a chooser for a plain-text message with the app name as subject and a store link built
	 * from the package name. Any exception while starting it is ignored.
	 */
	private void shareApp() {
		vibrate();
		try {
			Intent sharingIntent = new Intent(Intent.ACTION_SEND);
			sharingIntent.setType("text/plain");
			sharingIntent.putExtra(Intent.EXTRA_SUBJECT,
					getResources().getString(R.string.app_name));
			String shareBody = "Hey, check out this cool app: https://market.android.com/details?id="
					+ MainActivity.this.getApplicationContext()
							.getPackageName();
			sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
			startActivity(Intent.createChooser(sharingIntent, "Share via"));
		} catch (Exception e) {

		}
	}
	
	public void vibrate() {
		try {
			myVibrator.vibrate(50);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Created while the activity is being built on the main thread, so its messages run there and
	 * may touch views. arg1 selects the action: 0 gives yellow scanning labels, 1 white scanning
	 * labels, 2 red failure labels, and 3 the tick sound plus a 100 ms vibration.
	 */
	public Handler infoTextColorUpdateHandler = new Handler() {
	    @Override
	    public void handleMessage(Message msg) {
	        super.handleMessage(msg);
	        if (msg.arg1 == 0) {
				widget.setText("SCANNING");
				widget.setTextColor(Color.parseColor("#fff568"));
				textInfo.setText("Please wait... scanning in progress");
				textInfo.setTextColor(Color.parseColor("#fff568"));
				fingerprint.setImageResource(R.drawable.white);
	        } else if (msg.arg1 == 1) {
				widget.setText("SCANNING");
				widget.setTextColor(Color.parseColor("#ffffff"));
				textInfo.setText("Please wait... scanning in progress");
				textInfo.setTextColor(Color.parseColor("#ffffff"));
				fingerprint.setImageResource(R.drawable.white);
	        } else if (msg.arg1 == 2) {
				widget.setText("SCAN FAILED");
				widget.setTextColor(Color.parseColor("#ff0000"));
				textInfo.setText("Please try again");
				textInfo.setTextColor(Color.parseColor("#ff0000"));
				fingerprint.setImageResource(R.drawable.red);
	        } else if (msg.arg1 == 3) {
	        	play(R.raw.dot);
	        	myVibrator.vibrate(100); 
	        }
	    }
	};
	 
	/**
	 * Saves roundsToUnlock again and unregisters the lock-screen receiver. The
	 * IllegalArgumentException thrown when the receiver was never registered is caught.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		SharedPreferences.Editor prefsEditor = preferences.edit();
		prefsEditor.putInt(getResources().getString(R.string.prefs_rounds_to_unlock), roundsToUnlock);
		prefsEditor.commit();
		
		try {
	         unregisterReceiver(myUnlocker);
	     }
		catch (IllegalArgumentException e) {
	        System.out.println("Receiver is already unregistered!");
	     }
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.options_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
		case R.id.menu_nrofscans:
			// setup a dialog
			final Dialog dialog = new Dialog(this);
			dialog.setContentView(R.layout.round_setter);
			dialog.setTitle("Number of scans"+" (" + roundsToUnlock + ")");
			SeekBar sb = (SeekBar) dialog.findViewById(R.id.seekBar1);
			// The seek bar is zero-based, so progress p maps to p + 1 ticks. Progress 2 gives 3
			// ticks; each change is saved at once and shown in the dialog title.
			sb.setProgress(roundsToUnlock-1);

			sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){

				@Override
				public void onStopTrackingTouch(SeekBar arg0) {
				}

				@Override
				public void onStartTrackingTouch(SeekBar arg0) {
				}

				@Override
				public void onProgressChanged(SeekBar arg0, int progress, boolean arg2) {
					roundsToUnlock = progress+1;
					SharedPreferences.Editor prefsEditor = preferences.edit();
					prefsEditor.putInt(getResources().getString(R.string.prefs_rounds_to_unlock), roundsToUnlock);
					prefsEditor.commit();
					
					dialog.setTitle("Number of scans"+" (" + roundsToUnlock + ")");
				}
			});
			dialog.show();
			result = true;
			break;
			
		case R.id.menu_useaslockscreen:
			// setup a dialog
			final Dialog lockScreenDialog = new Dialog(this);
			lockScreenDialog.setContentView(R.layout.lock_check);
			lockScreenDialog.setTitle("Use as lockscreen");
			((CheckBox)lockScreenDialog.findViewById(R.id.checkBox1)).setChecked(preferences.getBoolean(getResources().getString(R.string.prefs_use_as_lockscreen), false));
			((CheckBox)lockScreenDialog.findViewById(R.id.checkBox1)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					SharedPreferences.Editor prefsEditor = preferences.edit();
		            prefsEditor.putBoolean(getResources().getString(R.string.prefs_use_as_lockscreen), isChecked);
		            prefsEditor.commit();
		            if (isChecked) {
			            IntentFilter filter=new IntentFilter(Intent.ACTION_SCREEN_ON);
						filter.addAction(Intent.ACTION_USER_PRESENT);
						toggleReceiver();
		            } else {
		            	//unregister receiver
		            	try {
		       	         toggleReceiver();
		       	     }
		            	catch (IllegalArgumentException e) {
		       	     }
		            }
				}
			});
			lockScreenDialog.show();
			result = true;
			break;
		case R.id.item_rate:
			rateApp();
			result = true;
			break;
		case R.id.item_free_apps:
			rateApp();
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}
	
	/**
	 * Once the Rate app button has been pressed, later calls skip the dialog and go straight to
	 * showAds. The flag is saved even when no app resolves the market URI, but not when an
	 * exception is thrown first.
	 */
	private void rateApp() {
		vibrate();
		if (preferences.getBoolean(PREFS_GIVED_RATING, false)) {
			showAds();
		} else {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
	 
			alertDialogBuilder.setTitle("Rate app");
	 
			alertDialogBuilder
				.setMessage("Hey, if u like this app please consider rating us and click the plus one button. Thanks !")
				.setPositiveButton("Rate app",new DialogInterface.OnClickListener() { 
					public void onClick(DialogInterface dialog, int id) {
						try {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setData(Uri.parse("market://details?id=" + MainActivity.this.getApplicationContext().getPackageName()));
							if (intent.resolveActivity(getPackageManager()) != null) {
							    startActivity(intent);
							}
							SharedPreferences.Editor prefsEditor = preferences.edit();
							prefsEditor.putBoolean(PREFS_GIVED_RATING, true);
							prefsEditor.commit();
						} catch (Exception e) {
							e.printStackTrace();
							showAds();
						}
					}
			  })
			.setNegativeButton("Later",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					showAds();
					dialog.cancel();
				}
			})
			.setNeutralButton("Share app",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					shareApp();
					showAds();
					dialog.cancel();
				}
			});
			 
			AlertDialog alertDialog = alertDialogBuilder.create();
	 
			alertDialog.show();
		}
	}
	
	/**
	 * Registers myUnlocker for screen-on and user-present broadcasts when the lock-screen
	 * preference is true, and unregisters it otherwise. Unregistering a receiver that is not
	 * registered throws IllegalArgumentException, which is caught.
	 */
	private void toggleReceiver() {
		if (preferences.getBoolean(getResources().getString(R.string.prefs_use_as_lockscreen), false)) {
			IntentFilter filter=new IntentFilter(Intent.ACTION_SCREEN_ON);
			filter.addAction(Intent.ACTION_USER_PRESENT);
			try {
		        registerReceiver(myUnlocker, filter);
		     }
			catch (Exception e) {
				e.printStackTrace();
		     }
		} else {
			try {
		         unregisterReceiver(myUnlocker);
		     }
			catch (IllegalArgumentException e) {
		        System.out.println("Receiver is already unregistered!");
		     }
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is routed to onBackPressed. That override shows an ad without calling super, so the
		// back key does not close this activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		vibrate();
		showAds();
	}

	/**
	 * Alternates on each call through the static adsFlag: one call shows and then reloads the
	 * StartAppAd, the next shows a MobileCore interstitial.
	 */
	public void showAds() {
		if (adsFlag) {
			adsFlag = false;
			startAppAd.showAd();
			startAppAd.loadAd();
		} else {
			adsFlag=true;
			MobileCore.showInterstitial(this, null);
		}
	}
}
