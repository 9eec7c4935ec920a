/*
 * Wraps a MediaPlayer in the MIDP Player lifecycle, with every state change made under the
 * player's lock. Each lifecycle step calls the one before it, so start on a new player first
 * realizes it and then prepares it. When playback ends, MediaPlayer calls onCompletion, which
 * under the same lock either plays again or drops back to PREFETCHED. It then tells the listeners
 * END_OF_MEDIA outside the lock, using a copy of the list.
 */
package org.briviro.plugin.device.util;

import android.media.MediaPlayer;

import java.io.IOException;
import java.util.ArrayList;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

/**
 * MIDP Player on an android.media.MediaPlayer whose data source is already set.
 * realize only changes the state, prefetch prepares, stop pauses (so start goes on from the same
 * place), deallocate stops the MediaPlayer (the next prefetch prepares it again), close releases it.
 */
public class AndroidMediaPlayer implements Player, MediaPlayer.OnCompletionListener {

    private final MediaPlayer mediaPlayer;
    private final ArrayList<PlayerListener> listeners = new ArrayList<PlayerListener>();
    private final VolumeControl volumeControl = new Volume();
    private String contentType;
    private int state = UNREALIZED;
    /**
     * Number of plays for each start, with -1 meaning no end. playsLeft is reset to this value
     * when a round ends or the player is deallocated.
     */
    private int loopCount = 1;
    /**
     * 本轮还要播放的次数
     */
    private int playsLeft = 1;

    public AndroidMediaPlayer(MediaPlayer mediaPlayer) {
	this.mediaPlayer = mediaPlayer;
	mediaPlayer.setOnCompletionListener(this);
    }

    public void setContentType(String contentType) {
	this.contentType = contentType;
    }

    @Override
    public synchronized void realize() throws MediaException {
	checkClosed();
	if (state == UNREALIZED) {
	    state = REALIZED;
	}
    }

    @Override
    public synchronized void prefetch() throws MediaException {
	realize();
	if (state == REALIZED) {
	    try {
		// If prepare fails, state stays REALIZED, so a later prefetch tries again. Both Android
		// exceptions are turned into MediaException.
		mediaPlayer.prepare();
	    } catch (IOException e) {
		throw new MediaException(e.toString());
	    } catch (IllegalStateException e) {
		throw new MediaException(e.toString());
	    }
	    state = PREFETCHED;
	}
    }

    @Override
    public synchronized void start() throws MediaException {
	prefetch();
	if (state == PREFETCHED) {
	    mediaPlayer.start();
	    state = STARTED;
	}
    }

    @Override
    public synchronized void stop() throws MediaException {
	checkClosed();
	if (state == STARTED) {
	    mediaPlayer.pause();
	    state = PREFETCHED;
	}
    }

    @Override
    public synchronized void deallocate() {
	if (state == PREFETCHED || state == STARTED) {
	    mediaPlayer.stop();
	    state = REALIZED;
	    // A start after deallocate plays the full loop count again.
	    playsLeft = loopCount;
	}
    }

    @Override
    public synchronized void close() {
	// Closing twice does nothing. After close, checkClosed makes realize, prefetch, start and stop
	// throw IllegalStateException.
	if (state != CLOSED) {
	    mediaPlayer.release();
	    state = CLOSED;
	}
    }

    @Override
    public synchronized void setLoopCount(int count) {
	loopCount = count;
	playsLeft = count;
	// -1 loops for ever; other counts are played out in onCompletion.
	mediaPlayer.setLooping(count == -1);
    }

    @Override
    public synchronized void addPlayerListener(PlayerListener playerListener) {
	if (playerListener != null) {
	    listeners.add(playerListener);
	}
    }

    @Override
    public Control getControl(String controlType) {
	// Accepts the short name and the full class name; any other type gets null.
	if ("VolumeControl".equals(controlType)
		|| "javax.microedition.media.control.VolumeControl"
			.equals(controlType)) {
	    return volumeControl;
	}
	return null;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
	Long position;
	PlayerListener[] ls;
	synchronized (this) {
	    // A completion seen while not STARTED changes nothing and tells no listener.
	    if (state != STARTED) {
		return;
	    }
	    // After completion start() plays again from the beginning.
	    if (playsLeft > 1) {
		// With a loop count of 3, playsLeft goes from 3 to 2 and then from 2 to 1, with a replay
		// each time; the third completion ends the round.
		playsLeft--;
		mediaPlayer.start();
		return;
	    }
	    playsLeft = loopCount;
	    state = PREFETCHED;
	    // getDuration is in milliseconds and MIDP media times are in microseconds, so 2500 ms
	    // becomes 2500000. The long multiply keeps the product from overflowing.
	    position = Long.valueOf(mediaPlayer.getDuration() * 1000L);
	    ls = listeners.toArray(new PlayerListener[listeners.size()]);
	}
	for (PlayerListener l : ls) {
	    l.playerUpdate(this, PlayerListener.END_OF_MEDIA, position);
	}
    }

    private void checkClosed() {
	if (state == CLOSED) {
	    throw new IllegalStateException("Player is closed");
	}
    }

    private class Volume implements VolumeControl {

	@Override
	public int setLevel(int level) {
	    // Out-of-range levels are clamped, so 150 becomes 100, a volume of 1.0. A level of 50
	    // gives 0.5 on both channels.
	    if (level < 0) {
		level = 0;
	    } else if (level > 100) {
		level = 100;
	    }
	    synchronized (AndroidMediaPlayer.this) {
		// Skipped after close, because the MediaPlayer has been released by then.
		if (state != CLOSED) {
		    mediaPlayer.setVolume(level / 100f, level / 100f);
		}
	    }
	    return level;
	}
    }
}
