package com.sg.norsalor.ui.print.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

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

/** A return permit request made from the main menu and sent, opened again as its list opens it, prints from its print preview (with what the send priced). */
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
        // sent (saved first); its calculation's confirm declined: what the send priced is stored (4 x 25,000)
        shadowOf(editor).clickMenuItem(R.id.send);
        shadowOf(Looper.getMainLooper()).idle();
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs())
            if (d instanceof android.app.AlertDialog && d.isShowing() && String.valueOf(shadowOf((android.app.AlertDialog) d).getMessage()).equals(d.getContext().getString(2131886483)))
                ((android.app.AlertDialog) d).getButton(android.app.AlertDialog.BUTTON_NEGATIVE).performClick();
        androidx.sqlite.db.SupportSQLiteDatabase db = ((com.sg.norsalor.common.MyApp) menu.getApplication()).getDatabase().getOpenHelper().getReadableDatabase();
        LoggedIn.waitFor(() -> { try (android.database.Cursor c = db.query("select 1 from TBL_DM_RETURN_PERMIT_REQUEST where PRICE = 100000")) { return c.getCount() > 0; } });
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
            // the preview shows the request's one line (4 x 25,000) and its net total
            PreviewLine.showsWater(print, "4", "25,000", "100,000");
            assertEquals("100,000", ((TextView) print.findViewById(R.id.txtTotalBalance)).getText().toString());
            printer.printsPreview(print);
        }
    }
}
