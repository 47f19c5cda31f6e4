/*
 * A dialog for entering or editing one QuickDocItem in a list that the caller owns. The user picks
 * a product by typing or by barcode scan. For each enabled section (garlaTo, hot sale, safe return
 * and waste return) they then choose a unit and a quantity, plus an optional DocumentRecord,
 * return reasons and replacement lots. Field state such as product, the four units, selectedItem
 * and the reasons is shared by the setup methods and the spinner listeners. loadItemAt fills that
 * state from a stored item, and setupViews must run afterwards so the widgets show it. Saving runs
 * buildCurrentItem, then validateItem, then addOrUpdateItem, which writes into the shared list and
 * then dismisses, moves to the next item or resets for a new one.
 */
package com.sg.norsalor.ui.quickdocgenerator;

import app.state.ReadinessChecks;
import app.ui.helpers.AppUtils;
import app.ui.helpers.PelriVoSettings;
import app.ui.helpers.UiHelper;
import app.sales.ServiceLocator;
import app.model2.DocumentRecord;
import app.model2.ExpandableNode;
import app.model2.Product2;
import app.model2.ProductUnit;
import app.model2.Resource2;
import app.model2.ReturnInvoiceItemData;
import app.model2.ReturnInvoiceReplacedItemData;
import app.pricing2.StockAllocator;
import app.distribution.query.ProductUnits;
import app.returninvoice.ReturnInvoiceItemChecker;
import app.service.ContractService;
import app.service.SalesService;
import app.service.SettingsService;
import util.NumberUtils;
import app.util.SessionManager;
import app.util.UserRoles;
import app.ui.vehicle.CheckResult;
import app.ui.vehicle.CheckResultCode;
import app.ui.vehicle.VehicleQuantityFormatter;
import app.ui.numeric.DecimalInputWatcher;
import app.ui.numeric.SpinnerAdapter2;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.data.BarCodeData;
import com.sg.norsalor.ui.components.DmAutoCompleteTextView;
import com.sg.norsalor.ui.components.DmReplacedItemSelector;
import com.sg.norsalor.ui.components.DmReplacedItemSelector.ReplaceMode;
import com.sg.norsalor.ui.components.DmSpinner;
import com.sg.norsalor.ui.general.QrCodeScannerActivity;
import com.sg.norsalor.ui.quickdocgenerator.QuickDocGeneratorActivity.QuantityKind;
import com.sg.norsalor.ui.dratano.AutoCompleteAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The class is itself the touch listener of the quantity fields, so that it can tell the host
 * activity which quantity field was touched last.
 */
public class QuickDocGeneratorItemDialog extends DialogFragment implements View.OnTouchListener {

    /**
     * Request code passed to startActivityForResult for the scanner; onActivityResult only handles
     * results carrying this code.
     */
    private static final int REQ_CODE_BARCODE = 119;

    /**
     * Context from the constructor, used for adapters and sounds; onCreateDialog and onResume cast
     * it to Activity, so it must be one.
     */
    private Context context;
    /**
     * Services are taken from ServiceLocator once, when the dialog object is constructed.
     */
    private SalesService productService = ServiceLocator.getSalesService();
    private SettingsService configService = ServiceLocator.getSettingsService();
    private ContractService returnReasonService = ServiceLocator.getContractService();

    private View rootView;
    private DmAutoCompleteTextView itemAutoComplete;
    private TextView labelView;
    private DmAutoCompleteTextView productInput;
    private Spinner productSpinner;
    private Spinner safeReturnSpinner;
    private Spinner wasteReturnSpinner;
    private Spinner hotSaleSpinner;
    private DmSpinner safeReturnReasonSpinner;
    private DmSpinner wasteReturnReasonSpinner;
    private EditText garlaToQuantity;
    private EditText safeReturnQuantity;
    private EditText wasteReturnQuantity;
    private TextInputLayout percentLayout;
    private EditText hotSaleQuantity;
    private DmReplacedItemSelector safeReturnReplacement;
    private DmReplacedItemSelector wasteReturnReplacement;
    private Button saveButton;
    private Button saveAndNextButton;
    private ScrollView scrollView;
    private ImageButton scanButton;
    private ImageButton clearButton;

    /**
     * Reasons chosen in the two reason spinners; their listeners write these, and buildCurrentItem
     * and validateItem read them.
     */
    private Resource2 safeReturnReason;
    private Resource2 wasteReturnReason;
    /**
     * The Product2 whose units fill every unit spinner; null means no product is chosen, and every
     * populate method then returns early.
     */
    private Product2 product;
    /**
     * The DocumentRecord picked in itemAutoComplete; buildCurrentItem stores it as the detail of
     * every section, so all sections of one item share it.
     */
    private DocumentRecord selectedItem;
    /**
     * Units chosen per section, written by the listener set up in bindUnitSpinner and read when
     * the item is built; null makes bindUnitSpinner fall back to the product's first attribute.
     */
    private ProductUnit selectedUnit;
    private ProductUnit safeReturnUnit;
    private ProductUnit wasteReturnUnit;
    private ProductUnit hotSaleUnit;

    /**
     * Host activity set in onAttach; it stays null until the fragment is attached, and it supplies
     * the remembered quantity tab and the refresh after saving.
     */
    private QuickDocHost callback;
    private QuickDocListener listener;

    /**
     * The caller's list, changed in place: a save either replaces the entry at position or appends
     * a new one.
     */
    private List<QuickDocItem> items;
    /**
     * Records last loaded for the current product; validateItem requires a selected record for hot
     * sale only when this list is non-empty.
     */
    private List<DocumentRecord> autoCompleteItems = new ArrayList<>();
    /**
     * True while an existing item is being edited, which is set by loadItemAt and cleared by
     * clearFormFields; it decides replace versus append and whether focus goes to a quantity or to
     * the product field.
     */
    private boolean editing;
    private int position;
    private QuickDocItem currentItem;
    private String title;
    /**
     * Set by the two buttons just before validation, so addOrUpdateItem knows whether to close the
     * dialog or continue.
     */
    private boolean saveAndNext = false;
    /**
     * Permission and role flags are read once, when the dialog is constructed; the return sections
     * additionally need canRegisterReturnDocumentWithNoReference, which is checked again at each
     * use.
     */
    private boolean safeReturnEnabled = ReadinessChecks.canRegisterGoodReturnProduct();
    private boolean wasteReturnEnabled = ReadinessChecks.canRegisterWasteReturnProduct();
    private boolean hotSaleEnabled = UserRoles.isHotSeller();
    protected boolean lotEnabled = ReadinessChecks.canSaveOrdersForCommittableRemainingTrackingFactor();
    private boolean vehicleCheckEnabled = VehicleQuantityFormatter.isVehicleCheckWarningOnly();
    /**
     * Read from settings in onCreateView before setupViews runs; it stays false if reading the
     * setting throws.
     */
    private boolean useBarcodeReader;
    private boolean garlaToEnabled;
    /**
     * Text put into quantity fields that have no stored value. It is public and static, so
     * changing it affects every instance.
     */
    public static String defaultText = "";

    /**
     * Only fields are set here, because no views exist yet. A non-null itemPosition loads that
     * item through loadItemAt, so the later setupViews call shows it in edit mode.
     */
    public QuickDocGeneratorItemDialog(Context context, Integer itemPosition, QuickDocListener listener,
            List<QuickDocItem> items, String title, boolean garlaToEnabled) {
        super();
        this.context = context;
        this.listener = listener;
        this.title = title;
        this.garlaToEnabled = garlaToEnabled;
        this.items = items;
        if (itemPosition != null) {
            loadItemAt(itemPosition);
        }
    }

    /**
     * The spinner is looked up even when no product is chosen, so that setSpinnersEnabled can
     * still reach it. If the stored item's discount carries unit ids, only product units whose
     * unit id is in that set are offered. For example, ids {5} with units whose unit ids are 5 and
     * 7 leave only the first unit in the spinner.
     */
    private void populateProductSpinner() {
        productSpinner = (Spinner) rootView.findViewById(2131361947);
        if (product == null) {
            return;
        }
        List<ProductUnit> productUnits = new ArrayList<>();
        List<ProductUnit> attributes = getProductUnits();
        if (currentItem != null && currentItem.getDiscount() != null && currentItem.getDiscount().getIds() != null
                && !currentItem.getDiscount().getIds().isEmpty()) {
            for (ProductUnit unit : attributes) {
                if (currentItem.getDiscount().getIds().contains(unit.getUnit().getId())) {
                    productUnits.add(unit);
                }
            }
        } else {
            productUnits = attributes;
        }
        bindUnitSpinner(productSpinner, selectedUnit, ItemKind.PRODUCT, productUnits);
    }

