package com.sg.norsalor.ui.report.payment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Spinner;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sg.norsalor.R;
import com.sg.norsalor.ui.mainmenu.MainMenuActivity;
import com.sg.norsalor.ui.salesdoceditor.ri.ReturnInvoiceActivity;
import com.sg.norsalor.ui.tour.TourActivity;
import com.sg.norsalor.ui.tour.touritem.TourItemOperationActivity;
import com.sg.norsalor.ui.tour.touritem.TourItemReturnFragment;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.model2.Customer2;
import app.model2.Document3;
import app.model2.DocumentItem;
import app.model2.ReturnInvoiceData;
import app.sales.ServiceLocator;
import app.service.StockService;
import stubs.server.CompanyServer;
import testing.ItemDialog;
import testing.LoggedIn;
import testing.ProcessState;
import testing.MenuReceive;
import testing.PhoneScreen;
import testing.ReportsMenu;
import testing.TourScreen;

/** The payments-per-type report, opened from the reports menu, counts and totals the payments saved for a return invoice on the tour. */
@RunWith(RobolectricTestRunner.class)
public class PaymentReportPerPaymentTypeActivityTest {

    private CompanyServer server;
    private MainMenuActivity menu;

    @Before
    public void logInAndReceive() throws Exception {
        ProcessState.reset();
        server = CompanyServer.start();
        // the tour's visit (customer 101) also takes returns; the tour and the products' stock received from the main
        // menu, the tour started there
        server.held("tour").getAsJsonObject().getAsJsonArray("items").get(0).getAsJsonObject().addProperty("hasReturn", true);
        menu = TourScreen.receiveFromMenu(server, "visitor1");
        MenuReceive requests = new MenuReceive();
        try {
            requests.click(menu, 2131362786); // Receive products' inventory
        } finally {
            requests.stop();
        }
        tour = TourScreen.startedFromMenu(menu);
    }

    private TourActivity tour;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void theReportCountsAndTotalsThePaymentsPerType() throws Exception {
        Customer2 customer = ServiceLocator.getAttachmentService().getCustomerBySrvPk(101L, false);
        Long returnInvoice = returnInvoice(customer);
        payment(customer, returnInvoice, "120000");
        payment(customer, returnInvoice, "20000", "10000");

        PaymentReportPerPaymentTypeActivity report = Robolectric.buildActivity(PaymentReportPerPaymentTypeActivity.class,
                ReportsMenu.open(menu, menu.getString(R.string.report_shortage_title))).setup().get();
        TextView items = report.findViewById(R.id.report_invoices_route_count);
        LoggedIn.waitFor(() -> items.getText().length() > 0);

        assertEquals("3", items.getText().toString());
        assertEquals("150,000", ((TextView) report.findViewById(R.id.invoices_total_amount)).getText().toString());
        // the row of the type the three items carry
        RecyclerView list = report.findViewById(R.id.report_list);
        View row = ReportsMenu.row(list, R.id.payment_name_val, report.getString(R.string.type_collection_document));
        assertEquals("3", ((TextView) row.findViewById(R.id.payment_count_val)).getText().toString());
        assertEquals(150000.0, Double.parseDouble(((TextView) row.findViewById(R.id.total_payments_val)).getText().toString()), 0.001);
        // drawn at a phone's size: the row the list lays out lies in the window with its values, beside the totals
        PhoneScreen.layOut(report);
        View drawn = list.getChildAt(0);
        PhoneScreen.assertShown(report.findViewById(R.id.startDateTxt), report.findViewById(R.id.payment_type_text), drawn,
                items, report.findViewById(R.id.invoices_total_amount));
        assertEquals(report.getString(R.string.type_collection_document),
                ((TextView) drawn.findViewById(R.id.payment_name_val)).getText().toString());
        assertEquals("3", ((TextView) drawn.findViewById(R.id.payment_count_val)).getText().toString());
    }

