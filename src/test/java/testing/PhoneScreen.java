package testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * An activity's window drawn at the screen that the test's qualifiers give (w360dp-h640dp: a phone), where its controls
 * stand and whether they are shown, and a user's tap at a control's place on it.
 */
public final class PhoneScreen {

    private PhoneScreen() {
    }

    /** Every view's layout forced, then the window measured and laid out exactly at the screen's size. */
    public static void layOut(Activity activity) {
        layOut(activity.getWindow().getDecorView());
    }

    /** As above, for a shown dialog's window (its room at most the screen's). */
    public static void layOut(android.app.Dialog dialog) {
        layOut(dialog.getWindow().getDecorView());
    }

    private static void layOut(View decor) {
        force(decor);
        int width = decor.getResources().getDisplayMetrics().widthPixels;
        int height = decor.getResources().getDisplayMetrics().heightPixels;
        decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, width, height);
    }

    /** Whether the control is shown with a size, wholly inside the window. */
    public static boolean shown(View control) {
        int[] at = new int[2];
        control.getLocationInWindow(at);
        View window = control.getRootView();
        return control.isShown() && control.getWidth() > 0 && control.getHeight() > 0 && at[0] >= 0 && at[1] >= 0
                && at[0] + control.getWidth() <= window.getWidth() && at[1] + control.getHeight() <= window.getHeight();
    }

    /** The words that a user sees on the control: its own text or those of the texts inside it. */
    public static String words(View control) {
        if (!control.isShown() || control.getWidth() == 0 || control.getHeight() == 0) return "";
        if (control instanceof TextView) return ((TextView) control).getText().toString();
        StringBuilder words = new StringBuilder();
        if (control instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) control).getChildCount(); i++)
                words.append(words(((ViewGroup) control).getChildAt(i)));
        return words.toString();
    }

    /** A finger's tap at the middle of the control (scrolled to as a user would), given to the window as the screen would give it. */
    public static void tap(View control) {
        assertShown(control);
        int[] at = new int[2];
        control.getLocationInWindow(at);
        float x = at[0] + control.getWidth() / 2f, y = at[1] + control.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        View window = control.getRootView();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        window.dispatchTouchEvent(down);
        window.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Each control, scrolled to as a user would, is shown (see shown). */
    public static void assertShown(View... controls) {
        for (View control : controls) {
            if (control == null) throw new AssertionError("missing view");
            control.requestRectangleOnScreen(new Rect(0, 0, control.getWidth(), control.getHeight()), true);
            if (!shown(control)) throw new AssertionError("not shown: " + control + " at " + onScreen(control));
        }
    }

    /** Where the control stands in its window. */
    public static Rect onScreen(View control) {
        int[] at = new int[2];
        control.getLocationInWindow(at);
        return new Rect(at[0], at[1], at[0] + control.getWidth(), at[1] + control.getHeight());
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
        return String.valueOf(((TextView) ((ViewGroup) value.getParent()).getChildAt(0)).getText());
    }

    private static void force(View view) {
        view.forceLayout();
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) force(((ViewGroup) view).getChildAt(i));
    }
}
