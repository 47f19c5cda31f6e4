/*
 * A PaymentActivity for recording payment against a return invoice passed in the
 * RETURN_INVOICE_DATA extra. onCreate reads the extras and resolves the tour item and its
 * enrollment status, then sets the layout and calls initData. That fixes the document type before
 * the base setup runs. loadData swaps in a stored payment document and loads the related return
 * items. The remaining amount and the payment status both compare the return total with the summed
 * codes of the return items plus the payment document's items.
 */
package com.sg.norsalor.ui.payment;

import app.model2.Document3;
import app.model2.DocumentItem;
import app.model2.NamedEntry;
import app.model2.Order2;
import app.model2.ReturnInvoiceData;
import app.model2.Ticket;

import app.util.AppUtils;
import app.util.DateTimeUtils;

import app.print.receipt.DocActionHandler;

import android.os.Bundle;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.ui.components.DmTextView;

import java.util.ArrayList;
import java.util.List;

import app.service.DocumentService2;
import app.service.InventoryService;

import app.sales.ServiceLocator;

public class ReturnInvoicePaymentActivity extends PaymentActivity {
    private DocumentService2 invoiceService = ServiceLocator.getDocumentService2();
    private InventoryService returnItemService = ServiceLocator.getInventoryService();

    private ReturnInvoiceData returnInvoice;
    /**
     * Null until loadData runs; an empty list if the lookup fails.
     */
    private List<Ticket> returnItems;

    /**
     * Must run before super.initData and before any findPaymentByInvoice call, since both read
     * documentType.
     */
    private void setReturnDocumentType() {
        documentType = "RETURN_INVOICE";
    }

    /**
     * Sums each item's getCode() parsed as a double; e.g. codes "12.5" and "7.5" give 20.0. A
     * non-numeric code throws.
     */
    private double sumInvoiceItems(Document3 invoice) {
        double total = 0;
        for (DocumentItem i : invoice.getItems())
            total += Double.parseDouble(i.getCode());
        return total;
    }

    private double sumReturnItems(List<Ticket> items) {
        double total = 0;
        for (Ticket i : items) {
            total += Double.parseDouble(i.getCode());
        }
        return total;
    }

    @Override
    public int getTitleRes() {
        return R.string.title_activity_return_invoice_payment;
    }

    public double getReturnTotal() {
        return Double.parseDouble(returnInvoice.getTotalText());
    }

    @Override
    public double getRemainingAmount() {
        // Example: a total of 100 with return items summing to 30 and invoice items to 50 leaves
        // 20; sums of 120 give 0.
        double total = getReturnTotal();

        double invoiceTotal = 0;
        double returnTotal = 0;
        // If the payment lookup fails, the return-item sum already computed is kept and the
        // invoice sum stays 0.
        try {
            returnTotal = sumReturnItems(returnItems);
            Document3 invoice = null;
            // Uses the in-memory document once it is loaded; otherwise it queries the stored one.
            if (invoiceLoaded)
                invoice = this.invoice;
            else invoice = orderService.findPaymentByInvoice(
                    returnInvoice.getId(), documentType);
            if (invoice != null) {
                invoiceTotal = sumInvoiceItems(invoice);
            }
        } catch (BusinessException e) {

        }

        double remaining = total - returnTotal - invoiceTotal;
        return remaining >= 0.0 ? remaining : 0.0;
    }

    @Override
    public List<Ticket> getReturnItems() {
        return returnItems;
    }

    @Override
    public Order2 getOrder() {
        // the currency its rows name after their amounts (as the payment's, set from it in loadData)
        return returnInvoice.getCurrency();
    }

    @Override
    protected void resetState() {
        super.resetState();
    }

    @Override
    protected void initData() {
        setReturnDocumentType();
        // The base setup creates the invoice, so the branch and owner can only be set afterwards.
        super.initData();

        invoice.setBranch(returnInvoice);
        owner = returnInvoice.getOrder();
    }

