/*
 * Multiple-selection product picker for the invoice's items. newInstance stores the current lines,
 * the chosen product data and the position as arguments, and sets the selection config as
 * validationMessages. resolveLine computes a product's line over those current lines with no
 * edited item, passing the host's navigator in the removed-items slot, and returns null on a
 * BusinessException. The product list comes from the sales service.
 */
package app.valdevel;

import app.model2.DrataNoItem;
import app.model2.CartItem;
import app.model2.DocumentRecord;

import app.ui.helpers.PelriVoSettings;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.ui.dratano.AbstractDrataNoItemDialog;

import java.io.Serializable;
import java.util.List;

import app.sales.ServiceLocator;

import app.pricing2.StockAllocator;

import app.distribution.query.ProductUnits;

public class ProductSelectionFragment extends AbstractDrataNoItemDialog {

    public static ProductSelectionFragment newInstance(List<DrataNoItem> currentDrataNoItems,
                                                       CartItem selectedProductData, int currentPosition) {
        Bundle args = new Bundle();
        // The cast throws ClassCastException if the list type does not implement Serializable.
        args.putSerializable("currentDrataNoItems", (Serializable) currentDrataNoItems);
        args.putSerializable("selectedProductData", selectedProductData);
        args.putInt("currentPosition", currentPosition);
        ProductSelectionFragment f = new ProductSelectionFragment();
        f.validationMessages = new MultipleColdNonDefinitiveSalesInvoiceItemSelectionConfig();
        f.setArguments(args);
        return f;
    }

    @Override
    public ProductUnits resolveLine(DocumentRecord product) {
        try {
            return StockAllocator.buildLine(selectedItem, this.currentDrataNoItems,
                    false, null, this.host.getNavigator(),
                    false, false, product.getId());
        } catch (BusinessException e) {
            return null;
        }
    }

    @Override
    @NonNull
    protected List<DocumentRecord> loadProductsFor(@NonNull Long customerId) {
        // Lists the sales for the given id, with expired batch info hidden according to the
        // setting.
        return ServiceLocator.getSalesService().listCustomerSales(customerId, PelriVoSettings.isExpiredBatchInfoHidden());
    }

    @Override
    protected boolean isMultipleSelection() {
        return true;
    }
}
