/*
 * Turns raw touches on a RecyclerView into item click and long-click callbacks without taking over
 * the touch stream. onInterceptTouchEvent records the child under each event in childView and
 * childPosition. It then feeds the event to a GestureDetector whose callbacks read those fields,
 * so the fields must be set before the detector runs.
 */
package app.ui.helpers;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

    private ItemClickListener listener;
    GestureDetector gestureDetector;

    private View childView;
    private int childPosition;

    public RecyclerTouchListener(Context context, final ItemClickListener listener) {
        this.listener = listener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (childView == null)
                    return false;
                listener.onItemClick(childView, childPosition);
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (childView != null)
                    listener.onItemLongClick(childView, childPosition);
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
        childView = rv.findChildViewUnder(e.getX(), e.getY());
        if (childView != null)
            childPosition = rv.getChildPosition(childView);
        // A tap handled by the detector clears childView. Returning false leaves scrolling and the
        // children's own touch handling to the RecyclerView. With a null listener, no gestures are
        // detected.
        if (listener != null && gestureDetector.onTouchEvent(e))
            childView = null;
        return false;
    }

    @Override
    public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }
}
