/*
 * Shows each entry of a Selectable as one text row of the form "label: value". getView reuses
 * recycled rows through the ViewHolder kept in the view's tag. Whole numbers are printed without a
 * fractional part.
 */
package com.sg.norsalor.ui.tour.touritem;

import app.model2.Selectable;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sg.norsalor.R;

public class TextItemAdapter extends BaseAdapter {

    private final Selectable source;

    public TextItemAdapter(Context context, Selectable src) {
        this.source = src;
    }

    @Override
    public int getCount() {
        // The row count comes from source.getKind(), and getItem returns that same value for every
        // position.
        return source.getKind();
    }

    @Override
    public Object getItem(int position) {
        return source.getKind();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }



    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // The row is inflated and its label looked up only for a new view; the holder stored as
        // the tag lets recycled views skip findViewById.
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
            view = inflater.inflate(R.layout.list_item_text, viewGroup, false);
            ViewHolder vh = new ViewHolder();
            vh.label = (TextView) view.findViewById(R.id.row_label);
            view.setTag(vh);
        }
        ViewHolder holder = (ViewHolder) view.getTag();

        double value = source.valueAt(position);
        long longValue = (long) value;
        String textValue = "";

        // If casting to long loses nothing, the value prints as an integer: 3.0 casts to 3 and
        // compares equal, so it shows "3", while 2.5 casts to 2, fails the test and shows "2.5".
        if (longValue == value)
            textValue += longValue;
        else
            textValue += value;

        holder.label.setText(source.labelAt(position) + ": " + textValue);

        return view;
    }

    static class ViewHolder {
        public TextView label;
    }
}
