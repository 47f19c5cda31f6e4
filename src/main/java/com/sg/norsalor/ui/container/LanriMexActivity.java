package com.sg.norsalor.ui.container;

import app.model2.Customer2;
import app.model2.OrderGroupData;
import app.sales.ServiceLocator;
import app.service.BrokerRepository;
import app.service.DocumentService2;
import app.ui.container.DocumentActions;
import app.ui.helpers.UiHelper;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.data.MainBrokerData;
import com.sg.norsalor.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Editor of one container document. The subclass sets docHandler (the document type's actions)
 * and calls init() in its constructor; the document to open is named by the intent extra that
 * docHandler.getPrimaryText() gives, and without it a new document is started for the intent's
 * customer.
 */
public abstract class LanriMexActivity extends BaseActivity {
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

    protected void init() {
        tourService = ServiceLocator.getTourService();
        brokerService = ServiceLocator.getBrokerService();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupToolbar();
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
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
        }
        String message = intent.getStringExtra(EXTRA_SNACK_BAR_MESSAGE);
        if (message != null) {
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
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

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, R.id.action_save, Menu.NONE, R.string.save)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_save) {
            performSave(edit);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Validates and stores the document: a saved one is updated under its id, a new one is
     * inserted and takes the new id. The screen closes with RESULT_OK on success.
     */
    protected void performSave(boolean isEdit) {
        try {
            docHandler.validate(document);
            if (isEdit) {
                docHandler.attachDocument(document.getId(), document);
            } else {
                document.setId(docHandler.saveDocument(document));
                edit = true;
            }
            setResult(RESULT_OK);
            finish();
        } catch (BusinessException e) {
            UiHelper.showExceptionDialog(this, getTitleRes(), e);
        }
    }
}
