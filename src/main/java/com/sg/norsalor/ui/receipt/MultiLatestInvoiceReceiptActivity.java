/*
 * Receipt screen that pays several invoices at once with one set of entered items. onCreate loads
 * the invoices from an id list and cancels if any fails to load. initReceipt then builds a receipt
 * in the first invoice's currency and loads each invoice's stored receipt plus one unlinked
 * receipt for the assignment. Saving runs the rows through processSteps with rowCallback into
 * createReceipts, which first reconciles stored receipts in processReceipts. It then orders items
 * and invoices by four priority settings and saves one receipt per allocation from
 * ReceiptCalculator. Send, print and the sent and printed statuses all act on the receipts that
 * save made, and leaving returns the caller's positions.
 */
package com.sg.norsalor.ui.receipt;

import app.list.PaymentStatusUpdater;

import app.model2.Assignment2;
import app.model2.Booking;
import app.model2.ExtendedSalesDocument;
import app.model2.NamedEntry;
import app.model2.Order2;
import app.model2.OrderView;
import app.model2.ProcessRecord;
import app.model2.Ticket;

import app.receipt.ReceiptCalculator;

import app.sales.ServiceLocator;

import app.service.CustomerRepository;
import app.service.SettingsService;

import app.state.ReadinessChecks;

import app.tour.Refreshable;
import app.tour.TourRules;

import app.ui.helpers.UiHelper;

import app.util.AppUtils;
import app.util.DateTimeUtils;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.cl.http.rest.RestServiceController;
import com.sg.norsalor.ui.print.layout.ReceiptPrintActivity;
import com.sg.norsalor.ui.tour.TourActivity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.collections.CollectionsKt;

public class MultiLatestInvoiceReceiptActivity extends ReceiptActivity {

    /**
     * Filled in onCreate in the order of the given ids; the first one's currency becomes the
     * receipt's calculation.
     */
    private List<OrderView> invoices;
    private final CustomerRepository service = ServiceLocator.getCustomerRepository();
    private final SettingsService settingsStore = ServiceLocator.getSettingsService();
    /**
     * Latest stored receipt per invoice in the current tour, keyed by the OrderView objects in
     * invoices and refilled on each loadReceipt.
     */
    private Map<OrderView, ProcessRecord> receiptByInvoice;
    /**
     * At most one entry: the customer's unlinked receipt for the current assignment.
     */
    private List<ProcessRecord> existingReceipts;
    /**
     * Snapshot of the receipts found by the first loadReceipt only, kept through later reloads;
     * listsInitialized guards the one-time fill.
     */
    private List<ProcessRecord> allReceipts;
    private boolean listsInitialized = false;
    /**
     * Positions from the intent, returned as MULTI_POSITION_LIST when saved; they are null if the
     * intent lacked them.
     */
    private ArrayList<Integer> multiPositions = new ArrayList<>();
    /**
     * Receipts saved by the latest createReceipts and cleared at its start; openPrint, send,
     * markSent and markPrinted act on this list.
     */
    private final List<ProcessRecord> createdReceipts = new ArrayList<>();

    /**
     * Splits the entered receipt items into receipts for the selected invoices.
     */
    ReceiptActivity.RowCallback rowCallback = listener -> createReceiptsSafely(listener);

