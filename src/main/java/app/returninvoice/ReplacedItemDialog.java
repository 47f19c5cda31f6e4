/*
 * Runs a dialog for adding or editing one replacement item on a return invoice. The user picks a
 * line of the original document, a sale fetched from the sales service, one of its variants,
 * optionally a pending record with its stock, then a quantity and an optional price. The fields
 * share state in sourceDocument, selectedVariant, selectedProduct and originalLine, and picking a
 * different sale resets the variant and rebuilds the dependent fields. Confirming validates that
 * state, builds a new item, rejects duplicates and runs the vehicle check. It then either updates
 * the edited item in place or appends it to the chosen line's lots or to the document's payments
 * list. In read-only mode confirming only checks the price against the item's amounts and submits
 * it through the host.
 */
package app.returninvoice;

import app.model2.Document4;
import app.model2.DocumentRecord;
import app.model2.FormSection;
import app.model2.Product2;
import app.model2.ProductUnit;
import app.model2.ReturnInvoiceData;
import app.model2.ReturnInvoiceItemData;
import app.model2.ReturnInvoiceReplacedItemData;
import app.model2.DrataNoItem;

import app.order.cache.OrderPolicyCache;

import app.norrilia.DrataNoHost;

import app.ui.vehicle.VehicleQuantityFormatter;

import app.ui.numeric.SpinnerAdapter2;

import app.service.SalesService;

import app.sales.ServiceLocator;

import app.state.ReadinessChecks;

import app.ui.helpers.UiHelper;

import app.util.AppUtils;

import app.distribution.query.ProductUnits;

