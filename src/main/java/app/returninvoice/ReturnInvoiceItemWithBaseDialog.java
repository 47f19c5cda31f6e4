/*
 * Dialog for filling in a return invoice line. It is built from the line item, the target list
 * items and a second list siblingItems, both of which are searched for duplicates. setupViews
 * fills the header, quantity, batch, reason, amount, restock checkbox and replacement selector
 * from the item's unit. The spinner listeners keep selectedBatch and selectedReason current. On
 * save, saveChanges writes the form into the item and then runs validateItem. A new line is then
 * passed through a vehicle check per replacement lot, appended to items, and the DoneCallback is
 * run before the dialog closes.
 */
package app.returninvoice;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.textfield.TextInputLayout;
import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.ui.components.DmReplacedItemSelector;
import com.sg.norsalor.ui.components.DmSpinner;
import com.sg.norsalor.ui.salesdoceditor.ri.ReturnInvoiceItemHelper;

import app.calc.AutoCompletePair;
import app.model2.Product2;
import app.model2.ProductUnit;
import app.model2.ReturnInvoiceItemData;
import app.model2.ReturnInvoiceReplacedItemData;
import app.model2.Resource2;
import app.model2.DrataNoItem;
import app.order.cache.OrderPolicyCache;
import app.sales.ServiceLocator;
import app.service.ContractService;
import app.service.SalesService;
import app.service.SettingsService;
import app.state.ReadinessChecks;
import app.ui.helpers.PelriVoSettings;
import app.ui.helpers.UiHelper;
import app.ui.numeric.DecimalInputWatcher;
import app.ui.numeric.SpinnerAdapter2;
import app.ui.vehicle.VehicleQuantityFormatter;
import app.util.AppUtils;
import app.util.SessionManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Every setup method dereferences item, so onCreateView must dismiss before setup when item is
 * null.
 */
public class ReturnInvoiceItemWithBaseDialog extends DialogFragment {

    private EditText quantityInput;
    private Spinner batchSpinner;
    private View rootView;
    private TextView headerText;
    private DmSpinner returnReasonSpinner;
    private TextInputLayout amountLayout;
    private ReturnInvoiceItemData item;
    private CheckBox adjustCheckBox;
    /**
     * Decides whether the dialog restores the item's existing values and updates it in place, or
     * applies defaults and appends a new line.
     */
    private boolean isEditMode;
    private DmReplacedItemSelector replacedItemSelector;
    /**
     * List that a new line is appended to on a successful save; it is also searched for
     * duplicates.
     */
    private List<ReturnInvoiceItemData> items;
    /**
     * Searched for duplicates and passed to the vehicle check together with items, but never added
     * to.
     */
    private List<ReturnInvoiceItemData> siblingItems;
    private DoneCallback callback;
    private ContractService reasonService;
    private SalesService drataNoService = ServiceLocator.getSalesService();
    private SettingsService settingsService = ServiceLocator.getSettingsService();
    /**
     * Set by the batch spinner or by findDefaultBatch, and copied into the item and into any SAME
     * replacement on save.
     */
    private ProductUnit selectedBatch;
    /**
     * Stays null while the placeholder entry at position 0 is selected.
     */
    private Resource2 selectedReason;
    private OrderPolicyCache orderPolicyCache;
    @Nullable
    private final Long sourceItemId;
    @Nullable
    private final Long sourceDocId;
    /**
     * Read only by checkNoDuplicates; while it is null, every list entry is compared.
     */
    private ReturnInvoiceItemData originalItem;

    /**
     * The system's, on recreation: nothing handed in, so onCreateView closes it.
     */
    public ReturnInvoiceItemWithBaseDialog() {
        this(null, null, null, null, null, null, null);
    }

    /**
     * siblingItems is cast unchecked to a list of ReturnInvoiceItemData; a list holding other
     * DrataNoItem types fails later when elements are cast.
     */
    public ReturnInvoiceItemWithBaseDialog(List<ReturnInvoiceItemData> items, List<? extends DrataNoItem> siblingItems,
                                           ReturnInvoiceItemData item, DoneCallback callback,
                                           OrderPolicyCache orderPolicyCache, @Nullable Long sourceItemId,
                                           @Nullable Long sourceDocId) {
        this.item = item;
        this.items = items;
        this.siblingItems = (List<ReturnInvoiceItemData>) siblingItems;
        this.callback = callback;
        this.isEditMode = false;
        this.reasonService = ServiceLocator.getContractService();
        this.orderPolicyCache = orderPolicyCache;
        this.sourceItemId = sourceItemId;
        this.sourceDocId = sourceDocId;
    }

