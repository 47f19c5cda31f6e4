/*
 * Shows a list of items chosen for an invoice, giving each row a quantity text, a price dialog
 * and, where they apply, links to policy interpretations. When vehicle checking is not
 * warning-only, buildDescription reads the quantity from the activity's selection service results,
 * or "0" when the item is missing from them. Otherwise it formats the quantity from the original
 * selected items and the activity's live policy cache. Results are cached by item id. Discount and
 * free markers on a row open a PolicyInterpretationDialog. Its filter is built from the row's
 * product, the current sales document's customer, sales area, cyvoTro and payment agreement, and
 * the requested benefits. The three holder classes differ in layout but share these helpers.
 */
package com.sg.norsalor.ui.dratano;

import app.distribution.query.ProductUnits;
import app.model2.CartItem;
import app.model2.CompositeKey;
import app.model2.DocumentRecord;
import app.model2.Product2;
import model.SalesDocItem;
import app.model2.SalesDocument;
import app.model4.ForcedPlanTarget;
import app.model4.PlanBenefit;
import app.model4.PolicyInterpretationFilterData;
import app.order.cache.OrderPolicyCache;
import app.pricing2.StockAllocator;
import app.product.expiry.ItemSelectionViewMode;
import app.product.expiry.SalesItemSorter;
import app.sales.ServiceLocator;
import app.ui.helpers.PelriVoSettings;
import app.ui.vehicle.VehicleQuantityFormatter;
import app.util.AppUtils;
import policy.ui.PolicyInterpretationsDialogArgument;
import policy.ui.PolicyInterpretationDialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.ui.components.DmTextView;
import com.sg.norsalor.ui.invoice.MultipleInvoiceItemSelectionActivity;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import dratano.items.DrataNoSelectionConfig;

public class MultipleInvoiceDrataNoItemAdapter extends DrataNoItemAdapter2 {

    /**
     * Row text keyed by cart item id, filled on first request and never cleared here.
     */
    private final HashMap<Long, String> descriptionCache = new HashMap<>();
    private final List<? extends SalesDocItem> selectedItems3;
    /**
     * The activity's policy cache, used live rather than copied, for both quantity text and the
     * price dialog.
     */
    private final OrderPolicyCache collection;
    /**
     * Set only when vehicle checking is not warning-only; whether it is null decides the
     * buildDescription path.
     */
    private SalesItemSorter invoiceSource;

    public MultipleInvoiceDrataNoItemAdapter(MultipleDrataNoItemSelectionActivity activity,
                                              Map<CompositeKey, CartItem> cartItemMap,
                                              List<? extends SalesDocItem> selectedItems,
                                              ItemSelectionViewMode mode) {
        super(activity, cartItemMap, selectedItems, mode);

        // Replaces the inherited factory with the drata no selection config.
        factory = new DrataNoSelectionConfig();
        this.selectedItems3 = selectedItems;
        this.collection = activity.getPolicyCache();

        if (!VehicleQuantityFormatter.isVehicleCheckWarningOnly()) {
            // The cast throws ClassCastException unless the activity is a
            // MultipleInvoiceItemSelectionActivity.
            this.invoiceSource = ((MultipleInvoiceItemSelectionActivity) activity).getSelectionService();
        }
    }

    /**
     * Linear scan matching the conversion id against the item id by numeric value; the first match
     * wins, and null means no entry.
     */
    private ProductUnits findEntryById(CartItem item) {
        for (ProductUnits productUnit : invoiceSource.getResults()) {
            if (productUnit.getConversion().getId().compareTo(item.getId()) == 0) return productUnit;
        }

        return null;
    }

    /**
     * Uses the cache first. For example, with invoiceSource set and no entry for id 9, the text is
     * "0", and that "0" stays cached even if the results later gain an entry for 9.
     */
    private String buildDescription(CartItem item) {
        String cachedDescription = descriptionCache.get(item.getId());
        if (cachedDescription != null) {
            return cachedDescription;
        }
        String quantity;
        if (invoiceSource != null) {
            ProductUnits productUnit = findEntryById(item);
            if (productUnit != null) {
                quantity = VehicleQuantityFormatter.formatQuantityWithoutPrefix(productUnit);
            } else {
                quantity = "0";
            }
        } else {
            // Formats the quantity from the original selected items and the live cache, with the
            // fourth argument true.
            quantity = VehicleQuantityFormatter.getQuantityText(item, selectedItems3, collection, true, false);
        }
        descriptionCache.put(item.getId(), quantity);
        return quantity;
    }

