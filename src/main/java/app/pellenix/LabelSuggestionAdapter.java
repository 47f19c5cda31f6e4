/*
 * Supplies each product's detail text from a caller-supplied map of product id to label;
 * bindDetail looks up the product's id in that map.
 */
package app.pellenix;

import app.model2.Product2;

import android.content.Context;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

public class LabelSuggestionAdapter extends SuggestionAdapter {


    private HashMap<Long, String> labels;

    public LabelSuggestionAdapter(Context context, int viewResourceId, List<Product2> products, HashMap<Long, String> _labels) {
        super(context, viewResourceId, products);
        this.labels = _labels;
    }

    @Override
    protected void bindDetail(TextView detailView, Product2 product) {
        detailView.setText(labels.get(product.getId()));
    }

}
