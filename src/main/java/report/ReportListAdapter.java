/*
 * Base RecyclerView adapter for report rows. Subclasses supply the row layout and a view holder
 * whose bind reads the row at a given position from items.
 */
package report;

import app.model2.Identifiable;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public abstract class ReportListAdapter extends RecyclerView.Adapter<ReportListAdapter.ItemViewHolder> {
    protected List<? extends Identifiable> items;
    protected Activity activity;

    public ReportListAdapter(Activity a, List<? extends Identifiable> items) {
        this.items = items;
        activity = a;
    }

    @Override
    public int getItemCount() {
        // A null list shows as empty.
        if (items != null)
            return items.size();
        else
            return 0;
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates without attaching, because RecyclerView adds the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(getItemLayoutId(), parent, false);
        return createViewHolder(view);
    }

    protected abstract ItemViewHolder createViewHolder(View view);

    /**
     * Only swaps the list reference. The adapter must be notified elsewhere for rows to redraw.
     */
    public void setItems(List<? extends Identifiable> items) {
        this.items = items;
    }

    protected abstract int getItemLayoutId();

    /**
     * Inner, not static, so bind can reach the adapter's items and activity.
     */
    public abstract class ItemViewHolder extends RecyclerView.ViewHolder {

        public ItemViewHolder(View itemView) {
            super(itemView);
        }

        public abstract void bind(int position);
    }


}
