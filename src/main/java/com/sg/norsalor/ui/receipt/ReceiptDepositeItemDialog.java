/*
 * Collects a deposit-type receipt item (amount, receipt number and description) on top of the
 * shared receipt item dialog, and can hand the amount to a payment app. The base class's
 * onCreateView inflates the layout, calls initViews to find the number field and, in edit mode,
 * fillFields; this class then sets up the QR and bank icons. The bank icon reads the current
 * user's payment device and passes the amount to the matching helper or external activity. Saving
 * goes through the base submit, which calls validateInput and then either buildNewItem, which
 * appends the item to the receipt's steps, or updateItem.
 */
package com.sg.norsalor.ui.receipt;

import app.model2.NamedEntry;
import app.model2.Order2;
import app.model2.ProcessRecord;
import app.model2.Ticket;

import app.util.SessionManager;

import app.ui.helpers.UiHelper;

import app.payment.PaymentDevice;
import app.payment.ResultListener;

import app.payment2.PaymentLauncher;

import app.payment.intent.TransactionLauncher;

import payment.techno.TechnoPaymentHelper;

import payment.external.ExternalPaymentHelper;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;

import com.google.android.material.textfield.TextInputLayout;
import com.sg.norsalor.R;
import com.sg.norsalor.ui.components.DmCurrencyEditText;
import com.sg.norsalor.ui.payment.bp_mellat.BPMellatPayment;
import com.sg.norsalor.ui.payment.fanapAmp8200Pasargadpayment.FanapAmp8200PaymentHelper;
import com.sg.norsalor.ui.payment.pahpat.PahpatPaymentHelper;
import com.sg.norsalor.ui.payment.pax_sadad.SadadPaymentHelper;
import com.sg.norsalor.ui.payment.sayanpayment.SayanPaymentHelper;

import java.math.BigDecimal;

@SuppressLint("ValidFragment")
public class ReceiptDepositeItemDialog extends ReceiptItemDialog implements View.OnClickListener {

    /**
     * Found in initViews, so it is null until onCreateView has run.
     */
    private TextInputLayout numberInput;
    /**
     * Decides whether the QR icon is shown and clickable.
     */
    private final boolean qrScanEnabled;
    /**
     * Passed unchanged to the payment helpers that take a handler and listener; the other branches
     * do not use it.
     */
    Handler handler;
    ResultListener paymentParams;


    /**
     * Constructor for an existing item; when editMode is true, the base class calls fillFields and
     * submit calls updateItem.
     */
    public ReceiptDepositeItemDialog(final ItemDialogListener listener,
                                     final ResultListener paymentParams,
                                     final ProcessRecord receipt, final Ticket item,
                                     final boolean editMode,
                                     final boolean qrScanEnabled, Handler handler, Order2 settings) {
        super(listener, receipt, item, editMode, settings);
        this.qrScanEnabled = qrScanEnabled;
        this.handler = handler;
        this.paymentParams = paymentParams;
    }

