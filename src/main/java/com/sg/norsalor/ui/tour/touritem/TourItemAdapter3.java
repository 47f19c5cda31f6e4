package com.sg.norsalor.ui.tour.touritem;

import app.model2.CountItem;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.sg.norsalor.R;
import com.sg.norsalor.ui.components.DmTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the name of each CountItem in a single-line list; the list it holds is replaced whole
 * through setItems.
 */
public class TourItemAdapter3 extends
        RecyclerView.Adapter<TourItemAdapter3.ItemViewHolder> {

    private List<CountItem> items = new ArrayList<>();

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, final int position) {
        // position comes from the RecyclerView and stays below getItemCount, which reads the same
        // list.
        CountItem item = items.get(position);
        holder.nameView.setText(item.getName());
    }

    @Override
    public ItemViewHolder onCreateViewHolder(final ViewGroup parent,
            final int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.list_item_tour_item, parent, false);
        return new ItemViewHolder(view);
    }

    /**
     * @param items
     *            the item to set
     */
    public void setItems(List<CountItem> items) {
        // The caller's list is kept as is, not copied; callers must call a notify method
        // afterwards for the change to show.
        this.items = items;
    }

    /**
     * A class which extends to {@link RecyclerView.ViewHolder} class that
     * holds views of the item.
     * 
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {

        /**
         * Displays the name of the {@link CountItem}.
         */
        private DmTextView nameView;

        /**
         * Standard constructor
         * 
         * @param view
         *            The view to draw on
         */
        public ItemViewHolder(final View view) {
            super(view);
            nameView = (DmTextView) view
                    .findViewById(R.id.list_item_product_name);
        }
    }

}
