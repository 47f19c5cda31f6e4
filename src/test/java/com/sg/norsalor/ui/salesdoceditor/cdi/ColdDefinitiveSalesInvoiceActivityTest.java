package com.sg.norsalor.ui.salesdoceditor.cdi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Intent;

import androidx.test.core.app.ApplicationProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.sg.norsalor.R;
import com.sg.norsalor.ui.components.DmSpinner;

import stubs.server.CompanyServer;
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
        server = VisitDocument.serverWith("coldDefinitiveInvoices", VisitDocument.threeOfProduct301("\"id\": \"801\", \"number\": \"CDI-801\","));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void theVisitsReceivedInvoiceOpensInItsEditorAndIsSentForItsPrice() throws Exception {
        // the seed's distribution agent opens the visit's document from the visit's page
        Intent started = VisitDocument.openFromVisit(server, app);
        ColdDefinitiveSalesInvoiceActivity editor = VisitDocument.editor(ColdDefinitiveSalesInvoiceActivity.class, started);

        // its header (itemeditor.DrataNoHeaderFragment) lists the plants ('no selection' first), locked
        DmSpinner plants = editor.findViewById(R.id.plants);
        assertEquals(2, plants.getAdapter().getCount());
        assertFalse(plants.isEnabled());

        // Send: the editor saves the invoice, then delivers it; the server prices its line (3 x 25,000) and holds it.
        VisitDocument.sendForPrice(server, editor, "deliverColdDefinitiveInvoice");
    }
}
