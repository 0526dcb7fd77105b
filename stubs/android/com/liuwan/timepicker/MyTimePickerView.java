// Stand-in for the liuwan time picker's MyTimePickerView (com.liuwan.timepicker): a row of five
// NumberPicker wheels (year, month, day, hour, minute) that picks a "yyyy-MM-dd HH:mm" time inside
// the range given to init and reports each change to a ResultHandler.
package com.liuwan.timepicker;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class MyTimePickerView extends LinearLayout {

    public interface ResultHandler {
        void handle(String time);
    }

    private static final String PATTERN = "yyyy-MM-dd HH:mm";

    private final NumberPicker yearPicker;
    private final NumberPicker monthPicker;
    private final NumberPicker dayPicker;
    private final NumberPicker hourPicker;
    private final NumberPicker minutePicker;

    private ResultHandler handler;
    private Calendar start = now();
    private Calendar end = now();
    private Calendar selected = now();

    public MyTimePickerView(Context context) {
        this(context, null);
    }

    public MyTimePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        NumberPicker.Formatter twoDigits = value -> String.format(Locale.US, "%02d", value);
        yearPicker = addWheel(null);
        monthPicker = addWheel(twoDigits);
        dayPicker = addWheel(twoDigits);
        hourPicker = addWheel(twoDigits);
        minutePicker = addWheel(twoDigits);
        updateWheels();
    }

    private NumberPicker addWheel(NumberPicker.Formatter formatter) {
        NumberPicker picker = new NumberPicker(getContext());
        if (formatter != null) {
            picker.setFormatter(formatter);
        }
        picker.setOnValueChangedListener((p, oldVal, newVal) -> onWheelChanged());
        addView(picker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        return picker;
    }

    /**
     * Sets the selectable range from startDate to endDate ("yyyy-MM-dd HH:mm"; longer strings such
     * as "yyyy-MM-dd HH:mm:ss" are read by their leading part) and selects endDate.
     */
    public void init(ResultHandler handler, String startDate, String endDate) {
        this.handler = handler;
        Calendar s = parse(startDate);
        Calendar e = parse(endDate);
        if (s != null) {
            start = s;
        }
        if (e != null) {
            end = e;
        }
        if (end.before(start)) {
            end = (Calendar) start.clone();
        }
        selected = (Calendar) end.clone();
        updateWheels();
    }

    /** Moves the wheels to time ("yyyy-MM-dd HH:mm"), kept inside the range; does not call the handler. */
    public void setSelectedTime(String time) {
        Calendar c = parse(time);
        if (c != null) {
            selected = c;
            updateWheels();
        }
    }

    public String getSelectDate() {
        return format(selected);
    }

    /**
     * NumberPicker has one text colour for all its numbers, so the wheels take the
     * selected colour where the platform allows it (API 29 and up).
     */
    public void setColorTheme(TPTheme theme) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            int color = theme.colorTextSelect();
            yearPicker.setTextColor(color);
            monthPicker.setTextColor(color);
            dayPicker.setTextColor(color);
            hourPicker.setTextColor(color);
            minutePicker.setTextColor(color);
        }
    }

    private void onWheelChanged() {
        Calendar c = now();
        c.set(Calendar.YEAR, yearPicker.getValue());
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.MONTH, monthPicker.getValue() - 1);
        // A day past the end of the new month becomes its last day.
        c.set(Calendar.DAY_OF_MONTH, Math.min(dayPicker.getValue(), c.getActualMaximum(Calendar.DAY_OF_MONTH)));
        c.set(Calendar.HOUR_OF_DAY, hourPicker.getValue());
        c.set(Calendar.MINUTE, minutePicker.getValue());
        selected = c;
        updateWheels();
        if (handler != null) {
            handler.handle(getSelectDate());
        }
    }

    /** Clamps the selection into the range and sets each wheel's bounds and value from it. */
    private void updateWheels() {
        if (selected.before(start)) {
            selected = (Calendar) start.clone();
        } else if (selected.after(end)) {
            selected = (Calendar) end.clone();
        }
        boolean startYear = selected.get(Calendar.YEAR) == start.get(Calendar.YEAR);
        boolean endYear = selected.get(Calendar.YEAR) == end.get(Calendar.YEAR);
        boolean startMonth = startYear && selected.get(Calendar.MONTH) == start.get(Calendar.MONTH);
        boolean endMonth = endYear && selected.get(Calendar.MONTH) == end.get(Calendar.MONTH);
        boolean startDay = startMonth && selected.get(Calendar.DAY_OF_MONTH) == start.get(Calendar.DAY_OF_MONTH);
        boolean endDay = endMonth && selected.get(Calendar.DAY_OF_MONTH) == end.get(Calendar.DAY_OF_MONTH);
        boolean startHour = startDay && selected.get(Calendar.HOUR_OF_DAY) == start.get(Calendar.HOUR_OF_DAY);
        boolean endHour = endDay && selected.get(Calendar.HOUR_OF_DAY) == end.get(Calendar.HOUR_OF_DAY);

        setWheel(yearPicker, start.get(Calendar.YEAR), end.get(Calendar.YEAR), selected.get(Calendar.YEAR));
        setWheel(monthPicker, startYear ? start.get(Calendar.MONTH) + 1 : 1,
                endYear ? end.get(Calendar.MONTH) + 1 : 12, selected.get(Calendar.MONTH) + 1);
        setWheel(dayPicker, startMonth ? start.get(Calendar.DAY_OF_MONTH) : 1,
                endMonth ? end.get(Calendar.DAY_OF_MONTH) : selected.getActualMaximum(Calendar.DAY_OF_MONTH),
                selected.get(Calendar.DAY_OF_MONTH));
        setWheel(hourPicker, startDay ? start.get(Calendar.HOUR_OF_DAY) : 0,
                endDay ? end.get(Calendar.HOUR_OF_DAY) : 23, selected.get(Calendar.HOUR_OF_DAY));
        setWheel(minutePicker, startHour ? start.get(Calendar.MINUTE) : 0,
                endHour ? end.get(Calendar.MINUTE) : 59, selected.get(Calendar.MINUTE));
    }

    private static void setWheel(NumberPicker picker, int min, int max, int value) {
        // Widen first so that the new bounds never cross the old ones.
        picker.setMinValue(Math.min(min, picker.getMinValue()));
        picker.setMaxValue(Math.max(max, picker.getMaxValue()));
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setValue(value);
    }

    private static Calendar now() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    /** Reads the leading "yyyy-MM-dd HH:mm" of text; null when it does not start that way. */
    private static Calendar parse(String text) {
        if (text == null) {
            return null;
        }
        try {
            Date date = new SimpleDateFormat(PATTERN, Locale.US).parse(text);
            Calendar c = Calendar.getInstance();
            c.setTime(date);
            return c;
        } catch (ParseException e) {
            return null;
        }
    }

    private static String format(Calendar c) {
        return new SimpleDateFormat(PATTERN, Locale.US).format(c.getTime());
    }
}
