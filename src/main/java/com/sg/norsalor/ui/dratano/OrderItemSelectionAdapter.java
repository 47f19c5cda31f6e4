/*
 * Adapts the order item selection list so that each cart item row shows price information, a
 * warning icon when that price text contains the discount unit string, and an inventory selector
 * backed by a ProductInventoryModel. The constructor reads the current sales document from the
 * activity intent and keeps its DrataNo items and its customer and status ids, which every
 * bindSelector call passes into a new model. Three view holder kinds share documentType,
 * showPrices and isQuota to choose the action label, and they share selectedFlags. setItems sizes
 * that array to the item list and fills it with false, so it must run before rows bind. Binding a
 * row may set its flag, and the info button opens the discount dialog only for a flagged row.
 */
package com.sg.norsalor.ui.dratano;

import app.inventory.InventoryViewBinder;
import app.inventory.ProductInventoryModel;

import app.model2.CartItem;
import app.model2.CompositeKey;
import app.model2.DocumentRecord;
import app.model2.DrataNoItem;
import app.model2.OrderData;
import app.model2.OrderInventoryAndForcedPlanData;
import model.SalesDocItem;
import app.model2.SalesDocument;
import app.model2.ProductInventoryData;

import app.util.AppUtils;
import app.util.Pair2;

import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.ui.components.DmAutoCompleteTextView;
import com.sg.norsalor.ui.components.DmEditText;
import com.sg.norsalor.ui.components.DmTextView;
import com.sg.norsalor.ui.salesdoceditor.order.OrderItemTypeConfig;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import app.service.SalesService;
import app.service.SettingsService;

import app.product.expiry.DocDetailDialog;
import app.product.expiry.ItemSelectionViewMode;

import app.sales.ServiceLocator;
import app.dratano.list.TooltipHelper;
import app.state.ReadinessChecks;
import app.ui.helpers.PelriVoSettings;
import app.ui.helpers.UiHelper;

/**
 * Adapter for order item selection UI.
 */
public class OrderItemSelectionAdapter extends DrataNoItemAdapter2 {

    /**
     * DrataNo items of the document read from the intent, not the items argument given to the
     * constructor; every ProductInventoryModel built in bindSelector receives this list.
     */
    private final List<DrataNoItem> drataNoItems;
    private String documentType;
    private boolean showPrices;
    private Boolean isQuota;
    /**
     * Holds one entry per cart item, indexed by adapter position. True means that the item's price
     * text contained the discount unit string when the row was bound, and only then does onClick
     * open the discount dialog. The array is null until setItems runs.
     */
    private Boolean[] selectedFlags;
    /**
     * Both ids start null and are set only when the order has a customer (documentId) or a status
     * (referenceId); they are passed into every ProductInventoryModel.
     */
    private Long referenceId = null;
    private Long documentId = null;

    /**
     * Used by the discount dialog to load key-values and by the selector listeners to load the
     * sale item chosen in a row.
     */
    private SalesService service = ServiceLocator.getSalesService();

    SettingsService configService = ServiceLocator.getSettingsService();

    public OrderItemSelectionAdapter(MultipleDrataNoItemSelectionActivity activity, Map<CompositeKey, CartItem> columnSelectedItems, List<DrataNoItem> items, ItemSelectionViewMode viewMode) {
        super(activity, columnSelectedItems, items, viewMode);
        this.factory = new OrderItemTypeConfig();

        // The extra must hold a SalesDocument that is also an OrderData, because the cast below
        // depends on it.
        SalesDocument document = (SalesDocument) activity.getIntent().getSerializableExtra("CURRENT_SALES_DOC_ITEMS");
        drataNoItems = document.getDrataNoItems();

        OrderData orderData = (OrderData) document;
        if (orderData.getCustomer3() != null) {
            documentId = orderData.getCustomer3().getId();
        }
        if (orderData.getStatus3() != null) {
            referenceId = orderData.getStatus3().getId();
        }

        // A null type is handled like "Inventory" wherever the action label or dialog title is
        // chosen.
        documentType = AppUtils.getProductsListType();
        // Prices show with either permission; the price dialog title then depends on which one is
        // set.
        showPrices = ReadinessChecks.canViewInventoryRemaining() || ReadinessChecks.canViewProductsQuota();
        // Comparing documentType against null first keeps equalsIgnoreCase off a null receiver, so
        // a null type gives false.
        isQuota = documentType != null && documentType.equalsIgnoreCase("Quota");
    }

