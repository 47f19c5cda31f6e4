/*
 * Lets the user change the amount, measurement unit and currency value of one line of a return
 * document, then writes them back to that line. The constructor takes the Listing out of the given
 * DrataNoItem when it is a ReturnInvoiceItemData or a PelriVoRequestItemData. onCreateView fills
 * the dialog in a fixed order: header, item text, total, amount field, unit spinner, and then a
 * first calculation. Each later edit of the amount or change of unit calls updateAdjustmentText
 * again. That method stores the result of ReturnAmountCalculator in adjustmentAmount and rebuilds
 * the currency field. Saving validates the amount, updates the listing and the document line,
 * tells the host activity and the listener, and closes the dialog.
 */
package app.returninvoice;

import app.model2.Listing;
import app.model2.MeasurementRecord;
import app.model2.ProductUnit;
import app.model2.ReturnInvoiceItemData;
import app.model2.PelriVoRequestItemData;
import app.model2.DrataNoItem;

import app.norrilia.PositionListener;

import app.service.SalesService;

import app.sales.ServiceLocator;

import app.state.ReadinessChecks;

import app.ui.helpers.UiHelper;

import app.ui.numeric.SpinnerAdapter2;

import app.util.AppUtils;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.ui.components.DmCurrencyEditText;
import com.sg.norsalor.ui.components.DmSpinner;
import com.sg.norsalor.ui.components.DmTextView;
import com.sg.norsalor.ui.salesdoceditor.common.DrataNoActivity;

import java.util.ArrayList;
import java.util.List;

public class ChangeAdjustmentValuesDialog extends DialogFragment {

    /**
     * Index of the edited line, passed back to the listener after a save.
     */
    private final int position;
    private EditText amountField;
    /**
     * The document line being edited; save writes its amount and product unit.
     */
    private DrataNoItem document;
    private PositionListener listener;
    private DmSpinner spinner;
    private DmCurrencyEditText currencyField;
    private View view;
    private DrataNoActivity activity;
    /**
     * Listing taken from the document line; it stays null when the line is neither of the two
     * types the constructor checks.
     */
    private Listing item;
    /**
     * Unit chosen in the spinner; while it is null the code uses the unit stored in the listing's
     * buyer.
     */
    private MeasurementRecord selectedItem;
    private SalesService repository = ServiceLocator.getSalesService();
    /**
     * Starts at 0.0 so the currency value can be worked out before any calculation has run; the
     * calculator may later set it to null.
     */
    private Double adjustmentAmount = 0.0d;
    /**
     * Together with ReadinessChecks this enables the currency field, and it picks a branch in
     * setupCurrencyField.
     */
    boolean editable = false;

