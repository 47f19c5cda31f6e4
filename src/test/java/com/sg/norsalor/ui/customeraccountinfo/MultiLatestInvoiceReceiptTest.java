package com.sg.norsalor.ui.customeraccountinfo;

import static testing.Receive.input;
import static testing.Receive.receive;
import static testing.Receive.receiveForReturns;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sg.norsalor.R;
import com.sg.norsalor.ui.receipt.DetailedReceiptItemListActivity;
import com.sg.norsalor.ui.receipt.LatestInvoiceReceiptActivity;
import com.sg.norsalor.ui.receipt.MultiLatestInvoiceReceiptActivity;
import com.sg.norsalor.ui.receipt.ReceiptItemListFragment;

import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import app.model2.Customer2;
import app.sales.ServiceLocator;
import stubs.server.CompanyServer;
import testing.CashItem;
import testing.LoggedIn;
import testing.ProcessState;
import transaction.TransactionManager;

/**
 * Two of the customer's latest invoices selected on the account's invoice list (long press) and settled together:
 * the multi-invoice receipt opens, one cash item is spread over the invoices (the smaller one first, as the seed's
 * priority settings say), stored as one receipt per invoice and both held by the server stand-in after sending; the
 * receipt items list's row opens its detail, whose row opens the receipt's screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class MultiLatestInvoiceReceiptTest {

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

    private static int invoiceCount(Customer2 customer) {
        try {
            return ServiceLocator.getCustomerRepository().listCustomerInvoices(customer.getId(), true).size();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void aCashItemOverTwoSelectedInvoicesIsStoredAsTwoReceiptsAndHeld() throws Exception {
        LoggedIn.mainMenu(server, "visitor1", "secret");
        // the customers, products and payer types the account's invoices are received with; the priority settings
        receiveForReturns(app);
        receive(new app.sync2.SettingSyncTask(app, input()));
        receive(new app.sync2.BankProcessor(app, input()));
        receive(new app.tour2.TourProcessor(app, input()));
        // a second unsettled invoice of the customer on the server, beside the seed's INV-7001 (400000)
        JsonArray held = server.held("customerLastInvoices").getAsJsonArray();
        JsonObject second = held.get(0).getAsJsonObject().deepCopy();
        second.addProperty("id", 7002);
        second.addProperty("number", "INV-7002");
        second.addProperty("netPrice", 300000);
        second.addProperty("receivableAmount", 300000);
        second.getAsJsonArray("items").get(0).getAsJsonObject().addProperty("id", 70021);
        held.add(second);
        Customer2 customer = ServiceLocator.getAttachmentService().getCustomerBySrvPk(101L, false);

        CustomerAccountActivity account = Robolectric.buildActivity(CustomerAccountActivity.class,
                new Intent(app, CustomerAccountActivity.class).putExtra("CUSTOMER_DATA", customer)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        account.findViewById(R.id.customer_account_summary_info_show_account_details_button).performClick();
        LoggedIn.waitFor(() -> invoiceCount(customer) == 2);
        account.findViewById(R.id.number_of_page_layout).performClick();
        RecyclerView rows = account.findViewById(R.id.receiptlist_recyclerView);
        // the rows as laid out after each (re)load: the list reloads, a selection redraws it
        java.util.function.BooleanSupplier laidOut = () -> rows.getChildCount() == 2
                && rows.getChildAdapterPosition(rows.getChildAt(0)) == 0 && rows.getChildAdapterPosition(rows.getChildAt(1)) == 1;
        LoggedIn.waitFor(laidOut);
        rows.getChildAt(0).performLongClick();
        LoggedIn.waitFor(laidOut);
        rows.getChildAt(1).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        LatestInvoicesListFragment list = null;
        for (Fragment f : account.getSupportFragmentManager().getFragments())
            if (f instanceof LatestInvoicesListFragment) list = (LatestInvoicesListFragment) f;
        list.createMultiChoiceListener().onActionItemClicked(null, new RoboMenuItem(R.id.menu_settle));

        Intent opened = shadowOf(account).getNextStartedActivity();
        assertEquals(MultiLatestInvoiceReceiptActivity.class.getName(), opened.getComponent().getClassName());
        MultiLatestInvoiceReceiptActivity screen = Robolectric.buildActivity(MultiLatestInvoiceReceiptActivity.class,
                opened).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        CashItem.enter(screen, "500000");
        shadowOf(screen).clickMenuItem(R.id.send);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        LoggedIn.waitFor(() -> server.received("submitReceipt").size() == 2);

        // one receipt per invoice, under the visit's receipt activity
        try (Cursor c = new TransactionManager().getSession().rawQuery2("select count(distinct FK_LATEST_INVOICE) from"
                + " TBL_DM_RECEIPT where FK_LATEST_INVOICE is not null and FK_TIAC is not null", null)) {
            c.moveToFirst();
            assertEquals(2, c.getInt(0));
        }
        Set<Double> amounts = new HashSet<>();
        for (com.google.gson.JsonElement receipt : server.received("submitReceipt"))
            amounts.add(receipt.getAsJsonObject().getAsJsonArray("items").get(0).getAsJsonObject().get("amount").getAsDouble());
        assertEquals(Set.of(300000.0, 200000.0), amounts);
        Set<String> invoices = new HashSet<>(); // the invoices' server keys
        for (com.google.gson.JsonElement receipt : server.received("submitReceipt"))
            invoices.add(receipt.getAsJsonObject().get("serverInvoiceId").getAsString() + "@" + receipt.getAsJsonObject().get("tourId"));
        assertEquals(Set.of("7001@501", "7002@501"), invoices);

        // the receipt items list (no opener in the first commit: hosted on its own): the two shares of the one cash
        // item stand as the one item entered
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ReceiptItemListFragment items = new ReceiptItemListFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, items).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((RecyclerView) items.getView().findViewById(R.id.list)).getAdapter().getItemCount());
        assertEquals("500,000", ((TextView) items.getView().findViewById(R.id.receipt_items_total_text)).getText().toString());

        // the item's detail (DetailedReceiptItemListActivity, opened from the item's row): the customer's cash items of
        // the period; a row opens its receipt's screen (a latest invoice's, by the receipt's id)
        RecyclerView itemRows = items.getView().findViewById(R.id.list);
        itemRows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        itemRows.layout(0, 0, 1080, 1920);
        itemRows.getChildAt(0).performClick();
        Intent detail = shadowOf(host).getNextStartedActivity();
        assertEquals(DetailedReceiptItemListActivity.class.getName(), detail.getComponent().getClassName());
        DetailedReceiptItemListActivity details = Robolectric.buildActivity(DetailedReceiptItemListActivity.class, detail).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("500,000", ((TextView) details.findViewById(R.id.itemsSumTextView)).getText().toString());
        ListView detailRows = details.findViewById(R.id.receiptItemsListView);
        detailRows.performItemClick(null, 0, 0);
        Intent receiptScreen = shadowOf(details).getNextStartedActivity();
        assertEquals(LatestInvoiceReceiptActivity.class.getName(), receiptScreen.getComponent().getClassName());
    }
}
