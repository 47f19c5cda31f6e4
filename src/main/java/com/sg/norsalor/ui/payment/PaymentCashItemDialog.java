package com.sg.norsalor.ui.payment;

import app.model2.Document3;
import app.model2.DocumentItem;
import app.model2.NamedEntry;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.sg.norsalor.R;

/**
 * Dialog for entering a cash payment item of an invoice; cash items are those whose product code (sort key)
 * is "1" (PaymentFragment opens this dialog only for them).
 */
public class PaymentCashItemDialog extends PaymentItemDialog {

    public PaymentCashItemDialog(PaymentChangeListener paymentChangeListener, Document3 modifiedSale,
                                 DocumentItem oldItem, double remainingAmount) {
        super(paymentChangeListener, modifiedSale, oldItem, remainingAmount);
    }

    public PaymentCashItemDialog(PaymentChangeListener paymentChangeListener, Document3 modifiedSale,
                                 double remainingAmount) {
        super(paymentChangeListener, modifiedSale, remainingAmount);
    }

    @Override
    protected void createItem() {
        super.createItem();
        // The new item is marked as cash (PAYMENT_ITEM_TYPE code "1") and added to the invoice's items.
        NamedEntry product = new NamedEntry();
        product.setSortKey("1");
        newItem.setProduct(product);
        modifiedSale.getItems().add(newItem);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_cash_item;
    }

    @Override
    void setupViews() {
        super.setupViews();
        // dialog_cash_item is ReceiptCashItemDialog's too; its Save button, value, close and total are bound there only.
        for (int id : new int[]{R.id.save_button, R.id.value, R.id.img_close, R.id.total})
            rootView.findViewById(id).setVisibility(View.GONE);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog result = super.onCreateDialog(savedInstanceState);
        result.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return result;
    }
}
