/*
 * Base dialog for adding or editing one item of a sales document held by a DrataNoItemsHost.
 * Subclasses supply the suggestion adapter, the item factory and the quantity error message. The
 * constructor captures the catalog, the channel and the services; onCreate inflates the layout,
 * wires the product field and buttons, and prefills the amounts. On save, the amount is parsed and
 * checked for product, non-zero quantity, remaining balance and duplicates. The item is then built
 * through createItem, given offer and header data, and inserted into or replaced in the host's
 * list, and the host adapter is notified. The addAnother flag, set by whichever button was
 * pressed, decides whether the dialog stays open.
 */
package app.pellenix;

import app.model2.MeasurementRecord;
import app.model2.NamedEntry;
import app.model2.Offer;
import app.model2.Order2;
import app.model2.Product2;
import app.model2.ProductUnit;
import model.SalesDocItem;

import app.norrilia.DrataNoItemsHost;

import app.util.AppUtils;

import app.service.SalesService;
import app.service.StockService;

import app.sales.ServiceLocator;

import app.ui.helpers.UiHelper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.material.textfield.TextInputLayout;
import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.ui.components.DmAutoCompleteTextView;
import com.sg.norsalor.ui.components.DmCurrencyEditText;
import com.sg.norsalor.ui.components.DmEditText;
import com.sg.norsalor.ui.components.DmTextView;
import com.sg.norsalor.ui.dratano.DrataNoConstants;

import java.util.List;

public abstract class ItemEntryDialog extends Dialog {

    protected Context context; // The context in which the dialog is used.
    protected DmEditText amountField; // EditText for entering the item amount.
    protected DmAutoCompleteTextView secondaryField; // Secondary AutoCompleteTextView used by subclasses.
    protected DmTextView infoLabel;
    protected LinearLayout extraContainer;
    protected boolean isEditing = false;
    protected SalesService productService;
    protected SalesDocItem existingItem;
    protected ProductUnit selectedProduct;
    protected StockService dataService;

    private DrataNoItemsHost orderDocument;// The current order being processed.
    private DmAutoCompleteTextView productField;
    private DmTextView unitLabel;
    private TextInputLayout amountLayout;

    private Button saveButton;
    private Button saveAndNewButton;


    private List<Product2> productList;
    private MeasurementRecord channel;
    private SuggestionAdapter productAdapter;
    private boolean addAnother;
    private View contentView;
    private Long docId;
    private int itemIndex;
    private Order2 currencyFormat;
    private NamedEntry itemType;
    private Offer unit;

    /**
     * Constructor for the dialog to add or edit an item.
     *
     * @param context      The context.
     * @param activity     The activity for managing order details.
     * @param giftItem     The item to edit (null if adding a new item).
     * @param docId        The order document ID.
     * @param unit         The offer assigned to new items.
     * @param index        The index of the item.
     * @param currencyForm The currency formatter.
     */
    protected ItemEntryDialog(@NonNull Context context, DrataNoItemsHost activity, SalesDocItem giftItem, Long docId, Offer unit, int index,
                              Order2 currencyForm) {
        super(context);
        this.context = context;
        this.orderDocument = activity;
        this.existingItem = giftItem;
        // A non-null giftItem switches to edit mode and preselects its product unit. Edit mode
        // hides save-and-new and makes the balance and duplicate checks allow for the item itself.
        if(giftItem != null){
            isEditing = true;
            this.selectedProduct=giftItem.getProductUnit();
        }
        this.docId = docId;
        this.itemIndex = index;
        // The product list and channel are captured once here and used later for the adapter, the
        // unit label and the sale-item lookups.
        this.productList = activity.getItemsHolder(docId).getProductCatalog().getProducts();
        this.channel = orderDocument.getItemsHolder(docId).getDocHeader().getChannel();

        dataService = ServiceLocator.getStockService();
        productService=  ServiceLocator.getSalesService();

        // Looked up once by a fixed key and code, then stamped on every item built in saveItem.
        itemType = ServiceLocator.getStockService().findAddress("ITEM_TYPE", "1");
        this.unit=unit;
        currencyFormat = currencyForm;
    }

    /**
     * Saves item and closes dialog.
     */
    private void confirmAndClose() {
        // Clearing addAnother sends addOrUpdateItem down the branch that dismisses the dialog.
        addAnother = false;
        saveItem();
    }

