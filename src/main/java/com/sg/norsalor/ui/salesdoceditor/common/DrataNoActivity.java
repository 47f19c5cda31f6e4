package com.sg.norsalor.ui.salesdoceditor.common;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.cl.http.rest.RestServiceController;
import com.sg.norsalor.data.MainBrokerData;
import com.sg.norsalor.guide.Guide;
import com.sg.norsalor.ui.base.BaseActivity;
import com.sg.norsalor.ui.dratano.BaseDrataNoItemAdapter;

import app.model2.DrataNoItem;
import app.model2.Product2;
import app.model2.SalesDocument;
import app.norrilia.DocumentHolder;
import app.norrilia.DrataNoHolder;
import app.norrilia.DrataNoHost;
import app.norrilia.DrataNoItemChecker;
import app.order.cache.OrderPolicyCache;
import model.SalesDocItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the sales document editors (order, invoices, return, return permit, assignment): keeps
 * the document being edited, its state (new, edit, view, history, finalized, pending price) and the
 * items removed in this session, and gives them to the header and item fragments and the item
 * dialogs, which cast their activity to it. Each editor says how its document is loaded, checked
 * and saved.
 */
public abstract class DrataNoActivity extends BaseActivity implements DrataNoHost {

    public static final String EXTRA_CUSTOMER_DATA = "CUSTOMER_DATA";
    public static final String EXTRA_CUSTOMER_ADDRESS_DATA = "CUSTOMER_ADDRESS_DATA";
    public static final String EXTRA_TOUR_ITEM_ACTIVITY_ID = "TOUR_ITEM_ACTIVITY_ID";
    public static final String EXTRA_IS_FROM_TOUR = "IS_FROM_TOUR";

