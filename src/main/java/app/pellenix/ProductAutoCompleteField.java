/*
 * Builds an item-entry dialog in which the user picks a product and then one of its document
 * records, producing an ExpandableNode. createProductAdapter asks StockAllocator.buildLines for
 * per-product quantity labels and drops products without a label unless fullListMode is on.
 * onPostSetup then loads the chosen product's records, filters them by the amount resolveLine
 * allocates, and attaches them to the record field. The picked record is kept in selectedItem,
 * reset when the field is emptied, and attached by createItem.
 */
package app.pellenix;

import com.sg.norsalor.R;
import app.distribution.query.ProductUnits;

import app.model2.DocumentRecord;
import app.model2.ExpandableNode;
import app.model2.Offer;
import app.model2.Order2;
import app.model2.Product2;
import app.model2.ProductUnit;
import app.model2.DrataNoItem;

import app.order.cache.OrderPolicyCache;

import app.pricing2.StockAllocator;

import app.norrilia.DrataNoItemsHost;

import app.ui.helpers.AppUtils;
import app.ui.helpers.DialogHelper;
import app.ui.helpers.PelriVoSettings;

import app.ui.vehicle.VehicleQuantityFormatter;

import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.ui.dratano.AutoCompleteAdapter;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Auto completion for sales dialog.
 */

