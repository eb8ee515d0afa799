/*
 * Starts MainActivity when the screen turns on or the user unlocks, but only while the lock-screen
 * option in the default shared preferences is enabled.
 */
package com.bralanor.scanner.fingerprint.phone.lock.screen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Unlocker extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences( context);
		// The preference key comes from a string resource, and a missing value counts as disabled.
		boolean useAsLockScreen = preferences.getBoolean( context.getResources().getString( R.string.prefs_use_as_lockscreen), false);
		
		if ( useAsLockScreen) {
			if ( intent.getAction().equals( Intent.ACTION_SCREEN_ON)) {
					// FLAG_ACTIVITY_NEW_TASK is required because a receiver's context is not an
					// activity, and CLEAR_TOP removes anything stacked above an existing
					// MainActivity.
					context.startActivity( new Intent( context, MainActivity.class).
												setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP). 
												addFlags( Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT). 
												addFlags( Intent.FLAG_ACTIVITY_NEW_TASK));
			}
			// Runs when the user is present, after the user has authenticated the device
			else if ( intent.getAction().equals( Intent.ACTION_USER_PRESENT)) {
				// Only NEW_TASK is set here, so activities above MainActivity are not cleared.
				context.startActivity( new Intent( context, MainActivity.class).setFlags( Intent.FLAG_ACTIVITY_NEW_TASK)); 
			}
		}
	}
}
