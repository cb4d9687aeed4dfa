/*
 * Callback contract a date picker's views use to report year and day selections, register change
 * listeners, request vibration, and read the selected day, the year bounds and the first weekday.
 */
package com.cysazo.yexiu.datepicker;

interface DatePickerController {

  void onYearSelected(int year);

  void registerOnDateChangedListener(DatePickerDialog.OnDateChangedListener listener);

  void tryVibrate();

  SimpleMonthAdapter.CalendarDay getSelectedDay();

  int getMinYear();

  int getMaxYear();

  int getFirstDayOfWeek();

  void onDayOfMonthSelected(int year, int month, int day);
}
