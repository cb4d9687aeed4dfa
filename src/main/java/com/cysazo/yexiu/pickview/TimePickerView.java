/*
 * Each wheel shows a numeric range whose positions map straight onto Calendar fields: year index
 * plus START_YEAR, month index as the 0-based month, day index plus one, hour index as hour of
 * day. The day wheel is rebuilt from the year and month wheels whenever either changes. setTime
 * sets year and month before rebuilding it, so the day index fits the month. The constructor
 * starts on the current date and hour.
 */
package com.cysazo.yexiu.pickview;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;

import com.cysazo.yexiu.R;
import com.cysazo.yexiu.pickview.adapter.NumericWheelAdapter;
import com.cysazo.yexiu.pickview.lib.WheelView;
import com.cysazo.yexiu.pickview.listener.OnItemSelectedListener;
import com.cysazo.yexiu.untils.PickerViewAnimateUtil;

import java.util.Calendar;
import java.util.Date;

/**
 * Bottom sheet with year, month, day and hour wheels. The confirm button reports the chosen time
 * to the OnTimeSelectListener and closes the sheet.
 */
public class TimePickerView extends Dialog implements View.OnClickListener {
    public enum Type {
        YEAR_MONTH_DAY_HOURS
    }

    /**
     * Year wheel index 0 is 1900, so 2024 sits at index 124.
     */
    private static final int START_YEAR = 1900, END_YEAR = 2100;
    private View contentView;
    private WheelView wvYear, wvMonth, wvDay, wvHours;
    private OnTimeSelectListener timeSelectListener;

    public TimePickerView(Context context, Type type) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        contentView = LayoutInflater.from(context).inflate(R.layout.pickerview_time, null);
        setContentView(contentView);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        // Full screen width and content height, pinned to the bottom.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        wvYear = (WheelView) contentView.findViewById(R.id.year);
        wvYear.setAdapter(new NumericWheelAdapter(START_YEAR, END_YEAR));
        wvMonth = (WheelView) contentView.findViewById(R.id.month);
        // Shows 1..12 while its index 0..11 is used directly as Calendar.MONTH.
        wvMonth.setAdapter(new NumericWheelAdapter(1, 12));
        wvDay = (WheelView) contentView.findViewById(R.id.day);
        wvHours = (WheelView) contentView.findViewById(R.id.hour);
        // Index equals hour of day.
        wvHours.setAdapter(new NumericWheelAdapter(0, 23));
        // The day wheel follows the length of the chosen month.
        OnItemSelectedListener monthChanged = new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                updateDays();
            }
        };
        // Year changes matter too, since February's length depends on the year.
        wvYear.setOnItemSelectedListener(monthChanged);
        wvMonth.setOnItemSelectedListener(monthChanged);
        contentView.findViewById(R.id.btnSubmit).setOnClickListener(this);
        contentView.findViewById(R.id.btnCancel).setOnClickListener(this);
        setTime(new Date());
    }

    private void updateDays() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        // The first of the chosen month is enough to read its length: indexes 124 and 1 give
        // February 2024, so days 1..29.
        calendar.set(START_YEAR + wvYear.getCurrentItem(), wvMonth.getCurrentItem(), 1);
        wvDay.setAdapter(new NumericWheelAdapter(1, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
    }

    public void setTime(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Expects a date within 1900..2100, since the index is year minus START_YEAR, e.g. 2024
        // gives 124.
        wvYear.setCurrentItem(calendar.get(Calendar.YEAR) - START_YEAR);
        wvMonth.setCurrentItem(calendar.get(Calendar.MONTH));
        // Rebuilt after year and month and before its position is set, so day 31 has a 31-day
        // wheel to land on.
        updateDays();
        // Day index is the day minus one.
        wvDay.setCurrentItem(calendar.get(Calendar.DAY_OF_MONTH) - 1);
        wvHours.setCurrentItem(calendar.get(Calendar.HOUR_OF_DAY));
    }

    public void setCyclic(boolean cyclic) {
        // The same setting goes to all four wheels.
        wvYear.setCyclic(cyclic);
        wvMonth.setCyclic(cyclic);
        wvDay.setCyclic(cyclic);
        wvHours.setCyclic(cyclic);
    }

    public void setOnTimeSelectListener(OnTimeSelectListener timeSelectListener) {
        this.timeSelectListener = timeSelectListener;
    }

    @Override
    public void show() {
        super.show();
        // Runs the bottom-edge entry animation on the content once the dialog shows.
        contentView.startAnimation(AnimationUtils.loadAnimation(getContext(),
                PickerViewAnimateUtil.getAnimationResource(Gravity.BOTTOM, true)));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnSubmit && timeSelectListener != null) {
            Calendar calendar = Calendar.getInstance();
            // clear drops the current time's seconds and milliseconds and minute is set to 0, so
            // indexes 124, 1, 28, 9 give 29 February 2024 at 09:00.
            calendar.clear();
            calendar.set(START_YEAR + wvYear.getCurrentItem(), wvMonth.getCurrentItem(),
                    wvDay.getCurrentItem() + 1, wvHours.getCurrentItem(), 0);
            timeSelectListener.onTimeSelect(calendar.getTime());
        }
        // Cancel and confirm both close; confirm with no listener only closes.
        dismiss();
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date);
    }
}
