/*
 * Lays out the content below an AppBarLayout by resizing it instead of letting the bar push it off
 * screen, and can hide and show floating action buttons inside that content while it scrolls.
 * onMeasureChild records contentOffset, the space under the fully measured bar.
 * onDependentViewChanged then sets the child's height to that offset plus bottomGap. Two styled
 * attributes turn on button handling: pager mode tags buttons by ViewPager page, and group mode
 * treats all buttons alike. Buttons are collected on the first nested pre-scroll and driven
 * through one shared FabBehavior.
 */
package com.sg.norsalor.ui.general;

import helpers.DialogHelper;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

import app.attrs.AttrIds;

public class NotScrollableViewBehavior extends AppBarLayout.ScrollingViewBehavior {

	/**
	 * How far the bar's bottom sits above its measured height, which is 0 while the bar's top is
	 * at 0. It is set in onDependentViewChanged and also added in onMeasureChild.
	 */
	private int bottomGap;

	/**
	 * Zero until onMeasureChild has run with an AppBarLayout dependency.
	 */
	private int contentOffset;

	public NotScrollableViewBehavior() {
		super();
	}

	public NotScrollableViewBehavior(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray ta = context.obtainStyledAttributes(attrs,
				AttrIds.notScrollableViewBehavior);

		// Index 0 enables pager mode and index 1 group mode, both off by default. fabs is
		// allocated only when one of them is on, and only those modes use it.
		pagerFabsEnabled = ta.getBoolean(0, false);
		groupFabsEnabled = ta.getBoolean(1, false);
		if (groupFabsEnabled || pagerFabsEnabled)
			fabs = new ArrayList<>();
		ta.recycle();
	}

	private boolean pagerFabsEnabled;

	private ViewPager viewPager;
	private boolean groupFabsEnabled;

	private FabBehavior fabBehavior;
	private List<FloatingActionButton> fabs;

	private void tagFabs(ViewGroup viewGroup, int pageIndex) {
		for (int i = 0; i < viewGroup.getChildCount(); i++) {
			if (viewGroup.getChildAt(i) instanceof FloatingActionButton) {
				FloatingActionButton fab = (FloatingActionButton) viewGroup
						.getChildAt(i);
				fab.setTag(new FabTag(pageIndex));
				fabs.add(fab);
			} else if (viewGroup.getChildAt(i) instanceof ViewGroup) {
				tagFabs((ViewGroup) viewGroup.getChildAt(i), pageIndex);
			}
		}
	}

	private void tagPagerFabs(ViewGroup viewGroup) {
		for (int i = 0; i < viewGroup.getChildCount(); i++) {
			if (viewGroup.getChildAt(i) instanceof ViewPager)
				viewPager = (ViewPager) viewGroup.getChildAt(i);
		}
		// With no ViewPager among the direct children nothing is tagged, so fabs stays empty and
		// the search runs again on the next scroll.
		if (viewPager == null)
			return;
		// Pager children are walked from last to first: with three children, the last is tagged
		// page 0 and the first page 2. Only children present at this moment are tagged.
		for (int i = 0; i < viewPager.getChildCount(); i++) {
			ViewGroup vg = (ViewGroup) viewPager.getChildAt(viewPager
					.getChildCount() - i - 1);
			tagFabs(vg, i);
		}
	}

	private AppBarLayout findFirstDependency(List<View> views) {
		for (int i = 0, z = views.size(); i < z; i++) {
			View view = views.get(i);
			if (view instanceof AppBarLayout) {
				return (AppBarLayout) view;
			}
		}
		return null;
	}

	private int getScrollRange(View v) {
		if (v instanceof AppBarLayout) {
			return ((AppBarLayout) v).getTotalScrollRange();
		} else {
			return v.getMeasuredHeight();
		}
	}

	@Override
	public boolean layoutDependsOn(CoordinatorLayout parent, View child,
			View dependency) {
		// Buttons become dependencies too, though onDependentViewChanged ignores anything that is
		// not an AppBarLayout.
		return super.layoutDependsOn(parent, child, dependency)
				|| dependency instanceof FloatingActionButton;
	}

	@Override
	public boolean onDependentViewChanged(CoordinatorLayout parent, View child,
			View dependency) {
		super.onDependentViewChanged(parent, child, dependency);
		if (!(dependency instanceof AppBarLayout))
			return false;

		bottomGap = dependency.getMeasuredHeight() - dependency.getBottom();

		ViewGroup.LayoutParams lp = child.getLayoutParams();
		// When fully collapsed, the child just fills the parent; otherwise it gets the space under
		// the bar plus what the bar has moved up. E.g. available height 1000 with a bar of 200 and
		// scroll range 150 gives an offset of 800. A bar moved up 100 then gives 900, and one
		// moved up 150 gives MATCH_PARENT.
		if (bottomGap == getScrollRange(dependency)) {
			lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
		} else {
			lp.height = contentOffset + bottomGap;
		}
		child.setLayoutParams(lp);

		return false;
	}

