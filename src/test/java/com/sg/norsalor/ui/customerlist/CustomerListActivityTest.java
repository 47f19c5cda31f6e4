package com.sg.norsalor.ui.customerlist;

import static testing.Receive.input;
import static testing.Receive.receive;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.sg.norsalor.R;
import com.sg.norsalor.ui.container.delivery.DeliveryLanriMexActivity;
import com.sg.norsalor.ui.container.returndoc.ReturnLanriMexActivity;
import com.sg.norsalor.ui.mainmenu.MainMenuActivity;
import com.sg.norsalor.ui.salesdoceditor.order.OrderActivity;
import com.sg.norsalor.ui.salesdoceditor.ri.ReturnInvoiceActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import app.model2.Customer2;
import app.sales.ServiceLocator;
import app.sync2.NoneParentCustomerProcessor;
import app.ui.helpers.UiHelper;
import app.sync4.UserDataProcessor;
import stubs.server.CompanyServer;
import testing.HotSale;
import testing.LogIn;
import testing.LoggedIn;
import testing.PhoneScreen;
import testing.ProcessState;

/** Picking a customer for a document: the main menu's document items open the customer list, whose pick opens the document's editor. */
@RunWith(RobolectricTestRunner.class)
public class CustomerListActivityTest {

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

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void aCustomerFoundBySearchOpensTheOrderEditorForHim() throws Exception {
        MainMenuActivity menu = LogIn.toMainMenu(server, "visitor1", "secret");
        // The office's customers, as the main menu's receive stores them (seed: Corner Market, City Grocery).
        receive(new UserDataProcessor(app, input()));
        receive(new NoneParentCustomerProcessor(app, input().putExtra("GET_CUSTOMERS_MODE", "1")));

        menu.onOptionsItemSelected(shadowOf(menu).getOptionsMenu().findItem(R.id.menu_new_order));
        Intent toList = shadowOf(menu).getNextStartedActivity();
        CustomerListActivity list = Robolectric.buildActivity(CustomerListActivity.class, toList).setup().get();
        RecyclerView rows = list.findViewById(R.id.rv_customer);
        LoggedIn.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 2);

        ((SearchView) list.findViewById(R.id.search_view)).setQuery("city", false);
        LoggedIn.waitFor(() -> rows.getAdapter().getItemCount() == 1 && rows.getChildCount() == 1);
        // drawn at a phone's size, the row (its container) is tapped where it shows
        PhoneScreen.layOut(list);
        PhoneScreen.tap(rows.getChildAt(0).findViewById(R.id.container));

