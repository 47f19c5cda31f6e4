/*
 * Builds the return-invoice item editor dialog on top of AbstractDrataNoItemDialog. setupViews
 * fills in three controls from the inherited selectedItem: a return-reason spinner, a discount
 * percent field with the check box that enables it, and a replaced-item selector. The
 * selectedReason field tracks the spinner choice, with null meaning the leading none entry. On
 * save, validateInput and checkInputBeforeSave each run the inherited check first and then their
 * own, stopping at the first failure with an error dialog. applyInputToItem then writes the
 * reason, the discount flag and percent, and the replaced-item list back to selectedItem.
 */
package app.returninvoice;

import com.sg.norsalor.R;
import app.model2.ReturnInvoiceReplacedItemData;
import app.model2.Resource2;
import app.model2.DrataNoItem;
import app.model2.CartItem;

import app.service.ContractService;
import app.service.SettingsService;
import app.sales.ServiceLocator;
import app.state.ReadinessChecks;
import app.ui.helpers.PelriVoSettings;
import app.ui.helpers.UiHelper;
import app.ui.numeric.DecimalInputWatcher;
import app.ui.numeric.SpinnerAdapter2;
import app.util.AppUtils;
import app.util.SessionManager;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.google.android.material.textfield.TextInputLayout;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.ui.components.DmReplacedItemSelector;
import com.sg.norsalor.ui.components.DmSpinner;
import com.sg.norsalor.ui.dratano.AbstractDrataNoItemDialog;
import com.sg.norsalor.ui.salesdoceditor.ri.ReturnInvoiceItemHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ReturnInvoiceEditorFragment extends AbstractDrataNoItemDialog{

    private DmSpinner reasonSpinner;
    private CheckBox discountCheckBox;
    private TextInputLayout discountLayout;

    /**
     * Current spinner choice, where null stands for the none entry at position 0; it starts from
     * selectedItem's schedule and is written back to it in applyInputToItem.
     */
    private Resource2 selectedReason;
    private DmReplacedItemSelector replacedItemSelector;

    /**
     * Both services are fetched from ServiceLocator when the fragment object is constructed.
     */
    private ContractService reasonService = ServiceLocator.getContractService();
    private SettingsService settings = ServiceLocator.getSettingsService();

    /**
     * On BusinessException the trace is printed and an empty list is returned, so the spinner then
     * offers only the none label.
     */
    private List<Resource2> loadReturnReasons() {
        List<Resource2> returnReasons = new ArrayList<>();
        try {
            returnReasons.addAll(reasonService.listReturnReasons());
        } catch (BusinessException e) {
            e.printStackTrace();
        }
        return returnReasons;
    }

    /**
     * The label list is offset by one against returnReasons: index 0 holds the none string and
     * label i+1 is reason i, e.g. reasons [A, B] give [none, A, B]. The spinner listener and the
     * preselection code both depend on this offset.
     */
    private List<String> buildReasonLabels(List<Resource2> returnReasons) {
        List<String> reasonLabels = new ArrayList<>();
        reasonLabels.add(getResources().getString(R.string.none));
        for (Resource2 returnReason : returnReasons) {
            reasonLabels.add(returnReason.getName());
        }
        return reasonLabels;
    }

    /**
     * The list is cast to Serializable, so a List implementation that is not Serializable throws
     * ClassCastException here.
     */
    public static ReturnInvoiceEditorFragment newInstance(List<DrataNoItem> provInvoiceItems, CartItem selectedProvInvoiceItemData,
                                                           int selectedItemPosition) {
        Bundle args = new Bundle();

        args.putSerializable("currentDrataNoItems", (Serializable) provInvoiceItems);
        args.putSerializable("selectedProductData", selectedProvInvoiceItemData);
        args.putInt("currentPosition", selectedItemPosition);

        ReturnInvoiceEditorFragment fragment = new ReturnInvoiceEditorFragment();
        // validationMessages is set on the instance itself and is not put in the arguments bundle.
        fragment.validationMessages = new ReturnInvoiceItemSelectionConfig();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Must run after initPriceInput, since it reads discountLayout.
     */
    private void initDiscountCheckBox() {
        discountCheckBox = rootView.findViewById(R.id.discount_checkbox);
        if(!hasPriceSet){
            ReturnInvoiceItemHelper.applyDefaultReturnType(discountCheckBox, discountLayout.getEditText());
        }
        // This runs before the listener below is attached, so the setChecked calls in
        // updateDiscountCheckBoxState do not fire it; that is why that method sets
        // discountLayout's enabled state itself.
        updateDiscountCheckBoxState();
        discountCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                // Checking enables and focuses the percent field; unchecking disables it and
                // empties its text, so no earlier percent is left for applyInputToItem to read.
                if(checked){
                    discountLayout.setEnabled(true);
                    discountLayout.getEditText().requestFocus();
                }
                else {
                    discountLayout.setEnabled(false);
                    discountLayout.getEditText().setText("");
                    discountLayout.getEditText().clearFocus();
                }
            }
        });
        // Set after the listener is attached so the field enables or clears to match; skipped when
        // updateDiscountCheckBoxState has locked the box to a forced state.
        if(selectedItem != null && hasPriceSet && discountCheckBox.isEnabled()){
            discountCheckBox.setChecked(selectedItem.isArchived());
        }
    }

    /**
     * Chooses the selector mode from the saved item: with no item or no shipping the selector gets
     * its default, an unlocked item means no replacement, and a locked item means SAME or OTHER.
     */
    private void initReplacedItemSelector() {
        replacedItemSelector = rootView.findViewById(R.id.return_invoice_return_item_selector);
        if(selectedItem != null && selectedItem.getShipping() != null){
            if(selectedItem.isLocked()){
                // SAME applies only to exactly one replacement whose product id equals the
                // shipping id and whose quantity equals the item weight, e.g. one entry of 3.0 for
                // a weight of 3.0. Two entries, another product, or 2.0 against 3.0 give OTHER.
                // This mirrors applyInputToItem, which stores SAME as a single entry and sets
                // locked for both SAME and OTHER.
                if(selectedItem.getOptions2().size() == 1 && selectedItem.getOptions2().get(0).getProduct().getId().equals(selectedItem.getShipping().getId())  &&
                        selectedItem.getOptions2().get(0).getQuantity().equals(selectedItem.getWeight())) {
                    replacedItemSelector.setState(DmReplacedItemSelector.ReplaceMode.SAME);
                    replacedItemSelector.setSelectedReplaceItems(selectedItem.getOptions2());
                }
                else{
                    replacedItemSelector.setState(DmReplacedItemSelector.ReplaceMode.OTHER);
                    replacedItemSelector.setSelectedReplaceItems(selectedItem.getOptions2());
                }
            }
            else{
                replacedItemSelector.setState(DmReplacedItemSelector.ReplaceMode.NONE);
            }
        }
        else{
            DmReplacedItemSelector.setDefaultValueForReplacedItemSelector(replacedItemSelector);
        }
        // Runs on every path, so the selector always receives the current items and a null
        // removed-data value.
        replacedItemSelector.setCurrentDrataNoItems(ReturnInvoiceItemHelper.collectItems(currentDrataNoItems));
        replacedItemSelector.setRemovedPreSavedSaleDocData(null);
    }

    private void initReturnReasonSpinner() {
        reasonSpinner = rootView.findViewById(R.id.return_invoice_return_reason_spinner);
        reasonSpinner.setNodeKey("SelectedReturnReason");
        reasonSpinner.setSaveSelectedItem(true);

        // selectedItem is read without a null check, so this method expects the inherited
        // selectedItem to be set.
        selectedReason = selectedItem.getSchedule();

        final List<Resource2> returnReasons = loadReturnReasons();

        ArrayAdapter<String> returnReasonSpinnerArrayAdapter = new SpinnerAdapter2<>(getActivity(), R.layout.spinner_item2,
                buildReasonLabels(returnReasons));
        returnReasonSpinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_item2);
        reasonSpinner.setAdapter(returnReasonSpinnerArrayAdapter);

        reasonSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Position 0 is the none label; other positions shift back by one, e.g. position 2
                // selects returnReasons.get(1).
                if (position == 0) {
                    selectedReason = null;
                } else {
                    selectedReason = returnReasons.get(position - 1);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }

        });
        // The loop only confirms that a reason with the same id is in the list; the position
        // passed to setSelection comes from indexOf on the saved object, plus one for the none
        // label.
        if (selectedReason != null) {
            for (int j = 0; j < returnReasons.size(); j++) {
                if (returnReasons.get(j).getId().equals(selectedReason.getId())) {
                    reasonSpinner.setSelection(selectedReason != null ? returnReasons.indexOf(selectedReason) + 1 : 0, true);
                    break;
                }
            }
        }
        // With no saved reason, the per-user DEFAULT_RETURN_REASON setting decides. A null setting
        // selects none, and an id that matches no loaded reason leaves the selection unchanged.
        if (selectedReason == null ){
            final Long reasonId = settings.findSettingId("DEFAULT_RETURN_REASON", SessionManager.getInstance().getCurrentUserId());

            // -1 selects no reason, -2 restores the last saved selection
            if (reasonId != null && !reasonId.toString().equals("-1")) {
                if (!reasonId.toString().equals("-2")) {
                    for (int i = 0; i < returnReasons.size(); i++) {
                        if (reasonId.equals(returnReasons.get(i).getId())) {
                            reasonSpinner.setSelection(i + 1);
                            break;
                        }
                    }
                }
                else
                    reasonSpinner.setLoadPreSelectedItem(true);
            } else {
                reasonSpinner.setSelection(0);
            }
        }

    }


    /**
     * If both return kinds are allowed, the box stays editable. Only good returns locks it
     * unchecked with the percent field off, and only waste returns locks it checked with the field
     * on. If neither is allowed, nothing changes here. A locked box is what stops
     * initDiscountCheckBox from overwriting it with the saved flag.
     */
    private void updateDiscountCheckBoxState() {
        if(ReadinessChecks.canRegisterGoodReturnProduct() && ReadinessChecks.canRegisterWasteReturnProduct()){
            discountCheckBox.setEnabled(true);
        }
        else{
            if(ReadinessChecks.canRegisterGoodReturnProduct()){
                discountCheckBox.setEnabled(false);
                discountCheckBox.setChecked(false);
                discountLayout.setEnabled(false);
            }
            if(ReadinessChecks.canRegisterWasteReturnProduct()){
                discountCheckBox.setEnabled(false);
                discountCheckBox.setChecked(true);
                discountLayout.setEnabled(true);
            }

        }

    }
    /**
     * Must run before initDiscountCheckBox. The field starts enabled only if the saved item has
     * the discount flag, and a score of 0 shows as empty text: 12.5 shows "12.5" and 0 shows "".
     * The input watcher is attached only when an item exists.
     */
    private void initPriceInput() {
        discountLayout = rootView.findViewById(R.id.return_invoice_percent_layout);

        if (selectedItem != null) {
            discountLayout.setEnabled(selectedItem.isArchived());
            double score = selectedItem.getScore();
            discountLayout.getEditText().setText(score == 0 ? "" : String.valueOf(score));
            discountLayout.getEditText().addTextChangedListener(new DecimalInputWatcher(discountLayout.getEditText()));
        }
    }
    @Override
    protected boolean validateInput() {
        // Checks run in this order, and the first failure shows its dialog and returns false:
        // inherited checks, mandatory reason, discount percent, then replaced-item selection.
        boolean valid = super.validateInput();
        if (!valid)
            return valid;

        if (PelriVoSettings.isReturnReasonMandatoryForSave() && selectedReason == null) {
            UiHelper.showErrorDialog(getActivity(), R.string.warning, R.string.returnReason_is_mandatory_for_save);
            return false;
        }
        // Applies only while the box is checked: the percent must be non-empty, numeric and at
        // most 100, e.g. "100" passes while "150" or "abc" fail. The numeric test before
        // Double.valueOf keeps non-numeric text from throwing NumberFormatException.
        if (discountCheckBox.isChecked() && (discountLayout.getEditText().getText().toString().isEmpty() ||
                !AppUtils.isNumeric(discountLayout.getEditText().getText().toString()) || Double.valueOf(discountLayout.getEditText().getText().toString()) > 100)){
            UiHelper.showErrorDialog(getActivity(), R.string.warning, R.string.discount_percent_validation);
            return false;
        }
        if(!replacedItemSelector.validateSelection(getActivity())){
            return false;
        }
        return true;
    }

    @Override
    protected boolean checkInputBeforeSave() {
        boolean valid = super.checkInputBeforeSave();
        if (!valid)
            return valid;

        // accepted when a non-zero quantity is entered or nothing at all is filled in
        if ((!quantityEditText.getText().toString().equalsIgnoreCase("") && AppUtils.isNumeric(quantityEditText.getText().toString()) && Double.parseDouble(quantityEditText.getText().toString()) != 0)
                    || (priceLayout.getEditText().getText().toString().isEmpty()
                    && selectedReason == null
                    && replacedItemSelector.getState() == DmReplacedItemSelector.ReplaceMode.NONE
                    && !discountCheckBox.isChecked())){
            return true;
        }
        else {
            // Reached, for example, when quantity is "0", or when quantity is empty while a
            // reason, a price, a replacement mode or the discount box is set. In the condition
            // above, isNumeric runs before parseDouble so bad text cannot throw.
            UiHelper.showErrorDialog(getActivity(), R.string.warning,
                    validationMessages.getQuantityRequiredMessage());
            return false;
        }
    }

    @Override
    protected void applyInputToItem() {
        // The inherited values are applied first; the lines below then set the return-specific
        // fields.
        super.applyInputToItem();
        selectedItem.setSchedule(selectedReason);
        selectedItem.setArchived(discountCheckBox.isChecked());
        // Empty or non-numeric text stores 0, which initPriceInput shows again as an empty field.
        selectedItem.setScore(AppUtils.isNumeric(discountLayout.getEditText().getText().toString()) ? Double.valueOf(discountLayout.getEditText().getText().toString()) : 0);
        // A fresh list always replaces the item's previous replacements, so entries from an
        // earlier mode are dropped.
        List<ReturnInvoiceReplacedItemData> replacedItems = new ArrayList<>();
        if(replacedItemSelector.getState() == DmReplacedItemSelector.ReplaceMode.NONE){
            replacedItems.clear();
            selectedItem.setLocked(false);
        }
        else if(replacedItemSelector.getState() == DmReplacedItemSelector.ReplaceMode.SAME){
            ReturnInvoiceReplacedItemData replacedItem = new ReturnInvoiceReplacedItemData();
            replacedItem.setUnit(selectedUnit);
            // SAME is stored as one entry with the chosen unit and the entered quantity, or a null
            // quantity when the text is not numeric; no product is set on it here.
            replacedItem.setQuantity(AppUtils.isNumeric(quantityEditText.getText().toString()) ? Double.parseDouble(quantityEditText.getText().toString()) : null);
            replacedItems.clear();
            replacedItems.add(replacedItem);
            selectedItem.setLocked(true);
        }
        else if(replacedItemSelector.getState() == DmReplacedItemSelector.ReplaceMode.OTHER){
            // OTHER copies the selector's current selection into the new list.
            selectedItem.setLocked(true);
            replacedItems.addAll(replacedItemSelector.getSelectedReplaceItems());
        }
        selectedItem.setOptions2(replacedItems);
    }
    @Override
    protected void setupViews() {
        // Order matters: the spinner needs selectedItem, and initPriceInput must create
        // discountLayout before initDiscountCheckBox uses it.
        super.setupViews();
        initReturnReasonSpinner();
        initPriceInput();
        initDiscountCheckBox();
        initReplacedItemSelector();
    }
}
