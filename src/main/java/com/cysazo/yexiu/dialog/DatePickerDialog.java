/*
 * Bottom-anchored popup that wraps a single-selection CalendarView, highlights the dates given in
 * dateList, and forwards date taps and month changes to an OnCalendarListener. The constructor
 * builds the calendar and the title, which shows the calendar's current "year/month" string with
 * the slash turned into a dot. The previous and next buttons ask the calendar to move one month,
 * update the title, and pass the split parts to the listener. showPop sets the content view and
 * window style each time it is called and slides the popup in from the bottom of the parent view.
 */
package com.cysazo.yexiu.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cysazo.yexiu.R;
import com.cysazo.yexiu.view.CalendarView;

import java.util.Date;
import java.util.List;

public class DatePickerDialog extends PopupWindow implements View.OnClickListener {
    private Context context;
    private View view;
    private View parent;
    private CalendarView calendarView;
    private TextView txtTitle;
    private FrameLayout imgNext;
    private FrameLayout imgPre;
    private FrameLayout imgClose;
    private List<String> dateList;
    private OnCalendarListener onCalendarListener;
    public DatePickerDialog(Context context,List<String> dateList, View v){
        this.context = context;
        this.dateList = dateList;
        this.parent = v;
        initView();

    }



    /**
     * Runs once from the constructor. The null guard stops the calendar from being built and wired
     * more than once.
     */
    private void initView(){
        if (view == null){
            view = LayoutInflater.from(context).inflate(R.layout.calendar_top_view,null);
            calendarView = (CalendarView)view.findViewById(R.id.calendar);
            // Turns off range selection, so each tap selects a single date.
            calendarView.setSelectMore(false);
            calendarView.setOnItemClickListener(new CalendarView.OnItemClickListener() {
                @Override
                public void OnItemClick(Date selectedStartDate, Date selectedEndDate, Date downDate, boolean isHasHost) {
                    // Taps before setOnCalendarListener, or with a null listener, are ignored
                    // rather than failing.
                    if (onCalendarListener != null){
                        onCalendarListener.onDateSelect(selectedStartDate,selectedEndDate,downDate,isHasHost);
                    }
                }
            });
            // Selected dates must be followed by notifyDateChange so that the calendar redraws
            // with the highlights.
            calendarView.setSelectedDate(dateList);
            calendarView.notifyDateChange();
            imgNext = (FrameLayout)view.findViewById(R.id.fl_next);
            imgNext.setOnClickListener(this);
            imgPre = (FrameLayout)view.findViewById(R.id.fl_pre);
            imgPre.setOnClickListener(this);
            txtTitle = (TextView)view.findViewById(R.id.txt_date);
            // The calendar's string must contain at least two parts separated by "/", or the
            // indexing below throws. For example, "A/B" is shown as "A.B".
            String currentDate = calendarView.getYearAndmonth();
            String[] date = currentDate.split("/");
            txtTitle.setText(date[0]+"."+date[1]);
            imgClose = (FrameLayout)view.findViewById(R.id.img_close);
            imgClose.setOnClickListener(this);
        }
    }

    public List<String> getDateList() {
        return dateList;
    }

    /**
     * The calendar is always built by the constructor, so a new list takes effect on the visible
     * calendar at once.
     */
    public void setDateList(List<String> dateList) {
        this.dateList =dateList;
        if (calendarView != null){
            calendarView.setSelectedDate(dateList);
            calendarView.notifyDateChange();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.img_close:
                dismiss();
                break;
            case R.id.fl_pre:
                String currentDateL = calendarView.clickLeftMonth();
                String[] trueDate = currentDateL.split("/");
                txtTitle.setText(trueDate[0]+"."+ trueDate[1]);
                // The listener gets the raw split parts, for example {"A", "B"} for "A/B", so it
                // can load data for the new month.
                if(onCalendarListener!=null)
                    onCalendarListener.onPreDate(trueDate);
                break;
            case R.id.fl_next:
                String currentDate = calendarView.clickRightMonth();
                String[] trueCurrentDate = currentDate.split("/");
                txtTitle.setText(trueCurrentDate[0]+"."+ trueCurrentDate[1]);
                if(onCalendarListener!=null)
                    onCalendarListener.onNextDate(trueCurrentDate);
                break;
            default:
                break;
        }
    }

    /**
     * onDateSelect receives the calendar's start, end and pressed dates plus its flag. onNextDate
     * and onPreDate receive the split parts of the newly shown month.
     */
    public interface OnCalendarListener{
        public void onDateSelect(Date startDate, Date endDate, Date downDate, boolean isDowndate);
        public void onNextDate(String[] date);
        public void onPreDate(String[] date);
    }

    public OnCalendarListener getOnCalendarListener() {
        return onCalendarListener;
    }

    public void setOnCalendarListener(OnCalendarListener onCalendarListener) {
        this.onCalendarListener = onCalendarListener;
    }

    /**
     * The content view is set at show time, after the width and height. Outside touches close the
     * popup.
     */
    public void showPop(){
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setContentView(view);
        setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.startBackground)));
        setFocusable(true);
        getBackground().setAlpha(180);
        setOutsideTouchable(true);
        // The animation style is applied before showAtLocation so that it takes effect when the
        // popup appears.
        setAnimationStyle(R.style.inputPopStyle);
        showAtLocation(parent, Gravity.BOTTOM,0,0);
    }
}
