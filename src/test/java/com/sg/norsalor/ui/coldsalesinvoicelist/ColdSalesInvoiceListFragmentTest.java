package com.sg.norsalor.ui.coldsalesinvoicelist;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.sg.norsalor.R;
import com.sg.norsalor.ui.salesdoceditor.cdi.ColdDefinitiveSalesInvoiceActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.CompanyServer;
import testing.ProcessState;
import testing.VisitDocument;

/**
 * The cold invoice list (no opener in the first commit: hosted here on its own) lists the cold definitive invoice
 * received with the tour once delivered from its editor.
 */
@RunWith(RobolectricTestRunner.class)
public class ColdSalesInvoiceListFragmentTest {

    private final Application app = ApplicationProvider.getApplicationContext();
    private CompanyServer server;

    @Before
    public void startServer() throws Exception {
        ProcessState.reset();
        server = VisitDocument.serverWith("coldDefinitiveInvoices", VisitDocument.threeOfProduct301("\"id\": \"801\", \"number\": \"CDI-801\","));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void aDeliveredTourInvoiceIsListed() throws Exception {
        // the visit's invoice, delivered from its editor
        ColdDefinitiveSalesInvoiceActivity editor = VisitDocument.editor(ColdDefinitiveSalesInvoiceActivity.class,
                VisitDocument.openFromVisit(server, app));
        VisitDocument.sendForPrice(server, editor, "deliverColdDefinitiveInvoice");

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new ColdSalesInvoiceListFragment()).commitNow();
        RecyclerView list = host.findViewById(R.id.sales_doc_list_item);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("1", ((TextView) host.findViewById(R.id.sales_doc_list_count)).getText().toString());
    }
}
