/*
 * Shows a list of MeasurementRecord items as single text rows, each row holding the record's name
 * in a dialog_item_view layout, with the record id as the item id. The label is stored in the
 * row's tag, so recycled rows skip the lookup.
 */
package app.documents.ui;

import app.model2.MeasurementRecord;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.sg.norsalor.R;
import com.sg.norsalor.ui.components.DmTextView;

import java.util.List;

/**
 * Single text item list adapter
 */
public class TextItemAdapter extends BaseAdapter {

    /**
     * Held as given; a null list would make getCount throw.
     */
    private List<MeasurementRecord> items;

    public TextItemAdapter(Context context ,List<MeasurementRecord> data) {
        items = data;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return items.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        TextItemViewHolder holder;

        if (convertView == null) {
            // The inflater comes from the parent's context, so, unlike ItemSpinnerAdapter, this
            // adapter does not require an Activity.
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.dialog_item_view, parent, false);
            holder = new TextItemViewHolder();
            holder.label = (DmTextView) convertView.findViewById(R.id.name);
            convertView.setTag(holder);
        } else {
            holder = (TextItemViewHolder) convertView.getTag();
        }

        holder.label.setText(items.get(position).getName());

        return convertView;
    }

    /**
     * A non-static inner class, so each holder keeps a reference to its adapter.
     */
    public class TextItemViewHolder {

        public DmTextView label;

    }

}
