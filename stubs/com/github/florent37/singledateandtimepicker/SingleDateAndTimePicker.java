// Plain stand-in for the SingleDateAndTimePicker library (not the real library), written for
// this app.
package com.github.florent37.singledateandtimepicker;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

/** A row of number pickers: day (min date to a year ahead), hour, minute and optional AM/PM. */
public class SingleDateAndTimePicker extends LinearLayout {
    private final NumberPicker dayPicker;
    private final NumberPicker hourPicker;
    private final NumberPicker minutePicker;
    private final NumberPicker amPmPicker;
    private final List<Date> days = new ArrayList<>();
    private SimpleDateFormat dayFormatter = new SimpleDateFormat("EEE d MMM", Locale.getDefault());
    private Date minDate = startOfDay(new Date());
    private int stepMinutes = 1;
    private boolean isAmPm;

    public SingleDateAndTimePicker(Context context) {
        this(context, null);
    }

    public SingleDateAndTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        dayPicker = addPicker(context);
        hourPicker = addPicker(context);
        minutePicker = addPicker(context);
        amPmPicker = addPicker(context);
        amPmPicker.setVisibility(GONE);
        rebuild(new Date());
    }

    public void setDisplayDays(boolean display) {
        dayPicker.setVisibility(display ? VISIBLE : GONE);
    }

    public void setDisplayHours(boolean display) {
        hourPicker.setVisibility(display ? VISIBLE : GONE);
        amPmPicker.setVisibility(display && isAmPm ? VISIBLE : GONE);
    }

    public void setDisplayMinutes(boolean display) {
        minutePicker.setVisibility(display ? VISIBLE : GONE);
    }

    public void setStepMinutes(int step) {
        Date selected = getDate();
        stepMinutes = Math.max(1, Math.min(step, 60));
        rebuild(selected);
    }

    public void setIsAmPm(boolean amPm) {
        Date selected = getDate();
        isAmPm = amPm;
        amPmPicker.setVisibility(amPm && hourPicker.getVisibility() == VISIBLE ? VISIBLE : GONE);
        rebuild(selected);
    }

    public void setDayFormatter(SimpleDateFormat formatter) {
        dayFormatter = formatter;
        rebuild(getDate());
    }

    public void setMinDate(Date date) {
        minDate = startOfDay(date != null ? date : new Date());
        rebuild(getDate());
    }

    /** Selects the given date-time (now if null). */
    public void setDefaultDate(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date != null ? date : new Date());
        Date day = startOfDay(cal.getTime());
        int dayIndex = 0;
        while (dayIndex < days.size() - 1 && !days.get(dayIndex + 1).after(day)) {
            dayIndex++;
        }
        dayPicker.setValue(dayIndex);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        hourPicker.setValue(isAmPm ? hour % 12 : hour);
        amPmPicker.setValue(hour / 12);
        minutePicker.setValue(cal.get(Calendar.MINUTE) / stepMinutes);
    }

    /** The selected date-time, with seconds zero. */
    public Date getDate() {
        Calendar cal = Calendar.getInstance();
        cal.setTime(days.get(dayPicker.getValue()));
        int hour = hourPicker.getValue() + (isAmPm ? amPmPicker.getValue() * 12 : 0);
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, minutePicker.getValue() * stepMinutes);
        return cal.getTime();
    }

    private NumberPicker addPicker(Context context) {
        NumberPicker picker = new NumberPicker(context);
        picker.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        picker.setPadding(8, 0, 8, 0);
        addView(picker);
        return picker;
    }

    /** Refills all pickers from the current settings, then selects the given date-time. */
    private void rebuild(Date selected) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(startOfDay(new Date()));
        cal.add(Calendar.YEAR, 1);
        Date last = cal.getTime();
        cal.setTime(minDate);
        days.clear();
        List<String> dayLabels = new ArrayList<>();
        do {
            days.add(cal.getTime());
            dayLabels.add(dayFormatter.format(cal.getTime()));
            cal.add(Calendar.DAY_OF_MONTH, 1);
        } while (!cal.getTime().after(last));
        fill(dayPicker, dayLabels.toArray(new String[0]));
        dayPicker.setWrapSelectorWheel(false);
        fitWidth(dayPicker, dayLabels);
        fill(hourPicker, numbers(isAmPm ? 12 : 24, 1, isAmPm));
        fill(minutePicker, numbers(59 / stepMinutes + 1, stepMinutes, false));
        fill(amPmPicker, new String[] {"AM", "PM"});
        setDefaultDate(selected);
    }

    /** Widens the picker to its longest label, which its own measure leaves cut by the padding. */
    private static void fitWidth(NumberPicker picker, List<String> labels) {
        Paint paint = new Paint();
        paint.setTextSize(picker.getTextSize());
        float widest = 0;
        for (String label : labels) {
            widest = Math.max(widest, paint.measureText(label));
        }
        View input = picker.getChildAt(0);
        picker.getLayoutParams().width = (int) Math.ceil(widest) + input.getPaddingLeft() + input.getPaddingRight()
                + picker.getPaddingLeft() + picker.getPaddingRight();
    }

    private static String[] numbers(int count, int step, boolean zeroAsTwelve) {
        String[] labels = new String[count];
        for (int i = 0; i < count; i++) {
            labels[i] = String.format(Locale.US, "%02d", zeroAsTwelve && i == 0 ? 12 : i * step);
        }
        return labels;
    }

    private static void fill(NumberPicker picker, String[] labels) {
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(labels.length - 1);
        picker.setDisplayedValues(labels);
    }

    private static Date startOfDay(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return new GregorianCalendar(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                cal.get(Calendar.DAY_OF_MONTH)).getTime();
    }
}