	@Override
	public boolean onMeasureChild(CoordinatorLayout parent, View child,
			int parentWidthMeasureSpec, int widthUsed,
			int parentHeightMeasureSpec, int heightUsed) {
		final int childLpHeight = child.getLayoutParams().height;
		// Only match- or wrap-sized children are measured here; a fixed height, like the one set
		// in onDependentViewChanged, falls through to default measuring.
		if (childLpHeight == ViewGroup.LayoutParams.MATCH_PARENT
				|| childLpHeight == ViewGroup.LayoutParams.WRAP_CONTENT) {
			AppBarLayout dependency = findFirstDependency(parent
					.getDependencies(child));
			if (dependency != null) {
				// When the bar fits system windows the child is made to as well, and a new layout
				// is requested so it is measured again with its insets.
				if (ViewCompat.getFitsSystemWindows(dependency)
						&& !ViewCompat.getFitsSystemWindows(child)) {
					ViewCompat.setFitsSystemWindows(child, true);
					if (ViewCompat.getFitsSystemWindows(child)) {
						child.requestLayout();
						return true;
					}
				}
				int availableHeight = View.MeasureSpec
						.getSize(parentHeightMeasureSpec);
				// A measure spec may carry size 0, in which case the parent's current height is
				// used.
				if (availableHeight == 0) {
					availableHeight = parent.getHeight();
				}
				contentOffset = availableHeight - dependency.getMeasuredHeight();
				int height = contentOffset + bottomGap;
				int heightMeasureSpec;
				// MATCH_PARENT gets exactly the computed height, WRAP_CONTENT at most that much.
				if (childLpHeight == ViewGroup.LayoutParams.MATCH_PARENT) {
					heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(height,
							View.MeasureSpec.EXACTLY);
				} else {
					heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(height,
							View.MeasureSpec.AT_MOST);
				}
				parent.onMeasureChild(child, parentWidthMeasureSpec,
						widthUsed, heightMeasureSpec, heightUsed);
				return true;
			}
		}
		return false;
	}

	@Override
	public void onNestedPreScroll(@NonNull final CoordinatorLayout coordinatorLayout,
								  @NonNull final View child, @NonNull final View target,
								  int dx, int dy, @NonNull final int[] consumed,
								  int type) {
		super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy,
				consumed, type);
		DialogHelper.hideKeyboardFor(child.getContext(), coordinatorLayout);
		if (pagerFabsEnabled && child instanceof ViewGroup) {
			// Buttons are gathered only while the list is empty, and the single shared FabBehavior
			// is created at the same time.
			if (fabs.isEmpty()) {
				tagPagerFabs((ViewGroup) child);
				fabBehavior = new FabBehavior();
			}
			for (FloatingActionButton fabb : fabs) {
				// A throwaway consumed array, so the buttons never take scroll distance from the
				// array passed on for the content.
				int[] cons = new int[]{0, 0};
				// Scrolling up reveals every tagged button; scrolling down hides only buttons
				// tagged with the page the ViewPager currently shows.
				if (dy < 0) {
					fabBehavior.onNestedPreScroll(coordinatorLayout, fabb,
							target, dx, dy, cons, type);
				} else if (dy > 0)
				{
					// only the buttons of the current page are hidden
					FabTag fabTag = (FabTag) fabb.getTag();
					if (viewPager.getCurrentItem() == fabTag.getPageIndex())
						fabBehavior.onNestedPreScroll(coordinatorLayout, fabb,
								target, dx, dy, cons, type);
				}
			}
		}

		if (groupFabsEnabled && child instanceof ViewGroup) {
			if (fabs.isEmpty()) {
				// Group mode tags every button with page 0 and moves all of them on every scroll,
				// in either direction.
				tagFabs((ViewGroup) child, 0);
				fabBehavior = new FabBehavior();
			}
			for (FloatingActionButton fabb : fabs) {
				int[] cons = new int[]{0, 0};
				fabBehavior.onNestedPreScroll(coordinatorLayout, fabb, target,
						dx, dy, cons, type);
			}
		}
	}

	@Override
	public Parcelable onSaveInstanceState(CoordinatorLayout parent, View child) {
		// fabBehavior exists whenever fabs is non-empty. Each button goes through its save hook,
		// and what this method returns is the superclass state alone.
		if (fabs != null)
			for (FloatingActionButton fab : fabs) {
				fabBehavior.onSaveInstanceState(parent, fab);
			}
		return super.onSaveInstanceState(parent, child);
	}

	@Override
	public boolean onStartNestedScroll(
			@NonNull final CoordinatorLayout coordinatorLayout,
			@NonNull final View child, @NonNull final View directTargetChild,
			@NonNull final View target, final int nestedScrollAxes, int type) {
		// Vertical scrolls are always accepted here; other axes follow the superclass.
		return nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL
				|| super.onStartNestedScroll(coordinatorLayout, child,
						directTargetChild, target, nestedScrollAxes, type);
	}
}
