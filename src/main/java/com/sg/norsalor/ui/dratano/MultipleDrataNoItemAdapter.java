/*
 * Shows a list of items chosen for a cold, non-definitive sales invoice, giving each row a
 * quantity text and a price dialog. The constructor snapshots the selected items and the
 * activity's policy cache results as clones with the drata no cleared. When vehicle checking is
 * not warning-only, it also takes the activity's search service. buildDescription computes each
 * row's text from that service's results when the service is set, otherwise from the snapshots,
 * and caches it by item id. All three holder classes share buildDescription and
 * showItemPriceDialog.
 */
package com.sg.norsalor.ui.dratano;

import app.valdevel.MultipleColdNonDefinitiveSalesInvoiceItemSelectionConfig;
import app.distribution.query.ProductUnits;
import app.model2.CartItem;
import app.model2.CompositeKey;
import app.model2.DrataNoItem;
import app.model2.DocumentRecord;
import app.model2.Product2;
import model.SalesDocItem;
import app.order.cache.OrderPolicyCache;
import app.pricing2.StockAllocator;
import app.product.expiry.ItemSelectionViewMode;
import app.product.expiry.SalesItemSorter;
import app.sales.ServiceLocator;
import app.ui.helpers.PelriVoSettings;
import app.ui.vehicle.VehicleQuantityFormatter;

import android.view.View;

