/*
 * Contract for drawable outlines: draw at a given point with padding, resize on geometry bounds
 * changes, and report height.
 */
package app.ui.shape;

import app.view.geometry.ViewGeometry;

import android.graphics.Canvas;
import android.graphics.Paint;

public interface Shape {
    void draw(Canvas canvas, Paint paint, int offsetX, int offsetY, int padding);
    void onBoundsChange(ViewGeometry geometry);
    int getHeight();
}
