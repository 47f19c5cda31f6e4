/*
 * Exposes a view together with its window bounds and a point.
 */
package app.view.geometry;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;

public interface ViewGeometry {
	Rect getBounds();
	Point getPoint();
	View getView();
}
