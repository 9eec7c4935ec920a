/*
 * Builds an Android view for a date and/or time entry: a vertical layout on a black background
 * holding a label, then a DatePicker, a TimePicker or both depending on the mode. The two picker
 * listeners write into one shared Calendar and rebuild the stored Date from it, so a date pick
 * followed by a time pick combine into one value. The label text is replaced by the latest picked
 * date or time. getView hands the layout to the containing form.
 */
package javax.microedition.lcdui;

import android.app.Activity;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.briviro.core.JavaApplicationManager;

/**
 * 日期时间输入。
 */
public class DateField extends Item {

    private String label;
    private Date date;
    private int mode;
    public static final int DATE_TIME =3;
    public static final int DATE=1;
    public static final int TIME=2;
    private LinearLayout linearLayout ;
    private DatePicker datePicker;
    private TextView textView ;
    private TimePicker timePicker;
    private Calendar calendar ;
    /**
     * Cached picker values; Month is zero-based as Calendar gives it, so January is 0.
     */
    private int Year,Month,Day,Hour,Minute;

    public DateField(String label, int mode){
        super(label);
        // Field initializers run before this line, so the datec and timec listeners declared
        // further down are already set when field() attaches them.
        this.field(label, mode);
    }

    public DateField(String label, int mode, TimeZone timeZone){
        super(label);
        this.field(label, mode);
    }

    /**
     * Seeds the pickers from the current clock and builds the view; mode picks which pickers are
     * added, and a value outside 1 to 3 leaves only the label.
     */
    public void field(String label, int mode){
        this.label=label;
        this.mode=mode;
        Activity activity=JavaApplicationManager.getInstance()
            .getAndroidActivityProxy().getActivity();
        calendar = Calendar.getInstance();
        Year=calendar.get(Calendar.YEAR);
        Month=calendar.get(Calendar.MONTH);
        Day=calendar.get(Calendar.DAY_OF_MONTH);
        Hour=calendar.get(Calendar.HOUR);
        Minute=calendar.get(Calendar.MINUTE);
        linearLayout = new LinearLayout(activity);
        linearLayout.setBackgroundColor(Color.BLACK);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        textView =new TextView(activity);
        textView.setText(label);
        linearLayout.addView(textView,new ViewGroup.LayoutParams
            (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        datePicker= new DatePicker(activity);

        timePicker= new TimePicker(activity);
        timePicker.setOnTimeChangedListener(timec);
        // init both sets the starting date and registers datec, so later picks by the user reach
        // the listener.
        datePicker.init( Year,Month,Day, datec);
        switch (mode) {
            case  DATE:
                linearLayout.addView(datePicker,new ViewGroup.LayoutParams
                    (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                break;
            case TIME:
                linearLayout.addView(timePicker,new ViewGroup.LayoutParams
                    (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                break;
            case DATE_TIME:
                linearLayout.addView(datePicker,new ViewGroup.LayoutParams
                    (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                linearLayout.addView(timePicker,new ViewGroup.LayoutParams
                    (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                break;
        }

    }

    /**
     * Picker changes and setDate both update the stored date. This returns whichever came last,
     * or null.
     */
    public Date getDate() {
        return date;
    }

    public int getInputMode() {
        return mode;
    }

    @Override
    public LinearLayout getView() {
        return linearLayout;
    }

    DatePicker.OnDateChangedListener datec =
        new DatePicker.OnDateChangedListener() {

            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear,
                                      int dayOfMonth) {
                Year=year;
                Month=monthOfYear;
                Day=dayOfMonth;
                // Month is shown plus one: a monthOfYear of 2 displays as 3.
                textView.setText(label +""+Year+"/"+(Month+1)+"/"+Day);
                // Only the date fields change, so any hour and minute set earlier by the time
                // listener stay in the calendar.
                calendar.set(year, monthOfYear, dayOfMonth);
                date = calendar.getTime();

            }
        };


    TimePicker.OnTimeChangedListener timec =
        new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hour, int minute) {
                Hour= hour;
                Minute=minute;
                textView.setText(label +""+Hour+":"+Minute);
                // HOUR_OF_DAY takes the picker's 0–23 hour, so 14 stays 14:00 rather than being
                // read as a 12-hour value.
                calendar.set(Calendar.HOUR_OF_DAY, hour);
                calendar.set(Calendar.MINUTE, minute);
                date = calendar.getTime();
            }
        };

    public void setDate(Date date) {
        // Only the field is stored; the pickers and the shared calendar are left as they are, so
        // the next picker change replaces this value with one built from the calendar.
        this.date = date;
    }

    public void setInputMode(int mode) {
        // Only the field changes; the pickers already placed in the layout stay as field() added
        // them.
        this.mode = mode;
    }

}
