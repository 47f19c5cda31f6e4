package com.sg.norsalor.ui.receipt;

import app.model2.ExtendedSalesDocument;
import app.model2.NamedEntry;

import app.receipt.ReceiptCalculator;

import app.util.AppUtils;
import app.util.DateTimeUtils;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.sg.norsalor.R;

import java.math.BigDecimal;

/**
 * Receipt screen for one sales invoice of the visit (hot sale, cold definitive or cold non-definitive
 * invoice in SALES_INVOICE_DATA), as AutoReceiptFragment and DetailedReceiptItemListFragment open it;
 * the receipt is linked to the invoice in the field its type uses and its type names the stored one.
 */
public class InvoiceReceiptActivity extends ReceiptActivity {

    private ExtendedSalesDocument salesInvoice;

    /** The invoice's gross less what the receipt holds, floored at zero. */
    private BigDecimal getRemainingAmount() {
        BigDecimal result = ReceiptCalculator.invoiceAmount(salesInvoice).subtract(getTotalAmount());
        return result.signum() < 0 ? BigDecimal.ZERO : result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        salesInvoice = (ExtendedSalesDocument) getIntent().getSerializableExtra("SALES_INVOICE_DATA");
        setContentLayout(R.layout.activity_latest_invoice_receipt, true);
        initReceipt();
    }

    @Nullable
    @Override
    protected ExtendedSalesDocument createSalesDocument() {
        return salesInvoice;
    }

    @Override
    protected void initReceipt() {
        // the invoice's type names its stored receipt (loadReceipt) and the link set after it
        receiptType = ReceiptCalculator.getInvoiceType(salesInvoice);
        super.initReceipt();
        ReceiptCalculator.linkInvoice(receipt, salesInvoice);
    }

    /** The invoice's stored receipt replaces the new one when there is one. */
    @Override
    protected void loadReceipt() {
        useStoredReceipt(salesInvoice.getId());
        super.loadReceipt();
    }

    /** Status "1" when the items cover the invoice (or it owes nothing), else "2". */
    @Override
    protected void updateReceiptType() {
        BigDecimal gross = ReceiptCalculator.invoiceAmount(salesInvoice);
        NamedEntry type = gross.signum() != 0 && getTotalAmount().compareTo(gross) < 0
                ? lookupService.findAddress("RECEIPT_STATUS_TYPE", "2")
                : lookupService.findAddress("RECEIPT_STATUS_TYPE", "1");
        receipt.setType(type);
    }

    @Override
    protected void bindViews() {
        if (isSummaryVisible()) {
            findViewById(R.id.llReceiptRowsSummary).setVisibility(View.VISIBLE);
        }
        ((TextView) findViewById(R.id.tvDueDate)).setText(DateTimeUtils.formatDate(ReceiptCalculator.getSettlementDate(salesInvoice)));
        ((TextView) findViewById(R.id.tvDocNumber)).setText(salesInvoice.getNumber());
        ((TextView) findViewById(R.id.tvTotalAmount)).setText(AppUtils.formatDecimal(String.valueOf(ReceiptCalculator.invoiceAmount(salesInvoice))));
        if (customer != null) {
            ((TextView) findViewById(R.id.tvRemark)).setText(customer.getName());
        }
        ((TextView) findViewById(R.id.tvDescription)).setText(salesInvoice.getDescription());
        ((TextView) findViewById(R.id.receiptDate)).setText(DateTimeUtils.formatDate(receiptDate));
        ((TextView) findViewById(R.id.amount)).setText(amount.toString());
        // the receipt is in the invoice's currency
        calculation = salesInvoice.getCurrency();
        ReceiptFragment fragment = (ReceiptFragment) getSupportFragmentManager().findFragmentById(R.id.receiptFragment);
        if (fragment != null) {
            fragment.setInitialItem(calculation);
        }
    }

    @Override
    protected void updateTotals() {
        ((TextView) findViewById(R.id.tvRemainingAmount)).setText(AppUtils.formatDecimal(String.valueOf(getRemainingAmount())));
        ((TextView) findViewById(R.id.tvSummaryAppWidgetTextView)).setText(getSummaryText());
    }

    @Override
    public String getAmountText() {
        return String.valueOf(ReceiptCalculator.invoiceAmount(salesInvoice));
    }
}
