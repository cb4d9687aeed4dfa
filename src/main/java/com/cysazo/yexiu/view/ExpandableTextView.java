package com.cysazo.yexiu.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysazo.yexiu.R;

/**
 * Text that shows its first lines only, with a toggle below it to show all of it or fold it
 * again. The folded or open state of each list row is kept in the caller's SparseBooleanArray
 * (folded when absent), so recycled rows show their own state.
 */
public class ExpandableTextView extends LinearLayout implements View.OnClickListener {
	private static final int MAX_COLLAPSED_LINES = 5;
	private final TextView mText, mToggle;
	private SparseBooleanArray mCollapsedStatus;
	private int mPosition;
	private boolean mCollapsed = true;

	public ExpandableTextView(Context context) {
		this(context, null);
	}

	public ExpandableTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mText = new TextView(context);
		mToggle = new TextView(context);
		mToggle.setTextColor(ContextCompat.getColor(context, R.color.view_accent));
		mToggle.setOnClickListener(this);
		addView(mText);
		addView(mToggle);
	}

	public void setText(CharSequence text, SparseBooleanArray collapsedStatus, int position) {
		mCollapsedStatus = collapsedStatus;
		mPosition = position;
		mCollapsed = collapsedStatus.get(position, true);
		mText.setText(text);
		requestLayout();
	}

	@Override
	public void onClick(View v) {
		mCollapsed = !mCollapsed;
		if (mCollapsedStatus != null) mCollapsedStatus.put(mPosition, mCollapsed);
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		mToggle.setVisibility(GONE);
		mText.setMaxLines(Integer.MAX_VALUE);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mText.getLineCount() <= MAX_COLLAPSED_LINES) return;
		if (mCollapsed) mText.setMaxLines(MAX_COLLAPSED_LINES);
		mToggle.setVisibility(VISIBLE);
		mToggle.setText(mCollapsed ? R.string.view_expand : R.string.view_collapse);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
