package com.sg.norsalor.ui.container;

import app.dao4.LookupCache;
import app.model2.Assignment2;
import app.model2.Customer2;
import app.model2.NamedEntry;
import app.model2.OrderGroupData;
import app.model2.OrderItemGroup;
import app.order.cache.TellaTecCache;
import app.sales.ServiceLocator;
import app.service.BrokerRepository;
import app.service.DocumentService2;
import app.sync.ActivityType;
import app.ui.container.DocumentActions;
import app.ui.container.LanriMexItemListFragment;
import app.ui.container.LanriMexItemListFragmentListener;
import app.ui.helpers.UiHelper;
import app.util.SessionManager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sg.norsalor.R;
import com.sg.norsalor.ui.customeraccountinfo.CustomerAccountActivity;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.data.MainBrokerData;
import com.sg.norsalor.guide.Guide;
import com.sg.norsalor.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import presence.PresenceDurations;

/**
 * Editor of one container document. The subclass sets docHandler (the document type's actions)
 * and calls init() in its constructor; the document to open is named by the intent extra that
 * docHandler.getPrimaryText() gives, and without it a new document is started for the intent's
 * customer. The subclass's item list (createItemsFragment) shows and edits the document's lines.
 */
public abstract class LanriMexActivity extends BaseActivity implements LanriMexItemListFragmentListener {
    public static final String EXTRA_CUSTOMER_DATA = "CUSTOMER_DATA";
    public static final String EXTRA_SNACK_BAR_MESSAGE = "SNACK_BAR_MESSAGE";

