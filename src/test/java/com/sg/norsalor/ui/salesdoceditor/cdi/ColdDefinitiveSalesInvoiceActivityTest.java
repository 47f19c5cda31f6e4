package com.sg.norsalor.ui.salesdoceditor.cdi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;


import androidx.test.core.app.ApplicationProvider;

import com.sg.norsalor.R;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.CompanyServer;
import testing.LoggedIn;
import testing.ProcessState;
import testing.VisitDocument;

/**
 * A cold definitive invoice the server made for a visit: received with the tour, listed on the visit's page,
 * opened from it in its editor with its line and sent from there for the server's price.
 */
@RunWith(RobolectricTestRunner.class)
public class ColdDefinitiveSalesInvoiceActivityTest {

    private final Application app = ApplicationProvider.getApplicationContext();
    private CompanyServer server;

    @Before
    public void startServer() throws Exception {
        ProcessState.reset();
        // the seed's tour, its visit carrying a cold definitive invoice the server made for it (3 x product 301)
        server = VisitDocument.serverWith("coldDefinitiveInvoices", "[{\"id\": \"801\", \"number\": \"CDI-801\","
                        + " \"customerId\": 101, \"addressId\": 201, \"date\": \"/Date(1765000000000+0000)/\", \"currencyId\": 1,"
                        + " \"salesOfficeId\": 1, \"salesTypeId\": 1, \"payerType\": 1, \"tourItemId\": 601, \"plantId\": 1,"
                        + " \"storeId\": 1, \"price\": \"0\", \"netPrice\": \"0\", \"salesEmployeeName\": \"Visitor One\","
                        + " \"items\": [{\"productId\": 301, \"unitId\": 1, \"quantity\": \"3\", \"type\": 1, \"index\": 1}]}]");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void theVisitsReceivedInvoiceOpensInItsEditorAndIsSentForItsPrice() throws Exception {
        // the seed's distribution agent opens the visit's document from the visit's page
        Intent started = VisitDocument.openFromVisit(server, app);
        assertEquals(ColdDefinitiveSalesInvoiceActivity.class.getName(), started.getComponent().getClassName());
        ColdDefinitiveSalesInvoiceActivity editor = Robolectric.buildActivity(ColdDefinitiveSalesInvoiceActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, editor.getDocument().getDrataNoItems().size());
        assertEquals(3.0, editor.getDocument().getDrataNoItems().get(0).getQuantity(), 0.001);

        // Send: the editor saves the invoice, then delivers it; the server prices its line (3 x 25,000) and holds it.
        shadowOf(editor).clickMenuItem(R.id.send);
        LoggedIn.waitFor(() -> !server.received("deliverColdDefinitiveInvoice").isEmpty());
        com.google.gson.JsonObject held = server.received("deliverColdDefinitiveInvoice").get(0).getAsJsonObject();
        assertEquals(101L, held.get("customerId").getAsLong());
        assertEquals(301L, held.getAsJsonArray("items").get(0).getAsJsonObject().get("productId").getAsLong());
        assertEquals(75000.0, held.get("price").getAsDouble(), 0.001);
    }
}