    /**
     * A saved screen returns RESULT_OK with the positions, and otherwise RESULT_CANCELED.
     */
    private void finishWithResult() {
        if (saved) {
            Intent data = new Intent();
            data.putIntegerArrayListExtra("MULTI_POSITION_LIST", multiPositions);
            setResult(RESULT_OK, data);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    private void createReceipts(Refreshable listener) throws BusinessException {
        updateReceiptType();

        // Each setting is parsed with parseInt, so a missing or non-numeric value throws
        // NumberFormatException; only BusinessException is caught in createReceiptsSafely.
        int priority1 = Integer.parseInt(settingsStore.getSettingString("HandheldFirstRecieptPriority"));
        int priority2 = Integer.parseInt(settingsStore.getSettingString("HandheldSecondRecieptPriority"));
        int priority3 = Integer.parseInt(settingsStore.getSettingString("HandheldDocumentPriorityInBatchSettlment"));
        int priority4 = Integer.parseInt(settingsStore.getSettingString("HandheldDocumentPriorityInDay"));

        // The first two priorities order the receipt items, and the other two order the invoices.
        List<Ticket> receiptItems = ReceiptCalculator.orderReceiptItemsByPriority(receipt.getSteps(), priority1, priority2);
        List<ExtendedSalesDocument> invoiceList = ReceiptCalculator.sortSalesInvoices(invoices, priority3, priority4);

        // Stored receipts are reconciled before loadReceipt refills receiptByInvoice, so the
        // allocation sees their current state.
        processReceipts();
        loadReceipt();

        // The allocation is worked out first, then handed to buildReceipts with the same ordered
        // lists and map.
        List<ProcessRecord> results = ReceiptCalculator.buildReceipts(
                ReceiptCalculator.allocateReceiptsToInvoices(invoiceList, receiptItems, receiptByInvoice),
                invoiceList, receiptItems, receiptByInvoice);

        // More than one result means the on-screen items get tagged below with a group identifier.
        boolean flag = results.size() > 1;

        createdReceipts.clear();
        // Each result takes the screen's status, customer and calculation before it is saved.
        for (ProcessRecord rec : results) {
            rec.setStatus(getReceiptStatus());
            rec.setAnswer(customer);
            rec.setCalculation(calculation);
            // a new receipt hangs under the tour item's receipt activity with the screen's status type, as the single receipt
            if (rec.getPayment() == null)
                rec.setPayment(getAssignment());
            if (rec.getType() == null)
                rec.setType(receipt.getType());

            // The saved copy returned by the service is what gets tracked and used below, not rec.
            ProcessRecord saved = receiptService.saveCustomerReceipt(rec, customer, getReceiptStatus());
            createdReceipts.add(saved);

            // The on-screen receipt takes this saved receipt's payment, id and type and goes to
            // addReceipt each pass, so after the loop it mirrors the last one saved.
            receipt.setPayment(saved.getPayment());
            receipt.setAnswer(customer);
            receipt.setId(saved.getId());
            receipt.setType(saved.getType());
            addReceipt(receipt);

            if (flag) {
                for (Ticket item : receipt.getSteps()) {
                    // Each pass overwrites the tag, so the items end up with the last saved
                    // receipt's identifier and active set.
                    item.setTitle(ReceiptCalculator.getGroupReceiptItemsIdentifier2(saved));
                    item.setActive(true);
                }
            }
        }

        // Runs only after every receipt is saved; an exception earlier skips the refresh.
        listener.refresh();
    }

    private void confirmFinish() {
        try {
            // Finishes at once when send reminders are off or the customer already has a pending
            // receipt; otherwise it asks first.
            if (!ReadinessChecks.isSendReminderEnabled() || receiptService.hasPendingReceipt(customer.getId())) {
                finishWithResult();
            } else {
                UiHelper.showDialog(this, R.string.receipt_not_sent_yet, R.string.do_you_want_to_send,
                        2131886945, this::onFinishConfirmed);
            }
        } catch (BusinessException e) {
            // A failed check finishes without asking.
            finishWithResult();
        }
    }

    private int getInvoiceCount() {
        return invoices.size();
    }

    @NonNull
    private BigDecimal getPaidAmount(OrderView invoice) {
        BigDecimal total = BigDecimal.ZERO;
        ProcessRecord r = receiptByInvoice.get(invoice);
        if (r != null) {
            for (Ticket step : r.getSteps()) {
                total = total.add(new BigDecimal(step.getCode()));
            }
        }
        return total;
    }

    private BigDecimal getInvoiceAmount(OrderView invoices) {
        return invoices.getGross();
    }

    @NonNull
    private BigDecimal getReceiptAmount(ProcessRecord r) {
        BigDecimal total = BigDecimal.ZERO;
        for (Ticket ri : r.getSteps()) {
            total = total.add(new BigDecimal(ri.getCode()));
        }
        return total;
    }

    /** The receipt's currency: the invoices' (the first one's, as bindViews takes it). */
    private Order2 buildCalculation() {
        return invoices.get(0).getCurrency();
    }

    private void setLatestInvoiceType() {
        receiptType = "LATEST_INVOICE";
    }

    @NonNull
    private BigDecimal getTotalPaid() {
        BigDecimal total = BigDecimal.ZERO;
        if (readOnly) {
            for (ProcessRecord r : allReceipts) {
                total = total.add(getReceiptAmount(r));
            }

            if (!existingReceipts.isEmpty()) {
                total = total.subtract(getReceiptAmount(existingReceipts.get(0)));
            }
            total = total.add(getReceiptAmount(receipt));
        } else {
            for (OrderView i : invoices) {
                total = total.add(getPaidAmount(i));
            }
        }
        return total;
    }

    @NonNull
    private BigDecimal getTotalInvoiceAmount() {
        BigDecimal total = BigDecimal.ZERO;
        for (OrderView i : invoices) {
            total = total.add(getInvoiceAmount(i));
        }
        return total;
    }

    @NonNull
    private BigDecimal getRemainingAmount() {
        BigDecimal amount = BigDecimal.ZERO;

        for (OrderView i : invoices) {
            amount = amount.add(getInvoiceAmount(i));
        }

        BigDecimal result = amount.subtract(getTotalPaid());
        return result == null || result.signum() < 0 ? BigDecimal.ZERO : result;
    }

    private void onFinishConfirmed(final DialogInterface dialog, final int which) {
        // Any button other than the positive one keeps the screen open.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            finishWithResult();
        }
    }

    private void createReceiptsSafely(Refreshable listener) {
        // A BusinessException shows an error dialog and leaves the screen open, and the refresh
        // listener is not called.
        try {
            createReceipts(listener);
        } catch (BusinessException e) {
            UiHelper.showExceptionDialog(this, R.string.error_creating_receipt, e);
        }
    }

    private void onBackConfirmed(final DialogInterface dialog, final int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            confirmFinish();
        }
    }

