/*
 * Contract for a media player that moves through the state constants declared here. UNREALIZED to
 * STARTED rise in steps of 100, and CLOSED is 0. The device creates players through
 * Manager.createPlayer, and events reach listeners added with addPlayerListener.
 */
package javax.microedition.media;

/**
 * 媒体播放器。
 * States follow MIDP: UNREALIZED, REALIZED, PREFETCHED, STARTED and CLOSED.
 */
public interface Player extends Controllable {

    public static final int UNREALIZED = 100;

    public static final int REALIZED = 200;

    public static final int PREFETCHED = 300;

    public static final int STARTED = 400;

    public static final int CLOSED = 0;

    public void realize() throws MediaException;

    public void prefetch() throws MediaException;

    public void start() throws MediaException;

    public void stop() throws MediaException;

    public void deallocate();

    public void close();

    /**
     * @param count 播放次数, -1 为无限循环
     */
    public void setLoopCount(int count);

    public void addPlayerListener(PlayerListener playerListener);
}
