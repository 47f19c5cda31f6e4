/*
 * Builds an item-entry dialog in which the user picks a product, then one of that product's
 * document records, and turns the choice into a ColdNonDefinitiveInvoiceItemData.
 * createProductAdapter keeps only products that StockAllocator.buildLines returns a line for,
 * unless fullListMode keeps every product and labels the ones without a line "0". Once a product
 * is chosen, onPostSetup loads its records, keeps those whose resolveLine amount rounds above
 * zero, and wires the record field to them. onItemPicked and the text watcher keep selectedItem
 * current, and createItem attaches it to the new item.
 */
package app.pellenix;

import com.sg.norsalor.R;
import app.distribution.query.ProductUnits;

import app.model2.ColdNonDefinitiveInvoiceItemData;
import app.model2.DocumentRecord;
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
 * Auto completion for query sales dialog.
 */

public class BasicAutoCompleteField extends ItemEntryDialog
        implements AutoCompleteAdapter.ItemResolver {
    /**
     * The record picked in the dropdown. It is reset to null when the field text is emptied and is
     * passed unchanged to createItem.
     */
    private DocumentRecord selectedItem;
    /**
     * Read once per instance. When true, products and records are listed even when they have no
     * allocated quantity.
     */
    private boolean fullListMode = VehicleQuantityFormatter
            .isVehicleCheckWarningOnly();
    /**
     * Every record loaded for the selected product. onPostSetup clears and refills it each time it
     * runs.
     */
    private List<DocumentRecord> items = new ArrayList<>();
    private AutoCompleteAdapter suggestionAdapter;
    /**
     * The existing lines and the policy cache are handed to StockAllocator by both
     * createProductAdapter and resolveLine.
     */
    private List<DrataNoItem> lines;
    private OrderPolicyCache filter;

    public BasicAutoCompleteField(@NonNull Context context,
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
     * Static so that the anonymous TextWatcher can reset the selection on this dialog instance.
     */
    static void setSelectedItem(BasicAutoCompleteField basicAutoCompleteField, DocumentRecord result) {
        basicAutoCompleteField.selectedItem = result;
    }

    /**
     * Registered as the show listener when no product qualifies, so the dialog closes itself as
     * soon as it is shown while the error dialog reports why.
     */
    private void dismissOnShow(DialogInterface dialogInterface) {
        dismiss();
    }

    @Override
    protected SuggestionAdapter createProductAdapter(Context context, int resId, List<Product2> list) {
        // Keys are the conversion ids of the allocated lines. A product stays listed only if its
        // own id appears here.
        HashMap<Long, String> labels = new HashMap<>();

        // A BusinessException from buildLines is swallowed and leaves labels empty. Outside
        // fullListMode that removes every product and leads to the error path below.
        try {
            List<ProductUnits> infos = StockAllocator
                    .buildLines(list, lines,
                            isEditing, existingItem, filter, false, false);
            for (ProductUnits i : infos) {
                String quantWithCaption = VehicleQuantityFormatter
                        .formatQuantityText(i, context.getResources()
                                .getString(R.string.quantity_label) + " : ");
                labels.put(i.getConversion().getId(), quantWithCaption);
            }
        } catch (BusinessException ignored) {
        }

        // Example: the list holds products 1, 2 and 3, and lines come back for 1 and 3. In
        // fullListMode product 2 is labelled "0" and all three are shown. Otherwise product 2 is
        // removed from the caller's list in place, leaving 1 and 3.
        if (fullListMode) {
            for (Product2 p : list) {
                if (!labels.containsKey(p.getId())) {
                    labels.put(p.getId(), "0");
                }
            }
        } else {
            Iterator<Product2> iterator = list.iterator();
            while (iterator.hasNext()) {
                if (!labels.containsKey(iterator.next().getId())) {
                    iterator.remove();
                }
            }
        }
        // Returns null instead of an adapter. In fullListMode this can only happen when the
        // product list is empty.
        if (labels.isEmpty()) {
            // No product to show: close the dialog once it is shown
            setOnShowListener(this::dismissOnShow);
            DialogHelper.showErrorDialog(context,
                    R.string.catalogue_page, R.string.no_product);
            return null;
        } else {
            return new StockSuggestionAdapter(context, R.layout.item_suggestion,
                    list, labels);
        }
    }

    @Override
    protected void setProductList(final List<Product2> products) {
        // Nothing to do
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
        // Captions stay null in fullListMode, so the adapter gets no per-record quantity text
        // there.
        HashMap<Long, String> captions = null;
        List<DocumentRecord> visible = new ArrayList<>();
        if (!fullListMode) {
            captions = new HashMap<>();
            for (DocumentRecord i : items) {
                // resolveLine returns null when allocation fails, and such a record is skipped.
                ProductUnits line = resolveLine(i);
                // Records whose allocated amount rounds to zero or below are hidden from the
                // dropdown.
                if (line != null && line.getRoundedAmount() > 0) {
                    visible.add(i);
                    captions.put(i.getId(),
                            VehicleQuantityFormatter.formatQuantityWithoutPrefix(line));
                }
            }
        } else {
            visible.addAll(items);
        }

        // When no record is usable, the record field is emptied and disabled and input moves
        // straight to the amount.
        if (visible.isEmpty()) {
            productField.getEditableText().clear();
            productField.setEnabled(false);
            amountField.requestFocus();
            return;
        }

        // The dropdown opens right away only for a new entry, not when an existing item is being
        // edited.
        productField.setAutoCompleteDelay(1000);
        if (!isEditing)
            DialogHelper.showDropdown(getContext(),
                    productField);

        // Puts the text of the previously picked record back into the field.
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
                // Emptying the field drops the selection, so createItem then receives a null
                // record.
                if (s.length() == 0) {
                    setSelectedItem(BasicAutoCompleteField.this, null);
                }
            }
        });
        productField.setOnClickListener(this::onDropDownClick);
        productField.setOnItemClickListener(this::onItemPicked);
        // The adapter receives this dialog as its ItemResolver, which lets it call resolveLine for
        // each record.
        this.suggestionAdapter = new AutoCompleteAdapter(context, visible, captions, this);
        productField.setAdapter(suggestionAdapter);
    }

    private void onDropDownClick(View view) {
        productField.showDropDown();
    }

    private void onItemPicked(AdapterView<?> parent, View view,
                              int position, long id) {
        // Ids are compared with equals, so two record objects with the same id count as the same
        // pick.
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
        // Asks StockAllocator for the selected product's single line, narrowed to this record's
        // id. A BusinessException yields null. This dereferences selectedProduct, which
        // onPostSetup checks for null before it builds the list.
        try {
            return StockAllocator.buildLine(selectedProduct.getProduct(), lines, isEditing,
                    existingItem,
                    filter,
                    true, false, basicInvoiceItemData.getId());
        } catch (BusinessException bex) {
            return null;
        }
    }

    @Override
    protected int getValueErrorMessageId() {
        return R.string.item_key_error;
    }

    @Override
    protected void onAddExtraViews(LinearLayout layout) {
        // The extra-views layout stays visible only when feature four is enabled.
        if (!AppUtils.isFeatureFourEnabled()) {
            layout.setVisibility(View.GONE);
        }
    }

    @Override
    protected DrataNoItem createItem(ProductUnit unit,
                                      Double total, String notice) {

        // Builds the item with the type looked up as ITEM_TYPE "1" and links the selected record,
        // which may be null.
        ColdNonDefinitiveInvoiceItemData item = new ColdNonDefinitiveInvoiceItemData();
        item.setProductUnit(unit);
        item.setAmount(total);
        item.setItemType(dataService.findByTypeAndValue("ITEM_TYPE", "1"));
        item.setNotice(notice);
        item.setDocumentRecord(selectedItem);
        return item;
    }
}
