package com.sg.norsalor.ui.print.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.sg.norsalor.R;
import com.sg.norsalor.ui.customerlist.CustomerListActivity;
import com.sg.norsalor.ui.mainmenu.MainMenuActivity;
import com.sg.norsalor.ui.salesdoceditor.rpr.PelriVoRequestActivity;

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
import testing.ItemDialog;
import testing.LoggedIn;
import testing.NetworkPrinter;
import testing.ProcessState;
import testing.Receive;

/** A return permit request made from the main menu and saved, opened again as its list opens it, prints from its print preview. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrintPelriVoRequestActivityTest {

    private CompanyServer server;

    @Before
    public void start() throws Exception {
        ProcessState.reset();
        server = CompanyServer.start();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void aSavedRequestPrintsFromItsEditor() throws Exception {
        MainMenuActivity menu = LoggedIn.mainMenu(server, "visitor1", "secret");
        SessionManager.getInstance().getCurrentUser().setPrinterType(PrinterType.PRINTER_TYPE_P1000.getId());
        Receive.receiveForReturns(menu);
        menu.onOptionsItemSelected(shadowOf(menu).getOptionsMenu().findItem(R.id.menu_new_return_permit_request));
        CustomerListActivity list = Robolectric.buildActivity(CustomerListActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        RecyclerView rows = list.findViewById(R.id.rv_customer);
        LoggedIn.waitFor(() -> rows.getChildCount() == 2);
        rows.getChildAt(0).findViewById(R.id.container).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PelriVoRequestActivity editor = Robolectric.buildActivity(PelriVoRequestActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // a request for four bottles of water with its reason, saved
        DialogFragment item = ItemDialog.lineOfWater(editor, "DrataNoItemDialog", "4");
        ((Spinner) item.getView().findViewById(R.id.reason_spinner)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        item.getView().findViewById(R.id.add_button).performClick();
        ((Spinner) editor.findViewById(R.id.sales_document_header_sales_type)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(editor).clickMenuItem(R.id.action_save);
        shadowOf(Looper.getMainLooper()).idle();
        Long id = editor.getDocument().getId();
        assertNotNull(id);

        try (NetworkPrinter printer = new NetworkPrinter(menu)) {
            // the saved request opens in its editor as PelriVoRequestListFragment opens it; its menu opens the print preview
            PelriVoRequestActivity saved = Robolectric.buildActivity(PelriVoRequestActivity.class,
                    new Intent(menu, PelriVoRequestActivity.class).putExtra("RETURN_PERMIT_REQUEST_ID", id)).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            shadowOf(saved).clickMenuItem(R.id.print);
            Intent preview = shadowOf(saved).getNextStartedActivity();
            assertEquals(PrintPelriVoRequestActivity.class.getName(), preview.getComponent().getClassName());
            PrintPelriVoRequestActivity print = Robolectric.buildActivity(PrintPelriVoRequestActivity.class, preview).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            // the preview shows the request's one line
            assertEquals(1, ((ListView) print.findViewById(R.id.detailsListView)).getAdapter().getCount());
            printer.printsPreview(print);
        }
    }
}
