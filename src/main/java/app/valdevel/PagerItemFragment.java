/*
 * Pager page for one invoice line. newInstance stores the view flags, the line, its position, the
 * document holder, the current lines, the currency title and the removed-items cache as fragment
 * arguments under fixed keys. The constructor sets the selection config as the presenter. Line
 * resolution and product suggestions go through StockAllocator and the sales service.
 */
package app.valdevel;

import app.model2.DrataNoItem;
import app.model2.DocumentRecord;

import app.norrilia.DocumentHolder;
import app.norrilia.DrataNoItemFragment;

import app.order.cache.OrderPolicyCache;

import app.ui.helpers.PelriVoSettings;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.sg.norsalor.business.exception.BusinessException;

import java.io.Serializable;
import java.util.List;

import app.sales.ServiceLocator;

import app.pricing2.StockAllocator;

import app.distribution.query.ProductUnits;

public class PagerItemFragment extends DrataNoItemFragment {

    public PagerItemFragment() {
        this.presenter = new MultipleColdNonDefinitiveSalesInvoiceItemSelectionConfig();
    }

    public static PagerItemFragment newInstance(boolean isCalculated, boolean isReadOnly,
                                                DrataNoItem currentItem, int currentItemPosition, DocumentHolder drataNoDataHolder,
                                                List<DrataNoItem> items, String currencyTitle, OrderPolicyCache removedItems) {
        Bundle args = new Bundle();
        PagerItemFragment fragment = new PagerItemFragment();
        args.putBoolean("IS_CALCULATED", isCalculated);
        args.putBoolean("IS_VIEW_MODE", isReadOnly);
        args.putSerializable("EDITING_SALES_DOC_ITEM", currentItem);
        args.putInt("PAGER_CURRENT_POSITION", currentItemPosition);
        args.putSerializable("SALES_DOC_DATA_HOLDER", drataNoDataHolder);
        // The cast throws ClassCastException if the list type does not implement Serializable.
        args.putSerializable("CURRENT_SALES_DOC_ITEMS", (Serializable) items);
        args.putString("CURRENCY_TITLE", currencyTitle);
        args.putSerializable("REMOVED_SAVED_SALES_DOC_ITEMS", removedItems);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected boolean isAutoCompleteEnabled() {
        return true;
    }

    /**
     * Builds the line from the current line's product and this.items, with the initialized flag
     * passed as true. A BusinessException yields null.
     */
    @Override
    public ProductUnits resolveLine(DocumentRecord product) {
        try {
            return StockAllocator.buildLine(currentItem.getProductUnit().getProduct(), this.items, true,
                    this.currentItem, this.removedItems, false, false, product.getId());
        } catch (BusinessException e) {
            return null;
        }
    }

    @Override
    @NonNull
    protected List<DocumentRecord> getSuggestedProducts(@NonNull Long customerId) {
        // Suggestions are the sales that the sales service lists for the given id, with expired
        // batch info hidden according to the setting.
        return ServiceLocator.getSalesService().listCustomerSales(customerId, PelriVoSettings.isExpiredBatchInfoHidden());
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
    }
}
