package org.briviro.plugin.gcf.util;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.Process;
import android.telephony.gsm.SmsMessage;
import android.util.Log;

import org.briviro.core.JavaApplicationManager;

/**
 * 短信接收监听服务
 * 
 * 
 */
public class SmsReceiverService extends Service {
	/**
	 * Broadcast action for an incoming SMS. Only intents with this action are passed to the
	 * listener.
	 */
	private static final String ACTION_SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";
	public static final String MESSAGE_SENT_ACTION = "com.android.mms.transaction.MESSAGE_SENT";

	public static final String LOG_TAG = "SMSRecv";

	private Looper mServiceLooper;
	private ServiceHandler mServiceHandler;

	private int mResultCode;

	private Context context;

	static private final Object mStartingServiceSync = new Object();
	static private PowerManager.WakeLock mStartingService;

	/**
	 * Start the dispatcher service with a wakelock. The wakelock is necessary
	 * to ensure the service starts correctly. Otherwise, the device may go to
	 * sleep before the service has a chance to start.
	 * 
	 * @param context
	 *            The context of the receiver where this call originated.
	 * @param intent
	 *            The Intent of the service to be started.
	 */
	public static void beginStartingService(Context context, Intent intent) {
		// One wake lock is shared by all callers. Access to it is serialised on
		// mStartingServiceSync.
		synchronized (mStartingServiceSync) {
			Log.v(LOG_TAG, "SMSReceiverService: beginStartingService()");
			if (mStartingService == null) {
				mStartingService = ((PowerManager) context
						.getSystemService(Context.POWER_SERVICE))
						.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, LOG_TAG);
				// The lock is not reference counted, so a single release() frees it no matter how
				// many acquire() calls came before.
				mStartingService.setReferenceCounted(false);
			}
			mStartingService.acquire();
			// With no SMS listener or no activity proxy, the service is never started. The lock is
			// released and the process ends.
			if (JavaApplicationManager.getInstance().getSmsRecvListener() != null
					&& JavaApplicationManager.getInstance()
							.getAndroidActivityProxy() != null) {
				context.startService(intent);
			} else {
				mStartingService.release();
				System.exit(0);
				Process.killProcess(Process.myPid());
			}
		}
	}

	/**
	 * Called back by the worker thread to indicate it has processed the Intent.
	 * 
	 * @param service
	 *            The Service that was used to start the dispatcher.
	 * @param startId
	 *            The start id of the Intent that as processed. This is the
	 *            same as the last start id received by {@code onStart}.
	 */
	public static void finishStartingService(Service service, int startId) {
		synchronized (mStartingServiceSync) {
			Log.v(LOG_TAG, "SMSReceiverService: finishStartingService()");
			if (mStartingService != null) {
				// stopSelfResult returns true only for the most recent startId. The lock is
				// therefore held until the last queued intent has been handled.
				if (service.stopSelfResult(startId)) {
					mStartingService.release();
				}
			}
		}
	}

	/**
	 * Extracts SmsMessage[] from intent.
	 * 
	 * @param intent
	 *            the intent containing message as "pdus" extra
	 * @return SmsMessage[], or null if there are no pdus
	 */
	public static final SmsMessage[] getMessagesFromIntent(Intent intent) {
		// Each element of "pdus" must be a byte[]. A missing or empty array gives null rather than
		// an empty result.
		Object[] objects = (Object[]) intent.getSerializableExtra("pdus");

		if (objects != null && objects.length != 0) {
			byte[][] pduObjs = new byte[objects.length][];
			for (int i = 0; i < objects.length; i++) {
				pduObjs[i] = (byte[]) objects[i];
			}
			byte[][] pdus = new byte[pduObjs.length][];
			int pduCount = pdus.length;
			SmsMessage[] msgs = new SmsMessage[pduCount];
			for (int i = 0; i < pduCount; i++) {
				pdus[i] = pduObjs[i];
				msgs[i] = SmsMessage.createFromPdu(pdus[i]);
			}
			return msgs;
		} else {
			return null;
		}
	}

	private void handleSmsReceived(Intent intent) {
		Log.v(LOG_TAG, "SMSReceiver: Intercept SMS");
		Bundle bundle = intent.getExtras();
		SMSRecvListener smsListerner = JavaApplicationManager.getInstance()
				.getSmsRecvListener();

		// With no extras or no listener, the SMS is dropped. The handler still calls
		// finishStartingService afterwards.
		if (bundle == null || smsListerner == null) {
			return;
		}
		SmsMessage[] msgs = getMessagesFromIntent(intent);
		if (msgs != null) {
			for (SmsMessage msg : msgs) {
				smsListerner.recv(msg);
			}
		}
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		// Intents are handled on a background looper thread, one at a time and in arrival order.
		HandlerThread thread = new HandlerThread(LOG_TAG,
				Process.THREAD_PRIORITY_BACKGROUND);
		thread.start();
		context = getApplicationContext();
		mServiceLooper = thread.getLooper();
		mServiceHandler = new ServiceHandler(mServiceLooper);
	}

	@Override
	public void onDestroy() {
		Log.v(LOG_TAG, "SMSReceiverService: onDestroy()");
		mServiceLooper.quit();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		Log.v(LOG_TAG, "SMSReceiverService: onStart()");
		// 0 when the intent is null or has no "result" extra.
		mResultCode = intent != null ? intent.getIntExtra("result", 0) : 0;
		Message msg = mServiceHandler.obtainMessage();
		msg.arg1 = startId;
		msg.obj = intent;
		mServiceHandler.sendMessage(msg);
	}

	private final class ServiceHandler extends Handler {
		public ServiceHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			Log.v(LOG_TAG, "SMSReceiverService: handleMessage()");
			int serviceId = msg.arg1;
			Intent intent = (Intent) msg.obj;

			String action = null;
			if (intent != null) {
				action = intent.getAction();
				intent.getType();
			}

			if (ACTION_SMS_RECEIVED.equals(action)) {
				handleSmsReceived(intent);
			}

			// Runs for every message, including ones with other actions, so the wake lock is
			// always given back.
			SmsReceiverService.finishStartingService(SmsReceiverService.this,
					serviceId);
		}
	}
}
