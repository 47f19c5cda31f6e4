package testing;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

/** A screen drawn at a phone's size (the test's qualifiers, w360dp-h640dp): a full measure and layout of its window. */
public final class PhoneSize {

    private PhoneSize() {
    }

    /** Forces every view's layout, then measures and lays out the window exactly at the display's size. */
    public static View layOut(Activity screen) {
        View decor = screen.getWindow().getDecorView();
        forceLayout(decor);
        DisplayMetrics size = decor.getResources().getDisplayMetrics();
        decor.measure(View.MeasureSpec.makeMeasureSpec(size.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(size.heightPixels, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, size.widthPixels, size.heightPixels);
        return decor;
    }

    /** Each view has a size and lies inside the window, once a scrolling parent has scrolled to it. */
    public static void assertShown(View... views) {
        for (View v : views) {
            assertTrue("missing view", v != null);
            v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
            int[] at = new int[2];
            v.getLocationInWindow(at);
            View window = v.getRootView();
            assertTrue(v + " drawn " + v.getWidth() + "x" + v.getHeight() + " at " + at[0] + "," + at[1],
                    v.isShown() && v.getWidth() > 0 && v.getHeight() > 0 && at[0] >= 0 && at[1] >= 0
                            && at[0] + v.getWidth() <= window.getWidth() && at[1] + v.getHeight() <= window.getHeight());
        }
    }

    /** Where the view's top lies in the window. */
    public static int top(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        return at[1];
    }

    private static void forceLayout(View v) {
        v.forceLayout();
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) forceLayout(((ViewGroup) v).getChildAt(i));
    }
}
