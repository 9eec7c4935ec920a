package org.briviro.plugin.gcf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.SmsManager;
import android.util.Log;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.briviro.core.JavaApplicationManager;
import org.briviro.plugin.gcf.util.SmsReceiverService;

/**
 * 短信发送连接 (sms://号码)，用 android.telephony.SmsManager 发送。
 * send returns only when the system reports every part of the SMS as sent (a broadcast of
 * SmsReceiverService.MESSAGE_SENT_ACTION with RESULT_OK). A failure report or no report within
 * SENT_TIMEOUT throws, so a purchase is never taken as paid without a sent SMS.
 */
public class AndroidMessageConnection implements MessageConnection {

	/**
	 * 等待发送报告的最长时间（毫秒）
	 */
	private static final long SENT_TIMEOUT = 30000;

	private static final String EXTRA_SEND_ID = "briviro.sms.sendId";

	private static final String LOG_TAG = "SMSSend";

	/**
	 * Source of per-send ids. It is incremented under the class lock, so two concurrent sends
	 * cannot take the same id or PendingIntent request code.
	 */
	private static int sendCount;

	private final String number;

	public AndroidMessageConnection(String name) {
		number = name.substring("sms://".length());
	}

	@Override
	public Message newMessage(String type) {
		if (!TEXT_MESSAGE.equals(type)) {
			throw new IllegalArgumentException("Unsupported message type "
					+ type);
		}
		return new Text();
	}

	@Override
	public int numberOfSegments(Message msg) {
		// Uses the same split as send, so the count matches the number of parts actually sent.
		return SmsManager.getDefault()
				.divideMessage(((TextMessage) msg).getPayloadText()).size();
	}

	@Override
	public void send(Message msg) throws IOException, InterruptedIOException {
		SmsManager smsManager = SmsManager.getDefault();
		ArrayList<String> parts = smsManager
				.divideMessage(((TextMessage) msg).getPayloadText());
		Context context = JavaApplicationManager.getInstance()
				.getAndroidActivityProxy().getActivity().getApplicationContext();
		final int sendId;
		synchronized (AndroidMessageConnection.class) {
			sendId = sendCount++;
		}
		final CountDownLatch latch = new CountDownLatch(parts.size());
		final AtomicInteger result = new AtomicInteger(Activity.RESULT_OK);
		// The receiver runs on the main thread, so send must be called from another thread.
		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				// Reports of other sends are ignored.
				if (intent.getIntExtra(EXTRA_SEND_ID, -1) != sendId) {
					return;
				}
				if (getResultCode() == Activity.RESULT_OK) {
					latch.countDown();
				} else {
					// One failed part fails the whole message.
					result.set(getResultCode());
					while (latch.getCount() > 0) {
						latch.countDown();
					}
				}
			}
		};
		Intent intent = new Intent(SmsReceiverService.MESSAGE_SENT_ACTION);
		intent.setPackage(context.getPackageName());
		intent.putExtra(EXTRA_SEND_ID, sendId);
		// The send id as request code keeps this PendingIntent apart from those of earlier sends
		// in this process. With flags 0, an already existing matching one would be returned with
		// its old extras.
		PendingIntent sentIntent = PendingIntent.getBroadcast(context, sendId,
				intent, 0);
		ArrayList<PendingIntent> sentIntents = new ArrayList<PendingIntent>();
		for (int i = 0; i < parts.size(); i++) {
			// All parts share one PendingIntent. A three-part message therefore needs three OK
			// broadcasts to open the latch.
			sentIntents.add(sentIntent);
		}
		// The receiver is registered before sending so that an early report is not missed.
		context.registerReceiver(receiver, new IntentFilter(
				SmsReceiverService.MESSAGE_SENT_ACTION));
		try {
			Log.d(LOG_TAG, "Sending " + parts.size() + " part(s) to " + number);
			smsManager.sendMultipartTextMessage(number, null, parts,
					sentIntents, null);
			if (!latch.await(SENT_TIMEOUT, TimeUnit.MILLISECONDS)) {
				throw new InterruptedIOException("No sent report for SMS to "
						+ number);
			}
		} catch (InterruptedException e) {
			throw new InterruptedIOException("Interrupted sending SMS to "
					+ number);
		} finally {
			context.unregisterReceiver(receiver);
		}
		// A failure opened the latch early, so the stored code is checked here. For example, part
		// 1 of 3 failing drops the count to 0 and keeps the error code.
		if (result.get() != Activity.RESULT_OK) {
			throw new IOException("SMS to " + number + " failed, result "
					+ result.get());
		}
		Log.d(LOG_TAG, "SMS to " + number + " sent");
	}

	@Override
	public void close() throws IOException {
	}

	private static class Text implements TextMessage {

		private String text;

		@Override
		public String getPayloadText() {
			return text;
		}

		@Override
		public void setPayloadText(String data) {
			text = data;
		}
	}
}
