/*
 * A dialog that adds or edits an order line, with stock chosen through a ProductInventoryModel and
 * a forced product plan warning for the selected product. The factory methods set the item and
 * read the order's customer and status ids, which then feed the search adapter and every inventory
 * model. bindDocument builds a new model for the chosen product and wires it to the stock field.
 * Model callbacks, selection changes, clearing the stock input and emptying the stock field all
 * rerun updateWarning. In view mode only the stock picker is editable, and confirming runs a
 * duplicate check that may copy the new stock choice into the edited item.
 */
package com.sg.norsalor.ui.salesdoceditor.order;

import app.inventory.InvoiceContext;
import app.inventory.InventoryViewBinder;
import app.inventory.ProductInventoryModel;

import app.model2.DocumentRecord;
import app.model2.ProductDetail;
import app.model2.OrderInventoryAndForcedPlanData;
import app.model2.OrderData;
import app.model2.OrderItemData;
import app.model2.Product2;
import app.model2.ProductUnit;
import model.SalesDocItem;
import app.model2.DrataNoItem;
import app.model2.SalesDocument;
import app.model2.ProductInventoryData;

import app.model4.ForcedProductPlanData;
import app.model4.ForcedProductPlanItemData;

import app.order.cache.OrderPolicyCache;

import app.norrilia.DataChangeListener;
import app.norrilia.DocumentHolder;

import app.util.AppUtils;

import app.util.SessionManager;

import app.product.expiry.ProductExpiryHelper;

import app.ui.helpers.PelriVoSettings;
import app.ui.helpers.UiHelper;

import app.ui.vehicle.CheckResult;

import app.sales.ServiceLocator;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.core.widget.TextViewKt;

import com.sg.norsalor.R;
import com.sg.norsalor.cl.http.rest.RestServiceController;
import com.sg.norsalor.ui.components.DmTextView;
import com.sg.norsalor.ui.dratano.DrataNoItemBaseDialog;
import com.sg.norsalor.ui.dratano.DrataNoItemSearchAdapter;
import com.sg.norsalor.ui.dratano.BaseDrataNoItemAdapter;

import java.util.Objects;

import java.util.List;

import kotlin.Unit;
import com.sg.norsalor.business.exception.BusinessException;

public class OrderItemEditorFragment extends DrataNoItemBaseDialog {

    /**
     * Status id of the order, and primaryId below holds its customer id. Each stays null when the
     * order lacks that value.
     */
    private Long secondaryId;

    private DmTextView warningText;
    /**
     * Assigned only in bindDocument, so it is null until the first bind. updateWarning tests for
     * that case.
     */
    private InvoiceContext presenter;
    private DmTextView emptyHintView;
    private ViewGroup warningContainer;
    private boolean viewMode;
    private Long primaryId;

    public OrderItemEditorFragment() {
        super();
        secondaryId = null;
        primaryId = null;
    }

    /**
     * Builds a fresh line holding only the edited item's unit, detail and stock item. The model
     * for an unchanged product therefore starts from the current choice.
     */
    private OrderItemData createItemCopy() {
        OrderItemData item = new OrderItemData();
        item.setProductUnit(editedItem.getProductUnit());
        item.setDetail(((OrderItemData) editedItem).getDetail());
        item.setStockItem(editedItem.getStockItem());
        return item;
    }

    /**
     * The activity check covers the delayed call from focusAutoComplete running after the dialog
     * lost its activity.
     */
    private void showItemDropDown() {
        if (getActivity() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(stockAutoComplete, 0);
            stockAutoComplete.showDropDown();
        }
    }

    private void onInventoryUpdated(DocumentRecord status, ProductInventoryData unit) {
        updateWarning();
    }

    private void onPriceUpdated(DocumentRecord status, ProductInventoryData unit) {
        updateWarning();
    }

    /**
     * Only an emptied field refreshes the warning. The Unit return value meets the Kotlin
     * doAfterTextChanged signature.
     */
    private Unit onAutoCompleteTextChanged(Editable s) {
        if (s.length() == 0) {
            updateWarning();
        }
        return Unit.INSTANCE;
    }

