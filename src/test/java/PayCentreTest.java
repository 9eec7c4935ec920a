import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.telephony.SmsManager;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.microedition.lcdui.Display;

import org.briviro.Host;
import org.briviro.MidpTestRunner;
import org.briviro.core.BriviroActivity;
import org.briviro.core.JavaApplicationManager;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowSmsManager;

/**
 * The pay centre a game calls (JzyService), with usecoin=1 from the descriptor. SMS
 * through the gate file /ui/gate.bin (mode 1, 200 fen a message); the coin account against the
 * pay-server stand-in. play/paycentre.txt shows the same screens in the running app.
 */
@RunWith(MidpTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = PayCentreTest.SmsHost.class)
public class PayCentreTest {
	private static final int OK = KeyEvent.KEYCODE_ENTER;
	private static final int BACK = KeyEvent.KEYCODE_BACK;
	private static final int DOWN = KeyEvent.KEYCODE_DPAD_DOWN;

	/** This host has no SMS service; with this, its SmsManager takes a message as one part. */
	@Implements(SmsManager.class)
	public static class SmsHost extends ShadowSmsManager {
		@Implementation
		protected ArrayList<String> divideMessage(String text) {
			return new ArrayList<String>(Collections.singletonList(text));
		}
	}

	private final List<String> heard = Collections.synchronizedList(new ArrayList<String>());
	private JzyService service;

	@After
	public void stop() {
		Host.stop();
		PayServerStandIn.stop();
	}

	@Test
	public void gateModeAndPriceGiveTheCountAndTextOfTheMessages() throws Exception {
		pay(4, "07"); // 400 fen at 200 a message: two messages
		key(OK); // 短信购买
		key(OK);
		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		for (int i = 0; i < 2; i++) {
			assertTrue(Host.waitFor(() -> sms.getLastSentMultipartTextMessageParams() != null, 5000));
			ShadowSmsManager.TextMultipartParams sent = sms.getLastSentMultipartTextMessageParams();
			sms.clearLastSentMultipartTextMessageParams();
			assertEquals("5554", sent.getDestinationAddress());
			// cmd + gid cid pid + charge code + "00" + sid
			assertEquals(Collections.singletonList("PAY1001801070001"), sent.getParts());
			assertTrue(heard.isEmpty());
			report(sent, Activity.RESULT_OK);
			if (i == 0) {
				waitScreen("您已发送1条");
				key(OK);
			}
		}
		assertTrue(Host.waitFor(() -> heard.contains("save 07"), 5000));
		key(BACK);
		assertEquals(List.of("save 07", "result 0"), heard);
	}

	@Test
	public void anUnsentMessageEndsAsAFailure() {
		pay(2, "01");
		key(OK);
		key(OK);
		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		assertTrue(Host.waitFor(() -> sms.getLastSentMultipartTextMessageParams() != null, 5000));
		report(sms.getLastSentMultipartTextMessageParams(), SmsManager.RESULT_ERROR_GENERIC_FAILURE);
		waitScreen("短信发送失败");
		key(BACK); // back to the message
		key(BACK);
		key(OK); // 退出: back to the choice
		assertTrue(heard.isEmpty());
		key(BACK);
		assertEquals(List.of("result 1"), heard);
	}

	@Test
	public void coinLoginShowsTheAccountAndARefusedPaymentFails() throws Exception {
		int port = PayServerStandIn.start();
		pay(2, "01");
		JavaApplicationManager.getInstance().addAppProperty("payserver", "127.0.0.1:" + port);
		key(DOWN);
		key(OK); // 逍遥币购买
		key(OK); // 登录账户
		key(OK);
		type("player1");
		key(DOWN);
		key(OK); // a press after the native form opens the next one
		assertEquals("the password is masked", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD,
				type("secret99").getInputType());
		key(DOWN);
		key(DOWN);
		key(OK); // 登录
		waitScreen("用户：player1");
		assertTrue(screen().contains("账户金额：0 逍遥币"));
		key(OK); // 确认购买
		waitScreen("逍遥币余额不足");
		key(OK);
		key(BACK);
		key(BACK);
		assertEquals(List.of("result 1"), heard);
	}

	/** Calls the pay centre as a game does, from the game screen. */
	private void pay(int price, String code) {
		Object oldCanvas = SceneCanvas.self;
		shadowOf(SmsManager.getDefault()).clearLastSentMultipartTextMessageParams();
		Host.start();
		assertTrue(Host.waitFor(() -> SceneCanvas.self != oldCanvas
				&& Display.getDisplay(Main.self).getCurrent() == SceneCanvas.self, 20000));
		service = new JzyService(Main.self, (short) 0, (short) 0, false, new PayListener() {
			public void chargeResult(int result, String message) {
				heard.add("result " + result);
			}

			public void saveBuyInfo(String value) {
				heard.add("save " + value);
			}
		});
		service.pay(price, code, null, "购买测试");
		waitScreen("购买测试");
	}

	private void waitScreen(String text) {
		assertTrue(screen(), Host.waitFor(() -> screen().contains(text), 10000));
	}

	/** The texts on show in the pay centre's browser: labels, and a message box if open. */
	private String screen() {
		Object browser = get(get(service, "payCenter"), "browser");
		StringBuilder sb = new StringBuilder();
		for (Object c : new ArrayList<Object>((Vector<?>) get(browser, "compVc"))) {
			Object lines = c instanceof BLabel ? get(c, "content") : null;
			if (lines != null) {
				sb.append(String.join("", (String[]) lines));
			}
		}
		if ((Boolean) get(browser, "inMessage")) {
			sb.append(String.join("", (String[]) get(browser, "messageCont")));
		}
		return sb.toString();
	}

	/** The system's sent report for a message. */
	private static void report(ShadowSmsManager.TextMultipartParams sent, int code) {
		Context context = RuntimeEnvironment.getApplication();
		context.sendOrderedBroadcast(shadowOf(sent.getSentIntents().get(0)).getSavedIntent(), null, null, null,
				code, null, null);
		Host.idle(100);
	}

	/** Types into the native form's text field and chooses its 确定 command from the options menu. */
	private static EditText type(String text) {
		BriviroActivity activity = Host.controller.get();
		List<EditText> fields = new ArrayList<EditText>();
		assertTrue(Host.waitFor(() -> find(activity.getWindow().getDecorView(), fields), 3000));
		fields.get(0).setText(text);
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onPrepareOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			if ("确定".contentEquals(item.getTitle())) {
				activity.onOptionsItemSelected(item);
			}
		}
		activity.onOptionsMenuClosed(menu);
		// back on the pay canvas, whose view takes the keys again
		assertTrue(Host.waitFor(() -> !find(activity.getWindow().getDecorView(), new ArrayList<EditText>()), 3000));
		return fields.get(0);
	}

	private static boolean find(View v, List<EditText> found) {
		if (v instanceof EditText && v.isShown()) {
			found.add((EditText) v);
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				find(((ViewGroup) v).getChildAt(i), found);
			}
		}
		return !found.isEmpty();
	}

	private static void key(int code) {
		Host.key(code, 0);
	}

	private static Object get(Object o, String name) {
		try {
			Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
