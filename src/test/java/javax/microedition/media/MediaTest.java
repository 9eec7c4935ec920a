/*
 * Starts the host, reads the wav asset through the device into memory, and builds a Player from
 * those bytes. It reaches into the Player's private mediaPlayer field and checks, through
 * ShadowMediaPlayer, the state after each MIDP call in order: realize, loop count, prefetch,
 * volume, start, stop, start again, deallocate and close.
 */
package javax.microedition.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

import javax.microedition.media.control.VolumeControl;

import org.briviro.Host;
import org.briviro.MidpTestRunner;
import org.briviro.core.DeviceManager;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/**
 * Music as the game plays it (Music.setSound, Main.playMusic): a Player made from the bytes of a
 * wav asset plays through Android's MediaPlayer, loops, takes its volume and stops.
 */
@RunWith(MidpTestRunner.class)
public class MediaTest {
	@After
	public void stop() {
		Host.stop();
	}

	@Test
	public void wavAssetPlaysThroughMediaPlayer() throws Exception {
		Host.start();
		InputStream in = DeviceManager.device.getResourceAsStream("/music/s1.wav");
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// The asset is read one byte at a time until read returns -1.
		for (int b; (b = in.read()) != -1;) {
			bytes.write(b);
		}
		in.close();
		// More than 44 bytes means there is data beyond a bare WAV header.
		assertTrue(bytes.size() > 44);

		Player p = Manager.createPlayer(new ByteArrayInputStream(bytes.toByteArray()), "audio/x-wav");
		// The field is read by its name, so renaming mediaPlayer breaks this test.
		MediaPlayer mp = ReflectionHelpers.getField(p, "mediaPlayer");
		ShadowMediaPlayer shadow = shadowOf(mp);
		// The player reads the whole asset, copied to a file of the app.
		File[] copies = Host.controller.get().getFilesDir().listFiles((d, n) -> n.matches("temp\\d+\\.wav"));
		assertEquals(1, copies.length);
		assertEquals(bytes.size(), copies[0].length());

		p.realize();
		// A loop count of -1 means loop forever, which sets MediaPlayer looping.
		p.setLoopCount(-1);
		p.prefetch();
		((VolumeControl) p.getControl("VolumeControl")).setLevel(40);
		p.start();
		assertEquals(ShadowMediaPlayer.State.STARTED, shadow.getState());
		assertTrue(mp.isLooping());
		assertEquals(0.4f, shadow.getLeftVolume(), 0.001f);
		assertEquals(0.4f, shadow.getRightVolume(), 0.001f);
		// setLevel returns the level actually set: 150 is capped at 100, which gives full volume.
		assertEquals(100, ((VolumeControl) p.getControl("VolumeControl")).setLevel(150));
		assertEquals(1f, shadow.getLeftVolume(), 0.001f);

		// A win tune plays once.
		p.setLoopCount(1);
		assertTrue(!mp.isLooping());
		p.stop();
		// stop maps to a pause, so the next start resumes the same MediaPlayer.
		assertEquals(ShadowMediaPlayer.State.PAUSED, shadow.getState());
		p.start();
		assertEquals(ShadowMediaPlayer.State.STARTED, shadow.getState());
		p.deallocate();
		p.close();
		// After close the MediaPlayer is released, which is the END state.
		assertEquals(ShadowMediaPlayer.State.END, shadow.getState());
	}
}
