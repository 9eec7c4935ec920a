package javax.microedition.lcdui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import org.briviro.core.JavaApplicationManager;

/**
 * This class implements a gauge. An interactive gauge is shown as a
 * {@link SeekBar}, a non-interactive one as a {@link ProgressBar}.
 */
public class Gauge extends Item {

    /**
     * 不限最大值
     */
    public static final int INDEFINITE = -1;

    public static final int CONTINUOUS_IDLE = 0;

    public static final int INCREMENTAL_IDLE = 1;

    public static final int CONTINUOUS_RUNNING = 2;

    public static final int INCREMENTAL_UPDATING = 3;

    private int value;
    private LinearLayout linearLayout;
    private TextView textView;
    private SeekBar seekBar;
    private ProgressBar progressBar;
    private boolean interactive;
    private int maxValue;

    /**
     * 创建一个 Gauge
     * @param label label string
     * @param interactive true if user interaction are allowed
     * @param maxValue maximum value, or {@link #INDEFINITE}
     * @param initialValue initial value
     */
    public Gauge(String label, boolean interactive, int maxValue,
                 int initialValue) {
        super(label);
        this.interactive = interactive;
        this.maxValue = maxValue;
        this.value = initialValue;

        Activity activity = JavaApplicationManager.getInstance()
                .getAndroidActivityProxy().getActivity();
        linearLayout = new LinearLayout(activity);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        textView = new TextView(activity);// 添加一个TextView
        textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                                         ViewGroup.LayoutParams.WRAP_CONTENT));
        textView.setTextAppearance(textView.getContext(),
                                   android.R.style.TextAppearance_Large);// 使用一种style
        // A change listener on the SeekBar copies user drags into value.
        if (interactive) {
            // 添加SeekBar
            seekBar = new SeekBar(activity, null, android.R.attr.seekBarStyle);
            if (maxValue == 0) {
                seekBar.setMax(getView().getWidth() );
            } else {
                seekBar.setMax(maxValue);
            }
            // Progress is set after the max so the widget clamps it against the final range. With
            // max 10 and initialValue 15 the bar shows 10, while value keeps 15.
            seekBar.setProgress(initialValue);
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                    if (fromUser) {
                        value = progress;
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar bar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar bar) {
                }
            });
            linearLayout.addView(seekBar, new ViewGroup.LayoutParams(
                                     ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        } else {
            // With INDEFINITE, initialValue selects the mode: 1 (INCREMENTAL_IDLE) gives a large
            // spinner and the other modes a default one.
            if (maxValue == INDEFINITE) {//不限最大值
                if (initialValue == INCREMENTAL_IDLE) { // 增量更新
                    progressBar = new ProgressBar(activity, null,
                                                  android.R.attr.progressBarStyleLarge);// 大圆形样式
                    progressBar.setIndeterminate(true);// 模糊显示动画
                    linearLayout.addView(progressBar, new ViewGroup.LayoutParams(
                                             ViewGroup.LayoutParams.WRAP_CONTENT,
                                             ViewGroup.LayoutParams.WRAP_CONTENT));
                } else {// 连续更新
                    progressBar = new ProgressBar(activity);// 默认圆形样式
                    linearLayout.addView(progressBar, new ViewGroup.LayoutParams(
                                             ViewGroup.LayoutParams.WRAP_CONTENT,
                                             ViewGroup.LayoutParams.WRAP_CONTENT));
                }
            } else {
                // 确定的进度
                progressBar = new ProgressBar(activity, null,
                                              android.R.attr.progressBarStyleHorizontal);
                progressBar.setMinimumWidth(1);
                if (maxValue == 0) {
                    progressBar.setMax(getView().getWidth());
                } else {
                    progressBar.setMax(maxValue);
                }
                progressBar.incrementProgressBy(1);
                progressBar.setProgress(initialValue);
                // Tapping the bar fires defaultCommand only when both it and an item command
                // listener are set.
                progressBar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getItemCommandListener() != null
                                && defaultCommand != null) {
                            getItemCommandListener().commandAction(defaultCommand,
                                    Gauge.this);
                        }
                    }
                });
                linearLayout.addView(progressBar, new ViewGroup.LayoutParams(
                                         ViewGroup.LayoutParams.FILL_PARENT,// 填充满
                                         ViewGroup.LayoutParams.WRAP_CONTENT));// 自适应大小
            }
        }
    }

    /**
     * get Gauge最大值
     * @return maximum value of this gauge
     */
    public int getMaxValue() {
        return maxValue;
    }

    /**
     * get Gauge值
     * @return 值
     */
    public int getValue() {
        return value;
    }

    @Override
    public LinearLayout getView() {
        return linearLayout;
    }

    /**
     * get Gauge的状态
     * @return true为interactive状态, false非interactive状态
     */
    public boolean isInteractive() {
        return interactive;
    }

    /**
     * 设置Gauge的最大值
     * @param maxValue 最大值
     * @see #getMaxValue()
     */
    public void setMaxValue(int maxValue) {
        // The stored value and the widget's max both change; progress is reapplied against it.
        this.maxValue = maxValue;
        if (seekBar != null) {
            seekBar.setMax(maxValue);
            seekBar.setProgress(value);
        }
        if (progressBar != null && !progressBar.isIndeterminate()) {
            progressBar.setMax(maxValue);
            progressBar.setProgress(value);
        }
    }

    /**
     * 设置当前Gauge的值
     * @param value 当前值
     * @see #getValue()
     */
    public void setValue(int value) {
        // The value is stored as given; only the displayed progress is clamped by the widget. With
        // neither bar present, only the field changes.
        this.value = value;
        if (progressBar != null) {
            progressBar.setProgress(value);
        }
        if (seekBar != null) {
            seekBar.setProgress(value);
        }
        // 刷新显示
        linearLayout.postInvalidate();
    }
}
