/*
 * Shows and edits the receipt for one collection-list invoice, building on the shared receipt
 * screen. onCreate reads the invoice from the launching intent and, when a tour item id is
 * present, reloads its service order. It then sets the layout and calls initReceipt, which sets
 * the receipt type, runs the base initialisation and links the invoice to the new receipt.
 * bindViews fills the invoice fields, updateTotals shows what is still owed, and updateReceiptType
 * marks the receipt status "1" once entered amounts reach the invoice total, otherwise "2". The
 * methods that read totals, balance or tour activity cast the document to InvoiceSummary2, so the
 * passed invoice must be of that type.
 */
package com.sg.norsalor.ui.receipt;

import app.model2.Assignment2;
import app.model2.ExtendedSalesDocument;
import app.model2.InvoiceSummary2;
import app.model2.NamedEntry;
import app.model2.ProcessRecord;
import app.model2.ReturnInvoiceData;
import app.model2.Suggestion;
import app.model2.Ticket;

import app.sales.ServiceLocator;
import app.util.AppUtils;
import app.util.DateTimeUtils;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.ui.components.DmTextView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class CollectionListReceiptActivity extends ReceiptActivity {

    /**
     * Invoice deserialized from the "SALES_INVOICE_DATA" extra in onCreate; it is also handed to
     * the base class through createSalesDocument.
     */
    private ExtendedSalesDocument salesInvoice;
    private List<Assignment2> tourItemActivity;

    /**
     * Returns the invoice total as a plain string, without the formatDecimal formatting that
     * bindViews applies to the same value.
     */
    @Override
    public String getAmountText() {
        return String.valueOf(((InvoiceSummary2) salesInvoice).getTotal());
    }

    /**
     * Adds up the current receipt's steps, parsing each step's code as a decimal; codes "100.50"
     * and "20" give 120.50. A code that is not a valid number makes the BigDecimal constructor
     * throw NumberFormatException.
     */
    @NonNull
    private BigDecimal sumItemAmounts() {

        BigDecimal amount = BigDecimal.ZERO;
        for (Ticket receiptItem : receipt.getSteps()) {
            amount = amount.add(new BigDecimal(receiptItem.getCode()));
        }
        return amount;
    }

    /**
     * Invoice total minus the amounts already received, never below zero. With tour mode on, the
     * in-memory receipt is counted; otherwise the stored receipt for this invoice and receiptType
     * is looked up. A BusinessException or a null receipt counts as nothing received, so the full
     * total is shown. Example: total 500 with steps 200 and 350 gives -50, which is returned as 0.
     */
    @NonNull
    private BigDecimal getRemainingAmount() {

        BigDecimal invoiceAmount = ((InvoiceSummary2) salesInvoice).getTotal();
        BigDecimal receiptAmount = BigDecimal.ZERO;
        try {
            ProcessRecord r = tourEnabled ? receipt : receiptService.findInvoiceReceipt(salesInvoice.getId(), receiptType);
            if (r != null) {
                for (Ticket receiptItem : r.getSteps()) {
                    receiptAmount = receiptAmount.add(new BigDecimal(receiptItem.getCode()));
                }
            }
        } catch (BusinessException ignored) {

        }

        BigDecimal remainingAmount = invoiceAmount.subtract(receiptAmount);
        return remainingAmount.signum() < 0 ? BigDecimal.ZERO : remainingAmount;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        salesInvoice = (ExtendedSalesDocument) getIntent().getSerializableExtra("SALES_INVOICE_DATA");
        // -1 is the default when the extra is absent; the service order is only reloaded for a
        // real id.
        long tourItemId = getIntent().getLongExtra("TOUR_ITEM_ID", -1);
        if (tourItemId != -1) {
            try {
                serviceOrder = ServiceLocator.getTourService().getServiceOrder(tourItemId, false, false);
            } catch (BusinessException e) {
            }
        }
        tourItemActivity = serviceOrder.getActivities();
        setContentLayout(R.layout.activity_collection_list_receipt, true);
        initReceipt();
    }

    @Override
    public int getTitleRes() {
        return 2131886382;
    }

    @Nullable
    @Override
    protected ExtendedSalesDocument createSalesDocument() {
        return salesInvoice;
    }

    /**
     * The collection-list type is assigned before the base initialisation and is also the type
     * getRemainingAmount later searches by. After the base step, the invoice is attached to the
     * receipt with setBank, and calculation is looked up from the invoice balance; an
     * IllegalStateException there is printed and calculation keeps its previous value.
     */
    @Override
    protected void initReceipt() {
        receiptType = "COLLECTION_LIST_ITEM";
        super.initReceipt();
        receipt.setBank((InvoiceSummary2) salesInvoice);
        try {
            calculation = lookupService.getOrder(((InvoiceSummary2) salesInvoice).getBalance());
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void loadReceipt() {
        // Points the base load at the receipt stored for this invoice's id before the base loading
        // runs.
        useStoredReceipt(salesInvoice.getId());
        super.loadReceipt();
    }


    /**
     * Rebuilds invoiceList on every call, keeping only base invoices whose tour activity id equals
     * the id of this invoice's tour activity; ids are compared with equals, so by value. If the
     * invoice has no tour activity, the result is an empty list.
     */
    @Override
    public List<ReturnInvoiceData> getAllInvoices() {
        invoiceList = new ArrayList<>();
        Suggestion salesInvoiceActivity = (Suggestion) ((InvoiceSummary2) salesInvoice).getTourActivity();
        if (salesInvoiceActivity != null) {
            for (ReturnInvoiceData invoice : super.getInvoices()) {
                Assignment2 invoiceActivity = invoice.getTourActivity();
                if (invoiceActivity != null && invoiceActivity.getId().equals(salesInvoiceActivity.getId())) {
                    invoiceList.add(invoice);
                }
            }
        }
        return invoiceList;
    }

    @Override
    protected void updateReceiptType() {

        BigDecimal invoiceAmount = ((InvoiceSummary2) salesInvoice).getTotal();
        BigDecimal receiptAmount = sumItemAmounts();

        // Status "1" when the invoice total is zero or the entered sum reaches it, else "2".
        // Example: total 300 with steps 100 and 150 (250) gives "2"; adding 50 makes 300 and gives
        // "1".
        NamedEntry statusType = invoiceAmount.signum() == 0 || receiptAmount.compareTo(invoiceAmount) >= 0 ? lookupService
                .findAddress("RECEIPT_STATUS_TYPE", "1")
                : lookupService.findAddress("RECEIPT_STATUS_TYPE", "2");

        receipt.setType(statusType);
    }

    @Override
    protected void bindViews() {
        // The calculation spinner row is only made visible here; when not editable, it keeps
        // whatever visibility the layout gives it.
        if (isEditable()) {
            findViewById(R.id.calculationSpinnerLayout).setVisibility(View.VISIBLE);
        }
        DmTextView amountView = (DmTextView) findViewById(R.id.amountTextView);
        DmTextView totalView = (DmTextView) findViewById(R.id.totalTextView);
        DmTextView invoiceNumberView = (DmTextView) findViewById(R.id.invoiceNumberTextView);
        DmTextView paymentTypeView = (DmTextView) findViewById(R.id.paymentTypeTextView);
        DmTextView invoiceDateView = (DmTextView) findViewById(R.id.invoiceDateTextView);
        DmTextView descriptionView = (DmTextView) findViewById(R.id.descriptionTextView);
        DmTextView methodView = (DmTextView) findViewById(R.id.methodTextView);

        amountView.setText(AppUtils.formatDecimal(String.valueOf(salesInvoice.getAmount())));
        totalView.setText(AppUtils.formatDecimal(String.valueOf(((InvoiceSummary2) salesInvoice).getTotal())));
        invoiceNumberView.setText(String.valueOf(salesInvoice.getNumber()));
        paymentTypeView.setText(((InvoiceSummary2) salesInvoice).getName3());
        invoiceDateView.setText(DateTimeUtils.formatDate(((InvoiceSummary2) salesInvoice).getDate()));
        descriptionView.setText(((InvoiceSummary2) salesInvoice).getDescription());
        try {
            // The payment method name comes from the kind looked up by the invoice count; an
            // IllegalStateException is printed and the view is left unset.
            methodView.setText(lookupService.getKind(((InvoiceSummary2) salesInvoice).getCount()).getName());
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

        DmTextView dateView = (DmTextView) findViewById(R.id.dateTextView);
        dateView.setText(DateTimeUtils.formatDate(receiptDate));

        DmTextView amountTextView = (DmTextView) findViewById(R.id.displayAmountTextView);
        // Unlike the invoice amounts above, this value is shown with toString and not
        // formatDecimal.
        amountTextView.setText(amount.toString());
        ReceiptFragment receiptFragment = (ReceiptFragment) getSupportFragmentManager().findFragmentById(R.id.receiptFragment);
        // The currency shown comes from the invoice and overrides the one chosen in
        // initReceipt.
        calculation = salesInvoice.getCurrency();
        if (receiptFragment != null) {
            receiptFragment.setInitialItem(calculation);
        }
    }

    @Override
    protected void updateTotals() {
        DmTextView paidAmountView = (DmTextView) findViewById(R.id.paidAmountTextView);
        // Shows the clamped remaining amount from getRemainingAmount, so it never displays a
        // negative figure.
        paidAmountView.setText(AppUtils.formatDecimal(String.valueOf(getRemainingAmount())));
        DmTextView descriptionView = (DmTextView) findViewById(R.id.invoiceDetailTextView);
        descriptionView.setText(getSummaryText());
    }
}
