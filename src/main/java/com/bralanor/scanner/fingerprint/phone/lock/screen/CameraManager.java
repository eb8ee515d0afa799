/*
 * A process-wide singleton that picks a camera ID from a stored preference, opens that camera and
 * holds it until it is released. initCamera must run first: it records the activity used for
 * preferences and for finishing on failure, and sets myCameraID before openCamera reads it.
 * getCamera returns null before that and after releaseCamera.
 */
package com.bralanor.scanner.fingerprint.phone.lock.screen;

import android.app.Activity;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.preference.PreferenceManager;

public class CameraManager {
	
	private static CameraManager myInstance = null;
	private Activity myRelatedCameraActivity = null;
	
	private int myCameraID;
	private Camera myCamera = null;

	
	private CameraManager(){
	}
	
	public static CameraManager getInstance() {
		if (myInstance == null) {
			myInstance = new CameraManager();
		}
		return myInstance;
	}
	
	public void initCamera(Activity aActivity) {
		myRelatedCameraActivity = aActivity;
		
	    initCameraID();
	    myCamera = openCamera();
	    if (myCamera == null) {
	    	//no camera, no fun, abort stuff;
	    	myRelatedCameraActivity.finish();
	    }
	}
	
 	/**
 	 * With the back-camera preference unset, the loop keeps the last front-facing index it finds,
 	 * so cameras 0 back and 1 front give ID 1. With no front camera, or with the preference set,
 	 * ID 0 is used.
 	 */
 	private void initCameraID() {
 	    // check prefs for back camera
 	    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(myRelatedCameraActivity);
 	    
 	    boolean useBackCamera = prefs.getBoolean(myRelatedCameraActivity.getResources().getString(R.string.prefs_use_back_camera), false);
 	    if (!useBackCamera) {
 	    	boolean frontCameraAvailable = false;
 		    int numberOfCameras = Camera.getNumberOfCameras();
 		    for (int i = 0; i < numberOfCameras; i++) {
 		    	Camera.CameraInfo info = new Camera.CameraInfo();
 		    	Camera.getCameraInfo(i, info);
 		    	if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
 		    		//here we have it..
 		    		myCameraID = i;
 		    		frontCameraAvailable = true;
 		    	}
 		    }
 		    if (!frontCameraAvailable) {
 		    	//otherwise first camera (hopefully the back one?) =>
 		    	myCameraID = 0;
 		    }
 	    } else {
 	    	//requested back camera, look for 1st #
 	    	myCameraID = 0;
 	    }
 	}
 	
 	public int getCameraID() {
 		return myCameraID;
 	}

	/**
	 * Returns null instead of throwing when the camera cannot be opened, for example while another
	 * client holds it.
	 */
	public Camera openCamera() {
	    Camera _camera = null;
	    try {
	    	_camera = Camera.open(myCameraID);
	    } catch (Exception e) {
	    	e.printStackTrace();
	    }
	    return _camera;
	}

	public void releaseCamera()	{
	    if (myCamera != null) {
	    	myCamera.release();
	        myCamera = null;
	    }
	}

	public Camera getCamera() {
		return myCamera;
	}
}
