package app.expandable;

import android.view.View;

import app.swipe.SwipeViewHolder;

/**
 * Holder of a child row; child rows can be swiped for their buttons.
 */
public class ChildViewHolder extends SwipeViewHolder {

    public ChildViewHolder(View itemView) {
        super(itemView);
    }
}
