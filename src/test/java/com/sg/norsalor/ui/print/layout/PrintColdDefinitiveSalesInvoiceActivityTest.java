package com.sg.norsalor.ui.print.layout;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.sg.norsalor.R;
import com.sg.norsalor.ui.salesdoceditor.cdi.ColdDefinitiveSalesInvoiceActivity;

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

/** The cold definitive invoice received for a visit, opened in its editor from the visit's page and sent, prints from its print preview (with what the send priced). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrintColdDefinitiveSalesInvoiceActivityTest {

    private final Application app = ApplicationProvider.getApplicationContext();
    private CompanyServer server;

    @Before
    public void start() throws Exception {
        ProcessState.reset();
        server = VisitDocument.serverWith("coldDefinitiveInvoices", VisitDocument.threeOfProduct301("\"id\": \"801\", \"number\": \"CDI-801\","));
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void theVisitsInvoicePrintsFromItsEditor() throws Exception {
        ColdDefinitiveSalesInvoiceActivity editor = VisitDocument.editor(ColdDefinitiveSalesInvoiceActivity.class,
                VisitDocument.openFromVisit(server, app));
        SessionManager.getInstance().getCurrentUser().setPrinterType(PrinterType.PRINTER_TYPE_P1000.getId());
        VisitDocument.sendForPrice(server, editor, "deliverColdDefinitiveInvoice");
        shadowOf(Looper.getMainLooper()).idle();
        try (NetworkPrinter printer = new NetworkPrinter(app)) {
            shadowOf(editor).clickMenuItem(R.id.print);
            Intent preview = shadowOf(editor).getNextStartedActivity();
            assertEquals(PrintColdDefinitiveSalesInvoiceActivity.class.getName(), preview.getComponent().getClassName());
            PrintColdDefinitiveSalesInvoiceActivity print = Robolectric.buildActivity(PrintColdDefinitiveSalesInvoiceActivity.class, preview).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            // the preview shows the invoice: the document's date in the header, its one line as the send priced it (3 x 25,000)
            Date date = editor.getDocument().getStartDate() != null ? editor.getDocument().getStartDate() : editor.getDocument().getCreateDate();
            assertEquals(DateTimeUtils.formatDate(date),
                    ((TextView) print.findViewById(R.id.printDateTextView)).getText().toString());
            PreviewLine.showsWater(print, "3", "25,000", "75,000");
            printer.printsPreview(print);
        }
    }
}
