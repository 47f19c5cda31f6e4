/*
 * Edits the return details of one return line: a reason, a numeric value behind a checkbox, a
 * sales area and a note. The line, its position and a PositionListener come through the
 * constructor. onCreateView fills the reason and sales-area spinners from ContractService and
 * StockService, each list preceded by a blank entry, so spinner position p maps to list index p -
 * 1. save checks the number, writes every value back onto the same ReturnInvoiceItemData object,
 * reports the position to the listener and dismisses. An instance created by the system has no
 * line and closes itself in onCreateView.
 */
package app.returninvoice;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.textfield.TextInputLayout;
import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.ui.components.DmSpinner;

import app.model2.ContactLink;
import app.model2.Resource2;
import app.model2.ReturnInvoiceItemData;
import app.model2.DrataNoItem;
import app.norrilia.PositionListener;
import app.sales.ServiceLocator;
import app.service.ContractService;
import app.service.SettingsService;
import app.service.StockService;
import app.ui.helpers.UiHelper;
import app.ui.numeric.DecimalInputWatcher;
import app.ui.numeric.SpinnerAdapter2;
import app.util.AppUtils;
import app.util.SessionManager;

import java.util.ArrayList;
import java.util.List;

public class ReturnReasonDialog extends DialogFragment {

    private StockService stockService = ServiceLocator.getStockService();
    private SettingsService settingsService = ServiceLocator.getSettingsService();
    private ContractService contractService = ServiceLocator.getContractService();

    private View view;
    protected ReturnInvoiceItemData returnDocument;
    /**
     * Starts as the line's own reason, is updated by the reason spinner, and is written back by
     * save through setDiscount.
     */
    private Resource2 selectedReason;
    private PositionListener listener;
    private TextInputLayout discountLayout;
    private EditText noteField;
    /**
     * Starts as the line's sales area, is updated by the area spinner, and is written back by
     * save.
     */
    private ContactLink selectedSalesArea;
    private DmSpinner salesAreaSpinner;
    private DmSpinner reasonSpinner;
    private Button confirmButton;
    private List<ContactLink> salesAreas;
    /**
     * Position reported to the listener on save; 0 for the no-argument constructor.
     */
    private final int index;
    private CheckBox percentDiscountCheck;


    /**
     * The system's, on recreation: the item and callback are lost, so onCreateView closes it.
     */
    public ReturnReasonDialog() {
        this.index = 0;
    }

    /**
     * drataNoItem must be a ReturnInvoiceItemData, or the cast throws ClassCastException.
     */
    public ReturnReasonDialog(DrataNoItem drataNoItem, int position, boolean state, PositionListener listener) {
        this.returnDocument = (ReturnInvoiceItemData) drataNoItem;
        selectedReason = returnDocument.getDiscount();
        this.selectedSalesArea = returnDocument.getSalesArea();
        this.index = position;
        this.listener = listener;
    }

    private boolean validateDiscount() {
        // Fails only while the checkbox is ticked and the text is empty, not numeric, or above
        // 100; for example "150" is rejected, while an empty field with the box unticked passes.
        // On failure an error dialog is shown and the dialog stays open.
        if (percentDiscountCheck.isChecked() && ((discountLayout.getEditText().getText().toString().isEmpty()) || !AppUtils.isNumeric(discountLayout.getEditText().getText().toString()) || Double.valueOf(discountLayout.getEditText().getText().toString()) > 100)) {
            UiHelper.showErrorDialog(getActivity(), R.string.error, R.string.error_message);
            return false;
        }
        return true;
    }

    /**
     * If loading fails, only the blank entry and the item's own reason, if it has one, are offered.
     */
    private List<Resource2> loadReasons() {
        List<Resource2> tmpReasons = new ArrayList<>();
        try {
            // On success the list holds exactly the reasons returned by the service.
            tmpReasons.addAll(contractService.listReturnReasons());
        } catch (BusinessException e) {
            e.printStackTrace();
            if (selectedReason != null)
                tmpReasons.add(selectedReason);
        }
        return tmpReasons;
    }

    private List<String> reasonNames(List<Resource2> reasons) {
        List<String> reasonNames = new ArrayList<>();
        // The blank entry at position 0 is why every spinner position is one more than the
        // matching list index.
        reasonNames.add(getResources().getString(R.string.sar_empty));
        for (Resource2 reason : reasons) {
            reasonNames.add(reason.getTitle());
        }
        return reasonNames;
    }

