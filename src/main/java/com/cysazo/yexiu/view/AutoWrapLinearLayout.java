package com.cysazo.yexiu.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Container for label tags that wraps them onto new lines as PredicateLayout does.
 */
public class AutoWrapLinearLayout extends PredicateLayout {

	public AutoWrapLinearLayout(Context context) {
		super(context);
	}

	public AutoWrapLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
