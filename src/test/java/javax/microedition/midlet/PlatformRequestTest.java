package javax.microedition.midlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import javax.microedition.io.ConnectionNotFoundException;

import org.briviro.Host;
import org.briviro.MidpTestRunner;
import org.briviro.core.JavaApplicationManager;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowActivity;

/**
 * MIDlet.platformRequest as the menu's extension link and the recommended games use it: tel: dials,
 * http:// opens a view, anything else is refused.
 */
@RunWith(MidpTestRunner.class)
public class PlatformRequestTest {
	@After
	public void stop() {
		Host.stop();
	}

	@Test
	public void telDialsHttpViewsOthersAreRefused() throws Exception {
		Host.start();
		JavaApplicationManager jam = JavaApplicationManager.getInstance();
		assertTrue(Host.waitFor(() -> jam.getCurrentMIDlet() != null, 20000));
		MIDlet midlet = jam.getCurrentMIDlet().midlet;
		ShadowActivity activity = shadowOf(Host.controller.get());

		assertFalse(midlet.platformRequest("tel:10086"));
		// getNextStartedActivity also takes the intent off the queue, so each later check sees
		// only newer intents.
		Intent dial = activity.getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:10086", dial.getDataString());

		assertFalse(midlet.platformRequest("http://wap.example/a?b=1"));
		Intent view = activity.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://wap.example/a?b=1", view.getDataString());

		try {
			midlet.platformRequest("sms:10658");
			fail("sms: accepted");
		} catch (ConnectionNotFoundException e) {
			// expected
		}
		// Both earlier intents were already taken, so a null here shows the refused request
		// started nothing.
		assertNull(activity.getNextStartedActivity());
	}
}
