package app.association.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import androidx.sqlite.db.SupportSQLiteDatabase;

import com.sg.norsalor.R;
import com.sg.norsalor.common.MyApp;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.ui.customeraccountinfo.CustomerAccountActivity;
import com.sg.norsalor.ui.mainmenu.MainMenuActivity;
import com.sg.norsalor.ui.salesdoceditor.hsi.HotSalesInvoiceActivity;
import com.sg.norsalor.ui.salesdoceditor.order.OrderActivity;
import com.sg.norsalor.ui.salesdoceditor.ri.ReturnInvoiceActivity;
import com.sg.norsalor.ui.salesdoceditor.common.DrataNoActivity;
import com.sg.norsalor.ui.salesdoceditor.rpr.PelriVoRequestActivity;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.model2.Customer2;
import app.model2.Order4;
import app.sales.ServiceLocator;
import stubs.server.CompanyServer;
import testing.ContainerDocument;
import testing.LoggedIn;
import testing.MenuReceive;
import testing.ProcessState;

/**
 * An invoice of the customer's account copied to a new order (OrderLauncher) and returned (ReturnActionHelper), as the
 * account's invoice actions (CustomerAccountReceiptActions) call them on the account screen:
 * the editor opens for the invoice's customer with his addresses, marked as coming from the account.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountInvoiceActionsTest {

    private CompanyServer server;
    private Customer2 customer;
    private Order4 invoice;
    private CustomerAccountActivity account;

    @Before
    public void openTheAccount() throws Exception {
        ProcessState.reset();
        server = CompanyServer.start();
        // the basic data and the tour with its customers received from the main menu, with the products' stock; the
        // account from the menu's container return document for the tour's customer
        MainMenuActivity menu = ContainerDocument.receiveFromMenu(server, "visitor1");
        MenuReceive requests = new MenuReceive();
        try {
            requests.click(menu, 2131362786); // Receive products' inventory
        } finally {
            requests.stop();
        }
        customer = ServiceLocator.getAttachmentService().getCustomerBySrvPk(101L, false);
        account = ContainerDocument.account(menu);
        // the account's details receive the customer's account and his latest invoices (seed: INV-7001)
        account.findViewById(R.id.customer_account_summary_info_show_account_details_button).performClick();
        LoggedIn.waitFor(() -> !listInvoices().isEmpty());
        invoice = listInvoices().get(0);
    }

    /** The customer's latest invoices as the account's invoice list loads them. */
    private List<Order4> listInvoices() {
        try {
            return ServiceLocator.getCustomerRepository().listCustomerInvoices(customer.getId(), true);
        } catch (BusinessException e) {
            throw new AssertionError(e);
        }
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void anInvoiceIsCopiedToANewOrderOfItsCustomer() {
        // received with its payer account, which the receipt against it needs
        assertEquals("INV-7001", invoice.getNumber());
        assertEquals(Long.valueOf(1), invoice.getAgent().getSecondaryId());
        new OrderLauncher(account).orderInvoice(invoice, false);
        shadowOf(Looper.getMainLooper()).idle();

        Intent opened = shadowOf(account).getNextStartedActivity();
        assertEquals(OrderActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(invoice.getId().longValue(), opened.getLongExtra("LATEST_INVOICES_ID", -1));
        assertTrue(opened.getBooleanExtra("IS_FROM_CUSTOMER_ACCOUNT", false));
        assertFalse(opened.getBooleanExtra("COPY_ITEMS_PROC", true));
        Customer2 orderCustomer = (Customer2) opened.getSerializableExtra("CUSTOMER_DATA");
        assertEquals(customer.getId(), orderCustomer.getId());
        assertFalse(orderCustomer.getAddresses().isEmpty());
    }

    @Test
    public void anInvoiceCopiedFromTheAccountOpensAnOrderWithItsLinesThatIsStored() {
        new OrderLauncher(account).orderInvoiceWithCustomer(invoice, false, customer);
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(account).getNextStartedActivity();
        assertTrue(opened.getBooleanExtra("COPY_ITEMS_PROC", false));

        OrderActivity order = Robolectric.buildActivity(OrderActivity.class, opened).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // the invoice's line (seed INV-7001: 4 x water 301) stands on the new order
        assertEquals(1, order.getDocument().getDrataNoItems().size());
        assertEquals(4.0, order.getDocument().getDrataNoItems().get(0).getQuantity(), 0.001);
        // the user picks the order's sales type in the header, then saves
        ((android.widget.Spinner) order.findViewById(R.id.sales_document_header_sales_type)).setSelection(1);
        shadowOf(order).clickMenuItem(R.id.action_save);
        shadowOf(Looper.getMainLooper()).idle();

        SupportSQLiteDatabase db = ((MyApp) RuntimeEnvironment.getApplication()).getDatabase().getOpenHelper().getReadableDatabase();
        try (Cursor stored = db.query("select o.FK_CSMR, i.QUANTITY from TBL_DM_ORDER o join TBL_DM_ORDER_ITEM i"
                + " on i.FK_ORDER = o._id")) {
            assertEquals(1, stored.getCount());
            stored.moveToFirst();
            assertEquals(customer.getId().longValue(), stored.getLong(0));
            assertEquals(4.0, stored.getDouble(1), 0.001);
        }
    }

    @Test
    public void anInvoiceCopiedToAHotSaleInvoiceFromTheAccountIsStoredWithItsLines() throws Exception {
        new HotSalesInvoiceLauncher(account).copyInvoice(invoice);
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(account).getNextStartedActivity();
        HotSalesInvoiceActivity copy = Robolectric.buildActivity(HotSalesInvoiceActivity.class, opened).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, copy.getDocument().getDrataNoItems().size());
        ((android.widget.Spinner) copy.findViewById(R.id.sales_document_header_sales_type)).setSelection(1);
        shadowOf(copy).clickMenuItem(R.id.action_save);
        shadowOf(Looper.getMainLooper()).idle();

        SupportSQLiteDatabase db = ((MyApp) RuntimeEnvironment.getApplication()).getDatabase().getOpenHelper().getReadableDatabase();
        try (Cursor stored = db.query("select h.FK_CSMR, i.QUANTITY from TBL_DM_HOT_SALES_INVOICE h"
                + " join TBL_DM_HOT_SALES_INVOICE_ITEM i on i.FK_HSI_INVOICE = h._id")) {
            assertEquals(1, stored.getCount());
            stored.moveToFirst();
            assertEquals(customer.getId().longValue(), stored.getLong(0));
            assertEquals(4.0, stored.getDouble(1), 0.001);
        }
        LoggedIn.waitFor(() -> !server.received("placeHotSalesInvoice").isEmpty());
    }

    /** The hot sale copied from the account holds the invoice's line in its sales area (seed: North); the line edited (5, Save) is stored in it still. */
    @Test
    public void aLineEditedInAHotSaleCopiedFromTheAccountIsStoredInItsSalesArea() throws Exception {
        new HotSalesInvoiceLauncher(account).copyInvoice(invoice);
        shadowOf(Looper.getMainLooper()).idle();
        HotSalesInvoiceActivity copy = Robolectric.buildActivity(HotSalesInvoiceActivity.class, shadowOf(account).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        long area = copy.getDocument().getDrataNoItems().get(0).getSalesArea().getId();
        // the line's Edit: 5, Save and close
        ((sales.items.SalesItemAdapter) ((androidx.recyclerview.widget.RecyclerView) copy.findViewById(R.id.drata_no_items_list)).getAdapter())
                .setItemType(0, app.action.ActionItem.ActionType.EDIT_SALES_DOC_ITEM);
        shadowOf(Looper.getMainLooper()).idle();
        androidx.fragment.app.DialogFragment line = (androidx.fragment.app.DialogFragment) copy.getSupportFragmentManager().findFragmentByTag("DrataNoItemDialog");
        ((com.google.android.material.textfield.TextInputLayout) line.getView().findViewById(R.id.quantityLayout)).getEditText().setText("5");
        line.getView().findViewById(R.id.save_and_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((android.widget.Spinner) copy.findViewById(R.id.sales_document_header_sales_type)).setSelection(1);
        shadowOf(copy).clickMenuItem(R.id.action_save);
        shadowOf(Looper.getMainLooper()).idle();

        SupportSQLiteDatabase db = ((MyApp) RuntimeEnvironment.getApplication()).getDatabase().getOpenHelper().getReadableDatabase();
        try (Cursor stored = db.query("select QUANTITY, FK_SLAR from TBL_DM_HOT_SALES_INVOICE_ITEM")) {
            assertEquals(1, stored.getCount());
            stored.moveToFirst();
            assertEquals(5.0, stored.getDouble(0), 0.001);
            assertEquals(area, stored.getLong(1));
        }
        LoggedIn.waitFor(() -> !server.received("placeHotSalesInvoice").isEmpty());
    }

    @Test
    public void anInvoiceReturnedFromTheAccountOpensAReturnInvoiceWithItsLinesThatIsStored() {
        new ReturnActionHelper(account).requestReturnInvoice(invoice);
        shadowOf(Looper.getMainLooper()).idle();

        Intent opened = shadowOf(account).getNextStartedActivity();
        assertEquals(ReturnInvoiceActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getBooleanExtra("IS_FROM_CUSTOMER_ACCOUNT", false));
        assertEquals(customer.getId(), ((Customer2) opened.getSerializableExtra("CUSTOMER_DATA")).getId());
        savedWithTheInvoicesLine(Robolectric.buildActivity(ReturnInvoiceActivity.class, opened).setup().get(),
                "TBL_DM_RETURN_INVOICE h join TBL_DM_RETURN_INVOICE_ITEM i on i.FK_RETURN_INVOICE = h._id");
    }

    @Test
    public void anInvoiceReturnedOnAPermitRequestFromTheAccountIsStoredWithItsLines() {
        new ReturnActionHelper(account).requestPelriVo(invoice);
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(account).getNextStartedActivity();
        savedWithTheInvoicesLine(Robolectric.buildActivity(PelriVoRequestActivity.class, opened).setup().get(),
                "TBL_DM_RETURN_PERMIT_REQUEST h join TBL_DM_RETURN_PERMIT_REQUEST_ITEM i on i.FK_RETURN_PERMIT_REQUEST = h._id");
    }

    /**
     * The editor opened from the account shows the invoice's line (seed INV-7001: 4 x water 301); the user picks the
     * sales type in the header and saves: {@code headerAndLines} (h, i) hold the line for the customer.
     */
    private void savedWithTheInvoicesLine(DrataNoActivity editor, String headerAndLines) {
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, editor.getDocument().getDrataNoItems().size());
        ((android.widget.Spinner) editor.findViewById(R.id.sales_document_header_sales_type)).setSelection(1);
        shadowOf(editor).clickMenuItem(R.id.action_save);
        shadowOf(Looper.getMainLooper()).idle();

        SupportSQLiteDatabase db = ((MyApp) RuntimeEnvironment.getApplication()).getDatabase().getOpenHelper().getReadableDatabase();
        try (Cursor stored = db.query("select h.FK_CSMR, i.QUANTITY, i.FK_INVOICE_ITEM from " + headerAndLines)) {
            assertEquals(1, stored.getCount());
            stored.moveToFirst();
            assertEquals(customer.getId().longValue(), stored.getLong(0));
            assertEquals(4.0, stored.getDouble(1), 0.001);
            // the line returns the invoice's line
            assertEquals(ServiceLocator.getCustomerRepository().findInvoiceDetail(invoice.getId(), true, false)
                    .getItems().get(0).getId().longValue(), stored.getLong(2));
        }
    }
}
