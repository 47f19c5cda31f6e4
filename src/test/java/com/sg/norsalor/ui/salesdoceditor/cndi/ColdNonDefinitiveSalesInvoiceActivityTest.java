package com.sg.norsalor.ui.salesdoceditor.cndi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static testing.Receive.input;
import static testing.Receive.receive;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.sg.norsalor.R;
import com.sg.norsalor.ui.tour.touritem.TourItemListFragment;
import com.sg.norsalor.ui.tour.touritem.TourItemOperationActivity;

import app.model2.ServiceOrder;
import app.sales.ServiceLocator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.CompanyServer;
import testing.LoggedIn;
import testing.ProcessState;

/**
 * A sales assignment the server made for a visit: received with the tour, listed on the visit's page, opened
 * from it as a cold non-definitive invoice in its editor with the assignment's line and sent from there.
 */
@RunWith(RobolectricTestRunner.class)
public class ColdNonDefinitiveSalesInvoiceActivityTest {

    private final Application app = ApplicationProvider.getApplicationContext();
    private CompanyServer server;

    @Before
    public void startServer() throws Exception {
        ProcessState.reset();
        // the seed's tour, its visit carrying a sales assignment the server made for it (3 x product 301)
        com.google.gson.JsonObject seed;
        try (java.io.Reader in = java.nio.file.Files.newBufferedReader(java.nio.file.Paths.get("stubs/server/seed.json"))) {
            seed = com.google.gson.JsonParser.parseReader(in).getAsJsonObject();
        }
        seed.getAsJsonObject("data").getAsJsonObject("tour").getAsJsonArray("items").get(0).getAsJsonObject()
                .add("salesAssignments", com.google.gson.JsonParser.parseString("[{\"id\": \"811\", \"number\": \"SA-811\", \"account\": {\"id\": 1},"
                        + " \"customerId\": 101, \"addressId\": 201, \"date\": \"/Date(1765000000000+0000)/\", \"currencyId\": 1,"
                        + " \"salesOfficeId\": 1, \"salesTypeId\": 1, \"payerType\": 1, \"tourItemId\": 601, \"plantId\": 1,"
                        + " \"storeId\": 1, \"price\": \"0\", \"netPrice\": \"0\", \"salesEmployeeName\": \"Visitor One\","
                        + " \"items\": [{\"productId\": 301, \"unitId\": 1, \"quantity\": \"3\", \"type\": 1, \"index\": 1}]}]"));
        java.io.File file = java.io.File.createTempFile("seed", ".json");
        file.deleteOnExit();
        java.nio.file.Files.write(file.toPath(), seed.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
        server = CompanyServer.start(file);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void theVisitsReceivedAssignmentOpensAsAColdInvoiceAndIsSent() throws Exception {
        // the seed's distribution agent, who delivers cold invoices
        LoggedIn.mainMenu(server, "distributor1", "secret");
        receive(new app.sync2.NoneParentCustomerProcessor(app, input().putExtra("GET_CUSTOMERS_MODE", "1")));
        receive(new app.sync2.PayerTypeProcessor(app, input()));
        receive(new app.sync2.PlantProcessor(app, input()));
        receive(new app.sync2.SalesTypeProcessor(app, input()));
        receive(new app.sync2.CurrencyProcessor(app, input()));
        receive(new app.sync2.MeasurementUnitProcessor(app, input()));
        receive(new app.sync3.ProductsProcessor(app, input()));
        receive(new app.sync3.ProductPricesProcessor(app, input()));
        receive(new app.tour2.TourProcessor(app, input()));
        Long tourId = ServiceLocator.getDocumentService().getCurrentTourId();
        ServiceOrder item = ServiceLocator.getDocumentService().listServiceOrders(tourId, false, false).get(0);
        TourItemOperationActivity visit = Robolectric.buildActivity(TourItemOperationActivity.class,
                new Intent(app, TourItemOperationActivity.class).putExtra("TOUR_ITEM_ID", item.getId())
                        .putExtra("TOUR_STATUS_DATA", ServiceLocator.getDocumentService().getActiveTour())).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TourItemListFragment list = null;
        for (Fragment f : visit.getSupportFragmentManager().getFragments()) {
            if (f instanceof TourItemListFragment) list = (TourItemListFragment) f;
        }
        RecyclerView rows = list.getView().findViewById(R.id.tour_item_list);
        assertEquals(1, rows.getAdapter().getItemCount());

        list.onDetail(0);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(visit).getNextStartedActivity();
        assertEquals(ColdNonDefinitiveSalesInvoiceActivity.class.getName(), started.getComponent().getClassName());
        ColdNonDefinitiveSalesInvoiceActivity editor = Robolectric.buildActivity(ColdNonDefinitiveSalesInvoiceActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, editor.getDocument().getDrataNoItems().size());
        assertEquals(3.0, editor.getDocument().getDrataNoItems().get(0).getQuantity(), 0.001);

        // Send: the editor saves the invoice, then places it; the server prices its line (3 x 25,000) and holds it.
        shadowOf(editor).clickMenuItem(R.id.send);
        LoggedIn.waitFor(() -> !server.received("placeColdNonDefinitiveInvoice").isEmpty());
        com.google.gson.JsonObject held = server.received("placeColdNonDefinitiveInvoice").get(0).getAsJsonObject();
        assertEquals(101L, held.get("customerId").getAsLong());
        assertEquals(301L, held.getAsJsonArray("items").get(0).getAsJsonObject().get("productId").getAsLong());
        assertEquals(75000.0, held.get("price").getAsDouble(), 0.001);
    }
}