    protected DocumentActions docHandler;
    /** Gives the current tour, whose brokers a document may go to. */
    protected DocumentService2 tourService;
    protected BrokerRepository brokerService;
    /** The customer of the document, from the intent or from the loaded document. */
    protected Customer2 customer;
    private OrderGroupData document;
    private boolean edit;
    private final TellaTecCache dataSource = new TellaTecCache();
    private Guide guide;
    private Guide itemGuide;
    /** The send's answer (its REQUEST_RESULT) may leave the document at the server: the menu is drawn again. */
    private final BroadcastReceiver sendAnswered = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (docHandler.getCode().equals(intent.getStringExtra("ACTION_TYPE"))) invalidateOptionsMenu();
        }
    };

    protected void init() {
        tourService = ServiceLocator.getTourService();
        brokerService = ServiceLocator.getBrokerService();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_simple_fragment_container, true);
        Intent intent = getIntent();
        Object extra = intent.getSerializableExtra(EXTRA_CUSTOMER_DATA);
        if (extra instanceof Customer2) {
            customer = (Customer2) extra;
        }
        long id = intent.getLongExtra(docHandler.getPrimaryText(), -1);
        if (id != -1) {
            try {
                document = (OrderGroupData) docHandler.loadDocument(id, true, true);
            } catch (BusinessException e) {
                UiHelper.showExceptionDialog(this, getTitleRes(), e);
            }
        }
        edit = document != null;
        if (edit) {
            onDocumentLoaded();
        } else {
            document = docHandler.getItemWrapper().getDocument();
            document.setCustomer(customer);
            try {
                startDocument(intent.getLongExtra("TOUR_ITEM_ACTIVITY_ID", -1));
            } catch (BusinessException e) {
                UiHelper.showExceptionDialog(this, getTitleRes(), e);
            }
        }
        if (document.getItems() == null) {
            document.setItems(new ArrayList<>());
        }
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_host, createItemsFragment(), "items").commit();
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(sendAnswered, new IntentFilter("REQUEST_RESULT"));
        String message = intent.getStringExtra(EXTRA_SNACK_BAR_MESSAGE);
        if (message != null) {
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
    }

    /** The list of the document's lines for this document type. */
    protected abstract LanriMexItemListFragment createItemsFragment();

    /**
     * A new document as LanriMexDao stores it: registered by the user's sales office in the main
     * currency, not sent yet (SENDING_SALES_DOC_TYPE 1), under a new guid, for the tour visit's
     * activity that opened it (TOUR_ITEM_ACTIVITY_ID, -1 for none).
     */
    protected void startDocument(long tourItemActivityId) throws BusinessException {
        document.setRegistrant(SessionManager.getInstance().getCurrentUserSalesOffice());
        document.setCurrency(ServiceLocator.getStockService().getCurrentOrder());
        document.setStatus(LookupCache.getInstance().findByCodes("SENDING_SALES_DOC_TYPE", "1"));
        document.setGuid(UUID.randomUUID().toString());
        if (tourItemActivityId != -1) {
            document.setTourItemActivity(tourService.findAssignment(tourItemActivityId));
        }
    }

    /** Called once a saved document has been loaded; takes its customer when the intent gave none. */
    protected void onDocumentLoaded() {
        if (customer == null) {
            customer = document.getCustomer();
        }
    }

    public OrderGroupData getDocument() {
        return document;
    }

    /** The brokers the document may be assigned to: the document's own broker, when it has one. */
    public List<MainBrokerData> getMainBrokers() {
        List<MainBrokerData> brokers = new ArrayList<>();
        if (document.getMainBroker() != null) {
            brokers.add(document.getMainBroker());
        }
        return brokers;
    }

    /** The document of the item list, whatever document type (19, 20) the list asks for. */
    @Override
    public OrderGroupData findDocumentItem(int orderNo) {
        return document;
    }

    @Override
    public Guide getGuide() {
        if (guide == null) {
            guide = new Guide(this, docHandler.getScreenName());
        }
        return guide;
    }

    @Override
    public Guide getItemGuide() {
        if (itemGuide == null) {
            itemGuide = new Guide(this, docHandler.getScreenName() + " items");
        }
        return itemGuide;
    }

    /** A cancelled document, or one at the server (the send's answer stores it SENDING_SALES_DOC_TYPE 2), is only shown. */
    @Override
    public boolean isReadOnly() {
        return document.getId() != null && (docHandler.isSent(document.getId()) || isAtServer());
    }

    private boolean isAtServer() {
        try {
            NamedEntry state = ((OrderGroupData) docHandler.loadDocument(document.getId(), false, false)).getStatus();
            return state != null && "SENDING_SALES_DOC_TYPE".equals(state.getCode()) && "2".equals(state.getSortKey());
        } catch (BusinessException e) {
            return false;
        }
    }

    /** A locked document keeps its lines (no row actions, no hints). */
    @Override
    public boolean isEditable() {
        return document.getId() != null && docHandler.isLocked(document.getId());
    }

    @Override
    public void refresh() {
        invalidateOptionsMenu();
    }

    @Override
    public List<MainBrokerData> getBrokers() {
        return getMainBrokers();
    }

    /** A line taken off the document leaves the cache too. */
    @Override
    public void onItemChosen(OrderItemGroup item) {
        dataSource.getItems().remove(item.getId());
    }

    @Override
    public TellaTecCache getDataSource() {
        return dataSource;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // A read-only document is only shown: no save, no send.
        if (!isReadOnly()) {
            menu.add(Menu.NONE, R.id.action_save, Menu.NONE, R.string.save)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            menu.add(Menu.NONE, R.id.action_send, Menu.NONE, R.string.send)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        // the customer's account (the item list's guide names it beside save and send)
        menu.add(Menu.NONE, R.id.action_customer_account_info, Menu.NONE, R.string.app_label_customerinfo_accountInfo);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_save) {
            performSave(edit);
            return true;
        }
        if (item.getItemId() == R.id.action_send) {
            performSend();
            return true;
        }
        if (item.getItemId() == R.id.action_customer_account_info) {
            startActivity(new Intent(this, CustomerAccountActivity.class).putExtra("CUSTOMER_DATA", customer));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** The editor left ends an arrival recorded at its customer's visit, whether or not it was saved or sent. */
    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(sendAnswered);
        if (isFinishing() && customer != null)
            PresenceDurations.endArrival(customer.getId());
        super.onDestroy();
    }

    /**
     * Stores the document as it stands and sends it (docHandler.submit: the confirm dialog, then
     * the send request of the document type).
     */
    protected void performSend() {
        try {
            store(edit);
            docHandler.submit(document, false, this, null);
        } catch (BusinessException e) {
            UiHelper.showExceptionDialog(this, getTitleRes(), e);
        }
    }

    /**
     * Validates and stores the document: a saved one is updated under its id, a new one is
     * inserted and takes the new id. The screen closes with RESULT_OK on success.
     */
    protected void performSave(boolean isEdit) {
        try {
            store(isEdit);
            setResult(RESULT_OK);
            finish();
        } catch (BusinessException e) {
            UiHelper.showExceptionDialog(this, getTitleRes(), e);
        }
    }

    private void store(boolean isEdit) throws BusinessException {
        docHandler.validate(document);
        if (isEdit) {
            docHandler.attachDocument(document.getId(), document);
        } else {
            if (document.getTourItemActivity() == null && tourService.getCurrentTourId() != null) {
                document.setTourItemActivity(findVisitActivity());
            }
            document.setId(docHandler.saveDocument(document));
            edit = true;
        }
    }

    /**
     * A new document opened without its visit (the main menu's customer list, the quick documents) goes under the
     * customer's visit in the current tour: its activity of the document's kind (ReturnContainer for a return,
     * DeliveryContainer for a delivery), which the visit gets when it has none yet (the customer joins the tour
     * unplanned when he has no visit), as LanriMexDao stores every document under one (FK_TIAC).
     */
    private Assignment2 findVisitActivity() throws BusinessException {
        NamedEntry type = LookupCache.getInstance().findByCodes("ACTIVITY_TYPE",
                (document.isLocked() ? ActivityType.ReturnContainer : ActivityType.DeliveryContainer).getLookupCode());
        Assignment2 activity = tourService.findActivity(customer, null, type);
        if (activity == null) {
            tourService.createServiceOrder(customer.getId(), type);
            activity = tourService.findActivity(customer, null, type);
        }
        // with its tour item and tour, as the send reads them
        return tourService.findAssignment(activity.getId());
    }
}
