/*
 * Computes window-relative geometry for one wrapped view. getBounds uses the measured size, and
 * getPoint uses the laid-out size to find the centre.
 */
package app.view.geometry;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;

public class ViewGeometryImpl implements ViewGeometry {
	private final View view;

	public ViewGeometryImpl(View view) {
		this.view = view;
	}

	@Override
	public Rect getBounds() {
		int[] location = new int[2];
		view.getLocationInWindow(location);
		int left = location[0];
		// A view at (10, 20) measuring 100 by 50 gives Rect(10, 20, 110, 70).
		return new Rect(left, location[1], left + view.getMeasuredWidth(), location[1] + view.getMeasuredHeight());
	}

	@Override
	public Point getPoint() {
		int[] location = new int[2];
		view.getLocationInWindow(location);
		// Integer division rounds down, so a width of 101 puts x 50 pixels from the left edge.
		int x = location[0] + (view.getWidth() / 2);
		int y = location[1] + (view.getHeight() / 2);
		return new Point(x, y);
	}

	@Override
	public View getView() {
		return view;
	}
}