public class ProductAutoCompleteField extends ItemEntryDialog
        implements AutoCompleteAdapter.ItemResolver {
    /**
     * The record last picked from the dropdown. It may be null when createItem runs.
     */
    private DocumentRecord selectedItem;
    /**
     * Evaluated once per instance. When true, zero-quantity products and records remain listed.
     */
    private boolean fullListMode = VehicleQuantityFormatter
            .isVehicleCheckWarningOnly();
    /**
     * Every record of the selected product. onPostSetup clears and refills it on each call.
     */
    private List<DocumentRecord> items = new ArrayList<>();
    private AutoCompleteAdapter suggestionAdapter;
    private List<DrataNoItem> lines;
    /**
     * Handed to StockAllocator together with the existing lines whenever quantities are computed.
     */
    private OrderPolicyCache filter;

    public ProductAutoCompleteField(@NonNull Context context,
                                    DrataNoItemsHost activity,
                                    DrataNoItem existingItem,
                                    Long captionResId, Offer currentItem,
                                    int messageResId,
                                    OrderPolicyCache rule,
                                    List<DrataNoItem> rows, Order2 currentOrder) {
        super(context, activity, existingItem, captionResId, currentItem,
                messageResId, currentOrder);
        filter = rule;
        lines = rows;
    }

    /**
     * Static helper that lets the anonymous text watcher clear this dialog's selection.
     */
    static void setSelectedItem(ProductAutoCompleteField productAutoCompleteField, DocumentRecord result) {
        productAutoCompleteField.selectedItem = result;
    }

    /**
     * Dismisses the dialog on show. It is used when no product can be offered.
     */
    private void dismissOnShow(DialogInterface dialogInterface) {
        dismiss();
    }

    @Override
    protected SuggestionAdapter createProductAdapter(Context context, int resId, List<Product2> list) {
        // Maps each allocated line's conversion id to its quantity text. Products are kept or
        // labelled by matching their own id against these keys.
        HashMap<Long, String> detials = new HashMap<>();
        try {
            // This call passes true where the query-sales variant passes false for the same flag.
            List<ProductUnits> lineInfoList = StockAllocator
                    .buildLines(list, lines,
                            isEditing, existingItem, filter, true, false);
            for (ProductUnits info : lineInfoList) {
                String displayText = VehicleQuantityFormatter
                        .formatQuantityText(info, context.getResources()
                                .getString(R.string.quantity_label) + " : ");
                detials.put(info.getConversion().getId(), displayText);
            }

        } catch (BusinessException ignored) {
        }

        // Example: products 4 and 5, with a line only for 4. In fullListMode, 5 is labelled "0"
        // and both are shown. Otherwise 5 is removed from the passed list itself.
        if (fullListMode) {
            for (Product2 p : list) {
                if (!detials.containsKey(p.getId())) {
                    detials.put(p.getId(), "0");
                }
            }
        } else {
            Iterator<Product2> iterator = list.iterator();
            while (iterator.hasNext()) {
                if (!detials.containsKey(iterator.next().getId())) {
                    iterator.remove();
                }
            }
        }
        // Returns null and shows the no-product error. The show listener then closes this dialog.
        if (detials.isEmpty()) {
            setOnShowListener(this::dismissOnShow);
            DialogHelper.showErrorDialog(context,
                    R.string.catalogue_page, R.string.no_product);
            return null;
        } else {
            return new MapSuggestionAdapter(context, R.layout.item_suggestion, list, detials);
        }

    }

    @Override
    protected void onPostSetup() {
        // Nothing can be loaded until a product has been selected.
        if (selectedProduct == null)
            return;

        items.clear();
        items.addAll(productService
                .getProductRecords(selectedProduct.getProduct()
                        .getId(), PelriVoSettings.isExpiredBatchInfoHidden()));
        HashMap<Long, String> captions = null;
        // This local list shadows the field. this.items holds every loaded record, and the local
        // list holds the ones to display.
        List<DocumentRecord> items = new ArrayList<>();
        if (!fullListMode) {
            captions = new HashMap<>();
            for (DocumentRecord i : this.items) {
                // A null line from a failed allocation hides the record.
                ProductUnits line = resolveLine(i);
                // Only records whose rounded allocated amount is positive are displayed, each
                // captioned with its quantity.
                if (line != null && line.getRoundedAmount() > 0) {
                    items.add(i);
                    captions.put(i.getId(),
                            VehicleQuantityFormatter.formatQuantityWithoutPrefix(line));
                }
            }
        } else {
            items.addAll(this.items);
        }

        // With nothing to show, the record field is cleared and disabled and focus goes to the
        // amount.
        if (items.isEmpty()) {
            productField.getEditableText().clear();
            productField.setEnabled(false);
            amountField.requestFocus();
            return;
        }

        productField.setAutoCompleteDelay(1000);
        // The dropdown is opened automatically only for new entries.
        if (!isEditing)
            DialogHelper.showDropdown(getContext(),
                    productField);

        if (selectedItem != null) {
            productField.setText(selectedItem.getAutoCompleteText());
        }

        productField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
                // Nothing to do here!
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Nothing to do here!
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An emptied field clears the selection, so a later createItem links no record.
                if (s.length() == 0) {
                    setSelectedItem(ProductAutoCompleteField.this, null);
                }
            }
        });
        productField.setOnClickListener(this::onDropDownClick);
        productField.setOnItemClickListener(this::onItemPicked);
        // Passing this as ItemResolver lets the adapter compute lines through resolveLine.
        this.suggestionAdapter = new AutoCompleteAdapter(context, items, captions, this);
        productField.setAdapter(suggestionAdapter);
        // Unlike the query-sales variant, this one also hides the extra container here unless
        // feature four is enabled.
        if (!AppUtils.isFeatureFourEnabled()) {
            extraContainer.setVisibility(View.GONE);
        }
    }

    private void onDropDownClick(View view) {
        productField.showDropDown();
    }

    private void onItemPicked(AdapterView<?> parent, View view,
                              int position, long id) {
        DocumentRecord item = (DocumentRecord) parent
                .getItemAtPosition(position);
        // Picking the already selected item again keeps the focus here
        if (selectedItem != null
                && selectedItem.getId().equals(item.getId())) {
            selectedItem = item;
            return;
        }
        selectedItem = item;
        amountField.requestFocus();
    }

    @Override
    public ProductUnits resolveLine(DocumentRecord basicInvoiceItemData) {
        try {
            // Requests the line for the selected product restricted to one record id and returns
            // null on a BusinessException. selectedProduct must be set.
            return StockAllocator.buildLine(selectedProduct.getProduct(), lines, isEditing,
                    existingItem,
                    filter,
                    true, false, basicInvoiceItemData.getId());
        } catch (BusinessException bex) {
            return null;
        }
    }

    /**
     * Left empty, so product prices are not set for this dialog.
     */
    @Override
    protected void setProductList(List<Product2> products) {

    }


    @Override
    protected int getValueErrorMessageId() {
        return R.string.serial_key_error;
    }

    @Override
    protected void onAddExtraViews(LinearLayout layout) {
        if (!AppUtils.isFeatureFourEnabled()) {
            layout.setVisibility(View.GONE);
        }
    }

    @Override
    protected DrataNoItem createItem(ProductUnit unit, Double total, String notice) {
        // Creates the item with the type found as ITEM_TYPE "1" and the currently selected record.
        ExpandableNode fullInvoiceItemData = new ExpandableNode();
        fullInvoiceItemData.setProductUnit(unit);
        fullInvoiceItemData.setAmount(total);
        fullInvoiceItemData.setItemType(dataService.findByTypeAndValue("ITEM_TYPE", "1"));
        fullInvoiceItemData.setNotice(notice);
        fullInvoiceItemData.setDocumentRecord(selectedItem);
        return fullInvoiceItemData;
    }
}
