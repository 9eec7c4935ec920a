package javax.microedition.media;

/**
 * 播放器控件的标记接口，由 {@link Controllable#getControl} 返回。
 */
public interface Control {
}