import androidx.annotation.NonNull;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.ui.components.DmTextView;
import com.sg.norsalor.ui.salesdoceditor.cndi.MultipleColdNonDefinitiveSalesInvoiceItemSelectionActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MultipleDrataNoItemAdapter extends DrataNoItemAdapter2 {

    /**
     * Row text keyed by cart item id. It is filled on first request and never cleared in this
     * class, so a row keeps its first computed text for the adapter's lifetime.
     */
    private final HashMap<Long, String> descriptionCache = new HashMap<>();
    /**
     * Kept as passed in and handed unchanged to the price dialog, unlike clonedItems.
     */
    private final List<? extends SalesDocItem> selectedItems2;
    private final OrderPolicyCache sourceCollection;
    /**
     * Copies of the selected items with the drata no cleared. They feed the quantity text only
     * when valdeVelSource is null.
     */
    private List<SalesDocItem> clonedItems;
    /**
     * Same keys as the activity's policy cache results, with each value a clone whose drata no is
     * cleared.
     */
    private OrderPolicyCache copiedCollection;
    /**
     * Set only when vehicle checking is not warning-only; whether it is null decides which path
     * buildDescription takes.
     */
    private SalesItemSorter valdeVelSource;

    public MultipleDrataNoItemAdapter(MultipleDrataNoItemSelectionActivity multipleDrataNoItemSelectionActivity,
                                       Map<CompositeKey, CartItem> cartItemMap,
                                       List<? extends SalesDocItem> selectedItems,
                                       ItemSelectionViewMode mode) {
        super(multipleDrataNoItemSelectionActivity, cartItemMap, selectedItems, mode);
        // Replaces the factory field inherited from the base adapter with the cold non-definitive
        // selection config.
        this.factory = new MultipleColdNonDefinitiveSalesInvoiceItemSelectionConfig();
        this.selectedItems2 = selectedItems;

        // Detached copies of the selected items, used for the quantity texts
        this.clonedItems = new ArrayList<>();
        // When cloning an item throws, the trace is printed and the item is skipped, so
        // clonedItems can end up shorter than selectedItems.
        for (SalesDocItem drataNoItem : selectedItems) {
            try {
                drataNoItem.clone();
                SalesDocItem cloned = (SalesDocItem) drataNoItem.clone();
                cloned.setDrataNo(null);
                this.clonedItems.add(cloned);
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }

        // Held by reference, so the price dialog sees the activity's live cache rather than the
        // copy.
        this.sourceCollection = multipleDrataNoItemSelectionActivity.getPolicyCache();


        this.copiedCollection = new OrderPolicyCache();
        for (Long key : sourceCollection.getResults().keySet()) {
            DrataNoItem item = sourceCollection.getResults().get(key);
            DrataNoItem actPrdVoucher = null;
            try {
                actPrdVoucher = (DrataNoItem) item.clone();
                actPrdVoucher.setDrataNo(null);
            } catch (CloneNotSupportedException e1) {
                e1.printStackTrace();
            }
            // If cloning failed, actPrdVoucher is still null here and the key is stored with a
            // null value.
            copiedCollection.getResults().put(key, actPrdVoucher);
        }

        // The cast throws ClassCastException unless the activity is a
        // MultipleColdNonDefinitiveSalesInvoiceItemSelectionActivity.
        if (!VehicleQuantityFormatter.isVehicleCheckWarningOnly()) {
            this.valdeVelSource = ((MultipleColdNonDefinitiveSalesInvoiceItemSelectionActivity)
                    multipleDrataNoItemSelectionActivity).getSearchService();
        }
    }

    /**
     * Linear scan of the search service results that matches on the conversion id by compareTo, so
     * ids compare by numeric value. For example, item id 42 matches the first entry whose
     * conversion id is 42; if nothing matches, the result is null.
     */
    private ProductUnits findEntryById(CartItem item) {
        for (ProductUnits entry : valdeVelSource.getResults()) {
            if (entry.getConversion().getId().compareTo(item.getId()) == 0) return entry;
        }

        return null;
    }

    /**
     * Checks the cache first, then computes the text once per item id. For example, the first call
     * for id 7 formats the matching search entry, or the clone-based quantity text, and stores it;
     * later calls for id 7 return the stored string without recomputing.
     */
    private String buildDescription(CartItem item) {
        String description = this.descriptionCache.get(item.getId());
        if (description != null) {
            return description;
        }
        String quantity;
        if (this.valdeVelSource != null) {
            ProductUnits entry = findEntryById(item);
            quantity = VehicleQuantityFormatter.formatQuantityWithoutPrefix(entry);
        } else {
            quantity = VehicleQuantityFormatter.getQuantityText(item, clonedItems, copiedCollection, false, false);
        }
        // The result is cached even if the underlying data changes later; only a new adapter
        // recomputes it.
        descriptionCache.put(item.getId(), quantity);
        return quantity;
    }

    /**
     * Opens the price dialog for the row's item, passing the original selected items and the live
     * policy cache.
     */
    private void showItemPriceDialog(int position) {
        ProductColdNonDefinitiveItemPriceDialog dialog = ProductColdNonDefinitiveItemPriceDialog.newInstance(items.get(position), selectedItems2, sourceCollection);
        dialog.show(activity.getFragmentManager(), null);
    }

    @NonNull
    @Override
    protected List<DocumentRecord> loadLots(@NonNull Long productId) {
        return ServiceLocator.getSalesService().listCustomerSales(productId, PelriVoSettings.isExpiredBatchInfoHidden());
    }

    @Override
    protected ProductUnits getPriceInfo(Product2 product, DocumentRecord lot) {
        try {
            return StockAllocator.buildLine(product, activity.getPricingContext(), false, null, activity.getPolicyCache(), false, false,
                    lot.getId());
        } catch (BusinessException ex) {
            return null;
        }
    }

    /**
     * Holder for compact rows; its action and text both go through the adapter's shared helpers.
     */
    public class SimpleItemHolder extends AnimatedItemViewHolder {

        private final DmTextView textView;

        public SimpleItemHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.productUnitText);
        }

        @Override
        protected void onActionClicked() {
            // Uses the holder's current adapter position at click time.
            showItemPriceDialog(getAdapterPosition());
        }

        @Override
        public void bindPosition(int position) {
            super.bindPosition(position);
            CartItem cartItem = items.get(position);
            bindDescription(cartItem);
        }

        private void bindDescription(CartItem cartItem) {
            textView.setText(buildDescription(cartItem));
            textView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Holder for list rows that writes the description into the inherited unitText view.
     */
    public class ListItemHolder extends BaseItemViewHolder {

        public ListItemHolder(View itemView) {
            super(itemView);
        }

        @Override
        protected void onActionClicked() {
            showItemPriceDialog(getAdapterPosition());
        }

        @Override
        protected void bind(int position) {
            super.bind(position);
            CartItem cartItem = items.get(position);
            bindDescription(cartItem);
        }

        private void bindDescription(CartItem cartItem) {
            unitText.setText(buildDescription(cartItem));
            unitText.setVisibility(View.VISIBLE);
        }

        @Override
        @NonNull
        protected String getActionName(CartItem cartItem) {
            // The action label is the same cached quantity text shown in the row.
            return buildDescription(cartItem);
        }

        @Override
        protected int getActionType() {
            // Action type code reported to the base holder for these rows.
            return 4;
        }
    }

    public class TextItemHolder extends EditableItemViewHolder {

        private final DmTextView textView;

        public TextItemHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.productUnitText);
        }

        @Override
        protected void onActionClicked() {
            showItemPriceDialog(getAdapterPosition());
        }

        /**
         * Prices a lot for the item at the holder's position field, with the same arguments as
         * getPriceInfo, and returns null on BusinessException.
         */
        @Override
        public ProductUnits resolveLine(DocumentRecord lot) {
            try {
                return StockAllocator.buildLine(items.get(position), activity.getPricingContext(), false, null,
                        activity.getPolicyCache(), false, false, lot.getId());
            } catch (BusinessException ex) {
                return null;
            }
        }

        @Override
        protected void bindPositionRow(int position) {
            super.bindPositionRow(position);
            bindDescription();
        }

        /**
         * Reads the item through getAdapterPosition rather than the position passed to
         * bindPositionRow.
         */
        private void bindDescription() {
            textView.setText(buildDescription(items.get(getAdapterPosition())));
        }

        @Override
        @NonNull
        protected String getActionName(CartItem cartItem) {
            return buildDescription(cartItem);
        }

        @Override
        protected int getActionType() {
            return 4;
        }
    }
}
