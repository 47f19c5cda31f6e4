package com.sg.norsalor.ui.customeraccountinfo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.sg.norsalor.R;
import com.sg.norsalor.ui.receipt.LatestInvoiceReceiptActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import app.action.ActionItem;
import app.selection.SelectableList;
import stubs.server.CompanyServer;
import testing.CashItem;
import testing.ContainerDocument;
import testing.LoggedIn;
import testing.ProcessState;
import transaction.TransactionManager;

/**
 * An unsent receipt against a latest invoice deleted from the account's invoice list (its row's delete-receipt
 * action, confirmed): the receipt and its items are gone from the device. An invoice row's Copy items opens an order
 * for the customer picked in the customer list.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomerAccountReceiptActionsTest {

    private final Application app = ApplicationProvider.getApplicationContext();
    private CompanyServer server;

    @Before
    public void startServer() throws Exception {
        ProcessState.reset();
        server = CompanyServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static int count(String sql) {
        try (Cursor c = new TransactionManager().getSession().rawQuery2(sql, null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    @Test
    public void anUnsentReceiptDeletedFromTheAccountListIsGone() throws Exception {
        // the account from the main menu's container return document for the tour's customer, its details fetched
        CustomerAccountActivity account = ContainerDocument.account(ContainerDocument.receiveFromMenu(server, "visitor1"));
        SelectableList list = invoiceRows(account);

        // a cash receipt against the invoice from its row's receipt action, saved (not sent)
        list.getItems(0);
        list.setItemType(0, ActionItem.ActionType.REGISTER_RECEIPT);
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(account).getNextStartedActivity();
        assertEquals(LatestInvoiceReceiptActivity.class.getName(), opened.getComponent().getClassName());
        LatestInvoiceReceiptActivity receipt = Robolectric.buildActivity(LatestInvoiceReceiptActivity.class, opened).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        CashItem.enter(receipt, "100000");
        shadowOf(receipt).clickMenuItem(R.id.save);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, count("select count(*) from TBL_DM_RECEIPT"));
        shadowOf(account).receiveResult(opened, shadowOf(receipt).getResultCode(), shadowOf(receipt).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();

        // the row's actions as its menu builds them (the delete is offered with the user's permission
        // AbilityToDeleteReceiptsSentToTheServer, which the seed's users lack), then the delete
        list.getItems(0);
        list.setItemType(0, ActionItem.ActionType.DELETE_RECEIPT);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, count("select count(*) from TBL_DM_RECEIPT"));
        assertEquals(0, count("select count(*) from TBL_DM_RECEIPT_ITEM"));
    }

    /** Copy items on the account's invoice row: a customer picked in the customer list, an order opens for him. */
    @Test
    public void copyItemsFromTheAccountsInvoiceRowOpensAnOrderForThePickedCustomer() throws Exception {
        CustomerAccountActivity account = ContainerDocument.account(ContainerDocument.receiveFromMenu(server, "visitor1"));
        SelectableList list = invoiceRows(account);
        list.getItems(0); // the row's actions as its menu builds them
        list.setItemType(0, ActionItem.ActionType.COPY_ITEMS);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView customers = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.rv_customer);
        LoggedIn.waitFor(() -> customers.getChildCount() == 2);
        customers.getChildAt(1).findViewById(R.id.container).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(com.sg.norsalor.ui.salesdoceditor.order.OrderActivity.class.getName(),
                shadowOf(account).getNextStartedActivity().getComponent().getClassName());
    }

    /** The account's details fetched, its page of the customer's invoice shown: the invoice's row. */
    private static SelectableList invoiceRows(CustomerAccountActivity account) throws Exception {
        account.findViewById(R.id.customer_account_summary_info_show_account_details_button).performClick();
        LoggedIn.waitFor(() -> count("select count(*) from TBL_DM_LATEST_INVOICES_INFO") == 1);
        account.findViewById(R.id.number_of_page_layout).performClick();
        RecyclerView rows = account.findViewById(R.id.receiptlist_recyclerView);
        LoggedIn.waitFor(() -> rows.getChildCount() == 1);
        return (SelectableList) rows.getAdapter();
    }
}
