package com.ironsource.mobilcore;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the MobileCore ad SDK, which no registry here serves. It shows no ads; each call
 * logs its name, and an interstitial tells its callback at once that it is closed.
 */
public class MobileCore {

	private static final String TAG = "MobileCore";

	public enum LOG_TYPE { PRODUCTION }

	public enum AD_UNITS { INTERSTITIAL, STICKEEZ }

	public static void init(Activity aActivity, String aDevHash, LOG_TYPE aLogType, AD_UNITS... aAdUnits) {
		Log.i(TAG, "init");
	}

	public static void showInterstitial(Activity aActivity, CallbackResponse aCallback) {
		Log.i(TAG, "showInterstitial");
		if (aCallback != null) {
			aCallback.onConfirmation(CallbackResponse.TYPE.AD_CLOSED);
		}
	}
}