    protected final DocumentHolder documentHolder = new DocumentHolder();
    protected SalesDocument document;
    protected SalesDocument originalDocument;
    protected OrderPolicyCache removedItems = new OrderPolicyCache();
    protected boolean newDocument = true;
    protected boolean editMode;
    protected boolean viewMode;
    protected boolean historyMode;
    protected boolean finalized;
    protected boolean partnerFixed;
    protected boolean fromTour;
    /** Set while a server price of the document waits to be fetched again; editing clears it. */
    protected boolean pending;
    protected boolean policiesChanged;
    protected boolean changed;
    protected String currency = "";
    protected String profitInfo = "";
    private Guide guide;
    private Guide settingsGuide;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(getLayoutResId(), true);
        Intent intent = getIntent();
        fromTour = intent.getBooleanExtra(EXTRA_IS_FROM_TOUR, false);
        document = loadDocument(intent);
        originalDocument = document;
        newDocument = document == null || document.getId() == null;
        if (document == null) {
            document = new SalesDocument();
            originalDocument = document;
        }
        guide = new Guide(this, getClass().getSimpleName());
        settingsGuide = new Guide(this, getClass().getSimpleName() + " settings");
    }

    /** Layout of the editor. */
    public int getLayoutResId() {
        return R.layout.activity_drata_no;
    }

    /** The document that the intent names, or null for a new document. */
    protected abstract SalesDocument loadDocument(Intent intent);

    /** Stores the document; a finished document is sent as final. */
    protected abstract void saveDocument(SalesDocument document, boolean finish) throws BusinessException;

    /** The checker of the items of this kind of document. */
    public abstract DrataNoItemChecker getItemChecker();

    /** The adapter that suggests products while an item is typed. */
    public abstract BaseDrataNoItemAdapter createProductAdapter(List<Product2> products);

    /** Called after the document's items changed, to show them again. */
    protected void onItemsChanged() {
    }

    @Override
    public SalesDocument getDocument() {
        return document;
    }

    @Override
    public SalesDocument getOriginalDocument() {
        return originalDocument;
    }

    @Override
    public SalesDocument getSalesDocument() {
        return document;
    }

    @Override
    public DocumentHolder getDataHolder() {
        return documentHolder;
    }

    public DocumentHolder getDocumentHolder() {
        return documentHolder;
    }

    public DrataNoHolder getDrataNoHolder() {
        return DrataNoHolder.INSTANCE;
    }

    @Override
    public OrderPolicyCache getRemovedItems() {
        return removedItems;
    }

    @SuppressWarnings("unchecked")
    protected List<Object> items() {
        Object items = document.getItems();
        if (items == null) {
            items = new ArrayList<>();
            document.setItems(items);
        }
        return (List<Object>) items;
    }

    @Override
    public void setItems(List<DrataNoItem> items) {
        document.setItems(new ArrayList<Object>(items));
        changed = true;
        onItemsChanged();
    }

    @Override
    public void addDrataNoItems(List<DrataNoItem> items) {
        items().addAll(items);
        changed = true;
        onItemsChanged();
    }

    /**
     * Puts the edited item in the document: in place of the row at index, or added when index is
     * outside the list. continueAdding keeps the dialog open for the next item, so the list is only
     * shown again when it closes.
     */
    public void applyItem(SalesDocItem item, SalesDocItem editedItem, boolean replace, int index, boolean continueAdding) {
        List<Object> items = items();
        SalesDocItem result = editedItem != null ? editedItem : item;
        if (replace && index >= 0 && index < items.size()) {
            items.set(index, result);
        } else {
            items.add(result);
        }
        changed = true;
        if (!continueAdding) {
            onItemsChanged();
        }
    }

    /** Saves the document after a changed line; the callback hears whether it was kept. */
    public void submitDrataNo(RestServiceController.ConfirmCallback callback) {
        submit(callback);
    }

    /** Saves the document after a changed price; the callback hears whether it was kept. */
    public void submitPriceChange(RestServiceController.ConfirmCallback callback) {
        submit(callback);
    }

    private void submit(RestServiceController.ConfirmCallback callback) {
        try {
            saveDocument(document, false);
            changed = false;
            callback.onConfirm();
        } catch (BusinessException e) {
            callback.onCancel();
            new AlertDialog.Builder(this)
                    .setMessage(e.getMessage())
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        }
    }

    @Override
    public void onHeaderChanged() {
        changed = true;
        onItemsChanged();
    }

    /** Lets the user edit a document whose server price waits; the price is fetched again on save. */
    public void clearPending() {
        pending = false;
    }

    public void setPoliciesChanged(boolean policiesChanged) {
        this.policiesChanged = policiesChanged;
    }

    public boolean isPoliciesChanged() {
        return policiesChanged;
    }

    @Override
    public boolean isReadOnly() {
        return viewMode || historyMode || finalized;
    }

    @Override
    public boolean isNewDocument() {
        return newDocument;
    }

    @Override
    public boolean isEditMode() {
        return editMode;
    }

    @Override
    public boolean isViewMode() {
        return viewMode;
    }

    @Override
    public boolean isHistoryMode() {
        return historyMode;
    }

    @Override
    public boolean isFinalized() {
        return finalized;
    }

    @Override
    public boolean isDocumentLocked() {
        return pending;
    }

    @Override
    public boolean isSaveEnabled() {
        return !isReadOnly();
    }

    @Override
    public boolean hasChanges() {
        return changed;
    }

    @Override
    public boolean isPartnerFixed() {
        return partnerFixed;
    }

    @Override
    public boolean shouldShowDetails() {
        return !newDocument;
    }

    @Override
    public boolean canShowProfit() {
        return !isReadOnly();
    }

    @Override
    public boolean getDocumentType() {
        return false;
    }

    @Override
    public String getCurrencyTitle() {
        return currency;
    }

    @Override
    public void setCurrency(String currency) {
        this.currency = currency;
    }

    @Override
    public void setProfitInfo(String profitInfo) {
        this.profitInfo = profitInfo;
    }

    @Override
    public double getDiscountPercent() {
        Double discount = document.getDiscount();
        return discount != null ? discount : 0;
    }

    @Override
    public List<MainBrokerData> getBrokers() {
        List<MainBrokerData> brokers = new ArrayList<>();
        if (document.getBroker() != null) {
            brokers.add(document.getBroker());
        }
        return brokers;
    }

    @Override
    public Guide getGuide() {
        return guide;
    }

    @Override
    public Guide getSettings() {
        return settingsGuide;
    }
}
