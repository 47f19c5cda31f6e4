/*
 * Builds and validates a dialog for one return-invoice line, adding a return reason, an optional
 * discount of at most 100 behind a checkbox, a sales area and a replacement mode to the base
 * product and quantity fields. newForEditing and newForSale set the document data, saved ids and
 * cache before the views exist. initViews then sets up the reason spinner, discount field,
 * checkbox, area spinner and replaced-item selector, and applies the read-only rules last. The
 * spinner listeners write selectedReason and selectedArea. validateItem checks them, and
 * createItem copies them, together with the replacements chosen by the selector mode, into a new
 * ReturnInvoiceItemData.
 */
package app.returninvoice;

import app.model2.ContactLink;
import app.model2.DocumentRecord;
import app.model2.ProductUnit;
import app.model2.ReturnInvoiceData;
import app.model2.ReturnInvoiceItemData;
import app.model2.ReturnInvoiceReplacedItemData;
import app.model2.PelriVoData;
import app.model2.Resource2;
import app.model2.DrataNoItem;
import app.model2.SalesDocument;

import app.norrilia.DataChangeListener;
import app.norrilia.DocumentHolder;

import app.order.cache.OrderPolicyCache;

import app.util.AppUtils;
import app.util.SessionManager;

import app.service.ContractService;
import app.service.SettingsService;
import app.service.StockService;

import app.sales.ServiceLocator;

import app.state.ReadinessChecks;

import app.ui.helpers.PelriVoSettings;
import app.ui.helpers.UiHelper;

import app.ui.numeric.DecimalInputWatcher;
import app.ui.numeric.SpinnerAdapter2;

import showcase.GuideHelper;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.guide.Guide;
import com.sg.norsalor.ui.components.DmCurrencyEditText;
import com.sg.norsalor.ui.components.DmReplacedItemSelector;
import com.sg.norsalor.ui.components.DmSpinner;
import com.sg.norsalor.ui.dratano.BaseDrataNoItemAdapter;
import com.sg.norsalor.ui.dratano.DrataNoItemBaseDialog;
import com.sg.norsalor.ui.dratano.DrataNoListAdapter;
import com.sg.norsalor.ui.salesdoceditor.ri.ReturnInvoiceItemHelper;

import java.util.ArrayList;
import java.util.List;

public class ReturnInvoiceFragment extends DrataNoItemBaseDialog {
    /**
     * Both factory methods take this from the ReturnInvoiceData document they receive.
     */
    private PelriVoData salesDocument;
    /**
     * These hold the document's payment id and shipment id, or null when those parts are absent;
     * loadSavedIds fills them and they go on to the list adapter and the replaced-item selector.
     */
    private Long savedDocId = null;
    private Long savedItemId = null;

    private DmSpinner reasonSpinner;
    /**
     * Null means the empty first entry of the spinner is chosen; newForEditing seeds it from the
     * edited item's return reason.
     */
    private Resource2 selectedReason;
    private DmSpinner areaSpinner;
    private EditText discountField;
    private DmReplacedItemSelector replacedItemSelector;

    private List<ContactLink> areas;
    /**
     * Written through setSelectedArea by the area spinner; it is null when the empty entry is
     * chosen.
     */
    private ContactLink selectedArea;

    /**
     * Passed unchanged to the replaced-item selector in setupReplacedItems.
     */
    private OrderPolicyCache removedPreSavedData;

    private StockService stockService = ServiceLocator.getStockService();
    private SettingsService settings = ServiceLocator.getSettingsService();
    private ContractService reasonService = ServiceLocator.getContractService();
    private CheckBox checkBox;

    private void showGuide() {
        // Steps are registered one per control in the order listed and only start playing once
        // start is called.
        Guide guide = new Guide(getActivity(), "return invoice dialog sequence");
        guide.attachTo(this);

        GuideHelper.showSimple(guide, rootView.findViewById(R.id.spinner_return_reason), R.string.return_reason_guide);
        GuideHelper.showSimple(guide, checkBox, R.string.percentage_guide);
        GuideHelper.showSimple(guide, discountField, R.string.discount_guide);
        GuideHelper.showSimple(guide, rootView.findViewById(R.id.replace_options), R.string.replace_options_guide);
        GuideHelper.showSimple(guide, rootView.findViewById(R.id.radiogroup_replace_options), R.string.radiogroup_replace_options);
        GuideHelper.showSimple(guide, rootView.findViewById(R.id.recyclerview_replaces), R.string.recyclerview_replaces);
        GuideHelper.showSimple(guide, rootView.findViewById(R.id.layout_sales_area), R.string.spinner_area);

        guide.start();
    }

