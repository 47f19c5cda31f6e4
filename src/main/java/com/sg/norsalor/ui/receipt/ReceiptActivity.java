package com.sg.norsalor.ui.receipt;

import app.model2.Assignment2;
import app.model2.Customer2;
import app.model2.Enrollment;
import app.model2.ExtendedSalesDocument;
import app.model2.NamedEntry;
import app.model2.Order2;
import app.model2.ProcessRecord;
import app.model2.ReturnInvoiceData;
import app.model2.ServiceOrder;
import app.model2.Ticket;

import app.sales.ServiceLocator;
import app.service.InventoryService;
import app.service.StockService;
import app.sync.ActivityType;
import app.tour.Refreshable;
import app.ui.helpers.UiHelper;
import app.util.AppUtils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.cl.http.rest.RestServiceController;
import com.sg.norsalor.ui.base.BaseActivity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Base screen for a receipt (TBL_DM_RECEIPT, a ProcessRecord) of the customer in CUSTOMER_DATA: it
 * holds the receipt and answers ReceiptFragment (ReceiptHost) and ReceiptItemAdapter2; the save and
 * send menu items store it through the receipt service (InventoryService.updateInventory) and send it
 * (SEND_RECEIPT_DATA). Subclasses read their documents, show them (bindViews, updateTotals) and set
 * the receipt's status type (updateReceiptType).
 */
public abstract class ReceiptActivity extends BaseActivity implements ReceiptFragment.ReceiptHost {

    /** Hands the payment terminal's broadcasts (PARSIAN P1000) to the listener the fragment sets. */
    public static class PaymentReceiver extends BroadcastReceiver {
        public interface Listener {
            void onReceive(Context context, Intent intent);
        }

        private Listener listener;

        public void setListener(Listener listener) {
            this.listener = listener;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (listener != null)
                listener.onReceive(context, intent);
        }
    }

    /** Stores the rows its own way (MultiLatestInvoiceReceiptActivity: one receipt per invoice); the listener follows. */
    public interface RowCallback {
        void process(Refreshable listener);
    }

    protected final InventoryService receiptService = ServiceLocator.getInventoryService();
    protected final StockService dataService = ServiceLocator.getStockService();
    protected final StockService lookupService = dataService;
    private final PaymentReceiver paymentReceiver = new PaymentReceiver();

    protected ProcessRecord receipt;
    protected String receiptType;
    protected boolean readOnly;
    protected boolean saved;
    protected boolean itemsChanged;
    protected boolean tourEnabled;
    protected Order2 calculation;
    protected Customer2 customer;
    protected ServiceOrder serviceOrder;
    protected Date receiptDate = new Date();
    protected BigDecimal amount = BigDecimal.ZERO;
    protected List<ReturnInvoiceData> invoiceList;

    /** The receipt screens' theme (the latest-invoice screens name it too). */
    public int getThemeResId() {
        return 2131887453;
    }

    /** The document the receipt settles (bank partner info for the fragment). */
    @Nullable
    protected abstract ExtendedSalesDocument createSalesDocument();

    /** Sets the receipt's RECEIPT_STATUS_TYPE entry from the amounts. */
    protected abstract void updateReceiptType();

    protected abstract void bindViews();

    protected abstract void updateTotals();

    /** After a save: the screen closes with RESULT_OK for the list that opened it. */
    protected void completeReceipt(boolean needTour) {
        saved = true;
        UiHelper.showToast(this, getString(R.string.receipt_saved));
        setResult(RESULT_OK);
        finish();
    }

