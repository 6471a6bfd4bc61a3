/*
 * Persists the device identifier in the private app_data SharedPreferences through one lazily
 * created, double-checked singleton.
 */
package com.quaviro.starpic.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.quaviro.starpic.StarpicApp;

/**
 * 文件存储.
 */
public class FileController {
	private static final String PREFS_APP = "app_data";

	private static final String DEVICE_ID = "device_id";

	private static FileController mInstance;

	private SharedPreferences mPreferences;

	private FileController() {
		mPreferences = StarpicApp.getInstance().getSharedPreferences(PREFS_APP, Context.MODE_PRIVATE);
	}

	public static FileController getInstance() {
		if (mInstance == null) {
			synchronized (FileController.class) {
				if (mInstance == null) {
					mInstance = new FileController();
				}
			}
		}
		return mInstance;
	}

	public void putDeviceId(String value) {
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putString(DEVICE_ID, value);
		// commit writes synchronously, so the value is stored when putDeviceId returns.
		editor.commit();
	}

	public String getDeviceId() {
		// Returns an empty string until putDeviceId has stored a value.
		return mPreferences.getString(DEVICE_ID, "");
	}

}
