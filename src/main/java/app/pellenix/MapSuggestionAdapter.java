/*
 * Fills the detail line of each product suggestion with a label looked up by product id in a map
 * supplied at construction.
 */
package app.pellenix;

import app.model2.Product2;

import android.content.Context;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

/**
 * Autocompletion adapter with a map.
 */

public class MapSuggestionAdapter extends SuggestionAdapter {
    private HashMap<Long, String> labels;

    public MapSuggestionAdapter(Context context, int resId, List<Product2> list, HashMap<Long, String> labels) {
        super(context, resId, list);
        this.labels = labels;
    }

    @Override
    protected void bindDetail(TextView text, Product2 product2) {
        // A product id missing from the map gives null text.
        text.setText(labels.get(product2.getId()));
    }
}