    private void loadInvoices(List<Long> ids) {
        invoices = new ArrayList<>();
        for (Long id : ids) {
            try {
                // Each id's detail is fetched on its own; a failure drops just that invoice, and
                // onCreate spots the gap by comparing counts.
                OrderView invoice = new OrderView(service.findInvoiceDetail(id, true, false));
                invoices.add(invoice);
            } catch (Exception ignored) { // findInvoiceDetail throws its BusinessException undeclared (sneakyThrow)
            }
        }
    }

    @Override
    public int getThemeResId() {
        return 2131887453;
    }

    @Override
    @Nullable
    protected ExtendedSalesDocument createSalesDocument() {
        // No single document backs this receipt; initReceipt also clears its document.
        return null;
    }

    @Override
    protected void openPrint() {
        Intent print = new Intent(this, ReceiptPrintActivity.class);

        // Ids of the receipts from the latest save, passed to the print screen with the customer.
        ArrayList<Long> ids = new ArrayList<>(CollectionsKt.map(createdReceipts, ProcessRecord::getId));

        print.putExtra("RECEIPT_ID_LIST", ids);
        print.putExtra("CUSTOMER_DATA", customer);
        startActivity(print);
    }

    /** Save splits the rows over the invoices (processRows); send then hands the receipts made to the server; print opens their print screen. */
    @Override
    protected void saveReceipt(boolean send) {
        // The lambda is the listener given to processSteps; createReceipts calls its refresh once
        // all receipts are saved, so send, print and exit run only after a successful save.
        processRows(() -> {
            if (send) {
                // The whole createdReceipts list is copied into the request; a markSent failure
                // shows a dialog, but print and exit still run.
                RestServiceController.getInstance().sendRequest(this, "SEND_RECEIPT_DATA",
                        new Intent().putExtra("RECEIPT_DATA_LIST", new ArrayList<>(createdReceipts)), null);
                try {
                    markSent();
                } catch (BusinessException e) {
                    UiHelper.showExceptionDialog(this, R.string.error_creating_receipt, e);
                }
            }
            printIfAsked();
            // completeReceipt runs from the exit callback, and needTour is true only when there is
            // a service order.
            presence.PresenceDurations.exitVisit(this, customer.getId(), () -> completeReceipt(serviceOrder != null));
        });
    }

    @Override
    protected void initReceipt() {
        setLatestInvoiceType();

        // A receipt already set by the base is reused, and it is given a steps list if it has
        // none.
        if (receipt == null) {
            receipt = new ProcessRecord();
        }

        if (receipt.getSteps() == null) {
            receipt.setSteps(new ArrayList<>());
        }

        // Container, address, contact, bank and document are cleared so the receipt is tied to no
        // single invoice.
        receipt.setAnswer(customer);
        receipt.setContainer(null);
        receipt.setAddress(null);
        receipt.setContact(null);
        receipt.setBank(null);
        receipt.setDocument(null);
        receipt.setCalculation(buildCalculation());

        // Receipts load before bindViews shows the totals.
        loadReceipt();
        bindViews();
    }

