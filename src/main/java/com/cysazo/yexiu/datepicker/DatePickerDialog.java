/*
 * Keeps the chosen date in one Calendar and the month on show in two separate ints, so the header,
 * the day grid and the year list all read and write the same state. onCreateView builds the views
 * and a SimpleMonthAdapter, which registers itself as a date-changed listener and asks back
 * through DatePickerController for the chosen day and the first weekday. A tap on a day goes
 * through onDayOfMonthSelected, which moves the calendar, redraws the header and grid, and tells
 * each listener. A tap in the year list goes through onYearSelected, which swaps the list back for
 * the grid. newInstance sets the listener, the start date and the vibrate flag before the view is
 * built.
 */
package com.cysazo.yexiu.datepicker;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.cysazo.yexiu.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Date picker: a month of days with paging to the months around it, and a list of years opened
 * from the year in the header. The confirm button reports the chosen year, month (0-11) and day to
 * the OnDateSetListener and leaves closing the dialog to it.
 */
public class DatePickerDialog extends DialogFragment implements DatePickerController, View.OnClickListener {
    /**
     * The year list and month paging stay within these bounds; list row p is year MIN_YEAR + p, so
     * 1900..2100 gives 201 rows.
     */
    private static final int MIN_YEAR = 1900, MAX_YEAR = 2100;
    private OnDateSetListener onDateSetListener;
    /**
     * Told by onDayOfMonthSelected, in order of registration, after each day tap.
     */
    private List<OnDateChangedListener> listeners = new ArrayList<>();
    /**
     * Holds the chosen date that confirm reports; Calendar.getInstance starts it at the current
     * moment unless newInstance replaces it.
     */
    private Calendar calendar = Calendar.getInstance();
    private boolean vibrate;
    /**
     * The month on show, which paging moves without changing the chosen day.
     */
    private int shownYear, shownMonth;
    private TextView txtYear, txtDay, txtMonth;
    private GridView gridDays;
    private ListView listYears;
    private SimpleMonthAdapter monthAdapter;

    public static DatePickerDialog newInstance(OnDateSetListener onDateSetListener, int year, int month, int day, boolean vibrate) {
        DatePickerDialog dialog = new DatePickerDialog();
        dialog.onDateSetListener = onDateSetListener;
        // clear drops the time-of-day fields from getInstance, so only the given year, month
        // (0-based, e.g. 2 for March) and day remain.
        dialog.calendar.clear();
        dialog.calendar.set(year, month, day);
        dialog.vibrate = vibrate;
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_date_picker, container, false);
        txtYear = (TextView) view.findViewById(R.id.txt_date_year);
        txtYear.setOnClickListener(this);
        txtDay = (TextView) view.findViewById(R.id.txt_date_day);
        txtMonth = (TextView) view.findViewById(R.id.txt_date_month);
        view.findViewById(R.id.txt_date_pre).setOnClickListener(this);
        view.findViewById(R.id.txt_date_next).setOnClickListener(this);
        view.findViewById(R.id.txt_date_ok).setOnClickListener(this);
        gridDays = (GridView) view.findViewById(R.id.grid_date_days);
        // Emptied before the new SimpleMonthAdapter is built, because that constructor registers
        // itself here; without this a recreated view would keep notifying the adapter of an
        // earlier grid.
        listeners.clear();
        monthAdapter = new SimpleMonthAdapter(getActivity(), this);
        gridDays.setAdapter(monthAdapter);
        List<Integer> years = new ArrayList<>();
        // One row per year in order, so a row's position plus getMinYear gives its year, which
        // both the item click and the txt_date_year case rely on.
        for (int year = getMinYear(); year <= getMaxYear(); year++) {
            years.add(year);
        }
        listYears = (ListView) view.findViewById(R.id.list_date_years);
        listYears.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, years));
        listYears.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                tryVibrate();
                onYearSelected(getMinYear() + position);
            }
        });
        // Opens on the chosen date's month; this has to follow the creation of monthAdapter, since
        // showMonth hands the month to it.
        showMonth(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH));
        return view;
    }

    /**
     * txtMonth shows the shown month with the month made 1-based (2024 and 0 give "2024.1"), while
     * txtYear and txtDay show the chosen date, which may lie in another month.
     */
    private void showMonth(int year, int month) {
        shownYear = year;
        shownMonth = month;
        txtMonth.setText(year + "." + (month + 1));
        txtYear.setText(String.valueOf(calendar.get(Calendar.YEAR)));
        txtDay.setText((calendar.get(Calendar.MONTH) + 1) + "月" + calendar.get(Calendar.DAY_OF_MONTH) + "日");
        monthAdapter.setMonth(year, month);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_date_year:
                listYears.setVisibility(View.VISIBLE);
                gridDays.setVisibility(View.GONE);
                // Scrolls the chosen year's row into place, e.g. 2024 - 1900 = row 124.
                listYears.setSelection(calendar.get(Calendar.YEAR) - getMinYear());
                break;
            case R.id.txt_date_pre:
                // Paging back stops at January of the minimum year; from January it wraps to
                // December of the year before, as (0 + 11) % 12 = 11.
                if (shownMonth > 0 || shownYear > getMinYear()) {
                    showMonth(shownMonth == 0 ? shownYear - 1 : shownYear, (shownMonth + 11) % 12);
                }
                break;
            case R.id.txt_date_next:
                // Paging forward stops at December of the maximum year; from December, (11 + 1) %
                // 12 = 0 with the year plus one.
                if (shownMonth < 11 || shownYear < getMaxYear()) {
                    showMonth(shownMonth == 11 ? shownYear + 1 : shownYear, (shownMonth + 1) % 12);
                }
                break;
            case R.id.txt_date_ok:
                tryVibrate();
                if (onDateSetListener != null) {
                    onDateSetListener.onDateSet(this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                            calendar.get(Calendar.DAY_OF_MONTH));
                }
                break;
        }
    }

    @Override
    public void onYearSelected(int year) {
        // 29 February goes to the 28th in a year without it.
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // Setting day 1 before the year keeps a lenient Calendar from rolling 29 February into
        // March before the clamp reads the month length; e.g. 2024-02-29 moved to 2023 becomes day
        // min(29, 28) = 28.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.DAY_OF_MONTH, Math.min(day, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
        listYears.setVisibility(View.GONE);
        gridDays.setVisibility(View.VISIBLE);
        showMonth(year, calendar.get(Calendar.MONTH));
    }

    @Override
    public void registerOnDateChangedListener(OnDateChangedListener listener) {
        listeners.add(listener);
    }

    @Override
    public void tryVibrate() {
        if (vibrate && getView() != null) {
            getView().performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        }
    }

    @Override
    public SimpleMonthAdapter.CalendarDay getSelectedDay() {
        return new SimpleMonthAdapter.CalendarDay(calendar);
    }

    @Override
    public int getMinYear() {
        return MIN_YEAR;
    }

    @Override
    public int getMaxYear() {
        return MAX_YEAR;
    }

    @Override
    public int getFirstDayOfWeek() {
        return calendar.getFirstDayOfWeek();
    }

    @Override
    public void onDayOfMonthSelected(int year, int month, int day) {
        calendar.set(year, month, day);
        showMonth(year, month);
        for (OnDateChangedListener listener : listeners) {
            listener.onDateChanged();
        }
    }

    public interface OnDateSetListener {
        void onDateSet(DatePickerDialog datePickerDialog, int year, int monthOfYear, int dayOfMonth);
    }

    /**
     * Carries no date; listeners read it back through getSelectedDay.
     */
    public interface OnDateChangedListener {
        void onDateChanged();
    }
}
