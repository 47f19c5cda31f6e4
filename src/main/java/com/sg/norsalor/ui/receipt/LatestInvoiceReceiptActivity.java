/*
 * Receipt screen for paying one invoice that the launching intent passes in, built on the
 * ReceiptActivity base. onCreate reads the invoice, the list position and an optional receipt id.
 * It then sets the layout before initReceipt, which marks the receipt type, lets the base set up,
 * and attaches the invoice and its rule. loadReceipt picks a stored receipt by id, or else the
 * latest one for this invoice in the current tour whose customer matches. Paid and remaining
 * amounts are summed from the tickets' codes read as decimals. On leaving, a saved receipt returns
 * RESULT_OK with the position and any collected receipts, and otherwise RESULT_CANCELED.
 */
package com.sg.norsalor.ui.receipt;

import app.model2.Assignment2;
import app.model2.ExtendedSalesDocument;
import app.model2.NamedEntry;
import app.model2.Order4;
import app.model2.OrderView;
import app.model2.ProcessRecord;
import app.model2.ReturnInvoiceData;
import app.model2.Suggestion;
import app.model2.Ticket;

import app.receipt.ReceiptCalculator;

import app.sales.ServiceLocator;

import app.tour.TourRules;

import app.ui.helpers.UiHelper;

import app.util.AppUtils;
import app.util.DateTimeUtils;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.ui.tour.TourActivity;