    /**
     * The benefits varargs become the filter's benefit list, and the targets are always Invoice
     * and OrderAndInvoice.
     */
    private void showPolicyInterpretationsDialog(int position, PlanBenefit... benefits) {
        Product2 product = items.get(position);
        SalesDocument salesDocument = activity.salesDocument;

        // Each missing part of the sales document becomes a null id in the filter instead of
        // causing a NullPointerException.
        Long customerId = salesDocument.getCustomer() != null ? salesDocument.getCustomer().getId() : null;
        Long salesAreaId = salesDocument.getSalesArea() != null ? salesDocument.getSalesArea().getId() : null;
        // getCyvoTro already returns the Long id, so it passes through as is, or as null.
        Long cyvoTroId = salesDocument.getCyvoTro() != null ? salesDocument.getCyvoTro() : null;
        Long paymentAgreementId = salesDocument.getPaymentAgreement() != null ? salesDocument.getPaymentAgreement().getId() : null;

        PolicyInterpretationFilterData data = new PolicyInterpretationFilterData(product.getId(), customerId, salesAreaId, cyvoTroId, paymentAgreementId,
                Arrays.asList(ForcedPlanTarget.Invoice, ForcedPlanTarget.OrderAndInvoice), Arrays.asList(benefits));

        // The product's id, name, code and comment go into the dialog argument along with the
        // filter; the dialog is shown with the support fragment manager under a fixed tag.
        PolicyInterpretationDialog.newInstance(new PolicyInterpretationsDialogArgument(
                product.getId(), product.getName(), product.getCode(), product.getComment(), data)).show(activity.getSupportFragmentManager(), "POLICY_INTERPRETATIONS_DIALOG");
    }

