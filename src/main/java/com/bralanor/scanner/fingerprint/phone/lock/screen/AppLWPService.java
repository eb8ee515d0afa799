/*
 * A live wallpaper service whose engine paints one bitmap resource stretched to the current
 * surface size. The engine redraws when the surface reports new dimensions and whenever it becomes
 * visible. screenWidth and screenHeight are set only by onSurfaceChanged, so draw uses whatever
 * size was last reported. The lifecycle callbacks also clear pending mUpdateDisplay callbacks from
 * the engine's handler.
 */
package com.bralanor.scanner.fingerprint.phone.lock.screen;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

public class AppLWPService extends WallpaperService {
	
	@Override
	public Engine onCreateEngine() {
		return new LWPEngine();
	}

	private class LWPEngine extends Engine {

	    private final Handler mHandler = new Handler();

	    private final Runnable mUpdateDisplay = new Runnable() {
	     @Override
	     public void run() {
	          draw();
	     }
	    }; 
	    
	    private int screenWidth;
	    private int screenHeight;

	    private LWPEngine() {

	    }

		/**
		 * Locks the canvas, scales the whole decoded bitmap into a rectangle from the origin to
		 * the last reported size, and posts it. The finally block unlocks only when a canvas was
		 * obtained, because lockCanvas returns null while the surface is not ready.
		 */
		private void draw() {
		    final SurfaceHolder holder = getSurfaceHolder();
		    Canvas canvas = null;
		    try {
		    	canvas = holder.lockCanvas();
		        if (canvas != null) {
		            Paint paint = new Paint();
		        	Bitmap background = BitmapFactory.decodeResource(getResources(), R.drawable.bkgd);
		        	Rect destination = new Rect(0, 0, screenWidth, screenHeight);
		        	canvas.drawBitmap(background, null, destination, paint);
		        }
		     } finally {
		        if (canvas != null) {
		        	holder.unlockCanvasAndPost(canvas);
		        }
		     }
		     mHandler.removeCallbacks(mUpdateDisplay);
		}

	    @Override
	    public void onVisibilityChanged(boolean visible) {
	        if (visible) {
	            draw();
	        } else {
	            mHandler.removeCallbacks(mUpdateDisplay);
	        }
	    }

	    @Override
	    public void onSurfaceChanged(SurfaceHolder holder, int format, int width,
	    int height) {
	    	this.screenWidth = width;
	    	this.screenHeight = height;
	        draw();
	    }


	    @Override
	    public void onSurfaceDestroyed(SurfaceHolder holder) {
	        super.onSurfaceDestroyed(holder);
	        mHandler.removeCallbacks(mUpdateDisplay);
	    }

	    @Override
	    public void onDestroy() {
	        super.onDestroy();
	        mHandler.removeCallbacks(mUpdateDisplay);
	    }
	}
	
}