        Intent toEditor = shadowOf(list).getNextStartedActivity();
        assertEquals(OrderActivity.class.getName(), toEditor.getComponent().getClassName());
        assertEquals("City Grocery", ((Customer2) toEditor.getSerializableExtra("CUSTOMER_DATA")).getName());
    }

    @Test
    public void aHotSaleWithoutACurrentTourIsRefusedAndTheListComesBack() throws Exception {
        MainMenuActivity menu = LogIn.toMainMenu(server, "visitor1", "secret");
        receive(new UserDataProcessor(app, input()));
        receive(new NoneParentCustomerProcessor(app, input().putExtra("GET_CUSTOMERS_MODE", "1")));

        UiHelper.openCustomerList(menu, 3);
        CustomerListActivity list = Robolectric.buildActivity(CustomerListActivity.class,
                shadowOf(menu).getNextStartedActivity()).setup().get();
        RecyclerView rows = list.findViewById(R.id.rv_customer);
        LoggedIn.waitFor(() -> rows.getChildCount() == 2);
        rows.getChildAt(0).findViewById(R.id.container).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // No tour is open: the hot sale is not available, and no editor opens.
        assertNull(shadowOf(list).getNextStartedActivity());
        assertNull(list.getSupportFragmentManager().findFragmentByTag("customers"));
        android.app.AlertDialog refusal = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(list.getString(2131887970), shadowOf(refusal).getMessage().toString());
        refusal.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(list.getSupportFragmentManager().findFragmentByTag("customers"));
    }

    @Test
    public void onTheStartedTourEachMenuDocumentOpensItsEditorForThePickedCustomer() throws Exception {
        MainMenuActivity menu = LoggedIn.mainMenu(server, "visitor1", "secret");
        HotSale.prepare(server, menu);

        assertPickOpens(menu, R.id.menu_new_return_invoice, ReturnInvoiceActivity.class);
        assertPickOpens(menu, R.id.menu_container_delivery, DeliveryLanriMexActivity.class);
        assertPickOpens(menu, R.id.menu_container_return, ReturnLanriMexActivity.class);
        assertPickOpens(menu, R.id.menu_team_customers, OrderActivity.class); // the team list (TourCustomerListActivity)
    }

    /** The menu item opens its customer list; its first customer picked opens the editor for him. */
    private static void assertPickOpens(MainMenuActivity menu, int item, Class<?> editor) throws Exception {
        menu.onOptionsItemSelected(shadowOf(menu).getOptionsMenu().findItem(item));
        Intent toList = shadowOf(menu).getNextStartedActivity();
        CustomerListActivity list = Robolectric.buildActivity(Class.forName(toList.getComponent().getClassName())
                .asSubclass(CustomerListActivity.class), toList).setup().get();
        RecyclerView rows = list.findViewById(R.id.rv_customer);
        LoggedIn.waitFor(() -> rows.getChildCount() == 2);
        rows.getChildAt(0).findViewById(R.id.container).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent toEditor = shadowOf(list).getNextStartedActivity();
        assertEquals(editor.getName(), toEditor.getComponent().getClassName());
        assertEquals("Corner Market", ((Customer2) toEditor.getSerializableExtra("CUSTOMER_DATA")).getName());
    }

    /**
     * collector1's tour received from the main menu (Corner Market's latest invoices through his account's details),
     * started and sent from its screen; then the menu's Receive basic data, Receive customers and tour item receive his
     * next tour (the stand-in's tour held under new keys, not finished), started: Manual receipts, Corner Market opens
     * INV-7001's receipt, saved as on his first tour, his customers having kept their brokers through the send.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void afterTheToursSendTheCollectorTakesAReceiptOnHisNextTour() throws Exception {
        MainMenuActivity menu = testing.ContainerDocument.withLatestInvoices(server, "collector1");
        testing.TourScreen.send(testing.TourScreen.startedFromMenu(menu), server);

        com.google.gson.JsonObject next = server.held("tour").getAsJsonObject();
        next.addProperty("id", 502);
        next.addProperty("code", "T-502");
        next.add("finishDate", com.google.gson.JsonNull.INSTANCE);
        next.getAsJsonArray("items").get(0).getAsJsonObject().addProperty("id", 611);
        testing.MenuReceive requests = new testing.MenuReceive();
        try {
            requests.click(menu, 2131362783); // Receive basic data
            requests.click(menu, 2131362785); // Receive customers
            requests.click(menu, R.id.menu_tour);
        } finally {
            requests.stop();
        }
        testing.TourScreen.startedFromMenu(menu);
        assertEquals(ServiceLocator.getDocumentService().findDocumentHeaderById(502L).getId(),
                ServiceLocator.getDocumentService().getCurrentTourId()); // the next tour is the one started
        CustomerListActivity list = presence.PresenceDurationsTest.receiptsOf(menu, "Corner Market");
        Intent toReceipts = shadowOf(list).getNextStartedActivity();
        assertNotNull("refused: " + (ShadowAlertDialog.getLatestAlertDialog() == null ? null
                : shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()), toReceipts);
        com.sg.norsalor.ui.receipt.LatestInvoiceReceiptActivity receipt = presence.PresenceDurationsTest.latestInvoiceReceipt(toReceipts);
        testing.CashItem.enter(receipt, "130000");
        shadowOf(receipt).clickMenuItem(R.id.save);
        shadowOf(Looper.getMainLooper()).idle();
        try (android.database.Cursor saved = new transaction.TransactionManager().getSession().rawQuery2("select count(*) from TBL_DM_RECEIPT r"
                + " join TBL_DM_LATEST_INVOICES_INFO i on r.FK_LATEST_INVOICE = i._id where i.SRV_PK = 7001", null)) {
            saved.moveToFirst();
            assertEquals(1, saved.getInt(0)); // INV-7001's receipt, saved
        }
    }
}
