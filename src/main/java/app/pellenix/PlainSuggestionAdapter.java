/*
 * Shows each product's summary in the suggestion detail line, or hides that line, depending on two
 * readiness checks.
 */
package app.pellenix;

import app.model2.Product2;

import app.state.ReadinessChecks;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.util.List;

/**
 * Autocompletion adapter with details about product.
 */

public class PlainSuggestionAdapter extends SuggestionAdapter {
    /**
     * Computed once per adapter instance. Details show when either the inventory-remaining check
     * or the products-quota check passes.
     */
    private boolean showDetails=ReadinessChecks.canViewInventoryRemaining() ||
            ReadinessChecks.canViewProductsQuota();

    public PlainSuggestionAdapter(Context context, int resId,
                                  List<Product2> list) {
        super(context, resId, list);
    }

    @Override
    protected void bindDetail(TextView text, Product2 product2) {
        if (showDetails) {
            text.setText(product2.getSummary());
        } else {
            // Without permission the detail view is hidden instead of being left empty.
            text.setVisibility(View.GONE);
        }
    }
}
