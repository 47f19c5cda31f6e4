/*
 * RecyclerView adapter base that hands view holder creation, binding and attachment to a
 * SwipeController built in its constructor with this adapter as its button provider. Subclasses
 * cannot override onCreateViewHolder, so holders always come from the controller. isSelected lets
 * subclasses ask the controller whether a row is the one currently selected, and setSelectable
 * turns swiping on or off.
 */
package app.ui.base;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.swipe.SwipeButtonProvider;
import app.swipe.SwipeController;
import app.swipe.SwipeViewHolder;

public abstract class DelegatingRecyclerAdapter<VH extends SwipeViewHolder> extends RecyclerView.Adapter<VH> implements SwipeButtonProvider<VH> {

    private SwipeController<VH> delegate;

    /**
     * The whole row view serves as the swipe button view for each holder.
     */
    @Override
    @NonNull
    public View getButtonView(VH viewHolder) {
        return viewHolder.itemView;
    }

    public DelegatingRecyclerAdapter(){
        this.delegate = new SwipeController<>(this);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        delegate.onAttachedToRecyclerView2(recyclerView);
    }

    /**
     * True only when the controller is not animating and its stored position equals this position,
     * so no row reads as selected mid-animation.
     */
    protected boolean isSelected(int position){
        return !delegate.isAnimating() && position == delegate.getPosition();
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
      delegate.onBindViewHolder2(holder, position);
    }

    /**
     * Final, so a subclass cannot bypass the controller's holder creation.
     */
    @Override
    @NonNull
    public final VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return  delegate.onCreateViewHolder2(parent, viewType);
    }

    public void setSelectable(boolean selectable){
        delegate.setSwipeEnabled(selectable);
    }
}
