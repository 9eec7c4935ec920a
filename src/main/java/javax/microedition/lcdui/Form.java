/*
 * Lays out a form's items as Android views in a vertical LinearLayout wrapped in a ScrollView,
 * which is what getView returns. itemlist and the layout's children are kept in step, so the item
 * at index i owns child view i, and each mutating method updates both sides with the same index.
 */
package javax.microedition.lcdui;

import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;

import org.briviro.core.JavaApplicationManager;

/**
 * 由 {@link Item} 组成的 {@link Screen}，各组件在可滚动的垂直布局中依次排列。
 */
public class Form extends  Screen {

    private ItemStateListener listener;
    private LinearLayout linearLayout;
    private java.util.List<Item> itemlist;
    private ScrollView scrollView;

    /**
     * @param title 标题
     */
    public Form(String title){
        this(title,null);
    }

    public Form(String title, Item items[]) {
        super(title);
        this.setDisplayableType(Displayable.FORM);
        linearLayout = new LinearLayout(JavaApplicationManager.getInstance().getAndroidActivityProxy()
                                        .getActivity());
        linearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                                     ViewGroup.LayoutParams.FILL_PARENT));
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        itemlist = new ArrayList<Item>();
        // Items are appended before the ScrollView exists; append only touches linearLayout, which
        // is attached to the ScrollView afterwards.
        if (items != null) {
            for (int i = 0; i < items.length; i++) {
                append(items[i]);
            }
        }
        scrollView = new ScrollView(JavaApplicationManager.getInstance().getAndroidActivityProxy()
                                    .getActivity());
        scrollView.addView(linearLayout);
        scrollView.setVerticalScrollBarEnabled(true);
        scrollView.setVerticalFadingEdgeEnabled(false);
    }

    public int append(String str) {
        if (str == null) {
            throw new NullPointerException();
        }
        // Plain text becomes a StringItem with an empty label, so it goes through the same path as
        // any item and gets its own index.
        return append(new StringItem("", str));
    }

    public int append(Image img) {
        if (img == null) {
            throw new NullPointerException();
        }
        return append(new ImageItem("", img, 0, null));
    }
    
    /**
     * 在末尾附加一个 {@link Item}。
     * @param item 要附加的组件
     * @return 组件的索引
     */
    public int append(Item item) {
        if (!itemlist.add(item)) {
            throw new IllegalStateException();
        }
        this.linearLayout.addView(item.getView(), new ViewGroup.LayoutParams(
                                      ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Index of the new item: appending to a form that holds 3 items returns 3.
        return itemlist.size()-1;
    }

    /** 移除指定位置的组件.
     * @param itemNum 索引值
     * @throws IndexOutOfBoundsException 如果数值超出范围
     */
    public void delete(int itemNum) {
        // The list is changed first; an out-of-range index throws there, before any view is
        // removed, so list and layout stay in step.
        itemlist.remove(itemNum);
        this.linearLayout.removeViewAt(itemNum);
    }

    /**
     * 移除所有组件
     */
    public void deleteAll() {
        this.itemlist.clear();
        this.linearLayout.removeAllViews();
    }

    /**
     * @param num 组件索引值。
     * @throws IndexOutOfBoundsException 如果给定index超出范围
     * @return 该索引处的组件.
     */
    public Item get(int num) {
        return itemlist.get(num);
    }

    /**
     * @return 通过 {@link #setItemStateListener} 设置的监听器，未设置时为 <code>null</code>。
     */
    public ItemStateListener getItemStateListener() {
        return this.listener;
    }

    @Override
    public ScrollView getView() {
        return this.scrollView;
    }
    
    /**
     * 在指定位置插入一个 {@link Item}.
     * @param itemNum 插入位置
     * @param item 要插入的组件
     * @throws IndexOutOfBoundsException 如果itemNum 不在有效区间内[0,{@link #size()}]
     */
    public void insert(int itemNum, Item item) {
        // As in delete, a bad index throws from the list before the layout is touched.
        itemlist.add(itemNum, item);
        this.linearLayout.addView(item.getView(), itemNum, new ViewGroup.LayoutParams(
                                      ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * 用给定组件替换指定位置的组件.
     * @param itemNum 索引值
     * @param item 新的组件
     * @throws IndexOutOfBoundsException 如果itemNum位于范围之外[0,{@link #size()}).
     */
    public void set(int itemNum, Item item) {
        itemlist.set(itemNum, item);
        // Replacement in two steps: the new view is inserted at itemNum, pushing the old one to
        // itemNum + 1, which is then removed. With views A, B, C and set(1, X), the layout goes A,
        // X, B, C and then A, X, C.
        this.linearLayout.addView(item.getView(), itemNum, new ViewGroup.LayoutParams(
                                      ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        this.linearLayout.removeViewAt(itemNum + 1);
    }

    public void setItemStateListener(ItemStateListener listener) {
        this.listener = listener;
    }

    /**
     * @return 组件数量
     */
    public int size() {
        return this.itemlist.size();
    }
}
