package com.sg.norsalor.ui.print.layout;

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
import org.robolectric.annotation.GraphicsMode;

import app.printer.PrinterType;
import app.dratano.itemselection.TellaTecModule;
import app.util.SessionManager;
import stubs.server.CompanyServer;
import testing.NetworkPrinter;
import testing.ProcessState;
import testing.VisitDocument;

/**
 * An order assignment (TellaTec) received for a visit (its line priced by the server, 3 x 25,000) prints from its print preview, opened by its editor's config
 * (TellaTecModule.openItemSelection, as TellaTecActivity's print menu calls it; that editor is left to the tour's part).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrintTellaTecActivityTest {

    private final Application app = ApplicationProvider.getApplicationContext();
    private CompanyServer server;

    @Before
    public void start() throws Exception {
        ProcessState.reset();
        server = VisitDocument.serverWith("saleRequestAssignments", VisitDocument.threeOfProduct301("\"id\": \"821\", \"number\": \"TT-821\", \"account\": {\"id\": 1},").replace("\"quantity\": \"3\",",
                "\"quantity\": \"3\", \"fee\": \"25000\", \"price\": \"75000\","));
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void theVisitsOrderAssignmentPrints() throws Exception {
        long assignment = VisitDocument.openFromVisit(server, app).getLongExtra("ORDER_ASSIGNMENT_ID", -1L);
        SessionManager.getInstance().getCurrentUser().setPrinterType(PrinterType.PRINTER_TYPE_P1000.getId());
        try (NetworkPrinter printer = new NetworkPrinter(app)) {
            android.app.Activity editor = Robolectric.buildActivity(android.app.Activity.class).setup().get();
            new TellaTecModule().openItemSelection(editor, assignment, false);
            Intent preview = shadowOf(editor).getNextStartedActivity();
            PrintTellaTecActivity print = Robolectric.buildActivity(PrintTellaTecActivity.class, preview).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            // the preview shows the order assignment's one line as the server priced it
            PreviewLine.showsWater(print, "3", "25,000", "75,000");
            printer.printsPreview(print);
        }
    }
}
