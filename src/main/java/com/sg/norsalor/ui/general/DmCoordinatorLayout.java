/*
 * A CoordinatorLayout that, after a configuration change, resets every child driven by
 * NotScrollableViewBehavior to fill the layout in both directions. This clears any fixed height
 * that behavior set, so the child is measured again for the new size.
 */
package com.sg.norsalor.ui.general;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

public class DmCoordinatorLayout extends CoordinatorLayout {
	public DmCoordinatorLayout(final Context context,
			final @Nullable AttributeSet attrs) {
		super(context, attrs);
	}

	private void fillNotScrollableChildren() {
		int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			View child = getChildAt(i);
			CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) child
					.getLayoutParams();
			CoordinatorLayout.Behavior behavior = params.getBehavior();
			if (behavior != null
					&& behavior instanceof NotScrollableViewBehavior) {
				CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) child
						.getLayoutParams();
				lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
				lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
				lp.setBehavior(behavior);
				child.setLayoutParams(lp);
			}
		}
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Posted, so the reset runs after the configuration-change handling has finished rather
		// than in the middle of it.
		post(() -> fillNotScrollableChildren());
	}
}
