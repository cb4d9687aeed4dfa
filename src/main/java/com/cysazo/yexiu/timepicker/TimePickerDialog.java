/*
 * Connects a RadialPickerLayout to a header showing hour, minute and AM/PM. The picker holds the
 * hour and minute, with the hour 0-11 in 12-hour mode, while isPm here holds the half of the day.
 * getHourOfDay combines the two into 0-23 for saving and for the listener. Every picker change
 * refreshes the header, and an hour chosen by lifting the finger switches the face to minutes.
 * Starting values come from newInstance or, after recreation, from the saved state.
 */
package com.cysazo.yexiu.timepicker;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cysazo.yexiu.R;

/**
 * Time picker: the hours on a clock face, then the minutes. Tapping the hour or minute in the
 * header goes back to that face. The confirm button reports the hour (0-23) and minute to the
 * OnTimeSetListener and leaves closing the dialog to it.
 */
public class TimePickerDialog extends DialogFragment implements View.OnClickListener, RadialPickerLayout.OnValueSelectedListener {
    private OnTimeSetListener onTimeSetListener;
    private int initialHour, initialMinute;
    private boolean is24HourMode, vibrate, isPm;
    private RadialPickerLayout timePicker;
    private TextView txtHour, txtMinute, txtAmPm;

    public static TimePickerDialog newInstance(OnTimeSetListener onTimeSetListener, int hourOfDay, int minute, boolean is24HourMode, boolean vibrate) {
        TimePickerDialog dialog = new TimePickerDialog();
        dialog.onTimeSetListener = onTimeSetListener;
        dialog.initialHour = hourOfDay;
        dialog.initialMinute = minute;
        dialog.is24HourMode = is24HourMode;
        dialog.vibrate = vibrate;
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
        // Saved values replace the newInstance ones, so after recreation the picker reopens at
        // what was last picked.
        if (savedInstanceState != null) {
            initialHour = savedInstanceState.getInt("hour_of_day");
            initialMinute = savedInstanceState.getInt("minute");
            is24HourMode = savedInstanceState.getBoolean("is_24_hour_mode");
            vibrate = savedInstanceState.getBoolean("vibrate");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Before onCreateView there is no picker, so the starting values are saved as they were
        // given.
        outState.putInt("hour_of_day", timePicker != null ? getHourOfDay() : initialHour);
        outState.putInt("minute", timePicker != null ? timePicker.getMinutes() : initialMinute);
        outState.putBoolean("is_24_hour_mode", is24HourMode);
        outState.putBoolean("vibrate", vibrate);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_time_picker, container, false);
        timePicker = (RadialPickerLayout) view.findViewById(R.id.time_picker);
        timePicker.initialize(initialHour, initialMinute, is24HourMode);
        timePicker.setOnValueSelectedListener(this);
        // Taken from the 0-23 start hour: 15 sets PM while the picker keeps 3.
        isPm = initialHour >= 12;
        txtHour = (TextView) view.findViewById(R.id.txt_time_hour);
        txtHour.setOnClickListener(this);
        txtMinute = (TextView) view.findViewById(R.id.txt_time_minute);
        txtMinute.setOnClickListener(this);
        txtAmPm = (TextView) view.findViewById(R.id.txt_time_ampm);
        txtAmPm.setOnClickListener(this);
        txtAmPm.setVisibility(is24HourMode ? View.GONE : View.VISIBLE);
        view.findViewById(R.id.txt_time_ok).setOnClickListener(this);
        updateHeader();
        return view;
    }

    private int getHourOfDay() {
        // 12-hour example: picker hour 3 with PM gives 15, and hour 0 with AM gives 0, midnight.
        return is24HourMode ? timePicker.getHours() : timePicker.getHours() + (isPm ? 12 : 0);
    }

    private void updateHeader() {
        // The 12-hour header shows 0 as 12, so hour 0 with PM reads 12 PM, noon.
        int hour = is24HourMode ? getHourOfDay() : (timePicker.getHours() == 0 ? 12 : timePicker.getHours());
        txtHour.setText(String.format("%02d", hour));
        txtMinute.setText(String.format("%02d", timePicker.getMinutes()));
        txtAmPm.setText(isPm ? "PM" : "AM");
    }

    @Override
    public void onValueSelected(int pickerIndex, int newValue, boolean autoAdvance) {
        updateHeader();
        // Only lifting the finger on the hour face moves on to minutes; dragging just updates the
        // header.
        if (pickerIndex == RadialPickerLayout.HOUR_INDEX && autoAdvance) {
            timePicker.setCurrentItemShowing(RadialPickerLayout.MINUTE_INDEX);
        }
    }

    @Override
    public void onClick(View v) {
        // Every tap, including the confirm button, gives haptic feedback when vibrate is set.
        tryVibrate();
        switch (v.getId()) {
            case R.id.txt_time_hour:
                timePicker.setCurrentItemShowing(RadialPickerLayout.HOUR_INDEX);
                break;
            case R.id.txt_time_minute:
                timePicker.setCurrentItemShowing(RadialPickerLayout.MINUTE_INDEX);
                break;
            case R.id.txt_time_ampm:
                // Only the header changes here; the picker keeps its 0-11 hour, and getHourOfDay
                // adds 12 when the value is read.
                isPm = !isPm;
                updateHeader();
                break;
            case R.id.txt_time_ok:
                if (onTimeSetListener != null) {
                    onTimeSetListener.onTimeSet(timePicker, getHourOfDay(), timePicker.getMinutes());
                }
                break;
        }
    }

    private void tryVibrate() {
        if (vibrate) {
            timePicker.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        }
    }

    public interface OnTimeSetListener {
        void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute);
    }
}
