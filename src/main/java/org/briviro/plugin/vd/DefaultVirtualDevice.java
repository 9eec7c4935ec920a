/*
 * Shows the emulated device's virtual screen bitmap inside the Android window and passes touch and
 * key input back to DeviceManager.device. setupScreen reads the bitmap size. scaleScreen then
 * works out the scale factors and the window rectangles. The V_SCREEN layer and the touch listener
 * both rely on these, and they share the static screenX, screenY, scaleX and scaleY. onCreate runs
 * these steps in order, then registers the listeners, the layer and the option menu item. The menu
 * item toggles smoothScale, which the layer reads on every draw.
 */
package org.briviro.plugin.vd;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.AudioManager;
import android.util.Log;
import android.view.MotionEvent;

import com.moonic.shenma_dx.R;

import java.io.IOException;
import java.util.Properties;

import org.briviro.core.DeviceManager;
import org.briviro.core.JavaApplicationManager;
import org.briviro.core.OptionMenuManager;
import org.briviro.core.VirtualDeviceManager;
import org.briviro.plugin.VirtualDevice;
import org.briviro.util.OptionMenuItem;

/**
 * All screen geometry is held in static fields, so every instance shares one set of bounds and
 * scale factors.
 */
public class DefaultVirtualDevice implements VirtualDevice {

	public static final String LOG_TAG = "VirtualDevice";

	/**
	 * Destination for the stretched bitmap, in coordinates already translated by screenX and
	 * screenY. Only right and bottom are ever set, so left and top stay 0.
	 */
	public final static Rect					targetRect				= new Rect();
	/**
	 * The window area covered by the scaled screen. Touches outside it are not consumed.
	 */
	public final static Rect					deviceRect				= new Rect();

	private static Bitmap screenBuffer;

	public static float scaleY;

	public static int screenHeight;

	/**
	 * Bitmap filtering is enabled in setupScreen. This paint is used only when smoothScale is on
	 * and the scale is not 1.0.
	 */
	private final static Paint			scalePaint				= new Paint();

	public static float scaleX;

	public static int screenWidth;

	public static int screenX;

	public static int screenY;

	/**
	 * Held state for each key, indexed by the absolute translated key code. PhysicalKeyListener
	 * ignores codes of 64 or more, and KeyStateDaemon reads and clears entries.
	 */
	static final boolean[] PHYSICAL_KEY_STATES = new boolean[64];

	final static public KeyEventListener PHYSICAL_KEY_EVENT_LISTENER = new PhysicalKeyListener();

	/**
	 * Every event inside deviceRect is consumed, including unknown actions, which are only logged.
	 * Events outside it return false and pass on to other listeners.
	 */
	public static final MotionEventListener	MOTION_EVENT_LISTENER	= new MotionEventListener() {
																		@Override
																		public boolean onTouch(
																				final MotionEvent ev) {
																			final int action = ev
																					.getAction();
																			final int x = (int) ev
																					.getX();
																			final int y = (int) ev
																					.getY();

																			boolean r = false;
																			if (deviceRect
																					.contains(
																							x,
																							y)) {
																				// Maps window pixels back to the virtual screen.
																				// Example: a 240-wide screen scaled to 480 gives
																				// scaleX 2.0, so x=100 with screenX 0 becomes dx 50.
																				final int dx = (int) ((x - screenX) / scaleX);
																				final int dy = (int) ((y - screenY) / scaleY);
																				switch (action) {
																				case MotionEvent.ACTION_DOWN:
																					DeviceManager.device
																							.pointerPressed(
																									dx,
																									dy);
																					break;
																				case MotionEvent.ACTION_MOVE:
																					DeviceManager.device
																							.pointerDragged(
																									dx,
																									dy);
																					break;
																				case MotionEvent.ACTION_UP:
																					DeviceManager.device
																							.pointerReleased(
																									dx,
																									dy);
																					break;
																				default:
																					Log.d(LOG_TAG,
																							"Unkown pointer event type:"
																									+ action
																									+ "[" + dx
																									+ "]["
																									+ dy + "]");
																					break;
																				}
																				r = true;
																			}
																			return r;
																		}
																	};

	/**
	 * Only logs trackball events and always returns false, so they are never consumed.
	 */
	public static final TrackballEventListener	TRACKBALL_EVENT_LISTENER	= new TrackballEventListener() {
																				@Override
																				public boolean onTrackballEvent(
																						MotionEvent event) {
																					final int action = event
																							.getAction();
																					final int x = (int) event
																							.getRawX();
																					final int y = (int) event
																							.getRawY();
																					Log.d(LOG_TAG,
																							"Trackball event type:"
																									+ action
																									+ "["
																									+ x
																									+ "]"
																									+ "["
																									+ y + "]");
																					return false;
																				}
																			};

	/**
	 * Draws nothing until setupScreen has set screenBuffer.
	 */
	static public final Layer			V_SCREEN				= new Layer() {
																		private final Rect	clip	= new Rect();

																		@Override
																		public void onDraw(
																				final Canvas canvas,
																				final Rect dirty) {
																			if (screenBuffer == null)
																				return;
																			// save and restore undo both the translate and the
																			// clip, so layers drawn afterwards are unaffected.
																			canvas.save();
																			canvas.translate(
																					screenX,
																					screenY);
																			// dirty is in virtual screen pixels and is scaled to
																			// window pixels after the translate. Example: left
																			// 10 with scaleX 2.0 gives a clip left of 20.
																			if (dirty != null) {
																				clip.left = (int) (dirty.left * scaleX);
																				clip.top = (int) (dirty.top * scaleY);
																				clip.right = (int) (dirty.right * scaleX);
																				clip.bottom = (int) (dirty.bottom * scaleY);
																				canvas.clipRect(clip);
																			}
																			// At a scale of exactly 1.0 the bitmap is drawn
																			// unscaled at the translated origin. Otherwise it is
																			// stretched into targetRect, with filtering only
																			// while smoothScale is on.
																			if (scaleX == 1.0f
																					&& scaleY == 1.0f)
																				canvas.drawBitmap(
																						screenBuffer,
																						0,
																						0,
																						null);
																			else
																				canvas.drawBitmap(
																						screenBuffer,
																						null,
																						targetRect,
																						smoothScale ? scalePaint
																								: null);
																			canvas.restore();
																		}
																	};

