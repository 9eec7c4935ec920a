package org.briviro.core;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

/**
 * A service that holds the JavaApplicationManager instance and hands out a
 * local binder to itself.
 * 
 */
public class BriviroService extends Service {
	/**
	 * The application casts the binder to this type, so it works only for clients in the same
	 * process.
	 */
	public class LocalBinder extends Binder {
		BriviroService getService() {
			return BriviroService.this;
		}
	}

	private JavaApplicationManager jam;

	private final IBinder mBinder = new LocalBinder();

	public IBinder onBind(Intent intent) {
		Log.d("BriviroService", "OnBind: " + intent);
		return mBinder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Holds the manager singleton for as long as the service lives.
		jam = JavaApplicationManager.getInstance();
		Log.d("BriviroService", "OnCreate");
	}
}
