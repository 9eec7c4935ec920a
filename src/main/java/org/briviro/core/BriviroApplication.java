/*
 * Binds the local service when the application is created and unbinds it in onTerminate, keeping
 * the binder's service instance in a field.
 */
package org.briviro.core;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

/**
 * Binds BriviroService when the application is created and unbinds it on
 * termination.
 * 
 */
public class BriviroApplication extends Application {
	public static final String LOG_TAG = "BriviroApplication";

	private BriviroService briviroService;

	/**
	 * briviroService is null until the connection arrives and again after a disconnect.
	 */
	private ServiceConnection jamServiceConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			// The cast works only because the service returns its own LocalBinder from the same
			// process.
			briviroService = ((BriviroService.LocalBinder) service).getService();
			Log.d(LOG_TAG, "BriviroService is connected.");
		}

		public void onServiceDisconnected(ComponentName className) {
			briviroService = null;
			Log.d(LOG_TAG, "BriviroService is disconnected.");
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		Log.d(LOG_TAG, "onCreate.");
		// BIND_AUTO_CREATE starts the service if it isn't already running.
		bindService(new Intent(this, BriviroService.class),
				jamServiceConnection, BIND_AUTO_CREATE);
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		Log.d(LOG_TAG, "onTerminate.");
		// The same connection object is passed as in bindService, as unbinding requires.
		unbindService(jamServiceConnection);
	}

}
