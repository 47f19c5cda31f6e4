/*
 * Provides the shared base for a dialog that adds or edits one free-product line; a subclass
 * supplies the layout and the submit step. onCreateView inflates the layout and runs initViews,
 * which wires the product, quantity, unit and optional customer inputs. In edit mode, meaning an
 * original line was passed in, the inventory request is built from that line at once.
 * fillCandidates, called by subclasses with a product, loads customer sales records into the
 * customer autocomplete. Confirm runs validateInput and then submit, and results go back through
 * addItem or refreshParent, which notify the AssignmentSummaryListener and close the dialog.
 */
package app.dialog.freeproduct;

import app.distribution.query.ProductUnits;
import app.inventory.InventoryViewBinder;
import app.inventory.ProductInventoryModel;
import app.model2.AbstractDocument;
import app.model2.OrderData;
import app.model2.OrderItemData;
import app.model2.OrderLine;
import app.model2.Product2;
import app.model2.DocumentRecord;
import app.model2.ProductUnit;
import app.model2.DrataNoItem;
import app.model2.SalesDocument;
import app.orderui.AssignmentSummaryListener;
import app.sales.ServiceLocator;
import app.ui.helpers.AppUtils;
import app.ui.helpers.PelriVoSettings;
import app.ui.helpers.UiHelper;
import app.ui.vehicle.VehicleQuantityFormatter;
import util.NumberUtils;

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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.sg.norsalor.R;
import com.sg.norsalor.ui.components.DmAutoCompleteTextView;
import com.sg.norsalor.ui.dratano.AutoCompleteAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class FreeProductItemDialog extends DialogFragment {
    /**
     * showDialog uses this one tag for every instance, so the fragment manager sees all of these
     * dialogs under the same name.
     */
    private static String dialogTag = "FreeProductPolicyResultItemDialog";

    protected AbstractDocument document;
    public View rootView;

    protected EditText quantityInput;
    protected Spinner unitSpinner;

    protected DmAutoCompleteTextView productInput;
    protected boolean editMode = false;
    protected TextView customerLabel;
    @Nullable
    protected ProductInventoryModel policyRequest;
    protected final SalesDocument parentDoc;
    protected AutoCompleteAdapter adapter;
    protected DmAutoCompleteTextView customerInput;
    /**
     * Read once when the dialog object is created; it decides whether the customer field is shown
     * and whether validateInput can demand a customer.
     */
    protected boolean usesCustomer = AppUtils.isFeatureFourEnabled();
    /**
     * Holds the full list returned by the product service for the current product, before any
     * price filtering; validateInput checks whether it is empty.
     */
    protected List<DocumentRecord> candidates = new ArrayList<>();
    /**
     * The chosen customer record: seeded from the original line's status in edit mode, and cleared
     * whenever the product or customer text becomes empty.
     */
    protected DocumentRecord selectedItem;
    /**
     * Also read once at creation; when true, fillCandidates skips price filtering even if the
     * subclass uses a price list.
     */
    protected boolean useGrouping = VehicleQuantityFormatter.isVehicleCheckWarningOnly();
    protected AssignmentSummaryListener listener;
    protected List<OrderLine> existingItems;
    protected OrderLine originalItem;

    /**
     * A non-null originalItem switches the dialog to edit mode, while null means a new line. No
     * views exist yet, so only references are stored here.
     */
    public FreeProductItemDialog(List<OrderLine> items, AbstractDocument document, OrderLine originalItem, SalesDocument parentDoc, AssignmentSummaryListener summaryListener) {

        this.document = document;
        this.originalItem = originalItem;
        this.selectedItem = originalItem != null?originalItem.getStatus():null;
        this.parentDoc = parentDoc;
        this.existingItems = items;

        if (this.originalItem != null) {
            this.editMode = true;
        }
        this.listener = summaryListener;

    }

    /**
     * Rebuilds an OrderItemData from the line being edited: details become the unit's measurement,
     * unit becomes the detail and status becomes the product detail. It is only valid in edit
     * mode, because originalItem must be non-null.
     */
    private OrderItemData buildNewItem() {
        OrderItemData orderItemData = new OrderItemData();
        ProductUnit productUnit = new ProductUnit();
        productUnit.setProduct(originalItem.getProduct());
        productUnit.setMeasurement(originalItem.getDetails());
        orderItemData.setProductUnit(productUnit);
        orderItemData.setDetail(originalItem.getUnit());
        orderItemData.setProductDetail(originalItem.getStatus());
        return orderItemData;
    }


    /**
     * Runs from a delayed callback, so the fragment may have detached in the meantime; the
     * activity check skips the keyboard in that case.
     */
    private void showKeyboard() {
        if (getActivity() != null) {
            ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(productInput, 0);
            productInput.showDropDown();
        }
    }

    /**
     * submit runs only when every check in validateInput passes; a failed check has already shown
     * its own error dialog.
     */
    private void onConfirmClicked(View view) {
        if (validateInput()) {
            submit();
        }
    }

    private void onCancelClicked(View view) {
        dismiss();
    }


    private void onProductClicked(View view) {
        productInput.showDropDown();
    }

    /**
     * In edit mode the fields are already filled, so focus and keyboard are left alone when the
     * dialog appears.
     */
    private void onShown(DialogInterface dialogInterface) {
        if (!editMode) {
            requestProductFocus();

        }
    }

    private void onCustomerClicked(View view) {
        customerInput.showDropDown();
    }

    /**
     * Both branches store the picked record. Focus moves to quantity only when the pick differs by
     * id from the current selection, so picking the same customer again leaves focus where it is.
     */
    private void onItemSelected2(AdapterView<?> adapterView, View view, int position, long id) {
        DocumentRecord item = (DocumentRecord) adapterView.getItemAtPosition(position);
        if (selectedItem != null && selectedItem.getId().equals(item.getId())) {
            selectedItem = item;
        } else {
            selectedItem = item;
            quantityInput.requestFocus();
        }
    }

    /**
     * Close and cancel share one listener and only dismiss; only confirm goes through validation.
     */
    private void bindButtons() {
        FreeProductItemDialog self = this;
        Button confirmButton = rootView.findViewById(R.id.buttonDone);
        confirmButton.setOnClickListener(v -> self.onConfirmClicked(v));
        ImageButton closeButton = rootView.findViewById(R.id.close_button);
        Button cancelButton = rootView.findViewById(R.id.cancel_btn);
        View.OnClickListener listener = v -> self.onCancelClicked(v);
        closeButton.setOnClickListener(listener);
        cancelButton.setOnClickListener(listener);
    }

    /**
     * The customer field and its label both follow usesCustomer, so when the feature is off
     * neither takes space in the layout.
     */
    private void initCustomerViews() {
        customerInput = rootView.findViewById(R.id.customer_inventory_autocomplete);
        customerLabel = rootView.findViewById(R.id.text_change_price);
        if (usesCustomer) {
            customerInput.setVisibility(View.VISIBLE);
            customerLabel.setVisibility(View.VISIBLE);

        } else {
            customerInput.setVisibility(View.GONE);
            customerLabel.setVisibility(View.GONE);
        }
    }

    /**
     * Loads the customer sales records for a product into the customer autocomplete. The current
     * selection's text is written first, so a null product still leaves that text in place and
     * returns before the candidate list is touched.
     */
    protected void fillCandidates(Product2 product) {
        customerInput = rootView.findViewById(R.id.customer_inventory_autocomplete);
        customerInput.setAutoCompleteDelay(1000);
        if (selectedItem != null) {
            customerInput.setText(selectedItem.getAutoCompleteText());
        }
        if (product == null) {
            return;
        }
        candidates.clear();

        candidates.addAll((ServiceLocator.getProductService().listCustomerSales(product.getId(),
                PelriVoSettings.isExpiredBatchInfoHidden())));
        List<DocumentRecord> calculatedCandidates = new ArrayList<>();

        HashMap<Long, String> stringHashMap = null;
        // A subclass that returns true from usesPriceList must also override calculatePrice to
        // return a value, since this loop reads its rounded amount. Example: candidates with
        // rounded amounts 4, 0 and 2 leave two offered, each mapped by id to its formatted
        // quantity.
        if (usesPriceList() && !useGrouping) {
            stringHashMap = new HashMap<>();

            // only candidates with a positive amount are offered
            for (DocumentRecord candidate : candidates) {

                ProductUnits pu = calculatePrice(candidate);
                if (pu.getRoundedAmount() > 0) {
                    calculatedCandidates.add(candidate);
                    stringHashMap.put(candidate.getId(), VehicleQuantityFormatter.formatQuantityWithoutPrefix(pu));
                }
            }


        } else {
            calculatedCandidates.addAll(candidates);
        }
        // With nothing to offer, the customer field is emptied and disabled, which also lets
        // validateInput pass without a selection, and input moves on to quantity.
        if (calculatedCandidates.isEmpty()) {
            customerInput.getEditableText().clear();
            customerInput.setEnabled(false);
            quantityInput.requestFocus();

        } else {
            customerInput.setEnabled(true);
            customerInput.requestFocus();
            // The dropdown opens on its own only for a new line; in edit mode the preset customer
            // stays shown.
            if (!editMode) {
                UiHelper.showDropdown(getActivity(), customerInput);
            }
            customerInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Emptying the customer text drops the selection, so validateInput will ask
                    // for a customer again.
                    if (s.length() == 0) {
                        selectedItem = null;

                    }
                }
            });
            FreeProductItemDialog self = this;
            customerInput.setOnClickListener((v) -> self.onCustomerClicked(v));
            customerInput.setOnItemClickListener((a, v, i, l) -> self.onItemSelected2(a, v, i, l));
            // The adapter gets the filtered list, the id-to-quantity text map (null when no price
            // filtering ran) and calculatePrice for its own use.
            adapter = new AutoCompleteAdapter(getActivity(), calculatedCandidates, stringHashMap, this::calculatePrice);
            customerInput.setAdapter(adapter);
        }
    }

    public void showDialog(FragmentManager fragmentManager) {
        this.show(fragmentManager, dialogTag);
    }

    public abstract int getLayoutId();

    protected boolean usesPriceList() {
        return false;
    }

    protected ProductUnits calculatePrice(DocumentRecord candidate) {
        return null;
    }

    /**
     * Hands a new or edited line to the listener, then closes; this needs the non-null listener
     * given to the constructor.
     */
    protected void addItem(OrderLine item) {
        listener.onItemChanged(item);
        dismiss();
    }

    protected abstract void submit();

    /**
     * Unlike addItem, this passes no line: the listener only redraws before the dialog closes.
     */
    protected void refreshParent() {
        listener.refresh();
        dismiss();
    }

    /**
     * Clearing focus first makes the next request a real focus change, even if the product field
     * already had focus. The keyboard and dropdown follow 200 ms later through a callback posted
     * to the field.
     */
    protected void requestProductFocus() {
        productInput.clearFocus();
        productInput.requestFocus();
        FreeProductItemDialog self = this;
        productInput.postDelayed(() -> self.showKeyboard(), 200);
    }

    /**
     * Returns false and shows an error for the first existing line that has the same product id
     * and details id and that isSameItem also matches. The line being edited is exempt when it
     * keeps its product and status. Example: another line B with the same product, details and
     * unit detail id is rejected.
     */
    protected boolean checkDuplicate(OrderLine item, List<OrderLine> items) {
        for (OrderLine itemData : items) {

            if (itemData.getProduct().getId().equals(item.getProduct().getId()) && itemData.getDetails().getId().equals(item.getDetails().getId())) {
                if (!isSameItem(itemData, item)) {
                    continue;
                }
                // the item being edited may match itself
                if (originalItem != null && itemData == originalItem &&
                        (originalItem != null && originalItem.getProduct().getId().equals(item.getProduct().getId()))
                        && (originalItem.getStatus() == null || AppUtils.areEquivalent(originalItem.getStatus(), item.getStatus()))) {
                    continue;
                }

                // The message uses the quality variant when the new line carries a status, and it
                // appends the duplicate's product code and name.
                String message = String.format((((item.getStatus() == null) ? getActivity().getString(R.string.product_name_is_duplicated_message) : getActivity().getString(R.string.product_name_quality_is_duplicated_message)) + "\n %s-%s"), itemData.getProduct().getCode(), itemData.getProduct().getName());
                UiHelper.showSimpleMessageDialog(getActivity(), R.string.invalid_input, message);
                return false;
            }
        }
        return true;
    }

    /**
     * Two lines count as the same when neither has a unit or status, when both units exist with
     * equal detail ids, or else when both statuses exist with equal ids. Example: units both null
     * but only one status set gives false.
     */
    protected boolean isSameItem(OrderLine orderItemData, OrderLine item) {
        if (orderItemData.getUnit() == null && item.getUnit() == null && orderItemData.getStatus() == null && item.getStatus() == null) {
            return true;
        } else if ((orderItemData.getUnit() != null && item.getUnit() != null) && (orderItemData.getUnit().getDetail().getId().equals(item.getUnit().getDetail().getId()))) {
            return true;
        } else return (orderItemData.getStatus() != null && item.getStatus() != null) && (orderItemData.getStatus().getId().equals(item.getStatus().getId()));
    }

    /**
     * Checks run in the order product, quantity, customer, and only the first failure is reported.
     * A customer is required only when the feature is on, the parent is not an OrderData,
     * candidates were loaded, the field is enabled and nothing is selected.
     */
    protected boolean validateInput() {
        if (productInput.getText() == null || productInput.getText().length() == 0) {
            UiHelper.showErrorDialog(getActivity(), R.string.invalid_input, R.string.pls_enter_product);
            return false;
        } else if (quantityInput.getText() == null || (quantityInput.getText().length() == 0) || !NumberUtils.isNumeric(quantityInput.getText().toString())) {
            UiHelper.showErrorDialog(getActivity(), R.string.invalid_input, R.string.invalid_quantity);
            return false;
        } else {
            if (usesCustomer && !(parentDoc instanceof OrderData) && (candidates != null && !candidates.isEmpty() && customerInput.isEnabled() && selectedItem == null)) {
                UiHelper.showErrorDialog(getActivity(), R.string.invalid_input, R.string.invalid_customer);
                return false;
            }
        }
        return true;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The title feature has to be requested before content is added to the window, which
        // happens after this method returns.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initViews needs rootView, so the layout is inflated first. In edit mode the inventory
        // request is then built from the original line, with clear set to false.
        rootView = inflater.inflate(getLayoutId(), container, false);
        initViews();
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        if (editMode) {
            openPolicyRequest(originalItem.getProduct(), false);
        }
        return rootView;
    }

    /**
     * Runs when the product text is emptied; the customer field is cleared only when it is in use.
     */
    protected void clearInputs() {
        productInput.getEditableText().clear();
        if (usesCustomer) {
            customerInput.getEditableText().clear();
        }
    }

    protected void initViews() {
        initQuantityInput();
        bindProductInput();
        initSpinner();
        bindButtons();
        initCustomerViews();

    }

    /**
     * Besides the product field, this registers the dialog's show listener, so onShown only runs
     * because this method has run.
     */
    protected void bindProductInput() {
        productInput = rootView.findViewById(R.id.product_inventory_autocomplete);
        productInput.setAutoCompleteDelay(1000);
        FreeProductItemDialog self = this;
        productInput.setOnClickListener(v -> self.onProductClicked(v));
        productInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An emptied product field resets the customer selection and clears the text
                // inputs, because the customer candidates are loaded per product.
                if (s.length() == 0) {
                    selectedItem = null;
                    clearInputs();
                }
            }
        });

        getDialog().setOnShowListener(dialogInterface -> self.onShown(dialogInterface));
    }

    /**
     * Runs only for an OrderData parent. Lines already in the document's payment group are
     * converted to OrderItemData entries for the model, and the customer and order type ids become
     * null when missing.
     */
    protected void openPolicyRequest(Product2 product, boolean clear) {
        if (parentDoc instanceof OrderData) {
            List<DrataNoItem> oldItems = new ArrayList<>();
            if (document.getPayment() != null && document.getPayment().getLines() != null) {
                for (OrderLine line : document.getPayment().getLines()) {
                    OrderItemData item = new OrderItemData();
                    item.setDetail(line.getUnit());
                    item.setProductDetail(line.getStatus());
                    ProductUnit productUnit = new ProductUnit();
                    productUnit.setProduct(line.getProduct());
                    item.setProductUnit(productUnit);
                    oldItems.add(item);
                }
            }

            Long customerId = ((OrderData) parentDoc).getCustomer3() != null ? ((OrderData) parentDoc).getCustomer3().getId() : null;
            Long orderTypeId = ((OrderData) parentDoc).getStatus3() != null ? ((OrderData) parentDoc).getStatus3().getId() : null;
            // A new line, or a forced clear, starts from the bare product; editing without clear
            // starts from the original line's full data.
            if (!editMode || clear) {
                policyRequest = new ProductInventoryModel(product, oldItems, customerId, orderTypeId);
            } else {
                policyRequest = new ProductInventoryModel(buildNewItem(), oldItems, customerId, orderTypeId);
            }
            new InventoryViewBinder(getActivity(), policyRequest).bindInventoryView(quantityInput, customerLabel, null, customerInput, true);
        }
    }

    protected void initSpinner() {
        unitSpinner = rootView.findViewById(R.id.unit_spinner);
    }

    protected void initQuantityInput() {
        quantityInput = rootView.findViewById(R.id.quantity);
    }
}