import java.util.Objects;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class LatestInvoiceReceiptActivity extends ReceiptActivity {

    /**
     * Invoice being paid, read from the intent in onCreate before initReceipt; almost every method
     * reads it without a null check.
     */
    private Order4 latestInvoiceInfo;
    /**
     * Position passed in by the caller and handed back unchanged in the result, so the caller can
     * find its row again.
     */
    private int position = 0;
    /**
     * Receipts passed to addReceipt, or replaced by whole groups in loadPreviousReceipts; returned
     * as RECEIPT_DATA_LIST only when not empty.
     */
    private final List<ProcessRecord> receiptDataList = new ArrayList<>();
    /**
     * -1 means no id came in the intent, so loadReceipt searches by invoice and current tour
     * instead.
     */
    private long receiptId = -1;

    /**
     * Adds up the on-screen receipt's ticket codes parsed as BigDecimal; for example, codes "30"
     * and "20.5" give 50.5, and a code that is not a number makes the BigDecimal constructor throw
     * NumberFormatException.
     */
    private BigDecimal getTotalPaid() {
        BigDecimal total = BigDecimal.ZERO;
        for (Ticket ticket : receipt.getSteps()) {
            total = total.add(new BigDecimal(ticket.getCode()));
        }
        return total;
    }

    /**
     * Gross minus what has been paid: read-only mode counts the receipt on screen, and otherwise
     * the stored latest receipt for this invoice in the current tour.
     */
    private BigDecimal getRemainingAmount() {
        BigDecimal amount = latestInvoiceInfo.getGross();
        BigDecimal paid = BigDecimal.ZERO;
        try {
            ProcessRecord r = readOnly ? receipt : receiptService.findLatestInvoiceReceipt(latestInvoiceInfo.getId(), ServiceLocator.getTourService().getCurrentTourId());
            if (r != null) {
                for (Ticket ticket : r.getSteps()) {
                    paid = paid.add(new BigDecimal(ticket.getCode()));
                }
            }
        } catch (BusinessException ignored) {
        }

        BigDecimal result = amount.subtract(paid);
        // Floored at zero: gross 100 with 120 paid shows 0, not -20.
        return result.signum() < 0 ? BigDecimal.ZERO : result;
    }

    private void setLatestInvoiceType() {
        receiptType = "LATEST_INVOICE";
    }

    @Override
    public int getThemeResId() {
        return 2131887453;
    }

    @Override
    @Nullable
    protected ExtendedSalesDocument createSalesDocument() {
        return new OrderView(latestInvoiceInfo);
    }

    @Override
    protected void initReceipt() {
        // The type must be set before super.initReceipt runs, so the base sets up with it.
        setLatestInvoiceType();
        super.initReceipt();
        // Done after the base has prepared the receipt; the invoice's rule becomes the calculation
        // and the fragment's initial item.
        receipt.setDocument(latestInvoiceInfo);
        calculation = latestInvoiceInfo.getRule();
        ReceiptFragment fragment = (ReceiptFragment) getSupportFragmentManager().findFragmentById(R.id.receiptFragment);
        if (fragment != null) {
            fragment.setInitialItem(calculation);
        }
    }

    @Override
    protected void loadReceipt() {
        try {
            // An explicit receipt id wins over the search by invoice.
            if (receiptId != -1) {
                receipt = receiptService.findReceiptById(receiptId);
            } else {
                ProcessRecord existing = receiptService.findLatestInvoiceReceipt(latestInvoiceInfo.getId(), ServiceLocator.getTourService().getCurrentTourId());
                // Only reuse the stored receipt when its customer is the current one
                boolean recipientMatches = true;
                // Customers are compared only when every link on both sides is present; if any is
                // missing, recipientMatches stays true and the stored receipt is reused.
                if (serviceOrder != null && serviceOrder.getCustomer() != null &&
                        existing != null && existing.getPayment() != null && existing.getPayment().getGrade() != null &&
                        existing.getPayment().getGrade().getCustomer() != null) {
                    recipientMatches = Objects.equals(
                            existing.getPayment().getGrade().getCustomer().getId(),
                            serviceOrder.getCustomer().getId());
                }
                // When nothing is reused, receipt keeps whatever it held before, and the base load
                // then runs on it.
                if (existing != null && recipientMatches) {
                    receipt = existing;
                }
            }
        } catch (BusinessException ignored) {
        }

        super.loadReceipt();
    }

    @Override
    public List<ReturnInvoiceData> getAllInvoices() {
        // Rebuilt on each call: keeps only the base's invoices whose tour activity id equals this
        // invoice's agent2 id, and an absent agent2 gives an empty list.
        invoiceList = new ArrayList<>();
        Suggestion assignment = latestInvoiceInfo.getAgent2();
        if (assignment != null) {
            for (ReturnInvoiceData invoice : super.getInvoices()) {
                Assignment2 a = invoice.getTourActivity();
                if (a != null) {
                    if (a.getId().equals(assignment.getId())) {
                        invoiceList.add(invoice);
                    }
                }
            }
        }
        return invoiceList;
    }

    @Override
    protected void updateReceiptType() {
        BigDecimal amount = latestInvoiceInfo.getGross();
        BigDecimal total = getTotalPaid();
        // Lookup code "2" when the gross is non-zero and less than that has been paid, else code
        // "1"; for example gross 100 with 40 paid gives "2", while 100 paid or a gross of 0 gives
        // "1".
        NamedEntry type = amount.signum() != 0 && total.compareTo(amount) < 0
                ? lookupService.findAddress("RECEIPT_STATUS_TYPE", "2")
                : lookupService.findAddress("RECEIPT_STATUS_TYPE", "1");
        receipt.setType(type);
    }

    @Override
    protected boolean addReceipt(ProcessRecord receipt) {
        // Kept here before the base handles it, so the caller gets it back when the screen closes.
        receiptDataList.add(receipt);
        return super.addReceipt(receipt);
    }

    @Override
    protected void bindViews() {
        // The summary row block is shown only when isSummaryVisible says so.
        if (isSummaryVisible()) {
            View summaryContainer = findViewById(R.id.llReceiptRowsSummary);
            summaryContainer.setVisibility(View.VISIBLE);
        }

        TextView dueDateView = findViewById(R.id.tvDueDate);
        TextView invoiceNumberView = findViewById(R.id.tvDocNumber);
        TextView totalAmountView = findViewById(R.id.tvTotalAmount);
        TextView remarkView = findViewById(R.id.tvRemark);
        TextView descriptionView = findViewById(R.id.tvDescription);

        dueDateView.setText(DateTimeUtils.formatDate(latestInvoiceInfo.getDueDate()));
        invoiceNumberView.setText(latestInvoiceInfo.getNumber());
        totalAmountView.setText(AppUtils.formatDecimal(String.valueOf(latestInvoiceInfo.getGross())));
        // The buyer is optional; without one, the remark view keeps its previous text.
        if (latestInvoiceInfo.getBuyer() != null) {
            remarkView.setText(latestInvoiceInfo.getBuyer().getName());
        }
        descriptionView.setText(latestInvoiceInfo.getLabel());

        TextView receiptDateText = findViewById(R.id.receiptDate);
        TextView amountText = findViewById(R.id.amount);
        receiptDateText.setText(DateTimeUtils.formatDate(receiptDate));
        amountText.setText(amount.toString());
    }

    @Override
    protected void completeReceipt(boolean needTour) {
        // saved is set first so that the onBackPressed call at the end returns RESULT_OK.
        saved = true;
        {
            UiHelper.showToast(this, getString(R.string.receipt_saved));

            // With tours enabled, TourActivity is opened with CLEAR_TOP always when needTour is
            // false, and only when no tour is active when needTour is true.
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
        // Leaves through onBackPressed, which in read-only mode asks for confirmation first.
        onBackPressed();
    }

    @Override
    protected void loadPreviousReceipts() {
        super.loadPreviousReceipts();
        try {
            // Only when the receipt has a flagged item is the list replaced by all receipts of
            // each of its distinct group identifiers; null keys leave it cleared and empty.
            if (ReceiptCalculator.hasFlaggedReceiptItem(receipt)) {
                List<ProcessRecord> grouped = new ArrayList<>();
                String[] keys = ReceiptCalculator.distinctGroupIdentifiers(receipt);
                if (keys != null) {
                    for (String key : keys) {
                        grouped.addAll(receiptService.listReceiptsByGroup(key));
                    }
                }
                receiptDataList.clear();
                receiptDataList.addAll(grouped);
            }
        } catch (BusinessException e) {
            // On failure the list stays as the base load left it.
            e.printStackTrace();
        }
    }

    @Override
    protected void updateTotals() {
        TextView remainingAmountView = findViewById(R.id.tvRemainingAmount);
        // Remaining is recomputed, with a service lookup, on every call.
        remainingAmountView.setText(AppUtils.formatDecimal(String.valueOf(getRemainingAmount())));

        TextView summaryText = findViewById(R.id.tvSummaryAppWidgetTextView);
        summaryText.setText(getSummaryText());
    }

    @Override
    public void onBackPressed() {
        // Read-only asks for confirmation and onExitConfirmed builds the same result; otherwise
        // the screen closes at once.
        if (readOnly) {
            UiHelper.showDialog(this, R.string.confirmation_show, R.string.confirmation_message_exit_activity,
                    2131886945, this::onExitConfirmed);
        } else {
            if (saved) {
                Intent data = new Intent();
                data.putExtra("POSITION", position);
                if (!receiptDataList.isEmpty()) {
                    data.putExtra("RECEIPT_DATA_LIST", (Serializable) receiptDataList);
                }
                setResult(RESULT_OK, data);
            } else {
                setResult(RESULT_CANCELED);
            }
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Extras are read before the layout and initReceipt, which both rely on the invoice; a
        // missing receipt id defaults to -1.
        latestInvoiceInfo = (Order4) getIntent().getSerializableExtra("LATEST_INVOICE_INFO_DATA");
        position = getIntent().getIntExtra("POSITION", 0);
        receiptId = getIntent().getLongExtra("RECEIPT_ID", -1);

        // The layout must be in place before initReceipt looks up the receipt fragment.
        setContentLayout(R.layout.activity_latest_invoice_receipt, true);

        initReceipt();
    }

    private void onExitConfirmed(final DialogInterface dialog, final int which) {
        // Any button other than the positive one leaves the screen open.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            if (saved) {
                Intent data = new Intent();
                data.putExtra("POSITION", position);
                if (!receiptDataList.isEmpty()) {
                    data.putExtra("RECEIPT_DATA_LIST", (Serializable) receiptDataList);
                }
                setResult(RESULT_OK, data);
            } else {
                setResult(RESULT_CANCELED);
            }
            finish();
        }
    }

    @Override
    public String getAmountText() {
        // Shows the invoice gross, not the remaining amount.
        return String.valueOf(latestInvoiceInfo.getGross());
    }
}
