package com.sg.norsalor.ui.salesdoceditor.rp;

import static testing.Receive.input;
import static testing.Receive.receive;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.test.core.app.ApplicationProvider;

import com.google.gson.JsonParser;
import com.sg.norsalor.R;
import com.sg.norsalor.common.MyApp;
import com.sg.norsalor.ui.mainmenu.MainMenuActivity;
import com.sg.norsalor.ui.print.layout.PrintPelriVoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.printer.PrinterType;
import app.util.SessionManager;

import stubs.server.CompanyServer;
import testing.LoggedIn;
import testing.NetworkPrinter;
import testing.ProcessState;

/** A return permit received with the tour opens in its screen with its line, and prints from there. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PelriVoActivityTest {

    private final Application app = ApplicationProvider.getApplicationContext();
    private CompanyServer server;

    @Before
    public void startServer() throws Exception {
        ProcessState.reset();
        server = CompanyServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void aReceivedPermitShowsItsLine() throws Exception {
        PelriVoActivity screen = openPermit();
        assertEquals(1, screen.getDocument().getDrataNoItems().size());
        assertEquals(1, ((RecyclerView) screen.findViewById(R.id.drata_no_items_list)).getAdapter().getItemCount());
    }

    @Test
    public void thePermitPrintsFromItsScreen() throws Exception {
        PelriVoActivity screen = openPermit();
        SessionManager.getInstance().getCurrentUser().setPrinterType(PrinterType.PRINTER_TYPE_P1000.getId());
        try (NetworkPrinter printer = new NetworkPrinter(screen)) {
            // the screen's menu opens the permit's print preview
            shadowOf(screen).clickMenuItem(R.id.print);
            Intent preview = shadowOf(screen).getNextStartedActivity();
            assertEquals(PrintPelriVoActivity.class.getName(), preview.getComponent().getClassName());
            PrintPelriVoActivity print = Robolectric.buildActivity(PrintPelriVoActivity.class, preview).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, ((ListView) print.findViewById(R.id.detailsListView)).getAdapter().getCount());

            printer.printsPreview(print);
        }
    }

    /** The permit's screen, after the login and the main menu's receives (the permit comes with the tour). */
    private PelriVoActivity openPermit() throws Exception {
        MainMenuActivity menu = LoggedIn.mainMenu(server, "visitor1", "secret");
        // The office has issued a return permit (one line of two bottles of water) on the tour item
        // of customer 101; the tour receive brings it.
        testing.ReturnPermit.receiveWithTheTour(server, menu);
        SupportSQLiteDatabase db = ((MyApp) app).getDatabase().getOpenHelper().getReadableDatabase();
        long permit;
        try (Cursor stored = db.query("select p._id from TBL_DM_RETURN_PERMIT p join TBL_DM_TOUR_ITEM i on p.FK_TOUR_ITEM = i._id"
                + " where i.SRV_PK = 601")) {
            assertEquals(1, stored.getCount());
            stored.moveToFirst();
            permit = stored.getLong(0);
        }

        // Nothing compiled opens the permit's screen (the tour opens permits in the return invoice):
        // it is opened by its intent.
        Intent open = new Intent(menu, PelriVoActivity.class).putExtra("RETURN_PERMIT_ID", permit)
                .putExtra("SALES_DOC_SAVED", true);
        PelriVoActivity screen = Robolectric.buildActivity(PelriVoActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }
}
