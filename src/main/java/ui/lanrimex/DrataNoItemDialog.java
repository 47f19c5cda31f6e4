/*
 * Dialog for adding or editing one item of a container document; each item is checked with
 * SalesItemChecker before it is stored. saveItem builds an item from the quantity and price
 * fields. checkExisting instead expands the selected item into its child items, scaled by the
 * entered quantity. Both paths run the inherited validateItem and then SalesItemChecker.checkItem
 * against the items already in the document. An accepted or confirmed item goes through
 * finishWith. hideCounter shows how much of the selected item is available, given the document's
 * current items.
 */
package ui.lanrimex;

import app.model2.AutoCompleteItemData;
import app.model2.OrderItemGroup;
import app.order.cache.TellaTecCache;
import app.ui.container.AutoCompleteAdapter;
import app.ui.container.LanriMexItemDialog;
import app.ui.container.LanriMexItemListView;
import app.ui.container.DialogFactory;
import app.ui.helpers.UiHelper;
import app.ui.vehicle.CheckResultCode;
import app.ui.vehicle.ItemAmount;
import app.ui.vehicle.SalesItemChecker;
import app.util.AppUtils;

import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.ui.components.DmCurrencyEditText;

import java.util.List;

public class DrataNoItemDialog extends LanriMexItemDialog {
    /**
     * Passed on to SalesItemChecker.checkItem and to ItemListAdapter, so the item checks and the
     * list labels use the same cache.
     */
    private TellaTecCache cache;

    public DrataNoItemDialog(LanriMexItemListView listView
            , DialogFactory factory, TellaTecCache cache) {
        super(listView, factory);
        this.cache = cache;
    }

    /**
     * Used for editing an existing item; the item, edit flag and position are forwarded unchanged
     * to the superclass.
     */
    public DrataNoItemDialog(OrderItemGroup invoice, boolean edit, int position
            , LanriMexItemListView listView, DialogFactory factory, TellaTecCache cache) {
        super(invoice, edit, position, listView, factory);
        this.cache = cache;
    }

    @Override
    protected void checkExisting(OrderItemGroup documentItem) {
        checkMatchingItems(documentItem, items, selectedItem);
    }

    @Override
    protected AutoCompleteAdapter createAdapter(List<OrderItemGroup> items) {
        // The adapter receives the same editing flag, existing item and cache that checkItem uses
        // here, so its quantity labels are computed from the same inputs.
        return new ItemListAdapter(getContext(), items, editing, existingItem, cache);
    }

    // Adds the children of the reference item, scaled by the quantity of the given item
    private void checkMatchingItems(OrderItemGroup item, List<AutoCompleteItemData> items, AutoCompleteItemData referenceItem) {
        // Only entries whose parent id equals the reference item's id are handled; all other
        // entries are skipped.
        for (AutoCompleteItemData data : items) {
            if (data.getParent() != null && (data.getParent().getId().compareTo(referenceItem.getId()) == 0)) {
                // A child's quantity is its per-unit amount times the entered quantity: a child
                // amount of 2 with a quantity of 3 gives an item of 6.
                OrderItemGroup newItem = createItem(data, data.getAmount() * item.getQuantity(), data.getSummary());
                // validateItem returns a three-state Boolean. True continues to the stock check.
                // False stops the whole loop. Null also stops it, and closes the dialog unless it
                // is in adding mode.
                Boolean valid = validateItem(newItem, false, true);
                if (valid != null && valid) {
                    final CheckResultCode result = SalesItemChecker.checkItem(newItem
                            , document.getDocument().getItems(), editing, existingItem, cache);
                    // Only SALES_DOC_ITEM_CHECKING_TRUE stores the item at once. The warning case
                    // stores it only when the user accepts the confirm dialog, and the other cases
                    // just show a message.
                    switch (result) {
                        case SALES_DOC_ITEM_CHECKING_TRUE:
                            finishWith(newItem);
                            break;
                        case SALES_DOC_ITEM_VEHICLE_CHECKING_FALSE:
                            final String label = String.format(getContext().getString(2131889230), newItem.getItem().getTitle());
                            UiHelper.showMessage(getActivity(), 2131888671, label);
                            break;
                        case SALES_DOC_ITEM_VEHICLE_CHECKING_WARNING:
                            final String label2 = String.format(getContext().getString(2131889230), newItem.getItem().getTitle());
                            UiHelper.showConfirmDialog(getActivity(), 2131888671,
                                    label2, 2131886432, (dialog, which) -> {
                                        onFirstWarningAccepted(newItem, dialog, which);
                                    }, 2131886268, null);
                            break;
                        case SALES_DOC_ITEM_VEHICLE_CHECKING_CONTROL_NOT_SET:
                            UiHelper.showMessageRes(getActivity(), 2131888671, 2131889235);
                            break;
                    }
                }
                // Returning here skips the final dismissal below, so a false result leaves the
                // dialog open.
                if (valid == null) {
                    if (!adding) {
                        dismiss();
                    }
                    return;
                } else if (!valid) {
                    return;
                }
            }
        }
        // Runs only after every matching child passed validation. The dialog closes unless it is
        // in adding mode, and the isShowing check avoids dismissing a dialog that is no longer
        // shown.
        if (!adding && getDialog() != null && getDialog().isShowing()) {
            dismiss();
        }
    }