    /**
     * requestFeature works here because the dialog has no content yet; the fragment's view is
     * attached later.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returning null after dismissal keeps setupViews away from a fragment that was recreated
        // without its arguments.
        if (item == null) {
            dismissAllowingStateLoss();
            return null;
        }
        rootView = inflater.inflate(2131559014, container, false);
        setupViews();
        // Taps outside the dialog do not close it, so typed values are not lost by accident.
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        return rootView;
    }

    /**
     * setupAmountInput has to run before setupAdjustCheckBox, because updateAdjustState and the
     * checkbox listener both use amountLayout.
     */
    private void setupViews() {
        setupHeaderText();
        setupQuantityInput();
        setupBatchSpinner();
        showItemTitle();
        setupReasonSpinner();
        setupAmountInput();
        setupAdjustCheckBox();
        setupReplacedItemSelector();
        setupButtons();
    }

    private void setupButtons() {
        Button btnSave = rootView.findViewById(R.id.btnSave);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveChanges();
            }
        });
        // Save-and-close and cancel only dismiss the dialog; neither writes the form into the item
        // nor runs the callback.
        ImageButton btnSaveAndClose = rootView.findViewById(R.id.btnSaveAndClose);
        Button btnCancel = rootView.findViewById(R.id.btnCancel);
        View.OnClickListener dismissListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getDialog().dismiss();
            }
        };
        btnSaveAndClose.setOnClickListener(dismissListener);
        btnCancel.setOnClickListener(dismissListener);
    }

    /**
     * The title shows the unit item's code and note separated by a space, and keeps its layout
     * default when there is no unit.
     */
    private void showItemTitle() {
        if (item.getUnit() == null) {
            return;
        }
        ((TextView) rootView.findViewById(R.id.txtTitle)).setText(
                String.format("%s %s", item.getUnit().getItem().getCode(),
                        item.getUnit().getItem().getNote()));
    }

    private void setupAdjustCheckBox() {
        adjustCheckBox = (CheckBox) rootView.findViewById(R.id.adjustCheckBox);
        // In edit mode the checkbox shows the stored restock flag; otherwise the helper picks the
        // default return type and fills the amount field.
        if (isEditMode) {
            adjustCheckBox.setChecked(item.isRestocked());
        } else {
            ReturnInvoiceItemHelper.applyDefaultReturnType(adjustCheckBox, amountLayout.getEditText());
        }

        // Runs before the listener is attached, so the setChecked calls in updateAdjustState do
        // not fire it; that is why updateAdjustState sets the amount text itself.
        updateAdjustState();
        adjustCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking the box enables the amount field with "0" and focuses it; unchecking
                // clears and disables it, so validateItem only checks the amount while the box is
                // ticked.
                if (isChecked) {
                    amountLayout.setEnabled(true);
                    amountLayout.getEditText().setText("0");
                    amountLayout.getEditText().requestFocus();
                } else {
                    amountLayout.setEnabled(false);
                    amountLayout.getEditText().setText("");
                    amountLayout.getEditText().clearFocus();
                }
            }
        });
    }

    private void setupHeaderText() {
        headerText = (TextView) rootView.findViewById(R.id.header);
        if (item.getUnit() == null) {
            return;
        }
        {
            // For example, price 12.5 with room "A" gives "12.5" on the first line and "A" on the
            // second; without a room only the price is shown.
            String str = String.valueOf(item.getUnit().getItem().getPrice());
            if (item.getUnit().getItem().getRoom() != null) {
                str = str + "\n"
                        + item.getUnit().getItem().getRoom().getName();
            }
            headerText.setText(str);
        }
    }

    /**
     * Without a unit the spinner is never given an adapter and selectedBatch stays null.
     */
    private void setupBatchSpinner() {
        if (item.getUnit() == null) {
            return;
        }
        batchSpinner = (Spinner) rootView.findViewById(R.id.batchSpinner);

        Product2 product = null;
        try {
            product = drataNoService.findSale(item.getUnit().getItem().getId(), true, true);
        } catch (BusinessException e) {
            // If the product cannot be loaded, the error is shown and the spinner is left without
            // entries.
            UiHelper.showSimpleMessageDialog(getActivity(), 2131888671, e.getMessage());
            return;
        }

        final List<ProductUnit> batches = drataNoService.listDeliveries(item.getUnit().getItem().getId(), true);
        // Each batch is linked to the loaded product before it can be selected.
        for (ProductUnit batch : batches) {
            batch.setProduct(product);
        }

        ArrayAdapter<String> adapter = new SpinnerAdapter2<String>(getActivity(),
                2131559063, buildBatchNames(batches));
        adapter.setDropDownViewResource(2131559063);
        batchSpinner.setAdapter(adapter);
        batchSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
                selectedBatch = batches.get(pos);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // A batch already chosen is kept; otherwise the unit's room batch is used, or the first
        // batch if none matches.
        if (this.item.getUnit().getItem() != null && selectedBatch == null) {
            selectedBatch = findDefaultBatch(batches);
        }
        // The match is by id rather than by reference, and the selection is applied again through
        // the spinner so its listener fires.
        if (selectedBatch != null) {
            for (int index = 0; index < batches.size(); index++) {
                if (batches.get(index).getId().equals(selectedBatch.getId())) {
                    batchSpinner.setSelection(index, true);
                    break;
                }
            }
        }
    }

    private void setupQuantityInput() {
        quantityInput = (EditText) rootView.findViewById(R.id.quantityInput);
        if (item.getUnit() != null && item.getUnit().getItem().getCode() != null) {
            quantityInput.setText(AppUtils.formatPlainDecimal(item.getUnit().getItem().getCode().toString()));
        }
        // A non-null rate overwrites the code written above, so the stored rate takes priority.
        if (item.getRate() != null) {
            quantityInput.setText(AppUtils.formatPlainDecimal(item.getRate().toString()));
        }

        if (isEditMode) {
            quantityInput.requestFocus();
            // The keyboard is shown after a 200 ms delay, once the input has taken focus, through
            // the static accessor.
            quantityInput.postDelayed(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager imm = (InputMethodManager) getActivity()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(getQuantityInput(ReturnInvoiceItemWithBaseDialog.this), 0);
                }
            }, 200);
        }
    }

    private void setupReplacedItemSelector() {
        replacedItemSelector = (DmReplacedItemSelector) rootView.findViewById(R.id.replacement_item);
        DmReplacedItemSelector.setDefaultValueForReplacedItemSelector(replacedItemSelector);
        // The selector sees siblingItems first and then items, the same order the vehicle check
        // uses.
        final List<DrataNoItem> currentDrataNoItems = new ArrayList<>();
        currentDrataNoItems.addAll(ReturnInvoiceItemHelper.collectItems(siblingItems));
        currentDrataNoItems.addAll(ReturnInvoiceItemHelper.collectItems(items));
        replacedItemSelector.setCurrentDrataNoItems(currentDrataNoItems);
        replacedItemSelector.setDrataNoIds(sourceItemId, sourceDocId);
        replacedItemSelector.setRemovedPreSavedSaleDocData(orderPolicyCache);
    }

    /**
     * Returns false at the first entry with the same product id, an equal unit (or both units
     * null) and the same restock flag, after showing that entry's code and name.
     */
    private boolean checkNoDuplicates(ReturnInvoiceItemData item, List<ReturnInvoiceItemData> list) {
        for (DrataNoItem abstractRecord : list) {
            ReturnInvoiceItemData it = (ReturnInvoiceItemData) abstractRecord;

            // While originalItem is set and is new, every entry is skipped and the check passes.
            if (originalItem != null && originalItem.isNewItem()) {
                continue;
            }

            AutoCompletePair pair = it.getUnit();
            AutoCompletePair currentPair = item.getUnit();
            if (it.getProduct().getId().equals(item.getProduct().getId())
                    && ((pair == null && currentPair == null)
                    || (pair != null && currentPair != null && pair.equals(currentPair)))
                    && it.isRestocked() == item.isRestocked()) {
                // With originalItem set, an entry whose quantity equals it is taken as the line
                // itself and not reported.
                if (originalItem != null) {
                    if (originalItem == null
                            || originalItem.getQuantity().equals(it.getQuantity())) {
                        continue;
                    }
                }
                String str = getActivity().getString(2131888672) + "\n %s-%s";
                UiHelper.showSimpleMessageDialog(getActivity(), 2131888671,
                        String.format(str, it.getProduct().getCode(),
                                it.getProduct().getName()));
                return false;
            }
        }
        return true;
    }

    /**
     * Entry 0 of the spinner is a placeholder, so spinner position p maps to reasons index p - 1.
     */
    private void setupReasonSpinner() {
        returnReasonSpinner = (DmSpinner) rootView.findViewById(R.id.reason);
        // The node key and the save flag let the spinner remember its last choice, which the -2
        // setting restores.
        returnReasonSpinner.setNodeKey("SelectedReturnReason");
        returnReasonSpinner.setSaveSelectedItem(true);

        final List<Resource2> reasons = loadReturnReasons();
        ArrayAdapter<String> adapter = new SpinnerAdapter2<String>(getActivity(),
                2131559063, buildReasonLabels(reasons));
        adapter.setDropDownViewResource(2131559063);
        returnReasonSpinner.setAdapter(adapter);
        returnReasonSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
                if (pos == 0) {
                    selectedReason = null;
                } else {
                    selectedReason = reasons.get(pos - 1);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // A reason already chosen is not replaced by the user default.
        if (selectedReason == null) {
            final Long defaultReason = settingsService.findSettingId(
                    "DEFAULT_RETURN_REASON", SessionManager.getInstance().getCurrentUserId());
            // -1 selects no reason, -2 restores the previously saved selection
            if (defaultReason != null && !defaultReason.toString().equals("-1")) {
                if (defaultReason.toString().equals("-2")) {
                    returnReasonSpinner.setLoadPreSelectedItem(true);
                } else {
                    // For example, if the default id matches reasons[2], the spinner selects
                    // position 3; with no match the selection stays unchanged.
                    for (int index = 0; index < reasons.size(); index++) {
                        if (defaultReason.equals(reasons.get(index).getId())) {
                            returnReasonSpinner.setSelection(index + 1);
                            break;
                        }
                    }
                }
            } else {
                returnReasonSpinner.setSelection(0);
            }
        }
    }

    /**
     * If both return kinds are allowed, the user chooses. If only one is allowed, the checkbox is
     * locked to that kind. If neither is allowed, the checkbox keeps its current state and stays
     * enabled.
     */
    private void updateAdjustState() {
        if (ReadinessChecks.canRegisterGoodReturnProduct() && ReadinessChecks.canRegisterWasteReturnProduct()) {
            adjustCheckBox.setEnabled(true);
            return;
        }
        // Good returns only: the checkbox is locked unchecked and the amount is emptied and
        // disabled.
        if (ReadinessChecks.canRegisterGoodReturnProduct()) {
            adjustCheckBox.setEnabled(false);
            adjustCheckBox.setChecked(false);
            amountLayout.setEnabled(false);
            amountLayout.getEditText().setText("");
        }
        // Waste returns only: the checkbox is locked checked and the amount starts at "0".
        if (ReadinessChecks.canRegisterWasteReturnProduct()) {
            adjustCheckBox.setEnabled(false);
            adjustCheckBox.setChecked(true);
            amountLayout.setEnabled(true);
            amountLayout.getEditText().setText("0");
        }
    }

    /**
     * The field is enabled only for restocked lines, and a stored quantity of 0.0 shows as empty
     * rather than "0.0".
     */
    private void setupAmountInput() {
        amountLayout = (TextInputLayout) rootView.findViewById(R.id.amount);
        amountLayout.setEnabled(item.isRestocked());
        double quantity = item.getQuantity4();
        amountLayout.getEditText().setText(quantity == 0.0 ? "" : String.valueOf(quantity));

        amountLayout.getEditText().addTextChangedListener(
                new DecimalInputWatcher(amountLayout.getEditText()));
    }

    private ProductUnit findDefaultBatch(List<ProductUnit> batches) {
        // A batch is chosen when its id equals the id of the unit item's room.
        for (ProductUnit batch : batches) {
            if (item.getUnit().getItem().getRoom() != null
                    && batch.getId().equals(item.getUnit().getItem().getRoom().getId())) {
                return batch;
            }
        }
        // Falls back to the first batch when none is the invoice line's unit, and to null for an empty list.
        return batches.size() > 0 ? batches.get(0) : null;
    }

    /**
     * Used when the user confirms the vehicle check dialog: the item is appended and the dialog
     * closes through the callback.
     */
    private DialogInterface.OnClickListener createConfirmListener(final ReturnInvoiceItemData item) {
        DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                addItemFromListener(ReturnInvoiceItemWithBaseDialog.this, item);
                dismissDialogFromAction(ReturnInvoiceItemWithBaseDialog.this);
            }
        };
        return confirmListener;
    }

    /**
     * callback must be non-null here; it is run before the dialog is dismissed.
     */
    private void dismissDialog() {
        callback.onDone();
        getDialog().dismiss();
    }

    /**
     * Each replacement lot runs the vehicle check against siblingItems plus items, and a null or
     * false result stops the save; the confirm listener may still add the item later. With no
     * lots, the item is added directly.
     */
    private Boolean validateAndAddItems(final ReturnInvoiceItemData item) {
        for (DrataNoItem returnItem : item.getLots()) {
            final List<DrataNoItem> existingItems = new ArrayList<>();
            existingItems.addAll(ReturnInvoiceItemHelper.collectItems(siblingItems));
            existingItems.addAll(ReturnInvoiceItemHelper.collectItems(items));
            final Boolean valid = VehicleQuantityFormatter.showVehicleCheckDialog(returnItem,
                    existingItems, false, null, orderPolicyCache,
                    getActivity(), createConfirmListener(item));
            if (valid == null || valid.equals(Boolean.FALSE)) {
                return false;
            }
        }

        // Adds the field item; saveChanges passes that same object as the parameter.
        addItem(this.item);

        return true;
    }

    /**
     * Used in edit mode, where the item was already changed in place and only the caller has to be
     * told.
     */
    private void notifyCallbackAndDismiss() {
        callback.onDone();
        getDialog().dismiss();
    }

    private List<String> buildBatchNames(List<ProductUnit> batches) {
        List<String> labels = new ArrayList<>();
        for (ProductUnit batch : batches) {
            labels.add(batch.getName());
        }
        return labels;
    }

    /**
     * The placeholder goes first so that label positions line up with reasons shifted by one.
     */
    private List<String> buildReasonLabels(List<Resource2> reasons) {
        List<String> labels = new ArrayList<>();
        labels.add(getResources().getString(2131886856));
        for (Resource2 r : reasons) {
            labels.add(r.getLabel());
        }
        return labels;
    }

    /**
     * The list returned is never null, even when loading fails.
     */
    private List<Resource2> loadReturnReasons() {
        List<Resource2> reasons = new ArrayList<>();
        try {
            // On a load failure the error is shown and the list stays empty, leaving only the
            // placeholder.
            reasons.addAll(reasonService.listReturnReasons());
        } catch (BusinessException e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), e.getMessage(getActivity()), Toast.LENGTH_LONG).show();
        }
        return reasons;
    }

    private void addItem(ReturnInvoiceItemData item) {
        items.add(item);
    }

    /**
     * Order of steps: required inputs, then writing the form into item, then choosing the
     * replacement mode, then validateItem, then finishing by mode. The item's fields are written
     * before validation, so they stay changed when validation fails.
     */
    private void saveChanges() {
        if (quantityInput.getText() == null || quantityInput.getText().length() == 0) {
            UiHelper.showErrorDialog(getActivity(), 2131888671,
                    2131888591);
            return;
        }
        // A reason is required only when the setting demands it; otherwise a null reason clears
        // the item's discount.
        if (PelriVoSettings.isReturnReasonMandatoryForSave() && selectedReason == null) {
            UiHelper.showErrorDialog(getActivity(), 2131888671,
                    2131888581);
            return;
        }

        item.setBatch(selectedBatch);
        // Non-numeric quantity text becomes a null rate, which validateItem then rejects.
        item.setRate(AppUtils.isNumeric(quantityInput.getText().toString()) ?
                Double.valueOf(quantityInput.getText().toString()) : null);
        item.setQuantityText(item.getQuantityText());
        item.setDiscount(selectedReason);
        item.setRestocked(adjustCheckBox.isChecked());
        // Non-numeric amount text is stored as 0 rather than rejected here.
        item.setQuantity(AppUtils.isNumeric(amountLayout.getEditText().getText().toString()) ?
                Double.valueOf(amountLayout.getEditText().getText().toString()) : 0);
        item.setProductUnit(item.getUnit().getItem().getRoom());

        final List<ReturnInvoiceReplacedItemData> newReplacedItems = new ArrayList<>();
        // NONE clears the lots and marks the line non-taxable; SAME and OTHER mark it taxable,
        // which makes the list row show its icon.
        if (replacedItemSelector.getState() == DmReplacedItemSelector.ReplaceMode.NONE) {
            newReplacedItems.clear();
            item.setTaxable(false);
        } else if (replacedItemSelector.getState() == DmReplacedItemSelector.ReplaceMode.SAME) {
            // SAME builds one replacement from the line's own batch, rate and unit room.
            final ReturnInvoiceReplacedItemData replaceItemData = new ReturnInvoiceReplacedItemData();
            replaceItemData.setBatch(selectedBatch);
            replaceItemData.setRate(AppUtils.isNumeric(quantityInput.getText().toString()) ?
                    Double.valueOf(quantityInput.getText().toString()) : null);
            replaceItemData.setProductUnit(item.getUnit().getItem().getRoom());
            newReplacedItems.clear();
            newReplacedItems.add(replaceItemData);
            item.setTaxable(true);
        } else if (replacedItemSelector.getState() == DmReplacedItemSelector.ReplaceMode.OTHER) {
            // OTHER takes whatever the selector holds; validateItem later checks that selection.
            item.setTaxable(true);
            newReplacedItems.addAll(replacedItemSelector.getSelectedReplaceItems());
        }
        item.setLots(newReplacedItems);
        if (validateItem(item)) {
            // In edit mode the item is not appended, because it is already in its list.
            if (isEditMode) {
                notifyCallbackAndDismiss();
            } else {
                Boolean result = validateAndAddItems(item);
                if (result != null && result) {
                    dismissDialog();
                }
            }
        }
    }

    /**
     * These static helpers give other code in the package access to private state and actions; the
     * delayed keyboard runnable uses getQuantityInput.
     */
    static EditText getQuantityInput(ReturnInvoiceItemWithBaseDialog dialog) {
        return dialog.quantityInput;
    }

    static TextInputLayout getAmountLayout(ReturnInvoiceItemWithBaseDialog dialog) {
        return dialog.amountLayout;
    }

    static void setSelectedBatch(ReturnInvoiceItemWithBaseDialog dialog, ProductUnit selectedBatch) {
        dialog.selectedBatch = selectedBatch;
    }

    static void setSelectedReason(ReturnInvoiceItemWithBaseDialog dialog, Resource2 selectedReason) {
        dialog.selectedReason = selectedReason;
    }

    static void dismissDialogFromAction(ReturnInvoiceItemWithBaseDialog dialog) {
        dialog.dismissDialog();
    }

    static void addItemFromListener(ReturnInvoiceItemWithBaseDialog dialog, ReturnInvoiceItemData item) {
        dialog.addItem(item);
    }

    static void saveFromButton(ReturnInvoiceItemWithBaseDialog dialog) {
        dialog.saveChanges();
    }

    /**
     * Checks run in order and stop at the first failure, each showing its own error dialog.
     */
    public boolean validateItem(ReturnInvoiceItemData item) {
        if (this.item.getUnit() == null || item.getProduct() == null) {
            UiHelper.showErrorDialog(getActivity(), 2131888671,
                    2131888678);
            return false;
        }

        // A rate of 0 is rejected just like a missing rate.
        if (item.getRate() == null || item.getRate() == 0) {
            UiHelper.showErrorDialog(getActivity(), 2131888671,
                    2131887073);
            return false;
        }

        // While the box is ticked the amount must be numeric and at most 100: "100" passes, while
        // "150" and an empty field fail.
        if (adjustCheckBox.isChecked()) {
            if (amountLayout.getEditText().getText().toString().isEmpty()
                    || !AppUtils.isNumeric(amountLayout.getEditText().getText().toString())
                    || Double.valueOf(amountLayout.getEditText().getText().toString()) > 100) {
                UiHelper.showErrorDialog(getActivity(), 2131888671,
                        2131886610);
                return false;
            }
        }

        if (!replacedItemSelector.validateSelection(getActivity())) {
            return false;
        }

        // items is checked first, and siblingItems is checked only if items has no duplicate.
        return checkNoDuplicates(item, items) && checkNoDuplicates(item, siblingItems);
    }

    /**
     * Shows the dialog under a fixed fragment tag.
     */
    public void showDialog(FragmentManager fm) {
        show(fm, "ReturnInvoiceItemWithBaseDialog");
    }
}
