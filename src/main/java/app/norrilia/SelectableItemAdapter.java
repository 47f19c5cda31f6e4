/*
 * Shows each SelectableItem as a checkable text row; tapping a row flips the item's checked flag
 * in the shared list and updates the row to match.
 */
package app.norrilia;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sg.norsalor.R;

import java.util.List;

public class SelectableItemAdapter extends RecyclerView.Adapter<SelectableItemAdapter.SelectableItemViewHolder> {
    List<SelectableItem> items;

    public SelectableItemAdapter(List<SelectableItem> items) {
        this.items = items;
    }

    private void onItemClicked(int position, SelectableItemViewHolder holder, View v){
        // The model is changed first and the view then copies it, so the stored flag stays the
        // source of truth.
        items.get(position).setChecked(!items.get(position).isChecked());
        holder.checkedView.setChecked(items.get(position).isChecked());
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull SelectableItemViewHolder holder, int position) {
        holder.checkedView.setText(items.get(position).getName());
        // Check state is set on every bind because a recycled view may still show a previous row's
        // state.
        holder.checkedView.setChecked(items.get(position).isChecked());

        // The listener captures the position at bind time, so it toggles whichever item held that
        // index when the row was bound.
        holder.checkedView.setOnClickListener(view -> onItemClicked(position, holder, view));
    }

    @Override
    public @NonNull
    SelectableItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_selectable_item, parent, false);
        return new SelectableItemViewHolder(view);
    }

    class SelectableItemViewHolder extends RecyclerView.ViewHolder {
        private CheckedTextView checkedView;

        public SelectableItemViewHolder(View itemView) {
            super(itemView);

            checkedView = (CheckedTextView)itemView.findViewById(R.id.selectable_item_name);
            itemView.setClickable(true);
        }
    }
}
