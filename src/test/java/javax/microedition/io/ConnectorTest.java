/*
 * Checks Connector.open for HTTP and SMS connections. The HTTP test starts a loopback HttpServer,
 * posts a form body through HttpConnection, and compares what the server received and the raw
 * answer bytes. The SMS test sends from a background thread, because send blocks. Meanwhile the
 * test thread acts as the system: it fires the captured sent PendingIntent with a chosen result
 * code. A success code lets the thread finish without error, a failure code ends it with
 * IOException, and no report ends it with InterruptedIOException. Each test starts the host
 * itself, and the After hook stops it.
 */
package javax.microedition.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.os.Binder;
import android.os.IBinder;
import android.telephony.SmsManager;

import com.android.internal.telephony.ISms;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicReference;

import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.briviro.Host;
import org.briviro.MidpTestRunner;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;

/**
 * The connections the pay code opens: an HTTP POST as NetPay sends it, and an SMS as SmsSender
 * sends it, which counts as sent only on the system's sent report.
 */
@RunWith(MidpTestRunner.class)
public class ConnectorTest {
	@After
	public void stop() {
		// Runs even when an assertion fails, so a failed test does not leave the host running into
		// the next one.
		Host.stop();
	}

	@Test
	public void httpPostsTheBodyAndReadsTheAnswer() throws Exception {
		Host.start();
		final AtomicReference<String> got = new AtomicReference<String>();
		// Port 0 lets the system pick a free port, which the URL later reads back through
		// getAddress().getPort(); backlog 0 takes the system default.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// The handler runs on the server's own thread, so it hands its result back through an
		// AtomicReference rather than a plain local.
		server.createContext("/pay", ex -> {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			ex.getRequestBody().transferTo(body);
			// It records the method, the Content-Type header and the body as one space-joined
			// string, so a single assertion checks all three.
			got.set(ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Content-Type") + " "
					+ body.toString("UTF-8"));
			// The answer starts with non-printing bytes, so the check shows the input stream
			// passes bytes through unchanged rather than as text.
			byte[] answer = { 0, 7, 'o', 'k' };
			// Giving the exact length sets a fixed Content-Length, so the client knows where the
			// four-byte body ends.
			ex.sendResponseHeaders(200, answer.length);
			ex.getResponseBody().write(answer);
			ex.close();
		});
		server.start();
		try {
			HttpConnection c = (HttpConnection) Connector.open(
					"http://127.0.0.1:" + server.getAddress().getPort() + "/pay", Connector.READ_WRITE, true);
			c.setRequestMethod(HttpConnection.POST);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream os = c.openOutputStream();
			os.write("act=1".getBytes("UTF-8"));
			// The body is written and closed before getResponseCode is called, so the request goes
			// out complete before the answer is read.
			os.close();
			assertEquals(HttpConnection.HTTP_OK, c.getResponseCode());
			InputStream in = c.openInputStream();
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			in.transferTo(answer);
			c.close();
			// The handler sets the recorded string before it sends the headers, so once the client
			// has the answer the value is already there.
			assertEquals("POST application/x-www-form-urlencoded act=1", got.get());
			assertArrayEquals(new byte[] { 0, 7, 'o', 'k' }, answer.toByteArray());
		} finally {
			server.stop(0);
		}
	}

	/** Sends on a thread of its own, as SmsSender does: send blocks until the report. */
	private static Thread send(final String text, final AtomicReference<Throwable> failure) {
		Thread t = new Thread(() -> {
			try {
				// The same number is checked as the destination when the report is faked.
				MessageConnection conn = (MessageConnection) Connector.open("sms://10658");
				TextMessage m = (TextMessage) conn.newMessage(MessageConnection.TEXT_MESSAGE);
				m.setPayloadText(text);
				// Counting segments makes SmsManager split the text, which needs the isms service
				// registered in this test.
				assertEquals(1, conn.numberOfSegments(m));
				conn.send(m);
				conn.close();
			} catch (Throwable e) {
				// Catching Throwable also keeps a failed assertion from the line above, which
				// would otherwise die with the thread unseen.
				failure.set(e);
			}
		});
		t.start();
		return t;
	}

	/** The system's part: the sent report for the message just handed to SmsManager. */
	private static void report(int resultCode) {
		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		// The sender thread races the test thread, so the test polls until SmsManager has been
		// handed the message.
		assertTrue(Host.waitFor(() -> sms.getLastSentMultipartTextMessageParams() != null, 5000));
		assertEquals("10658", sms.getLastSentMultipartTextMessageParams().getDestinationAddress());
		// The short texts make one segment, so only the first sent intent is fired.
		PendingIntent sent = sms.getLastSentMultipartTextMessageParams().getSentIntents().get(0);
		// Clearing the record makes the next report wait for the next message instead of firing
		// this one again.
		sms.clearLastSentMultipartTextMessageParams();
		Activity activity = Host.controller.get();
		// The saved intent is broadcast in order with resultCode as its starting result, so a
		// receiver that reads getResultCode sees it as the system's verdict.
		activity.sendOrderedBroadcast(shadowOf(sent).getSavedIntent(), null, null, null, resultCode, null, null);
	}

	@Test
	public void smsCountsAsSentOnlyOnTheSentReport() throws Exception {
		// The phone's SMS service, which Robolectric lacks: SmsManager.divideMessage asks it.
		ShadowServiceManager.addBinderService("isms", ISms.class, new ISms.Default() {
			@Override
			public IBinder asBinder() {
				return new Binder();
			}
		});
		Host.start();
		AtomicReference<Throwable> failure = new AtomicReference<Throwable>();
		Thread t = send("buy 1", failure);
		report(Activity.RESULT_OK);
		// Waiting for the thread to end shows that send returned once the report came.
		assertTrue(Host.waitFor(() -> !t.isAlive(), 5000));
		assertNull(failure.get());

		Thread failed = send("buy 2", failure);
		report(SmsManager.RESULT_ERROR_GENERIC_FAILURE);
		assertTrue(Host.waitFor(() -> !failed.isAlive(), 5000));
		// Comparing classes exactly rules out a subclass such as InterruptedIOException, which the
		// no-report case gives.
		assertEquals(IOException.class, failure.get().getClass());

		// No report at all, as on this host: send gives up.
		failure.set(null);
		// The failure from the previous send is cleared first, so the next check sees only this
		// thread's outcome.
		Thread silent = send("buy 3", failure);
		// This wait is much longer than the others because send has to give up on its own without
		// any report.
		assertTrue(Host.waitFor(() -> !silent.isAlive(), 40000));
		// The failure's text is the assertion message, so a wrong exception or a null shows what
		// actually happened.
		assertTrue(String.valueOf(failure.get()), failure.get() instanceof InterruptedIOException);
	}
}
