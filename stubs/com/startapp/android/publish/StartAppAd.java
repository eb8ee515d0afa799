package com.startapp.android.publish;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/**
 * Stand-in for the StartApp interstitial, splash and slider ads, which no registry here serves. It
 * shows no ads; each call only logs its name.
 */
public class StartAppAd {

	private static final String TAG = "StartAppAd";

	public StartAppAd(Context aContext) {
		Log.i(TAG, "new StartAppAd");
	}

	public static void showSplash(Activity aActivity, Bundle aSavedInstanceState) {
		Log.i(TAG, "showSplash");
	}

	public static void showSlider(Activity aActivity) {
		Log.i(TAG, "showSlider");
	}

	public void onResume() {
		Log.i(TAG, "onResume");
	}

	public void onPause() {
		Log.i(TAG, "onPause");
	}

	public void showAd() {
		Log.i(TAG, "showAd");
	}

	public void loadAd() {
		Log.i(TAG, "loadAd");
	}
}
