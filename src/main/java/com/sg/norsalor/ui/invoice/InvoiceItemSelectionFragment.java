/*
 * Dialog for picking several records for a selected product on an invoice. newInstance stores the
 * current items, the selected product and a position in the arguments Bundle. loadProductsFor
 * supplies the records for a group, and resolveLine turns a picked record into a ProductUnits line
 * through StockAllocator, returning null when that fails.
 */
package com.sg.norsalor.ui.invoice;

import app.model2.CartItem;
import app.model2.DocumentRecord;
import model.SalesDocItem;

import dratano.items.DrataNoSelectionConfig;

import app.ui.helpers.PelriVoSettings;

import app.distribution.query.ProductUnits;

import app.pricing2.StockAllocator;

import app.sales.ServiceLocator;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.ui.dratano.AbstractDrataNoItemDialog;

import java.io.Serializable;
import java.util.List;

public class InvoiceItemSelectionFragment extends AbstractDrataNoItemDialog {

    public static InvoiceItemSelectionFragment newInstance(
            List<? extends SalesDocItem> currentDrataNoItems, CartItem selectedProduct,
            int currentPosition) {
        Bundle args = new Bundle();
        // The list is cast to Serializable, so callers must pass a serializable list such as
        // ArrayList; any other list throws ClassCastException here.
        args.putSerializable("currentDrataNoItems", (Serializable) currentDrataNoItems);
        args.putSerializable("selectedProductData", selectedProduct);
        args.putInt("currentPosition", currentPosition);

        InvoiceItemSelectionFragment fragment = new InvoiceItemSelectionFragment();
        // Set on this instance rather than stored in the Bundle.
        fragment.validationMessages = new DrataNoSelectionConfig();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public ProductUnits resolveLine(final DocumentRecord selected) {
        try {
            // Builds the line from selectedItem and currentDrataNoItems, with the host's navigator
            // and the picked record's id.
            ProductUnits line = StockAllocator.buildLine(
                    selectedItem,
                    currentDrataNoItems,
                    false,
                    null,
                    host.getNavigator(),
                    true,
                    false,
                    selected.getId());

            return line;
        } catch (BusinessException e) {
            // A BusinessException yields null, so callers must handle a missing line.
            return null;
        }
    }

    @Override
    protected boolean isMultipleSelection() {
        return true;
    }

    @Override
    @NonNull
    protected List<DocumentRecord> loadProductsFor(@NonNull Long groupId) {
        // Whether expired batch info is hidden is read from PelriVoSettings on every load.
        return ServiceLocator.getProductBiz().listCustomerSales(groupId,
                PelriVoSettings.isExpiredBatchInfoHidden());
    }
}
