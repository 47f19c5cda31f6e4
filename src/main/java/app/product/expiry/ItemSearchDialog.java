/*
 * Search dialog that lets the user pick one suggestion from an autocomplete list and turn the
 * suggestion's child time slots into document items. onCreate finds the views, then calls
 * setupSearch, which loads the suggestions and sets drataNoService, then bindButtons, whose
 * handlers rely on both. The confirm button builds one item per slot and checks each against the
 * host document and the editor fragment. It then gives return lines a default return type, hands
 * the items to the host, raises the suggestion's level and saves it. The cancel button passes the
 * suggestion to the editor's recommendations and opens the config's selection activity for a
 * result.
 */
package app.product.expiry;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;

import androidx.annotation.NonNull;

import app.model2.NamedEntry;
import app.model2.ExpandableNode;
import app.model2.DefinitiveInvoiceItem;
import app.model2.OrderItemData;
import app.model2.ProductDetail;
import app.model2.DocumentRecord;
import app.model2.ProductUnit;
import app.model2.DrataNoItem;
import app.model2.DrataNoLine;
import app.model2.SuggestionItem;
import app.model2.TimeSlot;
import app.norrilia.DrataNoHost;
import app.norrilia.DrataNoListConfig;
import app.sales.ServiceLocator;
import app.service.SalesService;
import app.state.ReadinessChecks;
import app.ui.helpers.AppUtils;
import app.ui.helpers.PelriVoSettings;
import app.ui.helpers.UiHelper;
import app.ui.vehicle.VehicleQuantityFormatter;
import app.util.SessionManager;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.ui.components.DmAutoCompleteTextView;
import com.sg.norsalor.ui.dratano.MultipleDrataNoItemSelectionActivity;
import com.sg.norsalor.ui.salesdoceditor.common.AbstractDrataNoItemsFragment;

import java.util.ArrayList;
import java.util.List;

public class ItemSearchDialog extends Dialog {

    private DrataNoHost drataNoEditor;
    private SalesService drataNoService;
    private Context context;
    private View searchView;
    private DmAutoCompleteTextView itemSearchField;
    private Button confirmButton;
    private Button cancelButton;
    /**
     * Suggestions loaded for listId; the autocomplete adapter shows exactly this list.
     */
    private List<SuggestionItem> availableItems;
    private DrataNoItemAdapter itemAdapter;
    /**
     * Set only when a drop-down entry is clicked; typing alone leaves it unchanged. Both buttons
     * refuse to proceed while it is null.
     */
    private SuggestionItem selectedItem;
    /**
     * Replaced by a new list in addSelectedItems and in the cancel handler; finishWithItems
     * appends to it.
     */
    private ArrayList<DrataNoItem> selectedItems;
    private DrataNoListConfig itemFactory;
    private AbstractDrataNoItemsFragment editor;
    /**
     * List id passed to listBatchesForProduct when the suggestions load.
     */
    private long listId;

    public ItemSearchDialog(@NonNull Context context, DrataNoHost host, DrataNoListConfig factory, AbstractDrataNoItemsFragment fragment,
                            long listId) {
        super(context);
        this.context = context;
        this.listId = listId;
        this.drataNoEditor = host;
        itemFactory = factory;
        editor = fragment;
    }

