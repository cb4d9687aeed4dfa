/*
 * Keeps the chosen hour and minute and draws the one that showing selects as a clock face with a
 * hand. A touch becomes an angle measured clockwise from 12 o'clock, then the nearest of count()
 * values. Move and up events go to OnValueSelectedListener, with autoAdvance true only on up.
 * Hours are stored 0-23 in 24-hour mode and 0-11 otherwise; AM or PM is not kept here.
 */
package com.cysazo.yexiu.timepicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A clock face that shows either the hours (0-23, or 0-11 in 12-hour mode) or the minutes. A touch
 * turns the hand to the nearest value; lifting the finger reports the value, and on the hours it
 * asks to move on to the minutes.
 */
public class RadialPickerLayout extends View {
    public static final int HOUR_INDEX = 0, MINUTE_INDEX = 1;
    private int hours, minutes;
    private boolean is24HourMode;
    private int showing = HOUR_INDEX;
    private OnValueSelectedListener onValueSelectedListener;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RadialPickerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void initialize(int hourOfDay, int minute, boolean is24HourMode) {
        this.is24HourMode = is24HourMode;
        // In 12-hour mode the half of the day is dropped: 15 is stored as 3.
        hours = is24HourMode ? hourOfDay : hourOfDay % 12;
        minutes = minute;
        invalidate();
    }

    public int getHours() {
        return hours;
    }

    public int getMinutes() {
        return minutes;
    }

    public void setCurrentItemShowing(int index) {
        showing = index;
        invalidate();
    }

    public void setOnValueSelectedListener(OnValueSelectedListener onValueSelectedListener) {
        this.onValueSelectedListener = onValueSelectedListener;
    }

    /**
     * Values in one full turn, so one step is 6 degrees for minutes, 15 for a 24-hour face and 30
     * for a 12-hour face.
     */
    private int count() {
        return showing == MINUTE_INDEX ? 60 : (is24HourMode ? 24 : 12);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The view is square; 260 dp is used only when the width spec leaves the size open,
        // otherwise the spec's size wins.
        int size = getDefaultSize((int) (260 * getResources().getDisplayMetrics().density), widthMeasureSpec);
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f, radius = Math.min(cx, cy) * 0.8f;
        paint.setColor(Color.rgb(0xEE, 0xEE, 0xEE));
        canvas.drawCircle(cx, cy, Math.min(cx, cy), paint);
        int count = count();
        int value = showing == MINUTE_INDEX ? minutes : hours;
        // Measured clockwise from 12 o'clock: minute 15 of 60 lies at 90 degrees.
        double angle = Math.toRadians(value * 360.0 / count);
        paint.setColor(Color.rgb(0x2B, 0xA2, 0x45));
        // Using sin for x and minus cos for y puts angle 0 at the top, since screen y grows
        // downward.
        float hx = cx + (float) (radius * Math.sin(angle)), hy = cy - (float) (radius * Math.cos(angle));
        canvas.drawLine(cx, cy, hx, hy, paint);
        canvas.drawCircle(hx, hy, paint.getTextSize(), paint);
        paint.setColor(Color.DKGRAY);
        // Minutes are labelled every five; 0 reads 12 on a 12-hour face.
        int step = showing == MINUTE_INDEX ? 5 : 1;
        for (int i = 0; i < count; i += step) {
            double a = Math.toRadians(i * 360.0 / count);
            String label = (!is24HourMode && showing == HOUR_INDEX && i == 0) ? "12" : String.valueOf(i);
            canvas.drawText(label, cx + (float) (radius * Math.sin(a)),
                    cy - (float) (radius * Math.cos(a)) + paint.getTextSize() / 3, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // atan2(dx, -dy) gives the touch angle clockwise from straight up, between -180 and 180
        // degrees.
        double degrees = Math.toDegrees(Math.atan2(event.getX() - getWidth() / 2f, getHeight() / 2f - event.getY()));
        int count = count();
        // On the minute face a touch at 93 degrees gives 93 / 6 = 15.5, which rounds to 16. A
        // touch at 357 degrees gives 59.5, which rounds to 60, and the final modulo turns that
        // into 0.
        int value = (int) Math.round((degrees + 360) % 360 / (360.0 / count)) % count;
        if (showing == MINUTE_INDEX) {
            minutes = value;
        } else {
            hours = value;
        }
        invalidate();
        // A down event moves the hand without notifying; only move and up events are reported.
        if (onValueSelectedListener != null && (event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_MOVE)) {
            onValueSelectedListener.onValueSelected(showing, value, event.getAction() == MotionEvent.ACTION_UP);
        }
        return true;
    }

    public interface OnValueSelectedListener {
        void onValueSelected(int pickerIndex, int newValue, boolean autoAdvance);
    }
}