    private void showProductPriceDialog(int position) {
        // Passes the original selected items and the live cache; the dialog is shown with the
        // framework getFragmentManager, not the support one.
        ProductInvoiceItemPriceDialog dialog = ProductInvoiceItemPriceDialog.newInstance(items.get(position), selectedItems3, collection);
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
            // Same lot pricing as the other holders, but with the sixth argument true; a
            // BusinessException gives null.
            return StockAllocator.buildLine(product, activity.getPricingContext(), false, null, activity.getPolicyCache(), true, false,
                    lot.getId());
        } catch (BusinessException ex) {
            return null;
        }
    }

    /**
     * Compact row with two small icons. The discount icon shows when the item is in stock, and the
     * free icon shows when the item has a position.
     */
    public class CompactItemHolder extends AnimatedItemViewHolder {

        private final DmTextView textView;
        private final ImageView discountIcon;
        private final ImageView freeIcon;

        public CompactItemHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.productUnitText);
            discountIcon = itemView.findViewById(R.id.discountIcon);
            freeIcon = itemView.findViewById(R.id.freeIcon);
        }

        @Override
        protected void onActionClicked() {
            showProductPriceDialog(getAdapterPosition());
        }

        @Override
        public void bindPosition(int position) {
            super.bindPosition(position);
            CartItem item = items.get(position);
            bindDescription(item);

            if (item.isInStock()) {
                discountIcon.setVisibility(View.VISIBLE);
            } else {
                discountIcon.setVisibility(View.GONE);
            }

            if (item.hasPosition()) {
                freeIcon.setVisibility(View.VISIBLE);
            } else {
                freeIcon.setVisibility(View.GONE);
            }

            // The listeners are set again on every bind, and this holder's onClick routes the icon
            // clicks.
            discountIcon.setOnClickListener(this);
            freeIcon.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The discount marker asks for Discount and FreeProduct interpretations, and the free
            // marker asks for SettlementRespite. Any other view falls through to the base click
            // handling.
            if (v.getId() == R.id.discountIcon) {
                showPolicyInterpretationsDialog(getBindingAdapterPosition(), PlanBenefit.Discount, PlanBenefit.FreeProduct);
            } else if (v.getId() == R.id.freeIcon) {
                showPolicyInterpretationsDialog(getBindingAdapterPosition(), PlanBenefit.SettlementRespite);
            } else {
                super.onClick(v);
            }
        }

        private void bindDescription(CartItem cartItem) {
            textView.setText(buildDescription(cartItem));
            textView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Detailed row that looks up its extra views on every bind instead of caching them in the
     * constructor.
     */
    public class DetailedItemHolder extends BaseItemViewHolder{

        public DetailedItemHolder(View itemView) {
            super(itemView);
        }

        @Override
        protected void bind(int position) {
            super.bind(position);
            CartItem item = items.get(position);

            LinearLayout discountLayout = itemView.findViewById(R.id.discount_expanded_layout);
            LinearLayout freeLayout = itemView.findViewById(R.id.free_expanded_layout);

            TextView color = itemView.findViewById(R.id.item_color_text);
            TextView size = itemView.findViewById(R.id.item_sides_text);

            // The discount layout follows isInStock, and the free layout follows hasPosition, in
            // the same way as the compact icons.
            if (item.isInStock()) {
                discountLayout.setVisibility(View.VISIBLE);
            } else {
                discountLayout.setVisibility(View.GONE);
            }

            if (item.getColor() != null) {
                color.setVisibility(View.VISIBLE);
                // The colour text is cut to 12 characters with an ellipsis.
                color.setText(AppUtils.truncateWithEllipsis(item.getColor(), 12));
            } else {
                color.setVisibility(View.GONE);
            }

            if (item.hasPosition()) {
                freeLayout.setVisibility(View.VISIBLE);
            } else {
                freeLayout.setVisibility(View.GONE);
            }

            // The size shows only when it is non-null and the position is exactly 1, cut to 3
            // characters. For example, size "XXL" at position 2 stays hidden.
            if (item.getSize() != null && item.getPosition() == 1) {
                size.setVisibility(View.VISIBLE);
                size.setText(AppUtils.truncateWithEllipsis(item.getSize(), 3));
            } else {
                size.setVisibility(View.GONE);
            }

            // The layouts route clicks to this holder's onClick, which maps them to the same
            // benefit sets as the compact icons.
            discountLayout.setOnClickListener(this);
            freeLayout.setOnClickListener(this);
            bindDescription(item);
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.discount_expanded_layout) {
                showPolicyInterpretationsDialog(getBindingAdapterPosition(), PlanBenefit.Discount, PlanBenefit.FreeProduct);
            } else if (v.getId() == R.id.free_expanded_layout) {
                showPolicyInterpretationsDialog(getBindingAdapterPosition(), PlanBenefit.SettlementRespite);
            } else {
                super.onClick(v);
            }
        }

        @Override
        protected void onActionClicked() {
            showProductPriceDialog(getAdapterPosition());
        }

        private void bindDescription(CartItem cartItem) {
                // Writes the cached quantity text into the inherited unitText and makes it
                // visible.
                unitText.setText(buildDescription(cartItem));
                unitText.setVisibility(View.VISIBLE);
        }

        @Override
        @NonNull
        protected String getActionName(CartItem cartItem) {
            return buildDescription(cartItem);
        }

        @Override
        protected int getActionType() {
            // Action type code reported to the base holder for invoice rows.
            return 3;
        }
    }

    /**
     * Editable row that caches its views once. quantityText and priceText are bound to the colour
     * and size views and are filled with the item's colour and size.
     */
    public class ExtendedItemHolder extends EditableItemViewHolder {

        private final DmTextView textView;

        private final LinearLayout discountLayout;
        private final LinearLayout freeLayout;

        private final TextView quantityText;
        private final TextView priceText;

        public ExtendedItemHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.productUnitText);

            discountLayout = itemView.findViewById(R.id.discount_expanded_layout);
            freeLayout = itemView.findViewById(R.id.free_expanded_layout);
            quantityText = itemView.findViewById(R.id.item_color_text);
            priceText = itemView.findViewById(R.id.item_sides_text);
        }

        @Override
        protected void onActionClicked() {
            showProductPriceDialog(getAdapterPosition());
        }

        @Override
        protected void bindPositionRow(int position) {
            // The base row is bound first, then the description, then the marker layouts and the
            // colour and size texts.
            super.bindPositionRow(position);
            CartItem item = items.get(position);
            bindDescription(item);

            if (item.isInStock()) {
                discountLayout.setVisibility(View.VISIBLE);
            } else {
                discountLayout.setVisibility(View.GONE);
            }

            if (item.getColor() != null) {
                quantityText.setVisibility(View.VISIBLE);
                quantityText.setText(AppUtils.truncateWithEllipsis(item.getColor(), 12));
            } else {
                quantityText.setVisibility(View.GONE);
            }

            if (item.hasPosition()) {
                freeLayout.setVisibility(View.VISIBLE);
            } else {
                freeLayout.setVisibility(View.GONE);
            }

            // The same rule as the detailed row: the size shows only for position 1 with a
            // non-null size.
            if (item.getSize() != null && item.getPosition() == 1) {
                priceText.setVisibility(View.VISIBLE);
                priceText.setText(AppUtils.truncateWithEllipsis(item.getSize(), 3));
            } else {
                priceText.setVisibility(View.GONE);
            }

            discountLayout.setOnClickListener(this);
            freeLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.discount_expanded_layout) {
                showPolicyInterpretationsDialog(getBindingAdapterPosition(), PlanBenefit.Discount, PlanBenefit.FreeProduct);
            } else if (v.getId() == R.id.free_expanded_layout) {
                showPolicyInterpretationsDialog(getBindingAdapterPosition(), PlanBenefit.SettlementRespite);
            } else {
                super.onClick(v);
            }
        }

        /**
         * Sets only the text and leaves the view's visibility as the layout defines it.
         */
        private void bindDescription(CartItem cartItem) {
            textView.setText(buildDescription(cartItem));
        }

        @Override
        @NonNull
        protected String getActionName(CartItem cartItem) {
            // The action label reuses the cached quantity text, so the label and the row text
            // always agree.
            return buildDescription(cartItem);
        }

        @Override
        protected int getActionType() {
            return 3;
        }
    }
}
