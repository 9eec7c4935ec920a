/*
 * Keeps one process-wide Display whose static current Displayable decides what is shown, and
 * routes platform input and lifecycle calls to it. setCurrent swaps the current object and asks
 * DeviceManager.device to show it; repaint paints the current Canvas into the device's shared
 * Graphics, guarded by a flag so an overlapping paint is dropped rather than interleaved. The
 * nested DisplayAccessor is the bridge the runtime uses: getDisplay registers it with the MIDlet,
 * and it forwards keys, pointer events, show/hide and size changes to current. Both current and
 * accessor are static, so all callers share one state.
 */
package javax.microedition.lcdui;

import android.util.Log;

import javax.microedition.midlet.MIDlet;

import org.briviro.core.DeviceManager;
import org.briviro.util.DisplayAccess;

/**
 * Display 单例，负责当前 {@link Displayable} 的切换与绘制，
 * 并把设备相关的操作转交给 {@link DeviceManager#device}。
 */
public class Display {

    /**
     * 可用于 {@link #getColor} 的颜色类型。
     */
    public static final int COLOR_BACKGROUND   = 0;

    /**
     * 可用于 {@link #getColor} 的颜色类型。
     */
    public static final int COLOR_HIGHLIGHTED_BACKGROUND   = 2;

    /**
     * 可用于 {@link #getColor} 的颜色类型。
     */
    public static final int COLOR_FOREGROUND   = 1;

    /**
     * 可用于 {@link #getColor} 的颜色类型。
     */
    public static final int COLOR_HIGHLIGHTED_FOREGROUND   = 3;

    /**
     * 可用于 {@link #getColor} 的颜色类型。
     */
    public static final int COLOR_BORDER   = 4;

    /**
     * 可用于 {@link #getColor} 的颜色类型。
     */
    public static final int COLOR_HIGHLIGHTED_BORDER   = 5;

    /**
     * 元素类型：{@link List} 的元素。
     */
    public static final int LIST_ELEMENT   = 1;

    /**
     * 元素类型：{@link ChoiceGroup} 的元素。
     */
    public static final int CHOICE_GROUP_ELEMENT   = 2;

    /**
     * 元素类型：{@link Alert} 的元素。
     */
    public static final int ALERT   = 3;

    /**
     * Shared across the whole process; DisplayAccessor reads it directly as Display.current.
     */
    private static Displayable current                    = null;
    /**
     * Assigned in the private constructor when the singleton below is created;
     * getCurrentDisplayAccess returns it.
     */
    private static DisplayAccessor accessor                    = null;

    /**
     * volatile because the reset after painting is done outside the lock, and the next
     * startPainting on another thread must see it.
     */
    private volatile boolean isPainting;

    /**
     * Takes the paint for the caller unless a paint is under way: the canvas's own thread and a
     * setCurrent on another thread must not paint into the one Graphics at the same time.
     */
    private synchronized boolean startPainting() {
        if (isPainting) {
            return false;
        }
        isPainting = true;
        return true;
    }

    /**
     * Static initializers run in textual order: accessor is first set to null, then this
     * constructor assigns it; declared above accessor, the later null initializer would wipe it.
     */
    private static final Display display = new Display();

    private Display() {
        accessor=new DisplayAccessor(this);
    }

    public static DisplayAccess getCurrentDisplayAccess() {
        return accessor;
    }

    /**
     * 获取 Display 对象，并把访问器登记到给定的 MIDlet。
     * 
     * @param midlet MIDlet
     * @return 唯一的 Display 对象。
     */
    public static Display getDisplay(MIDlet midlet) {
        // Each call re-registers the same static accessor with the given MIDlet and returns the
        // one shared instance.
        midlet.getMidletAccess().setDisplayAccess(accessor);
        return display;
    }

    /**
     * 交给设备串行执行给定的 {@link Runnable}。
     * 
     * @param runnable 要执行的对象
     */
    public void callSerially(Runnable runnable) {
        DeviceManager.device.callSerially(runnable);
    }

    /**
     * 不支持背光闪烁。
     * 
     * @param duration 以毫秒为单位的时长
     * @return 总是 <code>false</code>。
     */
    public boolean flashBacklight(int duration) {
        return false;
    }

    public int getBestImageHeight(int imageType) {
        return 0;
    }

    public int getBestImageWidth(int imageType) {
        return 0;
    }