    @Override
    protected void loadReceipt() {
        // Both containers are created in onCreate before initReceipt, so this must not run before
        // them.
        receiptByInvoice.clear();
        existingReceipts.clear();

        try {
            for (OrderView invoiceInfo : invoices) {
                ProcessRecord r = receiptService.findLatestInvoiceReceipt(invoiceInfo.getId(), ServiceLocator.getTourService().getCurrentTourId());
                if (r != null) {
                    receiptByInvoice.put(invoiceInfo, r);
                }
            }
            // The unlinked receipt is only searched for when there is an assignment.
            if (getAssignment() != null) {
                ProcessRecord receiptReturn = receiptService.findUnlinkedReceipt(customer.getId(), getAssignment().getId());
                if (receiptReturn != null) {
                    existingReceipts.add(receiptReturn);
                }
            }
        } catch (BusinessException e) {
            // Whatever was found before the error stays in the maps, and loading carries on to the
            // snapshot and the base.
            UiHelper.showExceptionDialog(this, R.string.business_exception_create_tour, e);
        }
        // Only the first call fills the snapshot that getTotalPaid and processReceipts compare
        // against.
        if (!listsInitialized) {
            allReceipts.addAll(receiptByInvoice.values());
            allReceipts.addAll(existingReceipts);
            listsInitialized = true;
        }

        super.loadReceipt();
    }

    protected void processRows(Refreshable listener) {
        // Nothing runs when canProcess refuses, so no receipts are made.
        if (!canProcess()) {
            return;
        }

        processSteps(receipt.getSteps(), rowCallback, listener);
    }

    @Override
    protected void updateReceiptType() {
        // Always lookup code "1", whatever has been paid.
        NamedEntry type = lookupService.findAddress("RECEIPT_STATUS_TYPE", "1");
        receipt.setType(type);
    }

    @Override
    protected void markPrinted() throws BusinessException {
        // Each receipt from the latest save gets sending status "4".
        for (ProcessRecord saved : createdReceipts) {
            receiptService.updateReceiptSendingStatus(saved.getId(), "4");
        }
    }

    protected boolean processReceipts() throws BusinessException {
        // For each stored receipt, one whose id is in the first-load snapshot is saved again from
        // the snapshot copy with the current status. Any other is checked against the current
        // tour's item: if one exists, the on-screen receipt's items are cleared and its type set
        // to code "3"; if not, the receipt is linked to the assignment. This method always returns
        // true.
        List<ProcessRecord> results = new ArrayList<>();
        // The updater is built from the on-screen receipt; invoice ids are collected before the
        // loop and return statuses updated after it.
        PaymentStatusUpdater updater = new PaymentStatusUpdater(receipt);
        updater.collectInvoiceIds();
        results.addAll(receiptByInvoice.values());
        results.addAll(existingReceipts);

        Assignment2 assignment = getAssignment();
        NamedEntry status = getReceiptStatus();

        for (ProcessRecord result : results) {
            ProcessRecord match = null;
            for (ProcessRecord cur : allReceipts) {
                if (cur.getId().equals(result.getId())) {
                    match = cur;
                    break;
                }
            }

            if (match != null) {
                receiptService.saveCustomerReceipt(match, customer, status);
            } else {
                Long newId = ServiceLocator.getTourService().getCurrentTourId();
                Booking check = ServiceLocator.getTourService().findTourItem(newId, customer.getId(), assignment.getStatus().getId(), receipt.getId());
                if (check != null) {
                    receiptService.clearReceiptItems(receipt.getId());
                    NamedEntry type = lookupService.findAddress("RECEIPT_STATUS_TYPE", "3");
                    receipt.setType(type);
                    receiptService.updateReceipt(receipt);
                } else {
                    receiptService.linkReceipt(result.getId(), assignment.getId(), status);
                }
            }
        }

        updater.updateReturnStatuses();
        return true;
    }

