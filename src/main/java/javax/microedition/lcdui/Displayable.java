package javax.microedition.lcdui;

import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;

import org.briviro.core.DeviceManager;
import org.briviro.core.JavaApplicationManager;

/**
 * 可显示对象的基类，保存标题、命令列表、命令监听器、ticker 和类型标志。
 */
public abstract class Displayable{

    /**
     * TypeFlag for Canvas
     */
    public static final int CANVAS = 0;

    /**
     * TypeFlag for GameCanvas
     */
    public static final int GAMECANVAS = 1;

    /**
     * TypeFlag for Form
     */
    public static final int FORM = 2;

    /**
     * TypeFlag for List
     */
    public static final int LIST = 3;

    /**
     * TypeFlag for TextBox
     */
    public static final int TEXTBOX = 4;

    /**
     * TypeFlag for Alert
     */
    public static final int ALERT = 5;


    public static final int TICKER_ID = 0xFE;

    private String title;

    private Ticker ticker;

    /**
     * 按优先级排序的命令列表。
     * @see #addCommand
     */
    private ArrayList<Command> components;

    /**
     * @see #setCommandListener
     * @see #getCommandListener
     */
    private CommandListener commandListener = null;

    /**
     * displayable 类型常量之一。
     * @see #getDisplayableType()
     */
    private int displayableType = CANVAS;

    /**
     * 当前显示该 displayable 的 {@link Display}。
     */
    public Display currentDisplay = null;

    /**
     * 缓存的宽和高，-1 表示尚未从 {@link DeviceManager} 读取。
     * @see #getWidth()
     * @see #getHeight()
     */
    private int width = -1, height = -1;

    public boolean fullScreenMode = false;

    public Displayable(String title){
        this.title=title;
        components = new ArrayList<Command>();
    }

    private void clearNotification() {

    }

    private void showNotification(String string) {
        Toast.makeText(JavaApplicationManager.getInstance().getAndroidActivityProxy()
                       .getActivity(), string, Toast.LENGTH_LONG).show();
    }

    /**
     * DeviceManager.device must be set before the first getWidth or getHeight call.
     */
    private void updateWidthAndHeight() {
        width = DeviceManager.device.getWidth();
        height = DeviceManager.device.getHeight();
    }

    /**
     * 把一个命令 {@link Command} 添加到 displayable，按优先级插入；
     * 已存在的命令不会重复添加。
     * 
     * @param cmd Command 的实例
     */
    public void addCommand(Command cmd)
    {
        // contains uses equals, so a command equal to one already present is ignored.
        if(!this.components.contains(cmd)){
            int pro=cmd.getPriority();
            boolean ok=false;
            // The command is inserted before the first one whose priority is equal or higher.
            // Lower values therefore come first, and a new command precedes older ones of equal
            // priority: [1,3,5] plus 3 gives [1,3(new),3,5].
            for (int i = 0; i < components.size(); i++) {
                if(pro<=components.get(i).getPriority()){
                    this.components.add(i, cmd);
                    ok=true;
                    break;
                }
            }
            if(!ok){
                components.add(cmd);
            }
        }
    }

    /**
     * 获得通过 <code>setCommandListener</code> 设置的 {@link CommandListener}。
     * 
     * @return 如果无 listener 被设置，则为 <code>null</code>
     * @see #setCommandListener
     */
    public CommandListener getCommandListener() {
        return commandListener;
    }

    /**
     * 返回该对象的命令列表。
     * @return 内部的命令列表
     */
    public ArrayList<Command> getCommands(){
        // The live list is returned, so changes made by the caller bypass the priority ordering.
        return components;
    }

    /**
     * 返回 displayable 类型常量之一。
     */
    public int getDisplayableType(){
        return displayableType;
    }

    /**
     * 返回 displayable 的高度，以像素为单位。
     */
    public int getHeight() {
        // -1 means the size has not been read yet. Once cached, it is only re-read by
        // sizeChanged(Display).
        if (height == -1) {
            updateWidthAndHeight();
        }
        return height;
    }

    /**
     * 返回与 displayable 关联的 ticker.
     * 
     * @return ticker 对象, 否则<code>null</code>.
     * @see #setTicker
     */
    public Ticker getTicker() {
        return ticker;
    }

    /**
     * 返回 displayable 对象的标题.
     * 
     * @return 标题字符串.
     */
    public String getTitle(){
        return title;
    }

    /**
     * Returns the native view used to display this displayable on screen.
     * @return <code>null</code> unless overridden.
     */
    public View getView() {
        return null;
    }

    /**
     * 返回 displayable 的宽度，以像素为单位.
     * @return 宽，以像素为单位
     */
    public int getWidth(){
        if (width == -1) {
            updateWidthAndHeight();
        }
        return width;
    }

    protected void hideNotify(){

    }

    /**
     * 测试该 displayable 是否为当前显示的对象。
     */
    public boolean isShown()
    {
        // True only while a Display is attached and that Display's current is this object.
        return null != currentDisplay && currentDisplay.isShown(this);
    }

    public void removeCommand(Command cmd){
        components.remove(cmd);
    }

    public void setCommandListener(CommandListener l) {
        this.commandListener = l;
    }

    public void setDisplayableType(int type){
        this.displayableType=type;
    }

    /**
     * 设置 ticker，非空时以 Toast 显示其文字。
     * @see #getTicker
     */
    public void setTicker(Ticker ticker) {
        this.ticker=ticker;
        if (ticker == null) {
            clearNotification();
        } else {
            // Every non-null ticker shows a new long Toast. Toast needs a thread with a Looper,
            // normally the UI thread.
            showNotification(ticker.getString());
        }
    }

    /**
     * 设置 displayable 的标题.
     * @param s 标题字符串
     */
    public void setTitle(String s)
    {
        this.title=s;
    }

    public void setView(View view) {}

    protected void showNotify(){}

    protected void sizeChanged(int w, int h){

    }

    /**
     * 重新读取宽高，并调用 {@link #sizeChanged(int,int)}.
     * @param d 不使用
     * @see #getWidth()
     * @see #getHeight()
     * @see #sizeChanged(int, int)
     */
    protected final void sizeChanged(Display d){
        // The cache is refreshed first so that the hook and later getWidth/getHeight calls all see
        // the same new size.
        updateWidthAndHeight();
        sizeChanged(this.width, this.height);
    }

}
