/*
 * Edits the return reason, sales area and comment of one return item. Reasons come from the
 * contract service, and sales areas come from the stock service for the current sales office. Each
 * spinner lists a "none" entry first, so list index i sits at spinner position i + 1. The spinner
 * listeners keep selectedReason and selectedSalesArea up to date. submit writes them, with the
 * comment, back into the item and reports reasonId to the callback.
 */
package app.calc;

import app.model2.ContactLink;
import app.model2.Resource2;
import app.model2.PelriVoRequestItemData;
import app.model2.DrataNoItem;

import app.norrilia.PositionListener;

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
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import app.sales.ServiceLocator;
import app.service.ContractService;
import app.service.SettingsService;
import app.service.StockService;
import app.ui.numeric.SpinnerAdapter2;
import app.util.SessionManager;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.ui.components.DmSpinner;

import java.util.ArrayList;
import java.util.List;

public class ReturnReasonDialog extends DialogFragment {

    /**
     * This value is only handed back through callback.onPositionChanged in submit. The no-argument
     * constructor sets it to 0.
     */
    private final int reasonId;
    private DmSpinner reasonSpinner;
    private DmSpinner salesAreaSpinner;
    private List<ContactLink> salesAreas;
    protected PelriVoRequestItemData permitRequest;
    private StockService stockService = ServiceLocator.getStockService();
    private SettingsService settingsService = ServiceLocator.getSettingsService();
    private ContractService contractService = ServiceLocator.getContractService();
    private Resource2 selectedReason;
    private ContactLink selectedSalesArea;
    private PositionListener callback;

    private EditText commentEdit;
    private Button confirmButton;


    private View rootView;

    /**
     * The system's, on recreation: the item and callback are lost, so onCreateView closes it.
     */
    public ReturnReasonDialog() {
        this.reasonId = 0;
    }

    /**
     * The position must be a PelriVoRequestItemData, or the cast throws. The current reason
     * and sales area are copied as the starting selection.
     */
    public ReturnReasonDialog(DrataNoItem position, int reasonId, boolean hidePrices, PositionListener callback) {
        this.callback = callback;
        this.permitRequest = (PelriVoRequestItemData) position;
        this.selectedReason = permitRequest.getDetail();
        this.selectedSalesArea = permitRequest.getSalesArea();
        this.reasonId = reasonId;
    }


    /**
     * A BusinessException is only printed, and the dialog then shows the "none" entry and the
     * item's own reason, if it has one.
     */
    private List<Resource2> loadReasons() {
        // On success the list holds only what the service returns. The item's own reason is added
        // only on failure.
        List<Resource2> reasons = new ArrayList<>();
        try {
            reasons.addAll(contractService.listReturnReasons());
        } catch (BusinessException e) {
            e.printStackTrace();
            if (selectedReason != null)
                reasons.add(selectedReason);
        }

        return reasons;
    }

    private List<String> toReasonNames(List<Resource2> reasons) {
        List<String> reasonNames = new ArrayList<>();
        // This leading entry is spinner position 0, which the selection listener maps to a null
        // reason.
        reasonNames.add(getResources().getString(R.string.select_none));
        for (Resource2 reason : reasons) {
            reasonNames.add(reason.getLabel());
        }
        return reasonNames;
    }

    private List<String> toSalesAreaNames(List<ContactLink> salesAreas) {
        List<String> salesAreaNames = new ArrayList<>();
        salesAreaNames.add(getResources().getString(R.string.select_none));
        for (ContactLink salesArea : salesAreas) {
            salesAreaNames.add(salesArea.getCode());
        }
        return salesAreaNames;
    }

    /**
     * All three fields are overwritten on every confirm, even if unchanged, and the callback runs
     * before the dialog is dismissed.
     */
    private void submit() {
        String comment = commentEdit.getText().toString();
        permitRequest.setComment(comment);
        permitRequest.setSalesArea(selectedSalesArea);
        permitRequest.setDetail(selectedReason);
        callback.onPositionChanged(reasonId);
        getDialog().dismiss();
    }

    /**
     * updateSalesAreaEnabled must run after setupSalesAreaSpinner, which looks up the spinner. The
     * lookup happens before the visibility early return, so the spinner is found even when it is
     * hidden.
     */
    private void setupViews() {
        setupReasonSpinner();
        setupSalesAreaSpinner();
        setupCommentField();
        setupConfirmButton();
        updateSalesAreaEnabled();
    }

