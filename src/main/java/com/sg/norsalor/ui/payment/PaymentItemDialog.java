/*
 * Base dialog for entering a payment amount and an optional description, either editing an
 * existing invoice item or filling a new one. Subclasses supply only the layout, and onCreateView
 * inflates it, wires the fields and buttons in setupViews, and prefills them in edit mode. Confirm
 * runs submit, which checks that the amount is numeric and nonzero and no larger than the
 * remaining amount plus the edited item's amount, then writes the fields and notifies the
 * listener. Cancel and close only dismiss.
 */
package com.sg.norsalor.ui.payment;

import app.model2.Document3;
import app.model2.DocumentItem;

import app.util.AppUtils;

import app.ui.helpers.UiHelper;

import android.app.DialogFragment;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.android.material.textfield.TextInputLayout;
import com.sg.norsalor.R;
import com.sg.norsalor.ui.components.DmCurrencyEditText;

public abstract class PaymentItemDialog extends DialogFragment {
    protected View rootView;
    /**
     * Assigned only by createItem.
     */
    protected DocumentItem newItem;
    private Button close;
    private Button confirm;
    private Button cancel;

    protected DmCurrencyEditText amount;
    /**
     * in case amount in input greater than remaining
     */
    protected double remainingAmount;
    protected PaymentChangeListener paymentChangeListener;
    protected Document3 modifiedSale;
    protected DocumentItem oldItem;
    protected TextInputLayout descriptionTextInputLayout;
    /**
     * True only through the constructor that takes oldItem; it picks updateItem or createItem and
     * decides whether fillFields runs.
     */
    protected boolean isItemExistEdit;

    /**
     * Edit mode: the entered amount replaces oldItem's code on submit.
     */
    public PaymentItemDialog(
            PaymentChangeListener paymentChangeListener,
            Document3 modifiedSale, DocumentItem oldItem,
            double remainingAmount) {
        this.paymentChangeListener = paymentChangeListener;
        this.modifiedSale = modifiedSale;
        this.oldItem = oldItem;
        this.remainingAmount = remainingAmount;
        this.isItemExistEdit = true;
    }

    /**
     * Create mode: oldItem is null, so isWithinInvoiceTotal adds nothing for an edited item.
     */
    public PaymentItemDialog(
            PaymentChangeListener paymentChangeListener,
            Document3 modifiedSale, double remainingAmount) {
        this.paymentChangeListener = paymentChangeListener;
        this.modifiedSale = modifiedSale;
        this.oldItem = null;
        this.remainingAmount = remainingAmount;
        this.isItemExistEdit = false;
    }

    protected abstract int getLayoutId();

    private void onConfirmClicked(View view) {
        submit();

    }

    private void onCancelClicked(View view) {

        getDialog().dismiss();

    }

    private void onCloseClicked(View view) {

        getDialog().dismiss();

    }

    /**
     * Both checks must pass before anything changes; a failed check shows an error and leaves the
     * dialog open.
     */
    protected void submit() {
        if (isAmountValid()) {
            if (isWithinInvoiceTotal()) {

                if (isItemExistEdit) {

                    updateItem();

                } else {

                    createItem();
                }
                // Merging runs before the refresh so the reloaded list shows combined items;
                // onPaymentFinished comes last.
                paymentChangeListener.mergeItems();
                paymentChangeListener.refreshAfterPayment();
                paymentChangeListener.onPaymentFinished();
                getDialog().dismiss();
            }
        }
    }

    protected void createItem() {
        this.newItem = new DocumentItem();
        newItem.setCode((amount.getCurrencyText()));
        // A blank or whitespace-only description is stored as null; any other text is stored
        // trimmed.
        newItem.setLabel((descriptionTextInputLayout.getEditText().getText()
                .toString().trim().equals("")) ? null
                : descriptionTextInputLayout.getEditText().getText().toString()
                .trim());
    }

    protected void updateItem() {
        this.oldItem.setCode((amount.getCurrencyText()));
        this.oldItem.setLabel((descriptionTextInputLayout.getEditText()
                .getText().toString().trim().equals("")) ? null
                : descriptionTextInputLayout.getEditText().getText().toString()
                .trim());
    }

    protected void fillFields() {

        // Edit mode replaces the remaining-amount default that setupViews may have entered, since
        // this runs after it.
        amount.setText(AppUtils.formatDecimal(this.oldItem.getCode().toString()));
        descriptionTextInputLayout
                .getEditText()
                .setText(
                        (this.oldItem.getLabel() == null) ? null : this.oldItem
                                .getLabel().toString());

    }

    void setupViews() {

        descriptionTextInputLayout = rootView
                .findViewById(R.id.description);
        // Descriptions are capped at 256 characters.
        InputFilter.LengthFilter maxLength = new InputFilter.LengthFilter(256);
        this.descriptionTextInputLayout.getEditText().setFilters(
                new InputFilter[]{maxLength});
        amount = rootView.findViewById(R.id.amount);
        // The currency precision comes from the invoice owner's getPriority value.
        amount.setCurrencyPrecision(this.modifiedSale.getOwner().getPriority());
        // A zero remaining amount leaves the field empty instead of showing 0.
        if (remainingAmount != 0) {
            amount.setText(AppUtils.formatDecimal(Double
                    .toString(remainingAmount)));
        }

        confirm = rootView
                .findViewById(R.id.confirm_button);
        confirm.setOnClickListener(view -> onConfirmClicked(view));

        cancel = rootView.findViewById(R.id.cancel_button);
        cancel.setOnClickListener(view -> onCancelClicked(view));

        close = rootView
                .findViewById(R.id.close_button);
        close.setOnClickListener(view -> onCloseClicked(view));
    }

    protected boolean isAmountValid() {
        // Empty, non-numeric and zero input are rejected, so "0.00" parses to 0 and shows the
        // positive value error.
        if (amount.getCurrencyText().trim() == null
                || amount.getCurrencyText().trim().equals("")
                || !AppUtils.isNumeric(amount.getCurrencyText())
                || Double.parseDouble(amount.getCurrencyText()) == 0) {
            UiHelper.showErrorDialog(getActivity(), R.string.error,
                    R.string.positivevalue);
            return false;
        }
        return true;
    }

    protected boolean isWithinInvoiceTotal() {
        // Relies on isAmountValid having passed, because a non-numeric amount would throw here.
        Double enteredAmount = Double.parseDouble(amount.getCurrencyText());
        Double invoiceAmount = 0.0;
        Double amount = 0.0;
        for (DocumentItem record : modifiedSale.getItems()) {
            amount = Double.parseDouble(record.getCode());
            // Matching is by identity, so only the exact instance being edited adds its amount.
            if (record == oldItem) {
                invoiceAmount = invoiceAmount + amount;
            }
        }
        // Entered amount may be at most the remaining amount plus the edited item's current
        // amount, e.g. remaining 20 while editing an item of 30 allows up to 50; each item code
        // must parse as a number.
        if (enteredAmount > remainingAmount + invoiceAmount) {
            UiHelper.showErrorDialog(getActivity(), R.string.error,
                    R.string.overflow_invoice_amount);
            return false;

        }
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Views must exist before setupViews and fillFields look them up.
        rootView = inflater.inflate(getLayoutId(), container, false);
        setupViews();
        if (isItemExistEdit)
            fillFields();
        return rootView;
    }

    public interface PaymentChangeListener {
        void refreshAfterPayment();

        void onPaymentFinished();

        void mergeItems();
    }
}
