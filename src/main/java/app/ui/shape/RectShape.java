/*
 * Draws a rectangle centred on a point. The bounds field holds a rectangle centred on the origin,
 * rebuilt by updateBounds whenever width or height change. Draw shifts it by the centre and grows
 * it by the padding on every side. In infinite-width mode the width is pinned to
 * Integer.MAX_VALUE, so only the height follows the neighbour's bounds.
 */
package app.ui.shape;

import app.view.geometry.ViewGeometry;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class RectShape implements Shape {

    private boolean infiniteWidth = false;
    private int height = 0;
    private int width = 0;

    private Rect bounds;
    private boolean autoUpdate = true;

    public RectShape(int width, int height) {
        this.width = width;
        this.height = height;
        updateBounds();
    }

    public RectShape(Rect bounds, boolean mayInfinity) {
        this.infiniteWidth = mayInfinity;
        this.height = bounds.height();
        if(mayInfinity) {
            this.width = Integer.MAX_VALUE;
        } else {
            this.width = bounds.width();
        }
        updateBounds();
    }

    private void updateBounds() {
        // Halving with integer division centres the rectangle on the origin: width 100 and height
        // 40 give (-50, -20, 50, 20), while an odd width 101 also gives -50 to 50, one pixel
        // narrower.
        bounds = new Rect(-width / 2, -height / 2, width / 2, height / 2);
    }

    @Override
    public void draw(Canvas canvas, Paint targetPaint, int centerX, int centerY, int padding) {
        // A zero width or height leaves the rectangle empty, so nothing is drawn, and padding is
        // then not applied either.
        if (!bounds.isEmpty())
            canvas.drawRect(bounds.left + centerX - padding, bounds.top + centerY - padding, bounds.right + centerX + padding, bounds.bottom + centerY + padding, targetPaint);
    }

    @Override
    public void onBoundsChange(ViewGeometry neighbourBounds) {
        // autoUpdate is never cleared here, so the size always follows the neighbour's bounds.
        if (!autoUpdate){
            return;
        }
        Rect bounds = neighbourBounds.getBounds();
        this.height = bounds.height();
        if(this.infiniteWidth) {
            this.width = Integer.MAX_VALUE;
        } else {
            this.width = bounds.width();
        }
        updateBounds();
    }

    @Override
    public int getHeight() {
        return height;
    }
}
