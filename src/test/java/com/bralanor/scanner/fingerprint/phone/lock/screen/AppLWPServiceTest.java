/*
 * Drives one AppLWPService engine through a surface change, being shown and hidden, losing its
 * surface and being destroyed, in that order; the test passes when none of these calls throws.
 */
package com.bralanor.scanner.fingerprint.phone.lock.screen;

import android.graphics.PixelFormat;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppLWPServiceTest {

	/** Robolectric gives the engine no canvas to draw on, so the calls must only go through. */
	@Test
	public void engineTakesItsSurfaceVisibilityAndDestroyCalls() {
		// setupService creates the service and runs its onCreate before the engine is built from
		// it.
		WallpaperService.Engine engine = Robolectric.setupService(AppLWPService.class).onCreateEngine();
		SurfaceHolder holder = engine.getSurfaceHolder();
		engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, 320, 470);
		engine.onVisibilityChanged(true);
		engine.onVisibilityChanged(false);
		engine.onSurfaceDestroyed(holder);
		engine.onDestroy();
	}
}
