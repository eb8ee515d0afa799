package com.google.android.gms.plus;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

/**
 * Stand-in for the Google +1 button, which no registry here serves: an empty view that the layout
 * inflates, with no sign-in behind it.
 */
public class PlusOneButton extends View {

	public PlusOneButton(Context aContext, AttributeSet aAttrs) {
		super(aContext, aAttrs);
	}

	public void initialize(String aUrl, int aActivityRequestCode) {
		Log.i("PlusOneButton", "initialize " + aUrl);
	}
}