    /**
     * Shows an error and returns false when the item has no product or carries a batch while
     * feature four is on. It does the same for a missing or zero quantity, or a product already
     * present among the non-removed items in createdItems.
     */
    private boolean validateItem(DrataNoItem item, List<DrataNoItem> createdItems) {


        if (item.getProduct() == null) {
            UiHelper.showErrorDialog(context, R.string.error, R.string.product_not_found);
            return false;
        }
        if(AppUtils.isFeatureFourEnabled() && item.getBatch() != null){
            UiHelper.showErrorDialog(context, R.string.error, R.string.order_has_batch_error);
            return false;
        }
        // A null quantity and a zero quantity are both rejected, with the config's title as the
        // message.
        if (item.getQuantity() == null || item.getQuantity() == 0) {
            UiHelper.showErrorDialog(context, R.string.error, itemFactory.getTitleResId());
            return false;
        }
        // Removed items are skipped, so re-adding a product whose earlier line was removed passes.
        boolean exist = false;
        for (DrataNoItem drataNoItem2 : createdItems) {
            if (!drataNoItem2.isRemoved()) {
                // Order items whose inventory detail carries tracking factors count as duplicates only when
                // both the product and the detail id match. Every other item is a duplicate on
                // product id alone.
                if (item instanceof OrderItemData) {
                    // The detail-id comparison is used only when the item's detail and that
                    // detail's own detail are both set.
                    if (((OrderItemData) item).getDetail() != null && ((OrderItemData) item).getDetail().getDetail() != null) {
                        if (drataNoItem2.getProduct().getId().equals(item.getProduct().getId())
                                && drataNoItem2 instanceof OrderItemData
                                && ((OrderItemData) drataNoItem2).getDetail() != null
                                && ((OrderItemData) drataNoItem2).getDetail().getId()
                                .equals(((OrderItemData) item).getDetail().getId())) {
                            exist = true;
                            // The message appends the existing item's unit code and name. Example:
                            // code KG and name Kilogram add "\n KG-Kilogram".
                            UiHelper.showSimpleMessageDialog(
                                    context,
                                    R.string.error,
                                    String.format(context.getString(R.string.product_exist_in_order_list)
                                                    + "\n %s-%s", drataNoItem2.getProduct().getUnit().getCode(),
                                            drataNoItem2.getProduct().getUnit().getName()));
                            // The first duplicate ends the scan, so only one message is shown.
                            break;
                        }
                    } else {
                        if (drataNoItem2.getProduct().getId().equals(item.getProduct().getId())) {
                            exist = true;
                            UiHelper.showSimpleMessageDialog(
                                    context,
                                    R.string.error,
                                    String.format(context.getString(R.string.product_exist)
                                                    + "\n %s-%s", drataNoItem2.getProduct().getUnit().getCode(),
                                            drataNoItem2.getProduct().getUnit().getName()));
                            break;
                        }
                    }
                } else {
                    if (drataNoItem2.getProduct().getId().equals(item.getProduct().getId())) {
                        exist = true;
                        UiHelper.showSimpleMessageDialog(
                                context,
                                R.string.error,
                                String.format(context.getString(R.string.product_exist)
                                                + "\n %s-%s", drataNoItem2.getProduct().getUnit().getCode(),
                                        drataNoItem2.getProduct().getUnit().getName()));
                        break;
                    }
                }
            }
        }
        return !exist;
    }

    /**
     * Builds one item per child slot of the selected suggestion, starting from a new selectedItems
     * list. It returns false at once for a suggestion without children or at the first item that
     * fails either check, and true when every slot passes.
     */
    private boolean addSelectedItems() {
        if (selectedItem.getChildren() == null || selectedItem.getChildren().isEmpty()) {
            return false;
        }
        selectedItems = new ArrayList<>();
        for (TimeSlot slot : selectedItem.getChildren()) {
            DrataNoItem item = itemFactory.getDefaultItem();
            // The slot's ratio becomes the quantity, so a zero or null ratio fails validateItem.
            item.setQuantity(slot.getRatio());
            ProductUnit productUnit = null;
            NamedEntry address2 = null;
            try {
                // The sale item is looked up by the slot's start id and start time.
                productUnit = drataNoService.findSaleItemOrNullForProduct(
                        slot.getStartId(), slot.getStartTime());

                // Only a missing or blocked sale item keeps the default item type; any other is dropped
                if (productUnit == null || productUnit.getProduct().getFavorite()) {
                    // A kept item gets the address looked up under ITEM_TYPE with key "1".
                    address2 = ServiceLocator.getStockService()
                            .findAddress("ITEM_TYPE", "1");
                } else {
                    productUnit = null;
                    // Throwing jumps to the catch below, which prints the trace. The item then
                    // continues with a null product unit and a null address.
                    throw new BusinessException(2131889183);
                }
            } catch (BusinessException e) {
                e.printStackTrace();
            }

            item.setProductUnit(productUnit);
            item.setAddress(address2);

            // Expired batch details are excluded only for order, expandable-node and
            // definitive-invoice items, and only when the setting hides expired batch info.
            boolean shouldExcludeExpired = (item instanceof OrderItemData
                    || item instanceof ExpandableNode || item instanceof DefinitiveInvoiceItem)
                    && PelriVoSettings.isExpiredBatchInfoHidden();
            List<DocumentRecord> productDetails = drataNoService
                    .listCustomerSales(slot.getStartId(), shouldExcludeExpired);
            // The first listed record becomes the product detail, except for order items, which
            // get none here.
            if (!productDetails.isEmpty() && !(item instanceof OrderItemData)) {
                item.setProductDetail(productDetails.get(0));
            }
            // Each item is checked against the host document's current items, not against the
            // other items built in this loop.
            if (!validateItem(item, drataNoEditor.getDocument().getDrataNoItems()))
                return false;

            // The editor's check receives the list built so far and a listener that runs
            // finishWithItems. A null result counts as failure.
            Boolean result = editor.validateItem(
                    item, selectedItems, createReplaceListener(selectedItems));
            if (result == null || !result) {
                return false;
            }
        }

        return true;
    }