    private void setupConfirmButton() {
        confirmButton = rootView.findViewById(R.id.return_reason_confirm_button);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submit();
            }
        });
    }

    private void updateSalesAreaEnabled() {
        // An item that carries an invoice line in its unit gets a locked sales area spinner. Items
        // without a unit can change it.
        if (permitRequest.getUnit() != null) {
            salesAreaSpinner.setEnabled(false);
        } else {
            salesAreaSpinner.setEnabled(true);
        }
    }

    private void setupCommentField() {
        commentEdit = rootView.findViewById(R.id.return_reason_comment);
        commentEdit.setText(permitRequest.getComment());
    }

    private void setupReasonSpinner() {
        List<Resource2> reasons;
        reasonSpinner = rootView.findViewById(R.id.return_reason_reason_spinner);
        reasonSpinner.setNodeKey("SelectedReturnReason");
        reasonSpinner.setSaveSelectedItem(true);
        reasons = loadReasons();
        ArrayAdapter<String> reasonAdapter = new SpinnerAdapter2<>(getActivity(), R.layout.spinner_item_selectable, toReasonNames(reasons));
        reasonAdapter.setDropDownViewResource(R.layout.spinner_item_selectable);
        reasonSpinner.setAdapter(reasonAdapter);
        reasonSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Positions are offset by the "none" entry. For example, with reasons [A, B],
                // position 2 selects reasons.get(1), which is B.
                if (position == 0) {
                    selectedReason = null;
                } else {
                    selectedReason = reasons.get(position - 1);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        // The match is checked by id, and the position comes from the matching list index.
        if (selectedReason != null && permitRequest != null) {
            for (int j = 0; j < reasons.size(); j++) {
                if (reasons.get(j).getId().equals(selectedReason.getId())) {
                    reasonSpinner.setSelection(j + 1, true);
                    break;
                }
            }
        }
        if (selectedReason == null) {
            // The default setting is consulted only when the item has no reason of its own. The
            // special values are compared through toString. Any other id is looked up in the
            // loaded reasons, so a default of 7 with reasons of ids [5, 7] selects position 2. A
            // default that matches nothing leaves the selection unchanged.
            Long defaultReturnReasonId = settingsService.findSettingId("DEFAULT_RETURN_REASON", SessionManager.getInstance().getCurrentUserId());
            // -1: no default reason, -2: restore the last saved selection
            if (defaultReturnReasonId == null || defaultReturnReasonId.toString().equals("-1")) {
                reasonSpinner.setSelection(0);
            } else if (defaultReturnReasonId.toString().equals("-2")) {
                reasonSpinner.setLoadPreSelectedItem(true);
            } else {
                for (int i = 0; i < reasons.size(); i++) {
                    if (defaultReturnReasonId.equals(reasons.get(i).getId())) {
                        reasonSpinner.setSelection(i + 1);
                        break;
                    }
                }
            }
        }

    }

    private void setupSalesAreaSpinner() {
        salesAreaSpinner = rootView.findViewById(R.id.return_reason_sales_area_spinner);
        TextView salesAreaLabel = rootView.findViewById(R.id.return_reason_sales_area_label);

        // Sales areas are loaded before the visibility check, so salesAreas is set even when the
        // spinner is hidden.
        salesAreas = stockService.listSalesAreas(SessionManager.getInstance().getCurrentSalesOfficeId());

        // Boolean.valueOf yields true only for the string "true", ignoring case. A missing setting
        // or any other value hides both the label and the spinner.
        if (!Boolean.valueOf(settingsService.getSettingString("SalesAreaVisible"))) {
            salesAreaSpinner.setVisibility(View.GONE);
            salesAreaLabel.setVisibility(View.GONE);
            return;
        }
        ArrayAdapter<String> reasonAdapter = new SpinnerAdapter2<>(getActivity(), R.layout.spinner_item_selectable, toSalesAreaNames(salesAreas));
        reasonAdapter.setDropDownViewResource(R.layout.spinner_item);
        salesAreaSpinner.setAdapter(reasonAdapter);
        // indexOf depends on ContactLink.equals. A sales area that is not found gives -1 + 1 = 0,
        // the "none" entry. The loop below then matches by id and overrides this position when an
        // id is equal.
        salesAreaSpinner.setSelection(selectedSalesArea != null ? salesAreas.indexOf(selectedSalesArea) + 1 : 0);
        salesAreaSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                if (position == 0) {
                    setSalesArea(null);
                } else {
                    setSalesArea(salesAreas.get(position - 1));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        if (permitRequest != null) {
            for (int j = 0; j < salesAreas.size(); j++) {
                ContactLink salesArea = salesAreas.get(j);
                if (permitRequest.getSalesArea() != null && permitRequest.getSalesArea().getId().equals(salesArea.getId())) {
                    salesAreaSpinner.setSelection(j + 1);
                    // The field is set directly as well, so it already holds the matched sales
                    // area before any listener call.
                    setSalesArea(salesArea);
                    break;
                }
            }
        }
    }

    /**
     * This is the only method that writes selectedSalesArea after construction, and the spinner
     * listener routes through it.
     */
    public void setSalesArea(ContactLink salesArea) {
        this.selectedSalesArea = salesArea;
    }



    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // requestFeature must precede content being set on the window, so the title is removed
        // while the dialog is created.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (permitRequest == null) {
            dismissAllowingStateLoss();
            return null;
        }
        rootView = inflater.inflate(R.layout.return_reason_dialog, container, false);
        setupViews();
        // Only the confirm button writes back to the item. Taps outside do not close the dialog,
        // and the keyboard starts hidden.
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        return rootView;
    }
}
