package javax.microedition.media;

/**
 * 可以按类型名取得控件的对象。
 */
public interface Controllable {

    /**
     * @param controlType 控件类型名, e.g. "VolumeControl"
     * @return the control, or null if it is not supported
     */
    public Control getControl(String controlType);
}
