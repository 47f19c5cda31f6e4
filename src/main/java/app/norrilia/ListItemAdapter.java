package app.norrilia;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.model2.Settings2;

import java.util.List;

/**
 * Spinner adapter of the header's choices (partners, addresses, items): a Settings2 (an address)
 * shows its text (its code; its title is its GUID), any other entry its text. The list is the
 * caller's, so entries it adds later show too.
 */
public class ListItemAdapter<T> extends ArrayAdapter<T> {

    public ListItemAdapter(Context context, List<T> items) {
        super(context, android.R.layout.simple_spinner_item, items);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        return bind(super.getView(position, convertView, parent), position);
    }

    @Override
    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
        return bind(super.getDropDownView(position, convertView, parent), position);
    }

    private View bind(View view, int position) {
        T item = getItem(position);
        String text;
        if (item instanceof Settings2) {
            text = ((Settings2) item).getCode();
        } else {
            text = item != null ? item.toString() : null;
        }
        ((TextView) view).setText(text != null ? text : "");
        return view;
    }
}