    protected void markSent() throws BusinessException {
        // The on-screen receipt takes sending type code "2", and each receipt from the latest save
        // gets sending status "2".
        NamedEntry lookup = ServiceLocator.getLookupService().findAddress("SENDING_RECEIPT_TYPE", "2");
        receipt.setStatus(lookup);

        for (ProcessRecord saved : createdReceipts) {
            receiptService.updateReceiptSendingStatus(saved.getId(), "2");
        }
    }

    @Override
    protected void bindViews() {
        if (isSummaryVisible()) {
            View summaryContainer = findViewById(R.id.llReceiptRowsSummary);
            summaryContainer.setVisibility(View.VISIBLE);
        }

        TextView invoicesCount = findViewById(R.id.tvInvoicesCount);
        TextView totalAmount = findViewById(R.id.tvTotalInvoicesAmount);

        // Shows the invoice count and total gross, not the remaining amount.
        int count = getInvoiceCount();
        invoicesCount.setText(String.valueOf(count));

        BigDecimal amount = getTotalInvoiceAmount();
        totalAmount.setText(AppUtils.formatDecimal(String.valueOf(amount)));

        TextView receiptDateText = findViewById(R.id.receiptDate);
        TextView amountText = findViewById(R.id.amount);
        receiptDateText.setText(DateTimeUtils.formatDate(receiptDate));
        amountText.setText(this.amount.toString());

        ReceiptFragment fragment = (ReceiptFragment) getSupportFragmentManager().findFragmentById(R.id.receiptFragment);
        // The calculation is reset to the first invoice's currency and handed to the fragment as
        // its initial item.
        this.calculation = invoices.get(0).getCurrency();
        if (fragment != null) {
            fragment.setInitialItem(calculation);
        }
    }

    @Override
    protected void completeReceipt(boolean needTour) {
        // saved is set first so the back path returns RESULT_OK; the tour handling matches the
        // single-invoice screen.
        saved = true;
        {
            UiHelper.showToast(this, getString(R.string.receipt_saved));

            if (tourEnabled) {
                if (needTour) {
                    if (ServiceLocator.getTourService().getActiveTour() == null) {
                        Intent i = new Intent(this, TourActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);
                    }
                } else {
                    Intent i = new Intent(this, TourActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                }
            }
        }
        TourRules.startTourIfNeeded(this);
        onBackPressed();
    }

    @Override
    protected int getMenuResId() {
        return 2131623981;
    }

    public boolean hasMultipleInvoices() {
        return invoices.size() > 1;
    }

    @NonNull
    @Override
    public BigDecimal getDefaultAmount() {
        // The suggested amount is whatever is still unpaid across all invoices.
        return getRemainingAmount();
    }

    @Override
    protected void updateTotals() {
        TextView totalAmountView = findViewById(R.id.tvInvoicesTotalAmount);
        totalAmountView.setText(AppUtils.formatDecimal(String.valueOf(getRemainingAmount())));

        TextView summaryText = findViewById(R.id.tvSummaryAppWidgetTextView);
        summaryText.setText(getSummaryText());
    }

    @Override
    public void onBackPressed() {
        // Read-only asks for confirmation first; both paths then go through confirmFinish and its
        // send reminder check.
        if (readOnly) {
            UiHelper.showDialog(this, R.string.confirmation_show, R.string.confirmation_message_exit_activity,
                    2131886945, this::onBackConfirmed);
        } else {
            confirmFinish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentLayout(R.layout.activity_multi_latest_invoice_info, true);

        // Invoices load right after the layout; if any id failed, the screen cancels and finishes
        // before initReceipt runs.
        ArrayList<Long> ids = (ArrayList<Long>) getIntent().getSerializableExtra("LATEST_INVOICES_INFO_ID_LIST");
        loadInvoices(ids);
        if (invoices.size() != ids.size()) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        // Created after the count check and before initReceipt, which uses all three.
        receiptByInvoice = new HashMap<>();
        existingReceipts = new ArrayList<>();
        allReceipts = new ArrayList<>();
        // Replaces the default empty list and may be null.
        multiPositions = getIntent().getIntegerArrayListExtra("MULTI_POSITION_LIST");
        initReceipt();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_multi_latest_invoice_info, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public String getAmountText() {
        // Total gross of all invoices, not the remaining amount.
        return String.valueOf(getTotalInvoiceAmount());
    }
}
