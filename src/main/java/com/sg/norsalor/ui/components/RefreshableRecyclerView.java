/*
 * RecyclerView that asks for the next page when scrolling stops with the last item visible, and
 * can snap to an item after each scroll. Both checks run in a scroll listener added by
 * setPageListener, only for a LinearLayoutManager. After a page request, loadOnScroll stays false
 * until the caller sets it back with setLoadOnScroll(true), so one request goes out per page. The
 * loading flag keeps the snap's own smooth scroll from starting another snap.
 */
package com.sg.norsalor.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class RefreshableRecyclerView extends RecyclerView {


	/**
	 * Starts at 1 and is bumped before each callback, so the first onLoadMore gets 2.
	 */
	private int page=1;
	private boolean loadOnScroll=true;
	OnLoadMoreListener listener;
	private int firstVisiblePosition;
	private int totalItemCount;
	private int visibleChildCount;
	private boolean withFixToScreenItem=false;
	private boolean loading=false;

	public RefreshableRecyclerView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Picks a target from the first child's x position on screen. Example: first visible 4, 2
	 * visible children: if the first child is at x 0, or at least half the width off, the result
	 * is 5; if it is offset by less than half, the result is 4. The result is clamped at 0.
	 */
	private int getCorrectPositionToScroll() {
		if (getChildCount() > 0) {
			int[] locations = new int[2];
			View childView = getChildAt(0);
			childView.getLocationOnScreen(locations);
			if (locations[0] == 0 || Math.abs(locations[0]) >= getWidth() / 2)
				return firstVisiblePosition + visibleChildCount - 1;
			return ((firstVisiblePosition + visibleChildCount - 2 >= 0) ? firstVisiblePosition
					+ visibleChildCount - 2 : 0);
		}
		return 0;
	}

	public void setPageListener(OnLoadMoreListener listener) {
		this.listener = listener;
		// Each call adds a further scroll listener; only the stored callback is replaced.
		this.addOnScrollListener(new OnScrollListener() {
									 @Override
									 public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
										 super.onScrollStateChanged(recyclerView, newState);
										 switch (newState) {
											 case RecyclerView.SCROLL_STATE_DRAGGING:
												// A new drag allows one more snap.
												loading=false;
												 break;
											 case RecyclerView.SCROLL_STATE_IDLE:
												 if (getLayoutManager() instanceof LinearLayoutManager) {
                                              visibleChildCount=getLayoutManager().getChildCount();
                                              totalItemCount = getLayoutManager().getItemCount();
                                              firstVisiblePosition = ((LinearLayoutManager) getLayoutManager()).findFirstVisibleItemPosition();
                                              if (loadOnScroll) {
                                                  // Example: first visible 8, 3 visible, 11 items: 8 +
                                                  // 3 >= 11, so the next page is requested.
                                                  if (visibleChildCount
                                                          + firstVisiblePosition >= totalItemCount) {
                                                      loadOnScroll = false;
                                                      ++page;
                                                      if (RefreshableRecyclerView.this.listener != null)
                                                          RefreshableRecyclerView.this.listener.onLoadMore(page);
                                                  }
                                              }

                                              if (withFixToScreenItem && !loading) {
                                                  // Set before scrolling so the idle state that ends
                                                  // this smooth scroll does not snap again.
                                                  loading=true;
                                                  recyclerView.smoothScrollToPosition(getCorrectPositionToScroll());
                                              }
                                          }
												 break;
										 }
									 }

									 @Override
									 public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
										 super.onScrolled(recyclerView, dx, dy);

                                             }
				});
	}

	public void setLoadOnScroll(boolean loadOnScroll) {
		this.loadOnScroll = loadOnScroll;
	}

	public void setWithFixToScreenItem(boolean withFixToScreenItem) {
		this.withFixToScreenItem = withFixToScreenItem;
	}

	public interface OnLoadMoreListener{
		void onLoadMore(int page);
	}
}