    public static OrderItemEditorFragment newEditInstance(
            DocumentHolder dataHolder, SalesDocItem item,
            int position, boolean isCreate, boolean isChecked,
            OrderPolicyCache removeds, boolean isReceipt,
            boolean lowerBound, boolean viewMode, DataChangeListener dataChangeListener) {

        OrderItemEditorFragment fragment = new OrderItemEditorFragment();
        fragment.setItem(item, position, isCreate, isChecked,
                isReceipt, lowerBound, dataChangeListener);
        fragment.viewMode = viewMode;
        fragment.itemFactory = new OrderItemTypeConfig();
        // The holder is read only for its document, whose customer and status ids become the
        // filter ids.
        fragment.loadSelectedIds(dataHolder.getDocument());
        return fragment;
    }

    public static OrderItemEditorFragment newCreateInstance(
            DocumentHolder dataHolder, OrderPolicyCache removeds) {

        OrderItemEditorFragment fragment = new OrderItemEditorFragment();
        // A create dialog starts uninitialized, so bindDocument builds its model from the product
        // and moves focus to the stock picker.
        fragment.resetInitialized();
        fragment.itemFactory = new OrderItemTypeConfig();
        fragment.loadSelectedIds(dataHolder.getDocument());
        return fragment;
    }

    /**
     * Clones the edited item and puts the model's current detail and stock choice on the clone.
     * The clone is then checked against the document's items and the removed items. Only the two
     * statuses below react; any other result leaves the dialog open and the item unchanged.
     */
    private void checkAndAddItem() {
        OrderItemData itemCopy = null;
        try {
            itemCopy = (OrderItemData) editedItem.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        itemCopy.setDetail(presenter.getDiscount());
        itemCopy.setStockItem(presenter.getSummary());

        CheckResult res = drataNoActivity.getItemChecker().checkItemDuplicate(
                itemCopy, (DrataNoItem) editedItem,
                drataNoActivity.getDataHolder().getDocument()
                        .getDrataNoItems(), drataNoActivity.getRemovedItems());
        switch (res.getStatus()) {
            case SALES_DOC_ITEM_CHECKING_TRUE: {
                OrderItemData checkedItem = itemCopy;
                drataNoActivity.showReplaceConfirmation(
                        new RestServiceController.ConfirmCallback() {
                            @Override
                            public void onConfirm() {
                                editedItem.setStockItem(checkedItem
                                        .getStockItem());
                                ((OrderItemData) editedItem).setDetail(checkedItem
                                        .getDetail());
                                // The edited item changes and the dialog closes only on confirm.
                                // Cancelling leaves both as they were.
                                dismiss();
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
                break;
            }
            case SALES_DOC_ITEM_CHECKING_DUPLICATE_ITEM: {
                String dialogTitle = "";
                String proMsg = "";

                if (itemCopy.getDetail() != null
                        && itemCopy
                        .getDetail().getCategory() != null) {
                    dialogTitle = getActivity()
                            .getString(
                                    R.string.this_product_is_duplicate);
                    proMsg = itemCopy.getDetail().getCategory()
                            .getAutoCompleteText();
                } else if (itemCopy.getStockItem() != null) {
                    dialogTitle = getActivity()
                            .getString(
                                    R.string.this_product_is_duplicate);
                    proMsg = itemCopy
                            .getStockItem().getAutoCompleteText();
                } else {
                    dialogTitle = getActivity()
                            .getString(
                                    R.string.this_pack_is_duplicate);
                }
                // With product code "P1", name "Milk" and stock text "Lot A", the message reads
                // title, then " P1-Milk", then "Lot A" on separate lines. In the pack case the
                // stock text is empty, so the last line is blank. Code and name come from the
                // first conflicting item.
                dialogTitle += "\n %s-%s\n%s";

                UiHelper.showInfoDialog(
                        getActivity(),
                        R.string.duplicate_info,
                        String.format(
                                dialogTitle,
                                ((SalesDocItem) res.getItems().get(0))
                                        .getProductUnit().getProduct()
                                        .getCode(),
                                ((SalesDocItem) res.getItems().get(0))
                                        .getProductUnit().getProduct()
                                        .getName(),
                                proMsg));
                break;
            }
        }

    }

    @SuppressLint("SetTextI18n")
    private void updateWarning() {
        if (selectedProduct == null) {
            warningContainer.setVisibility(View.GONE);
            return;
        }

        ForcedProductPlanData lookup = ProductExpiryHelper
                .findLookupById(Objects.requireNonNull(selectedProduct.getId()));
        if (lookup == null || lookup.getForcedProductPlanItems().isEmpty()) {
            warningContainer.setVisibility(View.GONE);
            return;
        }

        List<ForcedProductPlanItemData> changes = lookup.getForcedProductPlanItems();
        String planLabel = lookup.getThreshold() != null
                ? getString(R.string.far_from_expiration)
                : getString(R.string.close_to_expiration);

        ProductDetail status = changes.get(0).getTrackingFactorCollection();
        if (status == null) {
            warningContainer.setVisibility(View.VISIBLE);
            warningText.setText(
                    AppUtils.formatDecimal(changes.get(0).getRemaining().toPlainString())
                            + " "
                            + (selectedProduct.getFirstAttribute() != null
                            ? (selectedProduct.getFirstAttribute().getTitle() + " ")
                            : "")
                            + planLabel);
            return;
        }

        warningContainer.setVisibility(View.VISIBLE);
        warningText
                .setText(R.string.forced_product_plan_out_of_stock_info);
        if (presenter == null) {
            return;
        }
        OrderInventoryAndForcedPlanData inventory = presenter.getSelectedItem();
        // When the model has no selection, the out-of-stock text set above stays.
        if (inventory != null && inventory.getForcedProductPlanItemData() == null) {
            warningContainer.setVisibility(View.GONE);
        } else if (inventory != null && inventory.getForcedProductPlanItemData() != null) {
            warningContainer.setVisibility(View.VISIBLE);
            warningText.setText(AppUtils.formatDecimal(inventory.getForcedProductPlanItemData()
                    .getRemaining().toPlainString())
                    + " "
                    + (selectedProduct.getFirstAttribute() != null
                    ? (selectedProduct.getFirstAttribute().getTitle() + " ")
                    : "") + planLabel);
        }
    }

    @Override
    protected void initViews() throws BusinessException {
        // Both warning views are stored before updateWarning runs at the end of this method or
        // from any later callback.
        warningContainer = rootView
                .findViewById(R.id.lay_warning);
        warningText = rootView
                .findViewById(R.id.txt_warning);
        super.initViews();
        rootView.findViewById(R.id.tray_effective_amount_action).setVisibility(View.VISIBLE);
        // Only an already selected product, as in editing, is bound at start. New items bind on
        // selection.
        if (selectedProduct != null) {
            bindDocument(selectedProduct, viewMode);
        }
        applyReadOnlyState();
        updateWarning();
    }

    @Override
    protected void onSelectionChanged() {
        super.onSelectionChanged();
        updateWarning();
    }

    /**
     * In view mode every input is disabled except the stock picker. The picker is re-enabled on
     * purpose and focused, because it is the only field this mode edits. Otherwise the picker is
     * locked when read-only or when an initialized item comes from a source order that has a source document.
     */
    @Override
    protected void applyReadOnlyState() {
        super.applyReadOnlyState();
        if (viewMode) {
            productAutoComplete.setEnabled(false);
            barcodeButton.setVisibility(View.GONE);
            stockAutoComplete.setEnabled(false);
            unitSpinner.setEnabled(false);
            quantityLayout.setEnabled(false);
            priceLayout.setEnabled(false);
            noteLayout.setEnabled(false);
            stockAutoComplete.setEnabled(true);
            focusAndShowKeyboard(stockAutoComplete);
        } else if (readOnly || (initialized
                && editedItem.getSourceOrder() != null
                && editedItem.getSourceOrder().getSourceDocument() != null)) {
            stockAutoComplete.setEnabled(false);
        }
    }

    @Override
    protected void refreshStockInput() {
        bindDocument(selectedProduct, viewMode);
        List<ProductInventoryData> usableUnits = presenter
                .getDiscounts();
        if (usableUnits != null && usableUnits.size() > 1
                && selectedProduct.getMeta() == null) {
            stockAutoComplete.performClick();
        }
    }

    protected void focusAutoComplete() {
        stockAutoComplete.clearFocus();
        // Focus is cleared first, and the keyboard and drop-down are shown 200 ms later.
        stockAutoComplete.postDelayed(this::showItemDropDown, 200);
    }

    /**
     * Ids are only written when present, so a missing customer or status keeps the earlier value,
     * null on a new fragment.
     */
    protected void loadSelectedIds(SalesDocument document) {
        OrderData order = (OrderData) document;
        if (order.getCustomer3() != null) {
            primaryId = order.getCustomer3().getId();
        }

        if (order.getStatus3() != null) {
            secondaryId = order.getStatus3().getId();
        }
    }

    @Override
    protected BaseDrataNoItemAdapter createAdapter(
            List<DrataNoItem> document) {
        // The search adapter filters by the customer and status ids, the current user, and the
        // user's sales office id, or null when the user has none.
        return new DrataNoItemSearchAdapter(getActivity(), R.layout.dialog_product_list_item,
                document, primaryId, secondaryId,
                SessionManager.getInstance().getCurrentUserId(),
                SessionManager.getInstance().getCurrentUserSalesOffice() == null ? null
                        : SessionManager.getInstance().getCurrentUserSalesOffice().getId());
    }

    @Override
    @NonNull
    protected List<DocumentRecord> findStockItems(
            @NonNull Long productId) {
        // The flag from PelriVoSettings decides whether expired batch info is hidden in the listed
        // records.
        return ServiceLocator.getSalesService().listCustomerSales(
                productId,
                PelriVoSettings.isExpiredBatchInfoHidden());
    }

    /**
     * When the dialog edits an item and the product is unchanged, the model starts from
     * createItemCopy and reports through onInventoryUpdated. Any other product gets a model built
     * from the product itself, reporting through onPriceUpdated. Both callbacks only refresh the
     * warning. The binder gets the quantity field, the hint, no label and the stock field.
     */
    public void bindDocument(Product2 product,
                             boolean viewMode) {
        emptyHintView = rootView
                .findViewById(R.id.txt_stock_hint);
        stockAutoComplete = rootView
                .findViewById(R.id.txt_stock);
        if ((initialized
                && editedItem.getProductUnit().getProduct().getId()
                .equals(product.getId()))) {
            presenter = new ProductInventoryModel(
                    createItemCopy(), drataNoActivity.getDataHolder().getDocument()
                    .getDrataNoItems(), primaryId,
                    secondaryId,
                    this::onInventoryUpdated);
        } else {
            presenter = new ProductInventoryModel(product, drataNoActivity.getDataHolder().getDocument()
                    .getDrataNoItems(), primaryId,
                    secondaryId, this::onPriceUpdated);
        }
        InventoryViewBinder viewBinder = new InventoryViewBinder(getActivity(),
                presenter);
        viewBinder.bindInventoryView(
                quantityLayout.getEditText(), emptyHintView,
                null, stockAutoComplete, viewMode);
        if (!initialized) {
            focusAutoComplete();
        }
        TextViewKt.doAfterTextChanged(
                stockAutoComplete, this::onAutoCompleteTextChanged);
    }

    @Override
    public SalesDocItem createItem(ProductUnit data,
                                   Double negative, String totalPrice, String actionPrice,
                                   DocumentRecord variant) {

        // The base line gets the model's current detail and stock choice. When an item is being
        // edited, its extra info is carried over.
        OrderItemData itemData = (OrderItemData) super.createItem(data,
                negative, totalPrice, actionPrice, variant);
        OrderItemData item = (OrderItemData) editedItem;
        itemData.setDetail(presenter.getDiscount());
        itemData.setStockItem(presenter.getSummary());
        if (item != null) {
            itemData.setExtraInfo(item.getExtraInfo());
        }
        return itemData;
    }

    /**
     * The stock hint goes back to its click-to-find text before the base form is cleared.
     */
    @Override
    protected void clearForm() {
        ((DmTextView) rootView
                .findViewById(R.id.txt_stock_hint)).setText(R.string.click_to_find);
        super.clearForm();
    }

    @Override
    protected void clearStockInput() {
        // The product is cleared first so the updateWarning call below hides the warning. The hint
        // view is null until bindDocument has run.
        selectedProduct = null;
        if (emptyHintView != null) {
            String hintText = getActivity().getResources().getString(
                    R.string.click_to_find);
            emptyHintView.setText(hintText);
        }
        updateWarning();
        super.clearStockInput();
    }

    @Override
    protected void onConfirmClicked() {
        // In view mode, confirming goes through the duplicate check instead of the base save.
        if (viewMode) {
            checkAndAddItem();
        } else {
            super.onConfirmClicked();
        }
    }

}