    @Override
    protected void saveItem() {
        // An empty quantity field stops saving with the listener's hint message, before any item
        // is built.
        if (quantityLayout.getEditText().getText() == null || quantityLayout.getEditText().getText().length() == 0) {
            UiHelper.showMessageRes(getActivity(), 2131888671, listener.getHintResId());
            return;
        }
        // An empty price field is treated as "0". Otherwise the currency text is read, which
        // requires the price field to be a DmCurrencyEditText.
        final String price = priceLayout.getEditText().length() != 0 ? ((DmCurrencyEditText) priceLayout.getEditText()).getCurrencyText() : "0";
        // A non-numeric quantity is passed on as null instead of being parsed.
        OrderItemGroup item = createItemFromInput(AppUtils.isNumeric(quantityLayout.getEditText().getText().toString()) ?
                Double.parseDouble(quantityLayout.getEditText().getText().toString()) : null, price);
        Boolean valid = super.validateItem(item, true, false);
        if (valid != null && valid) {
            final CheckResultCode result = SalesItemChecker.checkItem(item, document.getDocument().getItems()
                    , editing, existingItem, cache);
            switch (result) {
                case SALES_DOC_ITEM_CHECKING_TRUE:
                    finishWith(item);
                    break;
                case SALES_DOC_ITEM_VEHICLE_CHECKING_FALSE:
                    final String label = String.format(getContext().getString(2131889230), item.getItem().getTitle());
                    UiHelper.showMessage(getActivity(), 2131888671, label);
                    break;
                case SALES_DOC_ITEM_VEHICLE_CHECKING_WARNING:
                    final String label2 = String.format(getContext().getString(2131889230), item.getItem().getTitle());
                    UiHelper.showConfirmDialog(getActivity(), 2131888671, label2
                            , 2131886432, (dialog, which) -> {
                                onSecondWarningAccepted(item, dialog, which);
                            }, 2131886268, null);
                    break;
                case SALES_DOC_ITEM_VEHICLE_CHECKING_CONTROL_NOT_SET:
                    UiHelper.showMessageRes(getActivity(), 2131888671, 2131889235);
                    break;
            }
        }
    }

    /**
     * Both warning callbacks ignore the dialog and button arguments and store the item exactly as
     * an unwarned item would be stored.
     */
    private void onFirstWarningAccepted(OrderItemGroup item, DialogInterface dialogInterface, int i) {
        finishWith(item);
    }

    private void onSecondWarningAccepted(OrderItemGroup item, DialogInterface dialogInterface, int i) {
        finishWith(item);
    }

    /**
     * The document is refreshed only after addOrReplaceItem, so the refresh reflects the new or
     * replaced item.
     */
    private void finishWith(OrderItemGroup item) {
        addOrReplaceItem(item);
        document.refresh();
    }

    @Override
    protected void hideCounter() {
        // Despite its name, this shows the counter whenever an item is selected. It hides the
        // counter only when nothing is selected or when the amount cannot be calculated.
        TextView tvCounter = rootView.findViewById(2131363907);
        if (selectedItem != null) {
            tvCounter.setVisibility(View.VISIBLE);

            try {
                // Calculates the available amount of the selected item against the items already
                // in the document. A null or zero result shows "0 "; any other amount is formatted
                // by SalesItemChecker.formatQuantity.
                final ItemAmount quantityResult = SalesItemChecker.calculateAmount(selectedItem, document.getDocument().getItems(), editing, existingItem, null);
                if (quantityResult == null || quantityResult.getAmount().doubleValue() == 0) {
                    tvCounter.setText(String.format(getResources().getString(2131889245), "0 "));
                } else {
                    String label = SalesItemChecker.formatQuantity(quantityResult);
                    tvCounter.setText(String.format(getResources().getString(2131889245), label));
                }
            } catch (BusinessException e) {
                // A calculation failure hides the counter and only logs a warning, so the dialog
                // stays usable.
                tvCounter.setVisibility(View.GONE);
                Log.w("DrataNoItemDialog", "Could not calculate item amount", e);
            }

        } else {
            tvCounter.setVisibility(View.GONE);
        }
    }
}
