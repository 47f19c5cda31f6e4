/*
 * Adds swipe buttons on top of another adapter delegate. Each call goes first to the wrapped
 * delegate and then to a SwipeController built from the given provider.
 */
package app.swipe;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.recycler.AbstractAdapterDelegate;
import app.recycler.AdapterDelegate;

public class SwipeAdapterWrapper<VH extends SwipeViewHolder> extends AbstractAdapterDelegate {

    private SwipeController<VH> swipeController;

    public SwipeAdapterWrapper(SwipeButtonProvider<VH> provider, AdapterDelegate delegate) {
        super(delegate);
        this.swipeController = new SwipeController<>(provider);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder2(ViewGroup parent, int viewType) {
        // The delegate's holder view serves only as the parent for inflation; the holder returned
        // is the one the controller builds.
        RecyclerView.ViewHolder result = delegate.onCreateViewHolder2(parent, viewType);
        return swipeController.onCreateViewHolder2((ViewGroup) result.itemView, viewType);
    }

    @Override
    public void onAttachedToRecyclerView2(RecyclerView recyclerView) {
        delegate.onAttachedToRecyclerView2(recyclerView);
        swipeController.onAttachedToRecyclerView2(recyclerView);
    }

    @Override
    public void onBindViewHolder2(RecyclerView.ViewHolder holder, int position) {
        // The delegate binds first, so the controller's adding or removing of the button row is
        // applied last.
        delegate.onBindViewHolder2(holder, position);
        swipeController.onBindViewHolder2(holder, position);
    }
}
