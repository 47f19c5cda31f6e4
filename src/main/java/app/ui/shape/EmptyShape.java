/*
 * A Shape that draws nothing, ignores bounds changes and reports zero height, usable wherever a
 * Shape is required but nothing should appear.
 */
package app.ui.shape;

import app.view.geometry.ViewGeometry;

import android.graphics.Canvas;
import android.graphics.Paint;

public class EmptyShape implements Shape {
    @Override
    public void draw(Canvas canvas, Paint targetPaint, int centerX, int centerY, int align) {
    }

    @Override
    public void onBoundsChange(ViewGeometry shapeGeometry) {
    }

    @Override
    public int getHeight() {
        return 0;
    }
}