    TextWatcher amountWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        // Each non-empty edit recalculates with changeFromEditText set to true; clearing the field
        // leaves the helper text and the currency value as they were.
        @Override
        public void afterTextChanged(Editable s) {
            if (s == null || s.toString().isEmpty()) {
                return;
            } else {
                updateAdjustmentText(s.toString(),true);
            }
        }
    };

    public ChangeAdjustmentValuesDialog(boolean isEditable,
                                        DrataNoItem referenceItem, int referenceIndex, PositionListener listener) {
        this.document = referenceItem;
        this.editable = isEditable;
        this.listener = listener;
        position = referenceIndex;
        // Any other type of line leaves item null.
        if(document instanceof ReturnInvoiceItemData){
            this.item = ((ReturnInvoiceItemData)referenceItem).getStatus();

        }else if(document instanceof PelriVoRequestItemData){
            this.item = ((PelriVoRequestItemData)referenceItem).getReference();
        }


    }

    /**
     * Only runs after isAmountValid has passed, so parsing the amount text cannot fail on empty or
     * non-numeric input.
     */
    private void saveAdjustment() {
        if (item != null){
            item.setMaxPrice(Double.parseDouble(amountField.getText().toString()));
            if (selectedItem != null) item.setBuyer(selectedItem);
            item.setTitle(currencyField.getCurrencyText().toString());
        }

        // Kept as the result when no unit of the measure matches the chosen unit.
        ProductUnit productUnit = document.getProductUnit();
        for (ProductUnit theUnit : document.getProductUnit().getMeasure().getProductUnits()) {
            Long measurementId = theUnit.getMeasurement().getSecondaryId();
            MeasurementRecord selected = selectedItem;
            // With no spinner choice this falls back to the unit already stored on the listing.
            // The stored unit is kept above when there is no choice, so the match below
            // needs either a choice or a unit saved from an earlier edit.
            if (selected==null)selected= item.getBuyer();
            if (measurementId.equals(selected.getSecondaryId())) {
                productUnit = theUnit;
                break;
            }
        }
        // Both the listing's maxPrice and the document's amount come from the same field text.
        document.setAmount(Double.parseDouble(amountField.getText().toString()));
        // The matched unit is given the current measure before it replaces the line's unit, so the
        // line keeps its product measure.
        productUnit.setMeasure(document.getProductUnit().getMeasure());
        document.setProductUnit(productUnit);
        notifyAndDismiss();
    }

    /**
     * Empty, null or non-numeric text shows an error dialog and blocks the save.
     */
    private boolean isAmountValid() {
        if (amountField.getText() == null || amountField.getText().length() == 0
                || !AppUtils.isNumeric(amountField.getText().toString())) {
            UiHelper.showErrorDialog(getActivity(), R.string.validation,
                    R.string.blank_amount_not_valid);
            return false;
        }
        return true;
    }

    /**
     * The host list is refreshed first, then the listener gets the position, and only then does
     * the dialog close.
     */
    private void notifyAndDismiss() {
        activity.notifyItemChanged2(true);
        listener.onPositionChanged(position);
        dismiss();
    }

    /**
     * Names keep the order of the records, so spinner index i refers to items.get(i).
     */
    private List<String> getItemNames(List<MeasurementRecord> items) {
        List<String> names = new ArrayList<>();
        for (MeasurementRecord item : items) {
            names.add(item.getName());
        }
        return names;
    }

    private void validateAndSave() {
        if (isAmountValid())
            saveAdjustment();
    }

    /**
     * The amount field is set up before the spinner because the spinner listener reads it. The
     * first calculation comes after both, with false, so the currency field is filled from stored
     * values.
     */
    private void setupViews() {
        setupHeader();
        setupItemText();
        setupTotalText();
        setupAmountField();
        setupSpinner();
        updateAdjustmentText(amountField.getText().toString(), false);
        bindButtons();

    }

    /**
     * Cancel only closes the dialog; it writes nothing to the listing or the document.
     */
    private void bindButtons() {
        ((Button) view.findViewById(R.id.dialog_adjustment_save))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        validateAndSave();
                    }
                });
        ((ImageButton) view.findViewById(R.id.dialog_adjustment_cancel))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
    }

    /**
     * On the first fill (false), a stored title other than "0" is shown as it is. In every other
     * case the field shows the note minus adjustmentAmount; for example, a note of "100" and an
     * adjustment of 25.0 give "75.0". The only exception is an editable dialog with a null
     * adjustment, which falls back to the title.
     */
    private void setupCurrencyField(boolean changeFromEditText) {

        currencyField = (DmCurrencyEditText) view.findViewById(R.id.adjustment_currency_editext);
        // Decimal precision comes from the currency of the host activity's document.
        currencyField.setCurrencyPrecision(activity.getDocument().getCurrency().getPrecision());
        currencyField.setEnabled(editable && ReadinessChecks.isAdjustmentEnabled());
        if(!changeFromEditText && !item.getTitle().equals("0")){
            currencyField.setText(item.getTitle());
        }else if(editable){
            if(adjustmentAmount != null) {
                Double dynamicCurrency = Double.valueOf(item.getNote()) - adjustmentAmount;
                currencyField.setText(dynamicCurrency.toString());
            }else{
                currencyField.setText(item.getTitle());}
        } else {
            Double dynamicCurrency = Double.valueOf(item.getNote()) - adjustmentAmount;
            currencyField.setText(dynamicCurrency.toString());
        }

    }

    private void setupSpinner() {
        spinner = (DmSpinner) view.findViewById(R.id.change_currency_spinner);
        List<MeasurementRecord> items = new ArrayList<>();
        // The spinner lists the measurement of each sale unit the repository returns for the
        // product's measure.
        for (ProductUnit unit : repository.listSaleItemsForProduct(document.getProductUnit().getMeasure().getId(), false)) {
            items.add(unit.getMeasurement());
        }
        ArrayAdapter<String> measureAdapter = new SpinnerAdapter2<>(getActivity(), R.layout.spinner_item, getItemNames(items));

        measureAdapter.setDropDownViewResource(R.layout.spinner_item);
        this.spinner.setAdapter(measureAdapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The previous unit is the spinner choice if there is one, otherwise the listing's
                // stored buyer.
                MeasurementRecord selectedUnit = selectedItem != null ? selectedItem : item.getBuyer();
                MeasurementRecord currentUnit = items.get(position);

                // the amount is recalculated only when the unit really changes
                long m1 = selectedUnit == null ||  selectedUnit.getSecondaryId() == null ? 0L :  selectedUnit.getSecondaryId().longValue();
                long m2 = currentUnit == null || currentUnit.getSecondaryId() == null ? 0L :  currentUnit.getSecondaryId().longValue();
                if (m2!=m1){
                    selectedItem = items.get(position);
                    updateAdjustmentText(amountField.getText().toString(),true);
                    return;
                }else{
                    selectedItem = items.get(position);
                    return;
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // First selects the unit matching the line's current measurement id. The loop below then
        // moves the selection to the stored buyer when one matches, so the buyer takes precedence.
        if (item != null && document.getProductUnit().getMeasurement() != null) {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).getId().equals(document.getProductUnit().getMeasurement().getId())) {
                    spinner.setSelection(i, true);
                    break;
                }
            }
        }
        if(item!=null&&item.getBuyer()!=null){
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).getSecondaryId().equals(
                        item.getBuyer().getSecondaryId())) {
                    spinner.setSelection(i, true);
                    break;
                }
            }
        }
    }

    /**
     * Non-numeric text returns before anything changes, so adjustmentAmount and both text views
     * keep their last values.
     */
    private void updateAdjustmentText(String amount,boolean changeFromEditText) {
        if (!AppUtils.isNumeric(amount))
            return;

        Double AmountToRealAmount = Double.parseDouble(amount);

        MeasurementRecord measurement = selectedItem;
        if(measurement==null)measurement = item.getBuyer();

        // The amount is combined with the chosen or stored unit, the document line and the listing
        // to get the adjustment.
        adjustmentAmount = ReturnAmountCalculator.calculateProportionalAmount(AmountToRealAmount, measurement,document,item);

        TextView adjustmentTextView = (TextView) view.findViewById(R.id.adjustment_helper_textview);
        if (adjustmentAmount != null) {

            adjustmentTextView.setText((getString(R.string.adjustmentAmountStatic) + " : " + adjustmentAmount));}
            // During an edit, a null result from the calculator leaves the currency field as it was.
            if (adjustmentAmount != null || !changeFromEditText)
                setupCurrencyField(changeFromEditText);
    }

    /**
     * The watcher is removed while the stored value is written and added back afterwards, so
     * filling the field does not trigger a calculation. The listing's maxPrice is preferred over
     * the document amount; if both are null the field stays empty.
     */
    private void setupAmountField() {
        amountField = (EditText) view.findViewById(R.id.adjustment_edittext_grid_amount);
        amountField.removeTextChangedListener(amountWatcher);
        if (item.getMaxPrice() != null) {
            amountField.setText(String.valueOf(item.getMaxPrice()));
        } else if (document.getAmount() != null) {
            amountField.setText(String.valueOf(document.getAmount()));
        }
        amountField.addTextChangedListener(amountWatcher);
        showKeyboard();
    }

    private void setupTotalText() {
        DmTextView totalTextView = (DmTextView) view.findViewById(R.id.adjustment_textview_total);
        // The total shows the listing's note, formatted as a decimal with the currency format
        // string.
        totalTextView.setText(String.format(getString(R.string.totalForItem), AppUtils.formatDecimal(item.getNote()), getString(R.string.currencyFormat)));
    }

    private void setupItemText() {
        TextView itemTextView = (TextView) view.findViewById(R.id.adjustment_textview_item);
        try {
            // Looks up the unit of the listing's seller; if none is found, the item text is left
            // unset.
            MeasurementRecord measurement = repository.findMeasurementUnitOrNull(item.getSeller().getSecondaryId());
            if (measurement != null)
            itemTextView.setText(String.format(getString(R.string.adjustItem), AppUtils.formatPlainDecimal(item.getMinPrice().toString()), measurement.getName()));
        } catch (BusinessException e) {
            e.printStackTrace();
        }
    }

    private void setupHeader() {
        TextView itemNameHeaderTextView = (TextView) view.findViewById(R.id.adjustment_textview_item_name_header);
        TextView itemCodeHeaderTextView = (TextView) view.findViewById(R.id.adjustment_textview_item_code_header);
        itemNameHeaderTextView.setText(document.getProductUnit().getMeasure().getName());
        // Name and code come from the measure of the line's current product unit.
        itemCodeHeaderTextView.setText(getString(R.string.itemCodeText) + (document.getProductUnit().getMeasure().getCode()));
    }

    /**
     * Focus is cleared and then requested again. The keyboard opens 200 ms later, but only if the
     * fragment still has an activity by then.
     */
    protected void showKeyboard() {
        amountField.clearFocus();
        amountField.requestFocus();
        amountField.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                    inputMethodManager.showSoftInput(amountField, 0);
                }
            }
        }, 200);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a DrataNoActivity; any other host fails this cast.
        this.activity = (DrataNoActivity) activity;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The title feature must be removed before the dialog's content is set, which is why it
        // happens here and not in onCreateView.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.dialog_change_adjustment_values, container, false);
        setupViews();
        // Touches outside the dialog do not close it.
        getDialog().setCanceledOnTouchOutside(false);
        // The window starts with the keyboard hidden; showKeyboard opens it explicitly after its
        // delay.
        getDialog().getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        return view;
    }

    public void showDialog(FragmentManager supportFragmentManager) {
        // Shows the dialog under a fixed tag.
        this.show(supportFragmentManager, "ChangeAdjustmentValuesDialog");
    }
}
