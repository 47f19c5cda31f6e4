/*
 * Routes a paged list adapter's RecyclerView callbacks to a SwipeButtonAdapter that is built
 * around this object, and this object in turn serves as that delegate's SwipeButtonProvider.
 * Subclasses supply the diff callback and the item logic. They cannot replace view-holder
 * creation, which is final and always comes from the delegate. Selection is exposed only as
 * closing the open swipe and switching swiping on or off.
 */
package adapter;

import androidx.paging.PagedListAdapter;

import androidx.recyclerview.widget.DiffUtil;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.swipe.SwipeButtonAdapter;
import app.swipe.SwipeButtonProvider;
import app.swipe.SwipeViewHolder;

public abstract class DelegateRecyclerAdapter<T, VH extends SwipeViewHolder> extends PagedListAdapter<T, VH>
        implements SwipeButtonProvider<VH> {

    private SwipeButtonAdapter<VH> delegate = new SwipeButtonAdapter<>(this);

    public DelegateRecyclerAdapter(@NonNull DiffUtil.ItemCallback<T> diffCallback) {
        super(diffCallback);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        delegate.onAttachedToRecyclerView2(recyclerView);
    }

    @Override
    @NonNull
    public final VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return delegate.onCreateViewHolder2(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        delegate.onBindViewHolder2(holder, position);
    }

    @Override
    @NonNull
    public View getButtonView(VH holder) {
        // Returns the whole row view, so the delegate treats the entire item as its button view.
        return holder.itemView;
    }

    public void clearSelection() {
        delegate.closeSwipe();
    }

    public void setSelectable(boolean isSelectable) {
        delegate.setSwipeEnabled(isSelectable);
    }
}