    /**
     * Stores 1 under "receipt method" in the default preferences just before the scanner opens;
     * apply writes in the background.
     */
    private void saveReceiptMethod() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("receipt method", 1);
        editor.apply();
    }

    /**
     * Constructor for a new item; the base class leaves item null and editMode false, so submit
     * always builds a new item.
     */
    public ReceiptDepositeItemDialog(final ItemDialogListener listener,
                                     final ResultListener paymentParams,
                                     final ProcessRecord receipt, final @NonNull BigDecimal initialAmount,
                                     final boolean qrScanEnabled, Handler handler, Order2 settings) {
        super(listener, receipt, initialAmount, settings);
        this.qrScanEnabled = qrScanEnabled;
        this.handler = handler;
        this.paymentParams = paymentParams;
    }

    /**
     * Copies the item's raw amount, number and note only when an item was given but the dialog is
     * not in edit mode; in edit mode fillFields does this instead, with the amount formatted.
     */
    private void fillEditTexts() {
        if (!editMode && item != null) {
            amountInput.getEditText().setText(item.getCode());
            numberInput.getEditText().setText(item.getNumber());
            descriptionInput.getEditText().setText(item.getNote());
        }
    }

    /**
     * Chooses the launch path by comparing the device against each known value in turn. The first
     * four branches also pass the handler and paymentParams; the others pass only the amount. If
     * the device matches no branch, nothing is launched but the dialog is still dismissed. An
     * ActivityNotFoundException skips the dismiss and reaches onClick.
     */
    private void startPaymentDevice(PaymentDevice paymentDevice, String paymentAmount) {
        if (paymentDevice == PaymentDevice.PAYMENT_DEVICE_PAX_A930) {
            PahpatPaymentHelper.startPayment(getActivity(), handler, paymentAmount, paymentParams);

        } else if (paymentDevice == PaymentDevice.PAYMENT_DEVICE_SAYAN_AMP_8000) {
            SayanPaymentHelper.startPayment(getActivity(), handler, paymentAmount, paymentParams);

        } else if (paymentDevice == PaymentDevice.PAYMENT_DEVICE_FANAP_AMP8200_PASARGAD) {
            FanapAmp8200PaymentHelper.startPayment(getActivity(), handler, paymentAmount, paymentParams);
        } else if (paymentDevice == PaymentDevice.PAYMENT_DEVICE_PAX_A930_SADAD) {
            SadadPaymentHelper.startPayment(getActivity(), handler, paymentAmount, paymentParams);
        } else if (paymentDevice == PaymentDevice.PAYMENT_DEVICE_UROVO_I9000S || paymentDevice == PaymentDevice.PAYMENT_DEVICE_TECHNO_M500_PNA) {
            TransactionLauncher.startPayment(getActivity(), paymentDevice, paymentAmount);
        } else if (paymentDevice == PaymentDevice.PAYMENT_DEVICE_PAX_A910_BP_MELLAT || paymentDevice == PaymentDevice.PAYMENT_DEVICE_TECHNO_P3_BP_MELLAT) {
            BPMellatPayment.startPayment(getActivity(), paymentAmount);
        } else if (paymentDevice == PaymentDevice.PAYMENT_DEVICE_SEPEHR_A1) {
            Intent intent = new Intent("com.dml.sima7.sepehr.activity.Intent_SwipeCardActivity");
            intent.putExtra("amount", paymentAmount);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Started on the hosting activity, so the result arrives in that activity's
            // onActivityResult under request code 1006, not in this dialog.
            getActivity().startActivityForResult(intent, 1006);

        } else if (paymentDevice == PaymentDevice.PAYMENT_DEVICE_PARSIAN_P1000) {
            Intent intent = new Intent("com.pec.smartpos.cpsdk");
            intent.putExtra("transactionType", "Sale");  //نوع تراکنش, خریداست
            intent.putExtra("AutoAdvRvs", "1");
            intent.putExtra("NeedPrint", "1"); // چاپ رسید
            intent.putExtra("NeedCustomerPrint", "1"); // چاپ رسید
            intent.putExtra("CompanyName", "ExampleCo");
            intent.putExtra("AM", paymentAmount);    // مبلغ
            intent.putExtra("paymentType", "CARD"); //    نوع فرایند پرداخت
            // Started with startActivity rather than startActivityForResult, so this branch
            // returns no result to the app.
            startActivity(intent);
        } else if (paymentDevice == PaymentDevice.PAYMENT_DEVICE_TECHNO_P3) {
            TechnoPaymentHelper.startTechnoPayment(getActivity(), paymentAmount);
        } else if (paymentDevice == PaymentDevice.PAYMENT_DEVICE_NEW_LAND_N910) {
            PaymentLauncher.startPayment(getActivity(), paymentAmount);
        } else if (paymentDevice == PaymentDevice.PAYMENT_DEVICE_UROVO_I9100) {
            ExternalPaymentHelper.startPurchase(getActivity(), paymentAmount);
        }
        // Runs after every branch that did not throw, so the dialog closes once the payment screen
        // is opened.
        dismiss();
    }

    @Override
    protected void buildNewItem() {
        super.buildNewItem();
        // The base method has already created newItem with its type, amount and note; this adds
        // the trimmed number.
        newItem.setNumber(numberInput.getEditText().getText().toString().trim());
        // Appending here puts the item in the receipt before submit notifies the listener.
        receipt.getSteps().add(newItem);
    }

    @Override
    protected void updateItem() {
        super.updateItem();
        // Edits the existing item in place; nothing is added to the receipt's steps.
        item.setNumber(numberInput.getEditText().getText().toString());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_receipt_item_deposite;
    }

    @Override
    protected NamedEntry getItemTypeFilter() {
        // Sort key "2" is not "1", so the base showTotal and getPaidAmount do look up and show the
        // amount already paid for this item.
        final NamedEntry filter = new NamedEntry();
        filter.setCode("RECEIPT_ITEM_TYPE");
        filter.setSortKey("2");
        return filter;
    }

    @Override
    protected void fillFields() {
        // The base method has already filled the amount and note, so only the number is set here.
        super.fillFields();
        numberInput.getEditText().setText(item.getNumber());
        if (isReadOnly()) {
            numberInput.setEnabled(false);
            descriptionInput.setEnabled(false);
        }
        // When due dates are controlled for an active item, the amount is locked as well, not just
        // the number and description.
        if (isDueDateControlled()) {
            numberInput.setEnabled(false);
            descriptionInput.setEnabled(false);
            amountInput.setEnabled(false);
        }

    }

    @Override
    protected void initViews() {
        super.initViews();
        numberInput = rootView.findViewById(R.id.number);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.imgQRcode:
                // Saves the method preference before the launch, and the scanner is started on the
                // activity with request code 1, so the scan result is handled there after this
                // dialog closes.
                saveReceiptMethod();
                getActivity().startActivityForResult(new Intent(getActivity(), ReceiptQrCodeScannerActivity.class), 1);
                dismiss();
                break;


            case R.id.imgBank:
                // The bank icon is only wired when this device is non-null, but a device that
                // matches no branch in startPaymentDevice still closes the dialog.
                PaymentDevice paymentDevice = SessionManager.getInstance().getCurrentUser().getPaymentDevice();

                // An empty amount shows an error and launches nothing, so the dialog stays open.
                if (amountInput.getEditText().getText().toString().isEmpty()) {
                    UiHelper.showErrorDialog(getActivity(), R.string.enter_amount, R.string.error);
                } else {
                    // The currency field's plain value text, not the displayed text, is sent as
                    // the amount.
                    String paymentAmount = ((DmCurrencyEditText) amountInput.getEditText()).getCurrencyText();
                    try {
                        startPaymentDevice(paymentDevice, paymentAmount);
                    } catch (ActivityNotFoundException e) {
                        // The app is not installed, so the dialog stays open with an error.
                        UiHelper.showErrorDialog(getActivity(), R.string.cant_open_app, R.string.error);
                    }

                }

                break;

            default:
                break;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // requestFeature must run before the dialog's content is set, which happens later, when it
        // is shown.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base call sets rootView and runs initViews and fillFields, so the views looked up
        // below already exist.
        super.onCreateView(inflater, container, savedInstanceState);

        final View qrCodeImage = rootView.findViewById(R.id.imgQRcode);
        final View bankImage = rootView.findViewById(R.id.imgBank);

        if (qrScanEnabled) {
            qrCodeImage.setVisibility(View.VISIBLE);
            qrCodeImage.setOnClickListener(this);


        } else {
            qrCodeImage.setVisibility(View.GONE);
        }

        // The bank icon is offered only when the current user has a payment device configured.
        if (SessionManager.getInstance().getCurrentUser().getPaymentDevice() != null) {
            bankImage.setVisibility(View.VISIBLE);
            bankImage.setOnClickListener(this);
        } else {
            bankImage.setVisibility(View.GONE);
        }
        fillEditTexts();

        return rootView;
    }

    @Override
    protected boolean validateInput() {
        // The amount is checked first; the number is checked only if the amount passed.
        if (!super.validateInput()) {
            return false;
        }
        if (numberInput.getEditText().getText().toString().trim().isEmpty()) {
            UiHelper.showErrorDialog(getActivity(), R.string.enter_correct_receipt_number, R.string.invalid_value);
            return false;
        }
        return true;
    }
}
