/*
 * Callback that a player invokes with an event name and that event's data.
 */
package javax.microedition.media;

/**
 * 播放器事件监听器。
 */
public interface PlayerListener {

    /**
     * 播放到结尾，事件数据是以微秒计的播放位置
     */
    public static final String END_OF_MEDIA = "endOfMedia";

    public void playerUpdate(Player player, String event, Object eventData);
}
