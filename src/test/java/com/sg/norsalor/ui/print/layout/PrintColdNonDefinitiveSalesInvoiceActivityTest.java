package com.sg.norsalor.ui.print.layout;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.sg.norsalor.R;
import com.sg.norsalor.ui.salesdoceditor.cndi.ColdNonDefinitiveSalesInvoiceActivity;

import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.printer.PrinterType;
import app.util.DateTimeUtils;
import app.util.SessionManager;
import stubs.server.CompanyServer;
import testing.NetworkPrinter;
import testing.ProcessState;
import testing.VisitDocument;

/** A sales assignment received for a visit, opened from the visit's page as a cold non-definitive invoice in its editor, sent and opened again, prints from its print preview (with what the send priced). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrintColdNonDefinitiveSalesInvoiceActivityTest {

    private final Application app = ApplicationProvider.getApplicationContext();
    private CompanyServer server;

    @Before
    public void start() throws Exception {
        ProcessState.reset();
        server = VisitDocument.serverWith("salesAssignments", VisitDocument.threeOfProduct301("\"id\": \"811\", \"number\": \"SA-811\", \"account\": {\"id\": 1},"));
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void theVisitsAssignmentPrintsFromItsEditor() throws Exception {
        ColdNonDefinitiveSalesInvoiceActivity editor = VisitDocument.editor(ColdNonDefinitiveSalesInvoiceActivity.class,
                VisitDocument.openFromVisit(server, app));
        SessionManager.getInstance().getCurrentUser().setPrinterType(PrinterType.PRINTER_TYPE_P1000.getId());
        VisitDocument.sendForPrice(server, editor, "placeColdNonDefinitiveInvoice");
        shadowOf(Looper.getMainLooper()).idle();
        try (NetworkPrinter printer = new NetworkPrinter(app)) {
            // the sent invoice opens in its editor as the cold invoice list opens it; its menu opens the print preview
            ColdNonDefinitiveSalesInvoiceActivity saved = Robolectric.buildActivity(ColdNonDefinitiveSalesInvoiceActivity.class,
                    new Intent(app, ColdNonDefinitiveSalesInvoiceActivity.class).putExtra("COLD_NON_DEFINITIVE_INVOICE_ID", editor.getDocument().getId())).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            shadowOf(saved).clickMenuItem(R.id.print);
            Intent preview = shadowOf(saved).getNextStartedActivity();
            assertEquals(PrintColdNonDefinitiveSalesInvoiceActivity.class.getName(), preview.getComponent().getClassName());
            PrintColdNonDefinitiveSalesInvoiceActivity print = Robolectric.buildActivity(PrintColdNonDefinitiveSalesInvoiceActivity.class, preview).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            // the preview shows the invoice: the document's date in the header, its one line as the send priced it (3 x 25,000)
            Date date = saved.getDocument().getStartDate() != null ? saved.getDocument().getStartDate() : saved.getDocument().getCreateDate();
            assertEquals(DateTimeUtils.formatDate(date),
                    ((TextView) print.findViewById(R.id.printDateTextView)).getText().toString());
            PreviewLine.showsWater(print, "3", "25,000", "75,000");
            printer.printsPreview(print);
        }
    }
}
