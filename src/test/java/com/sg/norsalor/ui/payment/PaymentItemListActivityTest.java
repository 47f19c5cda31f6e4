package com.sg.norsalor.ui.payment;

import static testing.Receive.input;
import static testing.Receive.receive;
import static testing.Receive.receiveCustomers;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sg.norsalor.R;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.model2.Customer2;
import app.model2.Document3;
import app.model2.DocumentItem;
import app.model2.ReturnInvoiceData;
import app.sales.ServiceLocator;
import app.service.StockService;
import stubs.server.CompanyServer;
import testing.LoggedIn;
import testing.ProcessState;
import transaction.TransactionManager;

/**
 * The payment items list, opened from the main menu's "Payments" (shown to a collector), lists the cash paid back on a
 * return invoice of the customer's visit, with its count and total.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentItemListActivityTest {

    private CompanyServer server;
    private com.sg.norsalor.ui.mainmenu.MainMenuActivity menu;

    @Before
    public void logInAndReceive() throws Exception {
        ProcessState.reset();
        server = CompanyServer.start();
        menu = LoggedIn.mainMenu(server, "collector1", "secret");
        android.content.Context app = RuntimeEnvironment.getApplication();
        receiveCustomers(app);
        receive(new app.tour2.TourProcessor(app, input()));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void aReturnInvoicesCashPaymentIsListedWithItsTotal() throws Exception {
        StockService lookups = ServiceLocator.getStockService();
        Customer2 customer = ServiceLocator.getAttachmentService().getCustomerBySrvPk(101L, false);
        ContentValues row = new ContentValues();
        row.put("FK_CSMR", customer.getId());
        ReturnInvoiceData invoice = new ReturnInvoiceData();
        invoice.setId(new TransactionManager().getSession().insertRow("TBL_DM_RETURN_INVOICE", null, row));
        // as PaymentActivity saves a payment for the return invoice under the customer's visit
        Document3 payment = new Document3();
        payment.setStatus(customer);
        payment.setKind(lookups.findAddress("SENDING_PAYMENT_TYPE", "1"));
        payment.setCreateDate(new java.util.Date());
        payment.setContact(ServiceLocator.getDocumentService().findActivity(customer, null, lookups.findAddress("ACTIVITY_TYPE", "4")));
        payment.setBillingAddress(lookups.findAddress("PAYMENT_STATUS_TYPE", "1"));
        payment.setBranch(invoice);
        // the return invoice's currency (ReturnInvoicePaymentActivity.loadData)
        payment.setCurrency(lookups.getOrder(1L));
        DocumentItem cash = new DocumentItem();
        cash.setProduct(lookups.findAddress("PAYMENT_ITEM_TYPE", "1"));
        cash.setCode("120000");
        payment.setItems(new ArrayList<>(Collections.singletonList(cash)));
        // a location stored before: the new payment links that row and stores no other
        app.model2.LocationRecord place = new app.model2.LocationRecord();
        place.setLatitude(35.7);
        place.setLongitude(51.4);
        Long placeId = new app.location4.LocationDao(new TransactionManager().getSession()).create(place);
        payment.setPaymentTerm(place);
        ServiceLocator.getOrderService().savePayment(payment);
        assertEquals(placeId, place.getId());

        android.view.MenuItem payments = shadowOf(menu).getOptionsMenu().findItem(R.id.menu_payments);
        org.junit.Assert.assertTrue(payments.isVisible());
        menu.onOptionsItemSelected(payments);
        Intent opened = shadowOf(menu).getNextStartedActivity();
        assertEquals(PaymentItemListActivity.class.getName(), opened.getComponent().getClassName());
        PaymentItemListActivity list = Robolectric.buildActivity(PaymentItemListActivity.class, opened).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView rows = list.findViewById(R.id.recycler_view);
        assertEquals(1, rows.getAdapter().getItemCount());
        // drawn at a phone's size (320x1200 px), its row shows
        View decor = list.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 320, 1200);
        org.junit.Assert.assertTrue(rows.getChildCount() == 1 && rows.getChildAt(0).getHeight() > 0);
        // each filter and value under its label
        String shown = testing.MenuReceive.texts(decor), start = ((TextView) list.findViewById(R.id.startDateTxt)).getText().toString();
        org.junit.Assert.assertTrue(shown, shown.contains("Tour\nAll\nCustomer\nAll\n") && shown.contains("Number of payments\n1\nGrand total\n120,000\nFrom date\n"
                + start + "\nTo date\n" + ((TextView) list.findViewById(R.id.endDateTxt)).getText() + "\n"));
        assertEquals("1", ((TextView) list.findViewById(R.id.count)).getText().toString());
        assertEquals("120,000", ((TextView) list.findViewById(R.id.sale_amount)).getText().toString());
        android.widget.Spinner customers = list.findViewById(R.id.customer_spinner); // its filter's last choice
        assertEquals("Without customer", customers.getAdapter().getItem(customers.getCount() - 1));
        // the layout's cash button is the payment screen's: not shown here; the date range's buttons show an image and their word
        org.junit.Assert.assertFalse(list.findViewById(R.id.done_button).isShown());
        android.widget.ImageButton later = list.findViewById(R.id.previousButton), earlier = list.findViewById(R.id.nextButton);
        org.junit.Assert.assertNotNull(later.getDrawable());
        assertEquals("Later dates", later.getContentDescription());
        org.junit.Assert.assertNotNull(earlier.getDrawable());
        assertEquals("Earlier dates", earlier.getContentDescription());
        // of two shapes: each points its way
        org.junit.Assert.assertNotEquals(shadowOf(later.getDrawable()).getCreatedFromResId(), shadowOf(earlier.getDrawable()).getCreatedFromResId());
    }

    /** A stored payment given its return invoice's currency and saved again stores that currency. */
    @Test
    public void aSavedPaymentsChangedCurrencyIsStored() throws Exception {
        StockService lookups = ServiceLocator.getStockService();
        Customer2 customer = ServiceLocator.getAttachmentService().getCustomerBySrvPk(101L, false);
        ContentValues row = new ContentValues();
        row.put("FK_CSMR", customer.getId());
        ReturnInvoiceData invoice = new ReturnInvoiceData();
        invoice.setId(new TransactionManager().getSession().insertRow("TBL_DM_RETURN_INVOICE", null, row));
        Document3 payment = new Document3();
        payment.setStatus(customer);
        payment.setKind(lookups.findAddress("SENDING_PAYMENT_TYPE", "1"));
        payment.setBillingAddress(lookups.findAddress("PAYMENT_STATUS_TYPE", "1"));
        payment.setBranch(invoice);
        ServiceLocator.getOrderService().savePayment(payment);
        // as ReturnInvoicePaymentActivity.loadData sets the stored payment's currency before it is saved again
        payment.setOwner(lookups.getOrder(1L));
        ServiceLocator.getOrderService().savePayment(payment);
        try (android.database.Cursor stored = new TransactionManager().getSession().rawQuery2(
                "select FK_CURRENCY from TBL_DM_PAYMENT where _id = " + payment.getId(), null)) {
            org.junit.Assert.assertTrue(stored.moveToFirst() && !stored.isNull(0));
            assertEquals(lookups.getOrder(1L).getId().longValue(), stored.getLong(0));
        }
    }
}