    public int getBorderStyle(boolean highlighted) {
        return highlighted ? 1 : 0;
    }

    public int getColor(int colorSpecifier) {
        // Two-tone scheme: background, highlighted foreground and highlighted border are white
        // (0xFFFFFF); everything else, including unknown specifiers, is black, so each highlighted
        // colour is the inverse of its normal one.
        switch (colorSpecifier) {
        case COLOR_BACKGROUND:
        case COLOR_HIGHLIGHTED_FOREGROUND:
        case COLOR_HIGHLIGHTED_BORDER:
            return 0xFFFFFF;

        case COLOR_FOREGROUND:
        case COLOR_BORDER:
        case COLOR_HIGHLIGHTED_BACKGROUND:
        default:
            return 0x000000;
        }
    }

    /**
     * 获取当前显示的 Displayable 对象。
     * 
     * @return 当前的 displayable 对象，或 <code>null</code>。
     */
    public Displayable getCurrent() {
        return current;
    }

    /**
     * 设备是否支持颜色。
     * 
     * @return 支持颜色时返回<code>true</code>, 否则<code>false</code>.
     */
    public boolean isColor() {
        return DeviceManager.device.isColor();
    }

    /**
     * 测试 {@link Displayable} 是否为当前显示的对象。
     * 
     * @return 如果对象是当前显示的对象，返回<code>true</code>
     */
    boolean isShown(Displayable d) {
        // Identity test; the null check makes a null argument give false even when nothing is
        // current.
        if (null != current && current == d) {
            return true;
        }
        return false;
    }

    /**
     * 返回设备支持的 alpha 级别数。
     *
     * @return alpha 级别数
     */
    public int numAlphaLevels() {
        return DeviceManager.device.numAlphaLevels();
    }

    /**
     * 返回设备支持的颜色数。
     * 
     * @return 颜色数
     */
    public int numColors() {
        return DeviceManager.device.numColors();
    }

    /**
     * 若给定的 Canvas 是当前显示的对象且未在绘制中，则重置图形上下文、
     * 调用其 <code>paint</code> 方法，再刷新整个屏幕。
     */
    protected void repaint(Canvas c) {
        // Only the current Canvas is painted; startPainting returns false while another paint is
        // running, and that request is dropped, not queued.
        if (c == current) {
            if (DeviceManager.device != null && startPainting()) {
                // Graphics state is reset first so a clip or colour left by the previous paint
                // does not carry into this one.
                DeviceManager.device.getGraphics().resetGraphics();
                try {
                    c.paint(DeviceManager.device.getGraphics());
                } catch (Exception e) {
                    Log.w("Repaint", e);
                }
                isPainting = false;
                DeviceManager.device.repaint();
            }
        }
    }

    /**
     * Same flow as the full repaint: the whole canvas is still painted, and only the flush to the
     * screen is limited to the given rectangle.
     */
    protected void repaint(Canvas c, int x, int y, int w, int h) {
        if (c == current) {
            if (DeviceManager.device != null && startPainting()) {
                DeviceManager.device.getGraphics().resetGraphics();
                try {
                    c.paint(DeviceManager.device.getGraphics());
                } catch (Exception e) {
                    Log.w("Repaint", e);
                }
                isPainting = false;
                DeviceManager.device.repaintClip(x, y, w, h);

            }
        }
    }

    /**
     * 交给设备处理尚未完成的重绘请求。
     */
    protected void serviceRepaints() {
        DeviceManager.device.serviceRepaints();
    }

    /**
     * 忽略 alert，只显示 <code>nextDisplayable</code>。
     * 
     * @param alert 不使用
     * @param nextDisplayable 要显示的 displayable
     */
    public void setCurrent(Alert alert, Displayable nextDisplayable) {
        setCurrent(nextDisplayable);
    }

    /**
     * 设置当前显示的 displayable。
     * 为 <code>null</code> 或与当前相同时没有效果；Alert 不会成为当前对象，
     * 但仍交给设备更新显示。
     * 
     * @param displayable 要显示的 displayable
     */
    public void setCurrent(Displayable displayable) {
        // Reference comparison, so setting the same object again does nothing and showNotify is
        // not called twice.
        if (displayable != current) {
            if (displayable != null) {
                // An Alert is handed to the device for display but current stays on the previous
                // object, so commands and input still go there.
                if (displayable.getDisplayableType() != Displayable.ALERT) {
                    if (current != null) {
                        // Clearing must happen before current is reassigned: isShown compares
                        // against current, so after the switch it would return false and the old
                        // object would keep its Display link.
                        if (current.isShown()) {
                            current.currentDisplay = null;
                        }
                    }
                    current = displayable;
                    current.currentDisplay = this;
                    // showNotify runs before the device is told to show the displayable.
                    current.showNotify();
                }
                DeviceManager.device.updateDisplayable(displayable);
            }
        }
    }

