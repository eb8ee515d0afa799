/*
 * Launches MainActivity under Robolectric and checks what a user sees and what follows: the scan
 * screen and its result, the tip button's modes, the options menu and its dialogs, the lock-screen
 * receiver, the rate dialogs, the ad calls and the camera choice. Each test builds fresh
 * activities through launch() and writes settings into the application's default shared
 * preferences beforehand, so those values shape the next launch. Results are read through
 * Robolectric shadows of the looper, vibrator, media players, cameras, dialogs, toasts and log. Ad
 * calls leave no view behind, so they are counted from log lines by tag and message.
 */
package com.bralanor.scanner.fingerprint.phone.lock.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import com.google.android.gms.plus.PlusOneButton;
import com.startapp.android.publish.banner.Banner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Colour the scan button's text takes when the count reaches its target, which is the moment a
	 * release passes; scan tests poll for it before lifting the finger.
	 */
	private static final int YELLOW = Color.parseColor("#fff568");

	private final Application myApp = RuntimeEnvironment.getApplication();
	/**
	 * Same preferences the activity reads on launch, so a commit here before launch() decides what
	 * that activity sees.
	 */
	private final SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences(myApp);

	// launch

	@Test
	public void launchShowsTheScannerWithBannerCameraPreviewAndLoudMusic() {
		MainActivity activity = launch();
		assertEquals("SCAN READY", text(activity, R.id.widget));
		assertTrue(activity.findViewById(R.id.plus_one_button) instanceof PlusOneButton);
		// Banner and camera preview are added at runtime as the first child of their containers,
		// hence getChildAt(0).
		assertTrue(((ViewGroup) activity.findViewById(R.id.banner)).getChildAt(0) instanceof Banner);
		assertTrue(((ViewGroup) activity.findViewById(R.id.camera_preview)).getChildAt(0) instanceof CameraPreview);
		AudioManager audio = activity.getSystemService(AudioManager.class);
		// Launch is expected to raise the music stream to its maximum.
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	// scan

	@Test
	public void releasingOnTheTargetCountUnlocksAfterTheInterstitial() {
		// commit writes synchronously, so the value is stored before launch() reads it.
		myPrefs.edit().putInt(key(R.string.prefs_rounds_to_unlock), 1).commit();
		MainActivity activity = launch();
		touch(activity, MotionEvent.ACTION_DOWN);
		assertEquals("SCANNING", text(activity, R.id.widget));
		// Ticks arrive as work posted to the main looper, so the colour only changes while waitFor
		// idles it.
		waitFor(() -> textColor(activity) == YELLOW);
		touch(activity, MotionEvent.ACTION_UP);
		assertEquals("SCAN OK", text(activity, R.id.widget));
		assertEquals(Color.GREEN, textColor(activity));
		assertFalse(activity.isFinishing());
		// Unlocking waits on posted work: the activity is not finishing right after the release,
		// and one second of main-looper time lets it finish.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void releasingOnAnotherCountFailsAndReleasesTheEndedTickSound() {
		ArrayList<MediaPlayer> players = new ArrayList<>();
		// Every player reports a 100 ms duration with no preparation delay, so a tick sound ends
		// once the looper has run a second.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
		// Players are recorded in creation order, so players.get(0) is the first one the scan
		// made.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		MainActivity activity = launch();
		Vibrator vibrator = activity.getSystemService(Vibrator.class);
		touch(activity, MotionEvent.ACTION_DOWN);
		// the first tick of the three that the default asks for
		waitFor(() -> shadowOf(vibrator).getMilliseconds() == 100);
		// the tick sound ends before the denial sound starts
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// One tick against the default target of three, so the release comes on the wrong count.
		touch(activity, MotionEvent.ACTION_UP);
		assertEquals("SCAN FAILED", text(activity, R.id.widget));
		assertEquals(Color.RED, textColor(activity));
		// END is the state after release(), so the ended player was released rather than left
		// open.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
	}

	// prank mode

	@Test
	public void tipButtonCyclesAlwaysPassAlwaysFailAndTheRealCount() {
		myPrefs.edit().putInt(key(R.string.prefs_rounds_to_unlock), 5).commit();
		MainActivity activity = launch();
		ImageButton tip = activity.findViewById(R.id.tipBtn);
		// Each click moves one step along green, red, white and back to green; after four clicks
		// the green mode is active.
		for (int image : new int[] { R.drawable.green, R.drawable.red, R.drawable.white, R.drawable.green }) {
			tip.performClick();
			assertEquals(image, shadowOf(tip.getDrawable()).getCreatedFromResId());
		}
		touch(activity, MotionEvent.ACTION_DOWN);
		// Released at once, far short of five rounds, yet the scan passes, which only the green
		// mode explains.
		touch(activity, MotionEvent.ACTION_UP);
		assertEquals("SCAN OK", text(activity, R.id.widget));

		myPrefs.edit().putInt(key(R.string.prefs_rounds_to_unlock), 1).commit();
		// A new activity starts in the real-count mode, so two clicks reach red, and even
		// releasing on the target count of one then fails.
		MainActivity mean = launch();
		mean.findViewById(R.id.tipBtn).performClick();
		mean.findViewById(R.id.tipBtn).performClick();
		touch(mean, MotionEvent.ACTION_DOWN);
		waitFor(() -> textColor(mean) == YELLOW);
		touch(mean, MotionEvent.ACTION_UP);
		assertEquals("SCAN FAILED", text(mean, R.id.widget));
	}

	// options menu

	@Test
	public void numberOfScansStoresTheSeekBarPlusOneForTheNextLaunch() {
		MainActivity activity = launch();
		shadowOf(activity).clickMenuItem(R.id.menu_nrofscans);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Title shows the stored round count, three by default.
		assertEquals("Number of scans (3)", shadowOf(dialog).getTitle());
		((SeekBar) dialog.findViewById(R.id.seekBar1)).setProgress(4);
		// Stored value is the seek bar progress plus one: progress 4 stores 5, and the title
		// follows at once.
		assertEquals(5, myPrefs.getInt(key(R.string.prefs_rounds_to_unlock), 0));
		assertEquals("Number of scans (5)", shadowOf(dialog).getTitle());

		shadowOf(launch()).clickMenuItem(R.id.menu_nrofscans);
		// A new launch opens the dialog at the stored value minus one: 5 stored shows progress 4.
		assertEquals(4, ((SeekBar) ShadowDialog.getLatestDialog().findViewById(R.id.seekBar1)).getProgress());
	}

	@Test
	public void lockScreenCheckBoxStoresTheSettingAndRegistersTheUnlocker() {
		CheckBox box = lockScreenCheckBox(launch());
		Intent screenOn = new Intent(Intent.ACTION_SCREEN_ON);
		box.performClick();
		assertTrue(myPrefs.getBoolean(key(R.string.prefs_use_as_lockscreen), false));
		// The receiver is registered on the application, not the activity, so it outlives the
		// activity that registered it.
		assertTrue(shadowOf(myApp).hasReceiverForIntent(screenOn));
		box.performClick();
		assertFalse(myPrefs.getBoolean(key(R.string.prefs_use_as_lockscreen), true));
		assertFalse(shadowOf(myApp).hasReceiverForIntent(screenOn));
	}

	@Test
	public void unlockerStartsTheScannerInANewTaskOnlyWhileTheSettingIsOn() {
		lockScreenCheckBox(launch()).performClick();
		// Screen-on is expected to start the scanner with these three flags, user-present with
		// new-task alone.
		int screenOnFlags = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK;
		String[] actions = { Intent.ACTION_SCREEN_ON, Intent.ACTION_USER_PRESENT };
		int[] flags = { screenOnFlags, Intent.FLAG_ACTIVITY_NEW_TASK };
		for (int i = 0; i < actions.length; i++) {
			myApp.sendBroadcast(new Intent(actions[i]));
			// Broadcasts are delivered through the main looper, so it must idle before the start
			// is recorded.
			idle();
			Intent started = shadowOf(myApp).getNextStartedActivity();
			assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
			assertEquals(flags[i], started.getFlags());
		}
		// The receiver stays registered; only the setting goes off, and the receiver must then
		// start nothing.
		myPrefs.edit().putBoolean(key(R.string.prefs_use_as_lockscreen), false).commit();
		myApp.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		idle();
		assertNull(shadowOf(myApp).getNextStartedActivity());
	}

	@Test
	public void rateDialogLaterShowsAnAdAndShareOpensTheChooser() {
		MainActivity activity = launch();
		shadowOf(activity).clickMenuItem(R.id.item_rate);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Rate app", shadowOf(dialog).getTitle());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		// adsShown adds up both providers' calls, because the test does not fix which one serves.
		assertEquals(1, adsShown());

		shadowOf(activity).clickMenuItem(R.id.item_free_apps);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		idle();
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
		assertEquals(2, adsShown());
		// Sharing from the free-apps dialog does not count as rating.
		assertFalse(myPrefs.getBoolean(RADDialog.PREFS_GIVED_RATING, false));
	}

	@Test
	public void ratingOpensTheStoreAndThenTheMenuShowsAnAdInstead() {
		MainActivity activity = launch();
		Uri store = Uri.parse("market://details?id=" + activity.getPackageName());
		ResolveInfo storeApp = new ResolveInfo();
		storeApp.activityInfo = new ActivityInfo();
		storeApp.activityInfo.packageName = "store";
		storeApp.activityInfo.name = "store.Details";
		// Lets the market link resolve to an activity, so the positive button can open the store.
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, store), storeApp);

		shadowOf(activity).clickMenuItem(R.id.item_rate);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(store, shadowOf(activity).getNextStartedActivity().getData());
		assertTrue(myPrefs.getBoolean(RADDialog.PREFS_GIVED_RATING, false));

		shadowOf(activity).clickMenuItem(R.id.item_rate);
		// After rating, the menu builds no new rate dialog: the latest one is still the old
		// dialog, and an ad is shown instead.
		assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(1, adsShown());
	}

	// controls

	@Test
	public void shareOpensTheChooserWithTheAppsPackage() {
		MainActivity activity = launch();
		control(activity, "Share").performClick();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// The chooser wraps the share intent, whose text must carry the package name.
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(activity.getPackageName()));
	}

	@Test
	public void settingsOpensTheOptionsMenu() {
		MainActivity activity = launch();
		// windowsShowing counts root windows that contain this text; none do before the click.
		assertEquals(0, windowsShowing("Number of scans"));
		control(activity, "Settings").performClick();
		idle();
		assertEquals(1, windowsShowing("Number of scans"));
	}

	@Test
	public void backVibratesAndTheTwoAdProvidersTakeTurns() {
		MainActivity activity = launch();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		activity.dispatchKeyEvent(back);
		// The first press only vibrates, for 50 ms.
		assertEquals(50, shadowOf(activity.getSystemService(Vibrator.class)).getMilliseconds());
		activity.dispatchKeyEvent(back);
		// After two presses each provider has been asked exactly once, and back never finishes the
		// activity.
		assertEquals(1, logged("StartAppAd", "showAd"));
		assertEquals(1, logged("MobileCore", "showInterstitial"));
		assertFalse(activity.isFinishing());
	}

	// rate-on-launch dialog

	@Test
	public void rateDialogComesOnTheThirdLaunchAndUntilRated() {
		launch();
		launch();
		// The launch count carries across activity instances, so no dialog appears on the first
		// two launches.
		assertNull(ShadowDialog.getLatestDialog());
		launch();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Eye Scanner", ((TextView) dialog.findViewById(R.id.radDialogTitle)).getText().toString());
		ImageView icon = dialog.findViewById(R.id.imageViewIcon);
		assertEquals(R.drawable.ic_launcher, shadowOf(icon.getDrawable()).getCreatedFromResId());
		assertTrue(((TextView) dialog.findViewById(R.id.dialog_text)).getText().toString().contains("rate us"));
		dialog.findViewById(R.id.radDialogCloseIcon).performClick();
		// Closing by the icon dismisses the dialog without rating, so the fourth launch brings a
		// new one.
		assertFalse(dialog.isShowing());

		launch();
		Dialog again = ShadowDialog.getLatestDialog();
		assertTrue(again.isShowing() && again != dialog);
		again.findViewById(R.id.buttonDialog).performClick();
		assertFalse(again.isShowing());
		assertTrue(myPrefs.getBoolean(RADDialog.PREFS_GIVED_RATING, false));
		launch();
		// Once rated, launches build no dialog, and the latest is still the one from before.
		assertSame(again, ShadowDialog.getLatestDialog());
	}

	// camera

	@Test
	public void lastFrontCameraIsChosenAndPreviewedThenReleasedOnPause() {
		ShadowCamera.addCameraInfo(0, cameraInfo(Camera.CameraInfo.CAMERA_FACING_BACK));
		ShadowCamera.addCameraInfo(1, cameraInfo(Camera.CameraInfo.CAMERA_FACING_FRONT));
		ShadowCamera.addCameraInfo(2, cameraInfo(Camera.CameraInfo.CAMERA_FACING_FRONT));
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		// Two front cameras exist, and the one with the highest id is expected to be opened.
		assertEquals(2, ShadowCamera.getLastOpenedCameraId());
		Camera camera = CameraManager.getInstance().getCamera();
		SurfaceView preview = (SurfaceView) ((ViewGroup) controller.get().findViewById(R.id.camera_preview)).getChildAt(0);
		SurfaceHolder holder = preview.getHolder();
		// The shadow holder never fires its callbacks itself, so the test calls surfaceCreated on
		// each registered one, CameraPreview among them.
		for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		assertTrue(shadowOf(camera).isPreviewing());
		assertSame(holder, shadowOf(camera).getPreviewDisplay());

		controller.pause();
		// Pausing releases the camera and removes the preview view from its container.
		assertTrue(shadowOf(camera).isReleased());
		assertEquals(0, ((ViewGroup) controller.get().findViewById(R.id.camera_preview)).getChildCount());
	}

	@Test
	public void cameraZeroWithoutAFrontCameraOrWhenTheBackOneIsAsked() {
		ShadowCamera.addCameraInfo(0, cameraInfo(Camera.CameraInfo.CAMERA_FACING_BACK));
		ShadowCamera.addCameraInfo(1, cameraInfo(Camera.CameraInfo.CAMERA_FACING_FRONT));
		launch();
		assertEquals(1, CameraManager.getInstance().getCameraID());
		myPrefs.edit().putBoolean(key(R.string.prefs_use_back_camera), true).commit();
		launch();
		// The back-camera setting overrides an available front camera and selects id 0.
		assertEquals(0, CameraManager.getInstance().getCameraID());

		myPrefs.edit().putBoolean(key(R.string.prefs_use_back_camera), false).commit();
		launch();
		assertEquals(1, CameraManager.getInstance().getCameraID());
		// Re-adding id 1 as back-facing leaves no front camera, so id 0 is chosen again.
		ShadowCamera.addCameraInfo(1, cameraInfo(Camera.CameraInfo.CAMERA_FACING_BACK));
		launch();
		assertEquals(0, CameraManager.getInstance().getCameraID());
	}

	/** A camera that another app holds. */
	@Implements(Camera.class)
	public static class ShadowBusyCamera extends ShadowCamera {
		@Implementation
		protected static Camera open(int aCameraId) {
			// Every open attempt fails, as it would when another app holds the camera.
			throw new RuntimeException("camera in use");
		}
	}

	@Test
	@Config(shadows = ShadowBusyCamera.class)
	public void noCameraToastsAndFinishes() {
		MainActivity activity = launch();
		// Expected text matches the app's toast word for word.
		assertEquals("could not aquire camera", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}

	// helpers

	private MainActivity launch() {
		// setup() runs create, start, postCreate, resume and visible, so the activity is on screen
		// when returned.
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private void idle() {
		// Runs only tasks due at the current clock time; delayed work needs idleMainLooper with a
		// duration.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String key(int aKeyId) {
		return myApp.getString(aKeyId);
	}

	private String text(MainActivity aActivity, int aViewId) {
		return ((TextView) aActivity.findViewById(aViewId)).getText().toString();
	}

	private int textColor(MainActivity aActivity) {
		return ((Button) aActivity.findViewById(R.id.widget)).getCurrentTextColor();
	}

	private void touch(MainActivity aActivity, int aAction) {
		long now = SystemClock.uptimeMillis();
		// Down and event times are both now, at a point inside the fingerprint view; only the
		// action differs between calls.
		aActivity.findViewById(R.id.fingerprint).dispatchTouchEvent(MotionEvent.obtain(now, now, aAction, 10, 10, 0));
	}

	/** Runs what the tick thread posts until the condition holds, failing after 30 s. */
	private void waitFor(BooleanSupplier aCondition) {
		long end = System.nanoTime() + Duration.ofSeconds(30).toNanos();
		while (!aCondition.getAsBoolean()) {
			// Once the deadline passes the assertion fails with "timed out" and ends the loop.
			assertTrue("timed out", System.nanoTime() < end);
			idle();
			// Yielding lets the tick thread post before the next check.
			Thread.yield();
		}
	}

	private View control(MainActivity aActivity, String aText) {
		ArrayList<View> found = new ArrayList<>();
		aActivity.getWindow().getDecorView().findViewsWithText(found, aText, View.FIND_VIEWS_WITH_TEXT);
		// Returns the first match; with none, get(0) throws and the test fails.
		return found.get(0);
	}

	private int windowsShowing(String aText) {
		int windows = 0;
		for (String name : WindowManagerGlobal.getInstance().getViewRootNames()) {
			ArrayList<View> found = new ArrayList<>();
			WindowManagerGlobal.getInstance().getRootView(name).findViewsWithText(found, aText, View.FIND_VIEWS_WITH_TEXT);
			// Each window counts once, however many of its views carry the text.
			windows += found.isEmpty() ? 0 : 1;
		}
		return windows;
	}

	private CheckBox lockScreenCheckBox(MainActivity aActivity) {
		shadowOf(aActivity).clickMenuItem(R.id.menu_useaslockscreen);
		// The checkbox lives in the dialog that the menu item has just opened.
		return ShadowDialog.getLatestDialog().findViewById(R.id.checkBox1);
	}

	/** The stand-ins log each call, so this counts what the app asked of them. */
	private long logged(String aTag, String aMessage) {
		// Counts only exact message matches under that tag.
		return ShadowLog.getLogsForTag(aTag).stream().filter(l -> l.msg.equals(aMessage)).count();
	}

	private long adsShown() {
		// Sum of both providers' interstitial calls.
		return logged("StartAppAd", "showAd") + logged("MobileCore", "showInterstitial");
	}

	private Camera.CameraInfo cameraInfo(int aFacing) {
		// Only facing is set; the other fields keep their defaults.
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = aFacing;
		return info;
	}
}
