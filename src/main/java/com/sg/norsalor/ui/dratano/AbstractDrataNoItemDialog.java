/*
 * Edits one cart line from the host's product list in a dialog pinned to the top of the screen:
 * quantity, an optional manual price, a unit, and a product picked from an autocomplete list of
 * pending records. onAttach takes the host from the activity. onCreate reads the line and its
 * position from the arguments. onCreateView reads the sales document, inflates the layout named by
 * validationMessages and builds every view through setupViews. Save validates the input, writes it
 * into the line and dismisses the dialog; Next saves with looser checks, advances the position and
 * rebinds the same views to the host's next line.
 */
package com.sg.norsalor.ui.dratano;

import app.model2.CartItem;
import app.model2.CompositeKey;
import app.model2.DocumentRecord;
import app.model2.DrataNoItem;
import app.model2.ProductUnit;
import model.SalesDocItem;
import app.model2.SalesDocument;

import app.norrilia.DrataNoListConfig;

import app.util.AppUtils;

import app.ui.helpers.UiHelper;

import app.state.ReadinessChecks;

import app.sales.ServiceLocator;

import app.ui.numeric.SpinnerAdapter2;

import app.distribution.query.ProductUnits;

import app.ui.vehicle.VehicleQuantityFormatter;

import app.product.expiry.ProductSelectionContract;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.textfield.TextInputLayout;
import com.sg.norsalor.R;
import com.sg.norsalor.ui.components.DmAutoCompleteTextView;
import com.sg.norsalor.ui.components.DmCurrencyEditText;
import com.sg.norsalor.ui.components.DmEditText;
import com.sg.norsalor.ui.components.DmSpinner;
import com.sg.norsalor.ui.components.DmTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Passed as the ItemResolver to the AutoCompleteAdapter built in setupProductSearch; resolveLine
 * also drives the ordering of records there.
 */
