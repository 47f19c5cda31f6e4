// Stand-in for the PAX GL page SDK (not on a public registry): draws a page's text into a bitmap.
package com.pax.gl.page;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

public class PaxGLPage {
    private static final PaxGLPage INSTANCE = new PaxGLPage();

    public static PaxGLPage getInstance(Context context) {
        return INSTANCE;
    }

    public IPage createPage() {
        List<IPage.ILine> lines = new ArrayList<>();
        return new IPage() {
            public ILine addLine() {
                ILine line = new ILine();
                lines.add(line);
                return line;
            }

            public List<ILine> getLines() {
                return lines;
            }
        };
    }

    public Bitmap pageToBitmap(IPage page, int width) {
        List<String> rows = new ArrayList<>();
        List<Integer> sizes = new ArrayList<>();
        for (IPage.ILine line : page.getLines())
            for (int i = 0; i < line.texts.size(); i++)
                for (String row : line.texts.get(i).split("\n")) {
                    rows.add(row);
                    sizes.add(line.sizes.get(i));
                }
        int height = 1;
        for (int size : sizes) height += size;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        int y = 0;
        for (int i = 0; i < rows.size(); i++) {
            paint.setTextSize(sizes.get(i));
            y += sizes.get(i);
            canvas.drawText(rows.get(i), 0, y, paint);
        }
        return bitmap;
    }
}
