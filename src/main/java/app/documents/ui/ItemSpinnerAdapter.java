/*
 * Shows a list of NamedRecord items in a spinner, with each item's name in a dialog_item_view row
 * and the record id as the item id. Rows are recycled: the label is looked up once when a row is
 * inflated and kept in a holder stored as the view's tag.
 */
package app.documents.ui;

import app.model2.NamedRecord;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;

import com.sg.norsalor.R;
import com.sg.norsalor.ui.components.DmTextView;

import java.util.List;

public class ItemSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {
    /**
     * Held as given and returned by getItems, so changes to the list appear on the next getCount
     * and getView.
     */
    private final List<NamedRecord> items;
    private final LayoutInflater inflater;

    public ItemSpinnerAdapter(Context currentContext, List<NamedRecord> items) {
        this.items = items;
        // The context is cast to Activity to get its inflater, so any other Context type throws
        // ClassCastException.
        inflater = ((Activity) currentContext).getLayoutInflater();
    }

    @Override
    public NamedRecord getItem(int position) {
        return items.get(position);
    }

    public List<NamedRecord> getItems() {
        return items;
    }
    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {

        return items.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ItemViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.dialog_item_view, parent, false);
            holder = new ItemViewHolder();
            ItemViewHolder.setLabel(holder, (DmTextView) convertView.findViewById(R.id.name));
            convertView.setTag(holder);
        } else {
            // A recycled row already carries its holder, so findViewById runs only for newly
            // inflated rows.
            holder = (ItemViewHolder) convertView.getTag();
        }
        ItemViewHolder.getLabel(holder).setText(items.get(position).getName());
        return convertView;
    }

    /**
     * Holds the row label and is reached through static accessors.
     */
    private static class ItemViewHolder {
        private DmTextView label;

        static DmTextView getLabel(ItemViewHolder holder) {
            return holder.label;
        }

        static void setLabel(ItemViewHolder holder, DmTextView label) {
            holder.label = label;
        }
    }


}
