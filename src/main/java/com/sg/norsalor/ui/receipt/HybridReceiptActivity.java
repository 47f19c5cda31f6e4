package com.sg.norsalor.ui.receipt;

import app.model2.ExtendedSalesDocument;
import app.model2.OrderView;
import app.model2.ProcessRecord;
import app.model2.Ticket;

import app.receipt.ReceiptCalculator;

import app.sales.ServiceLocator;
import app.service.SettingsService;

import app.ui.helpers.UiHelper;

import app.util.AppUtils;
import app.util.DateTimeUtils;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.cl.http.rest.RestServiceController;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One receipt screen over several invoices of one customer, of any receivable type
 * (SALES_INVOICE_DATA_LIST, as AutoReceiptFragment's group receipt opens it): on save the entered
 * items are spread over the invoices (ReceiptCalculator, in the seed's priority order) and stored as
 * one receipt per invoice, as MultiLatestInvoiceReceiptActivity does for latest invoices.
 */
public class HybridReceiptActivity extends ReceiptActivity {

    private final SettingsService settingsStore = ServiceLocator.getSettingsService();
    private List<ExtendedSalesDocument> invoices;
    /** Each invoice's stored receipt, refilled on every loadReceipt. */
    private final Map<ExtendedSalesDocument, ProcessRecord> receiptByInvoice = new HashMap<>();
    private final List<ProcessRecord> createdReceipts = new ArrayList<>();

    /** Splits the entered items over the invoices and stores one receipt per invoice. */
    private final RowCallback rowCallback = listener -> {
        try {
            createReceipts();
            listener.refresh();
        } catch (BusinessException e) {
            UiHelper.showExceptionDialog(this, R.string.error_creating_receipt, e);
        }
    };

    private void createReceipts() throws BusinessException {
        updateReceiptType();
        int priority1 = Integer.parseInt(settingsStore.getSettingString("HandheldFirstRecieptPriority"));
        int priority2 = Integer.parseInt(settingsStore.getSettingString("HandheldSecondRecieptPriority"));
        int priority3 = Integer.parseInt(settingsStore.getSettingString("HandheldDocumentPriorityInBatchSettlment"));
        int priority4 = Integer.parseInt(settingsStore.getSettingString("HandheldDocumentPriorityInDay"));
        List<Ticket> items = ReceiptCalculator.orderReceiptItemsByPriority(receipt.getSteps(), priority1, priority2);
        List<ExtendedSalesDocument> invoiceList = ReceiptCalculator.sortSalesInvoices(invoices, priority3, priority4);
        List<ProcessRecord> results = ReceiptCalculator.buildReceipts(
                ReceiptCalculator.allocateReceiptsToInvoices(invoiceList, items, receiptByInvoice),
                invoiceList, items, receiptByInvoice);
        createdReceipts.clear();
        for (ProcessRecord rec : results) {
            rec.setAnswer(customer);
            rec.setCalculation(calculation);
            if (rec.getPayment() == null)
                rec.setPayment(getAssignment());
            if (rec.getType() == null)
                rec.setType(receipt.getType());
            createdReceipts.add(receiptService.saveCustomerReceipt(rec, customer, getReceiptStatus()));
        }
    }

    /** The invoice's stored receipt: a latest invoice's in the current tour, any other by its type. */
    private ProcessRecord findStored(ExtendedSalesDocument invoice) throws BusinessException {
        if (invoice instanceof OrderView)
            return receiptService.findLatestInvoiceReceipt(invoice.getId(), ServiceLocator.getTourService().getCurrentTourId());
        return receiptService.findInvoiceReceipt(invoice.getId(), ReceiptCalculator.getInvoiceType(invoice));
    }

    private BigDecimal getTotalInvoiceAmount() {
        BigDecimal total = BigDecimal.ZERO;
        for (ExtendedSalesDocument invoice : invoices)
            total = total.add(ReceiptCalculator.invoiceAmount(invoice));
        return total;
    }

    /** The invoices' gross less what their stored receipts and this one hold, floored at zero. */
    private BigDecimal getRemainingAmount() {
        BigDecimal result = getTotalInvoiceAmount().subtract(getTotalAmount());
        for (ProcessRecord r : receiptByInvoice.values())
            for (Ticket ticket : r.getSteps())
                result = result.subtract(new BigDecimal(ticket.getCode()));
        return result.signum() < 0 ? BigDecimal.ZERO : result;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        invoices = (List<ExtendedSalesDocument>) getIntent().getSerializableExtra("SALES_INVOICE_DATA_LIST");
        setContentLayout(R.layout.activity_multi_latest_invoice_info, true);
        initReceipt();
    }

    @Nullable
    @Override
    protected ExtendedSalesDocument createSalesDocument() {
        return null;
    }

    @Override
    protected void loadReceipt() {
        receiptByInvoice.clear();
        try {
            for (ExtendedSalesDocument invoice : invoices) {
                ProcessRecord r = findStored(invoice);
                if (r != null)
                    receiptByInvoice.put(invoice, r);
            }
        } catch (BusinessException e) {
            UiHelper.showExceptionDialog(this, R.string.error_creating_receipt, e);
        }
        super.loadReceipt();
    }

    /** Save spreads the rows over the invoices; send then hands the receipts made to the server. */
    @Override
    protected void saveReceipt(boolean send) {
        if (!canProcess())
            return;
        processSteps(receipt.getSteps(), rowCallback, () -> {
            if (send)
                RestServiceController.getInstance().sendRequest(this, "SEND_RECEIPT_DATA",
                        new Intent().putExtra("RECEIPT_DATA_LIST", new ArrayList<>(createdReceipts)), null);
            printIfAsked();
            presence.PresenceDurations.exitVisit(this, customer.getId(), () -> completeReceipt(serviceOrder != null));
        });
    }

    /** The print screen of the receipts made, as the multi-invoice receipt opens it. */
    @Override
    protected void openPrint() {
        ArrayList<Long> ids = new ArrayList<>();
        for (ProcessRecord r : createdReceipts)
            ids.add(r.getId());
        startActivity(new Intent(this, com.sg.norsalor.ui.print.layout.ReceiptPrintActivity.class)
                .putExtra("RECEIPT_ID_LIST", ids).putExtra("CUSTOMER_DATA", customer));
    }

    /** Status "1", as the multi-invoice receipt sets it. */
    @Override
    protected void updateReceiptType() {
        receipt.setType(lookupService.findAddress("RECEIPT_STATUS_TYPE", "1"));
    }

    @Override
    protected void bindViews() {
        if (isSummaryVisible()) {
            findViewById(R.id.llReceiptRowsSummary).setVisibility(View.VISIBLE);
        }
        ((TextView) findViewById(R.id.tvInvoicesCount)).setText(String.valueOf(invoices.size()));
        ((TextView) findViewById(R.id.tvTotalInvoicesAmount)).setText(AppUtils.formatDecimal(String.valueOf(getTotalInvoiceAmount())));
        ((TextView) findViewById(R.id.receiptDate)).setText(DateTimeUtils.formatDate(receiptDate));
        ((TextView) findViewById(R.id.amount)).setText(amount.toString());
        // the receipt is in the first invoice's currency
        calculation = invoices.get(0).getCurrency();
        ReceiptFragment fragment = (ReceiptFragment) getSupportFragmentManager().findFragmentById(R.id.receiptFragment);
        if (fragment != null) {
            fragment.setInitialItem(calculation);
        }
    }

    @Override
    protected void updateTotals() {
        ((TextView) findViewById(R.id.tvInvoicesTotalAmount)).setText(AppUtils.formatDecimal(String.valueOf(getRemainingAmount())));
        ((TextView) findViewById(R.id.tvSummaryAppWidgetTextView)).setText(getSummaryText());
    }

    @Override
    public String getAmountText() {
        return String.valueOf(getTotalInvoiceAmount());
    }
}
