package com.bralanor.scanner.fingerprint.phone.lock.screen;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app with Robolectric as its host: MainActivity goes through create, start, resume and
 * visible, its window is drawn into target/screen.png, and the texts it shows are printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		View screen = Robolectric.setupActivity(MainActivity.class).getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		printTexts(screen);
	}

	private void printTexts(View aView) {
		if (aView instanceof TextView) {
			System.out.println(((TextView) aView).getText());
		} else if (aView instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) aView).getChildCount(); i++) {
				printTexts(((ViewGroup) aView).getChildAt(i));
			}
		}
	}
}
