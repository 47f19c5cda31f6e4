/*
 * A linear layout manager whose scrolling can be switched off at runtime: with the flag off, both
 * can-scroll checks report false whatever the orientation. Predictive item animations are reported
 * as unsupported.
 */
package com.sg.norsalor.ui.general;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * Helper class to manage scroll enabling in {@link RecyclerView}.
 */
public class DmLayoutManager extends LinearLayoutManager {
	private boolean scrollEnabled = true;
	
	public DmLayoutManager(Context context) {
		super(context);
	}
	
	/**
	 * Only the two canScroll methods read this flag; no layout or scroll is triggered here.
	 */
	public void setScrollEnabled(boolean enabled) {
		this.scrollEnabled = enabled;
	}
	
	@Override
	public boolean canScrollHorizontally() {
		return scrollEnabled && super.canScrollHorizontally();
	}
	
	@Override
	public boolean canScrollVertically() {
		return scrollEnabled && super.canScrollVertically();
	}
	
	public DmLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}
	
	@Override
	public boolean supportsPredictiveItemAnimations() {
	    return false;
	}
	
}
