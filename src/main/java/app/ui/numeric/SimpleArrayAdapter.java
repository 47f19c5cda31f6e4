/*
 * Spinner adapter that shows each item's string form in a label, using one layout for the closed
 * view and another for drop-down rows. Both methods recycle views and cache the label on the row's
 * tag.
 */
package app.ui.numeric;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class SimpleArrayAdapter<T> extends ArrayAdapter<T> {
    public SimpleArrayAdapter(Context context, int textViewResourceId, List<T> objects, boolean addItalic) {
        super(context, textViewResourceId, objects);
    }

    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        LabelHolder holder;
        // A new row gets its holder here; a recycled row already carries one on its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(2131558742, parent, false);
            holder = new LabelHolder();
            holder.label = (TextView)convertView.findViewById(2131364456);
            convertView.setTag(holder);
        }

        holder = (LabelHolder)convertView.getTag();
        // String concatenation renders a null item as "null" instead of failing.
        holder.label.setText("" + this.getItem(position));
        return convertView;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        LabelHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(2131559064, parent, false);
            holder = new LabelHolder();
            holder.label = (TextView)convertView.findViewById(2131364456);
            convertView.setTag(holder);
        }

        holder = (LabelHolder)convertView.getTag();
        holder.label.setText("" + this.getItem(position));
        return convertView;
    }

    static class LabelHolder {
        TextView label;
    }
}