    public void setCurrentItem(Item item) {
        // Shows the Displayable that owns the item; no focus is moved to the item itself.
        setCurrent(item.getOwner());
    }

    /**
     * 让设备振动指定的时长。
     * 
     * @param duration 振动时长
     * @return 设备的返回值
     */
    public boolean vibrate(int duration) {
        return DeviceManager.device.vibrate(duration);
    }

    /**
     * Reads the outer static current directly, so each call acts on whatever is current at that
     * moment.
     */
    public static final class DisplayAccessor implements DisplayAccess {

        Display display;

        DisplayAccessor(Display display){
            this.display=display;
        }

        /**
         * True only for the CANVAS and GAMECANVAS type flags; keeps canvas-only calls away from
         * forms, lists and other screens.
         */
        private boolean validCurrentCanvas() {
            if (current == null) {
                return false;
            } else if (current.getDisplayableType() == Displayable.CANVAS
                    || current.getDisplayableType() == Displayable.GAMECANVAS) {
                return true;
            }
            return false;
        }

        @Override
        public void commandAction(Command cmd) {
            // Delivered to the current displayable's listener with that displayable as the source;
            // with no current object or no listener the command is dropped.
            if(Display.current!=null && Display.current.getCommandListener()!=null){
                Display.current
                .getCommandListener().commandAction(cmd, Display.current);
            }
        }

        @Override
        public Displayable getCurrent() {
            return Display.current;
        }

        @Override
        public Display getDisplay() {
            return display;
        }

        @Override
        public void hideNotify() {
            try {
                if (validCurrentCanvas()) {
                    Display.current.hideNotify();
                }
            } catch (Exception e) {
            }
        }

        @Override
        public boolean isFullScreenMode() {
            return true;
        }

        @Override
        public void keyPressed(int keyCode) {
            // When current is null or not a Canvas, the cast or call throws and the catch discards
            // the event; the other key and pointer methods below work the same way.
            try {
                ((Canvas)Display.current).keyPressed(keyCode);
            } catch (Exception e) {
            }
        }

        @Override
        public void keyReleased(int keyCode) {
            try {
                ((Canvas)Display.current).keyReleased(keyCode);
            } catch (Exception e) {
            }
        }

        @Override
        public void keyRepeated(int keyCode) {
            try {
                ((Canvas)Display.current).keyRepeated(keyCode);
            } catch (Exception e) {
            }
        }

        @Override
        public void paint(Graphics g) {
            // Unlike Display.repaint, this paints with the caller's Graphics and does not take the
            // painting flag.
            if (validCurrentCanvas()) {
                ((Canvas)Display.current).paint(g);
            }

        }

        @Override
        public void pointerDragged(int x, int y) {
            try {
                ((Canvas)Display.current).pointerDragged(x, y);
            } catch (Exception e) {
            }
        }

        @Override
        public void pointerPressed(int x, int y) {
            try {
                ((Canvas)Display.current).pointerPressed(x, y);
            } catch (Exception e) {
            }
        }

        @Override
        public void pointerReleased(int x, int y) {
            try {
                ((Canvas)Display.current).pointerReleased(x, y);
            } catch (Exception e) {
            }
        }

        @Override
        public void repaint() {
            if (validCurrentCanvas()) {
                // Goes through Display.repaint, so the painting flag and the current-object check
                // apply.
                display.repaint((Canvas) getCurrent());
            }
        }

        @Override
        public void setCurrent(Displayable next)
        {
            getDisplay().setCurrent(next);
        }

        @Override
        public void showNotify() {
            try {
                if (validCurrentCanvas()) {
                    Display.current.showNotify();
                }
            } catch (Exception e) {}

        }

        @Override
        public void sizeChanged(int w, int h) {
            if (validCurrentCanvas()) {
                // The size is passed on only after the canvas-type check, so other screens do not
                // receive it.
                getCurrent().sizeChanged(w, h);
            }
        }
    }
}