    @NonNull
    @Override
    protected List<DocumentRecord> loadLots(@NonNull Long itemId) {
        // Lots for an item come from the customer sales list, with the hidden-expired-batch
        // setting passed to the service rather than applied here.
        return ServiceLocator.getSalesService().listCustomerSales(itemId, PelriVoSettings.isExpiredBatchInfoHidden());
    }

    @Override
    public void setItems(List<CartItem> items) {
        // super.setItems replaces this.items first, so the flag array below is sized from the new
        // list.
        super.setItems(items);
        setFlags(new Boolean[this.items.size()]);
        // Fills every slot with false, because the array starts with null elements and unboxing a
        // null in onClick would throw.
        Arrays.fill(getFlags(), false);
    }

    @Override
    protected void bindAutoComplete(int position, DmAutoCompleteTextView autoCompleteView, View spinner, AutoCompleteAdapter.ItemResolver adapter, DmEditText quantity) {
        // super is not called, so the only effect of this override is hiding the spinner when the
        // activity does not show the inventory selector.
        if (!activity.showInventorySelector) {
            if (spinner != null) {
                spinner.setVisibility(View.GONE);
            }
        }
    }

    private Boolean[] getFlags() {
        return selectedFlags;
    }

    private void setFlags(Boolean[] aFlags) {
        selectedFlags = aFlags;
    }

    private void bindSelector(CartItem item, DmAutoCompleteTextView productSpinner, DmTextView priceText, DmTextView invItemAutoComplete, EditText quantityView) {
        // A new model and binder are built on every bind for this item, using the adapter's
        // document ids; the click listener below captures this model, so each rebind replaces it.
        ProductInventoryModel inventoryItemModel = new ProductInventoryModel(item, drataNoItems, documentId, referenceId);
        InventoryViewBinder inventoryViewBinder = new InventoryViewBinder(activity, inventoryItemModel);
        inventoryViewBinder.bindInventoryView(quantityView, invItemAutoComplete, null, productSpinner, false);
        productSpinner.setOnItemClickListener((parent, view, position, id) -> {
            try {
                // Position 0 is handled as the no-selection entry and clears the model's
                // selection. Any other position must hold OrderInventoryAndForcedPlanData, whose
                // discount and summary are copied onto the cart item before focus moves to the
                // quantity field.
                if (position != 0) {
                    OrderInventoryAndForcedPlanData selected = (OrderInventoryAndForcedPlanData) parent.getItemAtPosition(position);

                    inventoryItemModel.setSelectedItem(selected, true);
                    item.setDiscount(inventoryItemModel.getDiscount());
                    item.setWarranty(inventoryItemModel.getSummary());
                    if (quantityView != null) {
                        quantityView.requestFocus();
                    }
                } else {
                    inventoryItemModel.setSelectedItem(null, true);
                }
            } catch (BusinessException e) {
                UiHelper.showExceptionDialog(activity, R.string.unable_to_load_discount_information, e);
            }
        });
    }

    /**
     * Shows item price dialog
     *
     * @param adapterPos index in the adapter
     */
    private void showItemPricesDialog(int adapterPos) {
        // The title follows the same branches as the row labels. It stays empty when showPrices is
        // false, or when the type is null or Inventory and the remaining-inventory permission is
        // missing. For example, with showPrices true and a type other than null, Inventory or
        // Quota, the order title is used.
        String text = "";
        if (showPrices) {
            if (documentType == null || documentType.equalsIgnoreCase("Inventory")) {
                if (ReadinessChecks.canViewInventoryRemaining()) {
                    text = activity.getString(R.string.m7_price_dialog_title);//in M7 build
                } else {
                    text = "";//for pb2 no title is to be shown
                }
            } else if (isQuota) {
                text = activity.getString(R.string.quota_price_dialog_title);// in case of quotation
            } else {
                text = activity.getString(R.string.order_price_dialog_title);//in case of order
            }
        }
        // The dialog gets the cart item at the clicked position and is shown through the framework
        // fragment manager.
        ProductOrderItemPricesDialog newInstance = ProductOrderItemPricesDialog.newInstance(items.get(adapterPos), text);
        newInstance.show(activity.getFragmentManager(), null);
    }

