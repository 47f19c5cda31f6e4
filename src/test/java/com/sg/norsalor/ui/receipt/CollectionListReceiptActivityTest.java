package com.sg.norsalor.ui.receipt;

import static testing.Receive.input;
import static testing.Receive.receive;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;
import com.sg.norsalor.R;

import java.math.BigDecimal;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import app.collection.CollectionListItemDao;
import app.model2.Customer2;
import app.model2.InvoiceSummary2;
import app.receipt.ReceiptCalculator;
import app.sales.ServiceLocator;
import stubs.server.CompanyServer;
import testing.LoggedIn;
import testing.ProcessState;
import transaction.TransactionManager;

/**
 * A receipt against a collection-list item of the customer's tour visit, opened as the automatic receipt screen
 * opens it (SALES_INVOICE_DATA, CUSTOMER_DATA, IS_FROM_TOUR, SETTLEMENT_DATE, TOUR_ITEM_ID): the item's invoice and
 * payment agreement are shown, a cash item is entered and the receipt is sent: stored against the item under the
 * visit's receipt activity, held by the server stand-in, and the screen closes with RESULT_OK for its list.
 */
@RunWith(RobolectricTestRunner.class)
public class CollectionListReceiptActivityTest {

    private CompanyServer server;

    @Before
    public void logInAndReceive() throws Exception {
        ProcessState.reset();
        server = CompanyServer.start();
        LoggedIn.mainMenu(server, "visitor1", "secret");
        android.content.Context app = RuntimeEnvironment.getApplication();
        receive(new app.sync4.UserDataProcessor(app, input()));
        receive(new app.sync2.NoneParentCustomerProcessor(app, input().putExtra("GET_CUSTOMERS_MODE", "1")));
        receive(new app.sync2.CurrencyProcessor(app, input()));
        receive(new app.sync2.PaymentAgreementProcessor(app, input()));
        receive(new app.tour2.TourProcessor(app, input()));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void aCashReceiptAgainstACollectionListItemIsStoredSentAndHeld() throws Exception {
        Customer2 customer = ServiceLocator.getAttachmentService().getCustomerBySrvPk(101L, false);
        long tourItemId;
        long tourId;
        try (Cursor c = new TransactionManager().getSession().rawQuery2(
                "select _id, FK_TOUR from TBL_DM_TOUR_ITEM where FK_CSMR = ?", new String[]{String.valueOf(customer.getId())})) {
            c.moveToFirst();
            tourItemId = c.getLong(0);
            tourId = c.getLong(1);
        }
        // the visit's collection-list item (invoice INV-9001, 300000 to collect in Rial, payment agreement "Cash")
        InvoiceSummary2 row = new InvoiceSummary2();
        row.setFirstId(9001L);
        row.setProductId(tourId);
        row.setNumber("1");
        row.setWarehouseId(8001L);
        row.setName("INV-9001");
        row.setDate(new Date());
        row.setCount(1L);
        row.setPartnerId(customer.getId());
        row.setBalance(1L);
        row.setTotal(new BigDecimal("300000"));
        CollectionListItemDao items = new CollectionListItemDao(new TransactionManager().getSession());
        items.insert(row);
        InvoiceSummary2 item = items.findBetween(customer.getId(), tourId).get(0);

        Intent open = new Intent(RuntimeEnvironment.getApplication(), CollectionListReceiptActivity.class)
                .putExtra("SALES_INVOICE_DATA", item)
                .putExtra("CUSTOMER_DATA", customer)
                .putExtra("IS_FROM_TOUR", true)
                .putExtra("SETTLEMENT_DATE", ReceiptCalculator.getSettlementDate(item).getTime())
                .putExtra("TOUR_ITEM_ID", tourItemId)
                .putExtra("IS_FROM_AUTO_GROUP_RECEIPT", true);
        CollectionListReceiptActivity screen = Robolectric.buildActivity(CollectionListReceiptActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("INV-9001", ((TextView) screen.findViewById(R.id.paymentTypeTextView)).getText().toString());
        assertEquals("Cash", ((TextView) screen.findViewById(R.id.methodTextView)).getText().toString());

        screen.findViewById(R.id.click_cash).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ReceiptCashItemDialog cash = null;
        for (Fragment f : screen.getFragmentManager().getFragments())
            if (f instanceof ReceiptCashItemDialog) cash = (ReceiptCashItemDialog) f;
        ((TextInputLayout) cash.getView().findViewById(R.id.value)).getEditText().setText("250000");
        cash.getView().findViewById(R.id.save_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        shadowOf(screen).clickMenuItem(R.id.send);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        LoggedIn.waitFor(() -> !server.received("submitReceipt").isEmpty());

        try (Cursor c = new TransactionManager().getSession().rawQuery2(
                "select count(*) from TBL_DM_RECEIPT where FK_COLLECTION_LIST_ITEM = ? and FK_TIAC is not null",
                new String[]{String.valueOf(item.getId())})) {
            c.moveToFirst();
            assertEquals(1, c.getInt(0));
        }
        JsonObject held = server.received("submitReceipt").get(0).getAsJsonObject();
        assertEquals(101L, held.get("customerId").getAsLong());
        assertEquals(250000.0, held.getAsJsonArray("items").get(0).getAsJsonObject().get("amount").getAsDouble(), 0.001);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }
}
