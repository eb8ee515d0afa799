package com.bralanor.scanner.fingerprint.phone.lock.screen;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Shows the camera's live picture. The camera gets the surface and starts its preview once the
 * surface exists, restarts it when the surface changes size, and stops it when the surface goes.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

	private Camera myCamera;

	public CameraPreview(Context aContext, Camera aCamera) {
		super(aContext);
		myCamera = aCamera;
		getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder aHolder) {
		startPreview(aHolder);
	}

	@Override
	public void surfaceChanged(SurfaceHolder aHolder, int aFormat, int aWidth, int aHeight) {
		surfaceDestroyed(aHolder);
		startPreview(aHolder);
	}

	/**
	 * MainActivity releases the camera before it removes this view, and a released camera throws.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder aHolder) {
		try {
			myCamera.stopPreview();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void startPreview(SurfaceHolder aHolder) {
		try {
			myCamera.setPreviewDisplay(aHolder);
			myCamera.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