    private List<String> salesAreaNames(List<ContactLink> salesAreas) {
        List<String> salesAreaNames = new ArrayList<>();
        salesAreaNames.add(getResources().getString(R.string.sar_empty));
        for (ContactLink salesArea : salesAreas) {
            salesAreaNames.add(salesArea.getName());
        }
        return salesAreaNames;
    }

    /**
     * Nothing is saved until validation passes. The number is stored as 0 when it is not numeric,
     * and unticking the box has already emptied the field. The listener is called before dismiss.
     */
    private void save() {
        if (validateDiscount()) {
            String note = noteField.getText().toString();
            returnDocument.setNote(note);
            returnDocument.setSalesArea(selectedSalesArea);
            returnDocument.setDiscount(selectedReason);
            returnDocument.setRestocked(percentDiscountCheck.isChecked());
            returnDocument.setQuantity(AppUtils.isNumeric(discountLayout.getEditText().getText().toString()) ? Double.valueOf(discountLayout.getEditText().getText().toString()) : 0);
            listener.onPositionChanged(index);
            getDialog().dismiss();
        }
    }

    /**
     * Order matters: the number input must exist before the checkbox, because setChecked fires the
     * checkbox listener, which uses discountLayout; lockIfReturned must come after the sales-area
     * spinner is created.
     */
    private void setupViews() {
        setupReasonSpinner();
        setupDiscountInput();
        setupDiscountCheck();
        setupSalesAreaSpinner();
        setupNoteField();
        setupConfirmButton();
        lockIfReturned();
    }

