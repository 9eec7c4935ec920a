/*
 * Adapts the MIDP device contract to an Android activity. It reads device properties to size a
 * static RGB_565 screen buffer and its shared Graphics, maps Android key codes to MIDP key codes
 * and game actions, and keeps key bitmasks for GameCanvas. Input and visibility events go to the
 * current Displayable through Display's access object, and key and pointer events go only when
 * that Displayable is a Canvas or GameCanvas. onCreate must run before anything that uses the
 * buffer, the Graphics, jam or the surface updater; it can also start a thread that refreshes the
 * surface when no repaint has come for about a second. Images, players and connections are built
 * from Android bitmaps, media players, assets and files, and alerts become dialogs posted to the
 * activity's handler.
 */
package org.briviro.plugin.device;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.microedition.io.Connection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Screen;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

import org.briviro.core.FeatureManager;
import org.briviro.core.JavaApplicationManager;
import org.briviro.core.BriviroView;
import org.briviro.plugin.Device;
import org.briviro.plugin.device.util.AndroidDisplayGraphics;
import org.briviro.plugin.device.util.AndroidFontManager;
import org.briviro.plugin.device.util.AndroidImmutableImage;
import org.briviro.plugin.device.util.AndroidMediaPlayer;
import org.briviro.plugin.device.util.AndroidMutableImage;
import org.briviro.plugin.device.util.NullPlayer;
import org.briviro.plugin.gcf.AndroidFileConnection;
import org.briviro.plugin.gcf.AndroidHttpConnection;
import org.briviro.plugin.gcf.AndroidMessageConnection;
import org.briviro.plugin.gcf.AndroidSocketConnection;
import org.briviro.util.AndroidActivityProxy;
import org.briviro.util.NamedAndSpecialKeys;
import org.briviro.util.Rect;
import org.briviro.util.SurfaceUpdater;

/**
 * Implements Runnable so the same instance can be the body of the repaint daemon thread started in
 * onCreate; the screen buffer, its Graphics, the size and the key table are static, so every
 * instance shares them.
 */
public class MIDPDevice implements Device, NamedAndSpecialKeys, Runnable {

    public static final String MEDIA_TEMP_FILE = "temp";
    /**
     * A single rectangle that repaintClip reuses for each partial update; the repaint daemon in
     * run reads it again, so the daemon redraws whichever region was stored last.
     */
    private static final Rect tempClip = new Rect();
    /**
     * Maps key names to key codes and is filled only from "key.*" properties in initProperties:
     * digits are stored under "NUM_0" to "NUM_9", and named or special keys under their own names.
     * Names that were never configured have no entry.
     */
    private static final HashMap<String, Integer> KEY_NAME_AND_CODE = new HashMap<String, Integer>(NAME_KEYS.length);
    /**
     * The bitmap that all MIDP drawing goes to. initScreenBuffers creates it and onCreate also
     * hands it to BriviroView.virtualScreen; getWidth and getHeight read their size from it.
     */
    public static Bitmap screenBuffer;
    public static int width;
    public static int height;
    public static Graphics graphics;
    private int initVolume;
    private int currentVolume;
    private JavaApplicationManager jam;
    private SurfaceUpdater briviroView;
    private boolean mute, hasPointerEvents = false;
    /**
     * gameCanvas_keyState is the GameCanvas key bitmask kept by keyInput, tempCount picks the
     * suffix of the next temporary media file and cycles from 0 to 19, and gcCount counts onGC
     * calls.
     */
    private int gameCanvas_keyState, tempCount = 0, gcCount = 0;
    /**
     * 屏幕是否为彩屏
     */
    public boolean isColor = true;
    /**
     * Alpha level总数
     */
    public int numAlphaLevels = 256;
    /**
     * 屏幕可显示的颜色的数目
     */
    public int numColors = 256;
    /**
     * 键盘状态
     */
    private int actualKeyState;
    private boolean hasRepeatEvents = false, fullScreenMode = true, hasPointerMotionEvents = true;
    /**
     * 按键间隔
     */
    public int key_interval = 200;
    /**
     * 是否使用设备（安卓系统中的）来控制音量
     */
    private boolean volumeControl = true;
    /**
     * 是否使用后台线程更新屏幕
     */
    private volatile boolean repaintDaemon = false;
    /**
     * Counts the repaint daemon's 100 ms ticks since the last repaint; repaint and repaintClip set
     * it back to 0.
     */
    private int daemonCount = 0;
    /**
     * A single worker thread, so runnables given to callSerially run one at a time in the order
     * they were submitted, off the calling thread.
     */
    private final ExecutorService serialExecutor = Executors.newSingleThreadExecutor();

    /**
     * 初始化设备规格
     */
    @SuppressWarnings("deprecation")
    private void deviceSpecifictionInit() {
	JavaApplicationManager manager = JavaApplicationManager.getInstance();
	TelephonyManager telephonyManager = manager.getAndroidActivityProxy()
		.getTelephonyManager();
	// Acts only when the SIM reports ready and a subscriber ID is available. The ID's prefix picks
	// a fixed SMS service-center number, which is stored as the "wireless.messaging.sms.smsc"
	// application property. One listed prefix only logs, and any unknown prefix also leaves the
	// property unset.
	if (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
	    Log.d(getName(), "Sim state ready.");
	    String imsi = telephonyManager.getSubscriberId();
	    if (imsi != null) {
		String smsc = null;
		if (imsi.startsWith("46000") || imsi.startsWith("46002")) {
		    Log.d(getName(), "Operator is CMCC.");
		    smsc = "+8613800100500";
		} else if (imsi.startsWith("46001")) {
		    Log.d(getName(), "Operator is CHINA UNICOM.");
		    smsc = "+8613010112500";
		} else if (imsi.startsWith("46003")) {
		    Log.d(getName(), "Operator is CHINA TELECOM.");
		}
		if (smsc != null) {
		    Log.d(getName(), "Setting SMSC to " + smsc);
		    JavaApplicationManager.getInstance().addAppProperty(
			    "wireless.messaging.sms.smsc", smsc);
		}
	    }
	}
    }

