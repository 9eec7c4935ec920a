package javax.microedition.media.control;

import javax.microedition.media.Control;

/**
 * 音量控件，音量级别 0 到 100。
 */
public interface VolumeControl extends Control {

    /**
     * @param level 0 到 100, values outside are clamped
     * @return the level actually set
     */
    public int setLevel(int level);
}