    private void setupConfirmButton() {
        confirmButton = view.findViewById(R.id.confirm_button_return_reason);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private void lockIfReturned() {
        // A line that already has a unit keeps its sales area; the spinner is disabled even when
        // it is hidden.
        if (returnDocument != null) {
            if (returnDocument.getUnit() != null) {
                salesAreaSpinner.setEnabled(false);
            }
        }
    }

    private void setupNoteField() {
        noteField = view.findViewById(R.id.return_reason_note_field);
        noteField.setText(returnDocument.getNote());
    }

    private void setupDiscountCheck() {
        percentDiscountCheck = view.findViewById(R.id.percent_discount_return_reason_check);
        percentDiscountCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unticking disables the field and empties it, so the stored number falls back to
                // 0.
                if (isChecked) {
                    discountLayout.setEnabled(true);
                    discountLayout.getEditText().requestFocus();
                } else {
                    discountLayout.setEnabled(false);
                    discountLayout.getEditText().setText("");
                    discountLayout.getEditText().clearFocus();
                }
            }
        });
        // The listener is attached first, so restoring a ticked state also enables and focuses the
        // field.
        percentDiscountCheck.setChecked(returnDocument.isRestocked());

    }

    private void setupReasonSpinner() {
        reasonSpinner = (DmSpinner) view.findViewById(R.id.return_reason_spinner);
        reasonSpinner.setNodeKey("SelectedReturnReason");
        reasonSpinner.setSaveSelectedItem(true);
        final List<Resource2> reasons = loadReasons();

        ArrayAdapter reasonSpinnerAdapter = new SpinnerAdapter2(getActivity(), R.layout.return_reason_spinner_dropdown, reasonNames(reasons));
        reasonSpinnerAdapter.setDropDownViewResource(R.layout.return_reason_spinner_dropdown);

        reasonSpinner.setAdapter(reasonSpinnerAdapter);

        reasonSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The blank entry means no reason.
                if (position == 0) {
                    selectedReason = null;
                } else {
                    selectedReason = reasons.get(position - 1);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Preselects the line's own reason by id; when loading failed, that reason was added to
        // the list, so it still matches. The later selection callback sets selectedReason again to
        // the same reason.
        if (selectedReason != null && returnDocument != null) {
            for (int i = 0; i < reasons.size(); i++) {
                Resource2 reason = reasons.get(i);
                if (reason.getId().equals(selectedReason.getId())) {
                    // The position comes from the matching list index.
                    reasonSpinner.setSelection(i + 1, true);
                    break;
                }
            }
        }

         // -1: no default reason, -2: restore the last saved selection
         if (selectedReason == null){
             // Used only when the line has no reason. For example, a setting id of 7 that matches
             // the reason at index 2 selects position 3; a null or -1 setting selects the blank
             // entry.
             Long id = settingsService.findSettingId("DEFAULT_RETURN_REASON", SessionManager.getInstance().getCurrentUserId());
             if (id != null && !id.toString().equals("-1")){
                 if (!id.toString().equals("-2")){
                     for (int i=0; i<reasons.size(); i++){
                         Resource2 contractRecord = reasons.get(i);
                         if (id.equals(contractRecord.getId())) {
                             reasonSpinner.setSelection(i + 1);
                             break;
                         }
                     }
                 } else {
                     reasonSpinner.setLoadPreSelectedItem(true);
                 }
             } else {
                 reasonSpinner.setSelection(0);
             }
         }

    }

    private void setupSalesAreaSpinner() {
        salesAreaSpinner = (DmSpinner) view.findViewById(R.id.return_reason_area_spinner);
        TextView areaLabel = view.findViewById(R.id.area_label);

        // Areas are loaded before the visibility check. When the spinner is hidden, no adapter or
        // listener is attached, so selectedSalesArea keeps the line's own area and save writes it
        // back unchanged.
        salesAreas = stockService.listContactLinks(SessionManager.getInstance().getCurrentSalesOfficeId());
        String salesAreaVisible = settingsService.getSettingString("SalesAreaVisible");
        // Boolean.valueOf gives false for null or any text other than "true" in any letter case,
        // so a missing setting hides the spinner.
        Boolean isVisible = Boolean.valueOf(salesAreaVisible);
        if (!isVisible) {
            salesAreaSpinner.setVisibility(View.GONE);
            areaLabel.setVisibility(View.GONE);
            return;
        }

        ArrayAdapter salesAreaAdapter = new SpinnerAdapter2(getActivity(), R.layout.return_reason_spinner_dropdown, salesAreaNames(salesAreas));
        salesAreaAdapter.setDropDownViewResource(R.layout.notes_spiinner_dropdown);

        salesAreaSpinner.setAdapter(salesAreaAdapter);
        // indexOf relies on ContactLink equality; when no area is equal, -1 + 1 selects the blank
        // entry. The loop below then matches by id, which also covers objects that are not equal
        // by equals.
        salesAreaSpinner.setSelection(selectedSalesArea != null ? salesAreas.indexOf(selectedSalesArea) + 1 : 0);

        salesAreaSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    setSelectedSalesArea(null);
                } else {
                    setSelectedSalesArea(salesAreas.get(position - 1));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        if (returnDocument != null) {
            for (int i = 0; i < salesAreas.size(); i++) {
                ContactLink salesArea = salesAreas.get(i);
                // A match sets both the spinner and the field directly, without waiting for the
                // selection callback.
                if (returnDocument.getSalesArea() != null && returnDocument.getSalesArea().getId().equals(salesArea.getId())) {
                    salesAreaSpinner.setSelection(i + 1);
                    setSelectedSalesArea(salesArea);
                    break;
                }
            }
        }
    }

    private void setupDiscountInput() {
        discountLayout = view.findViewById(R.id.percent_discount_return_reason);
        // The field is editable only for a restocked line. A stored 0 is shown as empty, while a
        // value such as 12.5 is shown as "12.5".
        discountLayout.setEnabled(returnDocument.isRestocked());
        double discountValue = returnDocument.getQuantity4();
        String discount = discountValue == 0 ? "" : String.valueOf(discountValue);
        discountLayout.getEditText().setText(discount);
        discountLayout.getEditText().addTextChangedListener(new DecimalInputWatcher(discountLayout.getEditText()));
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without a line, for example after the system recreated the dialog, it closes at once;
        // the state-loss variant is used because state may already have been saved.
        if (returnDocument == null) {
            dismissAllowingStateLoss();
            return null;
        }
        view = inflater.inflate(R.layout.return_reason_view, container, false);
        setupViews();
        // A touch outside the window cannot discard the edits.
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        return view;
    }

    /**
     * Called by the spinner listener and by the id match in setupSalesAreaSpinner.
     */
    public void setSelectedSalesArea(ContactLink selectedSalesArea) {
        this.selectedSalesArea = selectedSalesArea;
    }

}