    /**
     * Sets up button click listeners.
     */
    private void bindButtons() {

        saveButton.setOnClickListener(this::onSaveClick);
        saveAndNewButton.setOnClickListener(this::onSaveAndNewClick);
        // Save-and-new is hidden in edit mode because the addAnother branch of addOrUpdateItem
        // always appends. It would add a new row instead of replacing the edited one.
        if (isEditing) {
            saveAndNewButton.setVisibility(View.GONE);
        } else {
            saveAndNewButton.setVisibility(View.VISIBLE);

        }
    }


    /**
     * Populates value field for editing.
     */
    private void fillAmountField() {
        if (isEditing) {
            // Only edit mode fills the currency field. In add mode it stays empty, so saveItem
            // passes a null value to createItem.
            amountLayout.getEditText().setText(existingItem.getCurrencyValue());
        }
    }


    /**
     * Sets up product autocomplete field.
     */
    private void setupProductInput() {
        productField.setAutoCompleteDelay(1000);
        productAdapter = createProductAdapter(context, R.layout.drop_down_list_item, productList);

        if (selectedProduct != null) {
            productField.setText( selectedProduct.getProduct().getName());
        }

        productField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Emptying the text notifies subclasses through onProductCleared but does not
                // reset selectedProduct. The previous selection stays in effect until another
                // product is picked.
                if (s.length() == 0) {
                    onProductCleared();
                }
            }
        });

        productField.setOnClickListener(this::onProductClick);
        productField.setOnItemClickListener(this::onProductSelected);
        productField.setAdapter(productAdapter);
        if (!isEditing) {
            focusProductInput();

        }
    }


    /**
     * Sets initial amount value based on order total.
     */
    private void fillValueField() {
        // Edit mode shows the item's current amount. Add mode proposes the host's remaining total
        // for docId, which is also the most hasEnoughBalance accepts.
        if (isEditing) {
            amountField.setText( existingItem.getAmount().toString());
        } else {
            amountField.setText( orderDocument.getTotal(docId).toString());
        }
    }

    /**
     * Adds or updates the item in order.
     */
    private void addOrUpdateItem(SalesDocItem item) {
        // Save-and-new appends with row number size+1. For example, with three items the new row
        // number is 4 and the adapter is told about position 3. The dialog then stays open and is
        // reset for the next product.
        if (addAnother) {
            item.setRowNumber(orderDocument.getItemsHolder(docId).getItems().size() +1 );
            orderDocument.getItemsHolder(docId).getItems().add(item);
            orderDocument.getAdapter().notifyItemInserted(orderDocument.getItemsHolder(docId).getItems().size() - 1);
            resetAfterAdd();
            focusProductInput();
        } else {
            // Editing replaces the entry at itemIndex in place and keeps the old row number.
            // itemIndex must therefore still point at the edited item in the host list.
            if (existingItem != null) {
                orderDocument.getItemsHolder(docId).getItems().remove(itemIndex);
                item.setRowNumber(existingItem.getRowNumber());
                orderDocument.getItemsHolder(docId).getItems().add(itemIndex, item);
                orderDocument.getAdapter().notifyItemChanged(itemIndex);
            } else {
                item.setRowNumber(orderDocument.getItemsHolder(docId).getItems().size()+1);
                orderDocument.getItemsHolder(docId).getItems().add(item);
                orderDocument.getAdapter().notifyItemInserted(orderDocument.getItemsHolder(docId).getItems().size() - 1);
            }
            dismiss();
        }
        // The host view is refreshed on every path, including after dismiss.
        orderDocument.refreshView();
    }

    /**
     * Focuses the product input field.
     */
    private void focusProductInput() {
        // Clearing focus first makes requestFocus take effect even if the field already had focus.
        // The keyboard and dropdown open 200 ms later through the field's postDelayed.
        productField.clearFocus();
        productField.requestFocus();
        productField.postDelayed(this::showProductDropDown, 200);
    }

    /**
     * Checks for duplicate products in order.
     */
    private boolean checkDuplicateItems(List<SalesDocItem> items) {
        // Deleted items are skipped. The first remaining item with the same product-unit id shows
        // a dialog and makes the method return false. In edit mode, the row with the edited item's
        // row number is skipped, so the item is not reported as its own duplicate. If the edited
        // item is itself marked deleted, nothing is reported.
        for (SalesDocItem item : items) {
            if (item.isDeleted()) {
                continue;
            }
            if ((existingItem == null || !existingItem.isDeleted()) &&
                    item.getProductUnit().getId().equals(selectedProduct.getId())) {

                if (existingItem != null && existingItem.getRowNumber().equals(item.getRowNumber())) {
                    continue;
                }

                // The localized text gets a second line where String.format fills in the product
                // code and name.
                String message = context.getString(R.string.duplicate_sale_item_message) + "\n %s-%s";
                UiHelper.showSimpleMessageDialog(context, R.string.duplicate, String.format(message,
                        item.getProductUnit().getProduct().getCode(), item.getProductUnit().getProduct().getName()));
                return false;
            }
        }
        return true;
    }

    /**
     * Validates the selected product and that the quantity is non-zero and within limits.
     */
    private boolean validateQuantity(Double quantity) {

        // Checks run in order and stop at the first failure, each with its own dialog: product
        // chosen, quantity present and non-zero, enough balance, no duplicate.
        if (selectedProduct == null ||  selectedProduct.getProduct() == null) {
            UiHelper.showErrorDialog(context, R.string.duplicate, R.string.invalid_sale_item_message);
            return false;
        }

        // Text that saveItem could not parse arrives here as null and gets the same message as
        // zero.
        if (quantity == null || quantity == 0.0) {
            UiHelper.showErrorDialog(context,R.string.duplicate, getValueErrorMessageId());
            return false;
        }



        if (!hasEnoughBalance(docId, quantity)) {
            UiHelper.showErrorDialog(context,R.string.duplicate, R.string.error_amount_exceeds_total);
            return false;
        }
        return checkDuplicateItems(orderDocument.getItemsHolder(docId).getItems());
    }

    /**
     * Checks if item does not exceed order total.
     */
    private boolean hasEnoughBalance(Long docId, Double quantity) {
        // Add mode requires the remaining total minus the quantity to stay at or above zero; a
        // total of 100 allows up to 100. Edit mode first adds back the item's current amount,
        // since that amount is freed on replacement. A total of 100 with an item of 40 allows up
        // to 140.
        if (existingItem == null) {
            return orderDocument.getTotal(docId) - quantity >= 0;
        } else {
            return (orderDocument.getTotal(docId) + existingItem.getAmount()) - quantity >= 0;
        }
    }

    /**
     * Shows product dropdown with keyboard.
     */
    private void showProductDropDown() {
        if (context != null) {
            // Shows the keyboard with no flags, then forces the suggestion list open even before
            // anything is typed.
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(productField, 0);
            productField.showDropDown();
        }
    }

    /**
     * Shows keyboard for secondary field.
     */
    private void showSecondaryInput() {
        if (context != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(secondaryField, 0);
        }
    }

    /**
     * Subclass hooks: createProductAdapter builds the adapter for the catalog, and setProductList
     * gets the catalog after setContentView. getValueErrorMessageId names the message for a
     * missing or zero quantity. createItem builds the item from the unit, the quantity and the
     * currency text, which may be null.
     */
    protected abstract SuggestionAdapter createProductAdapter(Context context, int resourceId, List<Product2> list);

    protected abstract void setProductList(List<Product2> list);

    protected abstract int getValueErrorMessageId();

    protected abstract SalesDocItem createItem(ProductUnit item, Double quantity, String value);

    /**
     * Handles save button click.
     */
    private void onSaveClick(View view) {
        confirmAndClose();
    }

    /**
     * Handles save-and-add-another click.
     */
    private void onSaveAndNewClick(View view) {
        saveAndAddAnother();
    }

    /**
     * Displays product dropdown on text click.
     */
    private void onProductClick(View view) {
        productField.showDropDown();
    }

    /**
     * Looks up the sale item for the chosen product and moves focus to the amount field when it changed.
     */
    private void onProductSelected(AdapterView<?> parent, View view, int position, long id) {
        // Computed before the lookup below overwrites selectedProduct. It is true when nothing was
        // selected yet or the picked product's id differs.
        boolean changed = selectedProduct == null || !selectedProduct.getProduct().getId()
                .equals(((Product2) parent.getItemAtPosition(position)).getId());
        Product2 saleItem = (Product2) parent.getItemAtPosition(position);
        try {
            // Looks up the sale item for the product on this document's channel. A
            // BusinessException leaves selectedProduct null, which validateQuantity later reports
            // as an invalid item.
            selectedProduct = productService
                    .findSaleItemOrNullForProduct(saleItem.getId(), channel.getId());
        } catch (BusinessException e) {
            selectedProduct = null;
        }
        // Only a real change moves focus to the amount field and reruns onPostSetup, so picking
        // the same product again keeps the user's place.
        if (changed) {
            amountField.requestFocus();
            onPostSetup();
        }
    }

    /**
     * Resets fields after adding item.
     */
    private void resetAfterAdd() {
        amountField.getText().clear();
        amountLayout.getEditText().getText().clear();
        // The toast casts context to Activity, so this dialog must be built with an Activity
        // context for save-and-new to work.
        UiHelper.showToastWithDuration((Activity) context,
                context.getString(R.string.done), Toast.LENGTH_SHORT);
        productField.setText(DrataNoConstants.DEFAULT_TEXT);
        // Proposes the new remaining total, which already reflects the item just added.
        amountField.setText(orderDocument.getTotal(docId).toString());
    }

    /**
     * Validates and saves item.
     */
    private void saveItem() {
        // Text that AppUtils.isNumeric rejects becomes null instead of reaching parseDouble, and
        // validateQuantity then rejects it.
        Double quantity = AppUtils.isNumeric(amountField.getText().toString())
                ? Double.parseDouble(amountField.getText().toString())
                : null;

        if (!validateQuantity(quantity)) {
            return;
        }

        String amount = null;
        // The currency text is passed only when the field holds text; an empty field gives null.
        if (amountLayout.getEditText().length() != 0) {
            amount = ((DmCurrencyEditText) amountLayout.getEditText()).getCurrencyText();
        }

        SalesDocItem item = createItem(selectedProduct, quantity, amount);

        // An edited item that already has an offer keeps its offer, extra id, header and enabled
        // flag. A new item, or one without an offer, gets this dialog's offer and the current
        // document header. It takes the header's enabled flag only when that flag is set.
        if (existingItem != null && existingItem.getOffer()!=null) {
            item.setOffer(existingItem.getOffer());
            item.setOfferExtraId(existingItem.getOfferExtraId());
            item.setDocHeader(existingItem.getDocHeader());
            item.setItemType( itemType);
            item.setEnabled(existingItem.getEnabled());

        } else {
            item.setOffer(unit);
            item.setOfferExtraId((double) unit.getExtraId() );
            item.setDocHeader(orderDocument.getItemsHolder(docId).getDocHeader());
            item.setItemType( itemType);
            if (orderDocument.getItemsHolder(docId).getDocHeader().isEnabled() != null) {
                item.setEnabled( orderDocument.getItemsHolder(docId).getDocHeader().isEnabled());
            }
        }
        addOrUpdateItem(item);
    }

    /**
     * Saves and prepares for another item entry.
     */
    private void saveAndAddAnother() {
        // Setting addAnother keeps the dialog open after a successful save.
        addAnother = true;
        saveItem();
    }

    /**
     * Subclass hook, run at the end of onCreate's setup and again each time a different product is
     * picked; empty by default.
     */
    protected void onPostSetup() {
    }

    /**
     * Same focus-then-delay sequence as for the product field, but only the keyboard is shown for
     * the secondary field, with no dropdown.
     */
    protected void focusSecondaryInput() {
        secondaryField.clearFocus();
        secondaryField.requestFocus();
        secondaryField.postDelayed(this::showSecondaryInput, 200);
    }

    /**
     * Called when the product field is emptied; the base version does nothing.
     */
    protected void onProductCleared() {
    }

    /**
     * Called once from onCreate, before setContentView, so subclasses can add their views to the
     * container.
     */
    protected void onAddExtraViews(LinearLayout extraContainer) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android needs requestWindowFeature before setContentView. The window is anchored to the
        // top and resizes when the keyboard opens.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        getWindow().getAttributes().gravity = Gravity.TOP;

        LayoutInflater inflater = LayoutInflater.from(context);
        contentView = inflater.inflate(R.layout.gift_item_dialog, null);
        productField = contentView.findViewById(R.id.autoCompleteKala);
        saveButton = contentView.findViewById(R.id.doneButton);
        saveAndNewButton = contentView.findViewById(R.id.fzkButton);
        extraContainer = contentView.findViewById(R.id.extraContainer);
        secondaryField = contentView.findViewById(R.id.autoCompleteBuy);
        infoLabel = contentView.findViewById(R.id.infoLabel);
        amountField = contentView.findViewById(R.id.bAmount);
        unitLabel = contentView.findViewById(R.id.kalaVahed);
        amountLayout = contentView.findViewById(R.id.valueLayout);
        DmCurrencyEditText valueText = (DmCurrencyEditText)  amountLayout.getEditText();
        // Precision comes from the currency formatter's priority and is set before fillAmountField
        // writes text into the field.
        valueText.setCurrencyPrecision(currencyFormat.getPriority());
        unitLabel.setText(channel.getName());



        // setupProductInput uses the productList captured by the constructor, and the fill methods
        // depend on isEditing and existingItem. setProductList receives the catalog only after
        // setContentView.
        setupProductInput();
        bindButtons();
        fillValueField();
        fillAmountField();
        onPostSetup();
        onAddExtraViews(extraContainer);
        setContentView(contentView);
        setProductList(productList);


    }
}