    @Override
    protected void loadData() {
        try {
            // A missing invoice keeps the one created in initData. A lookup failure leaves
            // returnItems empty.
            Document3 invoice = orderService.findPaymentByInvoice(returnInvoice.getId(), documentType);
            if (invoice != null)
                this.invoice = invoice;

            returnItems = returnItemService.listTaxEntriesInPeriod(null, null,
                    customer.getId(), "4",
                    null, null, null, null, null, returnInvoice.getId());
        } catch (BusinessException ex) {
            returnItems = new ArrayList<>();
        }

        // Runs after invoice and returnItems are set, and the owner is set after it so the
        // returned currency is what the invoice ends up with.
        super.loadData();

        invoice.setOwner(returnInvoice.getCurrency());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read before initData, which dereferences returnInvoice.
        this.returnInvoice = (ReturnInvoiceData) getIntent().getSerializableExtra("RETURN_INVOICE_DATA");
        Long tourItemId = getIntent().getLongExtra("TOUR_ITEM_ID", -1);
        // -1 is the default when the extra is absent; then, as on a failed lookup, tourItem is
        // left as it was.
        if (tourItemId != -1)
            try {
                tourItem = invoiceService.getServiceOrder(tourItemId, false, false);
            } catch (BusinessException e) {
            }

        enrollment = tourItem.getTour();
        // Fetches the enrollment status only when it is missing; a failure leaves it null.
        if (enrollment.getStatus() == null)
            try {
                enrollment.setStatus(invoiceService.findStatus(enrollment.getId()));
            } catch (BusinessException e) {
            }

        setContentLayout(R.layout.fragment_invoice_detail, true);

        initData();
    }

    @Override
    protected void setupActions(DocActionHandler actionHandler) {
        super.setupActions(actionHandler);
    }

    @Override
    protected void updatePaymentStatus() {
        double total = Double.parseDouble(returnInvoice.getTotalText());
        double returnTotal = sumReturnItems(returnItems);
        double invoiceTotal = sumInvoiceItems(invoice);

        NamedEntry status;
        // Status code "1" when the total is zero or the two sums cover it, e.g. 100 against 40 +
        // 60; otherwise "2".
        if (total == 0.0 || returnTotal + invoiceTotal >= total)
            status = masterData.findByCodes("PAYMENT_STATUS_TYPE", "1");
        else status = masterData.findByCodes("PAYMENT_STATUS_TYPE", "2");

        invoice.setBillingAddress(status);
    }

    @Override
    protected void bindViews() {
        DmTextView returnTotal = findViewById(R.id.invoiceAmount);
        DmTextView invoicedTotal = findViewById(R.id.invoicedLabel);
        DmTextView invoiceNumber = findViewById(R.id.invoiceNumberValue);
        DmTextView invoiceDate = findViewById(R.id.saleDateValue);
        DmTextView invoiceDesc = findViewById(R.id.invoiceDescLabel);

        returnTotal.setText(AppUtils.formatDecimal(returnInvoice.getTotalText()));
        // The "invoiced" label shows the sum of the return items, not the payment document's
        // items.
        invoicedTotal.setText(AppUtils.formatDecimal(Double.toString(sumReturnItems(returnItems))));
        invoiceNumber.setText(returnInvoice.getNumber());
        invoiceDate.setText(DateTimeUtils.formatDate(returnInvoice.getCreateDate()));

        // The description falls back from the remark to the header note and then to empty text.
        if (returnInvoice.getRemark() != null) invoiceDesc.setText(returnInvoice.getRemark());
        else if (returnInvoice.getHeader() != null)
            invoiceDesc.setText(returnInvoice.getHeader().getNote());
        else
            invoiceDesc.setText("");
    }

    @Override
    protected void updateRemaining() {
        DmTextView balance = (DmTextView) findViewById(R.id.totalBalance);
        // getRemainingAmount may query the service when the invoice is not loaded yet.
        balance.setText(AppUtils.formatDecimal(String.valueOf(getRemainingAmount())));
    }
}
