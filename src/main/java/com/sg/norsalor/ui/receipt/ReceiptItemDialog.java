/*
 * Base dialog for adding or editing one receipt item (a Ticket) with an amount and a description,
 * leaving the layout, item type and any extra fields to subclasses. onCreateView inflates the
 * layout, reads the title, shows the amount already paid, wires the views and, in edit mode, fills
 * them from the item. Save calls submit, which validates, then updates the item or builds a new
 * one, notifies the listener and dismisses. The paid amount comes from the inventory service's
 * matching tax entries, with entries of the current receipt taken from its in-memory steps.
 */
package com.sg.norsalor.ui.receipt;

import app.model2.NamedEntry;
import app.model2.Order2;
import app.model2.ProcessRecord;
import app.model2.Ticket;

import app.service.InventoryService;

import app.sales.ServiceLocator;

import app.ui.helpers.UiHelper;

import app.util.AppUtils;

import android.app.DialogFragment;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.material.textfield.TextInputLayout;
import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.ui.components.DmCurrencyEditText;
import com.sg.norsalor.ui.components.DmTextView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public abstract class ReceiptItemDialog extends DialogFragment {

    /**
     * Set by onCreateView; every view lookup in this class and its subclasses reads from it.
     */
    protected View rootView;
    private Button saveButton, cancelButton;
    private Button closeButton;
    protected TextInputLayout amountInput, descriptionInput;
    protected ItemDialogListener listener;
    protected ProcessRecord receipt;
    /**
     * newItem is filled only by buildNewItem; item is the item being edited or prefilled, and is
     * null for a dialog built from an initial amount.
     */
    protected Ticket newItem, item;
    /**
     * Stays ZERO when the item constructor is used, so nothing is prefilled in that case.
     */
    protected @NonNull
    BigDecimal initialAmount = BigDecimal.ZERO;
    protected boolean editMode;
    protected DmTextView totalView;
    protected Order2 settings;
    private String dialogTitle;
    private final InventoryService inventoryService = ServiceLocator.getInventoryService();
    /**
     * Set as a side effect of getPaidAmount, so showTotal must compute the paid amount before it
     * adds this label.
     */
    private String currencyLabel = "";

    /**
     * New-item constructor: item is null and editMode is false, so submit always goes through
     * buildNewItem.
     */
    protected ReceiptItemDialog(final ItemDialogListener listener,
                                final ProcessRecord receipt, final @NonNull BigDecimal initialAmount, Order2 settings) {
        this.listener = listener;
        this.receipt = receipt;
        item = null;
        this.initialAmount = initialAmount;
        this.settings = settings;
        editMode = false;
    }

    protected ReceiptItemDialog(final ItemDialogListener listener,
                                final ProcessRecord receipt, final Ticket item,
                                final boolean editMode, Order2 settings) {
        this.listener = listener;
        this.receipt = receipt;
        this.item = item;
        this.editMode = editMode;
        this.settings = settings;
    }

    protected abstract int getLayoutId();

    protected abstract NamedEntry getItemTypeFilter();

    protected void showTotal() {
        final String itemType = getItemTypeFilter().getSortKey();
        // Type "1" never shows a paid total; otherwise the title is replaced only when something
        // has been paid, e.g. 120 gives the title, "120" and the currency label.
        if (!itemType.equals("1")) {
            final TextView totalView = (DmTextView) rootView.findViewById(R.id.title);
            BigDecimal paidAmount = getPaidAmount();
            if (paidAmount.signum() > 0)
                totalView.setText(String.format(getActivity().getString(R.string.receipt_total_payment_format), dialogTitle, AppUtils.formatDecimal(String.valueOf(paidAmount))) + " " + currencyLabel);
        }
    }

    private void onSaveClick(final View v) {
        submit();
    }

    private void onCancelClick(final View v) {
        getDialog().dismiss();
    }

    private void onCloseClick(final View v) {
        getDialog().dismiss();
    }

    /**
     * For type "1", a missing item or a BusinessException, the list stays empty and the result is
     * zero.
     */
    protected BigDecimal getPaidAmount() {
        BigDecimal paidAmount = BigDecimal.ZERO;
        List<Ticket> taxDocuments = new ArrayList<>();
        final String itemType = getItemTypeFilter().getSortKey();
        try {
            if (!itemType.equals("1") && item != null) {
                //noinspection ConstantConditions
                Long stateId = item.getState() != null ? item.getState().getId() : null;
                taxDocuments = inventoryService.listTaxEntriesInPeriod(null, null, receipt.getAnswer().getId(), itemType, item.getNumber(),
                        item.getName(), stateId, item.getTag(), item.getLabel(), null);

            }
        } catch (BusinessException e1) {
        }
        // Example: a stored entry of 100 from another receipt and one of 50 from this receipt, now
        // edited to 70 in its steps, add up to 170.
        for (Ticket t : taxDocuments) {
            // entries of this receipt are counted with their current amount
            if (receipt != null && receipt.getId() != null && ((ProcessRecord) t.getType()).getId().equals(receipt.getId())) {
                for (Ticket inPayment : receipt.getSteps()) {
                    if (t.getId().equals(inPayment.getId())) {
                        paidAmount = paidAmount.add(new BigDecimal(inPayment.getCode()));
                        break;
                    }
                }
                // An entry of this receipt with no matching step adds nothing; the continue also
                // stops its stored amount from being counted.
                continue;
            }
            paidAmount = paidAmount.add(new BigDecimal(t.getCode()));
        }
        if (receipt != null)
            currencyLabel = receipt.getCalculation().getTitle();
        return paidAmount;
    }

    /**
     * Nothing changes and the dialog stays open when validation fails. On success, the listener is
     * called in a fixed order (data changed, item submitted, item removed) before the dialog
     * closes.
     */
    protected void submit() {
        if (validateInput()) {
            if (editMode) {
                updateItem();
            } else {
                buildNewItem();
            }

            listener.onDataChanged();
            listener.onItemSubmitted();
            listener.onItemRemoved();
            getDialog().dismiss();
        }
    }

    protected void buildNewItem() {
        newItem = new Ticket();
        newItem.setContact(getItemTypeFilter());
        newItem.setCode(((DmCurrencyEditText) amountInput.getEditText()).getCurrencyText());
        // A blank description is stored as null rather than as an empty string.
        newItem.setNote(descriptionInput.getEditText().getText().toString().trim().isEmpty() ? null : descriptionInput.getEditText().getText().toString().trim());
    }

    protected void updateItem() {
        item.setCode(((DmCurrencyEditText) amountInput.getEditText()).getCurrencyText());
        item.setNote(descriptionInput.getEditText().getText().toString().trim().isEmpty() ? null : descriptionInput.getEditText().getText().toString().trim());
    }

    protected void fillFields() {
        amountInput.getEditText().setText(AppUtils.formatDecimal(item.getCode()));
        descriptionInput.getEditText().setText(item.getNote());
        amountInput.getEditText().requestFocus();
    }

    protected void initViews() {
        totalView = rootView.findViewById(R.id.total);
        totalView.setCurrency(true);
        totalView.setText(settings.getTitle());
        descriptionInput = rootView.findViewById(R.id.description);
        // Description input is capped at 256 characters.
        final InputFilter.LengthFilter filter = new InputFilter.LengthFilter(256);
        descriptionInput.getEditText().setFilters(new InputFilter[]{filter});

        amountInput = rootView.findViewById(R.id.value);

        ((DmCurrencyEditText) amountInput.getEditText()).setCurrencyPrecision(settings.getPriority());

        if (initialAmount.signum() != 0) {
            // A non-zero initial amount is prefilled as a formatted decimal, converted through
            // double.
            amountInput.getEditText().setText(AppUtils.formatDecimal(Double.toString(initialAmount.doubleValue())));
        }

        saveButton = rootView.findViewById(R.id.save_button);
        saveButton.setOnClickListener(v -> ReceiptItemDialog.this.onSaveClick(v));

        cancelButton = rootView.findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(v -> ReceiptItemDialog.this.onCancelClick(v));

        closeButton = rootView.findViewById(R.id.img_close);
        closeButton.setOnClickListener(ReceiptItemDialog.this::onCloseClick);

        amountInput.getEditText().requestFocus();
    }

    protected boolean isReadOnly() {
        // Only an explicit TRUE makes the item read-only; null counts as editable.
        return item.getActive() != null && item.getActive();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Order matters here: the title text is read before showTotal may overwrite it, and
        // showTotal runs before initViews.
        rootView = inflater.inflate(getLayoutId(), container, false);
        TextView textView = (DmTextView) rootView.findViewById(R.id.title);
        dialogTitle = textView.getText().toString();
        showTotal();
        initViews();
        if (editMode)
            fillFields();
        return rootView;

    }

    protected boolean isDueDateControlled() {
        // True only when the ChequeDueDateControlType setting is non-zero and the item is
        // explicitly active.
        return ServiceLocator.getSettingService().getSettingLong("ChequeDueDateControlType").longValue() != 0l && item.getActive() != null && item.getActive();
    }

    protected boolean validateInput() {
        // Rejects blank, non-numeric and zero amounts; for example "0.00" parses to 0 and is
        // refused.
        if (((DmCurrencyEditText) amountInput.getEditText()).getCurrencyText().trim().equals("") || !AppUtils.isNumeric(((DmCurrencyEditText) amountInput.getEditText()).getCurrencyText())
                || Double.parseDouble(((DmCurrencyEditText) amountInput.getEditText()).getCurrencyText()) == 0) {
            UiHelper.showErrorDialog(getActivity(), R.string.invalid_value_entered, R.string.error);
            return false;
        }
        return true;
    }

    /**
     * Callbacks for the screen that hosts the dialog; submit calls onDataChanged, onItemSubmitted
     * and onItemRemoved, while onDismissed and getDate are not called from these classes.
     */
    public interface ItemDialogListener {

        void onDataChanged();

        void onDismissed();

        Date getDate();

        void onItemSubmitted();

        void onItemRemoved();

    }

}