	public final static String[]		realKeyState			= new String[] { "DOWN", "UP" };

	public static boolean		  smoothScale = false;

	/**
	 * Reads the current music stream volume from the activity's audio service.
	 */
	public int deviceVolume() {
		return ((AudioManager) JavaApplicationManager.getInstance().getAndroidActivityProxy().getActivity()
				.getSystemService(Context.AUDIO_SERVICE))
				.getStreamVolume(AudioManager.STREAM_MUSIC);
	}

	@Override
	public int getDeviceOrientation() {
		return 4;
	}

	@Override
	public int getFullHeight() {
		return JavaApplicationManager.getInstance().getAndroidActivityProxy().getActivity()
				.getWindowManager().getDefaultDisplay().getHeight();
	}

	@Override
	public int getFullWidth() {
		return JavaApplicationManager.getInstance().getAndroidActivityProxy().getActivity()
				.getWindowManager().getDefaultDisplay().getWidth();
	}

	// feature -13 is smooth scaling
	@Override
	public boolean isFeatureOn(final int feature) {
		// Any feature other than -13 reports off.
		switch (feature) {
		case -13:
			return smoothScale;
		}
		return false;
	}

	@Override
	public void onCreate(final Properties settings) throws IOException {
		// The offset is reset before setupScreen so that deviceRect starts at the window origin.
		screenX = 0;
		screenY = 0;
		// setupScreen must run first, because scaleScreen divides by the screenWidth and
		// screenHeight it sets. Its own call at the bitmap size gives a scale of 1.0, and the next
		// call stretches the screen to the full display.
		setupScreen();
		scaleScreen(getFullWidth(), getFullHeight());

		VirtualDeviceManager.addKeyEventListener(PHYSICAL_KEY_EVENT_LISTENER);
		// Touch input is registered only when the emulated device reports pointer events.
		if (DeviceManager.device.hasPointerEvents())
			VirtualDeviceManager.addMotionEventListener(MOTION_EVENT_LISTENER);
		VirtualDeviceManager.addTrackballEventListener(TRACKBALL_EVENT_LISTENER);
		VirtualDeviceManager.addLayer(V_SCREEN);
		OptionMenuManager.addOptionMenuItem(SMOOTH_SCALE_OPTIONMENU_ITEM);
		Log.d(LOG_TAG, "Device properties loading complete . Screen width is " + targetRect.width()
				+ " and height is " + targetRect.height());
	}

	@Override
	public void onDestroy() {
		VirtualDeviceManager.recycle();
	}

	@Override
	public void scaleScreen(final int width, final int height) {
		// targetRect stays at the translated origin, while deviceRect is shifted by the current
		// screenX and screenY for hit testing.
		targetRect.right = width;
		targetRect.bottom = height;
		deviceRect.left = screenX;
		deviceRect.top = screenY;
		deviceRect.right = screenX + width;
		deviceRect.bottom = screenY + height;
		// Example: a 240x320 screen on a 480x800 display gives scaleX 2.0 and scaleY 2.5.
		scaleX = (float) width / screenWidth;
		scaleY = (float) height / screenHeight;
		// Any scale other than 1.0 turns smoothScale on. Nothing here turns it back off, so a menu
		// choice to disable it lasts until the next rescale.
		if (scaleX != 1.0f || scaleY != 1.0f)
			smoothScale = true;
	}

	public void setupScreen() {

		// The virtual screen size comes from this bitmap, so it is fixed by the device's surface
		// updater rather than by the display.
		screenBuffer =  DeviceManager.device.getSurfaceUpdater().getVirtualScreen();
		screenWidth = screenBuffer.getWidth();
		screenHeight = screenBuffer.getHeight();

		scaleScreen(screenWidth, screenHeight);

		scalePaint.setFilterBitmap(true);
	}

	@Override
	public void turnOffFeature(final int feature) {
		// Only -13 is recognised; other codes are logged and left unchanged.
		switch (feature) {
		case -13:
			smoothScale = false;
			break;
		default:
			Log.w(LOG_TAG, "Turn off invalid Virtual Device Feature:" + feature);
			break;
		}

	}

	@Override
	public void turnOnFeature(final int feature) {
		// Same single feature as turnOffFeature; unknown codes only log a warning.
		switch (feature) {
		case -13:
			smoothScale = true;
			break;
		default:
			Log.w(LOG_TAG, "Turn on invalid Virtual Device Feature:" + feature);
			break;
		}
	}
	
/**
 * An instance field, unlike the static listeners. Its label and action follow the current
 * smoothScale value.
 */
public final OptionMenuItem	SMOOTH_SCALE_OPTIONMENU_ITEM	= new OptionMenuItem() {
																	@Override
																	public int getId() {
																		return 64162;
																	}

																	@Override
																	public int getStringId() {
																		// The label names the action that the next selection
																		// will perform.
																		return isFeatureOn(-13) ? R.string.disable_smooth_scale
																				: R.string.enable_smooth_scale;
																	}

																	@Override
																	public void onSelect() {
																		// Each selection flips smoothScale through the
																		// feature methods.
																		if (isFeatureOn(-13))
																			turnOffFeature(-13);
																		else
																			turnOnFeature(-13);
																	}
																};

}
