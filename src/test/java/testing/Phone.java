package testing;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

/** A screen drawn at the size its test's qualifiers give (w360dp-h640dp): every view laid out again, then looked at. */
public final class Phone {

    private Phone() {
    }

    /** Lays the screen's window out at the display's size. */
    public static void layOut(Activity screen) {
        View decor = screen.getWindow().getDecorView();
        forceLayout(decor);
        DisplayMetrics size = screen.getResources().getDisplayMetrics();
        decor.measure(View.MeasureSpec.makeMeasureSpec(size.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(size.heightPixels, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, size.widthPixels, size.heightPixels);
    }

    /** Shown: visible, with a size, inside the window. */
    public static boolean shown(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        View decor = view.getRootView();
        return view.isShown() && view.getWidth() > 0 && view.getHeight() > 0 && at[0] >= 0 && at[1] >= 0
                && at[0] + view.getWidth() <= decor.getWidth() && at[1] + view.getHeight() <= decor.getHeight();
    }

    /** The first view of this type under the root. */
    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        return null;
    }

    /** The text beside a value: its row's first view, its label. */
    public static String label(View value) {
        return String.valueOf(((android.widget.TextView) ((ViewGroup) value.getParent()).getChildAt(0)).getText());
    }

    private static void forceLayout(View view) {
        view.forceLayout();
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) forceLayout(((ViewGroup) view).getChildAt(i));
    }
}
