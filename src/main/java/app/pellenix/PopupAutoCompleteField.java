/*
 * Builds an item-entry dialog for choosing a product, pricing it for the given customer, header
 * and ids, and producing an OrderItemData. setProductList prices the candidate products before
 * they are shown. After a product is selected, onPostSetup builds a ProductInventoryModel through
 * openDetailDialog and binds it to the amount, info and product views. createItem then reads the
 * discount and summary from that model. Because of this, createItem depends on onPostSetup having
 * run with a selected product.
 */
package app.pellenix;

import com.sg.norsalor.R;
import app.inventory.InventoryViewBinder;
import app.inventory.ProductInventoryModel;

import app.model2.Document4;
import app.model2.FormSection;
import app.model2.Offer;
import app.model2.OrderItemData;
import app.model2.Order2;
import app.model2.Product2;
import app.model2.ProductUnit;
import app.model2.DrataNoItem;
import app.model2.ProductInventoryData;

import app.norrilia.DrataNoItemsHost;

import app.ui.helpers.AppUtils;

import app.util.ItemPriceHelper;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * Auto completion for sales dialog.
 */

public class PopupAutoCompleteField extends ItemEntryDialog {
    /**
     * Set only by openDetailDialog. It supplies the discount and record used by createItem.
     */
    ProductInventoryModel detailModel;
    private Long secondaryId;
    private Document4 customer;
    private FormSection header;
    private Long primaryId;

    public PopupAutoCompleteField(@NonNull Context context, DrataNoItemsHost activity,
                                  DrataNoItem existingItem,
                                  Long captionResId,
                                  Offer currentItem,
                                  int messageResId, Document4 customer,
                                  FormSection header,
                                  Long primaryId,
                                  Long secondaryId, Order2 currentOrder) {
        // Customer and header may be null. They are passed on as null ids wherever they are
        // needed.
        super(context, activity, existingItem, captionResId, currentItem, messageResId, currentOrder);
        this.header = header;
        this.customer = customer;
        this.primaryId = primaryId;
        this.secondaryId = secondaryId;
    }

    private void refreshAfterDismiss(DialogInterface dialogInterface) {
        // Used as the show listener. For a new entry it moves focus to the secondary input once
        // the dialog appears.
        if (!isEditing)
            focusSecondaryInput();
    }

    @Override
    protected SuggestionAdapter createProductAdapter(Context context, int resId, List<Product2> list) {
        return new PlainSuggestionAdapter(context, R.layout.item_suggestion, list);
    }

    @Override
    protected void onPostSetup() {
        super.onPostSetup();
        if (selectedProduct != null) {
            // Builds and binds the detail model before its discounts are read on the next line.
            openDetailDialog(selectedProduct.getProduct());
            List<ProductInventoryData> suggestions = detailModel.getDiscounts();
            // With more than one discount and no suggestion on the product, the product field is
            // clicked so the user can choose.
            if (suggestions != null && suggestions.size() > 1 && selectedProduct.getProduct().getSuggestion() == null)
                productField.performClick();
        }
        if (!AppUtils.isFeatureFourEnabled()) {
            extraContainer.setVisibility(View.GONE);
        }
    }

    @Override
    protected void setProductList(List<Product2> products) {
        // Prices are set for the given products using the customer and header ids, each null when
        // its object is absent, plus the two extra ids.
        ItemPriceHelper.setItemPrices(getContext(),
                products, customer != null ? customer.getId() : null,
                header != null ? header.getId() : null,
                primaryId,
                secondaryId);

    }


    private void openDetailDialog(Product2 selected) {
        // When editing, the model starts from the existing item, which must be an OrderItemData or
        // the cast fails. Otherwise it starts from the chosen product.
        if (isEditing) {
            detailModel = new ProductInventoryModel((OrderItemData) existingItem, null,
                    customer != null ? customer.getId() : null,
                    header != null ? header.getId() : null);

        } else {
            detailModel = new ProductInventoryModel(selected, null,
                    customer != null ? customer.getId() : null,
                    header != null ? header.getId() : null);
        }

        InventoryViewBinder producKeyStrategyBinder = new InventoryViewBinder((Activity) context, detailModel);
        producKeyStrategyBinder.bindInventoryView(amountField, infoLabel, null, productField, false);
        // Registered on every setup, so it replaces any show listener set earlier.
        setOnShowListener(this::refreshAfterDismiss);
    }

    @Override
    protected int getValueErrorMessageId() {
        return R.string.offer_key_error;
    }

    @Override
    protected DrataNoItem createItem(ProductUnit unit,
                                      Double total, String notice) {
        OrderItemData fullInvoiceItemData = new OrderItemData();
        fullInvoiceItemData.setProductUnit(unit);
        fullInvoiceItemData.setAmount(total);
        fullInvoiceItemData.setItemType(dataService.findByTypeAndValue("ITEM_TYPE", "1"));
        fullInvoiceItemData.setNotice(notice);
        // The detail and record come from detailModel, which must already exist.
        fullInvoiceItemData.setDetail(detailModel.getDiscount());
        fullInvoiceItemData.setDocumentRecord(detailModel.getSummary());
        return fullInvoiceItemData;
    }

    @Override
    protected void onProductCleared() {
        super.onProductCleared();
        // Clears the selection after the base handling, shows the select-product prompt, and moves
        // the cursor to the start.
        selectedProduct = null;
        String message = context.getResources().getString(R.string.prompt_dialog_select_product);
        infoLabel.setText(message);
        productField.setSelection(0);
    }
}