    /**
     * Returns the highest volume index of the music stream, which is the scale setStreamVolume
     * uses in setMPVolume.
     */
    private int getMaxMPVolume() {
	AudioManager am = JavaApplicationManager.getInstance()
		.getAndroidActivityProxy().getAudioManager();
	return am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * 初始化设备规格
     * 
     * @param p
     */
    private void initProperties(Properties p) {
	// One catch covers the whole body, so a malformed number such as "screen.width=abc" stops
	// every setting after it, key mappings included, while settings read before it stay applied.
	// Width and height fall back to the default display size only when their keys are absent.
	try {
	    if (p.containsKey("screen.fullscreen")) {
		fullScreenMode = Boolean.parseBoolean(p
			.getProperty("screen.fullscreen"));
		Log.d(getName(), "Set fullscreen " + fullScreenMode);
	    }
	    if (p.containsKey("screen.width")) {
		width = Integer.parseInt(p.getProperty("screen.width"));
		Log.d(getName(), "Set screen width " + width);
	    } else {
		width = JavaApplicationManager.getInstance()
			.getAndroidActivityProxy().getActivity()
			.getWindowManager().getDefaultDisplay().getWidth();
	    }
	    if (p.containsKey("screen.height")) {
		height = Integer.parseInt(p.getProperty("screen.height"));
		Log.d(getName(), "Set screen height " + height);
	    } else {
		height = JavaApplicationManager.getInstance()
			.getAndroidActivityProxy().getActivity()
			.getWindowManager().getDefaultDisplay().getHeight();
	    }
	    if (p.containsKey("colorCount")) {
		numColors = Integer.parseInt(p.getProperty("colorCount"));
		Log.d(getName(), "Set colorCount " + numColors);
	    }
	    if (p.containsKey("isColor")) {
		isColor = Boolean.parseBoolean(p.getProperty("isColor"));
		Log.d(getName(), "Set isColor " + isColor);
	    }
	    if (p.containsKey("touch_screen")) {
		hasPointerEvents = Boolean.parseBoolean(p
			.getProperty("touch_screen"));
		Log.d(getName(), "Set touch_screen " + hasPointerEvents);
		// touch_screen.drag is read only when touch_screen is also given; otherwise pointer motion
		// keeps its default of true.
		if (p.containsKey("touch_screen.drag")) {
		    hasPointerMotionEvents = Boolean.parseBoolean(p
			    .getProperty("touch_screen.drag"));
		    Log.d(getName(), "Set touch_screen drag"
			    + hasPointerMotionEvents);
		}
	    }
	    if (p.containsKey("keyRepeatEvents")) {
		hasRepeatEvents = Boolean.parseBoolean(p
			.getProperty("keyRepeatEvents"));
		Log.d(getName(), "Set keyRepeatEvents " + hasRepeatEvents);
	    }
	    if (p.containsKey("alphaLevelCount")) {
		numAlphaLevels = Integer
			.parseInt(p.getProperty("alphaLevelCount"));
		Log.d(getName(), "Set alphaLevelCount " + numAlphaLevels);
	    }
	    if (p.containsKey("key.interval")) {
		key_interval = Integer.parseInt(p.getProperty("key.interval"));
		Log.d(getName(), "Set key.interval " + key_interval);
	    }
	    if (p.containsKey("forceRepaint")) {
		repaintDaemon = Boolean
			.parseBoolean(p.getProperty("forceRepaint"));
		Log.d(getName(), "Set forceRepaint " + repaintDaemon);
	    }
	    if (p.containsKey("font.size.large")) {
		AndroidFontManager.SIZE_LARGE = Integer.parseInt(p
			.getProperty("font.size.large"));
		Log.d(getName(), "Set font.size.large "
			+ AndroidFontManager.SIZE_LARGE);
	    }
	    if (p.containsKey("font.size.medium")) {
		AndroidFontManager.SIZE_MEDIUM = Integer.parseInt(p
			.getProperty("font.size.medium"));
		Log.d(getName(), "Set font.size.medium "
			+ AndroidFontManager.SIZE_MEDIUM);
	    }
	    if (p.containsKey("font.size.small")) {
		AndroidFontManager.SIZE_SMALL = Integer.parseInt(p
			.getProperty("font.size.small"));
		Log.d(getName(), "Set font.size.small "
			+ AndroidFontManager.SIZE_SMALL);
	    }
	    if (p.containsKey("volumecontrol.enable")) {
		volumeControl = Boolean.parseBoolean(p
			.getProperty("volumecontrol.enable"));
		Log.d(getName(), "Set volumecontrol.enable " + volumeControl);
	    }

	    // Every device property is also copied into the Java system properties, so code that calls
	    // System.getProperty sees the same values.
	    for (Object k : p.keySet()) {
		String v = p.getProperty((String) k);
		System.setProperty((String) k, v);
	    }

	    // Only the value is trimmed before parsing, so "key.3= 51 " stores 51 under "NUM_3";
	    // digits with no property keep no entry.
	    for (int i = 0; i < 10; i++) {
		if (p.containsKey("key." + i)) {
		    int c = Integer.parseInt(p.getProperty("key." + i).trim());
		    KEY_NAME_AND_CODE.put("NUM_" + i, c);
		}
	    }
	    // Named and special keys use their own name as the map key; getGameAction, getKeyCode,
	    // getKeyName, getSoftKeyCode and transNativeKeyCode read these entries.
	    for (int i = 0; i < NAME_KEYS.length; i++) {
		if (p.containsKey("key." + NAME_KEYS[i])) {
		    int c = Integer.parseInt(p.getProperty(
			    "key." + NAME_KEYS[i]).trim());
		    KEY_NAME_AND_CODE.put(NAME_KEYS[i], c);
		}
	    }
	    for (int i = 0; i < SPECIAL_KEYS.length; i++) {
		if (p.containsKey("key." + SPECIAL_KEYS[i])) {
		    int c = Integer.parseInt(p.getProperty(
			    "key." + SPECIAL_KEYS[i]).trim());
		    KEY_NAME_AND_CODE.put(SPECIAL_KEYS[i], c);
		}
	    }

	} catch (Exception e) {
	    Log.w(getName(), "Device property exception. " + e.getMessage());
	}
    }

    /**
     * Updates the bitmask that getActualKeyState returns. The native code is tested against both
     * soft key codes first and wins over midp. Otherwise midp, which keyPressed and keyReleased
     * pass as either a game action or the raw key code, picks the bit. eventType 0 means a press
     * and any other value a release; a code that matches no case leaves the mask untouched.
     */
    private final void mapAllKeyState(int nativeCode, int eventType, int midp) {
	int i = -1;
	if (nativeCode == getSoftKeyCode(1)) {
	    i = 17;
	} else if (nativeCode == getSoftKeyCode(2)) {
	    i = 18;
	} else {
	    switch (midp) {
	    case Canvas.KEY_NUM0:
		i = 0;
		break;
	    case Canvas.KEY_NUM1:
		i = 1;
		break;
	    case Canvas.KEY_NUM2:
		i = 2;
		break;
	    case Canvas.KEY_NUM3:
		i = 3;
		break;
	    case Canvas.KEY_NUM4:
		i = 4;
		break;
	    case Canvas.KEY_NUM5:
		i = 5;
		break;
	    case Canvas.KEY_NUM6:
		i = 6;
		break;
	    case Canvas.KEY_NUM7:
		i = 7;
		break;
	    case Canvas.KEY_NUM8:
		i = 8;
		break;
	    case Canvas.KEY_NUM9:
		i = 9;
		break;
	    case Canvas.KEY_STAR:
		i = 10;
		break;
	    case Canvas.KEY_POUND:
		i = 11;
		break;

	    case Canvas.UP:
		i = 12;
		break;
	    case Canvas.LEFT:
		i = 13;
		break;
	    case Canvas.RIGHT:
		i = 14;
		break;
	    case Canvas.DOWN:
		i = 15;
		break;
	    case Canvas.FIRE:
		i = 16;
		break;

	    }
	}
	// Bit i of actualKeyState stands for one key: digits 0-9 use bits 0-9, star 10, pound 11, UP
	// 12, LEFT 13, RIGHT 14, DOWN 15, FIRE 16, soft keys 17 and 18. For example, KEY_NUM5 gives 1
	// << 5 = 0x20. A press ORs the bit in; a release clears it.
	if (i != -1) {
	    if (eventType == 0)
		actualKeyState |= 1 << i;
	    else
		actualKeyState &= ~(1 << i);
	}
    }

    /**
     * The value goes to setStreamVolume unscaled, so it acts as a music-stream volume index from 0
     * up to getMaxMPVolume().
     */
    private void setMPVolume(int percentage) {
	Log.d(getName(), "Set volume to " + percentage);
	JavaApplicationManager jam = JavaApplicationManager.getInstance();
	AudioManager am = jam.getAndroidActivityProxy().getAudioManager();
	am.setStreamVolume(AudioManager.STREAM_MUSIC, percentage,
		AudioManager.FLAG_PLAY_SOUND);
    }

    @Override
    public void callSerially(Runnable r) {
	Log.d(getName(), "callSerially");
	// 确保UI更新完毕后再执行其他事件
	while (!briviroView.isFinishRepaint())
	    ;
	// The runnable runs later on the single worker thread, so callSerially returns before the
	// runnable finishes; the only ordering is among serial calls, not with the calling thread.
	serialExecutor.execute(r);
    }

    @Override
    public void commandAction(Command c) {
	// Command handling is left entirely to the current Display access object.
	Display.getCurrentDisplayAccess().commandAction(c);
    }

    @Override
    public Image createImage(int width, int height, boolean alpha, int format) {
	// Sizes of zero or less are rejected before any bitmap is allocated; format goes to
	// AndroidMutableImage unchanged.
	if (width <= 0 || height <= 0)
	    throw new IllegalArgumentException();
	return new AndroidMutableImage(width, height, alpha, format);
    }

    @Override
    public Image createImage(InputStream stream) throws IOException {
	Image image = null;
	if (stream == null) {// null当做一个空图片
	    image = Image.createImage(1, 1);
	} else {
	    // If BitmapFactory cannot decode the stream, it returns null and that becomes an
	    // IOException, unlike the byte-array overload, which substitutes a black pixel.
	    Bitmap b = BitmapFactory.decodeStream(stream);
	    if (b != null)
		image = new AndroidImmutableImage(b);
	    else
		throw new IOException();
	}
	return image;
    }

    @Override
    public Image createImage(String name) throws IOException {
	if (name == null) {
	    throw new NullPointerException();
	}
	// getResourceAsStream returns null for a missing asset, and createImage(InputStream) turns
	// that into a 1x1 image instead of an error. The stream is closed here whether decoding
	// succeeds or throws.
	InputStream in = getResourceAsStream(name);
	try {
	    return createImage(in);
	} finally {
	    if (in != null)
		in.close();
	}
    }

    @Override
    public Image createImage(Image image) {
	// A mutable image is copied into an immutable one, and an immutable image is returned as the
	// same object. Every mutable image passed here must be an AndroidMutableImage for the cast to
	// hold.
	return image.isMutable() ? new AndroidImmutableImage(
		(AndroidMutableImage) image) : image;
    }

    @Override
    public Image createImage(Image source, int x, int y, int width,
	    int height, int transform) {
	Log.d(getName(), "createImage part");
	if (source == null)
	    throw new NullPointerException();
	// The region must lie wholly inside the source and have a positive size. For example, with a
	// 100x80 source, x=60 and width=50 reach 110 > 100 and are rejected.
	if ((x + width > source.getWidth()) || (y + height > source.getHeight())
		|| width <= 0 || height <= 0 || x < 0 || y < 0)
	    throw new IllegalArgumentException("Area out of Image");

	// Each image kind exposes its Bitmap only through its concrete class, so the source must be
	// one of the two Android image types.
	Bitmap src = source.isMutable() ? ((AndroidMutableImage) source)
		.getBitmap() : ((AndroidImmutableImage) source).getBitmap();

	// The translation is set first, and each later pre call applies to points before it, so every
	// rotation or mirror acts before the shift by (x, y).
	Matrix matrix = new Matrix();
	matrix.setTranslate(x, y);
	switch (transform) {
	case Sprite.TRANS_NONE:// 0度，不转换
	    break;

	case Sprite.TRANS_ROT90:// 顺时针90度
	    matrix.preRotate(90);
	    break;

	case Sprite.TRANS_ROT180:// 顺时针180度
	    matrix.preRotate(180);
	    break;

	case Sprite.TRANS_ROT270:// 顺时针270度
	    matrix.preRotate(270);
	    break;

	case Sprite.TRANS_MIRROR:// 水平镜像，
	    matrix.preScale(-1, 1);
	    break;

	case Sprite.TRANS_MIRROR_ROT90:// 顺时针90镜像
	    // In the mirrored cases the later preRotate applies first: TRANS_MIRROR_ROT90 turns a
	    // point by -90 degrees, then negates x, then shifts it by (x, y).
	    matrix.preScale(-1, 1);
	    matrix.preRotate(-90);
	    break;

	case Sprite.TRANS_MIRROR_ROT180:// 顺时针180镜像
	    matrix.preScale(-1, 1);
	    matrix.preRotate(-180);
	    break;

	case Sprite.TRANS_MIRROR_ROT270:// 顺时针270镜像
	    matrix.preScale(-1, 1);
	    matrix.preRotate(-270);
	    break;
	default:
	    throw new IllegalArgumentException("Bad transform");
	}

	// Android builds the result from the width x height region at (x, y) with the matrix applied
	// and filtering on; a null result is reported as NullPointerException.
	Bitmap b = Bitmap.createBitmap(src, x, y, width, height, matrix, true);
	if (b == null)
	    throw new NullPointerException();
	return new AndroidImmutableImage(b);
    }

    @Override
    public Image createImage(byte[] imageData, int imageOffset, int imageLength) {
	if (imageData == null) {
	    throw new NullPointerException();
	}
	if ((imageOffset < 0) || (imageOffset < 0) || imageLength < 0) {
	    throw new IllegalArgumentException();
	}
	// For example, a 100-byte array with offset 90 and length 20 needs 110 bytes and throws
	// ArrayIndexOutOfBoundsException.
	if (imageOffset + imageLength > imageData.length) {
	    throw new ArrayIndexOutOfBoundsException();
	}
	Bitmap b = BitmapFactory.decodeByteArray(imageData, imageOffset,
		imageLength);

	// Data that BitmapFactory cannot decode does not throw here; it yields a 1x1 opaque black
	// image.
	if (b == null) {
	    b = Bitmap.createBitmap(1, 1, Config.ARGB_8888);
	    b.eraseColor(Color.BLACK);
	}
	return new AndroidImmutableImage(b);
    }

    @Override
    public Player createPlayer(InputStream inputStream, String type)
	    throws IOException {
	Activity activity = JavaApplicationManager.getInstance()
		.getAndroidActivityProxy().getActivity();
	Log.d(getName(), "Create a player " + type + ".");
	// A null stream is rejected before the type is examined. An unrecognized type returns a silent
	// NullPlayer without reading the stream.
	if (inputStream == null)
	    throw new IOException();
	String ext;
	// Types match by substring and the first match in this order wins: "audio/midi" gives ".mid",
	// "audio/mpeg" ".mp3", "audio/amr" ".amr" and "audio/x-wav" ".wav". A null type throws
	// NullPointerException here.
	if (type.indexOf("mid") != -1)
	    ext = ".mid";
	else if (type.indexOf("mpeg") != -1)
	    ext = ".mp3";
	else if (type.indexOf("amr") != -1)
	    ext = ".amr";
	else if (type.indexOf("wav") != -1)
	    ext = ".wav";
	else
	    return new NullPlayer();

	// The whole stream is copied to the app's files directory as temp<N><ext>, for example
	// "temp3.mid", and MediaPlayer then opens that file by path. I/O errors while writing reach
	// the caller as IOException, not MediaException, because they happen outside the try below.
	FileOutputStream fos = activity.openFileOutput(MEDIA_TEMP_FILE
		+ tempCount + ext, Context.MODE_WORLD_READABLE);
	try {
	    byte[] temp = new byte[256];
	    int len = 0;
	    while ((len = inputStream.read(temp)) > 0) {
		fos.write(temp, 0, len);
	    }
	    fos.flush();
	} finally {
	    fos.close();
	}
	// The path built here names the same file written above. tempCount advances only after
	// setDataSource succeeds, so a failed call leaves the same name for the next player.
	try {
	    MediaPlayer mediaPlayer = new MediaPlayer();
	    String filePath = activity.getApplication().getFilesDir()
		    .getAbsolutePath()
		    + File.separator
		    + MEDIA_TEMP_FILE
		    + tempCount
		    + ext;
	    try {
		mediaPlayer.setDataSource(filePath);
	    } catch (Exception e) {
		mediaPlayer.release();
		throw e;
	    }
	    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
	    // The counter wraps after 20 players, so the 21st player writes temp0 again and replaces
	    // the first player's file when the extensions match.
	    tempCount++;
	    if (tempCount >= 20)
		tempCount = 0;
	    AndroidMediaPlayer p = new AndroidMediaPlayer(mediaPlayer);
	    p.setContentType(type);
	    return p;
	} catch (Exception e) {
	    // Any failure from creating the MediaPlayer onward, a rejected data source included,
	    // reaches the caller as a MediaException without its cause.
	    throw new MediaException();
	}
    }

    @Override
    public Player createPlayer(String locator) throws IOException {
	Log.d(getName(), "Create a player " + locator + ".");
	try {
	    String contentType = null;
	    // The content type comes from the file extension alone, and any other extension gives a
	    // silent NullPlayer.
	    if (locator.endsWith(".mid") || locator.endsWith(".midi")) {
		contentType = "audio/midi";
	    } else if (locator.endsWith(".wav")) {
		contentType = "audio/x-wav";
	    } else if (locator.endsWith(".mpeg") || locator.endsWith(".mp3")) {
		contentType = "audio/mpeg";
	    } else if (locator.endsWith(".amr")) {
		contentType = "audio/amr";
	    } else {
		return new NullPlayer();
	    }

	    // Assets are opened by relative path, so "/sound/a.mid" becomes "sound/a.mid".
	    if (locator.startsWith("/")) {
		locator = locator.substring(1);
	    }
	    AssetFileDescriptor asset = JavaApplicationManager.getInstance()
		    .getAndroidActivityProxy().getActivity().getAssets()
		    .openFd(locator);
	    MediaPlayer mediaPlayer = new MediaPlayer();
	    try {
		mediaPlayer.setDataSource(asset.getFileDescriptor(),
			asset.getStartOffset(), asset.getLength());
	    } catch (Exception e) {
		mediaPlayer.release();
		throw e;
	    } finally {
		// The descriptor is closed whether setDataSource returns or fails; on failure the new
		// player is released before the error is rethrown.
		asset.close();
	    }
	    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
	    AndroidMediaPlayer p = new AndroidMediaPlayer(mediaPlayer);
	    p.setContentType(contentType);
	    return p;
	} catch (Exception e) {
	    // Every failure here, a null locator or a missing asset included, is reported as
	    // MediaException.
	    throw new MediaException();
	}
    }

    @Override
    public Image createRGBImage(int[] rgb, int width, int height,
	    boolean processAlpha) {
	Log.d(getName(), "createRGBImage." + width + " " + height);
	if (rgb == null) {
	    throw new NullPointerException();
	}
	if (width <= 0 || height <= 0) {
	    throw new IllegalArgumentException();
	}
	int[] data = rgb;
	// Without processAlpha the caller's array is copied with alpha forced opaque, so 0x40123456
	// becomes 0xFF123456. With processAlpha the array is used as it is.
	if (!processAlpha) {
	    data = new int[rgb.length];
	    for (int i = 0; i < rgb.length; i++) {
		int alpha = 0xFF000000;
		int color = rgb[i] & 0x00FFFFFF;
		data[i] = alpha | color;
	    }
	}
	// createBitmap needs at least width * height values in the array.
	Bitmap b = Bitmap.createBitmap(data, width, height, Config.ARGB_8888);
	if (b == null) {
	    throw new NullPointerException();
	}
	return new AndroidImmutableImage(b);
    }

    @Override
    public void flushGraphics() {
	// Redraws the whole buffer through repaint, which does nothing while the application is paused
	// or destroyed.
	repaint();
	serviceRepaints();
    }

    @Override
    public void flushGraphics(int x, int y, int width, int height) {
	// A partial flush goes through repaintClip, which sends the full surface when the rectangle
	// covers the whole buffer.
	repaintClip(x, y, width, height);
	serviceRepaints();
    }

    @Override
    public int getActualKeyState() {
	return actualKeyState;
    }

    @Override
    public Displayable getCurrentDisplayable() {
	return Display.getCurrentDisplayAccess().getCurrent();
    }

    @Override
    public int getDeviceVolume() {
	return currentVolume;
    }

    @Override
    public int getGameAction(int keyCode) {
	// Mapped codes are compared in the order UP, DOWN, LEFT, RIGHT, FIRE and then GAME_A to
	// GAME_D, using NAME_KEYS[0] to [8], so when two names share a code the earlier one wins.
	// containsKey skips unmapped names, and a code that matches nothing gives 0.
	if (KEY_NAME_AND_CODE.containsKey(NAME_KEYS[0])
		&& keyCode == KEY_NAME_AND_CODE.get(NAME_KEYS[0]))
	    return Canvas.UP;
	else if (KEY_NAME_AND_CODE.containsKey(NAME_KEYS[1])
		&& keyCode == KEY_NAME_AND_CODE.get(NAME_KEYS[1]))
	    return Canvas.DOWN;
	else if (KEY_NAME_AND_CODE.containsKey(NAME_KEYS[2])
		&& keyCode == KEY_NAME_AND_CODE.get(NAME_KEYS[2]))
	    return Canvas.LEFT;
	else if (KEY_NAME_AND_CODE.containsKey(NAME_KEYS[3])
		&& keyCode == KEY_NAME_AND_CODE.get(NAME_KEYS[3]))
	    return Canvas.RIGHT;
	else if (KEY_NAME_AND_CODE.containsKey(NAME_KEYS[4])
		&& keyCode == KEY_NAME_AND_CODE.get(NAME_KEYS[4]))
	    return Canvas.FIRE;
	else if (KEY_NAME_AND_CODE.containsKey(NAME_KEYS[5])
		&& keyCode == KEY_NAME_AND_CODE.get(NAME_KEYS[5]))
	    return Canvas.GAME_A;
	else if (KEY_NAME_AND_CODE.containsKey(NAME_KEYS[6])
		&& keyCode == KEY_NAME_AND_CODE.get(NAME_KEYS[6]))
	    return Canvas.GAME_B;
	else if (KEY_NAME_AND_CODE.containsKey(NAME_KEYS[7])
		&& keyCode == KEY_NAME_AND_CODE.get(NAME_KEYS[7]))
	    return Canvas.GAME_C;
	else if (KEY_NAME_AND_CODE.containsKey(NAME_KEYS[8])
		&& keyCode == KEY_NAME_AND_CODE.get(NAME_KEYS[8]))
	    return Canvas.GAME_D;
	else
	    return 0;
    }

    @Override
    public Graphics getGraphics() {
	return graphics;
    }

    @Override
    public int getHeight() {
	// Valid only after onCreate has created screenBuffer.
	return screenBuffer.getHeight();
    }

    @Override
    public int getKeyCode(int gameAction) {
	// The inverse of getGameAction. The matching name must be mapped, because get returns null for
	// a missing entry and unboxing that throws NullPointerException. A value that is not a game
	// action is returned unchanged.
	if (gameAction == Canvas.UP)
	    return KEY_NAME_AND_CODE.get(NAME_KEYS[0]);
	else if (gameAction == Canvas.DOWN)
	    return KEY_NAME_AND_CODE.get(NAME_KEYS[1]);
	else if (gameAction == Canvas.LEFT)
	    return KEY_NAME_AND_CODE.get(NAME_KEYS[2]);
	else if (gameAction == Canvas.RIGHT)
	    return KEY_NAME_AND_CODE.get(NAME_KEYS[3]);
	else if (gameAction == Canvas.FIRE)
	    return KEY_NAME_AND_CODE.get(NAME_KEYS[4]);
	else if (gameAction == Canvas.GAME_A)
	    return KEY_NAME_AND_CODE.get(NAME_KEYS[5]);
	else if (gameAction == Canvas.GAME_B)
	    return KEY_NAME_AND_CODE.get(NAME_KEYS[6]);
	else if (gameAction == Canvas.GAME_C)
	    return KEY_NAME_AND_CODE.get(NAME_KEYS[7]);
	else if (gameAction == Canvas.GAME_D)
	    return KEY_NAME_AND_CODE.get(NAME_KEYS[8]);
	else
	    return gameAction;
    }

    @Override
    public int getKeyCode(String keyName) {
	// A name that was never configured gives 0xFFFF rather than an exception.
	return KEY_NAME_AND_CODE.containsKey(keyName) ? KEY_NAME_AND_CODE
		.get(keyName) : 0xFFFF;
    }

    @Override
    public int getKeyInterval() {
	return key_interval;
    }

    @Override
    public String getKeyName(int keyCode)
	    throws java.lang.IllegalArgumentException {
	String name = "";
	// Integer.equals on a missing entry compares against null and is false, so unmapped names fall
	// through. Only the first five named keys, the directions and fire, are checked; any other
	// code gets its standard number-key name or, failing that, an empty string.
	if (Integer.valueOf(keyCode).equals(KEY_NAME_AND_CODE.get(NAME_KEYS[0])))
	    name = NAME_KEYS[0];
	else if (Integer.valueOf(keyCode).equals(KEY_NAME_AND_CODE.get(NAME_KEYS[1])))
	    name = NAME_KEYS[1];
	else if (Integer.valueOf(keyCode).equals(KEY_NAME_AND_CODE.get(NAME_KEYS[2])))
	    name = NAME_KEYS[2];
	else if (Integer.valueOf(keyCode).equals(KEY_NAME_AND_CODE.get(NAME_KEYS[3])))
	    name = NAME_KEYS[3];
	else if (Integer.valueOf(keyCode).equals(KEY_NAME_AND_CODE.get(NAME_KEYS[4])))
	    name = NAME_KEYS[4];
	else {
	    int defaultKey = keyCode;
	    switch (defaultKey) {
	    case Canvas.KEY_NUM0:
		name = "KEY_NUM0";
		break;
	    case Canvas.KEY_NUM1:
		name = "KEY_NUM1";
		break;
	    case Canvas.KEY_NUM2:
		name = "KEY_NUM2";
		break;
	    case Canvas.KEY_NUM3:
		name = "KEY_NUM3";
		break;
	    case Canvas.KEY_NUM4:
		name = "KEY_NUM4";
		break;
	    case Canvas.KEY_NUM5:
		name = "KEY_NUM5";
		break;
	    case Canvas.KEY_NUM6:
		name = "KEY_NUM6";
		break;
	    case Canvas.KEY_NUM7:
		name = "KEY_NUM7";
		break;
	    case Canvas.KEY_NUM8:
		name = "KEY_NUM8";
		break;
	    case Canvas.KEY_NUM9:
		name = "KEY_NUM9";
		break;
	    case Canvas.KEY_POUND:
		name = "KEY_POUND";
		break;
	    case Canvas.KEY_STAR:
		name = "KEY_STAR";
		break;
	    }
	}
	return name;
    }

    @Override
    public String getName() {
	return "MIDPDevice";
    }

    @Override
    public InputStream getResourceAsStream(String name) throws IOException {
	if (name == null) {
	    throw new IOException("Can't load resource with null name.");
	}
	InputStream in = null;
	// Doubled slashes are collapsed first, so "/img//a.png" becomes "/img/a.png"; asset paths are
	// relative, so the leading slash is dropped before the asset is opened.
	name = name.replace("//", "/");
	if (name.startsWith("/")) {
	    try {
		in = JavaApplicationManager.getInstance()
			.getAndroidActivityProxy().getActivity().getAssets()
			.open(name.substring(1));
	    } catch (Exception e) {
		Log.w(getName(), "Can't load resource:" + name
			+ " is not exist.");
	    }
	    // A missing asset is logged and gives null rather than an IOException. A name without a
	    // leading slash is retried once with one added, so "a.png" and "/a.png" open the same
	    // asset.
	    if (in != null)
		Log.d(getName(), "Load assert " + name + " loaded.");
	} else {
	    in = getResourceAsStream("/" + name);
	}
	return in;
    }

    @Override
    public int getSoftKeyCode(int softKeyLabel) {
	// Soft key 1 maps to NAME_KEYS[9] and soft key 2 to NAME_KEYS[10]. Any other label, or an
	// unmapped soft key, gives 0.
	return softKeyLabel == 1 && KEY_NAME_AND_CODE.containsKey(NAME_KEYS[9]) ? KEY_NAME_AND_CODE.get(NAME_KEYS[9])
		: softKeyLabel == 2 && KEY_NAME_AND_CODE.containsKey(NAME_KEYS[10]) ? KEY_NAME_AND_CODE.get(NAME_KEYS[10]) : 0;
    }

    @Override
    public SurfaceUpdater getSurfaceUpdater() {
	return briviroView;
    }

    @Override
    public int getWidth() {
	return screenBuffer.getWidth();
    }

    @Override
    public boolean hasPointerEvents() {
	return hasPointerEvents;
    }

    @Override
    public boolean hasPointerMotionEvents() {
	return hasPointerMotionEvents;
    }

    @Override
    public boolean hasRepeatEvents() {
	return hasRepeatEvents;
    }

    @Override
    public void hideNotify() {
	// Visibility changes are forwarded only while a displayable is current.
	if (getCurrentDisplayable() != null) {
	    Display.getCurrentDisplayAccess().hideNotify();
	}
    }

    /**
     * Creates the RGB_565 buffer, which uses 2 bytes per pixel and has no alpha channel, plus the
     * Graphics that draws into it. Both are static, so a later call replaces what getGraphics
     * returns.
     */
    public void initScreenBuffers(int width, int height) {
	screenBuffer = Bitmap.createBitmap(width, height, Config.RGB_565);
	Log.d(getName(), "Screen buffer created .");

	graphics = new AndroidDisplayGraphics(screenBuffer);
	Log.d(getName(), "Buffer graphics created .");
    }

    @Override
    public boolean isColor() {
	return isColor;
    }

    @Override
    public boolean isFullScreenMode() {
	return fullScreenMode;
    }

    /**
     * Updates the game states.
     * 
     * @param keyCode
     *            the game action mapped from key
     * @param type
     *            event type, 0 is press, 1 is release
     * 
     * @return a bitmask value representing key states
     */
    protected final int keyInput(final int keyCode, final int type) {

	// Bit positions are the MIDP game action values, the same layout as GameCanvas LEFT_PRESSED:
	// LEFT (2) sets 1 << 2 = 0x4. Codes that are not game actions, including 0 for an unmapped
	// key, leave the mask unchanged, and a type other than 0 or 1 does nothing.
	if (type == 0) {
	    if (keyCode == Canvas.RIGHT || keyCode == Canvas.UP
		    || keyCode == Canvas.LEFT || keyCode == Canvas.DOWN
		    || keyCode == Canvas.GAME_A || keyCode == Canvas.GAME_B
		    || keyCode == Canvas.GAME_C || keyCode == Canvas.GAME_D
		    || keyCode == Canvas.FIRE) {
		gameCanvas_keyState |= 1 << keyCode;
	    }
	} else {
	    if (type == 1) {
		if (keyCode == Canvas.RIGHT || keyCode == Canvas.UP
			|| keyCode == Canvas.LEFT || keyCode == Canvas.DOWN
			|| keyCode == Canvas.GAME_A || keyCode == Canvas.GAME_B
			|| keyCode == Canvas.GAME_C || keyCode == Canvas.GAME_D
			|| keyCode == Canvas.FIRE) {
		    gameCanvas_keyState &= ~(1 << keyCode);
		}
	    }
	}
	return gameCanvas_keyState;
    }

    @Override
    public void keyPressed(int keyCode) {
	if (getCurrentDisplayable() != null) {
	    // Directions and fire are recorded by their game action. Keys with no game action (0) and
	    // GAME_A to GAME_D (values from GAME_A up) are recorded by their raw code, which changes
	    // the mask only when it matches a digit, star or pound case.
	    int ga = getGameAction(keyCode);
	    mapAllKeyState(keyCode, 0, ga == 0 || ga >= Canvas.GAME_A ? keyCode : ga);
	    // The GameCanvas mask is updated before the event is delivered, so a key handler there
	    // already sees the new state.
	    if (getCurrentDisplayable().getDisplayableType() == Displayable.GAMECANVAS) {
		((GameCanvas) getCurrentDisplayable())
		    .setKeyStates(keyInput(ga, 0));
	    }
	    // Key events reach only Canvas and GameCanvas; Forms, Lists, TextBoxes and Alerts get none
	    // from here.
	    if (getCurrentDisplayable().getDisplayableType() == Displayable.GAMECANVAS
		    || getCurrentDisplayable().getDisplayableType() == Displayable.CANVAS)
		Display.getCurrentDisplayAccess().keyPressed(keyCode);
	}
    }

    @Override
    public void keyReleased(int keyCode) {
	if (getCurrentDisplayable() != null) {
	    int ga = getGameAction(keyCode);
	    mapAllKeyState(keyCode, 1, ga == 0 || ga >= Canvas.GAME_A ? keyCode : ga);
	    if (getCurrentDisplayable().getDisplayableType() == Displayable.GAMECANVAS) {
		((GameCanvas) getCurrentDisplayable())
		    .setKeyStates(keyInput(ga, 1));
	    }
	    if (getCurrentDisplayable().getDisplayableType() == Displayable.GAMECANVAS
		    || getCurrentDisplayable().getDisplayableType() == Displayable.CANVAS)
		Display.getCurrentDisplayAccess().keyReleased(keyCode);
	}
    }

    @Override
    public void keyRepeated(int keyCode) {
	// Repeats are forwarded without touching either key bitmask.
	if (getCurrentDisplayable() != null) {
	    if (getCurrentDisplayable().getDisplayableType() == Displayable.GAMECANVAS
		    || getCurrentDisplayable().getDisplayableType() == Displayable.CANVAS)
		Display.getCurrentDisplayAccess().keyRepeated(keyCode);
	}
    }

    @Override
    public void mute() {
	// The volume drops to 0 but currentVolume is kept, so unmute can restore it and
	// getDeviceVolume still reports it.
	mute = true;
	setMPVolume(0);
    }

    @Override
    public int numAlphaLevels() {
	return numAlphaLevels;
    }

    @Override
    public int numColors() {
	return numColors;
    }

    @Override
    public void onCreate(Properties properties) {
	jam = JavaApplicationManager.getInstance();
	// The music volume at start is kept in initVolume so that onDestroy can put it back.
	initVolume = jam.getAndroidActivityProxy().getAudioManager()
		.getStreamVolume(AudioManager.STREAM_MUSIC);
	currentVolume = initVolume;
	briviroView = new BriviroView(JavaApplicationManager.getInstance()
		.getAndroidActivityProxy().getActivity());
	Log.d(getName(), "SurfaceUpdater is created .");
	// Order matters: initProperties sets the static width and height that initScreenBuffers uses,
	// and BriviroView.virtualScreen can only point at the buffer once it exists.
	initProperties(properties);
	initScreenBuffers(width, height);// 初始化屏幕后备缓冲
	deviceSpecifictionInit();// 设备规格属性初始化
	BriviroView.virtualScreen = screenBuffer;
	// The daemon thread starts only when the "forceRepaint" property was true, and it runs until
	// onDestroy clears repaintDaemon.
	if (repaintDaemon) {
	    new Thread(this).start();
	}
	System.gc();
    }

    @Override
    public void onDestroy() {
	// Restores the volume recorded in onCreate. Clearing repaintDaemon lets the daemon loop end
	// after its current 100 ms sleep.
	setMPVolume(initVolume);
	JavaApplicationManager.getInstance().getAndroidActivityProxy()
		.getNotificationManager().cancel(254);
	repaintDaemon = false;
    }

    @Override
    public void onGC() {
	// System.gc is requested only on every 1000th call.
	gcCount++;
	if (gcCount == 1000) {
	    gcCount = 0;
	    System.gc();
	}
    }

    @Override
    public Connection open(String name, int mode, boolean timeouts)
	    throws IOException {
	Log.d(getName(), "Connector open " + name + ".");
	Connection conn = null;
	// Spaces around the name are trimmed before the prefix test. The prefix alone chooses the
	// connection class, and any other prefix throws IOException.
	name = name.trim();
	if (name.startsWith("http://")) {
	    conn = new AndroidHttpConnection(name, mode, timeouts);
	} else if (name.startsWith("sms:")) {
	    conn = new AndroidMessageConnection(name);
	} else if (name.startsWith("socket://")) {
	    conn = new AndroidSocketConnection(name, mode, timeouts);
	} else if (name.startsWith("file:")) {
	    conn = new AndroidFileConnection(name, mode);
	} else {
	    throw new IOException("Unkown protocol:" + name);
	}
	return conn;
    }

    @Override
    public void pointerDragged(int x, int y) {
	if (getCurrentDisplayable() != null) {
	    // Like key events, pointer events go only to Canvas and GameCanvas.
	    if (getCurrentDisplayable().getDisplayableType() == Displayable.GAMECANVAS
		    || getCurrentDisplayable().getDisplayableType() == Displayable.CANVAS)
		Display.getCurrentDisplayAccess().pointerDragged(x, y);
	}

    }

    @Override
    public void pointerPressed(int x, int y) {
	if (getCurrentDisplayable() != null) {
	    if (getCurrentDisplayable().getDisplayableType() == Displayable.GAMECANVAS
		    || getCurrentDisplayable().getDisplayableType() == Displayable.CANVAS)
		Display.getCurrentDisplayAccess().pointerPressed(x, y);
	}
    }

    @Override
    public void pointerReleased(int x, int y) {
	if (getCurrentDisplayable() != null) {
	    if (getCurrentDisplayable().getDisplayableType() == Displayable.GAMECANVAS
		    || getCurrentDisplayable().getDisplayableType() == Displayable.CANVAS)
		Display.getCurrentDisplayAccess().pointerReleased(x, y);
	}
    }

    @Override
    public void refreshScreenBuffer() {
	graphics.resetGraphics();// 重置画布
    }

    @Override
    public void repaint() {
	// Nothing is drawn while the application is paused or destroyed; a null clip asks the updater
	// for the whole surface.
	if (!jam.isDestroyed() && !jam.isPaused()) {
	    briviroView.updateSurface(null);
	    daemonCount = 0;
	}
    }

    @Override
    public void repaintClip(int x, int y, int w, int h) {
	if (!jam.isDestroyed() && !jam.isPaused()) {
	    // A rectangle that covers the whole buffer is sent as null, as repaint does. Otherwise it
	    // becomes edges in the shared tempClip: (10, 20, 50, 30) gives left 10, top 20, right 60
	    // and bottom 50.
	    if (x == 0 && y == 0 && w == getWidth() && h == getHeight()) {
		briviroView.updateSurface(null);
	    } else {
		tempClip.left = x;
		tempClip.top = y;
		tempClip.right = x + w;
		tempClip.bottom = y + h;
		briviroView.updateSurface(tempClip);
	    }
	    daemonCount = 0;
	}
	// Unlike repaint, this resets the daemon counter even when nothing was painted.
	daemonCount = 0;
    }

    @Override
    public void run() {
	Log.d(getName(), "Repaint Daemon thread start...");
	// The volatile flag is checked on every tick, and the counter is tested before it is
	// incremented. With no repaint in between, updateSurface fires after 10 or 11 sleeps of 100
	// ms, using the clip that repaintClip last stored in tempClip.
	while (repaintDaemon) {
	    if (daemonCount > 10) { // 1S
		briviroView.updateSurface(tempClip);
		daemonCount = 0;
	    }
	    daemonCount++;
	    try {
		Thread.sleep(100);// 不断轮询，即使停止也问题不大
	    } catch (InterruptedException e) {
		e.printStackTrace();
	    }
	}
    }

    @Override
    public void serviceRepaints() {
    }

    @Override
    public void setDeviceVolume(int percentage) {
	// While muted nothing changes, currentVolume included, so unmute restores the last value set
	// before muting.
	if (!mute) {
	    if (volumeControl) {
		currentVolume = percentage;
		setMPVolume(currentVolume);
	    } else {
		// Without device volume control there are only two levels: 0 stays 0 and any other value
		// becomes half the maximum index, so a maximum of 15 gives 15 >> 1 = 7.
		if (percentage == 0) {
		    currentVolume = 0;
		} else {
		    currentVolume = getMaxMPVolume() >> 1;
		}
		setMPVolume(currentVolume);
	    }
	}
    }

    @Override
    public void showNotify() {
	if (getCurrentDisplayable() != null) {
	    Display.getCurrentDisplayAccess().showNotify();
	}
    }

    @Override
    public int transNativeKeyCode(int keyCode) {
	int defaultKey = 0;// 默认的“按键”，也可以说是按钮
	switch (keyCode) {
	// D-pad keys take the codes configured for the matching named keys. Those names must be
	// mapped, because unboxing a missing entry throws NullPointerException. Android keys not
	// listed here give 0.
	case KeyEvent.KEYCODE_DPAD_CENTER:
	    defaultKey = KEY_NAME_AND_CODE.get(NAME_KEYS[4]);
	    break;
	case KeyEvent.KEYCODE_DPAD_UP:
	    defaultKey = KEY_NAME_AND_CODE.get(NAME_KEYS[0]);
	    break;
	case KeyEvent.KEYCODE_DPAD_DOWN:
	    defaultKey = KEY_NAME_AND_CODE.get(NAME_KEYS[1]);
	    break;
	case KeyEvent.KEYCODE_DPAD_LEFT:
	    defaultKey = KEY_NAME_AND_CODE.get(NAME_KEYS[2]);
	    break;
	case KeyEvent.KEYCODE_DPAD_RIGHT:
	    defaultKey = KEY_NAME_AND_CODE.get(NAME_KEYS[3]);
	    break;
	case KeyEvent.KEYCODE_STAR:
	    defaultKey = Canvas.KEY_STAR;
	    break;
	case KeyEvent.KEYCODE_POUND:
	    defaultKey = Canvas.KEY_POUND;
	    break;
	case KeyEvent.KEYCODE_0:
	    defaultKey = Canvas.KEY_NUM0;
	    break;
	// Gamepad buttons double as digit keys: L1 acts as 1, R1 as 3, X as 7 and Y as 9.
	case KeyEvent.KEYCODE_1:
	case KeyEvent.KEYCODE_BUTTON_L1:
	    defaultKey = Canvas.KEY_NUM1;
	    break;
	case KeyEvent.KEYCODE_2:
	    defaultKey = Canvas.KEY_NUM2;
	    break;
	case KeyEvent.KEYCODE_3:
	case KeyEvent.KEYCODE_BUTTON_R1:
	    defaultKey = Canvas.KEY_NUM3;
	    break;
	case KeyEvent.KEYCODE_4:
	    defaultKey = Canvas.KEY_NUM4;
	    break;
	case KeyEvent.KEYCODE_5:
	    defaultKey = Canvas.KEY_NUM5;
	    break;
	case KeyEvent.KEYCODE_6:
	    defaultKey = Canvas.KEY_NUM6;
	    break;
	case KeyEvent.KEYCODE_7:
	case KeyEvent.KEYCODE_BUTTON_X:
	    defaultKey = Canvas.KEY_NUM7;
	    break;
	case KeyEvent.KEYCODE_8:
	    defaultKey = Canvas.KEY_NUM8;
	    break;
	case KeyEvent.KEYCODE_9:
	case KeyEvent.KEYCODE_BUTTON_Y:
	    defaultKey = Canvas.KEY_NUM9;
	    break;
	// Enter and Start act as soft key 1, and Select and Back as soft key 2; an unmapped soft key
	// gives 0.
	case KeyEvent.KEYCODE_ENTER:
	    defaultKey = getSoftKeyCode(1);
	    break;
	case KeyEvent.KEYCODE_BUTTON_START:
	    defaultKey = getSoftKeyCode(1);
	    break;

	case KeyEvent.KEYCODE_BUTTON_SELECT:
	    defaultKey = getSoftKeyCode(2);
	    break;

	case KeyEvent.KEYCODE_BACK:
	    defaultKey = getSoftKeyCode(2);
	    break;
	}
	return defaultKey;
    }

    @Override
    public void unmute() {
	mute = false;
	setMPVolume(currentVolume);
    }

    @Override
    public void updateDisplayable(Displayable displayable) {
	if (displayable != null) {
	    AndroidActivityProxy aap = JavaApplicationManager.getInstance()
		    .getAndroidActivityProxy();
	    switch (displayable.getDisplayableType()) {
	    case Displayable.CANVAS:
		// The content view is switched only when the proxy's current view is not the updater
		// object, and the displayable is told which view it draws on.
		if (aap.getCurrentView() != briviroView) {
		    displayable.setView(briviroView.getSurfaceView());
		    aap.changeContentView(briviroView.getSurfaceView());
		}
		// A Canvas resets the shared Graphics and asks Display for a repaint so that it paints
		// itself; a GameCanvas instead flushes what the buffer already holds.
		refreshScreenBuffer();
		Display.getCurrentDisplayAccess().repaint();
		Log.d(getName(), displayable.getClass().getName()
			+ ":Canvas" + " is set current.");
		break;

	    case Displayable.GAMECANVAS:
		if (aap.getCurrentView() != briviroView) {
		    displayable.setView(briviroView.getSurfaceView());
		    aap.changeContentView(briviroView.getSurfaceView());
		}
		refreshScreenBuffer();
		flushGraphics();
		Log.d(getName(), displayable.getClass().getName()
			+ ":GameCanvas" + " is set current.");
		break;

	    case Displayable.FORM:
	    case Displayable.LIST:
	    case Displayable.TEXTBOX:
		// Forms, Lists and TextBoxes supply their own Android view and do not use the screen
		// buffer.
		aap.changeContentView(((Screen) displayable).getView());
		Log.d(getName(), displayable.getClass().getName()
			+ " is set current.");
		break;

	    case Displayable.ALERT:
		// The alert's values are copied into final locals so the anonymous runnables below can use
		// them.
		final Alert a = (Alert) displayable;
		final View contents = a.getView();
		final String title = a.getTitle();
		final AlertType type = a.getType();
		final int timeout = a.getTimeout();

		// A one-element array lets the runnable that creates the dialog hand it to the dismiss
		// runnables. The handler runs posted messages in order and those runnables are delayed, so
		// they run after the dialog exists.
		final AlertDialog[] builder = new AlertDialog[1];

		// Dialog calls, its creation included, are posted to the activity handler so they run on
		// the UI thread. The dialog is only shown when the alert has a title.
		Runnable r0 = new Runnable() {
		    @Override
		    public void run() {
			builder[0] = new AlertDialog.Builder(aap.getActivity()).create();
			if (title != null) {
			    builder[0].setTitle(title);
			    builder[0].setView(contents);
			    builder[0].show();
			}
		    }
		};

		aap.getHandler().post(r0);

		// Alert.FOREVER is never auto-dismissed. For confirmation, warning and alarm
		// alerts a timeout of 0 also leaves the dialog up. Otherwise the delay is the larger of
		// the timeout and the default timeout.
		if (timeout != Alert.FOREVER) {
		    if (type == AlertType.CONFIRMATION
			    || type == AlertType.WARNING
			    || type == AlertType.ALARM) {
			if (a.getTimeout() != 0) {
			    Runnable r = new Runnable() {
				@Override
				public void run() {
				    builder[0].dismiss();
				}

			    };
			    // For example, a timeout of 500 with a default of 2000 dismisses after 2000 ms,
			    // while a timeout of 5000 waits 5000 ms.
			    aap.getHandler().postDelayed(
				    r,
				    a.getTimeout() <= a.getDefaultTimeout() ? a
					    .getDefaultTimeout() : a
					    .getTimeout());
			}
		    } else {
			// Every other alert type, a null type included, is dismissed even with a timeout of 0,
			// after the default timeout.
			Runnable r = new Runnable() {
			    @Override
			    public void run() {
				builder[0].dismiss();
			    }

			};
			aap.getHandler().postDelayed(
				r,
				a.getTimeout() <= a.getDefaultTimeout() ? a
					.getDefaultTimeout() : a.getTimeout());
		    }
		}
		Log.d(getName(), displayable.getClass().getName()
			+ " is set current.");
		break;
	    }
	}
	// Runs on every call, a null displayable included, after any view change has been requested.
	FeatureManager.onEvent(15, displayable);
    }

    @Override
    public boolean vibrate(int duration) {
	// duration is handed to the vibrator in milliseconds, and true is returned whenever the call
	// completes.
	Vibrator vibrator = (Vibrator) JavaApplicationManager.getInstance()
		.getAndroidActivityProxy().getActivity()
		.getSystemService(Context.VIBRATOR_SERVICE);
	vibrator.vibrate(duration);
	return true;
    }

}