    public abstract String getAmountText();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        customer = (Customer2) getIntent().getSerializableExtra("CUSTOMER_DATA");
        tourEnabled = getIntent().getBooleanExtra("IS_FROM_TOUR", false);
        // The receipt hangs under a tour item: the one passed (TOUR_ITEM_ID, as the tour's screens
        // pass it), else the customer's item in the current tour; none when neither is there.
        long tourItemId = getIntent().getLongExtra("TOUR_ITEM_ID", -1);
        try {
            serviceOrder = tourItemId != -1
                    ? ServiceLocator.getTourService().getServiceOrder(tourItemId, false, false)
                    : ServiceLocator.getTourService().getTourItemByCustomer(customer.getId());
        } catch (BusinessException e) {
            serviceOrder = null;
        }
    }

    /**
     * Starts a new receipt for the customer (RECEIPT_STATUS_TYPE "1"), hung under the tour item's
     * receipt activity when there is one, then loads the stored one through loadReceipt.
     */
    protected void initReceipt() {
        saved = false;
        itemsChanged = false;
        receiptDate = new Date();
        receipt = new ProcessRecord();
        receipt.setSteps(new ArrayList<Ticket>());
        receipt.setAnswer(customer);
        receipt.setCreateDate(receiptDate);
        receipt.setType(lookupService.findAddress("RECEIPT_STATUS_TYPE", "1"));
        receipt.setPayment(getAssignment());
        loadReceipt();
    }

    /** The tour item's receipt activity the receipt hangs under; null when there is none. */
    protected Assignment2 getAssignment() {
        Assignment2 assignment = null;
        if (serviceOrder != null && serviceOrder.getActivities() != null)
            for (Assignment2 activity : serviceOrder.getActivities())
                if (activity.getActivityType() == ActivityType.Receipt)
                    assignment = activity;
        return assignment;
    }

    /** The sending status a stored receipt starts with: SENDING_RECEIPT_TYPE "1", not sent yet. */
    protected NamedEntry getReceiptStatus() {
        return lookupService.findAddress("SENDING_RECEIPT_TYPE", "1");
    }

    /** Rows are stored only from an editable screen. */
    protected boolean canProcess() {
        return !readOnly;
    }

    /** Hands the entered rows to the callback that stores them; no rows, nothing stored. */
    protected void processSteps(List<Ticket> steps, RowCallback callback, Refreshable listener) {
        if (!steps.isEmpty())
            callback.process(listener);
    }

    /**
     * The receipt stored for the invoice with this id, in this screen's receipt type, replaces the new one; with
     * none stored, or on a lookup error, the current receipt is kept.
     */
    protected void useStoredReceipt(Long invoiceId) {
        try {
            ProcessRecord r = receiptService.findInventoryByCode(invoiceId, receiptType);
            if (r != null) {
                receipt = r;
            }
        } catch (BusinessException ignored) {
        }
    }

    /** Subclasses replace receipt with the stored one first; this shows it. */
    protected void loadReceipt() {
        if (receipt.getSteps() == null)
            receipt.setSteps(new ArrayList<Ticket>());
        if (calculation != null && receipt.getCalculation() == null)
            receipt.setCalculation(calculation);
        if (receipt.getId() != null)
            addReceipt(receipt);
        loadPreviousReceipts();
        amount = getTotalAmount();
        bindViews();
        updateTotals();
    }

    /** Hook for a subclass to gather the receipts already stored with this one. */
    protected void loadPreviousReceipts() {
    }

    /** Keeps the receipt as the screen's one; false when there is none. */
    protected boolean addReceipt(ProcessRecord receipt) {
        return receipt != null;
    }

    /** The customer's invoices that a return-invoice item may settle. */
    public List<ReturnInvoiceData> getInvoices() {
        List<ReturnInvoiceData> invoices = customer != null
                ? ServiceLocator.getClientService().listClientSuppliers(customer.getId()) : null;
        return invoices != null ? invoices : new ArrayList<ReturnInvoiceData>();
    }

    public List<ReturnInvoiceData> getAllInvoices() {
        invoiceList = getInvoices();
        return invoiceList;
    }

    protected BigDecimal getTotalAmount() {
        BigDecimal total = BigDecimal.ZERO;
        for (Ticket ticket : receipt.getSteps())
            total = total.add(new BigDecimal(ticket.getCode()));
        return total;
    }

    protected boolean isSummaryVisible() {
        return !receipt.getSteps().isEmpty();
    }

    protected String getSummaryText() {
        return receipt.getSteps().size() + " / " + AppUtils.formatDecimal(String.valueOf(getTotalAmount()));
    }

    protected int getMenuResId() {
        return R.menu.receipt_menu;
    }

    public PaymentReceiver getPaymentReceiver() {
        return paymentReceiver;
    }

    public void setItemsChanged(boolean itemsChanged) {
        this.itemsChanged = itemsChanged;
    }

    /** Shows the receipt's new sum after an item changed. */
    public void refreshSummary() {
        amount = getTotalAmount();
        updateReceiptType();
        updateTotals();
    }

    /**
     * Stores the receipt with its status and items (SENDING_RECEIPT_TYPE "1": not sent yet); when
     * send is set it then goes to the server as the receipt lists send it.
     */
    protected void saveReceipt(boolean send) {
        updateReceiptType();
        try {
            receipt = receiptService.updateInventory(receipt, customer, getReceiptStatus());
            addReceipt(receipt);
            itemsChanged = false;
            if (send) {
                Intent intent = new Intent().putExtra("RECEIPT_DATA_LIST",
                        (Serializable) new ArrayList<>(Collections.singletonList(receipt)));
                RestServiceController.getInstance().sendRequest(this, "SEND_RECEIPT_DATA", intent, null);
            }
            completeReceipt(serviceOrder != null);
        } catch (BusinessException e) {
            UiHelper.showSimpleMessageDialog(this, R.string.error, e.getMessage(this));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (!readOnly)
            getMenuInflater().inflate(getMenuResId(), menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.save) {
            saveReceipt(false);
            return true;
        } else if (item.getItemId() == R.id.send) {
            saveReceipt(true);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The fragment starts the QR scanner and the payment terminals from this activity: their
     * answers go on to the receipt fragment, which reads them into the receipt.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ReceiptFragment fragment = (ReceiptFragment) getSupportFragmentManager().findFragmentById(R.id.receiptFragment);
        if (fragment != null)
            fragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public ProcessRecord getReceipt() {
        return receipt;
    }

    @Override
    public Date getSettlementDate() {
        long mills = getIntent().getLongExtra("SETTLEMENT_DATE", 0);
        return mills != 0 ? new Date(mills) : null;
    }

    @NonNull
    @Override
    public BigDecimal getDefaultAmount() {
        return new BigDecimal(getAmountText()).subtract(getTotalAmount()).max(BigDecimal.ZERO);
    }

    @Override
    public Enrollment getPosInfo() {
        return serviceOrder != null ? serviceOrder.getTour() : null;
    }

    @Override
    public boolean isEditable() {
        return !readOnly;
    }

    @Override
    public void notifyChanged() {
        setItemsChanged(true);
        refreshSummary();
    }

    @Override
    public boolean isReturnAllowed() {
        return !getReturnInvoices().isEmpty();
    }

    @Override
    public List<ReturnInvoiceData> getReturnInvoices() {
        return getAllInvoices();
    }

    @Override
    public boolean hasRestrictedItems() {
        return false;
    }

    @Override
    public String getDepositNo() {
        return receipt.getNumber();
    }

    @Override
    public boolean hasLockedItems() {
        return receipt.isClosed();
    }

    /** Cash items (RECEIPT_ITEM_TYPE code "1") fold into one; other items stay apart. */
    @Override
    public Ticket mergeItem(Ticket ticket, List<Ticket> tickets) {
        if (!"1".equals(ticket.getContact().getSortKey()))
            return null;
        for (Ticket item : tickets)
            if ("1".equals(item.getContact().getSortKey()))
                return item;
        return null;
    }

    @Nullable
    @Override
    public ExtendedSalesDocument getBankPartnerInfo() {
        return createSalesDocument();
    }

    /** Saves and sends the receipt, whose bank partner settles it on the server. */
    @Override
    public void sendToBankPartner() {
        saveReceipt(true);
    }
}
