package com.sg.norsalor.ui.salesdoceditor.rp;

import static testing.Receive.input;
import static testing.Receive.receive;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonParser;
import com.sg.norsalor.R;
import com.sg.norsalor.ui.mainmenu.MainMenuActivity;
import com.sg.norsalor.ui.print.layout.PrintPelriVoActivity;
import com.sg.norsalor.ui.tour.touritem.TourDocumentAdapter;
import com.sg.norsalor.ui.tour.touritem.TourItemOperationActivity;
import com.sg.norsalor.ui.tour.touritem.TourItemReturnFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.action.ActionItem;
import app.printer.PrinterType;
import app.selection.SelectableList;
import app.util.SessionManager;

import stubs.server.CompanyServer;
import testing.LoggedIn;
import testing.NetworkPrinter;
import testing.ProcessState;
import testing.TourScreen;

/** A return permit received with the tour opens from the visit's return page in its screen (read only) with its numbered line, shown in its detail, and prints from there. */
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
        RecyclerView lines = screen.findViewById(R.id.drata_no_items_list);
        assertEquals(1, lines.getAdapter().getItemCount());
        // numbered from 1; the server's permit is only viewed: read only, no save
        lines.measure(0, 0);
        lines.layout(0, 0, 480, 800);
        assertEquals("1", ((android.widget.TextView) lines.getChildAt(0).findViewById(R.id.id_text)).getText().toString());
        assertTrue(screen.isReadOnly());
        assertNull(shadowOf(screen).getOptionsMenu().findItem(R.id.action_save));
        // nor the document actions that do nothing on a permit
        for (int action : new int[] {R.id.action_cancel_delivery, R.id.action_delete_document, R.id.action_revoke_document})
            assertNull(shadowOf(screen).getOptionsMenu().findItem(action));
        // the line's Item detail shows it (two bottles), read only: nothing to change, nothing to save
        assertEquals(ActionItem.ActionType.DETAIL, ((SelectableList) lines.getAdapter()).getItems(0).get(0).getType());
        ((SelectableList) lines.getAdapter()).setItemType(0, ActionItem.ActionType.DETAIL);
        shadowOf(Looper.getMainLooper()).idle();
        View line = screen.getSupportFragmentManager().findFragmentByTag("DrataNoItemDialog").getView();
        TextInputLayout quantity = line.findViewById(R.id.quantityLayout);
        assertEquals("2.0", quantity.getEditText().getText().toString());
        assertFalse(quantity.isEnabled());
        assertFalse(line.findViewById(R.id.reason_spinner).isEnabled());
        // its reason, the permit line's (not the empty choice)
        assertEquals("Damaged", ((android.widget.Spinner) line.findViewById(R.id.reason_spinner)).getSelectedItem().toString());
        assertEquals(View.GONE, line.findViewById(R.id.confirm_button).getVisibility());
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

    /** The permit's screen, after the login and the main menu's receives (the permit comes with the tour), opened by the visit's "view return permit". */
    private PelriVoActivity openPermit() throws Exception {
        MainMenuActivity menu = LoggedIn.mainMenu(server, "visitor1", "secret");
        // The office has issued a return permit (one line of two bottles of water) on the tour item
        // of customer 101, whose visit has a return activity; the tour receive brings it.
        server.held("tour").getAsJsonObject().getAsJsonArray("items").get(0).getAsJsonObject().addProperty("hasReturn", true);
        testing.ReturnPermit.receiveWithTheTour(server, menu);
        TourItemOperationActivity visit = TourScreen.openVisit(TourScreen.startedFromMenu(menu));
        for (Fragment f : visit.getSupportFragmentManager().getFragments())
            if (f instanceof TourItemReturnFragment)
                ((TourDocumentAdapter) ((RecyclerView) f.getView().findViewById(R.id.recycler_view)).getAdapter())
                        .setItemType(0, ActionItem.ActionType.VIEW_RETURN_PERMIT);
        shadowOf(Looper.getMainLooper()).idle();
        Intent open = shadowOf(visit).getNextStartedActivity();
        assertEquals(PelriVoActivity.class.getName(), open.getComponent().getClassName());
        PelriVoActivity screen = Robolectric.buildActivity(PelriVoActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }
}
