package com.sg.norsalor.ui.salesdoceditor.cndi;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.test.core.app.ApplicationProvider;

import com.sg.norsalor.common.MyApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.CompanyServer;
import testing.LoggedIn;
import testing.ProcessState;
import testing.VisitDocument;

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
        server = VisitDocument.serverWith("salesAssignments", VisitDocument.threeOfProduct301("\"id\": \"811\", \"number\": \"SA-811\", \"account\": {\"id\": 1},"));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void theVisitsReceivedAssignmentOpensAsAColdInvoiceAndIsSent() throws Exception {
        // the seed's distribution agent opens the visit's document from the visit's page
        Intent started = VisitDocument.openFromVisit(server, app);
        ColdNonDefinitiveSalesInvoiceActivity editor = VisitDocument.editor(ColdNonDefinitiveSalesInvoiceActivity.class, started);
        // titled by its header
        assertEquals("Non-definitive invoice", ((android.widget.TextView) editor.findViewById(com.sg.norsalor.R.id.toolbar).findViewById(com.sg.norsalor.R.id.tvTitle)).getText().toString());

        // Send: the editor saves the invoice, then places it; the server prices its line (3 x 25,000) and holds it.
        VisitDocument.sendForPrice(server, editor, "placeColdNonDefinitiveInvoice");
        // and stored as the server priced it, in place of the invoice the editor saved (one invoice for the assignment)
        String priced = "select PRICE from TBL_DM_COLD_NON_DEFINITIVE_INVOICE where IS_CALCULATED = 1";
        SupportSQLiteDatabase db = ((MyApp) app).getDatabase().getOpenHelper().getReadableDatabase();
        LoggedIn.waitFor(() -> { try (Cursor c = db.query(priced)) { return c.getCount() > 0; } });
        try (Cursor stored = db.query(priced)) {
            assertEquals(1, stored.getCount());
            stored.moveToFirst();
            assertEquals(75000.0, stored.getDouble(0), 0.001);
        }
    }
}
