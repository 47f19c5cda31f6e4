package com.sg.norsalor.ui.salesdoceditor.common;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.cl.http.rest.RestServiceController;
import com.sg.norsalor.common.DistributionApplication;
import com.sg.norsalor.data.MainBrokerData;
import com.sg.norsalor.guide.Guide;
import com.sg.norsalor.ui.base.BaseActivity;
import com.sg.norsalor.ui.dratano.BaseDrataNoItemAdapter;
import com.sg.norsalor.ui.dratano.DrataNoListAdapter;

import app.model2.Customer2;
import app.model2.DrataNoItem;
import app.model2.Invoice;
import app.model2.Offer;
import app.model2.Suggestion;
import app.model2.SalesDocument;
import app.model2.SalesResponse;
import app.norrilia.DocumentHolder;
import app.norrilia.DrataNoEditorApi;
import app.norrilia.DrataNoHelper;
import app.norrilia.DrataNoHolder;
import app.norrilia.DrataNoHost;
import app.norrilia.DrataNoItemChecker;
import app.norrilia.NorriLiaListener;
import app.order.cache.OrderPolicyCache;
import app.pellenix.ItemSearchDialog;
import app.sales.ServiceLocator;
import app.ui.helpers.UiHelper;
import model.SalesDocItem;

import java.util.ArrayList;
import java.util.List;

