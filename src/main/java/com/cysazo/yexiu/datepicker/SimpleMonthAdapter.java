/*
 * Lays out one month as a flat run of cells: seven weekday headers, then blanks, then day numbers
 * 1..days. setMonth works out the blank count and month length from a fresh Calendar and the
 * controller's first weekday. getView maps each position back to a header, a blank or a day, and
 * asks the controller which day is chosen. The adapter registers with the controller when built
 * and redraws when told the date changed, so its mark follows the dialog's calendar.
 */
package com.cysazo.yexiu.datepicker;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.util.Calendar;

/**
 * Cells of one month for a seven-column grid: the weekday names, blanks up to the first day, then
 * the days. A tap on a day reports it to the controller; the chosen day is marked.
 */
public class SimpleMonthAdapter extends BaseAdapter implements DatePickerDialog.OnDateChangedListener {
    private Context context;
    private DatePickerController controller;
    /**
     * The month on show, 0-based; it may differ from the chosen date's month.
     */
    private int year, month;
    /**
     * blanks is the count of empty cells before day 1 and days the month's length; getCount adds
     * them to the seven header cells.
     */
    private int blanks, days;

    public SimpleMonthAdapter(Context context, DatePickerController controller) {
        this.context = context;
        this.controller = controller;
        controller.registerOnDateChangedListener(this);
    }

    public void setMonth(int year, int month) {
        this.year = year;
        this.month = month;
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, 1);
        // Adding 7 before % 7 keeps the result in 0..6: with Monday first (2) and a month opening
        // on Sunday (1), (1 - 2 + 7) % 7 = 6 blanks.
        blanks = (calendar.get(Calendar.DAY_OF_WEEK) - controller.getFirstDayOfWeek() + 7) % 7;
        days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        notifyDataSetChanged();
    }

    @Override
    public void onDateChanged() {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return 7 + blanks + days;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view keeps the colour, background and click listener of its last position, so
        // each is reset before use.
        TextView txtDay = convertView == null ? new TextView(context) : (TextView) convertView;
        txtDay.setGravity(Gravity.CENTER);
        txtDay.setMinHeight((int) (36 * context.getResources().getDisplayMetrics().density));
        txtDay.setOnClickListener(null);
        txtDay.setTextColor(Color.GRAY);
        txtDay.setBackgroundColor(Color.TRANSPARENT);
        if (position < 7) {
            // Rotates Calendar's 1-7 weekday numbers from the first weekday: with Monday first
            // (2), position 6 gives (2 - 1 + 6) % 7 + 1 = 1, Sunday.
            int weekday = (controller.getFirstDayOfWeek() - 1 + position) % 7 + 1;
            txtDay.setText(new DateFormatSymbols().getShortWeekdays()[weekday]);
            return txtDay;
        }
        // With 3 blanks, position 10 gives 10 - 7 - 3 + 1 = 1, while positions 7..9 give 0 or less
        // and show empty.
        final int day = position - 7 - blanks + 1;
        if (day < 1) {
            txtDay.setText("");
            return txtDay;
        }
        txtDay.setText(String.valueOf(day));
        CalendarDay selected = controller.getSelectedDay();
        // Matching year and month too keeps the mark off the same day number in other months.
        boolean isSelected = selected.year == year && selected.month == month && selected.day == day;
        txtDay.setTextColor(isSelected ? Color.WHITE : Color.DKGRAY);
        txtDay.setBackgroundColor(isSelected ? Color.rgb(0x2B, 0xA2, 0x45) : Color.TRANSPARENT);
        txtDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controller.tryVibrate();
                // year and month are the adapter's fields read at tap time, while day is fixed per
                // cell.
                controller.onDayOfMonthSelected(year, month, day);
            }
        });
        return txtDay;
    }

    public static class CalendarDay {
        /**
         * Package-private and read directly by the adapter; month is 0-based as in Calendar.
         */
        int year, month, day;

        public CalendarDay(Calendar calendar) {
            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH);
            day = calendar.get(Calendar.DAY_OF_MONTH);
        }
    }
}
