package app.norrilia;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.model2.Suggestion;

import java.util.List;

/**
 * Spinner adapter of the sales accounts: each shows its number and name; a null entry (a
 * document without a tour activity) shows empty.
 */
public class NumberedItemAdapter extends ArrayAdapter<Suggestion> {

    public NumberedItemAdapter(Context context, List<Suggestion> items) {
        super(context, android.R.layout.simple_spinner_item, items);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // ArrayAdapter's own views print the item's toString, which a null entry lacks.
        return bind(convertView != null ? convertView : LayoutInflater.from(getContext())
                .inflate(android.R.layout.simple_spinner_item, parent, false), position);
    }

    @Override
    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
        return bind(convertView != null ? convertView : LayoutInflater.from(getContext())
                .inflate(android.R.layout.simple_spinner_dropdown_item, parent, false), position);
    }

    private View bind(View view, int position) {
        Suggestion item = getItem(position);
        String text = "";
        if (item != null) {
            text = item.getNumber() != null ? item.getNumber() + " - " + item.getName() : item.getName();
        }
        ((TextView) view).setText(text);
        return view;
    }
}