import presence.PresenceDurations;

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
    public static final String EXTRA_SALES_DOC_ID = "SALES_DOC_ID";
    public static final String EXTRA_SALES_DOC_SAVED = "SALES_DOC_SAVED";
    public static final String EXTRA_SNACK_BAR_MESSAGE = "SNACK_BAR_MESSAGE";

    protected DrataNoEditorApi config;
    protected final DocumentHolder documentHolder = new DocumentHolder();
    protected SalesDocument document;
    protected SalesDocument originalDocument;
    protected OrderPolicyCache removedItems = new OrderPolicyCache();
    protected boolean newDocument = true;
    protected boolean editMode;
    protected boolean viewMode;
    protected boolean historyMode;
    /** Set by an editor that opens a copy of a saved document. */
    protected boolean copyMode;
    protected boolean finalized;
    protected boolean partnerFixed;
    protected boolean fromTour;
    /** Set while a server price of the document waits to be fetched again; editing clears it. */
    protected boolean pending;
    protected boolean policiesChanged;
    protected boolean changed;
    protected String currency = "";
    protected String profitInfo = "";
    protected DrataNoItemChecker itemChecker;
    private Guide guide;
    private Guide settingsGuide;
    /** A failed request's error was shown: at most one per save or send (the main menu's way). */
    private boolean exceptionShown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        config = createConfig();
        DrataNoHelper.attach(config);
        setContentLayout(getLayoutResId(), true);
        Intent intent = getIntent();
        fromTour = intent.getBooleanExtra(EXTRA_IS_FROM_TOUR, false);
        document = loadDocument(intent);
        newDocument = document == null;
        if (document == null) {
            document = createDocument(intent);
            document.setRegistrant(app.util.SessionManager.getInstance().getCurrentUserSalesOffice());
            documentHolder.setDocument(document);
            Object customer = intent.getSerializableExtra(EXTRA_CUSTOMER_DATA);
            if (customer instanceof Customer2) {
                document.setCustomer((Customer2) customer);
            }
            // Made on a visit: the document belongs to the visit's activity (FK_TIAC).
            if (fromTour && intent.getLongExtra(EXTRA_TOUR_ITEM_ACTIVITY_ID, -1L) > 0) {
                try {
                    document.setTourItemActivity(app.sales.ServiceLocator.getDocumentService()
                            .getActivity(intent.getLongExtra(EXTRA_TOUR_ITEM_ACTIVITY_ID, -1L)));
                } catch (BusinessException e) {
                    UiHelper.showExceptionDialog(this, R.string.error_read_items, e);
                }
            }
        }
        originalDocument = document;
        guide = new Guide(this, getClass().getSimpleName());
        settingsGuide = new Guide(this, getClass().getSimpleName() + " settings");
        if (savedInstanceState == null && findViewById(R.id.drata_no_header_container) != null) {
            Fragment header = config.getEditorPresenter();
            Fragment items = config.getEditorFragment();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.drata_no_header_container, header)
                    .replace(R.id.drata_no_items_container, items)
                    .commit();
        }
        String message = intent.getStringExtra(EXTRA_SNACK_BAR_MESSAGE);
        if (message != null) {
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
    }

    /** The editor left ends an arrival recorded at its customer's visit, whether or not it saved: its exit time (no fix). */
    @Override
    protected void onDestroy() {
        DrataNoHelper.detach(config);
        if (isFinishing() && document.getCustomer() != null)
            PresenceDurations.endArrival(document.getCustomer().getId());
        super.onDestroy();
    }

    /** Layout of the editor: the header above the items. */
    public int getLayoutResId() {
        return R.layout.activity_drata_no;
    }

    /** The editor settings and services of this kind of document. */
    protected abstract DrataNoEditorApi createConfig();

    /** Intent extra that names the document to open. */
    protected String getDocumentIdExtra() {
        return EXTRA_SALES_DOC_ID;
    }

    /**
     * A new document of the editor's kind: the copy that a document's Copy hands over under the config's document key
     * (DrataNoOrderHandler's ORDER_DATA), else an empty one (the config's holder makes it).
     */
    protected SalesDocument createDocument(Intent intent) {
        Object copy = intent.getSerializableExtra(config.getCustomerName());
        copyMode = copy instanceof SalesDocument;
        return copyMode ? (SalesDocument) copy : config.getDocumentHolder().getDocument();
    }

    /** The document that the intent names, or null for a new document. */
    protected SalesDocument loadDocument(Intent intent) {
        String key = intent.hasExtra(getDocumentIdExtra()) ? getDocumentIdExtra() : EXTRA_SALES_DOC_ID;
        if (!intent.hasExtra(key)) {
            return null;
        }
        editMode = intent.getBooleanExtra(EXTRA_SALES_DOC_SAVED, false);
        Object loaded;
        try {
            // with its lines (and tour activity), as the document actions load it
            loaded = config.loadDocumentResult(intent.getLongExtra(key, 0), true, true);
        } catch (BusinessException e) {
            UiHelper.showExceptionDialog(this, R.string.error_read_items, e);
            return null;
        }
        if (loaded instanceof SalesDocument) {
            documentHolder.setDocument((SalesDocument) loaded);
            // at the server: only shown, not saved or sent again
            viewMode |= isAtServer((SalesDocument) loaded);
        }
        return loaded instanceof SalesDocument ? (SalesDocument) loaded : null;
    }

    /**
     * Whether the stored document is at the server: its sending state says sent (2) or its cancel under way (7), and it
     * holds the server's key (a calculation's answer, stored, also marks it 2).
     */
    protected boolean isAtServer(SalesDocument document) {
        return document.getSrvPk() != null && isSentState(document);
    }

    protected static boolean isSentState(SalesDocument document) {
        app.model2.NamedEntry state = document.getState();
        return state != null && "SENDING_SALES_DOC_TYPE".equals(state.getCode())
                && ("2".equals(state.getSortKey()) || "7".equals(state.getSortKey()));
    }

    /** Menu ids of the config's document actions that act on this editor's saved documents: none. */
    protected List<Integer> getDocumentActions() {
        return new ArrayList<>();
    }

    /** Stores a new document, or updates the saved one in place; a finished document is sent as final. */
    protected void saveDocument(SalesDocument document, boolean finish) throws BusinessException {
        if (document.getId() == null) {
            config.saveDocument(document, finish);
        } else {
            config.updateDocumentFlag(document, finish);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // A read-only document is only shown: no save, no send.
        if (isSaveEnabled())
            menu.add(Menu.NONE, R.id.action_save, Menu.NONE, R.string.save)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        if (config.getLanguage() != null && isSaveEnabled()) {
            menu.add(Menu.NONE, R.id.send, Menu.NONE, R.string.send);
        }
        if (!newDocument) {
            // A saved document opens its print preview.
            menu.add(Menu.NONE, R.id.print, Menu.NONE, R.string.print_invoice_title);
        }
        // The config's document actions on the saved document (DrataNoEditorApi), under the words of what their bodies
        // do (the first commit's list actions on the same bodies): sendDocument deletes, exportDocument revokes (at the
        // server), copyDocument cancels a delivery; each editor names those that act on its documents.
        List<Integer> actions = newDocument ? new ArrayList<>() : getDocumentActions();
        if (actions.contains(R.id.action_delete_document))
            menu.add(Menu.NONE, R.id.action_delete_document, Menu.NONE, R.string.action_delete_0244);
        if (actions.contains(R.id.action_revoke_document) && viewMode)
            menu.add(Menu.NONE, R.id.action_revoke_document, Menu.NONE, R.string.action_revoke);
        if (actions.contains(R.id.action_cancel_delivery))
            menu.add(Menu.NONE, R.id.action_cancel_delivery, Menu.NONE, R.string.title_cancel_delivery);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if ((item.getItemId() == R.id.action_save || item.getItemId() == R.id.send) && isSaveEnabled() && !isVisitTimeValid()) {
            return true;
        }
        if (item.getItemId() == R.id.action_save && isSaveEnabled()) {
            submit(new RestServiceController.ConfirmCallback() {
                @Override
                public void onConfirm() {
                    setResult(RESULT_OK);
                    PresenceDurations.exitVisit(DrataNoActivity.this, document.getCustomer() != null ? document.getCustomer().getId() : null,
                            DrataNoActivity.this::finish);
                }

                @Override
                public void onCancel() {
                }
            });
            return true;
        }
        if (item.getItemId() == R.id.send && isSaveEnabled()) {
            // Saved first, then sent for the server's price under the editor's send action.
            submit(new RestServiceController.ConfirmCallback() {
                @Override
                public void onConfirm() {
                    // the server prices what it is sent: its answer (under the config's result key) is stored too; heard
                    // before the read below, which a hot sale without lines fails though its save has sent it
                    storePriced(config.getLanguage(), config.getSalesOrg());
                    // The stored document, with its sending state, goes out.
                    Intent data = new Intent();
                    try {
                        data.putExtra(config.getCustomerName(), (SalesDocument) config.loadDocumentResult(document.getId(), true, true));
                    } catch (BusinessException e) {
                        UiHelper.showExceptionDialog(DrataNoActivity.this, R.string.error_read_items, e);
                        return;
                    }
                    data.putExtra("SHOW_PROGRESS_DIALOG", true);
                    RestServiceController.getInstance().sendRequest(DrataNoActivity.this, config.getLanguage(), data, null);
                    PresenceDurations.exitVisit(DrataNoActivity.this, document.getCustomer() != null ? document.getCustomer().getId() : null, () -> {
                    });
                }

                @Override
                public void onCancel() {
                }
            });
            return true;
        }
        if (item.getItemId() == R.id.print && document.getId() != null) {
            config.openItemSelection(this, document.getId(), fromTour);
            return true;
        }
        if (document.getId() != null) {
            if (item.getItemId() == R.id.action_cancel_delivery) {
                config.copyDocument(document, this);
                return true;
            } else if (item.getItemId() == R.id.action_delete_document) {
                config.sendDocument(document, this);
                return true;
            } else if (item.getItemId() == R.id.action_revoke_document) {
                config.exportDocument(document, this);
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /** False (PresenceDurations has warned) while the visit is younger than the company's minimum time for a document. */
    private boolean isVisitTimeValid() {
        try {
            return document.getCustomer() == null || PresenceDurations.isVisitTimeValid(this, null, document.getCustomer());
        } catch (BusinessException e) {
            UiHelper.showExceptionDialog(this, R.string.presenceDurationTitle, e);
            return false;
        }
    }

    /** The checker of the items of this kind of document; the plain one checks duplicates and groups. */
    public DrataNoItemChecker getItemChecker() {
        if (itemChecker == null) {
            itemChecker = new DrataNoItemChecker() {
            };
        }
        return itemChecker;
    }

    /** The sales accounts the document may go to: its tour activity (null when it has none). */
    public List<Suggestion> getSalesAccounts() {
        List<Suggestion> accounts = new ArrayList<>();
        Object activity = document.getActivity();
        accounts.add(activity instanceof Suggestion ? (Suggestion) activity : null);
        return accounts;
    }

    /** The dialog that adds (item null) or edits an item of a product pack. */
    public ItemSearchDialog createNorriLiaDialog(NorriLiaListener listener, Offer item, int mode) {
        return new ItemSearchDialog(this, listener, item, mode);
    }

    /** The adapter that suggests products while an item is typed, leaving out the lines already chosen. */
    public BaseDrataNoItemAdapter createProductAdapter(List<DrataNoItem> selectedLines) throws BusinessException {
        return new DrataNoListAdapter(this, android.R.layout.simple_dropdown_item_1line, selectedLines,
                document.getCustomerId(), null);
    }

    /** Called after the document's items changed, to show them again. */
    protected void onItemsChanged() {
        androidx.recyclerview.widget.RecyclerView list = findViewById(R.id.drata_no_items_list);
        if (list != null && list.getAdapter() != null) list.getAdapter().notifyDataSetChanged();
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

    protected List<DrataNoItem> items() {
        if (document.getDrataNoItems() == null) {
            document.setDrataNoItems(new ArrayList<DrataNoItem>());
        }
        return document.getDrataNoItems();
    }

    @Override
    public void setItems(List<DrataNoItem> items) {
        document.setDrataNoItems(items);
        changed = true;
        onItemsChanged();
    }

    @Override
    public void addDrataNoItems(List<DrataNoItem> items) {
        for (DrataNoItem item : items) {
            item.setRowNumber(items().size() + 1);
            items().add(item);
        }
        changed = true;
        onItemsChanged();
    }

    /**
     * Puts the dialog's item in the document: in place of the edited row at index, or added as a
     * new row. continueAdding keeps the dialog open for the next item, so the list is only
     * shown again when it closes.
     */
    public void applyItem(SalesDocItem item, SalesDocItem editedItem, boolean replace, int index, boolean continueAdding) {
        List<DrataNoItem> items = items();
        // item is the dialog's new line; an edited line (editedItem) gives it its place and row
        DrataNoItem result = (DrataNoItem) item;
        if (replace && editedItem != null && index >= 0 && index < items.size()) {
            result.setRowNumber(items.get(index).getRowNumber());
            items.set(index, result);
        } else {
            result.setRowNumber(items.size() + 1);
            items.add(result);
        }
        changed = true;
        if (!continueAdding) {
            onItemsChanged();
        }
    }

    /** Saves the document after a changed line (and has it calculated); the callback hears whether it was kept. */
    public void submitDrataNo(RestServiceController.ConfirmCallback callback) {
        submit(callback);
    }

    /** Saves the document after a changed price (and has it calculated); the callback hears whether it was kept. */
    public void submitPriceChange(RestServiceController.ConfirmCallback callback) {
        submit(callback);
    }

    /** Asks whether the checked line replaces the edited one; the callback hears the answer. */
    public void showReplaceConfirmation(RestServiceController.ConfirmCallback callback) {
        UiHelper.showConfirmDialog(R.string.replace_item_confirm,
                (dialog, which) -> callback.onCancel(),
                (dialog, which) -> callback.onConfirm(), this);
    }

    private void submit(RestServiceController.ConfirmCallback callback) {
        try {
            saveDocument(document, false);
            changed = false;
            exceptionShown = false;
            calculate();
            callback.onConfirm();
        } catch (BusinessException e) {
            callback.onCancel();
            new AlertDialog.Builder(this)
                    .setMessage(e.getMessage())
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        }
    }

    /**
     * Has the server price the stored document under the editor's calculate action (none: not priced);
     * the priced answer, under the editor's document key, replaces the stored document (priced), even
     * after the editor closed.
     */
    private void calculate() {
        final String action = config.getPartnerName();
        if (action == null || document.getId() == null) {
            return;
        }
        final BroadcastReceiver priced = storePriced(action, config.getCustomerName());
        // a declined calculation gets no answer: its listener goes, or it takes a later one's for the same document
        config.reloadItem(null, document, this, new RestServiceController.ConfirmCallback() {
            @Override
            public void onConfirm() {
            }

            @Override
            public void onCancel() {
                LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(priced);
            }
        });
    }

    /**
     * Listens for the answer to the request of this action: the server's figures it carries under key
     * (a document, or a send's result with its document) go onto the stored document when the answer is
     * for it (its GUID); after its answer it stops listening, and a failed request shows its error.
     */
    private BroadcastReceiver storePriced(final String action, final String key) {
        final DrataNoEditorApi editor = config;
        final SalesDocument saved = document;
        final LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(getApplicationContext());
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (!action.equalsIgnoreCase(intent.getStringExtra("ACTION_TYPE"))) {
                    return;
                }
                int result = intent.getIntExtra("EXTRA_RESULT_CODE", 2);
                Intent answer = intent.getParcelableExtra("com.sg.norsalor.cl.http.CALLBACK_INTENT_EXTRA");
                Object value = answer == null ? null : answer.getSerializableExtra(key);
                boolean sent = value instanceof SalesResponse;
                if (sent) {
                    value = ((SalesResponse) value).getProductSalesData();
                }
                // the action prices every editor's documents: an answer for another document is not this one's
                if (value instanceof SalesDocument && !java.util.Objects.equals(saved.getGuid(), ((SalesDocument) value).getGuid())) {
                    return;
                }
                if (result == 1 && value instanceof SalesDocument) {
                    // the server's figures go onto the stored document: its answer knows customer,
                    // products and units only by their server keys
                    SalesDocument priced = (SalesDocument) value;
                    saved.setPrice(priced.getPrice());
                    saved.setNetPrice(priced.getNetPrice());
                    // priced by the server (the calculation's answer is marked so, a send's is not)
                    saved.setCalculated(true);
                    for (int i = 0; saved.getDrataNoItems() != null && priced.getDrataNoItems() != null
                            && i < saved.getDrataNoItems().size() && i < priced.getDrataNoItems().size(); i++) {
                        DrataNoItem line = saved.getDrataNoItems().get(i), pricedLine = priced.getDrataNoItems().get(i);
                        line.setFee(pricedLine.getFee());
                        line.setPrice(pricedLine.getPrice());
                        line.setNetPrice(pricedLine.getNetPrice());
                        line.setPolicyResults(pricedLine.getPolicyResults());
                    }
                    // and its sales-policy results, shown in the editor's result fragment
                    saved.setAttachments(priced.getAttachments());
                    // a send's answer is the document the server took, under the server's key (its id there)
                    // and number, which the stored document keeps
                    if (sent && saved.getSrvPk() == null) saved.setSrvPk(priced.getId());
                    if (sent && saved.getNumber() == null) saved.setNumber(priced.getNumber());
                    // the stored document's id (storing it again gives it a new one)
                    editor.attachDocument(saved.getId(), saved);
                    // and its lines shown again with the server's figures
                    if (!isDestroyed()) { showResults(); onItemsChanged(); }
                }
                // a send's answer leaves the stored document as it reopens: at the server, only shown (no Save or Send)
                if (sent && result == 1 && !isDestroyed()) {
                    try {
                        viewMode |= isAtServer((SalesDocument) editor.loadDocumentResult(saved.getId(), true, true));
                    } catch (BusinessException e) {
                        // not to be read (the hot sale store finds none without lines): its successful answer says it is there
                        viewMode = true;
                    }
                    invalidateOptionsMenu();
                }
                if (result == 2 || value instanceof SalesDocument || intent.getBooleanExtra("IS_FINAL_STEP", false)) {
                    broadcasts.unregisterReceiver(this);
                    // the request's "Please wait..." (SHOW_PROGRESS_DIALOG) ends with it, failed or not
                    hideProgressDialog();
                    // a failed one says why, as the main menu does ("Request failed"), once for the save or send,
                    // on the screen the user is on (the one shown after the editor closed)
                    Activity screen = isFinishing() ? DistributionApplication.getInstance().getCurrentActivity() : DrataNoActivity.this;
                    if (result == 2 && !exceptionShown && screen != null) {
                        exceptionShown = true;
                        UiHelper.showDetailedDialog(screen, R.string.string_7f1203f1, intent.getStringExtra(
                                "SERVICE_RESULT_EXCEPTION_MESSAGE"), intent.getStringExtra("SERVICE_RESULT_EXCEPTION_DETAILED_MESSAGE"));
                    }
                }
            }
        };
        broadcasts.registerReceiver(receiver, new IntentFilter("REQUEST_RESULT"));
        return receiver;
    }

    /** The config's result fragment (free products and sales-policy results) under the items, filled from the document. */
    private void showResults() {
        app.order.list.FreeProductFragment results = config.getServiceConfig();
        if (results == null || findViewById(R.id.drata_no_results_container) == null) {
            return;
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.drata_no_results_container, results).commitNowAllowingStateLoss();
        results.refreshContent(true);
    }

    @Override
    public void onHeaderChanged() {
        changed = true;
        onItemsChanged();
    }

    @Override
    public void notifyItemChanged2(boolean recalculate) {
        changed = true;
        if (recalculate) {
            onItemsChanged();
        }
    }

    @Override
    public void refresh() {
        onItemsChanged();
    }

    @Override
    public void reloadDocument() {
        SalesDocument loaded = loadDocument(getIntent());
        if (loaded != null) {
            document = loaded;
            originalDocument = loaded;
            changed = false;
        }
        onItemsChanged();
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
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
    public boolean isCopyMode() {
        return copyMode;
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
