package com.startapp.android.publish.banner;

import android.content.Context;
import android.util.Log;
import android.view.View;

/**
 * Stand-in for the StartApp banner, which no registry here serves: an empty view that shows no ad.
 */
public class Banner extends View {

	public Banner(Context aContext) {
		super(aContext);
		Log.i("Banner", "new Banner");
	}
}
