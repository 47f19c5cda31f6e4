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
import app.service.DocumentService2;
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
import com.sg.norsalor.ui.print.layout.ReceiptPrintActivity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Base screen for a receipt (TBL_DM_RECEIPT, a ProcessRecord) of the customer in CUSTOMER_DATA: it
 * holds the receipt and answers ReceiptFragment (ReceiptHost) and ReceiptItemAdapter2; the save and
 * send menu items store it through the receipt service (InventoryService.saveCustomerReceipt) and send it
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

    /** The same step under the name the unplanned receipt's processItems takes it: stores the rows, then the listener. */
    public interface ProductExpDateState {
        void proceed(Refreshable listener);
    }

    /** The tour lookups under the names the unplanned receipt calls them (over DocumentService2). */
    public static class TourItems {
        private final DocumentService2 tours = ServiceLocator.getTourService();

        /** The customer's item in the current tour; null when he has none. */
        public ServiceOrder getServiceOrder(Long customerId) throws BusinessException {
            try {
                return tours.getTourItemByCustomer(customerId);
            } catch (BusinessException e) {
                return null;
            }
        }

        public ServiceOrder getServiceOrderById(Long tourItemId, boolean withActivities, boolean withDocuments) throws BusinessException {
            return tours.getServiceOrder(tourItemId, withActivities, withDocuments);
        }

        /** The activities of the customer's tour item when he has none in the current tour: none yet. */
        public List<Assignment2> getTourItem(boolean withActivities, boolean withDocuments) throws BusinessException {
            return new ArrayList<>();
        }

        /** Whether the tour item (its customer) is in the current tour, where the receipt would go under it. */
        public boolean checkTourItem(Long tourItemId, Long receiptId) {
            try {
                ServiceOrder item = tours.getServiceOrder(tourItemId, false, false);
                return item.getPlace() != null && tours.hasTourItem(item.getPlace().getId());
            } catch (BusinessException e) {
                return false;
            }
        }
    }

    /** The lookups under the name the unplanned receipt calls them. */
    public static class Lookups {
        public NamedEntry getNamedEntry(String type, String code) {
            return ServiceLocator.getStockService().findAddress(type, code);
        }
    }

    protected final InventoryService receiptService = ServiceLocator.getInventoryService();
    protected final StockService dataService = ServiceLocator.getStockService();
    protected final StockService lookupService = dataService;
    // the members the unplanned receipt (UnplannedReceiptActivity) reads under its own names
    protected final TourItems tourService = new TourItems();
    protected final InventoryService inventoryService = receiptService;
    protected final Lookups referenceService = new Lookups();
    protected Customer2 user;
    protected boolean fromTour;
    protected List<Assignment2> tourItem;
    private final PaymentReceiver paymentReceiver = new PaymentReceiver();

    protected ProcessRecord receipt;
    protected String receiptType;
    protected boolean readOnly;
    protected boolean saved;
    protected boolean itemsChanged;
    protected boolean tourEnabled;
    /** The save asked for by send (the receipt goes to the server) and by print (it is sent, then printed). */
    protected boolean sending;
    protected boolean printing;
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

    @Override
    public int getTitleRes() {
        return getTitleResId();
    }

    /** The title, as the unplanned receipt names it. */
    public int getTitleResId() {
        return super.getTitleRes();
    }

    /** The document the receipt settles (bank partner info for the fragment). */
    @Nullable
    protected ExtendedSalesDocument createSalesDocument() {
        return getExtendedDocument();
    }

    /** The same, as the unplanned receipt names it: none. */
    @Nullable
    protected ExtendedSalesDocument getExtendedDocument() {
        return null;
    }

    /** Sets the receipt's RECEIPT_STATUS_TYPE entry from the amounts; by default the "1" it started with stays. */
    protected void updateReceiptType() {
    }

    /** The receipt's status when it is stored, as the unplanned receipt sets it (setDefaultStatus). */
    protected void setDefaultStatus() {
        updateReceiptType();
    }

    /** The receipt type the stored receipt is looked up under (receiptType). */
    public String getReceiptType() {
        return receiptType;
    }

    /** Shows the receipt: the fragment takes its currency when one is set (with no invoice, the fragment's own choice stands). */
    protected void bindViews() {
        ReceiptFragment fragment = (ReceiptFragment) getSupportFragmentManager().findFragmentById(R.id.receiptFragment);
        if (fragment != null && calculation != null)
            fragment.setInitialItem(calculation);
    }

    protected void updateTotals() {
    }

    /** After a save: the screen closes with RESULT_OK for the list that opened it. */
    protected void completeReceipt(boolean needTour) {
        saved = true;
        UiHelper.showToast(this, getString(R.string.receipt_saved));
        setResult(RESULT_OK);
        finish();
    }

    /** After a save (onFinishedSaving's name for it): the screen completes. */
    protected void onFinishedSaving(boolean sending) {
        completeReceipt(serviceOrder != null);
    }

    /** Hook: a draft the screen keeps is dropped once its receipt is stored. */
    protected void clearDraft() {
    }

    /** Hook: the screen is left with back. */
    protected void onPrepareExit() {
    }

    @Override
    public void onBackPressed() {
        onPrepareExit();
        super.onBackPressed();
    }

    /** The debt the receipt settles; none by default (a receipt with no invoice behind it). */
    public String getAmountText() {
        return "0";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        customer = (Customer2) getIntent().getSerializableExtra("CUSTOMER_DATA");
        user = customer;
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

    /** The receipt left ends an arrival recorded at its customer's visit, whether or not it was saved or sent. */
    @Override
    protected void onDestroy() {
        if (isFinishing())
            presence.PresenceDurations.endArrival(customer.getId());
        super.onDestroy();
    }

    /**
     * Starts a new receipt for the customer (RECEIPT_STATUS_TYPE "1"), hung under the tour item's
     * receipt activity when there is one, then loads the stored one through loadReceipt.
     */
    protected void initReceipt() {
        saved = false;
        itemsChanged = false;
        receiptDate = new Date();
        receipt = newReceipt();
        loadReceipt();
    }

    /** initReceipt, as the unplanned receipt calls it. */
    protected void loadData() {
        initReceipt();
    }

    private ProcessRecord newReceipt() {
        ProcessRecord r = new ProcessRecord();
        r.setSteps(new ArrayList<Ticket>());
        r.setAnswer(customer);
        r.setCreateDate(receiptDate);
        r.setType(lookupService.findAddress("RECEIPT_STATUS_TYPE", "1"));
        r.setPayment(getAssignment());
        return r;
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

    /** The tour item's receipt activity, as the unplanned receipt names it. */
    protected Assignment2 buildAssignment() {
        return getAssignment();
    }

    /** The sending status a stored receipt starts with: SENDING_RECEIPT_TYPE "1", not sent yet. */
    protected NamedEntry getReceiptStatus() {
        return lookupService.findAddress("SENDING_RECEIPT_TYPE", "1");
    }

    /** Rows are stored only from an editable screen. */
    protected boolean canProcess() {
        return !readOnly;
    }

    /** canProcess, as the unplanned receipt asks it. */
    protected boolean canProceed() {
        return canProcess();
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
            ProcessRecord r = receiptService.findInvoiceReceipt(invoiceId, getReceiptType());
            if (r != null) {
                receipt = r;
            }
        } catch (BusinessException ignored) {
        }
    }

    /** Subclasses replace receipt with the stored one first; this shows it. */
    protected void loadReceipt() {
        loadSelectedReceipt();
    }

    /** Shows the receipt (the unplanned receipt's name for loadReceipt); none stored, a new one. */
    protected void loadSelectedReceipt() {
        if (receipt == null)
            receipt = newReceipt();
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
                ? ServiceLocator.getClientService().listActivityReturnInvoices(customer.getId()) : null;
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
     * Stores the receipt with its status and items (SENDING_RECEIPT_TYPE "1": not sent yet) through
     * processItems and refreshReceipts; finishFlow then sends it when send is set.
     */
    protected void saveReceipt(boolean send) {
        sending = send;
        processItems(receipt.getSteps(), this::refreshReceipts, this::finishFlow);
    }

    /** Hands the rows to the step that stores them, then the listener; no rows, nothing stored (as processSteps). */
    protected void processItems(List<Ticket> steps, ProductExpDateState product, Refreshable listener) {
        if (!steps.isEmpty())
            product.proceed(listener);
    }

    /** Stores the receipt; the listener follows. */
    protected void refreshReceipts(Refreshable listener) {
        updateReceiptType();
        try {
            // From a tour (the unplanned receipt), a customer with no item in the current tour joins it as an
            // unplanned call; its receipt activity holds the receipt.
            if (fromTour && serviceOrder == null) {
                serviceOrder = ServiceLocator.getTourService().createServiceOrder(customer.getId(),
                        lookupService.findAddress("ACTIVITY_TYPE", ActivityType.Receipt.getLookupCode()));
                // the visit begun with the customer off the tour (kept aside) is its new tour item's visit
                presence.PresenceDurations.commitTempDuration(this, serviceOrder.getId(), customer.getId());
                receipt.setPayment(getAssignment());
            }
            receipt = receiptService.saveCustomerReceipt(receipt, customer, getReceiptStatus());
            addReceipt(receipt);
            itemsChanged = false;
            listener.refresh();
        } catch (BusinessException e) {
            UiHelper.showSimpleMessageDialog(this, R.string.error, e.getMessage(this));
        }
    }

    /** Gives the receipt the screen's customer and sending status before it is stored. */
    protected void applyReceipt(ProcessRecord receipt) {
        receipt.setAnswer(customer);
        receipt.setStatus(getReceiptStatus());
    }

    /** The receipt being stored. */
    protected ProcessRecord getSelectedReceipt() {
        return receipt;
    }

    /** After the receipt is stored: sent as the receipt lists send it when asked, printed when asked; the visit ended; then the screen completes. */
    protected void finishFlow() {
        if (sending) {
            Intent intent = new Intent().putExtra("RECEIPT_DATA_LIST",
                    (Serializable) new ArrayList<>(Collections.singletonList(receipt)));
            RestServiceController.getInstance().sendRequest(this, "SEND_RECEIPT_DATA", intent, null);
        }
        printIfAsked();
        clearDraft();
        presence.PresenceDurations.exitVisit(this, customer.getId(), () -> onFinishedSaving(sending));
    }

    /** The print asked for: the stored receipt's print screen, and the receipt marked printed. */
    protected void printIfAsked() {
        if (!printing)
            return;
        printing = false;
        openPrint();
        try {
            markPrinted();
        } catch (BusinessException e) {
            UiHelper.showExceptionDialog(this, R.string.error, e);
        }
    }

    /** The print screen of the stored receipt. */
    protected void openPrint() {
        Intent print = new Intent(this, ReceiptPrintActivity.class);
        print.putExtra("RECEIPT_ID_LIST", new ArrayList<>(Collections.singletonList(receipt.getId())));
        print.putExtra("CUSTOMER_DATA", customer);
        startActivity(print);
    }

    /** Hook: a subclass marks what it printed. */
    protected void markPrinted() throws BusinessException {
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
        } else if (item.getItemId() == R.id.print) {
            // sent, then its print screen opens
            printing = true;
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
