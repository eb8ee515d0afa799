/*
 * Shows a rate-the-app dialog only after the app has been launched enough times, keeping the
 * launch count and a rated flag in the default shared preferences. Once the count reaches
 * showOnLaunchNr, the rated flag decides between leaving the screen (finish or show ads) and
 * building the dialog. The dialog is kept in a static field, so a later call can dismiss one that
 * is still open. The rate button opens the store page and sets the flag, which stops the dialog
 * for good; the close icon leaves the flag unset.
 */
package com.bralanor.scanner.fingerprint.phone.lock.screen;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.method.ScrollingMovementMethod;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class RADDialog {
	public static final String PREFS_GIVED_RATING = "prefsgivedrating";
	public static final String PREFS_LAUNCH_NR = "PREFS_LAUNCH_NR";
	/**
	 * Shared across calls and read by both click listeners; each call that builds a dialog
	 * replaces it.
	 */
	private static Dialog radDialog = null;

	// Counts app launches and shows the rating dialog once the app has been
	// started "showOnLaunchNr" times, unless the user already gave a rating.
	public static void showRADDialog( final MainActivity act, boolean showAds,
			final boolean exitApp, int showOnLaunchNr) {

		if ( radDialog != null && radDialog.isShowing()) {
			radDialog.dismiss();
		}

		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(act);
		// A missing counter reads as 1. With showOnLaunchNr 3, the first two calls store 2 and 3,
		// and the third call reaches the else branch; after that the counter is no longer written.
		int appLaunches = preferences.getInt(PREFS_LAUNCH_NR, 1);

		if (appLaunches < showOnLaunchNr) {
			appLaunches++;
			SharedPreferences.Editor prefsEditor = preferences.edit();
			prefsEditor.putInt(PREFS_LAUNCH_NR, appLaunches);
			prefsEditor.commit();
		} else {
			// Check if give the rating
			boolean givedRating = preferences.getBoolean(PREFS_GIVED_RATING,
					false);

			if (givedRating) {
				if (exitApp) {
					act.finish();
				} else if (showAds) {
					act.showAds();
				}
			} else {
				radDialog = new Dialog(new ContextThemeWrapper(act,
						android.R.style.Theme_Dialog));

				final SharedPreferences.Editor prefsEditor = preferences
						.edit();
				
				
				radDialog.setContentView( R.layout.rad_dialog);
				// Back presses and outside taps are disabled, so only the close icon or the rate
				// button can close the dialog.
				radDialog.setCancelable(false);
				radDialog.setCanceledOnTouchOutside(false);
				radDialog.getWindow().getAttributes().dimAmount = 0.6f;

				radDialog.getWindow().setBackgroundDrawable(
						new ColorDrawable(android.graphics.Color.TRANSPARENT));

				
				TextView dialog_title = (TextView) radDialog.findViewById(R.id.radDialogTitle);
				dialog_title.setText( "Eye Scanner");
				
				ImageView imageViewIcon = (ImageView) radDialog.findViewById(R.id.imageViewIcon);
				imageViewIcon.setImageDrawable( act.getResources().getDrawable(R.drawable.ic_launcher));
				
				TextView dialog_text = (TextView) radDialog.findViewById(R.id.dialog_text);
				dialog_text.setMovementMethod(new ScrollingMovementMethod());
				dialog_text.setText("If you enjoy using our free app please take a moment to rate us on Google Play and press the google +1 button.\nCheers!");
				
				
				radDialog.show();

				ImageView radDialogCloseIcon = (ImageView) radDialog.findViewById(R.id.radDialogCloseIcon);
				radDialogCloseIcon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The rated flag stays false here, so the dialog appears again on the next
						// call that reaches the threshold.
						radDialog.cancel();
						if (exitApp) {
							act.finish();
						}
					}
				});

				Button buttonDialog = (Button) radDialog .findViewById(R.id.buttonDialog);
				buttonDialog.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							Intent intent = new Intent( Intent.ACTION_VIEW);
							intent.setData(Uri.parse("market://details?id="+ act.getApplicationContext() .getPackageName()));
						
							if( intent.resolveActivity(act.getPackageManager()) != null) {
								act.startActivity( intent);
							} 
							
							// The flag is set even when no app can handle the market link. If
							// parsing or starting the activity throws, this is skipped and ads are
							// shown instead.
							prefsEditor.putBoolean(PREFS_GIVED_RATING, true);
							prefsEditor.commit();
						
						} catch (Exception e) {
							e.printStackTrace();
							act.showAds();
						}
						radDialog.cancel();
						if (exitApp) {
							act.finish();
						}
					}
				});

			}
		}
	}
}