    /**
     * Binds the safe-return unit spinner to every unit of the product; it does not apply the id
     * filter that the product spinner uses.
     */
    private void populateSafeReturnSpinner() {
        safeReturnSpinner = (Spinner) rootView.findViewById(2131363802);
        if (product == null) {
            return;
        }
        bindUnitSpinner(safeReturnSpinner, safeReturnUnit, ItemKind.SAFERETURN, getProductUnits());
    }

    /**
     * Loads the product's records through listCustomerSales, honouring the expired-batch setting.
     * With no records the field is cleared and disabled, and a new item moves focus straight to a
     * quantity. With records, the dropdown opens for new items and the stored record's text is
     * shown. Each call adds its listeners again.
     */
    private void populateItemAutoComplete() {
        itemAutoComplete = (DmAutoCompleteTextView) rootView.findViewById(2131363880);
        if (product == null) {
            itemAutoComplete.getEditableText().clear();
            return;
        }
        autoCompleteItems.clear();
        autoCompleteItems.addAll(productService.listCustomerSales(product.getId(), PelriVoSettings.isExpiredBatchInfoHidden()));
        List<DocumentRecord> options = new ArrayList<>();
        options.addAll(autoCompleteItems);
        if (options.isEmpty()) {
            itemAutoComplete.getEditableText().clear();
            itemAutoComplete.setEnabled(false);
            if (!editing) {
                focusFirstEmptyQuantity();
            }
        } else {
            itemAutoComplete.setAutoCompleteDelay(1000);
            if (!editing) {
                UiHelper.showDropdown(getActivity(), itemAutoComplete);
            }
            if (selectedItem != null) {
                itemAutoComplete.setText(selectedItem.getAutoCompleteText());
            }
            itemAutoComplete.addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(Editable s) {
                    // Emptying the text drops the chosen record, so a blank field never saves a
                    // stale detail.
                    if (s.length() == 0) {
                        selectedItem = null;
                    }
                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
            });
            itemAutoComplete.setOnClickListener(v -> onItemFieldClick(v));
            itemAutoComplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
                    DocumentRecord item = (DocumentRecord)adapter.getItemAtPosition(position);
                    // Choosing a different record moves focus on to a quantity field; picking the
                    // same id again only refreshes the reference.
                    if (selectedItem == null || !selectedItem.getId().equals(item.getId())) {
                        selectedItem = item;
                        focusFirstEmptyQuantity();
                        return;
                    }
                    selectedItem = item;
                }
            });
            // The adapter receives computeItemTotals as a function it can call for each record,
            // which runs the stock allocation for that record.
            AutoCompleteAdapter adapter = new AutoCompleteAdapter(getActivity(), options, 
                    null,
                    (item) -> computeItemTotals(item));
            itemAutoComplete.setAdapter(adapter);
        }
    }

    /**
     * Binds the waste-return unit spinner to every unit of the product.
     */
    private void populateWasteReturnSpinner() {
        wasteReturnSpinner = (Spinner) rootView.findViewById(2131361952);
        if (product == null) {
            return;
        }
        bindUnitSpinner(wasteReturnSpinner, wasteReturnUnit, ItemKind.WASTERETURN, getProductUnits());
    }

    /**
     * When garlaTo is disabled, its container is hidden and garlaToQuantity stays null;
     * validateItem checks for that null. Otherwise the label shows the dialog title, and the field
     * shows the stored discount value when there is one.
     */
    private void setupGarlaToQuantity() {
        if (!garlaToEnabled) {
            ((LinearLayout) rootView.findViewById(2131364145)).setVisibility(View.GONE);
            return;
        }
        garlaToQuantity = (EditText) rootView.findViewById(2131363539);
        labelView = (TextView) rootView.findViewById(2131363536);
        labelView.setText(title);
        if (currentItem == null || currentItem.getDiscount() == null || currentItem.getDiscount().getDiscount() == null) {
            garlaToQuantity.setText(defaultText);
        } else {
            garlaToQuantity.setText(String.valueOf(currentItem.getDiscount().getDiscount()));
        }
        garlaToQuantity.setOnTouchListener(this);
    }

    /**
     * Pre-fills the hot-sale quantity from the stored item's product amount, or with defaultText
     * when there is none.
     */
    private void setupHotSaleQuantity() {
        hotSaleQuantity = (EditText) rootView.findViewById(2131361943);
        if (currentItem == null || currentItem.getProduct() == null || currentItem.getProduct().getAmount() == null) {
            hotSaleQuantity.setText(defaultText);
        } else {
            hotSaleQuantity.setText(String.valueOf(currentItem.getProduct().getAmount()));
        }
        hotSaleQuantity.setOnTouchListener(this);
    }

    /**
     * The watcher keeps the replacement selector in step with the quantity. Numeric text resets
     * the selector to its default, and anything else, blank included, forces NONE. setupViews runs
     * this before setupSafeReturnReplacement, so on a rebuild bindReplacementSelector has the
     * final say over any state the watcher set.
     */
    private void setupSafeReturnQuantity() {
        safeReturnQuantity = (EditText) rootView.findViewById(2131361949);
        if (currentItem == null || currentItem.getSafeReturnItem() == null
                || currentItem.getSafeReturnItem().getAmount() == null) {
            safeReturnQuantity.setText(defaultText);
        } else {
            safeReturnQuantity.setText(String.valueOf(currentItem.getSafeReturnItem().getAmount()));
        }
        safeReturnQuantity.setOnTouchListener(this);
        safeReturnQuantity.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                if (safeReturnReplacement != null) {
                    if (NumberUtils.isNumeric(s.toString().trim())) {
                        DmReplacedItemSelector.setDefaultValueForReplacedItemSelector(safeReturnReplacement);
                    } else {
                        safeReturnReplacement.setState(ReplaceMode.NONE);
                    }
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
    }

    /**
     * Same as setupSafeReturnQuantity, but for the waste-return quantity and its replacement
     * selector.
     */
    private void setupWasteReturnQuantity() {
        wasteReturnQuantity = (EditText) rootView.findViewById(2131361953);
        if (currentItem == null || currentItem.getWasteReturnItem() == null
                || currentItem.getWasteReturnItem().getAmount() == null) {
            wasteReturnQuantity.setText(defaultText);
        } else {
            wasteReturnQuantity.setText(String.valueOf(currentItem.getWasteReturnItem().getAmount()));
        }
        wasteReturnQuantity.setOnTouchListener(this);
        wasteReturnQuantity.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                if (wasteReturnReplacement != null) {
                    if (NumberUtils.isNumeric(s.toString().trim())) {
                        DmReplacedItemSelector.setDefaultValueForReplacedItemSelector(wasteReturnReplacement);
                    } else {
                        wasteReturnReplacement.setState(ReplaceMode.NONE);
                    }
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
    }

    /**
     * Restores the replacement mode from the stored safe-return item, or starts at NONE for a new
     * item.
     */
    private void setupSafeReturnReplacement() {
        safeReturnReplacement = (DmReplacedItemSelector) rootView.findViewById(2131361950);
        bindReplacementSelector(safeReturnReplacement, currentItem != null ? currentItem.getSafeReturnItem() : null);
        safeReturnReplacement.setMeasurementUnitLayout(2131559063);
    }

    /**
     * Same as setupSafeReturnReplacement, but for the waste-return item.
     */
    private void setupWasteReturnReplacement() {
        wasteReturnReplacement = (DmReplacedItemSelector) rootView.findViewById(2131361954);
        bindReplacementSelector(wasteReturnReplacement, currentItem != null ? currentItem.getWasteReturnItem() : null);
        wasteReturnReplacement.setMeasurementUnitLayout(2131559063);
    }

    /**
     * Binds the hot-sale unit spinner to every unit of the product.
     */
    private void populateHotSaleSpinner() {
        hotSaleSpinner = (Spinner) rootView.findViewById(2131361942);
        if (product == null) {
            return;
        }
        bindUnitSpinner(hotSaleSpinner, hotSaleUnit, ItemKind.HOTSALE, getProductUnits());
    }

    /**
     * A hidden section's widgets are never assigned, so every later use of them is guarded by the
     * same section flag.
     */
    private void hideHotSaleSection() {
        rootView.findViewById(2131362675).setVisibility(View.GONE);
    }

    private void hideSafeReturnSection() {
        rootView.findViewById(2131363803).setVisibility(View.GONE);
    }

    private void hideWasteReturnSection() {
        rootView.findViewById(2131364606).setVisibility(View.GONE);
    }

    private void hideItemSearchRow() {
        rootView.findViewById(2131363493).setVisibility(View.GONE);
    }

    /**
     * Each unit gets the product set on it, because validation later reads the product id through
     * the unit. The listener writes the picked unit into the field chosen by kind. For the initial
     * selection, the current unit is matched by id, falling back to the product's first attribute.
     * For example, unit ids [10, 11, 12] with current id 11 select position 1. If nothing matches,
     * no selection is set here.
     */
    private void bindUnitSpinner(final Spinner spinner, final ProductUnit current, final ItemKind kind,
            final List<ProductUnit> units) {
        for (ProductUnit unit : units) {
            unit.setProduct(product);
        }
        SpinnerAdapter2<String> adapter = new SpinnerAdapter2<>(context, 2131559063, getUnitNames(units));
        adapter.setDropDownViewResource(2131559063);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                switch (kind) {
                    case HOTSALE:
                        hotSaleUnit = units.get(position);
                        break;
                    case PRODUCT:
                        selectedUnit = units.get(position);
                        break;
                    case SAFERETURN:
                        safeReturnUnit = units.get(position);
                        break;
                    case WASTERETURN:
                        wasteReturnUnit = units.get(position);
                        break;
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        ProductUnit unit = current;
        if (product != null && unit == null) {
            unit = product.getFirstAttribute();
        }
        if (unit != null) {
            int selectedIndex = 0;
            while (selectedIndex < units.size()) {
                if (units.get(selectedIndex).getId().equals(unit.getId())) {
                    spinner.setSelection(selectedIndex, true);
                    break;
                }
                selectedIndex++;
            }
        }
    }

    /**
     * The product can be changed only for a new item or an unselected one; selected items keep
     * their product fixed and the field disabled.
     */
    private void setupProductInput() {
        productInput = (DmAutoCompleteTextView) rootView.findViewById(2131361946);
        productInput.setAutoCompleteDelay(1000);
        if (product != null) {
            productInput.setText(product.getName());
        }
        if (currentItem == null || !currentItem.isSelected()) {
            productInput.setEnabled(true);
            productInput.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    productInput.showDropDown();
                }
            });
            // The fetched product replaces the current one, and the units and lot are reset only
            // when the product id changes. If the fetch fails, the product is cleared.
            productInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
                    boolean productChanged;
                    // productChanged is worked out before the fetch replaces product, because the
                    // comparison needs the previous id.
                    productChanged = product == null || !product.getId().equals(((Product2)adapter.getItemAtPosition(position)).getId());
                    Product2 any = (Product2)adapter.getItemAtPosition(position);
                    try {
                        product = productService.fetchSaleRemote(any.getId(), true);
                    } catch (BusinessException e) {
                        e.printStackTrace();
                        product = null;
                        productInput.setText("");
                        return;
                    }
                    if (productChanged) {
                        // The units are cleared before repopulating, so that each bindUnitSpinner
                        // falls back to the new product's first attribute instead of keeping an id
                        // from the old product.
                        selectedItem = null;
                        selectedUnit = null;
                        safeReturnUnit = null;
                        wasteReturnUnit = null;
                        hotSaleUnit = null;
                        if (lotEnabled) {
                            populateItemAutoComplete();
                        }
                        populateProductSpinner();
                        populateSafeReturnSpinner();
                        populateWasteReturnSpinner();
                        populateHotSaleSpinner();
                        if (!lotEnabled) {
                            focusFirstEmptyQuantity();
                        }
                    }
                }
            });
            productInput.setAdapter(createProductAdapter());
            productInput.requestFocus();
            // Returning true consumes the touch, so showProductKeyboard alone handles focus, the
            // keyboard and the dropdown.
            productInput.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    showProductKeyboard();
                    return true;
                }
            });
            if (!editing) {
                productInput.requestFocus();
            }
            productInput.addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(Editable s) {
                    // Clearing the text also clears product; with lots enabled, the record field
                    // is reloaded and emptied to match.
                    if (s.length() == 0) {
                        product = null;
                        if (lotEnabled) {
                            populateItemAutoComplete();
                        }
                    }
                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
            });
            return;
        }
        productInput.setEnabled(false);
    }

    /**
     * The scan and clear buttons get listeners only when the barcode setting is on; clear starts
     * hidden and appears after a successful scan.
     */
    private void setupScanButtons() {
        scanButton = (ImageButton) rootView.findViewById(2131361998);
        clearButton = (ImageButton) rootView.findViewById(2131362002);
        if (useBarcodeReader) {
            scanButton.setVisibility(View.VISIBLE);
            clearButton.setVisibility(View.GONE);
            scanButton.setOnClickListener(v -> onScanButtonClick(v));
            clearButton.setOnClickListener(v -> onClearButtonClick(v));
        }
    }

    /**
     * Plain save: validate, store, then close the dialog.
     */
    private void setupSaveButton() {
        saveButton = (Button) rootView.findViewById(2131361945);
        saveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                saveAndNext = false;
                validateAndSave();
            }
        });
    }

    /**
     * When the last item in the list is being edited there is no next item, so the save-and-next
     * button is hidden.
     */
    private void setupNextButton() {
        saveAndNextButton = (Button) rootView.findViewById(2131361944);
        if (editing && position == items.size() - 1) {
            saveAndNextButton.setVisibility(View.GONE);
        }
        saveAndNextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                saveAndNext = true;
                validateAndSave();
            }
        });
    }

    /**
     * Focus is applied when the dialog is first shown, because the views must be on screen before
     * the keyboard can open.
     */
    private void setupShowListener() {
        scrollView = (ScrollView) rootView.findViewById(2131362964);
        getDialog().setOnShowListener(new DialogInterface.OnShowListener() {
            public void onShow(DialogInterface dialog) {
                focusInputField();
            }
        });
    }

    /**
     * Builds or rebuilds every section from the current field state; it also runs again for the
     * next item and for a fresh item. The product input comes first, each return section needs
     * both its own flag and canRegisterReturnDocumentWithNoReference, and the final
     * setSpinnersEnabled(true) unlocks any spinners that an earlier scan disabled.
     */
    public void setupViews() {
        setupProductInput();
        setupScanButtons();
        if (lotEnabled) {
            populateItemAutoComplete();
        } else {
            hideItemSearchRow();
        }
        setupGarlaToQuantity();
        populateProductSpinner();
        if (ReadinessChecks.canRegisterReturnDocumentWithNoReference() && safeReturnEnabled) {
            populateSafeReturnSpinner();
            setupSafeReturnReasonSpinner();
            setupSafeReturnQuantity();
            setupSafeReturnReplacement();
        } else {
            hideSafeReturnSection();
        }
        if (ReadinessChecks.canRegisterReturnDocumentWithNoReference() && wasteReturnEnabled) {
            populateWasteReturnSpinner();
            setupWasteReturnReasonSpinner();
            setupWasteReturnQuantity();
            setupWasteReturnPercent();
            setupWasteReturnReplacement();
        } else {
            hideWasteReturnSection();
        }
        if (hotSaleEnabled) {
            populateHotSaleSpinner();
            setupHotSaleQuantity();
        } else {
            hideHotSaleSection();
        }
        setupSaveButton();
        setupNextButton();
        setSpinnersEnabled(true);
    }

    private void setupSafeReturnReasonSpinner() {
        safeReturnReasonSpinner = (DmSpinner) rootView.findViewById(2131361948);
        bindReturnReasonSpinner(safeReturnReasonSpinner, ItemKind.SAFERETURN);
    }

    private void setupWasteReturnReasonSpinner() {
        wasteReturnReasonSpinner = (DmSpinner) rootView.findViewById(2131361951);
        bindReturnReasonSpinner(wasteReturnReasonSpinner, ItemKind.WASTERETURN);
    }

    /**
     * Only an item that passes every check is stored. A vehicle-check warning returns false here
     * and stores the item later from the confirm dialog.
     */
    private void validateAndSave() {
        QuickDocItem item = buildCurrentItem();
        if (validateItem(item)) {
            addOrUpdateItem(item);
        }
    }

    /**
     * Builds a new item from the widgets and fields without touching currentItem. Quantity text
     * that is not numeric becomes a null amount, and blank text leaves the amount unset. The local
     * variable named product is the hot-sale ExpandableNode, not the Product2 field. The selected
     * flag and the discount ids are carried over from currentItem.
     */
    private QuickDocItem buildCurrentItem() {
        QuickDocItem item = new QuickDocItem();
        QuickDocTarget discount = new QuickDocTarget();
        ExpandableNode product = new ExpandableNode();
        ReturnInvoiceItemData safeReturnItem = new ReturnInvoiceItemData();
        ReturnInvoiceItemData wasteReturnItem = new ReturnInvoiceItemData();
        if (garlaToEnabled && garlaToQuantity.getText().toString() != null
                && !garlaToQuantity.getText().toString().isEmpty()) {
            discount.setDiscount(NumberUtils.isNumeric(garlaToQuantity.getText().toString())
                    ? Double.valueOf(garlaToQuantity.getText().toString()) : null);
        }
        // These reads assume an item being edited always has a non-null discount, as loadItemAt
        // also does.
        discount.setId(currentItem != null ? currentItem.getDiscount().getId() : null);
        discount.setIds(currentItem != null ? currentItem.getDiscount().getIds() : null);
        discount.setDocument(selectedUnit);
        if (ReadinessChecks.canRegisterReturnDocumentWithNoReference() && safeReturnEnabled) {
            if (safeReturnQuantity.getText().toString() != null
                    && !safeReturnQuantity.getText().toString().isEmpty()) {
                safeReturnItem.setAmount(NumberUtils.isNumeric(safeReturnQuantity.getText().toString())
                        ? Double.valueOf(safeReturnQuantity.getText().toString()) : null);
            }
            safeReturnItem.setDiscount(safeReturnReason);
            safeReturnItem.setProductUnit(safeReturnUnit);
            safeReturnItem.setDetail(selectedItem);
            List<ReturnInvoiceReplacedItemData> safeReturnLots = new ArrayList<>();
            // NONE stores no lots and marks the item not taxable. SAME stores one lot that copies
            // the return's unit, record and amount; for example, returning 3 units gives one lot
            // of 3. OTHER stores the lots chosen in the selector.
            if (safeReturnReplacement.getState() == ReplaceMode.NONE) {
                safeReturnLots.clear();
                safeReturnItem.setTaxable(false);
            } else if (safeReturnReplacement.getState() == ReplaceMode.SAME) {
                ReturnInvoiceReplacedItemData replacedItem = new ReturnInvoiceReplacedItemData();
                replacedItem.setProductUnit(safeReturnUnit);
                replacedItem.setDetail(selectedItem);
                replacedItem.setAmount(safeReturnItem.getAmount());
                safeReturnLots.clear();
                safeReturnLots.add(replacedItem);
                safeReturnItem.setTaxable(true);
            } else if (safeReturnReplacement.getState() == ReplaceMode.OTHER) {
                safeReturnItem.setTaxable(true);
                safeReturnLots.addAll(safeReturnReplacement.getSelectedReplaceItems());
            }
            safeReturnItem.setLots(safeReturnLots);
        }
        if (ReadinessChecks.canRegisterReturnDocumentWithNoReference() && wasteReturnEnabled) {
            if (wasteReturnQuantity.getText().toString() != null
                    && !wasteReturnQuantity.getText().toString().isEmpty()) {
                wasteReturnItem.setAmount(NumberUtils.isNumeric(wasteReturnQuantity.getText().toString())
                        ? Double.valueOf(wasteReturnQuantity.getText().toString()) : null);
            }
            wasteReturnItem.setDiscount(wasteReturnReason);
            wasteReturnItem.setProductUnit(wasteReturnUnit);
            wasteReturnItem.setDetail(selectedItem);
            // The percent is stored as the waste item's quantity only when it is numeric, and is
            // otherwise left unset.
            if (percentLayout.getEditText().getText().toString() != null
                    && !percentLayout.getEditText().getText().toString().isEmpty()
                    && NumberUtils.isNumeric(percentLayout.getEditText().getText().toString())) {
                wasteReturnItem.setQuantity(Double.valueOf(percentLayout.getEditText().getText().toString()));
            }
            List<ReturnInvoiceReplacedItemData> wasteReturnLots = new ArrayList<>();
            if (wasteReturnReplacement.getState() == ReplaceMode.NONE) {
                wasteReturnLots.clear();
                wasteReturnItem.setTaxable(false);
            } else if (wasteReturnReplacement.getState() == ReplaceMode.SAME) {
                ReturnInvoiceReplacedItemData replacedItem = new ReturnInvoiceReplacedItemData();
                replacedItem.setProductUnit(wasteReturnUnit);
                replacedItem.setDetail(selectedItem);
                replacedItem.setAmount(wasteReturnItem.getAmount());
                wasteReturnLots.clear();
                wasteReturnLots.add(replacedItem);
                wasteReturnItem.setTaxable(true);
            } else if (wasteReturnReplacement.getState() == ReplaceMode.OTHER) {
                wasteReturnItem.setTaxable(true);
                wasteReturnLots.addAll(wasteReturnReplacement.getSelectedReplaceItems());
            }
            wasteReturnItem.setLots(wasteReturnLots);
        }
        if (hotSaleEnabled) {
            if (hotSaleQuantity.getText().toString() != null
                    && !hotSaleQuantity.getText().toString().isEmpty()) {
                product.setAmount(NumberUtils.isNumeric(hotSaleQuantity.getText().toString())
                        ? Double.valueOf(hotSaleQuantity.getText().toString()) : null);
            }
            product.setUnit(hotSaleUnit);
            product.setDetail(selectedItem);
        }
        // The selected flag is copied from the item being edited and is false for new items.
        boolean selected = false;
        item.setDiscount(discount);
        item.setSafeReturnItem(safeReturnItem);
        item.setWasteReturnItem(wasteReturnItem);
        item.setProduct(product);
        if (currentItem != null) {
            selected = currentItem.isSelected();
        }
        item.setSelected(selected);
        return item;
    }

    /**
     * Runs the checks in order and stops at the first failure, showing its message and returning
     * false. The checks cover: a product is chosen; at least one enabled quantity is filled unless
     * the item is selected; planned items need a garlaTo value of at least zero; the return and
     * hot-sale sections are valid; and no other list entry duplicates this one. Vehicle-check
     * warnings are collected rather than blocking and are confirmed at the end.
     */
    private boolean validateItem(QuickDocItem item) {
        CheckResult vehicleCheckResult = new CheckResult();
        ReturnInvoiceItemChecker returnInvoiceItemChecker = new ReturnInvoiceItemChecker();
        if (product == null) {
            UiHelper.showErrorDialog(getActivity(), 2131888294, 2131888678);
            return false;
        } else if (!item.isSelected() && (!(ReadinessChecks.canRegisterReturnDocumentWithNoReference() && safeReturnEnabled) || safeReturnQuantity.getText().toString().isEmpty())
                && (!(ReadinessChecks.canRegisterReturnDocumentWithNoReference() && wasteReturnEnabled) || wasteReturnQuantity.getText().toString().isEmpty())
                && (!hotSaleEnabled || hotSaleQuantity.getText().toString().isEmpty()) && (garlaToQuantity == null
                || garlaToQuantity.getText().toString().isEmpty())) {
            UiHelper.showErrorDialog(getActivity(), 2131888294, 2131888297);
            return false;
        } else if (editing && currentItem.getDiscount() != null && currentItem.getDiscount().isPlanned()) {
            item.getDiscount().setPlanned(currentItem.getDiscount().isPlanned());
            // The negated comparison also rejects NaN. For example, -1 and NaN fail, while 0
            // passes.
            if (item.getDiscount().getDiscount() == null || !(item.getDiscount().getDiscount().doubleValue() >= 0.0d)) {
                UiHelper.showErrorDialog(getActivity(), 2131888294, 2131888311);
                return false;
            }
        }
        if (ReadinessChecks.canRegisterReturnDocumentWithNoReference() && safeReturnEnabled) {
            // Choosing a replacement without a quantity is an error. A blank quantity with NONE
            // still validates the selector and runs the item checker.
            if (safeReturnReplacement.getState() != ReplaceMode.NONE && safeReturnQuantity.getText().toString().isEmpty()) {
                UiHelper.showErrorDialog(getActivity(), 2131888294, 2131888308);
                return false;
            } else if (safeReturnQuantity.getText().toString().isEmpty()) {
                if (!safeReturnReplacement.validateSelection(getActivity())) {
                    return false;
                }
                // A FALSE vehicle check blocks the save and lists the customers returned by the
                // checker; a WARNING is copied into vehicleCheckResult for the final confirmation.
                CheckResult vr = returnInvoiceItemChecker.validateItem(item.getSafeReturnItem(), null, null, null);
                switch (vr.getCode()) {
                    case SALES_DOC_ITEM_VEHICLE_CHECKING_FALSE:
                        UiHelper.showSimpleMessageDialog(getActivity(), 2131888671,
                                UiHelper.buildCustomerNames(getActivity(), vr.getItems()));
                        return false;
                    case SALES_DOC_ITEM_VEHICLE_CHECKING_WARNING:
                        vehicleCheckResult.setCode(vr.getCode());
                        vehicleCheckResult.getItems().addAll(vr.getItems());
                        break;
                }
            } else if (!NumberUtils.isNumeric(safeReturnQuantity.getText().toString()) || Double
                    .valueOf(safeReturnQuantity.getText().toString()).compareTo(Double.valueOf(0.0d)) == 0) {
                UiHelper.showErrorDialog(getActivity(), 2131888294, 2131888308);
                return false;
            } else if (PelriVoSettings.isReturnReasonMandatoryForSave() && safeReturnReason == null) {
                UiHelper.showErrorDialog(getActivity(), 2131888671, 2131888582);
                return false;
            } else if (!safeReturnReplacement.validateSelection(getActivity())) {
                return false;
            } else {
                CheckResult vr = returnInvoiceItemChecker.validateItem(item.getSafeReturnItem(), null, null, null);
                switch (vr.getCode()) {
                    case SALES_DOC_ITEM_VEHICLE_CHECKING_FALSE:
                        UiHelper.showSimpleMessageDialog(getActivity(), 2131888671,
                                UiHelper.buildCustomerNames(getActivity(), vr.getItems()));
                        return false;
                    case SALES_DOC_ITEM_VEHICLE_CHECKING_WARNING:
                        vehicleCheckResult.setCode(vr.getCode());
                        vehicleCheckResult.getItems().addAll(vr.getItems());
                        break;
                }
            }
        }
        if (ReadinessChecks.canRegisterReturnDocumentWithNoReference() && wasteReturnEnabled) {
            // The waste-return rules mirror the safe-return ones. Here the selector validation and
            // the item checker run whatever the quantity is.
            if (wasteReturnReplacement.getState() != ReplaceMode.NONE && wasteReturnQuantity.getText().toString().isEmpty()) {
                UiHelper.showErrorDialog(getActivity(), 2131888294, 2131888314);
                return false;
            } else if (!wasteReturnQuantity.getText().toString().isEmpty()) {
                if (!NumberUtils.isNumeric(wasteReturnQuantity.getText().toString()) || Double
                        .valueOf(wasteReturnQuantity.getText().toString()).compareTo(Double.valueOf(0.0d)) == 0) {
                    UiHelper.showErrorDialog(getActivity(), 2131888294, 2131888314);
                    return false;
                } else if (PelriVoSettings.isReturnReasonMandatoryForSave() && wasteReturnReason == null) {
                    UiHelper.showErrorDialog(getActivity(), 2131888671, 2131888583);
                    return false;
                }
            }
            if (!wasteReturnReplacement.validateSelection(getActivity())) {
                return false;
            }
            // When a waste quantity is given, the percent must be numeric and at most 100. For
            // example, 150 and blank are rejected, while 100 is accepted.
            if (!wasteReturnQuantity.getText().toString().isEmpty() && (percentLayout.getEditText().getText().toString().isEmpty()
                    || !NumberUtils.isNumeric(percentLayout.getEditText().getText().toString())
                    || Double.valueOf(percentLayout.getEditText().getText().toString()).doubleValue() > 100.0d)) {
                UiHelper.showErrorDialog(getActivity(), 2131888294, 2131886610);
                return false;
            }
            CheckResult vr = returnInvoiceItemChecker.validateItem(item.getWasteReturnItem(), null, null, null);
            switch (vr.getCode()) {
                case SALES_DOC_ITEM_VEHICLE_CHECKING_FALSE:
                    UiHelper.showSimpleMessageDialog(getActivity(), 2131888671,
                            UiHelper.buildCustomerNames(getActivity(), vr.getItems()));
                    return false;
                case SALES_DOC_ITEM_VEHICLE_CHECKING_WARNING:
                    vehicleCheckResult.setCode(vr.getCode());
                    vehicleCheckResult.getItems().addAll(vr.getItems());
                    break;
            }
        }
        if (hotSaleEnabled && !hotSaleQuantity.getText().toString().isEmpty()) {
            // Non-numeric hot-sale text and an exact numeric zero are rejected here.
            if (!NumberUtils.isNumeric(hotSaleQuantity.getText().toString())
                    || Double.valueOf(hotSaleQuantity.getText().toString()).compareTo(Double.valueOf(0.0d)) == 0) {
                UiHelper.showErrorDialog(getActivity(), 2131888294, 2131887336);
                return false;
            }
            // When the product has records, hot sale needs one chosen, and the stock allocation
            // for it must give a rounded amount above zero. A failed allocation returns null and
            // is rejected here.
            if (lotEnabled && !autoCompleteItems.isEmpty()) {
                if (selectedItem == null) {
                    UiHelper.showErrorDialog(getActivity(), 2131888671, 2131888684);
                    return false;
                }
                ProductUnits productUnits = calculateItemAllocation(selectedItem);
                if (productUnits == null || productUnits.getRoundedAmount() <= 0.0d) {
                    UiHelper.showSimpleMessageDialog(getActivity(), 2131888294,
                            String.format(getString(2131889232), product.getName()));
                    return false;
                }
            }
        }
        // Checks for duplicates against every other entry; while editing, the entry at position is
        // skipped so an item cannot clash with itself.
        for (int i = 0; i < items.size(); i++) {
            QuickDocItem anotherItem = items.get(i);
            if (currentItem == null || (currentItem != null && position != i)) {
                // Two garlaTo values above zero clash when both their product id and unit id
                // match. For example, product 7 with unit 2 entered twice is refused.
                if (item.getDiscount().getDiscount() != null && item.getDiscount().getDiscount().doubleValue() > 0.0d
                        && anotherItem.getDiscount().getDiscount() != null
                        && anotherItem.getDiscount().getDiscount().doubleValue() > 0.0d
                        && item.getDiscount().getDocument().getProduct().getId().equals(
                                anotherItem.getDiscount().getDocument().getProduct().getId())
                        && item.getDiscount().getDocument().getUnit().getId().equals(
                                anotherItem.getDiscount().getDocument().getUnit().getId())) {
                    UiHelper.showErrorDialog(getActivity(), 2131888294, 2131888965);
                    return false;
                } else if (item.getProduct().getAmount() != null && Double.parseDouble(item.getProduct().getAmount()) > 0.0d
                        && anotherItem.getProduct().getAmount() != null
                        && Double.parseDouble(anotherItem.getProduct().getAmount()) > 0.0d
                        && item.getProduct().getProductUnit().getId().equals(anotherItem.getProduct().getProductUnit().getId())
                        && sameItem(anotherItem.getProduct().getTrackingCollection(), item.getProduct().getTrackingCollection())) {
                    UiHelper.showSimpleMessageDialog(getActivity(), 2131888671,
                            anotherItem.getProduct().getTrackingCollection() != null
                                    ? String.format(getActivity().getString(2131888296) + "\n %s-%s\n%s",
                                            anotherItem.getProduct().getProductUnit().getProduct().getCode(),
                                            anotherItem.getProduct().getProductUnit().getProduct().getName(),
                                            anotherItem.getProduct().getTrackingCollection().getAutoCompleteText())
                                    : String.format(getActivity().getString(2131888295) + "\n %s-%s",
                                            anotherItem.getProduct().getProductUnit().getProduct().getCode(),
                                            anotherItem.getProduct().getProductUnit().getProduct().getName()));
                    return false;
                } else if (item.getSafeReturnItem().getAmount() != null
                        && Double.parseDouble(item.getSafeReturnItem().getAmount()) > 0.0d
                        && anotherItem.getSafeReturnItem().getAmount() != null
                        && Double.parseDouble(anotherItem.getSafeReturnItem().getAmount()) > 0.0d
                        && item.getSafeReturnItem().getProductUnit().getId().equals(anotherItem.getSafeReturnItem().getProductUnit().getId())
                        && item.getSafeReturnItem().getDiscount() != null
                        && anotherItem.getSafeReturnItem().getDiscount() != null
                        && item.getSafeReturnItem().getDiscount().getId().equals(
                                anotherItem.getSafeReturnItem().getDiscount().getId())
                        && sameItem(((DocumentRecord) anotherItem.getSafeReturnItem().getDetail()), ((DocumentRecord) item.getSafeReturnItem().getDetail()))) {
                    UiHelper.showSimpleMessageDialog(getActivity(), 2131888671,
                            ((DocumentRecord) anotherItem.getSafeReturnItem().getDetail()) != null
                                    ? String.format(getActivity().getString(2131888304) + "\n %s-%s\n%s",
                                            anotherItem.getSafeReturnItem().getProductUnit().getProduct().getCode(),
                                            anotherItem.getSafeReturnItem().getProductUnit().getProduct().getName(),
                                            ((DocumentRecord) anotherItem.getSafeReturnItem().getDetail()).getAutoCompleteText())
                                    : String.format(getActivity().getString(2131888303) + "\n %s-%s",
                                            anotherItem.getSafeReturnItem().getProductUnit().getProduct().getCode(),
                                            anotherItem.getSafeReturnItem().getProductUnit().getProduct().getName()));
                    return false;
                } else if (item.getWasteReturnItem().getAmount() != null
                        && Double.parseDouble(item.getWasteReturnItem().getAmount()) > 0.0d
                        && anotherItem.getWasteReturnItem().getAmount() != null
                        && Double.parseDouble(anotherItem.getWasteReturnItem().getAmount()) > 0.0d
                        && item.getWasteReturnItem().getProductUnit().getId().equals(anotherItem.getWasteReturnItem().getProductUnit().getId())
                        && item.getWasteReturnItem().getDiscount() != null
                        && anotherItem.getWasteReturnItem().getDiscount() != null
                        && item.getWasteReturnItem().getDiscount().getId().equals(
                                anotherItem.getWasteReturnItem().getDiscount().getId())
                        && sameItem(((DocumentRecord) anotherItem.getWasteReturnItem().getDetail()), ((DocumentRecord) item.getWasteReturnItem().getDetail()))) {
                    UiHelper.showSimpleMessageDialog(getActivity(), 2131888671,
                            ((DocumentRecord) anotherItem.getWasteReturnItem().getDetail()) != null
                                    ? String.format(getActivity().getString(2131888313) + "\n %s-%s\n%s",
                                            anotherItem.getWasteReturnItem().getProductUnit().getProduct().getCode(),
                                            anotherItem.getWasteReturnItem().getProductUnit().getProduct().getName(),
                                            ((DocumentRecord) anotherItem.getWasteReturnItem().getDetail()).getAutoCompleteText())
                                    : String.format(getActivity().getString(2131888312) + "\n %s-%s",
                                            anotherItem.getWasteReturnItem().getProductUnit().getProduct().getCode(),
                                            anotherItem.getWasteReturnItem().getProductUnit().getProduct().getName()));
                    return false;
                }
            }
        }
        // With no warning collected, the item is valid. Otherwise the user confirms through
        // saveAfterWarning, and false is returned so that validateAndSave does not store the item
        // a second time.
        if (vehicleCheckResult.getCode() != CheckResultCode.SALES_DOC_ITEM_VEHICLE_CHECKING_WARNING) {
            return true;
        }
        UiHelper.showMessageDialogWithCancel(getActivity(), 2131888671,
                UiHelper.buildCustomerNames(getActivity(), vehicleCheckResult.getItems()), 2131886432,
                (dialog, which) -> saveAfterWarning(item, dialog, which), 2131886268, null);
        return false;
    }

    /**
     * Two records match when both are null or when their ids are equal; a single null never
     * matches.
     */
    private boolean sameItem(DocumentRecord d1, DocumentRecord d2) {
        return (d1 == null && d2 == null) || (d1 != null && d2 != null && d1.getId().equals(d2.getId()));
    }

    /**
     * Editing replaces the entry and keeps its selected flag, while a new item is appended; the
     * matching listener method is told either way. The host refreshes only when the dialog is
     * about to close. Save-and-next then loads the following item when editing, or clears the form
     * for another new one.
     */
    private void addOrUpdateItem(QuickDocItem item) {
        if (editing) {
            item.setSelected(currentItem.isSelected());
            items.set(position, item);
            listener.onItemUpdated(position);
        } else {
            items.add(item);
            listener.onDataChanged();
        }
        if (!saveAndNext) {
            callback.refreshQuickDocs();
        }
        if (saveAndNext) {
            if (editing) {
                moveToNextItem();
            } else {
                resetForNewItem();
            }
        } else {
            dismiss();
        }
    }

    /**
     * Loads and shows the next entry; after the last one, the dialog closes.
     */
    private void moveToNextItem() {
        if (position + 1 < items.size()) {
            loadItemAt(position + 1);
            setupViews();
            focusInputField();
            return;
        }
        dismiss();
    }

    /**
     * Copies a stored item into the dialog fields and switches to edit mode. The item must have a
     * discount with a document, because product is read from it. selectedItem is taken from each
     * enabled section whose unit is set, in the order hot sale, safe return, waste return, so the
     * last match wins. For example, with both return sections set, the waste return's record is
     * used.
     */
    private void loadItemAt(Integer itemPosition) {
        currentItem = items.get(itemPosition.intValue());
        position = itemPosition.intValue();
        product = currentItem.getDiscount().getDocument().getProduct();
        if (currentItem.getDiscount().getDocument().getUnit() != null) {
            selectedUnit = currentItem.getDiscount().getDocument();
        } else {
            selectedUnit = null;
        }
        if (hotSaleEnabled) {
            if (currentItem.getProduct().getProductUnit().getUnit() != null) {
                hotSaleUnit = currentItem.getProduct().getProductUnit();
                selectedItem = currentItem.getProduct().getTrackingCollection();
            } else {
                hotSaleUnit = null;
            }
        }
        if (ReadinessChecks.canRegisterReturnDocumentWithNoReference() && safeReturnEnabled) {
            if (currentItem.getSafeReturnItem().getProductUnit().getUnit() != null) {
                safeReturnUnit = currentItem.getSafeReturnItem().getProductUnit();
                selectedItem = ((DocumentRecord) currentItem.getSafeReturnItem().getDetail());
            } else {
                safeReturnUnit = null;
            }
        }
        if (ReadinessChecks.canRegisterReturnDocumentWithNoReference() && wasteReturnEnabled) {
            if (currentItem.getWasteReturnItem().getProductUnit().getUnit() != null) {
                wasteReturnUnit = currentItem.getWasteReturnItem().getProductUnit();
                selectedItem = ((DocumentRecord) currentItem.getWasteReturnItem().getDetail());
            } else {
                wasteReturnUnit = null;
            }
        }
        // Reasons are read whatever the section flags say, so getSafeReturnItem and
        // getWasteReturnItem must be non-null on every saved item.
        safeReturnReason = currentItem.getSafeReturnItem().getDiscount();
        wasteReturnReason = currentItem.getWasteReturnItem().getDiscount();
        editing = true;
    }

    /**
     * Clears the fields before setupViews, so the rebuilt sections show an empty form.
     */
    private void resetForNewItem() {
        clearFormFields();
        setupViews();
        focusInputField();
    }

    /**
     * selectedUnit is cleared only when garlaTo is enabled, and the waste percent goes back to
     * "0". Only enabled sections have their widgets touched, because disabled ones were never
     * assigned.
     */
    private void clearFormFields() {
        currentItem = null;
        position = 0;
        productInput.setText(defaultText);
        product = null;
        if (garlaToEnabled) {
            selectedUnit = null;
            garlaToQuantity.setText(defaultText);
        }
        hotSaleUnit = null;
        if (hotSaleEnabled) {
            hotSaleQuantity.setText(defaultText);
        }
        if (ReadinessChecks.canRegisterReturnDocumentWithNoReference() && safeReturnEnabled) {
            safeReturnUnit = null;
            safeReturnReason = null;
            safeReturnQuantity.setText(defaultText);
        }
        if (ReadinessChecks.canRegisterReturnDocumentWithNoReference() && wasteReturnEnabled) {
            wasteReturnUnit = null;
            wasteReturnReason = null;
            percentLayout.getEditText().setText("0");
            wasteReturnQuantity.setText(defaultText);
        }
        editing = false;
    }

    /**
     * Hook passed to the record adapter, delegating to calculateItemAllocation.
     */
    private ProductUnits computeItemTotals(DocumentRecord line) {
        return calculateItemAllocation(line);
    }

    /**
     * Builds a stock allocation line for the current product limited to one record id; a
     * BusinessException gives null, which validateItem treats as no stock.
     */
    private ProductUnits calculateItemAllocation(DocumentRecord selectedItem) {
        try {
            return StockAllocator.buildLine(product, new ArrayList<>(), false, null, null, true, false,
                    selectedItem.getId());
        } catch (BusinessException e) {
            return null;
        }
    }

    /**
     * The selector is reset to NONE first, so a reused selector does not keep the previous item's
     * mode. SAME is chosen only for exactly one lot with the return's unit id and an equal amount.
     * For example, returning 4 of unit 9 with one lot of 4 of unit 9 gives SAME, while a lot of 2
     * gives OTHER.
     */
    private void bindReplacementSelector(DmReplacedItemSelector selector, ReturnInvoiceItemData discountData) {
        selector.setState(ReplaceMode.NONE);
        if (discountData != null && discountData.getLots() != null) {
            if (discountData.getLots().isEmpty()) {
                selector.setState(ReplaceMode.NONE);
            } else if (discountData.getLots().size() == 1 && discountData.getLots().get(0).getProductUnit().getId().equals(
                    discountData.getProductUnit().getId()) && discountData.getLots().get(0).getAmount().equals(
                    discountData.getAmount())) {
                selector.setState(ReplaceMode.SAME);
                selector.setSelectedReplaceItems(discountData.getLots());
            } else {
                selector.setState(ReplaceMode.OTHER);
                selector.setSelectedReplaceItems(discountData.getLots());
            }
        }
    }

    /**
     * The spinner saves its choice under the node key, which the -2 default setting below reloads.
     * Position 0 is a placeholder, so reason i sits at position i + 1, and the listener maps a
     * position back by subtracting one.
     */
    private void bindReturnReasonSpinner(DmSpinner spinner, final ItemKind kind) {
        spinner.setNodeKey("SelectedReturnReason");
        spinner.setSaveSelectedItem(true);
        final List<Resource2> reasons = loadReturnReasons();
        SpinnerAdapter2<String> adapter = new SpinnerAdapter2<>(context, 2131559063, getReturnReasonNames(reasons));
        adapter.setDropDownViewResource(2131559063);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The first entry is the "no reason" placeholder
                if (position == 0) {
                    switch (kind) {
                        case SAFERETURN:
                            safeReturnReason = null;
                            return;
                        case WASTERETURN:
                            wasteReturnReason = null;
                            return;
                        default:
                            return;
                    }
                } else {
                    switch (kind) {
                        case SAFERETURN:
                            safeReturnReason = reasons.get(position - 1);
                            return;
                        case WASTERETURN:
                            wasteReturnReason = reasons.get(position - 1);
                            return;
                        default:
                            return;
                    }
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // A reason already set is looked up by id, but the position comes from indexOf, which
        // matches with equals. When no reason is set, the user's DEFAULT_RETURN_REASON setting
        // decides. Null or -1 selects the placeholder, -2 loads the spinner's saved choice, and
        // any other id selects its matching reason. An id that matches no reason selects nothing
        // here.
        Long defaultReturnReasonId;
        switch (kind) {
            case SAFERETURN:
                int i;
                if (safeReturnReason != null) {
                    i = 0;
                    while (i < reasons.size()) {
                        if (reasons.get(i).getId().equals(safeReturnReason.getId())) {
                            int selection;
                            Resource2 resource2 = safeReturnReason;
                            if (resource2 != null) {
                                selection = reasons.indexOf(resource2) + 1;
                            } else {
                                selection = 0;
                            }
                            spinner.setSelection(selection, true);
                            return;
                        }
                        i++;
                    }
                    return;
                } else {
                    defaultReturnReasonId = this.configService.findSettingId("DEFAULT_RETURN_REASON",
                            SessionManager.getInstance().getCurrentUserId());
                    if (defaultReturnReasonId != null && !defaultReturnReasonId.toString().equals("-1")) {
                        String defaultReturnReasonBasedOnNode = "-2";
                        if (defaultReturnReasonId.toString().equals(defaultReturnReasonBasedOnNode)) {
                            spinner.setLoadPreSelectedItem(true);
                            return;
                        }
                        for (i = 0; i < reasons.size(); i++) {
                            if (defaultReturnReasonId.equals(reasons.get(i).getId())) {
                                spinner.setSelection(i + 1);
                                return;
                            }
                        }
                        return;
                    }
                    spinner.setSelection(0);
                    return;
                }
            // The waste-return branch repeats the safe-return logic against wasteReturnReason.
            case WASTERETURN:
                if (wasteReturnReason != null) {
                    i = 0;
                    while (i < reasons.size()) {
                        if (reasons.get(i).getId().equals(wasteReturnReason.getId())) {
                            int selection;
                            Resource2 resource2 = wasteReturnReason;
                            if (resource2 != null) {
                                selection = reasons.indexOf(resource2) + 1;
                            } else {
                                selection = 0;
                            }
                            spinner.setSelection(selection, true);
                            return;
                        }
                        i++;
                    }
                    return;
                } else {
                    defaultReturnReasonId = this.configService.findSettingId("DEFAULT_RETURN_REASON",
                            SessionManager.getInstance().getCurrentUserId());
                    if (defaultReturnReasonId != null && !defaultReturnReasonId.toString().equals("-1")) {
                        String defaultReturnReasonBasedOnNode = "-2";
                        if (defaultReturnReasonId.toString().equals(defaultReturnReasonBasedOnNode)) {
                            spinner.setLoadPreSelectedItem(true);
                            return;
                        }
                        for (i = 0; i < reasons.size(); i++) {
                            if (defaultReturnReasonId.equals(reasons.get(i).getId())) {
                                spinner.setSelection(i + 1);
                                return;
                            }
                        }
                        return;
                    }
                    spinner.setSelection(0);
                    return;
                }
            default:
                return;
        }
    }

    /**
     * Focus goes to the quantity tab the host last recorded through onTouch. With no recorded tab,
     * it goes to the first enabled section in the order garlaTo, safe return, waste return, hot
     * sale.
     */
    private void focusFirstEmptyQuantity() {
        QuantityKind selectedTab = callback.getSelectedTab();
        if (selectedTab != null) {
            switch (selectedTab) {
                case GarlaToQuantity:
                    focusField(garlaToQuantity);
                    return;
                case HotSaleQuantity:
                    focusField(hotSaleQuantity);
                    return;
                case SafeReturnQuantity:
                    focusField(safeReturnQuantity);
                    return;
                case WasteReturnQuantity:
                    focusField(wasteReturnQuantity);
                    return;
                default:
                    return;
            }
        } else if (garlaToEnabled) {
            focusField(garlaToQuantity);
        } else if (ReadinessChecks.canRegisterReturnDocumentWithNoReference() && safeReturnEnabled) {
            focusField(safeReturnQuantity);
        } else if (ReadinessChecks.canRegisterReturnDocumentWithNoReference() && wasteReturnEnabled) {
            focusField(wasteReturnQuantity);
        } else if (hotSaleEnabled) {
            focusField(hotSaleQuantity);
        }
    }

    private void focusField(EditText editText) {
        scrollToField(editText);
    }

    /**
     * Focus is dropped and requested again so the request takes effect even when the field already
     * has it. The keyboard and dropdown open after 200 ms, and the getActivity check skips this if
     * the fragment has detached by then.
     */
    private void showProductKeyboard() {
        productInput.clearFocus();
        productInput.requestFocus();
        productInput.postDelayed(new Runnable() {
            public void run() {
                if (getActivity() != null) {
                    ((InputMethodManager) getActivity().getSystemService("input_method"))
                            .showSoftInput(productInput, 0);
                    productInput.showDropDown();
                }
            }
        }, 200);
    }

    private void focusInputField() {
        if (editing) {
            focusFirstEmptyQuantity();
        } else {
            showProductKeyboard();
        }
    }

    /**
     * Posting to the scroll view runs the scroll after layout, when getBottom is valid. The
     * keyboard follows 200 ms later, once focus has moved.
     */
    private void scrollToField(final EditText target) {
        scrollView.post(new Runnable() {
            public void run() {
                scrollView.scrollTo(0, target.getBottom());
                target.clearFocus();
                target.requestFocus();
                target.postDelayed(new Runnable() {
                    public void run() {
                        if (getActivity() != null) {
                            ((InputMethodManager) getActivity().getSystemService("input_method"))
                                    .showSoftInput(target, 0);
                        }
                    }
                }, 200);
            }
        });
    }

    private List<String> getUnitNames(List<ProductUnit> units) {
        List<String> names = new ArrayList<>();
        for (ProductUnit unit : units) {
            names.add(unit.getName());
        }
        return names;
    }

    /**
     * On a service failure the error message is shown and an empty list is returned, leaving only
     * the placeholder in the spinner.
     */
    private List<Resource2> loadReturnReasons() {
        List<Resource2> reasons = new ArrayList<>();
        try {
            reasons.addAll(returnReasonService.listReturnReasons());
        } catch (BusinessException e) {
            e.printStackTrace();
            UiHelper.showSimpleMessageDialog(getActivity(), 2131888294, e.getMessage());
        }
        return reasons;
    }

    /**
     * The placeholder string goes first, which creates the one-position offset used by
     * bindReturnReasonSpinner.
     */
    private List<String> getReturnReasonNames(List<Resource2> reasons) {
        List<String> names = new ArrayList<>();
        names.add(context.getResources().getString(2131886856));
        for (Resource2 reason : reasons) {
            names.add(reason.getLabel());
        }
        return names;
    }

    /**
     * The product adapter starts with an empty list.
     */
    private com.sg.norsalor.ui.dratano.BaseDrataNoItemAdapter createProductAdapter() {
        return new com.sg.norsalor.ui.dratano.LabelledDrataNoAdapter(context, 2131558567, new ArrayList<>());
    }

    public void showDialog(FragmentManager manager) {
        show(manager, "QuickDocGeneratorItemDialog");
    }

    /**
     * Units are loaded into the product the first time they are needed, and are loaded again on
     * each call while the list stays empty. product must be non-null, which every caller checks
     * before calling.
     */
    protected List<ProductUnit> getProductUnits() {
        if (product.getAttributes().isEmpty()) {
            product.setAttributes(ServiceLocator.getSalesService()
                    .listSaleItemsForProduct(product.getId(), false));
        }
        return product.getAttributes();
    }

    /**
     * The percent starts at "0", or at the stored waste quantity when editing; the
     * DecimalInputWatcher is attached only in the edit path.
     */
    private void setupWasteReturnPercent() {
        percentLayout = (TextInputLayout) rootView.findViewById(2131364230);
        percentLayout.getEditText().setText("0");
        if (currentItem == null) {
            return;
        }
        if (currentItem.getWasteReturnItem() != null) {
            double quantity = currentItem.getWasteReturnItem().getQuantity();
            percentLayout.getEditText().setText(String.valueOf(quantity));
        }
        percentLayout.getEditText().addTextChangedListener(new DecimalInputWatcher(percentLayout.getEditText()));
    }

    private void onScanButtonClick(View v) {
        startActivityForResult(new Intent(getActivity(), QrCodeScannerActivity.class), REQ_CODE_BARCODE);
    }

    private void onClearButtonClick(View v) {
        clearProductFields();
    }

    private void onItemFieldClick(View v) {
        itemAutoComplete.showDropDown();
    }

    /**
     * Resolves the scanned code to a product. A missing code, a failed load or an unknown unit
     * plays a sound, shows an error and resets the product fields. When the code names a unit, the
     * product unit with that unit id is set for all four sections and the spinners are locked.
     * Without a unit, the sections fall back to defaults. The units are set before the populate
     * calls, so each spinner shows them.
     */
    private void onBarcodeScanned(String result) {
        Product2 product2;
        BarCodeData barCodeData = productService.loadBarCodeData(result);
        if (barCodeData == null) {
            UiHelper.showErrorDialog(getActivity(), 2131886888, 2131886931);
            AppUtils.playSound(context, 2131820564);
            clearProductFields();
            return;
        }
        try {
            product2 = productService.loadSaleForEdit(barCodeData.getFkProduct(), true);
        } catch (BusinessException e) {
            UiHelper.showErrorDialog(getActivity(), 2131886888, 2131886931);
            AppUtils.playSound(context, 2131820564);
            clearProductFields();
            return;
        }
        if (barCodeData.getUnitId() != null) {
            boolean found = false;
            for (ProductUnit unit : product2.getAttributes()) {
                if (unit.getUnit().getId().equals(barCodeData.getUnitId())) {
                    selectedUnit = unit;
                    safeReturnUnit = unit;
                    wasteReturnUnit = unit;
                    hotSaleUnit = unit;
                    found = true;
                    break;
                }
            }
            if (!found) {
                UiHelper.showErrorDialog(getActivity(), 2131886888, 2131886932);
                AppUtils.playSound(context, 2131820564);
                clearProductFields();
                return;
            }
            // The spinners are disabled before repopulating. The populate methods look up the same
            // views again, so the disabled state stays in place.
            setSpinnersEnabled(false);
        } else {
            selectedUnit = null;
            safeReturnUnit = null;
            wasteReturnUnit = null;
            hotSaleUnit = null;
            setSpinnersEnabled(true);
        }
        product = product2;
        productInput.setEnabled(false);
        clearButton.setVisibility(View.VISIBLE);
        productInput.setText(product.getName());
        selectedItem = null;
        if (lotEnabled) {
            populateItemAutoComplete();
        } else {
            focusFirstEmptyQuantity();
        }
        populateProductSpinner();
        if (ReadinessChecks.canRegisterReturnDocumentWithNoReference() && safeReturnEnabled) {
            populateSafeReturnSpinner();
        }
        if (ReadinessChecks.canRegisterReturnDocumentWithNoReference() && wasteReturnEnabled) {
            populateWasteReturnSpinner();
        }
        if (hotSaleEnabled) {
            populateHotSaleSpinner();
        }
        AppUtils.playSound(context, 2131820568);
    }

    /**
     * Undoes a scan: it hides clear, clears the product and units, re-enables typing and the
     * spinners, and reopens the keyboard.
     */
    private void clearProductFields() {
        clearButton.setVisibility(View.GONE);
        product = null;
        productInput.setText("");
        productInput.setEnabled(true);
        showProductKeyboard();
        selectedUnit = null;
        hotSaleUnit = null;
        safeReturnUnit = null;
        wasteReturnUnit = null;
        setSpinnersEnabled(true);
    }

    /**
     * A spinner field is null until its section has been populated, hence the checks.
     */
    private void setSpinnersEnabled(boolean enabled) {
        if (productSpinner != null) {
            productSpinner.setEnabled(enabled);
        }
        if (hotSaleSpinner != null) {
            hotSaleSpinner.setEnabled(enabled);
        }
        if (safeReturnSpinner != null) {
            safeReturnSpinner.setEnabled(enabled);
        }
        if (wasteReturnSpinner != null) {
            wasteReturnSpinner.setEnabled(enabled);
        }
    }

    /**
     * Only a successful result for the scanner request is handled; its "result" extra carries the
     * scanned text.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_CODE_BARCODE && resultCode == Activity.RESULT_OK) {
            onBarcodeScanned(data.getStringExtra("result"));
        }
    }

    /**
     * The dialog arguments are ignored; confirming the warning stores the already validated item.
     */
    private void saveAfterWarning(QuickDocItem item, DialogInterface dialog, int which) {
        addOrUpdateItem(item);
    }

    /**
     * The host activity must implement QuickDocHost, or this cast throws ClassCastException.
     */
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        callback = (QuickDocHost) activity;
    }

    /**
     * The title is removed before any content is set, and the width is the screen width less 120.
     * For example, 1080 gives 960.
     */
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        Window window = dialog.getWindow();
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(window.getAttributes());
        params.width = UiHelper.getScreenSize((Activity) context)[0] - 120;
        window.setAttributes(params);
        return dialog;
    }

    /**
     * The barcode setting is read before setupViews, because setupScanButtons depends on it.
     * Touches outside the dialog do not close it.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(2131558651, container, false);
        try {
            useBarcodeReader = configService
                    .getSettingBoolean("UseBarcodeReaderForSelectingProductInHandheldDevice");
        } catch (BusinessException e) {
            e.printStackTrace();
        }
        setupViews();
        setupShowListener();
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        return rootView;
    }

    /**
     * Tells the listener on every dismissal, whether the dialog was saved or cancelled.
     */
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        listener.onDismiss();
    }

    /**
     * Applies the same window sizing again each time the dialog resumes.
     */
    public void onResume() {
        super.onResume();
        Window window = getDialog().getWindow();
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(window.getAttributes());
        params.width = (UiHelper.getScreenSize((Activity) context)[0] - 120);
        window.setAttributes(params);
    }

    public void onStart() {
        super.onStart();
        // Forces portrait while the dialog is shown; onStop sets it back to unspecified.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Lifts the portrait lock set in onStart.
     */
    public void onStop() {
        super.onStop();
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    /**
     * The ids match the quantity fields looked up in the setup methods. Only ACTION_DOWN is used,
     * and returning false lets the fields handle the touch normally.
     */
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            switch (v.getId()) {
                case 2131361943:
                    callback.setSelectedTab(QuantityKind.HotSaleQuantity);
                    break;
                case 2131361949:
                    callback.setSelectedTab(QuantityKind.SafeReturnQuantity);
                    break;
                case 2131361953:
                    callback.setSelectedTab(QuantityKind.WasteReturnQuantity);
                    break;
                case 2131363539:
                    callback.setSelectedTab(QuantityKind.GarlaToQuantity);
                    break;
            }
        }
        return false;
    }

    /**
     * Tells a shared spinner listener which dialog field to write.
     */
    enum ItemKind {
        HOTSALE(0),
        WASTERETURN(1),
        SAFERETURN(2),
        PRODUCT(3);

        int value;

        private ItemKind(int value2) {
            value = value2;
        }

        /**
         * Maps the numeric values back to constants; any other value gives null.
         */
        public ItemKind getItemByValue(int value) {
            switch (value) {
                case 0:
                    return HOTSALE;
                case 1:
                    return WASTERETURN;
                case 2:
                    return SAFERETURN;
                case 3:
                    return PRODUCT;
                default:
                    return null;
            }
        }
    }
}
