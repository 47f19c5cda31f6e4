/*
 * Base holder for swipe items; SwipeController calls its two hooks, which are empty here, when the
 * item's buttons open or close.
 */
package app.swipe;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SwipeViewHolder extends RecyclerView.ViewHolder {

    public SwipeViewHolder(View itemView) {
        super(itemView);
    }

    protected void onButtonsOpened() {
    }

    protected void onButtonsClosed() {
    }
}
