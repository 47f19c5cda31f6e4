/*
 * Dialog for adding or editing a cash line on a receipt, run by the ReceiptItemDialog flow with
 * its own layout and type filter. One constructor edits an existing ticket, and the other, given a
 * required amount, has the base build a new one, which this class appends to the receipt's steps.
 * Item types are filtered to code RECEIPT_ITEM_TYPE with sort key "1". Fields are locked in
 * read-only or due-date-controlled mode, and three views of the shared layout are hidden.
 */
package com.sg.norsalor.ui.receipt;

import app.model2.NamedEntry;
import app.model2.Order2;
import app.model2.ProcessRecord;
import app.model2.Ticket;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;

import com.sg.norsalor.R;

import java.math.BigDecimal;

public class ReceiptCashItemDialog extends ReceiptItemDialog {

    public ReceiptCashItemDialog(ItemDialogListener listener, ProcessRecord receipt, Ticket item, boolean isDialog, Order2 rule) {
        super(listener, receipt, item, isDialog, rule);
    }

    public ReceiptCashItemDialog(ItemDialogListener listener, ProcessRecord receipt, @NonNull BigDecimal requiredAmount, Order2 rule) {
        super(listener, receipt, requiredAmount, rule);
    }

    @Override
    protected void buildNewItem() {
        // After the base builds newItem, it is appended to the receipt's own steps list, so the
        // receipt counts it straight away; the list must not be null.
        super.buildNewItem();
        receipt.getSteps().add(newItem);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_cash_item;
    }

    @Override
    protected NamedEntry getItemTypeFilter() {
        // A new filter object is built on each call.
        NamedEntry filter = new NamedEntry();
        filter.setCode("RECEIPT_ITEM_TYPE");
        filter.setSortKey("1");

        return filter;
    }

    @Override
    protected void fillFields() {
        super.fillFields();

        // Read-only locks only the description; due-date control locks the amount as well.
        if (isReadOnly()) {
            descriptionInput.setEnabled(false);
        }

        if(isDueDateControlled()){
            amountInput.setEnabled(false);
            descriptionInput.setEnabled(false);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog result = super.onCreateDialog(savedInstanceState);

        // The title feature is requested on the dialog as soon as it is built, before the view
        // from onCreateView is set on it.
        result.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return result;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base builds rootView; each id below must exist in the layout, or findViewById
        // returns null and setVisibility throws.
        super.onCreateView(inflater, container, savedInstanceState);
        // dialog_cash_item is PaymentCashItemDialog's too; its Confirm button, amount and close are bound there only.
        for (int id : new int[]{R.id.confirm_button, R.id.amount, R.id.close_button})
            rootView.findViewById(id).setVisibility(View.GONE);

        return rootView;
    }
}
