/*
 * Draws a circle at a given centre. While autoSize is set, each bounds change recomputes the
 * radius as half the larger side of the geometry's bounds, and getHeight reports the diameter.
 */
package app.ui.shape;

import app.view.geometry.ViewGeometry;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class CircleShape implements Shape {
    private int radius = 200;

    private boolean autoSize = true;

    /**
     * Uses the larger side, so a 300 by 120 rectangle gives 150 and the circle covers the whole
     * rectangle's width.
     */
    public static int maxHalfSize(Rect bounds) {
        return Math.max(bounds.width(), bounds.height()) / 2;
    }

    public CircleShape() {
    }

    public CircleShape(int radius) {
        this.radius = radius;
    }

    public CircleShape(Rect bounds) {
        this(maxHalfSize(bounds));
    }

    public CircleShape(ViewGeometry shapeGeometry) {
        this(shapeGeometry.getBounds());
    }

    @Override
    public void draw(Canvas canvas, Paint targetPaint, int centerX, int centerY, int padding) {
        // A zero or negative radius draws nothing; padding enlarges the drawn radius without
        // changing the stored one.
        if (radius > 0)
            canvas.drawCircle(centerX, centerY, radius + padding, targetPaint);
    }

    @Override
    public void onBoundsChange(ViewGeometry bounds) {
        // autoSize is never cleared here, so even a radius given to a constructor is replaced on
        // the first bounds change.
        if (autoSize) {
            radius = maxHalfSize(bounds.getBounds());
        }
    }

    @Override
    public int getHeight() {
        return radius * 2;
    }
}
