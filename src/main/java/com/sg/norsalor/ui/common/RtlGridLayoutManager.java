/*
 * A grid layout manager that always reports a right-to-left layout, so it places spans from the
 * right whatever the view's layout direction. Both constructors only pass their arguments on.
 */
package com.sg.norsalor.ui.common;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;

public class RtlGridLayoutManager extends GridLayoutManager {


	public RtlGridLayoutManager(Context context, AttributeSet attrs,
			int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	public RtlGridLayoutManager(Context context, int spanCount) {
		super(context, spanCount);
	}

	@Override
	protected boolean isLayoutRTL() {
		return true;
	}

}