    /**
     * Must run before anything that uses drataNoService, because this is where the field is set.
     */
    private void loadAvailableItems() {
        drataNoService = ServiceLocator.getSalesService();
        availableItems = drataNoService.listBatchesForProduct(listId, true);
    }

    /**
     * The returned listener ignores which button was pressed and always completes the selection.
     */
    private DialogInterface.OnClickListener createReplaceListener(final ArrayList<DrataNoItem> drataNoItems) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finishWithItems(drataNoItems);

            }
        };
    }

    /**
     * Rebuilds an item per slot like addSelectedItems, but keeps whatever sale item is found, sets
     * no product detail, and appends each item that passes to selectedItems. A failed check
     * returns before the host is relaunched or the suggestion is saved.
     */
    private void finishWithItems(ArrayList<DrataNoItem> drataNoItems) {
        for (TimeSlot slot : selectedItem.getChildren()) {
            DrataNoItem item = itemFactory.getDefaultItem();
            item.setQuantity(slot.getRatio());
            ProductUnit productUnit = null;
            NamedEntry address2 = null;
            try {
                productUnit = drataNoService.findSaleItemOrNullForProduct(
                        slot.getStartId(), slot.getStartTime());
                address2 = ServiceLocator.getStockService()
                        .findAddress("ITEM_TYPE", "1");
            } catch (BusinessException e) {
                e.printStackTrace();
            }

            item.setProductUnit(productUnit);
            item.setAddress(address2);

            if (!validateItem(item, drataNoEditor.getDocument().getDrataNoItems())) {
                return;
            }
            selectedItems.add(item);
        }
        // Relaunches the context's own activity class with SINGLE_TOP and CLEAR_TOP, so an
        // existing instance receives the intent instead of a new one being stacked. The items go
        // under ORDER_ITEMS only when there are any.
        Intent intent = new Intent(context, context.getClass());
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (!selectedItems.isEmpty()) {
            intent.putExtra("ORDER_ITEMS", selectedItems);
        }
        context.startActivity(intent);

        // The suggestion's level is raised by one and saved through updateBatch, keyed by its
        // first id value. A failed save does not stop the dialog from closing.
        selectedItem.setLevel(selectedItem.getLevel() + 1);
        try {
            drataNoService.updateBatch(selectedItem.getFirstIdValue(), selectedItem);
        } catch (BusinessException e) {
        }
        ItemSearchDialog.this.dismiss();
    }

    /**
     * Sets the restocked flag and a zero return amount on a return line. The two permission checks
     * decide first, and the user's setting decides only when they do not.
     */
    private void applyDefaultReturnType(DrataNoLine returnItem) {
        // When only the good-return check passes, the line is not restocked; when only the waste
        // check passes, it is restocked.
        if (ReadinessChecks.canRegisterGoodReturnProduct() && !ReadinessChecks.canRegisterWasteReturnProduct()) {
            returnItem.setRestocked(false);
            returnItem.setReturnAmount(0.0);
            return;
        }
        if (ReadinessChecks.canRegisterWasteReturnProduct() && !ReadinessChecks.canRegisterGoodReturnProduct()) {
            returnItem.setRestocked(true);
            returnItem.setReturnAmount(0.0);
            return;
        }

        // With both or neither permission, the DEFAULT_RETURNED_ITEM_TYPE setting for the current
        // user decides. Value 1 means not restocked, 2 means restocked, and any other value leaves
        // the line as it is.
        Long settingValue = ServiceLocator.getSettingsService()
                .findSettingId("DEFAULT_RETURNED_ITEM_TYPE",
                        SessionManager.getInstance().getCurrentUserId());

        String returnType = settingValue != null ? String.valueOf(settingValue) : null;

        if (returnType != null) {
            if (returnType.equals("1")) {
                returnItem.setRestocked(false);
                returnItem.setReturnAmount(0.0);
            } else if (returnType.equals("2")) {
                returnItem.setRestocked(true);
                returnItem.setReturnAmount(0.0);
            }

        } else if (ReadinessChecks.canRegisterGoodReturnProduct() && ReadinessChecks.canRegisterWasteReturnProduct()) {
            returnItem.setRestocked(false);
            returnItem.setReturnAmount(0.0);
        }
    }

    private void bindButtons() {
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An error is shown when no drop-down entry was picked, and also when the picked
                // suggestion has no slots.
                if (selectedItem == null) {
                    UiHelper.showErrorDialog(context, 2131888264,
                            R.string.invoice_not_selected);
                } else if (selectedItem.getChildren() == null
                        || selectedItem.getChildren().isEmpty()) {
                    UiHelper.showErrorDialog(context, R.string.server_error,
                            R.string.price_list_not_found);
                } else if (addSelectedItems()) {
                    if (!selectedItems.isEmpty()) {
                        // The first item's type decides whether every item is passed to
                        // applyDefaultReturnType.
                        if (selectedItems.get(0) instanceof DrataNoLine) {
                            for (DrataNoItem returnItem : selectedItems) {
                                applyDefaultReturnType((DrataNoLine) returnItem);
                            }
                        }
                        // Items reach the host only when the list is non-empty. Once
                        // addSelectedItems succeeds, the level update and dismissal happen either
                        // way.
                        drataNoEditor.setItems(selectedItems);
                    }
                    selectedItem.setLevel(selectedItem.getLevel() + 1);
                    try {
                        drataNoService.updateBatch(selectedItem.getFirstIdValue(), selectedItem);
                    } catch (BusinessException e) {
                    }
                    ItemSearchDialog.this.dismiss();
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectedItem == null) {
                    UiHelper.showErrorDialog(context, 2131888264,
                            R.string.invoice_not_selected);
                } else {
                    // The cancel button fills a new list through the editor's
                    // applyRecommendations. An empty result is an error unless the vehicle check
                    // is set to warnings only.
                    selectedItems = new ArrayList<>();
                    editor.applyRecommendations(selectedItem, selectedItems);
                    if (selectedItems.isEmpty() && !VehicleQuantityFormatter.isVehicleCheckWarningOnly()) {
                        UiHelper.showErrorDialog(context, 2131888264,
                                R.string.no_selection_was_made);
                        return;
                    }
                    // Opens the config's activity for a result with the current document, the
                    // removed items, a from-products-list flag and the suggestion's first id.
                    Intent quanitifResult = new Intent(context, itemFactory.getActivityClass());
                    quanitifResult.putExtra("CURRENT_SALES_DOC_ITEMS", drataNoEditor.getDocument());
                    quanitifResult.putExtra("REMOVED_SAVED_SALES_DOC_ITEMS", drataNoEditor.getRemovedItems());
                    quanitifResult.putExtra("IS_FROM_PRODUCTS_LIST", true);
                    quanitifResult.putExtra("PRODUCTS_LIST_ID", selectedItem.getFirstIdValue());
                    Activity activity = editor.getActivity();
                    // The launch goes through the fragment's activity and is skipped while the
                    // fragment has none, yet the dialog closes in both cases.
                    if(activity !=null){
                        activity.startActivityForResult(quanitifResult, MultipleDrataNoItemSelectionActivity.REQUEST_CODE_SELECT_ITEMS);
                    }
                    ItemSearchDialog.this.dismiss();
                }
            }
        });
    }

    private void setupSearch() {
        // Tapping the field reopens the full drop-down, and picking an entry stores it as
        // selectedItem.
        itemSearchField.setAutoCompleteDelay(1000);
        itemSearchField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ItemSearchDialog.this.itemSearchField
                        .showDropDown();
            }
        });
        itemSearchField
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int pos, long id) {
                        selectedItem = (SuggestionItem) parent
                                .getItemAtPosition(pos);
                    }
                });
        // Loading must come before the adapter, which takes the loaded list, and before
        // bindButtons, whose handlers use drataNoService.
        loadAvailableItems();

        itemAdapter = new DrataNoItemAdapter(context, availableItems);
        itemSearchField.setAdapter(itemAdapter);
        // Focus is requested now and again each time the dialog is shown.
        focusSearchField();
        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                focusSearchField();
            }
        });
    }

    /**
     * Clears and then requests focus; 200 ms later the soft keyboard and the drop-down appear.
     * Nothing is shown if the context is null by then.
     */
    protected void focusSearchField() {
        itemSearchField.clearFocus();
        itemSearchField.requestFocus();
        itemSearchField.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (context != null) {
                    ((InputMethodManager) context.getSystemService(
                            Context.INPUT_METHOD_SERVICE)).showSoftInput(
                            itemSearchField, 0);
                    itemSearchField.showDropDown();
                }
            }
        }, 200);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature must run before setContentView, which is why content is set last in this
        // method.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // The window is placed at the top with a resizing soft-input mode, so the keyboard shrinks
        // it instead of covering it.
        getWindow().getAttributes().gravity = Gravity.TOP;
        searchView = LayoutInflater.from(context).inflate(
                R.layout.item_search, null);
        itemSearchField = (DmAutoCompleteTextView) searchView.findViewById(R.id.item_search_input);
        confirmButton = (Button) searchView.findViewById(R.id.item_search_button);
        cancelButton = (Button) searchView.findViewById(R.id.item_search_cancel);
        // The views must be found before setupSearch and bindButtons, which both use them.
        setupSearch();
        bindButtons();
        this.setContentView(searchView);
    }

}