import app.pricing2.StockAllocator;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.textfield.TextInputLayout;
import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.cl.http.rest.RestServiceController;
import com.sg.norsalor.ui.components.DmAutoCompleteTextView;
import com.sg.norsalor.ui.components.DmCurrencyEditText;
import com.sg.norsalor.ui.dratano.AutoCompleteAdapter;
import com.sg.norsalor.ui.dratano.BaseDrataNoItemAdapter;
import com.sg.norsalor.ui.dratano.BulkDrataNoAdapter;
import com.sg.norsalor.ui.salesdoceditor.common.DrataNoActivity;
import com.sg.norsalor.ui.salesdoceditor.ri.ReturnInvoiceItemHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ReplacedItemDialog extends DialogFragment
        implements AutoCompleteAdapter.ItemResolver {

    /**
     * Passed unchanged to the bulk adapter, to StockAllocator.buildLine and to the vehicle check
     * dialog.
     */
    private OrderPolicyCache callback;
    /**
     * Original document line the new item is attached to; when set, new items go into its lots and
     * duplicates are checked there.
     */
    private ReturnInvoiceItemData originalLine;

    /**
     * Host activity seen as DrataNoHost, assigned in onAttach; it supplies both the original and
     * the current document, so no setup method may run before attach.
     */
    private DrataNoHost listener;

    /**
     * The same host seen as DrataNoActivity; used to submit read-only price changes and to load
     * error strings.
     */
    private DrataNoActivity activity;

    private Spinner variantSpinner;

    /**
     * Refreshed when the dialog closes after a save and notified after a read-only submit.
     */
    private AlternativeReturnCallbacks presenter;

    /**
     * Picks a pending record of the chosen sale; only wired when that sale has listable records.
     */
    protected DmAutoCompleteTextView itemField;

    /**
     * Picks the sale (Product2) whose variants and pending records fill the other fields.
     */
    private DmAutoCompleteTextView customerField;

    /**
     * Picks the original document line; its positions index into selectableItems.
     */
    private DmAutoCompleteTextView documentField;

    private View rootView;

    private AutoCompleteAdapter suggestAdapter;

    /**
     * Fetches the chosen sale remotely and lists its pending records, both here and again on
     * confirm.
     */
    private SalesService documentService = ServiceLocator.getSalesService();

    /**
     * Quantity input; confirm requires it to be non-empty.
     */
    private TextInputLayout amountLayout;

    /**
     * Price input, bound in setupInvoiceInfo; empty text means no price on add and "0" in
     * read-only mode.
     */
    private TextInputLayout priceLayout;

    /**
     * Item being edited; null when adding, which also keeps editing false.
     */
    private ReturnInvoiceReplacedItemData returnItem;

    /**
     * Taxable lines of the original document, rebuilt with each document adapter so a list
     * position maps to the same line.
     */
    private List<ReturnInvoiceItemData> selectableItems;

    private ProductUnit selectedVariant;

    private BaseDrataNoItemAdapter itemAdapter;

    private ItemSpinnerAdapter documentAdapter;

    private Product2 sourceDocument;

    /**
     * Chosen pending record; cleared when the user empties the record field, and required on
     * confirm whenever the sale has pending records.
     */
    private DocumentRecord selectedProduct;

    private Button confirmButton;

    /**
     * True only when the editing constructor got a non-null item; decides between in-place update
     * and append.
     */
    private boolean editing = false;

    /**
     * When true, confirm only validates and submits the price, and disableEditing locks the other
     * inputs.
     */
    protected boolean readOnly = false;

    /**
     * Add mode: no item, no preselected line, sale, variant or record.
     */
    public ReplacedItemDialog(AlternativeReturnCallbacks presenter, OrderPolicyCache callback) {
        this.presenter = presenter;
        this.callback = callback;
    }

    /**
     * Edit mode preloads line, variant, sale and record from the given item; a null item leaves
     * the dialog in add mode. The item's variant must be non-null, since its product is read here.
     */
    public ReplacedItemDialog(AlternativeReturnCallbacks presenter, ReturnInvoiceReplacedItemData drataNoItem, boolean isReadOnly, OrderPolicyCache callback) {
        this.presenter = presenter;
        this.readOnly = isReadOnly;

        if (drataNoItem != null) {
            this.editing = true;
            this.returnItem = drataNoItem;
            this.originalLine = drataNoItem.getReplacementData();
            this.selectedVariant = drataNoItem.getVariant();
            this.sourceDocument = drataNoItem.getVariant().getProduct();
            this.selectedProduct = drataNoItem.getRecord();
        }
        this.callback = callback;
    }

    /**
     * Builds the line adapter from the original document's items; every item must be a
     * ReturnInvoiceItemData, since each one is cast, and only taxable lines are kept.
     */
    private ItemSpinnerAdapter createDocumentAdapter() {
        selectableItems = new ArrayList<>();
        for (DrataNoItem item : listener.getOriginalDocument().getDrataNoItems()) {
            ReturnInvoiceItemData riItemData = (ReturnInvoiceItemData) item;
            if (riItemData.isTaxable()) {
                selectableItems.add(riItemData);
            }
        }
        return new ItemSpinnerAdapter(activity, 0, selectableItems);
    }

    /**
     * Refreshes the presenter's list before dismissing so it shows the added or changed item.
     */
    private void closeDialog() {
        presenter.refreshList();
        getDialog().dismiss();
    }

    /**
     * Reads the inputs into a new item: price stays null when its field is empty and quantity
     * stays null when the text is not numeric, e.g. "2.5" gives 2.5 and "x" gives null. The
     * original line is not set here; confirmReturn attaches it.
     */
    private ReturnInvoiceReplacedItemData buildReturnItem() {
        String returnAmount = null;
        if (priceLayout.getEditText().length() != 0)
            returnAmount = ((DmCurrencyEditText) priceLayout.getEditText()).getCurrencyText();
        Double quantity = null;
        if (AppUtils.isNumeric(amountLayout.getEditText().getText().toString()))
            quantity = Double.parseDouble(amountLayout.getEditText().getText().toString());
        ReturnInvoiceReplacedItemData drataNoItem = new ReturnInvoiceReplacedItemData();
        drataNoItem.setVariant(selectedVariant);
        drataNoItem.setQuantity(quantity);
        drataNoItem.setReplacementText(returnAmount);
        drataNoItem.setRecord(selectedProduct);
        return drataNoItem;
    }

    /**
     * Listener handed to the vehicle check dialog, so an item that does not pass the check at once
     * can still be applied and the dialog closed when that dialog invokes it.
     */
    private DialogInterface.OnClickListener createSaveListener(final ReturnInvoiceReplacedItemData drataNoItem) {
        return new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                applyReturnItem(drataNoItem);
                closeDialog();
            }
        };
    }

    private List<String> toVariantNames(final List<ProductUnit> variants) {
        List<String> items = new ArrayList<>();
        for (ProductUnit variant : variants) {
            items.add(variant.getName());
        }
        return items;
    }

    private void showItemDropDown(View v) {
        itemField.showDropDown();
    }

    /**
     * In edit mode only variant, quantity and price text are copied onto the existing item; its
     * record and original line stay as they were.
     */
    private void applyReturnItem(ReturnInvoiceReplacedItemData drataNoItem) {
        if (editing) {
            returnItem.setVariant(drataNoItem.getVariant());
            returnItem.setQuantity(drataNoItem.getQuantity());
            returnItem.setReplacementText(drataNoItem.getReplacementText());
        } else {
            addToReturnList(drataNoItem);
        }
    }

    /**
     * Sets the new price first and restores the previous text if the host's submit is cancelled;
     * on confirmation the presenter is notified and the dialog dismissed without refreshList.
     */
    private void saveItem(String value) {
        final String oldValue = returnItem.getReplacementText();
        returnItem.setReplacementText(value);
        activity.submitDrataNo(new RestServiceController.ConfirmCallback() {
            @Override
            public void onCancel() {
                returnItem.setReplacementText(oldValue);
            }

            @Override
            public void onConfirm() {
                notifyItemSaved();
                dismiss();
            }
        });
    }

    /**
     * Bound after the other setup steps, so the click handler always finds its fields assigned.
     */
    private void bindConfirmButton() {
        confirmButton = rootView.findViewById(R.id.btn_ok);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmReturn();
            }
        });
    }

    /**
     * Only the line, sale, variant and quantity inputs are disabled; the price field and the
     * record field stay editable, since read-only confirm reads the price.
     */
    private void disableEditing() {
        if (readOnly) {
            documentField.setEnabled(false);
            customerField.setEnabled(false);
            variantSpinner.setEnabled(false);
            amountLayout.setEnabled(false);
        }
    }

    /**
     * The return header is shown only when the user may enter prices manually. Totals appear only when editing
     * an item that has both a return and a replacement amount.
     */
    private void setupInvoiceInfo() {
        boolean canEnterPrice = ReadinessChecks.canEnterPriceManually();
        View returnHeader = rootView.findViewById(R.id.layout_return_header);
        View brutoLayout = rootView.findViewById(R.id.layout_brutto);
        // The price field is bound here, not in setupAmountField, so confirmReturn and
        // buildReturnItem depend on this method having run.
        priceLayout = rootView.findViewById(R.id.replacedItemDialog_amountTxt);
        DmCurrencyEditText priceEditText = (DmCurrencyEditText) priceLayout.getEditText();
        // Decimal places of the price input follow the original document's currency.
        priceEditText.setCurrencyPrecision(listener.getOriginalDocument().getCurrency()
                .getPrecision());
        TextView returnAmount = rootView.findViewById(R.id.return_amount_textview);
        TextView replacementAmount = rootView.findViewById(R.id.replacement_amount_textview);
        if (canEnterPrice) {
            returnHeader.setVisibility(View.VISIBLE);
            if (editing) {
                priceLayout.getEditText().setText(String.valueOf(returnItem.getReplacementText() != null ? returnItem.getReplacementText() : ""));
                if (returnItem.getReturnAmount() != null && returnItem.getReplacementAmount() != null) {
                    brutoLayout.setVisibility(View.VISIBLE);
                    replacementAmount.setText(AppUtils.formatDecimal(returnItem.getReplacementAmount().toString()));
                    returnAmount.setText(AppUtils.formatDecimal(returnItem.getReturnAmount().toString()));
                } else {
                    brutoLayout.setVisibility(View.GONE);
                }
            } else {
                brutoLayout.setVisibility(View.GONE);
            }
        } else {
            returnHeader.setVisibility(View.GONE);
        }
    }

    /**
     * Wires the sale field; it runs again whenever a different sale is picked, rebuilding the
     * adapter with the current returnItem and editing state.
     */
    private void setupItemField() {
        customerField = rootView.findViewById(R.id.table_autocomplete_item);
        customerField.setAutoCompleteDelay(1000);
        try {
            Document4 paymentData = ((ReturnInvoiceData) listener.getDocument()).getPayment();
            FormSection shipmentData = ((ReturnInvoiceData) listener.getDocument()).getShipment();
            // The adapter receives the current document's collected items plus the payment and
            // shipment ids, each null when that part is absent.
            itemAdapter = new BulkDrataNoAdapter(getActivity(), R.layout.dropdown_item, ReturnInvoiceItemHelper.collectItems(listener.getDocument().getDrataNoItems()),
                    callback, returnItem, paymentData != null ? paymentData.getId() : null,
                    shipmentData != null ? shipmentData.getId() : null, editing);
        } catch (BusinessException e) {
            // On failure itemAdapter keeps its earlier value, which is null on the first call.
            e.printStackTrace();
        }
        if (sourceDocument != null) {
            customerField.setText(sourceDocument.getName());
        }
        customerField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customerField.showDropDown();
            }
        });
        customerField.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Compared before sourceDocument is replaced by the fetched sale, so re-picking
                // the same sale leaves variant and record fields untouched.
                boolean isTheSame = sourceDocument != null && sourceDocument.getId().equals(((Product2) adapterView.getItemAtPosition(position)).getId());
                Product2 next = (Product2) adapterView.getItemAtPosition(position);
                try {
                    // The fetched sale, not the list entry, becomes sourceDocument, since its
                    // attributes feed the variant spinner.
                    sourceDocument = documentService.fetchSaleRemote(next.getId(), true);
                } catch (BusinessException e) {
                    UiHelper.showExceptionDialog(getActivity(), R.string.cannot_fetch_sale, e);
                }
                if (!isTheSame) {
                    // Clearing the variant makes setupVariantSpinner default to the new sale's
                    // first attribute.
                    selectedVariant = null;
                    setupItemField();
                    setupVariantSpinner();
                    // With the feature enabled the record field is rebuilt for the new sale;
                    // otherwise focus jumps straight to quantity.
                    if (app.ui.helpers.AppUtils.isFeatureFourEnabled())
                        setupProductField();
                    else
                        amountLayout.getEditText().requestFocus();
                }
            }
        });
        customerField.setAdapter(itemAdapter);
        // New items start at the sale field; edits start at quantity, as setupAmountField
        // requests.
        if (!editing)
            customerField.requestFocus();
    }

    private void setupProductField() {
        itemField = rootView.findViewById(R.id.table_autocomplete_product);
        List<DocumentRecord> allItems = new ArrayList<>();
        final List<DocumentRecord> products = new ArrayList<>();
        HashMap<Long, String> vehicleQuantities = null;
        // Without a sale the record field is found but gets no adapter or listeners.
        if (sourceDocument == null) return;
        List<DocumentRecord> items = documentService.listPendingItems(sourceDocument.getId());
        allItems.addAll(items);

        // In strict mode only records with positive stock are listed, each with its formatted
        // quantity. A record whose resolveLine returns null is skipped.
        if (!VehicleQuantityFormatter.isVehicleCheckWarningOnly()) {
            vehicleQuantities = new HashMap<>();
            for (DocumentRecord item : allItems) {
                ProductUnits lineResult = resolveLine(item);
                if (lineResult != null && lineResult.getRoundedAmount() > 0) {
                    products.add(item);
                    vehicleQuantities.put(item.getId(), VehicleQuantityFormatter.formatQuantityWithoutPrefix(lineResult));
                }
            }
        } else {
            // list positive stock first, then negative, then zero or unknown
            List<DocumentRecord> positiveGroup = new ArrayList<>();
            List<DocumentRecord> negativeGroup = new ArrayList<>();
            List<DocumentRecord> zeroGroup = new ArrayList<>();

            for (DocumentRecord item : allItems) {
                ProductUnits lineResult = resolveLine(item);
                if (lineResult != null) {
                    Double availableQty = lineResult.getRoundedAmount();
                    // A null or 0.0 amount puts the record in the zero group. Example: amounts 5,
                    // -2, 0 and a failed lookup give the order 5, -2, 0, failed; each group keeps
                    // the pending list's order.
                    if (availableQty != null && !availableQty.equals(0.0)) {
                        if (availableQty > 0) {
                            positiveGroup.add(item);
                        } else {
                            negativeGroup.add(item);
                        }
                    } else {
                        zeroGroup.add(item);
                    }
                } else {
                    zeroGroup.add(item);
                }
            }

            products.addAll(positiveGroup);
            products.addAll(negativeGroup);
            products.addAll(zeroGroup);
        }
        // With no listable records the field is cleared and disabled and input moves to quantity.
        if (products.isEmpty()) {
            itemField.getEditableText().clear();
            itemField.setEnabled(false);
            amountLayout.getEditText().requestFocus();
        } else {
            itemField.setAutoCompleteDelay(1000);
            if (!editing)
                UiHelper.showDropdown(getActivity(), itemField);
            if (selectedProduct != null)
                itemField.setText(selectedProduct.getAutoCompleteText());
            // Only an emptied field drops the chosen record; editing the text to something else
            // keeps it.
            itemField.addTextChangedListener(new TextWatcher() {

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (s.length() == 0) {
                        selectedProduct = null;
                    }
                }
            });
            itemField.setOnClickListener(this::showItemDropDown);
            itemField.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    DocumentRecord nextProduct = (DocumentRecord) adapterView.getItemAtPosition(position);

                    // Re-picking the same record keeps focus where it is; a different record moves
                    // focus to quantity.
                    if (selectedProduct != null && selectedProduct.getId().equals(nextProduct.getId())) {
                        selectedProduct = nextProduct;
                    } else {
                        selectedProduct = nextProduct;
                        amountLayout.getEditText().requestFocus();
                    }
                }
            });
            // In warning-only mode vehicleQuantities is still null here; the adapter calls back
            // into resolveLine through this dialog.
            suggestAdapter = new AutoCompleteAdapter(getActivity(), products, vehicleQuantities, this);
            itemField.setAdapter(suggestAdapter);
        }
    }

    /**
     * Fills the variant spinner from the sale's attributes and selects the current variant.
     */
    private void setupVariantSpinner() {
        variantSpinner = rootView.findViewById(R.id.variants_spinner);
        if (sourceDocument == null) return;
        final List<ProductUnit> variants = sourceDocument.getAttributes();

        for (ProductUnit variant : variants) {
            // Each variant gets its sale as product, which validateItem's error text and the line
            // field's display name read.
            variant.setProduct(sourceDocument);
        }
        ArrayAdapter<String> optionsAdapter = new SpinnerAdapter2<>(getActivity(),
                R.layout.spinner_item2, toVariantNames(variants));
        optionsAdapter.setDropDownViewResource(R.layout.spinner_item2);
        variantSpinner.setAdapter(optionsAdapter);

        variantSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Spinner positions match variants because the name list is built from it in the
                // same order.
                selectedVariant = variants.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Falls back to the sale's first attribute when no variant is chosen yet.
        if ((sourceDocument != null && selectedVariant == null))
            selectedVariant = sourceDocument.getFirstAttribute();
        if (selectedVariant != null || returnItem != null)
            for (int ii = 0; ii < variants.size(); ii++) {
                // Selects the spinner row whose id matches the chosen variant.
                if (variants.get(ii).getId().equals(selectedVariant.getId())) {
                    variantSpinner.setSelection(ii, true);
                    break;
                }
            }
    }

    /**
     * Wires the original-line field; it runs again whenever a different line is picked.
     */
    private void setupDocumentField() {
        documentField = rootView.findViewById(R.id.originalDocuments);
        documentField.setAutoCompleteDelay(1000);
        documentAdapter = createDocumentAdapter();

        if (originalLine != null) {
            // Shows the line's product name, followed by the record's text in parentheses when the
            // line has a record.
            String displayName = originalLine.getVariant().getProduct().getName();
            if (originalLine.getRecord() != null)
                displayName += " (" + originalLine.getRecord().getAutoCompleteText() + ")";
            documentField.setText(displayName);
        }

        documentField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                documentField.showDropDown();
            }
        });
        documentField.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // A change counts when no line was chosen, the previous line has no id, or the ids
                // differ.
                boolean selectedChange = originalLine == null ||
                        originalLine.getId() == null ||
                        !originalLine.getId().equals(((ReturnInvoiceItemData) adapterView.getItemAtPosition(position)).getId());
                originalLine = selectableItems.get(position);
                if (selectedChange) {
                    // Re-running setup refreshes the shown text and adapter, then focus moves on
                    // to the sale field.
                    setupDocumentField();
                    focusItemField();
                }
            }
        });
        documentField.setAdapter(documentAdapter);
            if (!editing)
                documentField.requestFocus();

        // getDialog() already exists here because onCreateDialog runs before onCreateView; in add
        // mode the line field gets focus and its dropdown once the dialog shows.
        getDialog().setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                if (!editing)
                    focusDocumentField();
            }
        });
    }

    /**
     * Read-only mode checks the price and submits; otherwise it checks sale, variant, record and
     * quantity, builds the item, rejects duplicates and runs the vehicle check.
     */
    private void confirmReturn() {
        if (readOnly) {
            String returnAmount = "0";
            if (priceLayout.getEditText().length() != 0)
                returnAmount = ((DmCurrencyEditText) priceLayout.getEditText()).getCurrencyText();

            if (returnItem != null && returnItem.isReplaced()) {
                // For a replaced item the price must be numeric, at most the return amount and at
                // least the replacement amount. Example: return 100, replacement 40: 120 and 30
                // are rejected, 60 is submitted.
                if ((returnItem.getReturnAmount() != null && (!AppUtils.isNumeric(returnAmount) || Double.valueOf(returnAmount) > returnItem.getReturnAmount()))
                        || (returnItem.getReplacementAmount() != null && Double.valueOf(returnAmount) < returnItem.getReplacementAmount())) {
                    // The message receives the replacement amount first, then the return amount; a
                    // missing amount becomes an empty string.
                    String message = String.format(getString(R.string.return_amount_exceeded),
                            returnItem.getReplacementAmount() != null ? AppUtils.formatDecimal(returnItem.getReplacementAmount().toString()) : "",
                            returnItem.getReturnAmount() != null ? AppUtils.formatDecimal(returnItem.getReturnAmount().toString()) : "");
                    UiHelper.showSimpleMessageDialog(getActivity(), R.string.warning, message);
                    return;
                }
            }
            saveItem(returnAmount);
            return;
        }

        // Continues when the sale field is missing or has text; any other case falls through to
        // the error at the end.
        if (this.customerField == null || !this.customerField.getText().toString().isEmpty()) {
            if (sourceDocument != null && selectedVariant != null) {

                if (sourceDocument != null) {
                    // A record is mandatory only when the chosen sale has pending records.
                    List<DocumentRecord> allItems = documentService.listPendingItems(sourceDocument.getId());
                    if (allItems != null && !allItems.isEmpty()) {
                        if (selectedProduct == null) {
                            UiHelper.showErrorDialog(getActivity(),
                                    R.string.error_message,
                                    R.string.invalid_document_with_product_selection_error);
                            return;
                        }
                    }
                }

                if (amountLayout.getEditText().getText() == null || amountLayout.getEditText().getText().length() == 0) {
                    UiHelper.showErrorDialog(getActivity(),
                            R.string.error_message, R.string.invalid_document_with_amount_error);
                    return;
                }
                ReturnInvoiceReplacedItemData drataNoItem = buildReturnItem();
                if (originalLine != null) {
                    drataNoItem.setReplacementData(originalLine);
                }
                if (!validateItem(drataNoItem))
                    return;

                // A true result means the item was applied immediately; otherwise the dialog stays
                // open and the save listener decides.
                Boolean resultDialog = saveItemRecord(drataNoItem);
                if (resultDialog != null && resultDialog)
                    closeDialog();
                return;
            }
        }

        // Reached when the sale text is empty or no sale or variant is chosen.
        UiHelper.showErrorDialog(getActivity(),
                R.string.error_message, R.string.invalid_document_with_brutto_document_error);
    }

    /**
     * Appends to the chosen line's lots, or without a line to the original document's payments
     * list, creating either list on first use.
     */
    private void addToReturnList(ReturnInvoiceReplacedItemData riReplaceItem) {

        if (originalLine != null) {
            if (originalLine.getLots() == null) {
                List<ReturnInvoiceReplacedItemData> drataNoItems = new ArrayList<>();
                drataNoItems.add(riReplaceItem);
                originalLine.setLots(drataNoItems);
            } else
                originalLine.getLots().add(riReplaceItem);
        } else if (((ReturnInvoiceData) listener.getOriginalDocument()).getPayments() == null) {
            List<ReturnInvoiceReplacedItemData> drataNoItems = new ArrayList<>();
            drataNoItems.add(riReplaceItem);
            ((ReturnInvoiceData) listener.getOriginalDocument()).setPayments(drataNoItems);
        } else {
            ((ReturnInvoiceData) listener.getOriginalDocument()).getPayments().add(riReplaceItem);
        }
    }

    /**
     * Clearing and re-requesting focus re-triggers focus handling; the keyboard and dropdown wait
     * 200 ms and are skipped once the fragment is detached.
     */
    private void focusItemField() {
        customerField.clearFocus();
        customerField.requestFocus();
        customerField.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(customerField, 0);
                    customerField.showDropDown();
                }
            }
        }, 200);
    }

    /**
     * Same delayed focus, keyboard and dropdown sequence as focusItemField, for the original-line
     * field.
     */
    private void focusDocumentField() {
        documentField.clearFocus();
        documentField.requestFocus();
        documentField.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(documentField, 0);
                    documentField.showDropDown();
                }
            }
        }, 200);
    }

    /**
     * Order matters: setupAmountField must precede setupProductField, which may focus the quantity
     * field, and disableEditing must come last because it uses fields bound by the earlier steps.
     */
    protected void setupViews() {
        setupDocumentField();
        setupItemField();
        setupVariantSpinner();
        setupAmountField();
        setupProductField();
        setupInvoiceInfo();
        bindConfirmButton();
        disableEditing();
    }

    protected void setupAmountField() {
        amountLayout = rootView.findViewById(R.id.replacedItemDialog_amountTxt2);
        // Shows the edited item's quantity as text.
        if (returnItem != null) {
            amountLayout.getEditText().setText(String.valueOf(returnItem.getQuantity()));
        }
        // Edit mode starts on quantity and opens the keyboard after 200 ms if still attached.
        if (editing) {
            amountLayout.getEditText().requestFocus();
            amountLayout.getEditText().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() == null) return;
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(amountLayout.getEditText(), 0);
                }
            }, 200);
        }
    }

    public void showReplaceDialog(FragmentManager fragmentManager) {
        // Shows the dialog under a fixed fragment tag.
        show(fragmentManager, "ReturnInvoiceReplacedItemDialog");
    }

    @Override
    public ProductUnits resolveLine(final DocumentRecord item) {
        try {
            return StockAllocator.buildLine(sourceDocument, ReturnInvoiceItemHelper.collectItems(listener.getDataHolder().getDocument().getDrataNoItems()),
                    editing, returnItem, callback, false, true, item.getId());
        } catch (BusinessException e) {
            return null;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        // Both host views are assigned together, so a host lacking either type fails attach with
        // ClassCastException.
        super.onAttach(activity);
        try {
            // The host must be both a DrataNoHost and a DrataNoActivity.
            listener = (DrataNoHost) activity;
            this.activity = (DrataNoActivity) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement DrataNoListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The dialog window has no title bar; the layout supplies its own header.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are set up right after inflation, then outside taps are ignored and the keyboard
        // starts hidden.
        rootView = inflater.inflate(R.layout.return_replaced_item, container, false);
        setupViews();
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        return rootView;
    }

    /**
     * Returns true only when the vehicle check returns true, in which case the item is applied
     * here; a null or false result returns false and leaves the item unapplied for now.
     */
    public Boolean saveItemRecord(final ReturnInvoiceReplacedItemData drataNoItem) {
        Boolean resultDialog = VehicleQuantityFormatter.showVehicleCheckDialog(drataNoItem, ReturnInvoiceItemHelper.collectItems(listener.getDocument().getDrataNoItems()),
                editing, returnItem, callback, getActivity(), createSaveListener(drataNoItem));
        if (resultDialog!=null && resultDialog.equals(true)) {
            applyReturnItem(drataNoItem);
            return true;
        }
        return false;
    }

    protected boolean validateItem(ReturnInvoiceReplacedItemData item) {

        // a product (with the same lot, if any) may appear only once
        if (item.getReplacementData() != null) {
            if (item.getReplacementData().getLots() != null && !item.getReplacementData().getLots().isEmpty()) {
                for (ReturnInvoiceReplacedItemData drataNoItem : item.getReplacementData().getLots()) {
                    // Two items collide when their variant ids match and both have no record or
                    // both have records with equal ids.
                    if (drataNoItem.getVariant().getId().equals(item.getVariant().getId()) &&
                            ((drataNoItem.getRecord() == null && item.getRecord() == null) || (drataNoItem.getRecord() != null && item.getRecord() != null && drataNoItem.getRecord().getId().equals(item.getRecord().getId())))
                    ) {
                        // While editing, a colliding entry whose variant matches the edited item's
                        // variant is skipped, so the edited item does not collide with itself.
                        if (returnItem != null && (returnItem == null || returnItem.getVariant().getId().equals(drataNoItem.getVariant().getId()))
                        )
                            continue;
                        // The message names the colliding item's product code and name, plus its
                        // record text when it has one.
                        String errorMessage = (drataNoItem.getRecord() != null) ?
                                activity.getString(R.string.cant_add_same_lot_and_product_error) :
                                activity.getString(R.string.cant_add_same_product_error);
                        errorMessage += "\n %s-%s\n%s";
                        UiHelper.showSimpleMessageDialog(
                                activity,
                                R.string.error_message,
                                String.format(errorMessage, drataNoItem.getVariant().getProduct().getCode(), drataNoItem.getVariant().getProduct().getName(), drataNoItem.getRecord() != null ? drataNoItem.getRecord().getAutoCompleteText() : "")
                        );
                        return false;
                    }
                }
            }
        } else {
            // Without an original line, duplicates are looked for in the original document's
            // payments list.
            if (((ReturnInvoiceData) listener.getOriginalDocument()).getPayments() != null)
                for (ReturnInvoiceReplacedItemData drataNoItem : ((ReturnInvoiceData) listener.getOriginalDocument()).getPayments()) {
                    if (drataNoItem.getVariant().getId().equals(item.getVariant().getId()) &&
                            ((drataNoItem.getRecord() == null && item.getRecord() == null) || (drataNoItem.getRecord() != null && item.getRecord() != null && drataNoItem.getRecord().getId().equals(item.getRecord().getId())))
                    ) {
                        if (returnItem != null && (returnItem == null || returnItem.getVariant().getId().equals(drataNoItem.getVariant().getId()))
                        )
                            continue;
                        String errorMessage = (drataNoItem.getRecord() != null) ?
                                activity.getString(R.string.cant_add_same_lot_and_product_error) :
                                activity.getString(R.string.cant_add_same_product_error);
                        errorMessage += "\n %s-%s\n%s";
                        UiHelper.showSimpleMessageDialog(
                                activity,
                                R.string.error_message,
                                String.format(errorMessage, drataNoItem.getVariant().getProduct().getCode(), drataNoItem.getVariant().getProduct().getName(), drataNoItem.getRecord() != null ? drataNoItem.getRecord().getAutoCompleteText() : "")
                        );
                        return false;
                    }
                }
        }
        return true;
    }

    public void notifyItemSaved() {
        // Tells the presenter that the read-only submit was confirmed, passing no item.
        presenter.onItemSelected(null);
    }
}
