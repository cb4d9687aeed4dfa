/*
 * Draws one month as a seven-column grid under a row of weekday labels, and turns taps on day
 * cells into a selection. mMonth always holds day 1 of the shown month, and both offset() and
 * day() read it, so a day's grid cell and its Date come from the same calendar. Marked and
 * selected days are compared as "yyyy/MM/dd" strings, whose text order is date order. The
 * selection in mStart and mEnd is kept when the month changes.
 */
package com.cysazo.yexiu.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.cysazo.yexiu.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Month grid (weeks from Sunday) that starts at the current month. Dates given as "yyyy/MM/dd"
 * are marked. A tap on a day reports the selection (one day, or a start then an end when
 * selecting more), the tapped day and whether it is marked. Months read "yyyy/M".
 */
public class CalendarView extends View {
	/**
	 * Sunday-first labels, matching offset(), which counts columns from Calendar.SUNDAY.
	 */
	private static final String[] WEEK = {"日", "一", "二", "三", "四", "五", "六"};
	/**
	 * Key format for marks and selection; the zero-padded fields make compareTo on keys a date
	 * comparison.
	 */
	private final SimpleDateFormat mFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Dates built from it keep the time of day at which the view was created.
	 */
	private final Calendar mMonth = Calendar.getInstance();
	private final Set<String> mMarked = new HashSet<>();
	private boolean mSelectMore;
	/**
	 * With select-more off, both hold the same day. With it on, mEnd stays null until a second tap
	 * on or after mStart.
	 */
	private Date mStart, mEnd;
	private OnItemClickListener mListener;

	public CalendarView(Context context) {
		this(context, null);
	}

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// With day 1 pinned, DAY_OF_WEEK gives the weekday the month starts on, and adding whole
		// months never lands on a clamped day such as the end of a short month.
		mMonth.set(Calendar.DAY_OF_MONTH, 1);
		mPaint.setTextAlign(Paint.Align.CENTER);
		// 14 sp converted to pixels.
		mPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
	}

	public interface OnItemClickListener {
		/**
		 * The end date is null while a range is still waiting for its end; the flag tells whether
		 * the tapped day is marked.
		 */
		void OnItemClick(Date selectedStartDate, Date selectedEndDate, Date downDate, boolean isHasHost);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mListener = listener;
	}

	public void setSelectMore(boolean selectMore) {
		mSelectMore = selectMore;
	}

	/** Dates to mark, as "yyyy/MM/dd" (zeros may be left out); others are skipped. */
	public void setSelectedDate(List<String> dates) {
		// Single-letter fields also read two digits, so a padded and an unpadded spelling of one
		// day give the same key.
		SimpleDateFormat parse = new SimpleDateFormat("yyyy/M/d", Locale.US);
		// Replaces the earlier marks; it does not redraw, and notifyDateChange does.
		mMarked.clear();
		for (String s : dates) {
			try {
				mMarked.add(mFormat.format(parse.parse(s)));
			} catch (ParseException e) {
				// not a date: nothing to mark
			}
		}
	}

	public void notifyDateChange() {
		invalidate();
	}

	public String getYearAndmonth() {
		return mMonth.get(Calendar.YEAR) + "/" + (mMonth.get(Calendar.MONTH) + 1);
	}

	public String clickLeftMonth() {
		// Calendar rolls the year over at January and December; the selection is kept.
		mMonth.add(Calendar.MONTH, -1);
		invalidate();
		return getYearAndmonth();
	}

	public String clickRightMonth() {
		mMonth.add(Calendar.MONTH, 1);
		invalidate();
		return getYearAndmonth();
	}

	/**
	 * Column of day 1, from 0 for Sunday to 6 for Saturday.
	 */
	private int offset() {
		return mMonth.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
	}

	private Date day(int d) {
		// Cloned so mMonth stays on day 1.
		Calendar c = (Calendar) mMonth.clone();
		c.set(Calendar.DAY_OF_MONTH, d);
		return c.getTime();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		// Asks for a square, and resolveSize bounds it by the parent's height spec.
		setMeasuredDimension(w, resolveSize(w, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Seven equal rows: one for labels and six for weeks. Six week rows cover the worst case,
		// a 31-day month starting on Saturday (cells 6 to 36). A third of the text size moves the
		// baseline down to roughly center the glyphs.
		float cw = getWidth() / 7f, ch = getHeight() / 7f, text = mPaint.getTextSize() / 3;
		mPaint.setColor(ContextCompat.getColor(getContext(), R.color.view_text_gray));
		for (int i = 0; i < 7; i++) canvas.drawText(WEEK[i], cw * i + cw / 2, ch / 2 + text, mPaint);
		int days = mMonth.getActualMaximum(Calendar.DAY_OF_MONTH);
		for (int d = 1; d <= days; d++) {
			// Example: a month starting on Wednesday has offset 3, so day 10 is cell 12, in column
			// 5 (Friday) and week 1, drawn in grid row 2.
			int cell = offset() + d - 1;
			float x = cw * (cell % 7) + cw / 2, y = ch * (cell / 7 + 1) + ch / 2;
			String key = mFormat.format(day(d));
			boolean marked = mMarked.contains(key);
			// A day is selected if it is the start day, or, once an end exists, if its key lies
			// between the start and end keys inclusive.
			boolean selected = mStart != null && (key.equals(mFormat.format(mStart)) || (mEnd != null
					&& key.compareTo(mFormat.format(mStart)) >= 0 && key.compareTo(mFormat.format(mEnd)) <= 0));
			if (marked || selected) {
				// When a day is both marked and selected, the selection color wins.
				mPaint.setColor(ContextCompat.getColor(getContext(), selected ? R.color.view_text_gray : R.color.view_accent));
				canvas.drawCircle(x, y, Math.min(cw, ch) * 0.4f, mPaint);
			}
			mPaint.setColor(marked || selected ? 0xFFFFFFFF : 0xFF222222);
			canvas.drawText(String.valueOf(d), x, y + text, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every event is consumed so the gesture keeps arriving, but only the final lift acts.
		if (event.getAction() != MotionEvent.ACTION_UP) return true;
		// Inverse of the onDraw grid; row -1 is the label row.
		int row = (int) (event.getY() / (getHeight() / 7f)) - 1, col = (int) (event.getX() / (getWidth() / 7f));
		// Example: with offset 3, a tap in week row 1 and column 5 gives 7 + 5 - 3 + 1 = day 10.
		int d = row * 7 + col - offset() + 1;
		// Taps on labels, on blank cells before day 1 or after the last day, and lifts right of
		// the view are dropped.
		if (row < 0 || col > 6 || d < 1 || d > mMonth.getActualMaximum(Calendar.DAY_OF_MONTH)) return true;
		Date down = day(d);
		// A tap on or after a pending start closes the range. Any other tap starts a new
		// selection: an earlier day, a finished range, or select-more turned off.
		if (mSelectMore && mStart != null && mEnd == null && !down.before(mStart)) {
			mEnd = down;
		} else {
			mStart = down;
			mEnd = mSelectMore ? null : down;
		}
		invalidate();
		// The listener fires after the redraw is requested, with the state just set.
		if (mListener != null) mListener.OnItemClick(mStart, mEnd, down, mMarked.contains(mFormat.format(down)));
		return true;
	}
}
