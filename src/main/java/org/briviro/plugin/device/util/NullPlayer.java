/*
 * A player for unsupported media. The shown lifecycle, loop-count and listener methods return at
 * once with no effect, so callers can drive it like a real player while nothing plays.
 */
package org.briviro.plugin.device.util;

import javax.microedition.media.Control;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/**
 * 静音播放器，给不支持的媒体类型用。Every call does nothing, and it has no controls.
 */
public class NullPlayer implements Player {

    @Override
    public void realize() {
    }

    @Override
    public void prefetch() {
    }

    @Override
    public void start() {
    }

    @Override
    public void stop() {
    }

    @Override
    public void deallocate() {
    }

    @Override
    public void close() {
    }

    @Override
    public void setLoopCount(int count) {
    }

    @Override
    public void addPlayerListener(PlayerListener playerListener) {
    }

    @Override
    public Control getControl(String controlType) {
	// Every control type yields null, so a caller asking for a volume or other control has to
	// handle the missing control.
	return null;
    }
}
