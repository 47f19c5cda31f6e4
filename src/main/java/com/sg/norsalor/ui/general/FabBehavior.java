/*
 * Slides a floating action button below its parent's bottom edge when content scrolls down, and
 * back to rest when it scrolls up, reacting only to vertical nested scrolls. The hidden state is
 * kept in a FabTag stored as the view's tag, so one behavior instance can drive several buttons.
 * The fabTag field only remembers the last tag handled. It is written into a FabSavedState on save
 * and read back on restore.
 */
package com.sg.norsalor.ui.general;

import android.content.Context;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.AbsSavedState;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class FabBehavior extends FloatingActionButton.Behavior {
	private FabTag fabTag;

	public FabBehavior() {
		super();
	}

	public FabBehavior(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onNestedPreScroll(
			@NonNull final CoordinatorLayout coordinatorLayout,
			@NonNull final FloatingActionButton child,
			@NonNull final View target, final int dx, final int dy,
			@NonNull final int[] consumed, int type) {

		super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy,
				consumed, type);

		// A button with no tag gets a fresh FabTag (visible, page 0), which is stored on the view
		// only once its state changes.
		fabTag = (FabTag) child.getTag();
		if (fabTag == null)
			fabTag = new FabTag();
		// Each direction acts only on a change of state, so repeated events while already hidden
		// or shown start no new animation, and a dy of zero does nothing.
		if (dy > 0 && !fabTag.isHidden()) {
			fabTag.setHidden(true);
			child.setTag(fabTag);
			int parentBottom = ((View) child.getParent()).getBottom();
			int childBottom = child.getBottom();
			// The gap between the button's bottom and its parent's bottom is added to the height
			// so the button clears that edge. E.g. parent bottom 1000, button bottom 950 and
			// height 56 give translationY 106.
			int bottom = parentBottom - childBottom;
			child.animate().translationY(child.getHeight() + bottom)
					.setInterpolator(new AccelerateInterpolator()).start();
		} else if (dy < 0 && fabTag.isHidden()) {
			fabTag.setHidden(false);
			child.setTag(fabTag);
			child.animate().translationY(0)
					.setInterpolator(new AccelerateInterpolator()).start();
		}
	}

	@Override
	public boolean onStartNestedScroll(
			@NonNull final CoordinatorLayout coordinatorLayout,
			@NonNull final FloatingActionButton child,
			@NonNull final View directTargetChild, @NonNull final View target,
			final int nestedScrollAxes, int type) {
		// An equality test, not a bit test, so a scroll that reports both axes at once is not
		// accepted.
		return nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL;
	}

	@Override
	public void onRestoreInstanceState(CoordinatorLayout parent,
			FloatingActionButton child, Parcelable state) {
		// Any other state is passed to the superclass untouched, and the remembered tag is
		// cleared.
		if (state instanceof FabSavedState) {
			FabSavedState ss = (FabSavedState) state;
			super.onRestoreInstanceState(parent, child, ss.getSuperState());
			fabTag = FabSavedState.getFabTag(ss);
		} else {
			super.onRestoreInstanceState(parent, child, state);
			fabTag = null;
		}
	}

	@Override
	public Parcelable onSaveInstanceState(CoordinatorLayout parent,
			FloatingActionButton child) {
		Parcelable superState = super.onSaveInstanceState(parent, child);
		FabSavedState savedState = new FabSavedState(superState);
		FabSavedState.setFabTag(savedState, fabTag);
		return savedState;

	}

	protected static class FabSavedState extends AbsSavedState {
		/**
		 * From API N on, the class-loader constructor is used, and the plain createFromParcel
		 * passes it a null loader; older releases use the single-argument constructor.
		 */
		public static final Parcelable.Creator<FabSavedState> CREATOR = new Parcelable.ClassLoaderCreator<FabSavedState>() {
			@RequiresApi(api = Build.VERSION_CODES.N)
			@Override
			public FabSavedState createFromParcel(Parcel source,
					ClassLoader loader) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
					return new FabSavedState(source, loader);
				return new FabSavedState(source);
			}

			@RequiresApi(api = Build.VERSION_CODES.N)
			@Override
			public FabSavedState createFromParcel(Parcel in) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
					return new FabSavedState(in, null);
				return new FabSavedState(in);
			}

			@Override
			public FabSavedState[] newArray(int size) {
				return new FabSavedState[size];
			}
		};

		private FabTag fabTag;

		static FabTag getFabTag(FabSavedState savedState) {
			return savedState.fabTag;
		}

		static void setFabTag(FabSavedState savedState, FabTag fabTag) {
			savedState.fabTag = fabTag;
		}

		public FabSavedState(Parcelable superState) {
			super(superState);
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			super.writeToParcel(dest, flags);
			// Written after the superclass state; both Parcel constructors read it back in that
			// same place, so the order must stay in step.
			dest.writeParcelable(fabTag, flags);
		}

		public FabSavedState(Parcel source) {
			super(source);
			// The tag is always read with FabTag's own class loader, whatever loader was passed
			// in.
			fabTag = source.readParcelable(FabTag.class.getClassLoader());
		}

		@RequiresApi(api = Build.VERSION_CODES.N)
		public FabSavedState(Parcel source, ClassLoader loader) {
			super(source, loader);
			fabTag = source.readParcelable(FabTag.class.getClassLoader());
		}
	}
}