    /** The item count for the report filter's choice: the tour's three, none outside any tour, none for another tour. */
    @Test
    public void theCountFollowsTheFiltersTourChoice() throws Exception {
        Customer2 customer = ServiceLocator.getAttachmentService().getCustomerBySrvPk(101L, false);
        Long returnInvoice = returnInvoice(customer);
        payment(customer, returnInvoice, "120000");
        payment(customer, returnInvoice, "20000", "10000");
        java.util.Date from = new java.util.Date(0), to = new java.util.Date(System.currentTimeMillis() + 60000);
        app.invoice.filter.InvoiceFilter filter = new app.invoice.filter.InvoiceFilter();
        filter.setMode(2);
        assertEquals(0, ServiceLocator.getOrderService().countSales(filter, from, to));
        // the report filter's tours: the received one, and one that is not a tour
        app.model2.Party received = ServiceLocator.getDocumentService().listDocumentHeadersBetween(
                app.util.SessionManager.getInstance().getCurrentUserSalesOfficeId(), from, to).get(0);
        app.model2.Party another = new app.model2.Party();
        another.setFirstId(received.getId() + 1);
        filter.setMode(3);
        filter.setCustomer(received);
        assertEquals(3, ServiceLocator.getOrderService().countSales(filter, from, to));
        filter.setCustomer(another);
        assertEquals(0, ServiceLocator.getOrderService().countSales(filter, from, to));
    }

    /**
     * A return invoice of two bottles of water made in the editor that the visit's return page opens (its add button)
     * and sent (stored first); its local id.
     */
    private Long returnInvoice(Customer2 customer) throws Exception {
        TourItemOperationActivity visit = TourScreen.openVisit(tour);
        for (androidx.fragment.app.Fragment f : visit.getSupportFragmentManager().getFragments())
            if (f instanceof TourItemReturnFragment) f.getView().findViewById(R.id.add_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent open = shadowOf(visit).getNextStartedActivity();
        assertEquals(customer.getId(), ((Customer2) open.getSerializableExtra("CUSTOMER_DATA")).getId());
        ReturnInvoiceActivity editor = Robolectric.buildActivity(ReturnInvoiceActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        androidx.fragment.app.DialogFragment item = ItemDialog.lineOfWater(editor, "DrataNoItemDialog", "2");
        ((Spinner) item.getView().findViewById(R.id.spinner_return_reason)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        item.getView().findViewById(R.id.save_and_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((Spinner) editor.findViewById(R.id.sales_document_header_sales_type)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(editor).clickMenuItem(R.id.send);
        LoggedIn.waitFor(() -> !server.received("placeReturnInvoice").isEmpty());
        return editor.getDocument().getId();
    }

    /** A payment of these amounts (payment item type "1") for the return invoice, under the customer's visit on the received tour, saved as PaymentActivity saves it. */
    private static void payment(Customer2 customer, Long returnInvoice, String... amounts) throws Exception {
        StockService lookups = ServiceLocator.getStockService();
        Document3 payment = new Document3();
        payment.setStatus(customer);
        payment.setKind(lookups.findAddress("SENDING_PAYMENT_TYPE", "1"));
        payment.setCreateDate(new java.util.Date());
        payment.setContact(ServiceLocator.getDocumentService().findActivity(customer, null, lookups.findAddress("ACTIVITY_TYPE", "4")));
        payment.setBillingAddress(lookups.findAddress("PAYMENT_STATUS_TYPE", "1"));
        ReturnInvoiceData invoice = new ReturnInvoiceData();
        invoice.setId(returnInvoice);
        payment.setBranch(invoice);
        ArrayList<DocumentItem> items = new ArrayList<>();
        for (String amount : amounts) {
            DocumentItem cash = new DocumentItem();
            cash.setProduct(lookups.findAddress("PAYMENT_ITEM_TYPE", "1"));
            cash.setCode(amount);
            items.add(cash);
        }
        payment.setItems(items);
        ServiceLocator.getOrderService().savePayment(payment);
    }
}