    /**
     * Returns an empty list if the service throws, after showing the error, so the reason spinner
     * still shows its single empty entry.
     */
    private List<Resource2> loadReasons() {
        List<Resource2> result = new ArrayList<>();
        try {
            result.addAll(reasonService.listReturnReasons());
        } catch (BusinessException e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), e.getMessage(getActivity()), Toast.LENGTH_LONG).show();
        }

        return result;
    }

    private List<String> reasonNames(List<Resource2> list) {
        List<String> names = new ArrayList<>();
        // The empty label takes index 0, so spinner position i+1 belongs to list item i; for
        // example, reasons [A, B] become [empty, A, B], and the selection listener relies on this
        // offset.
        String empty = getResources().getString(R.string.empty_field);
        names.add(empty);

        for (Resource2 reason : list)
            names.add(reason.getTitle());
        return names;
    }

    private List<String> areaNames(List<ContactLink> list) {
        List<String> names = new ArrayList<>();
        String empty = getResources().getString(R.string.empty_field);
        // Uses the same one-slot offset as reasonNames: area i in the list shows at spinner
        // position i+1.
        names.add(empty);

        for (ContactLink st : list) {
            names.add(st.getName());
        }
        return names;
    }

    /* ------------------------
       Helpers
       ------------------------ */
    private void loadSavedIds(SalesDocument doc) {
        // The cast throws ClassCastException for any document that is not a ReturnInvoiceData.
        // Each id is assigned only when its part exists, so a missing payment or shipment leaves
        // the field as it was.
        ReturnInvoiceData invoice = (ReturnInvoiceData) doc;

        if (invoice.getPayment() != null)
            savedDocId = invoice.getPayment().getId();
        if (invoice.getShipment() != null)
            savedItemId = invoice.getShipment().getId();
    }

    public static ReturnInvoiceFragment newForEditing(
            SalesDocument drataNo,
            DrataNoItem itemToEdit,
            int position,
            boolean readOnly,
            boolean noteOnly,
            OrderPolicyCache data,
            boolean enableTableDetachListener,
            boolean editDiscountable,
            DataChangeListener mListener
    ) {
        ReturnInvoiceFragment f = new ReturnInvoiceFragment();

        // setItem supplies the edited item and its flags; the item must be a
        // ReturnInvoiceItemData, because its return reason is read through a cast below.
        f.setItem(itemToEdit, position, readOnly, noteOnly, enableTableDetachListener, editDiscountable, mListener);
        f.itemFactory = new ReturnInvoiceItemSelectionConfig();
        f.salesDocument = ((ReturnInvoiceData) drataNo).getPelriVo();

        f.loadSavedIds(drataNo);

        f.selectedReason = ((ReturnInvoiceItemData) itemToEdit).getReturnReason();
        f.removedPreSavedData = data;
        return f;
    }

    public static ReturnInvoiceFragment newForSale(
            DocumentHolder holder,
            ContactLink selectedArea,
            OrderPolicyCache data
    ) {
        ReturnInvoiceFragment fragment = new ReturnInvoiceFragment();
        // Unlike newForEditing, no item is set here; resetInitialized is called instead and the
        // area comes from the caller.
        fragment.resetInitialized();
        fragment.itemFactory = new ReturnInvoiceItemSelectionConfig();
        fragment.salesDocument = ((ReturnInvoiceData) holder.getDocument()).getPelriVo();
        fragment.loadSavedIds(holder.getDocument());
        fragment.selectedArea = selectedArea;
        fragment.removedPreSavedData = data;
        return fragment;
    }

    /* ------------------------
       UI SETUP METHODS
       ------------------------ */
    private void setupReturnCheckBox() {
        // The initial check state comes from the edited item's hasDiscount or from the default
        // return type, and the restrictions may then override it. The listener is attached only
        // afterwards, so these first changes do not rewrite the discount text.
        checkBox = rootView.findViewById(R.id.checkBox_Return);

        if (initialized)
            checkBox.setChecked(((ReturnInvoiceItemData) editedItem).hasDiscount());
        else
            ReturnInvoiceItemHelper.applyDefaultReturnType(checkBox, discountField);

        applyReturnCheckBoxRestrictions();

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                // Checking enables the field, starts it at 0 and focuses it; unchecking empties
                // and disables it and drops its focus.
                if (checked){
                    discountField.setEnabled(true);
                    discountField.setText("0");
                    discountField.requestFocus();
                } else {
                    discountField.setEnabled(false);
                    discountField.setText("");
                    discountField.clearFocus();
                }
            }
        });
    }

    private void setupReplacedItems() {
        replacedItemSelector = rootView.findViewById(R.id.dm_replace_options);

        if (editedItem != null) {
            ReturnInvoiceItemData returnItem = (ReturnInvoiceItemData) editedItem;

            // isTaxable is used here as the has-replacements flag, and createItem sets it the same
            // way from the selector mode.
            boolean replaced = returnItem.isTaxable();

            if (replaced) {
                if (returnItem.getReplacedItems() != null) {
                    // SAME is chosen only for exactly one replacement with the same product id and
                    // an equal quantity. For example, 3 of a product replaced by 3 of that product
                    // is SAME, while 2 of it or another product is OTHER. A null replacement list
                    // leaves the state unset.
                    if (returnItem.getReplacedItems().size() == 1 && returnItem.getReplacedItems().get(0).getProduct().getId().equals(returnItem.getProduct().getId())
                            && returnItem.getReplacedItems().get(0).getQuantity().equals(returnItem.getQuantity())) {
                        replacedItemSelector.setState(DmReplacedItemSelector.ReplaceMode.SAME);
                        replacedItemSelector.setSelectedReplaceItems(returnItem.getReplacedItems());

                    } else {
                        replacedItemSelector.setState(DmReplacedItemSelector.ReplaceMode.OTHER);
                        replacedItemSelector.setSelectedReplaceItems(returnItem.getReplacedItems());
                    }
                }
            } else {
                replacedItemSelector.setState(DmReplacedItemSelector.ReplaceMode.NONE);
            }

        } else
            DmReplacedItemSelector.setDefaultValueForReplacedItemSelector(replacedItemSelector);

        // These inputs are set after the mode, for both new and edited lines: all items of the
        // current document plus the saved ids and cache.
        replacedItemSelector.setCurrentDrataNoItems(ReturnInvoiceItemHelper.collectItems(drataNoActivity.getSalesDocument().getDrataNoItems()));
        replacedItemSelector.setDrataNoIds(savedDocId, savedItemId);
        replacedItemSelector.setRemovedPreSavedSaleDocData(removedPreSavedData);
    }

    private void setupReasonSpinner() {
        reasonSpinner = rootView.findViewById(R.id.spinner_return_reason);
        reasonSpinner.setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.textView_reason).setVisibility(View.VISIBLE);

        reasonSpinner.setNodeKey("SelectedReturnReason");
        reasonSpinner.setSaveSelectedItem(true);

        // When editing with no product selected, the method returns here, leaving the spinner
        // without a new adapter or listener; the key and save flag above are still applied.
        if (initialized && selectedProduct == null)
            return;

        List<Resource2> list = loadReasons();

        ArrayAdapter<String> adapter = new SpinnerAdapter2<>(getActivity(), R.layout.item_spinner, reasonNames(list));
        adapter.setDropDownViewResource(R.layout.item_spinner);
        reasonSpinner.setAdapter(adapter);
        reasonSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Position 0 is the empty entry and the rest shift by one, so position 2 picks
                // list item 1. The listener captures this call's list, so a rebuild from clearForm
                // installs a listener over the freshly loaded list.
                if (position == 0)
                    selectedReason = null;
                else
                    selectedReason = list.get(position - 1);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        if (initialized) {
            if (selectedReason != null && editedItem != null) {
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).getId().equals(selectedReason.getId())) {
                        reasonSpinner.setSelection(selectedReason != null ? list.indexOf(selectedReason) + 1 : 0, true);
                        break;
                    }
                }
            }
        } else {

            // For a new line with no reason, the user's DEFAULT_RETURN_REASON setting decides.
            // Null or -1 selects the empty entry, and -2 makes the spinner load its saved
            // selection. Any other id selects the matching reason at index+1, and an id missing
            // from the list leaves the selection unchanged.
            if (selectedReason == null) {
                Long defaultId = settings.findSettingId(
                        "DEFAULT_RETURN_REASON",
                        SessionManager.getInstance().getCurrentUserId()
                );

                if (defaultId == null || defaultId.toString().equals("-1"))
                    reasonSpinner.setSelection(0); //None
                else if (!defaultId.toString().equals("-2")) {
                    for (int i = 0; i < list.size(); i++) {
                        if (defaultId.equals(list.get(i).getId())) {
                            reasonSpinner.setSelection(i + 1);//Found
                            break;
                        }
                    }
                } else
                    reasonSpinner.setLoadPreSelectedItem(true); //Last
            }
        }
    }

    private void setupAreaSpinner() {
        areaSpinner = rootView.findViewById(R.id.spinner_areas);
        TextView label_area = rootView.findViewById(R.id.label_area);
        // Areas are loaded before the visibility check, so the field is filled even when the area
        // controls are hidden.
        areas = stockService.listContactLinks(SessionManager.getInstance().getCurrentSalesOfficeId());
        // Boolean.valueOf returns true only for the text "true" in any letter case, so a missing
        // or different value hides the area controls. validateItem reads the same setting to
        // decide whether an area is required.
        boolean isAreaVisible = Boolean.valueOf(settings.getSettingString("SalesAreaVisible"));

        if (!isAreaVisible){
            areaSpinner.setVisibility(View.GONE);
            label_area.setVisibility(View.GONE);
            return;
        }

        areaSpinner.setVisibility(View.VISIBLE);
        label_area.setVisibility(View.VISIBLE);

        ArrayAdapter<String> adapter = new SpinnerAdapter2<>(
                getActivity(),
                R.layout.item_spinner,
                areaNames(areas)
        );

        adapter.setDropDownViewResource(R.layout.item_spinner2);
        areaSpinner.setAdapter(adapter);

        // When the caller's area is not found, indexOf gives -1, and the selection lands on
        // position 0, the empty entry.
        areaSpinner.setSelection(selectedArea != null ? areas.indexOf(selectedArea) + 1 : 0);

        areaSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0)
                    setSelectedArea(null);
                else
                    setSelectedArea(areas.get(position - 1));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // An edited item's area, matched by id, overrides the selection above and is stored
        // directly rather than through the listener.
        if (editedItem != null) {
            for (int i = 0; i < areas.size(); i++) {
                ContactLink st = areas.get(i);

                if (editedItem.getArea() != null && editedItem.getArea().getId().equals(st.getId())) {
                    areaSpinner.setSelection(i + 1);
                    setSelectedArea(st);
                    break;
                }
            }
        }
    }

    private void applyReturnCheckBoxRestrictions() {
        // When both return kinds are allowed, the user chooses. With only good returns, the box is
        // locked unchecked and the discount disabled; with only waste returns, it is locked
        // checked and the discount starts at 0. When neither is allowed, nothing changes here.
        if (ReadinessChecks.canRegisterGoodReturnProduct() && ReadinessChecks.canRegisterWasteReturnProduct()) {
            checkBox.setEnabled(true);

        } else {
            if (ReadinessChecks.canRegisterGoodReturnProduct()) {
                checkBox.setEnabled(false);
                checkBox.setChecked(false);
                discountField.setEnabled(false);
            }
            if (ReadinessChecks.canRegisterWasteReturnProduct()) {
                checkBox.setEnabled(false);
                checkBox.setChecked(true);
                discountField.setEnabled(true);
                discountField.setText("0");
            }
        }
    }

    private void setupDiscountField() {
        // This must run before setupReturnCheckBox, which reads discountField. When editing,
        // isRestocked decides whether the field is enabled and shows getQuantity4; a new line
        // starts disabled, and the decimal watcher is added in every case.
        discountField = rootView.findViewById(R.id.edittext_discount);

        if (initialized) {
            boolean isDiscount = ((ReturnInvoiceItemData) editedItem).isRestocked();
            double discount = ((ReturnInvoiceItemData) editedItem).getQuantity4();

            if (isDiscount) {
                discountField.setEnabled(true);
                discountField.setText(String.valueOf(discount));
            } else {
                discountField.setEnabled(false);
                discountField.setText("");
            }
        } else
            discountField.setEnabled(false);

        discountField.addTextChangedListener(new DecimalInputWatcher(discountField));
    }

    @Override
    public void initViews() throws BusinessException {
        super.initViews();

        // The order matters: discountField must exist before the checkbox setup uses it, and
        // applyReadOnlyState runs last because it disables controls created by every setup step.
        setupReasonSpinner();
        setupDiscountField();
        setupReturnCheckBox();
        setupAreaSpinner();
        setupReplacedItems();

        applyReadOnlyState();
    }

    @Override
    protected void applyReadOnlyState() {

        super.applyReadOnlyState();

        // The extras layout is always shown; each check below only adds restrictions, and readOnly
        // or noteOnly disables every return-specific control.
        rootView.findViewById(R.id.layout_return_extras).setVisibility(View.VISIBLE);
        View v = rootView.findViewById(R.id.layout_purchase_check_id);

        // A line linked to a purchase reference keeps its product: the product field is disabled
        // and the barcode button hidden.
        if (editedItem != null && ((ReturnInvoiceItemData) editedItem).getPurchaseRef() != null) {
            productAutoComplete.setEnabled(false);
            barcodeButton.setVisibility(View.GONE);
        }

        if (initialized && editedItem.isLocked()) {
            productAutoComplete.setEnabled(false);
            barcodeButton.setVisibility(View.GONE);
            quantityLayout.setEnabled(false);
            unitSpinner.setEnabled(false);
        }

        // A line with a unit set also locks its area and stock, and hides the purchase-check
        // layout when the view exists.
        if (initialized && editedItem != null && ((ReturnInvoiceItemData) editedItem).getUnit() != null) {
            productAutoComplete.setEnabled(false);
            barcodeButton.setVisibility(View.GONE);
            areaSpinner.setEnabled(false);
            stockAutoComplete.setEnabled(false);

            if (v != null)
                v.setVisibility(View.GONE);
        }

        if (readOnly) {
            reasonSpinner.setEnabled(false);
            discountField.setEnabled(false);
            checkBox.setEnabled(false);
            discountField.setEnabled(false);
            areaSpinner.setEnabled(false);
            replacedItemSelector.setEnabled(false);
        }

        if (noteOnly) {
            reasonSpinner.setEnabled(false);
            discountField.setEnabled(false);
            checkBox.setEnabled(false);
            discountField.setEnabled(false);
            areaSpinner.setEnabled(false);
            replacedItemSelector.setEnabled(false);
        }
    }

    @Override
    protected void bindPriceFields() {
        // Precision comes from the document currency and is set before either branch. Edited lines
        // with a unit or a purchase reference keep only the unit-price layout and hide the rial
        // fields and price type.
        ReturnInvoiceItemData d = ((ReturnInvoiceItemData) editedItem);
        View priceLayoutTitleRial = rootView.findViewById(R.id.price_layout_title_rial);
        View priceLayoutValueRial = rootView.findViewById(R.id.edittext_unit_price_layout_rial);

        priceLayout = rootView.findViewById(R.id.edittext_unit_price_layout);
        DmCurrencyEditText priceCurrencyEditText = (DmCurrencyEditText) priceLayout.getEditText();
        priceCurrencyEditText.setCurrencyPrecision(drataNoActivity.getSalesDocument().getCurrency().getPrecision());
        View priceType = rootView.findViewById(R.id.price_type);

        if (initialized && d != null && (d.getUnit() != null || d.getPurchaseRef() != null)) {
            priceLayoutTitleRial.setVisibility(View.GONE);
            priceLayoutValueRial.setVisibility(View.GONE);
            priceType.setVisibility(View.GONE);
        } else {
            // the base binding reads the Price field, so the Fee field is not shown
            priceLayout.setVisibility(View.GONE);
            super.bindPriceFields();
        }
    }

    @Override
    protected boolean validateItem() {
        // Return checks run only after the base checks pass, and each failure shows its own alert
        // and stops. With the box checked, the discount must be numeric and at most 100: "25"
        // passes, while "150" and "" fail.
        if (super.validateItem()) {
            if (PelriVoSettings.isReturnReasonMandatoryForSave() && selectedReason == null) {
                UiHelper.showAlert(getActivity(), R.string.validation, R.string.reason_is_n0t_set);
                return false;
            }

            if (checkBox.isChecked() &&
                    (discountField.getText().toString().isEmpty()
                            || !AppUtils.isNumeric(discountField.getText().toString())
                            || Double.valueOf(discountField.getText().toString()) > 100)) {

                UiHelper.showAlert(getActivity(), R.string.validation, R.string.invalidValue);
                return false;
            }

            // An area is required only while SalesAreaVisible is true, matching the visibility
            // rule in setupAreaSpinner.
            if (Boolean.valueOf(settings.getSettingString("SalesAreaVisible")) && selectedArea == null) {
                UiHelper.showAlert(getActivity(), R.string.validation, R.string.area_is_n0t_set);
                return false;
            }

            if (!replacedItemSelector.validateSelection(getActivity()))
                return false;

            // If any stock entries exist, one must be selected; an empty stock list skips this
            // check.
            if (!stockItems.isEmpty() && selectedStock == null) {
                UiHelper.showAlert(getActivity(), R.string.validation, R.string.could_not_find_a_valid_stock);
                return false;
            }

            return true;
        }
        return false;
    }

    @Override
    protected BaseDrataNoItemAdapter createAdapter(List<DrataNoItem> items) {
        // The adapter receives the saved payment and shipment ids along with the items.
        return new DrataNoListAdapter(getActivity(), R.layout.item_return_invoice, items, savedDocId, savedItemId);
    }

    @Override
    protected List<ProductUnit> getUnits() {
        // For a line with a unit, units come from the product service for the selected product, so
        // selectedProduct must be set on this path.
        if (initialized && editedItem != null && ((ReturnInvoiceItemData) editedItem).getUnit() != null) {
            return productService.listSaleItemsForProduct(selectedProduct.getProductId(), true);
        }
        return super.getUnits();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The guide is built and started again on every resume.
        showGuide();
    }

    @Override
    public DrataNoItem createItem(
            ProductUnit selectedUnit,
            Double quantity,
            String purchaseNumber,
            String replacedItem,
            DocumentRecord selectedProductDetail
    ) {
        // The base fields are built first, and then the return-specific ones are copied from this
        // dialog's controls. References and origin info come only from an edited item, so a new
        // line gets null for them.
        ReturnInvoiceItemData item = (ReturnInvoiceItemData) super.createItem(
                selectedUnit,
                quantity,
                purchaseNumber,
                replacedItem,
                selectedProductDetail
        );
        item.setArea(selectedArea);
        item.setReturnReason(selectedReason);
        item.setRestocked(checkBox.isChecked());
        item.setQuantity(AppUtils.isNumeric(discountField.getText().toString()) ? Double.valueOf(discountField.getText().toString()) : 0d);
        item.setPurchaseRef(editedItem != null ? ((ReturnInvoiceItemData) editedItem).getPurchaseRef() : null);
        item.setReferenceId(editedItem != null && editedItem.getReferenceId() != null ? editedItem.getReferenceId() : null);
        item.setReferenceCode(editedItem != null && editedItem.getReferenceCode() != null ? editedItem.getReferenceCode() : null);
        if (editedItem != null && editedItem.getOriginInfo() != null)
            item.setOriginInfo(editedItem.getOriginInfo());
        List<ReturnInvoiceReplacedItemData> replacedItems = new ArrayList<>();

        // The selector mode decides the replacements and the taxable flag that setupReplacedItems
        // reads back. NONE gives an empty list and false, SAME builds one replacement from this
        // line's own unit, quantity and stock detail, and OTHER takes the selector's items. Any
        // other state leaves the list empty and the flag unchanged.
        if (replacedItemSelector.getState() == DmReplacedItemSelector.ReplaceMode.NONE) {
            replacedItems.clear();
            item.setTaxable(false);

        } else if (replacedItemSelector.getState() == DmReplacedItemSelector.ReplaceMode.SAME) {
            ReturnInvoiceReplacedItemData invoiceReplacedItem = new ReturnInvoiceReplacedItemData();
            invoiceReplacedItem.setUnit(selectedUnit);
            invoiceReplacedItem.setQuantity(quantity);
            invoiceReplacedItem.setStock(selectedProductDetail);
            replacedItems.clear();
            replacedItems.add(invoiceReplacedItem);
            item.setTaxable(true);

        } else if (replacedItemSelector.getState() == DmReplacedItemSelector.ReplaceMode.OTHER) {
            item.setTaxable(true);
            replacedItems.addAll(replacedItemSelector.getSelectedReplaceItems());
        }

        item.setReplacedItems(replacedItems);
        // The unit is carried over only from an edited item; a new line gets null.
        item.setUnit(editedItem != null ? ((ReturnInvoiceItemData) editedItem).getUnit() : null);

        return item;
    }

    @Override
    protected void clearForm() {
        // Reseting Return Reason
        selectedReason = null;
        // The reason is cleared before the rebuild, so no old reason is reselected. The
        // restrictions are applied after the default type so they override it, and because the
        // checkbox listener is already attached, a forced change of the box also resets the
        // discount text.
        setupReasonSpinner();

        // Reset Discount Field
        ReturnInvoiceItemHelper.applyDefaultReturnType(checkBox, discountField);

        // Reset Discount CheckBox
        applyReturnCheckBoxRestrictions();

        // Call base class for common resets
        super.clearForm();
    }

    /**
     * Used by the area spinner's listener; it only stores the value.
     */
    public void setSelectedArea(ContactLink area) {
        selectedArea = area;
    }
}
