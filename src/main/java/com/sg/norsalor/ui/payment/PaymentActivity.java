package com.sg.norsalor.ui.payment;

import app.dao4.LookupCache;
import app.model2.Assignment2;
import app.model2.Customer2;
import app.model2.Document3;
import app.model2.DocumentItem;
import app.model2.Enrollment;
import app.model2.Order2;
import app.model2.ServiceOrder;
import app.model2.Ticket;

import app.print.receipt.DocActionHandler;
import app.sales.ServiceLocator;
import app.service.OrderService;
import app.sync.ActivityType;
import app.ui.helpers.UiHelper;

import android.content.Intent;
import android.os.Bundle;

import com.sg.norsalor.R;
import com.sg.norsalor.cl.http.rest.RestServiceController;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Base screen for a payment (TBL_DM_PAYMENT, a Document3) registered against a document of the
 * customer in CUSTOMER_DATA: it holds the payment, the tour item and its tour, saves the payment
 * through the OrderService and answers the payment item list (PaymentFragment, SaleItemAdapter).
 * Subclasses set documentType before initData, read their document, and give the amounts.
 */
public abstract class PaymentActivity extends BaseActivity implements PaymentFragment.PaymentHost {
    protected OrderService orderService = ServiceLocator.getOrderService();
    protected LookupCache masterData = LookupCache.getInstance();

    protected String documentType;
    protected Document3 invoice;
    protected boolean invoiceLoaded;
    protected boolean modified;
    protected Order2 owner;
    protected Customer2 customer;
    protected ServiceOrder tourItem;
    protected Enrollment enrollment;

    public abstract double getRemainingAmount();

    public abstract List<Ticket> getReturnItems();

    public abstract Order2 getOrder();

    /** Sets the payment's PAYMENT_STATUS_TYPE entry from the amounts. */
    protected abstract void updatePaymentStatus();

    protected abstract void bindViews();

    protected abstract void updateRemaining();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        customer = (Customer2) getIntent().getSerializableExtra("CUSTOMER_DATA");
    }

    protected void resetState() {
        invoiceLoaded = false;
        modified = false;
    }

    /**
     * Starts a new payment for the customer, not yet sent (SENDING_PAYMENT_TYPE "1"), then loads
     * the stored one through loadData.
     */
    protected void initData() {
        resetState();
        invoice = new Document3();
        invoice.setItems(new ArrayList<DocumentItem>());
        invoice.setStatus(customer);
        invoice.setKind(masterData.findByCodes("SENDING_PAYMENT_TYPE", "1"));
        invoice.setCreateDate(new Date());
        invoice.setOperationDate(new Date()); // sent as the payment's operation date (its issue date)
        // The payment hangs under the tour item's return activity (FK_TIAC), through which the
        // payment lists read the tour item back.
        if (tourItem != null && tourItem.getActivities() != null)
            for (Assignment2 activity : tourItem.getActivities())
                if (activity.getActivityType() == ActivityType.Return)
                    invoice.setContact(activity);
        loadData();
    }

    /** Subclasses replace invoice with the stored payment first; this shows it. */
    protected void loadData() {
        invoiceLoaded = true;
        bindViews();
        updateRemaining();
    }

    /** Hook for a subclass to add its actions on the payment's print handler. */
    protected void setupActions(DocActionHandler actionHandler) {
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    /**
     * The item is already gone from the payment's list; a stored payment is saved again, which
     * deletes the item's row.
     */
    public void removeDocumentItem(DocumentItem item) throws BusinessException {
        if (invoice.getId() != null) {
            updatePaymentStatus();
            orderService.savePayment(invoice);
        }
        updateRemaining();
    }

    public Document3 getCurrentInvoice() {
        return invoice;
    }

    public Order2 getSale() {
        return getOrder();
    }

    public Enrollment getCustomer() {
        return enrollment;
    }

    public double getRemainingTotal() {
        return getRemainingAmount();
    }

    public List<Ticket> getExtraItems() {
        return getReturnItems();
    }

    /** Items may be added while the payment is not sent (SENDING_PAYMENT_TYPE "1"). */
    public boolean isItemAdditionAllowed() {
        return invoice.getKind() == null || "1".equals(invoice.getKind().getSortKey());
    }

    /** Cash items (PAYMENT_ITEM_TYPE code "1", the product's sort key) fold into one; other items stay apart. */
    public DocumentItem findMergeableItem(DocumentItem documentItem1, List<DocumentItem> remaining) {
        if (!"1".equals(documentItem1.getProduct().getSortKey()))
            return null;
        for (DocumentItem item : remaining) {
            if ("1".equals(item.getProduct().getSortKey()))
                return item;
        }
        return null;
    }

    /** Saves the payment with its status and items, sends it (ACTION_TYPE_SEND_PAYMENT_DATA) and closes the screen. */
    public void finishPayment() {
        updatePaymentStatus();
        try {
            orderService.savePayment(invoice);
            modified = false;
            RestServiceController.getInstance().sendRequest(this, "ACTION_TYPE_SEND_PAYMENT_DATA",
                    new Intent().putExtra("PAYMENT_DATA", invoice).putExtra("PAYMENT_ID", invoice.getId()), null);
            setResult(RESULT_OK);
            finish();
        } catch (BusinessException e) {
            UiHelper.showSimpleMessageDialog(this, R.string.error, e.getMessage(this));
        }
    }
}
