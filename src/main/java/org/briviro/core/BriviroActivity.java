/*
 * Hosts a Java ME application manager inside an Android activity: onCreate binds the manager, sets
 * up record storage, window flags and the option menu, loads the devices for the feature hooks,
 * and asks for a launcher when no MIDlet is current. MIDlet screens reach the display through
 * changeContentView, which swaps views inside one black root frame on the handler's thread. Pause
 * and resume calls to the manager are paired with the activity lifecycle, the option menu and the
 * exit dialog. The isShownExit flag keeps resume calls from reaching the manager while the exit
 * prompt is open, and safeExit tears everything down before ending the process.
 */
package org.briviro.core;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.moonic.shenma_dx.R;

import dalvik.system.VMRuntime;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.midlet.MIDlet;

import org.briviro.util.AndroidActivityProxy;
import org.briviro.util.OptionMenuItem;
import org.briviro.util.PlatformRequestListener;

/**
 * A wrapper for JavaApplicationManager. It configures the behaviors of Android
 * Activity and ensures all necessary components such as RMS are intialized.
 * 
 */
public class BriviroActivity extends Activity implements
		PlatformRequestListener, AndroidActivityProxy, Handler.Callback {
	public static final String LOG_TAG = "Briviro";
	public static final int RUNNING_NOTIFICATION_ID = 0x000000FF;

	/**
	 * Passed to VMRuntime in initActivity together with the 12 MiB minimum heap (12 * 1024 * 1024
	 * = 12582912 bytes).
	 */
	private static final float TARGET_HEAP_UTILIZATION = 0.75f;
	private static final int MIN_HEAP_SIZE = 12 * 1024 * 1024;
	/**
	 * Assigned in onCreate on the main looper; showExit depends on it, so it needs onCreate to
	 * have run first.
	 */
	static MyHandler myHandler; 
	
	private JavaApplicationManager jam = JavaApplicationManager.getInstance();

	private FrameLayout frameLayout;
	/**
	 * Set to the latest created instance in onCreate, so static callers reach the activity without
	 * a reference being passed in.
	 */
	public static BriviroActivity self;
	/**
	 * True from the moment the exit dialog is shown until "no" is pressed; it blocks a second
	 * dialog and stops onResume from resuming the manager.
	 */
	private boolean isShownExit = false;

	static final byte SHOW_EXIT_DIALOG = 0;

	private View currentView;
	private ArrayList<EditText> editTexts = new ArrayList<EditText>();
	private static final int ROOT_VIEW_ID = 792998026;
	/**
	 * The handler is built during construction, so it uses the looper of the thread creating the
	 * activity; the callback below returns false, so plain messages fall through to Handler's
	 * default handling.
	 */
	private final Handler handler = new Handler(this);

	public boolean handleMessage(Message msg) {
		return false;
	}

	/**
	 * Notification for the background mode of MIDlet. Currently does nothing.
	 */
	private void buildNotification() {
	}

	/**
	 * Kills other processes ranked less important than a service (a higher importance value means
	 * less important), and never the current pid.
	 */
	private void killBackgroundProcess() {
		ActivityManager am = (ActivityManager) this
				.getSystemService(ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> appList = am
				.getRunningAppProcesses();

		int currentPid = android.os.Process.myPid();
		for (ActivityManager.RunningAppProcessInfo appInfo : appList) {
			// keep current pid alive and keep foreground, visible and service processes alive
			if (appInfo.pid != currentPid
					&& appInfo.importance > ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE) {
				android.os.Process.killProcess(appInfo.pid);
				Log.d(LOG_TAG, "Kill background process:" + appInfo.processName
						+ " pid:" + appInfo.pid);
			}
		}
	}

	/**
	 * The root frame is created on the calling thread the first time, but all view changes are
	 * posted to the handler so they run on its thread.
	 */
	public void changeContentView(final View view) {
		if (frameLayout == null) {
			frameLayout = new FrameLayout(this);
			frameLayout.setBackgroundColor(Color.BLACK);
			frameLayout.setId(ROOT_VIEW_ID);
			frameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 
					ViewGroup.LayoutParams.FILL_PARENT));
		}

		// The keyboard is hidden for every registered EditText before the old view is removed,
		// because the window tokens stop being valid once those views are detached.
		handler.post(new Runnable() {
			public void run() {
				// To force the virtual keyboard to hide
				InputMethodManager inputMethodManager = (InputMethodManager) BriviroActivity.this
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				for (EditText editText : editTexts) {
					inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
				}
				
				frameLayout.removeAllViews();
				frameLayout.addView(view);
				currentView = view;
				// FeatureManager gets the frame both before and after it becomes the content view.
				FeatureManager.onEvent(3, frameLayout);
				setContentView(frameLayout);
				FeatureManager.onEvent(2, frameLayout);
				view.requestFocus();

			}
		});
	}

	public void doShowExit() {
		// The guard keeps repeated back presses or menu picks from stacking dialogs.
		if (!this.isShownExit) {
			AlertDialog dialog;
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.alert);
			builder.setMessage(R.string.exit_dialog);
			builder.setPositiveButton(R.string.yes,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (which == AlertDialog.BUTTON1) {
								jam.notifyDestroyed();
								safeExit();
							}
						}
					});
			builder.setNegativeButton(R.string.no,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							jam.notifyResumed();
							isShownExit = false;
						}
					});
			// Not cancelable, so the dialog can only close through a button; this keeps the pause
			// paired with the resume in the "no" handler.
			builder.setCancelable(false);
			// The manager is paused while the prompt is open; "no" resumes it and "yes" destroys
			// it and exits.
			jam.notifyPaused();
			dialog = builder.create();
			dialog.show();
			isShownExit = true;
		}
	}

	public void forceRefreshWindow() {
		frameLayout.postInvalidate();
	}

	public Activity getActivity() {
		return this;
	}

	public AudioManager getAudioManager() {
		return (AudioManager) getSystemService(Context.AUDIO_SERVICE);
	}

	public ConnectivityManager getConnectivityManager() {
		return (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	public View getCurrentView() {
		return currentView;
	}

	public Handler getHandler() {
		return handler;
	}

	public LocationManager getLocationManager() {
		return (LocationManager) getSystemService(Context.LOCATION_SERVICE);
	}
	
	/**
	 * Returns 0 when the package lookup fails, and Bundle.getInt also yields 0 for an absent key,
	 * so a missing entry can't be told apart from a stored zero.
	 */
	public int getManifestMetaIntValue(String key) {
		int keyInt = 0;
		try {
			ApplicationInfo appInfo = getPackageManager()
					.getApplicationInfo(getPackageName(),
							PackageManager.GET_META_DATA);
			Bundle metaTagsBundle = appInfo.metaData;
			keyInt = metaTagsBundle.getInt(key);
		} catch (PackageManager.NameNotFoundException e) {
			Log.w(LOG_TAG, e.getMessage());
		}
		return keyInt;
	}
	
	/**
	 * Returns null when the lookup fails or the key is absent.
	 */
	public String getManifestMetaValue(String key) {
		String keyString = null;
		try {
			ApplicationInfo appInfo = getPackageManager()
					.getApplicationInfo(getPackageName(),
							PackageManager.GET_META_DATA);
			Bundle metaTagsBundle = appInfo.metaData;
			keyString = metaTagsBundle.getString(key);
		} catch (PackageManager.NameNotFoundException e) {
			Log.w(LOG_TAG, e.getMessage());
		}
		return keyString;
	}

	public int getMaxVolume() {
		AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		return am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	}

	public NotificationManager getNotificationManager() {
		return (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	}

	public TelephonyManager getTelephonyManager() {
		return (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
	}

	/**
	 * Called from onCreate before any setContentView; requestWindowFeature only takes effect if it
	 * runs before content is set.
	 */
	public void initActivity() {
		VMRuntime.getRuntime().setMinimumHeapSize(MIN_HEAP_SIZE);
		VMRuntime.getRuntime().setTargetHeapUtilization(
				TARGET_HEAP_UTILIZATION);
		buildNotification();
		getWindow().setBackgroundDrawable(null);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// The menu manager keeps its entries across activity instances, so the two items are added
		// only when it is empty, which prevents duplicates on a second onCreate.
		if (OptionMenuManager.isEmpty()) {
			OptionMenuManager.addOptionMenuItem(new OptionMenuItem() {
				public int getId() {
					return 0x0000FAA1;
				}

				public int getStringId() {
					return R.string.exit;
				}

				public void onSelect() {
					showExit();
				}
			});

			OptionMenuManager.addOptionMenuItem(new OptionMenuItem() {
				public int getId() {
					return 0x0000FAA0;
				}

				public int getStringId() {
					return R.string.about;
				}

				public void onSelect() {
					showAbout();
				}
			});
		}
	}

	/**
	 * Must run before initActivity and the feature setup in onCreate, since it binds this activity
	 * and the platform request listener to the manager and sets up RMS with this context.
	 */
	public void initJAM() {
		jam.setBriviroActivity(this);
		Log.d(LOG_TAG, "Bind Activity success.");
		jam.setPlatformRequestListener(this);
		jam.initRMS(this);
		Log.d(LOG_TAG, "RMS initilized complete.");
	}

	public void makeToast(int resource, int duration) {
		Toast.makeText(this, resource, duration).show();
	}

	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		FeatureManager.onEvent(4, data);
		Log.d(LOG_TAG, "onActivityResult:" + requestCode + "|" + resultCode);
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void onConfigurationChanged(Configuration newConfig) {
		Log.d(LOG_TAG, "Configuration changed.");
		super.onConfigurationChanged(newConfig);
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		self = this;
		Log.d(LOG_TAG, "OnCreate.");
		// The order matters: memory is freed first, then the manager is bound, the window is set
		// up, the features are initialized, and only after that do the features receive the loaded
		// device and virtual device.
		killBackgroundProcess();
		initJAM();
		initActivity();
		FeatureManager.initFeatures(this);

		FeatureManager.onEvent(0, DeviceManager.loadDevice(this));
		FeatureManager.onEvent(1, VirtualDeviceManager.loadVirtualDevice(this));

		// there is no MIDlet setted in JAM
		if (jam.getCurrentMIDlet() == null) {
			Log.d(LOG_TAG,
					"No current MIDlet load. Start to request MIDlet Launcher.");
			jam.requestMIDletLauncher();
		}
		
		myHandler = new MyHandler(getMainLooper());

		// Stored in the static field that onKeyDown reads for the volume keys.
		audioManager = getAudioManager();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d(LOG_TAG, "OnDestroy.");
	}

	private static AudioManager audioManager;
	
	/**
	 * Only the first back press of a key repeat opens the exit prompt. Volume keys report the
	 * music stream level as a percentage, for example 9 of 15 gives 9 * 100 / 15 = 60, and then go
	 * to the default handling so the system still changes the volume.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back key asks whether to exit
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			showExit();
			return true;
		}else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP
				|| keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			int maxVolume = audioManager
					.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			int currentVolume = audioManager
					.getStreamVolume(AudioManager.STREAM_MUSIC);
			int volumePercent = currentVolume * 100 / maxVolume;
			MIDlet.MIDletAccess midlet = JavaApplicationManager.getInstance().getCurrentMIDlet();
			if (midlet != null) {
				midlet.midlet.updateMusicVolume(volumePercent);
			}
			return super.onKeyDown(keyCode, event);
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onLowMemory() {
		this.killBackgroundProcess();
		super.onLowMemory();
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		OptionMenuManager.onOptionsItemSelected(item);
		return super.onOptionsItemSelected(item);
	}

	public void onOptionsMenuClosed(Menu menu) {
		jam.notifyResumed();
	}

	@Override
	protected void onPause() {
		super.onPause();
		jam.notifyPaused();
		Log.d(LOG_TAG, "OnPause.");
	}

	/**
	 * Pairs with onOptionsMenuClosed: the manager is paused while the menu is open and resumed
	 * when it closes.
	 */
	public boolean onPrepareOptionsMenu(Menu menu) {
		OptionMenuManager.onPrepareOptionsMenu(menu);

		jam.notifyPaused();
		return true;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Log.d(LOG_TAG, "OnRestart.");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Skipped while the exit dialog is up, so returning to the app doesn't resume a MIDlet the
		// user is being asked about.
		if (!isShownExit) {
			jam.notifyResumed();
		}
		if (frameLayout != null) {
			frameLayout.invalidate();
		}
		Log.d(LOG_TAG, "OnResume.");
	}

	@Override
	protected void onStart() {
		Log.d(LOG_TAG, "OnStart.");
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.d(LOG_TAG, "OnStop.");
	}

	public boolean platformRequest(String URL)
			throws ConnectionNotFoundException {
		// make a call
		if (URL.startsWith("tel:")) {
			Uri uri = Uri.parse(URL);
			startActivity(new Intent(Intent.ACTION_DIAL, uri));
		}
		// visit a webpage
		else if (URL.startsWith("http://")) {
			Uri uri = Uri.parse(URL);
			startActivity(new Intent(Intent.ACTION_VIEW, uri));

		} else {
			Log.w(LOG_TAG, "Not supported " + URL);
			throw new ConnectionNotFoundException(URL);
		}
		return true;
	}

	/**
	 * Keeps each EditText once, so changeContentView hides the keyboard only once for each field.
	 */
	public void registerEditText(EditText editText) {
		if(!editTexts.contains(editText)) {
			editTexts.add(editText);
		}
	}

	/**
	 * Safely close Activity. It cancels the notification and destroy all
	 * features and devices.
	 * 
	 */
	public void safeExit() {
		// Cancels notification id 254 and RUNNING_NOTIFICATION_ID (255), then shuts down the
		// features, devices and option menu before finishing the activity and ending the process.
		getNotificationManager().cancel(254);
		getNotificationManager().cancel(RUNNING_NOTIFICATION_ID);
		FeatureManager.destoryFeatures();
		DeviceManager.device.onDestroy();
		VirtualDeviceManager.virtualDevice.onDestroy();
		OptionMenuManager.onDestory();

		System.gc();
		finish();
		System.exit(0);
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	public void showAbout() {
		AlertDialog dialog;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.about);
		builder.setMessage(R.string.about_dialog);
		dialog = builder.create();
		dialog.show();
	}

	public void showExit() {
		// Goes through myHandler so the dialog is always built on the main looper, even when a
		// MIDlet thread asks for it.
		myHandler.sendEmptyMessage(SHOW_EXIT_DIALOG);
	}

	class MyHandler extends Handler {
        public MyHandler(Looper looper) {
                super(looper);
        }
        public void handleMessage(Message msg) {
                switch (msg.what) {
                case SHOW_EXIT_DIALOG:
                	doShowExit();
                    break;
                }
        }
    }
}