public abstract class AbstractDrataNoItemDialog extends DialogFragment implements AutoCompleteAdapter.ItemResolver {
    /**
     * Line being edited; Next replaces it with the host's next line, and it is the object the host
     * stores on save.
     */
    protected CartItem selectedItem;
    /**
     * applyInputToItem copies this into the line as its warranty; it becomes null when the search
     * text is emptied.
     */
    protected DocumentRecord selectedProduct; // Search box's current product
    protected ProductUnit selectedUnit;
    /**
     * Unit the line had when loaded; validateInput puts it back after a duplicate is reported.
     */
    protected ProductUnit originalUnit;
    protected DmEditText quantityEditText;
    protected View rootView;
    protected ProductSelectionContract host;
    protected List<DrataNoItem> currentDrataNoItems;
    protected TextInputLayout priceLayout;
    protected SalesDocument currentDrataNo;
    /**
     * Index of selectedItem in the host's list; Next advances it, and saveAndDismiss hands it back
     * to the host.
     */
    protected int currentPosition;
    /**
     * True when the line had a weight when loaded; setupProductSearch then keeps the line's
     * warranty product instead of clearing the search and opening the dropdown.
     */
    protected boolean hasPriceSet = false;
    /**
     * Supplies the dialog layout and the error message for a missing quantity; read in
     * onCreateView and in both validators.
     */
    protected DrataNoListConfig validationMessages;
    /**
     * Save step behind Next, using checkInputBeforeSave, which lets a line with neither quantity
     * nor price through so it can be emptied. When the host has no selection and the line is not
     * blank, the line is stored in the host's key map under (null, line id), or passed to
     * deselectProduct if there is no map. The host is refreshed after every accepted save.
     */
    private boolean saveItem() {
        if (checkInputBeforeSave()) {
            applyInputToItem();
            if (!(isQuantityAndPriceEmpty()) && !host.hasSelection())
                if (null == host.getProductsByKey())
                    host.deselectProduct(selectedItem);
                else
                    host.getProductsByKey().put(new CompositeKey(null, selectedItem.getId()), selectedItem);

            host.refresh();
            return true;
        } else {
            return false;
        }
    }
    /**
     * Save button path: the stricter validateInput runs, the position is handed to the host, the
     * line is stored the same way as in saveItem, and the dialog closes. On failed validation the
     * dialog stays open with the error shown.
     */
    private void saveAndDismiss() {
        if (validateInput()) {
            applyInputToItem();
            host.setCurrentPosition(currentPosition);
            if (!host.hasSelection()) {
                if (null == host.getProductsByKey())
                    host.deselectProduct(selectedItem);
                else
                    host.getProductsByKey().put(new CompositeKey(null, selectedItem.getId()), selectedItem);
            }
            requireDialog().dismiss();
        }
    }
    /**
     * True only when both fields are blank: the quantity is empty, non-numeric or zero, and the
     * price text is empty. Short-circuit || means parseDouble is reached only after isNumeric has
     * passed.
     */
    private boolean isQuantityAndPriceEmpty() {
        return (quantityEditText.getText().toString().isEmpty() || !AppUtils.isNumeric(quantityEditText.getText().toString()) || Double.parseDouble(quantityEditText.getText().toString()) == 0) && priceLayout.getEditText().getText().toString().isEmpty();
    }
    private List<String> unitNames(List<ProductUnit> units) {
        List<String> names = new ArrayList<>();
        for (ProductUnit unit : units) {
            names.add(unit.getName());
        }
        return names;
    }
    private void onSaveClick(View v) {
        saveAndDismiss();
    }
    private void onNextClick(View v) {
            if (saveItem()) {
                if (currentPosition++ + 6 < host.getCount()) {
                    // The new line's unit becomes the restore point and hasPriceSet is recomputed
                    // before setupViews rebinds every field to this line.
                    selectedItem = host.getProductAt(currentPosition);
                    originalUnit = selectedItem.getShipping();
                    updateHasPriceSet();
                    setupViews();
                } else {
                    host.onClear();
                    if (currentPosition < host.getCount()) {
                        selectedItem = host.getProductAt(currentPosition);
                        originalUnit = selectedItem.getShipping();
                        updateHasPriceSet();
                        setupViews();
                    } else {
                        requireDialog().dismiss();
                    }
                }
            }
    }
    private void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(quantityEditText, 0);
    }
    private static void showDropDownList(DmAutoCompleteTextView autoCompleteTextView, View v) {
        autoCompleteTextView.showDropDown();
    }
    /**
     * Reacts only when the picked record's id differs from the current one, then moves focus to
     * quantity; the choice reaches the line only when applyInputToItem runs.
     */
    private void onProductSelected(AdapterView parent, View v, final int position, long id) {
        DocumentRecord product = (DocumentRecord) parent.getItemAtPosition(position);
        if (this.selectedProduct == null || !this.selectedProduct.getId().equals(product.getId())) {
            this.selectedProduct = product;
            quantityEditText.requestFocus();
        }
    }
    private void bindButtons() {
        Button saveButton = rootView.findViewById(R.id.button_submit);
        saveButton.setOnClickListener(this::onSaveClick);
        Button nextButton = rootView.findViewById(R.id.button_next);
        nextButton.setOnClickListener(this::onNextClick);
    }
    private void bindProductCode() {
        DmTextView view = rootView.findViewById(R.id.productCode);
        view.setText(selectedItem.getCode());
    }
    private void bindProductName() {
        DmTextView view = rootView.findViewById(R.id.productName);
        view.setText(selectedItem.getName());
    }
    /**
     * Every unit is pointed back at the line; the duplicate messages read the product's code and
     * name through getShipping().getProduct().
     */
    private void setupUnitSpinner() {
        DmSpinner unitSpinner = rootView.findViewById(R.id.productUnit);
        List<ProductUnit> units = selectedItem.getUnits();
        for (ProductUnit unit : units) {
            unit.setProduct(selectedItem);
        }
        SpinnerAdapter2<String> unitsAdapter = new SpinnerAdapter2<>(getActivity(), R.layout.spinner_item_layout, unitNames(units));
        unitsAdapter.setDropDownViewResource(R.layout.spinner_item_layout);
        unitSpinner.setAdapter(unitsAdapter);
        unitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position maps straight into units, because the adapter holds their names in
                // the same order.
                selectedUnit = units.get(position);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // The initial unit is the line's current unit, or else its default. The spinner moves to
        // the entry with the same id; if the unit is null or no id matches, no position is set
        // here.
        if (selectedItem.getShipping() == null)
            selectedUnit = selectedItem.getDefaultUnit();
            else selectedUnit = selectedItem.getShipping();
        if (selectedUnit != null) {
            for (int i = 0; i < units.size(); i++) {
                if (units.get(i).getId().equals(selectedUnit.getId())) {
                    unitSpinner.setSelection(i, true);
                    break;
                }
            }
        }
    }
    private void setupQuantityField() {
        quantityEditText = rootView.findViewById(R.id.productQuantity);
        quantityEditText.setText((selectedItem.getWeight() != null) ? selectedItem.getWeight().toString() : "");
        quantityEditText.setSelection(quantityEditText.getText().toString().length());
        // The keyboard request is posted 200 ms later, so it runs after the dialog has shown the
        // field.
        quantityEditText.postDelayed(this::showKeyboard, 200);
    }
    @Override
    @Nullable
    public ProductUnits resolveLine(DocumentRecord line) {
        return null;
    }
    /**
     * Save-button checks, in order: a unit must be set, and the quantity must be numeric and
     * nonzero. When the host has a selection, toggleSelection is asked with the new unit applied.
     * A true result counts as a duplicate: it is shown with the product's code and name, and the
     * original unit is restored.
     */
    protected boolean validateInput() {
        if (selectedUnit == null) {
            UiHelper.showErrorDialog(getActivity(), R.string.warning, R.string.msg_product_has_no_unit);
            return false;
        }
        if (quantityEditText.getText().toString().isEmpty() || !AppUtils.isNumeric(quantityEditText.getText().toString()) || Double.parseDouble(quantityEditText.getText().toString()) == 0) {
            UiHelper.showErrorDialog(getActivity(), R.string.warning, validationMessages.getTitleResId());
            return false;
        }
        if (host.hasSelection()) {
            this.selectedItem.setShipping(selectedUnit);
            if (host.toggleSelection(this.selectedItem)) {
                String message = requireActivity().getString(R.string.msg_item_duplicated) + "\n %s-%s";
                UiHelper.showSimpleMessageDialog(getActivity(), R.string.warning, String.format(message, this.selectedItem.getShipping().getProduct().getCode(), this.selectedItem.getShipping().getProduct().getName()));
                this.selectedItem.setShipping(originalUnit);
                return false;
            }
        }
        return true;
    }
    /**
     * Next-button checks: a blank quantity passes only when the price is blank too, so a line can
     * be emptied, while a price without a quantity is an error. No unit check is made here. The
     * duplicate test matches validateInput's, but originalUnit is not put back afterwards.
     */
    protected boolean checkInputBeforeSave() {
        if (quantityEditText.getText().toString().isEmpty() || !AppUtils.isNumeric(quantityEditText.getText().toString()) || Double.parseDouble(quantityEditText.getText().toString()) == 0) {
            if (priceLayout.getEditText().getText().toString().isEmpty()) {
                return true;
            } else {
                UiHelper.showErrorDialog(getActivity(), R.string.warning, validationMessages.getTitleResId());
                return false;
            }
        }
        if (host.hasSelection()) {
            this.selectedItem.setShipping(selectedUnit);
            if (host.toggleSelection(this.selectedItem)) {
                String message = requireActivity().getString(R.string.msg_item_duplicated) + "\n %s-%s";
                UiHelper.showSimpleMessageDialog(getActivity(), R.string.warning, String.format(message, this.selectedItem.getShipping().getProduct().getCode(), this.selectedItem.getShipping().getProduct().getName()));
                return false;
            }
        }
        return true;
    }
    /**
     * Copies the form into the line: the unit, the search product as warranty, the weight only
     * when the quantity parses, and the currency text, or null when that text is blank.
     */
    protected void applyInputToItem() {
        selectedItem.setShipping(selectedUnit);
        selectedItem.setWarranty(selectedProduct);
        if (AppUtils.isNumeric(quantityEditText.getText().toString())) {
            selectedItem.setWeight(Double.parseDouble(quantityEditText.getText().toString()));
        }
        if (!((DmCurrencyEditText) (priceLayout.getEditText())).getCurrencyText().isEmpty()) {
            selectedItem.setPriceText(((DmCurrencyEditText) (priceLayout.getEditText())).getCurrencyText());
        } else {
            selectedItem.setPriceText(null);
        }
        // A nonzero quantity marks the item as selected; otherwise it is unselected, so it drops out
        // of the document (the host's list unticks it when drawn again). Without a selection in the
        // host its unit is cleared as well; with one, the unit stays, as the list keys it by unit.
        if (!(quantityEditText.getText().toString().isEmpty()) && AppUtils.isNumeric(quantityEditText.getText().toString()) && Double.parseDouble(quantityEditText.getText().toString()) != 0)
            selectedItem.setSelected(true);
        else {
            selectedItem.setSelected(false);
            if (!host.hasSelection())
                selectedItem.setShipping(null);
        }
        // A host of this type gets a running order number: the line takes the static counter's
        // value as its quantity, and the counter grows by one on each apply, whether from Next or
        // Save.
        if (host instanceof MultipleDrataNoItemSelectionActivity) {
            selectedItem.setQuantity(MultipleDrataNoItemSelectionActivity.itemCounter);
            MultipleDrataNoItemSelectionActivity.itemCounter++;
        }
    }
    @NonNull
    protected List<DocumentRecord> loadProductsFor(@NonNull Long itemId) {
        // Pending records for the line's id from the sales service; setupProductSearch builds the
        // search list from them.
        return ServiceLocator.getSalesService().listPendingItems(itemId);
    }
    /**
     * Order matters: the quantity field is bound before setupProductSearch, which may request
     * focus on it, and every step reads selectedItem, so Next swaps the line before calling this.
     */
    protected void setupViews() {
        bindProductName();
        bindProductCode();
        setupQuantityField();
        setupPriceField();
        setupUnitSpinner();
        setupProductSearch();
        bindButtons();
    }
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The attaching activity must implement ProductSelectionContract; any other activity fails
        // this cast.
        host = (ProductSelectionContract) context;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must hold the line under selectedProductData and its position. The line's
        // warranty seeds the search selection, and its unit becomes the restore point.
        currentDrataNoItems = (List<DrataNoItem>) requireArguments().getSerializable("currentDrataNoItems");
        selectedItem = (CartItem) requireArguments().getSerializable("selectedProductData");
        selectedProduct = selectedItem.getWarranty();
        originalUnit = selectedItem.getShipping();
        currentPosition = requireArguments().getInt("currentPosition");
        hasPriceSet = selectedItem.getWeight() != null;
    }
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // No-title must be requested before the dialog gets content. Resize mode keeps the form
        // visible above the soft keyboard, and the window sits at the top of the screen.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.getWindow().getAttributes().gravity = Gravity.TOP;
        return dialog;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // setupPriceField reads the currency precision from currentDrataNo, so the document is
        // read from the intent before setupViews runs.
        currentDrataNo = (SalesDocument) requireActivity().getIntent().getSerializableExtra("CURRENT_SALES_DOC_ITEMS");
        rootView = inflater.inflate(validationMessages.getItemLayoutResId(), container, false);
        setupViews();
        // Touching outside does not close the dialog, so it is left through its buttons or back.
        requireDialog().setCanceledOnTouchOutside(false);
        return rootView;
    }
    /**
     * The price field is always bound with the document's currency precision and the line's price
     * text, but it is shown only when manual price entry is allowed; applyInputToItem reads it
     * either way.
     */
    protected void setupPriceField() {
        boolean priceFieldNeeded = ReadinessChecks.canEnterPriceManually();
        View mainView = rootView.findViewById(R.id.priceView);
        priceLayout = rootView.findViewById(R.id.productPriceText);
        ((DmCurrencyEditText) (priceLayout.getEditText())).setCurrencyPrecision(currentDrataNo.getCurrency().getPrecision());
        priceLayout.getEditText().setText(selectedItem.getPriceText());

        if (priceFieldNeeded) {
            mainView.setVisibility(View.VISIBLE);
        } else {
            mainView.setVisibility(View.GONE);
        }
    }
    protected void setupProductSearch() {
        DmAutoCompleteTextView searchBox = rootView.findViewById(R.id.productNameAuto);
        // Only the label is hidden when this feature check is off; the search box itself stays.
        if (!app.ui.helpers.AppUtils.isFeatureFourEnabled()) {
            View tvMaterialName = rootView.findViewById(R.id.lblProductNameAuto);
            tvMaterialName.setVisibility(View.GONE);
        }
        if (this.selectedItem == null) return;
        List<DocumentRecord> source = loadProductsFor(this.selectedItem.getId());
        List<DocumentRecord> ordered = new ArrayList<>();
        HashMap<Long, String> quantityTextByProductId = null;
        // Single mode, or a warning-only vehicle check, keeps every record in this order: positive
        // balance, then negative, then zero, null or unresolved, each group in source order. For
        // example, amounts 0, -2, 5, null, 3 come out as 5, 3, -2, 0, null.
        if (!isMultipleSelection() || VehicleQuantityFormatter.isVehicleCheckWarningOnly()) {
            List<DocumentRecord> buckets0 = new ArrayList<>();
            List<DocumentRecord> bucketsNeg = new ArrayList<>();
            List<DocumentRecord> bucketsRest = new ArrayList<>();
            for (DocumentRecord backing : source) {
                ProductUnits balance = resolveLine(backing);
                if (balance == null) {
                    bucketsRest.add(backing);
                    continue;
                }
                Double rAm = balance.getRoundedAmount();
                if (rAm == null || rAm.equals(0.0)) {
                    bucketsRest.add(backing);
                } else if (rAm > 0.0) {
                    buckets0.add(backing);
                } else {
                    bucketsNeg.add(backing);
                }
            }
            ordered.addAll(buckets0);
            ordered.addAll(bucketsNeg);
            ordered.addAll(bucketsRest);
        } else {
            // Multiple mode keeps only records with a positive balance and maps each id to its
            // formatted quantity, which is passed to the adapter.
            quantityTextByProductId = new HashMap<>();
            for (DocumentRecord backing : source) {
                ProductUnits balance = resolveLine(backing);
                if (balance.getRoundedAmount() > 0.0) {
                    ordered.add(backing);
                    quantityTextByProductId.put(backing.getId(), VehicleQuantityFormatter.formatQuantityWithoutPrefix(balance));
                }
            }
        }
        List<DocumentRecord> displayed = ordered;
        // With nothing to pick, the line's existing warranty stays as the selection, the box is
        // emptied and disabled, and focus moves to quantity.
        if (displayed.isEmpty()) {
            this.selectedProduct = this.selectedItem.getWarranty();
            searchBox.getEditableText().clear();
            searchBox.setEnabled(false);
            quantityEditText.requestFocus();
        } else {
            searchBox.setAutoCompleteDelay(1000);
            // A line without a weight starts with no product and an open dropdown; a line with a
            // weight keeps its warranty shown as text.
            if (!hasPriceSet) {
                this.selectedProduct = null;
                UiHelper.showDropdown(getActivity(), searchBox);
            } else {
                this.selectedProduct = this.selectedItem.getWarranty();
            }
            if (this.selectedProduct != null) searchBox.setText(this.selectedProduct.getAutoCompleteText());
            else searchBox.getEditableText().clear();
            searchBox.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Clearing the text drops the selection, so applyInputToItem then writes a
                    // null warranty.
                    if (editable.length() == 0)
                        selectedProduct = null;
                }
            });
            searchBox.setOnClickListener(v -> showDropDownList(searchBox, v));
            searchBox.setOnItemClickListener((AdapterView.OnItemClickListener) (parent, v, position, id) -> onProductSelected(parent, v, position, id));
            searchBox.setAdapter(new AutoCompleteAdapter(getActivity(), displayed, quantityTextByProductId, this));
        }
    }
    public void showIn(FragmentManager manager) {
        this.show(manager, "MultipleDrataNoItemSelectionDialog");
    }
    /**
     * Single mode by default; return true only together with a non-null resolveLine.
     */
    protected boolean isMultipleSelection() {
        return false;
    }
    /**
     * Next calls this for the line it just loaded, because onCreate sets the flag only once.
     */
    public void updateHasPriceSet() {
        hasPriceSet = selectedItem.getWeight() != null;
    }
}
