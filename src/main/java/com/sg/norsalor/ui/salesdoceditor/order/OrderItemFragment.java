/*
 * Order item dialog on top of AbstractDrataNoItemDialog. newInstance packs the item list, the
 * chosen product and the position into arguments, and sets OrderItemTypeConfig for validation
 * messages. setupViews reads the customer and ship-to ids from the current OrderData before the
 * base setup. setupPresenter then builds a ProductInventoryModel with those ids and binds it to
 * the quantity, remaining-units and autocomplete views. applyInputToItem copies the presenter's
 * discount and summary back onto selectedItem after the base has copied its input.
 */
package com.sg.norsalor.ui.salesdoceditor.order;

import app.inventory.InventoryViewBinder;
import app.inventory.ProductInventoryModel;

import app.model2.CartItem;
import app.model2.OrderData;
import app.model2.OrderItemData;
import app.model2.DrataNoItem;
import app.model2.DocumentRecord;
import model.SalesDocItem;

import app.sales.ServiceLocator;

import app.ui.helpers.PelriVoSettings;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import com.sg.norsalor.R;
import com.sg.norsalor.ui.components.DmAutoCompleteTextView;
import com.sg.norsalor.ui.components.DmTextView;
import com.sg.norsalor.ui.dratano.AbstractDrataNoItemDialog;

import java.io.Serializable;
import java.util.List;

public class OrderItemFragment extends AbstractDrataNoItemDialog {

    private ProductInventoryModel itemPresenter;

    /**
     * Null when the order has no getStatus3 value; set in setupViews.
     */
    private Long shipToId = null;
    private Long customerId = null;

    /**
     * currentDrataNoItems must be Serializable at runtime, or the cast throws. The Bundle carries
     * the item list, the product and the position.
     */
    public static OrderItemFragment newInstance(List<DrataNoItem> currentDrataNoItems,
                                                             CartItem selectedProductData,
                                                             int position) {
        final Bundle args = new Bundle();
        args.putSerializable("currentDrataNoItems", (Serializable) currentDrataNoItems);
        args.putSerializable("selectedProductData", selectedProductData);
        args.putInt("currentPosition", position);
        OrderItemFragment selectItemDialog = new OrderItemFragment();
        selectItemDialog.validationMessages = new OrderItemTypeConfig();
        selectItemDialog.setArguments(args);
        return selectItemDialog;
    }

    private void setupPresenter() {
        final DmTextView unitsRest = (DmTextView) rootView.findViewById(R.id.remaining_units);
        DmAutoCompleteTextView mlsTextView = (DmAutoCompleteTextView) rootView.findViewById(R.id.mls_edit_text);
        // With a price already set, the presenter works on a fresh item holding the selected unit
        // plus the item's price and stock info. Otherwise it works on selectedItem itself.
        if (hasPriceSet) {
            itemPresenter = new ProductInventoryModel(createEditedItem(), currentDrataNoItems,
                    customerId, shipToId);
        } else {
            itemPresenter = new ProductInventoryModel(selectedItem, currentDrataNoItems, customerId,
                    shipToId);
        }
        InventoryViewBinder binder = new InventoryViewBinder(getActivity(), itemPresenter);
        binder.bindInventoryView(quantityEditText, unitsRest, null, mlsTextView, false);
    }

    private OrderItemData createEditedItem() {
        // Carries only three values from selectedItem: the unit, getDiscount as detail and
        // getWarranty as product detail.
        OrderItemData itemData = new OrderItemData();
        itemData.setProductUnit(selectedItem.getUnit());
        itemData.setDetail(selectedItem.getDiscount());
        itemData.setProductDetail(selectedItem.getWarranty());
        return itemData;
    }

    @Override
    protected void applyInputToItem() {
        // Runs after the base, so the presenter's discount and summary replace anything the base
        // wrote to those fields.
        super.applyInputToItem();
        // Needs itemPresenter, which exists only after setupViews has run.
        selectedItem.setDiscount(itemPresenter.getDiscount());
        selectedItem.setSummary(itemPresenter.getSummary());
    }

    @Override
    protected void setupViews() {
        final OrderData so = (OrderData) currentDrataNo;
        // The ids are read before super.setupViews and setupPresenter so that the presenter is
        // built with them; a missing customer or status leaves the id null.
        if (so.getCustomer3() != null) {
            customerId = so.getCustomer3().getId();
        }
        if (so.getStatus3() != null) {
            shipToId = so.getStatus3().getId();
        }
        super.setupViews();
        setupPresenter();
    }

    @Override
    @NonNull
    protected List<DocumentRecord> loadProductsFor(@NonNull Long customerId) {
        // Sales are listed for the given customer with the expired-batch flag from
        // PelriVoSettings.
        return ServiceLocator.getSalesService().listCustomerSales(customerId, PelriVoSettings.isExpiredBatchInfoHidden());
    }

    @Override
    protected void setupProductSearch() {
        // When feature four is off the stock view is removed from the layout; otherwise it keeps
        // its layout visibility.
        if (!app.ui.helpers.AppUtils.isFeatureFourEnabled()) {
            rootView.findViewById(R.id.stock_view).setVisibility(View.GONE);
        }
    }
}
