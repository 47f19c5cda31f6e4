/*
 * Wraps a PopupWindow for subclasses that supply a content view and show the window themselves.
 * The constructor creates the window, installs a touch interceptor and obtains the WindowManager,
 * which subclasses use for screen size. Before showing, subclasses must call setContentView and
 * then prepare, which runs the onPrepare hook and applies background, size, touch and focus
 * settings.
 */
package app.ui.numeric;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

public class PopupController {
    protected WindowManager windowManager;
    protected Drawable background = null;
    protected PopupWindow popupWindow;
    protected View contentView;
    protected Context context;

    public PopupController(Context context) {
        this.context = context;
        this.popupWindow = new PopupWindow(context);
        // Calls the onDismiss hook on every touch the window receives, before checking where the
        // touch is.
        this.popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                PopupController.this.onDismiss();
                // A touch outside the window dismisses it and is consumed; any other touch returns
                // false so the content handles it normally.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    PopupController.this.popupWindow.dismiss();
                    return true;
                } else {
                    return false;
                }
            }
        });
        this.windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
    }

    public void dismiss() {
        this.popupWindow.dismiss();
    }

    public Context getContext() {
        return this.context;
    }

    public boolean isShowing() {
        return this.popupWindow.isShowing();
    }

    protected void onDismiss() {
        throw null;
    }

    protected void onPrepare() {
    }

    /**
     * Throws if no content view has been set, so showing always has content to display.
     */
    protected void prepare() {
        if (this.contentView == null) {
            throw new IllegalStateException("setContentView was not called with a view to display.");
        } else {
            this.onPrepare();
            // Without an explicit background, an empty BitmapDrawable is used.
            if (this.background == null) {
                this.popupWindow.setBackgroundDrawable(new BitmapDrawable());
            } else {
                this.popupWindow.setBackgroundDrawable(this.background);
            }

            // Focusable plus outside-touchable lets outside touches reach the
            // interceptor as ACTION_OUTSIDE.
            this.popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            this.popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            this.popupWindow.setTouchable(true);
            this.popupWindow.setFocusable(true);
            this.popupWindow.setOutsideTouchable(true);
            this.popupWindow.setContentView(this.contentView);
        }
    }

    /**
     * Stores the view so that prepare can check for it and set it on the window again.
     */
    public void setContentView(View root) {
        this.contentView = root;
        this.popupWindow.setContentView(root);
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        this.popupWindow.setOnDismissListener(listener);
    }
}
