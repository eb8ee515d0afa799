package com.startapp.android.publish;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the StartApp ad SDK, which no registry here serves. It shows no ads; each call
 * only logs its name.
 */
public class StartAppSDK {

	public static void init(Activity aActivity, String aDevId, String aAppId, boolean aReturnAds) {
		Log.i("StartAppSDK", "init");
	}
}