    private void showDiscountDialog(int adapterPos) {
        // Key-values are loaded by item id on the calling thread when the click happens, and then
        // passed to the dialog together with the quota flag.
        List<Pair2<String, String>> keyValues = service.listKeyValues(getItem(adapterPos).getId());
        DocDetailDialog newInstance = DocDetailDialog.newInstance(getItem(adapterPos), isQuota, keyValues);
        // This dialog is shown through the support fragment manager, unlike the price dialog.
        newInstance.show(activity.getSupportFragmentManager(), null);
    }

    /**
     * Animated row with a product selector, price text, warning icon and an info button; its
     * listeners read the holder's position field at the moment an event arrives.
     */
    public class SpinnerItemViewHolder extends AnimatedItemViewHolder {

        private final DmTextView priceText;
        private ImageView warnIcon;
        private final DmTextView actionText;

        public SpinnerItemViewHolder(View view) {
            super(view);
            actionText = view.findViewById(R.id.item_view_info_btn);
            productAutoComplete = view.findViewById(R.id.invoice_item_product);
            priceText = view.findViewById(R.id.price_text);
            warnIcon = view.findViewById(R.id.warning_icon);
            productAutoComplete.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View selectedView, int pos, long id) {
                    // Entry 0 is ignored. Any other entry is loaded again as a sale item by its
                    // id, and that result is stored as the discount of the cart item at the
                    // holder's current position. A BusinessException is rethrown unchecked.
                    if (pos != 0) {
                        ProductInventoryData sug = (ProductInventoryData) parent.getItemAtPosition(pos);
                        try {
                            ProductInventoryData discount = service.loadSaleItem(sug.getId(), true);
                            getOuter().items.get(position).setDiscount(discount);
                            quantityInput.requestFocus();
                        } catch (BusinessException e) {
                            throw new RuntimeException(e);
                        }
                    }

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                /*do nothing*/
                }
            });
            // Routes info button clicks to this holder's onClick, where the discount flag is
            // checked.
            actionText.setOnClickListener(this);
        }

        @Override
        protected void onActionClicked() {
            showItemPricesDialog(getAdapterPosition());
        }

        @Override
        public void bindPosition(int position) {
            super.bindPosition(position);
            // With prices shown, a null or Inventory type uses the remaining-inventory title when
            // permitted and otherwise hides the label and price; Quota uses the quota title, and
            // any other type uses the order title.
            if (showPrices) {
                if (documentType == null || documentType.equalsIgnoreCase("Inventory")) {
                    if (ReadinessChecks.canViewInventoryRemaining()) {
                        actionText.setText(actionText.getContext().getString(R.string.m7_price_dialog_title));//in M7 build
                        priceText.setText(items.get(position).getPriceInfo());
                    } else {
                        //for pb2 no title is to be shown
                        actionText.setVisibility(View.GONE);
                        priceText.setVisibility(View.GONE);
                    }
                } else if (isQuota) {
                    actionText.setText(actionText.getContext().getString(R.string.quota_price_dialog_title));// in case of quotation
                } else {
                    actionText.setText(actionText.getContext().getString(R.string.order_price_dialog_title));//in case of order
                }
                priceText.setText(items.get(position).getPriceInfo());
                // Example: if the price text contains the discount unit string, this row's flag
                // becomes true and the warning icon shows; the info button then opens the discount
                // dialog.
                if (items.get(position).getPriceInfo().contains(actionText.getContext().getString(R.string.discount_unit_strimng))) {
                    getFlags()[position] = true;
                    warnIcon.setVisibility(View.VISIBLE);
                } else {
                    warnIcon.setVisibility(View.GONE);
                }
            } else {
                actionText.setVisibility(View.GONE);
                priceText.setVisibility(View.GONE);
            }
            // No inventory text view is passed here, so the binder receives null for it.
            bindSelector(items.get(position), productAutoComplete, priceText, null, quantityInput);
            // The selector is bound before it is hidden, so the model and listener are still
            // attached when the activity hides the inventory selector.
            if (!activity.showInventorySelector && productAutoComplete != null) {
                productAutoComplete.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            // Only a flagged row opens the discount dialog, and an unflagged row ignores the
            // click. Any other view falls through to the base holder.
            if (v.getId() == R.id.item_view_info_btn) {//for discount details
                if (getFlags()[position]) {
                    showDiscountDialog(position);
                }
            } else {
                super.onClick(v);
            }
        }

        /**
         * Gives the anonymous listener access to the adapter, so it reads the adapter's current
         * items list when a selection event arrives.
         */
        OrderItemSelectionAdapter getOuter() {
            return OrderItemSelectionAdapter.this;
        }
    }

    /**
     * Editable row form of the spinner holder. It also binds an aux text view, which bindSelector
     * receives as the inventory text view.
     */
    public class SpinnerItemRowViewHolder extends EditableItemViewHolder {

        private DmTextView actionText, priceText, auxText;
        private DmAutoCompleteTextView selector;
        private ImageView warnIcon;

        public SpinnerItemRowViewHolder(View view) {
            super(view);
            actionText = view.findViewById(R.id.item_view_info_btn);
            selector = view.findViewById(R.id.invoice_item_product);
            auxText = view.findViewById(R.id.order_item_aux);
            priceText = view.findViewById(R.id.price_text);
            warnIcon = view.findViewById(R.id.warning_icon);
            selector.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View selectedView, int pos, long id) {
                    // Same handling as in SpinnerItemViewHolder: entry 0 is ignored, the chosen
                    // entry is loaded again as a sale item, and the result becomes the discount of
                    // the item at this holder's position.
                    if (pos != 0) {
                        ProductInventoryData sug = (ProductInventoryData) parent.getItemAtPosition(pos);
                        try {
                            ProductInventoryData discount = service.loadSaleItem(sug.getId(), true);
                            getOuter().items.get(position).setDiscount(discount);
                            quantityInput.requestFocus();
                        } catch (BusinessException e) {
                            throw new RuntimeException(e);
                        }
                    }

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                /*do nothing*/
                }
            });
            actionText.setOnClickListener(this);
        }

        @Override
        protected void onActionClicked() {
            showItemPricesDialog(getAdapterPosition());
        }

        @Override
        protected void bindPositionRow(int position) {
            super.bindPositionRow(position);
            // Label and flag logic match SpinnerItemViewHolder.bindPosition, so the dialog title
            // and the row label stay consistent.
            if (showPrices) {
                if (documentType == null || documentType.equalsIgnoreCase("Inventory")) {
                    if (ReadinessChecks.canViewInventoryRemaining()) {
                        actionText.setText(actionText.getContext().getString(R.string.m7_price_dialog_title));//in M7 build
                        priceText.setText(items.get(position).getPriceInfo());
                    } else {
                        //for pb2 no title is to be shown
                        actionText.setVisibility(View.GONE);
                        priceText.setVisibility(View.GONE);
                    }
                } else if (isQuota) {
                    actionText.setText(actionText.getContext().getString(R.string.quota_price_dialog_title));// in case of quotation
                } else {
                    actionText.setText(actionText.getContext().getString(R.string.order_price_dialog_title));//in case of order
                }
                priceText.setText(items.get(position).getPriceInfo());
                if (items.get(position).getPriceInfo().contains(actionText.getContext().getString(R.string.discount_unit_strimng))) {
                    getFlags()[position] = true;
                    warnIcon.setVisibility(View.VISIBLE);
                } else {
                    warnIcon.setVisibility(View.GONE);
                }
            } else {
                actionText.setVisibility(View.GONE);
                priceText.setVisibility(View.GONE);
            }
            // Unlike the animated holder, this one does not hide the selector when the activity
            // turns the inventory selector off.
            bindSelector(items.get(position), selector, priceText, auxText, quantityInput);
        }

        @NonNull
        @Override
        protected String getActionName(CartItem item) {
            // The editable base shows the item's price text as the action name.
            return item.getPriceInfo();
        }

        @Override
        protected int getActionType() {
            return 1;
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.item_view_info_btn) {//for discount details
                if (getFlags()[position]) {
                    showDiscountDialog(position);
                }
            } else {
                super.onClick(v);
            }
        }

        OrderItemSelectionAdapter getOuter() {
            return OrderItemSelectionAdapter.this;
        }
    }

    /**
     * Detail row where priceText acts as the action label, unitText holds the price information,
     * and discountText shows the detail record summary.
     */
    public class ItemViewHolder extends BaseItemViewHolder {

        public ImageView warnIcon;

        public ItemViewHolder(View view) {
            super(view);
            warnIcon = view.findViewById(R.id.warning_icon);
            // The price label is the clickable action here, so its clicks reach this holder's
            // onClick.
            priceText.setOnClickListener(this);
        }

        @Override
        protected void onActionClicked() {
            showItemPricesDialog(getAdapterPosition());
        }

        private void bindPriceLabel(CartItem item) {
            // The detail record is taken from the selected inventory's detail first and falls back
            // to the item's own document record; when there is neither, the discount text is
            // hidden and cleared.
            DocumentRecord doc = null;
            if (item.getSelectedInventory() != null) {
                doc = item.getSelectedInventory().getDetail();
            } else if (item.getDocumentRecord() != null) {
                doc = item.getDocumentRecord();
            }

            if (doc != null) {
                discountText.setVisibility(View.VISIBLE);
                discountText.setText(doc.formatSummary());
                discountText.setContentDescription(doc.formatSummary());
                TooltipHelper.attachLongClickTooltip(discountText);
                discountText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The adapter position is read at click time, so the details dialog opens
                        // for the row's current item.
                        OrderItemSelectionAdapter.this.showDetailsDialog(getAdapterPosition());
                    }
                });
            } else {
                discountText.setVisibility(View.GONE);
                discountText.setText(null);
            }
        }

        @NonNull
        @Override
        protected String getActionName(CartItem item) {
            return item.getPriceInfo();
        }

        @Override
        protected int getActionType() {
            return 1;
        }

        /**
         * Uses the same label branches as the other holders, but writes the title into priceText
         * and the price information into unitText.
         */
        private void bindSpinnerState(CartItem item, int position) {
            if (showPrices) {
                if (documentType == null || documentType.equalsIgnoreCase("Inventory")) {
                    if (ReadinessChecks.canViewInventoryRemaining()) {
                        priceText.setText(priceText.getContext().getString(R.string.m7_price_dialog_title));//in M7 build
                        unitText.setText(item.getPriceInfo());
                    } else {
                        //for pb2 no title is to be shown
                        priceText.setVisibility(View.GONE);
                        unitText.setVisibility(View.GONE);
                    }
                } else if (isQuota) {
                    priceText.setText(priceText.getContext().getString(R.string.quota_price_dialog_title));// in case of quotation
                } else {
                    priceText.setText(priceText.getContext().getString(R.string.order_price_dialog_title));//in case of order
                }
                unitText.setText(item.getPriceInfo());
                if (item.getPriceInfo().contains(priceText.getContext().getString(R.string.discount_unit_strimng))) {
                    // The flag is set the same way as in the other holders, so the info-button
                    // check in onClick works for this row type too.
                    getFlags()[position] = true;
                    warnIcon.setVisibility(View.VISIBLE);
                } else {
                    warnIcon.setVisibility(View.GONE);
                }
            } else {
                priceText.setVisibility(View.GONE);
                unitText.setVisibility(View.GONE);
            }
        }

        @Override
        protected void bind(int position) {
            super.bind(position);
            CartItem item = items.get(position);
            bindSpinnerState(item, position);
            bindPriceLabel(item);
        }

        @Override
        public void onClick(View v) {

            if (v.getId() == R.id.item_view_info_btn) {//for discount details
                // The flag is read at the current adapter position at click time, not at a stored
                // position field.
                if (getFlags()[getAdapterPosition()]) {
                    showDiscountDialog(getAdapterPosition());
                }
            } else {
                super.onClick(v);
            }
        }
    }
}
