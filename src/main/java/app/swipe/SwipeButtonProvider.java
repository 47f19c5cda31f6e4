/*
 * Supplies what SwipeController needs: the holder built around a wrapper layout, the layout per
 * view type, the view whose tap toggles buttons, and the action menu.
 */
package app.swipe;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.selection.SelectableList;

public interface SwipeButtonProvider<VH extends SwipeViewHolder> {

    VH createViewHolder(LinearLayout layout, int viewType);

    /**
     * A null menu makes taps do nothing.
     */
    @Nullable
    SelectableList getMenu();

    @LayoutRes int getLayoutRes(int viewType);

    @NonNull
    View getButtonView(VH holder);
}
