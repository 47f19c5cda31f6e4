package com.sg.norsalor.ui.print.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.sg.norsalor.R;
import com.sg.norsalor.ui.mainmenu.MainMenuActivity;
import com.sg.norsalor.ui.salesdoceditor.ri.ReturnInvoiceActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.model2.Customer2;
import app.printer.PrinterType;
import app.sales.ServiceLocator;
import app.util.SessionManager;
import stubs.server.CompanyServer;
import testing.ItemDialog;
import testing.LoggedIn;
import testing.NetworkPrinter;
import testing.ProcessState;
import testing.Receive;

/** A return invoice sent from its editor, opened again, prints from its print preview (with what the send priced) on the user's network printer. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrintReturnInvoiceActivityTest {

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
    public void aSavedReturnInvoicePrintsFromItsEditor() throws Exception {
        MainMenuActivity menu = LoggedIn.mainMenu(server, "visitor1", "secret");
        SessionManager.getInstance().getCurrentUser().setPrinterType(PrinterType.PRINTER_TYPE_P1000.getId());
        Receive.receiveForReturns(menu);
        Customer2 customer = ServiceLocator.getAttachmentService().getCustomerBySrvPk(101L, false);
        // a return of two bottles of water with its reason, made and saved in the editor
        ReturnInvoiceActivity editor = Robolectric.buildActivity(ReturnInvoiceActivity.class,
                new Intent(menu, ReturnInvoiceActivity.class).putExtra("CUSTOMER_DATA", customer)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment item = ItemDialog.lineOfWater(editor, "DrataNoItemDialog", "2");
        ((Spinner) item.getView().findViewById(R.id.spinner_return_reason)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        item.getView().findViewById(R.id.save_and_close).performClick();
        ((Spinner) editor.findViewById(R.id.sales_document_header_sales_type)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        // sent (saved first); its calculation's confirm declined: what the send priced is stored (2 x 25,000)
        shadowOf(editor).clickMenuItem(R.id.send);
        shadowOf(Looper.getMainLooper()).idle();
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs())
            if (d instanceof android.app.AlertDialog && d.isShowing() && String.valueOf(shadowOf((android.app.AlertDialog) d).getMessage()).equals(d.getContext().getString(2131886445)))
                ((android.app.AlertDialog) d).getButton(android.app.AlertDialog.BUTTON_NEGATIVE).performClick();
        androidx.sqlite.db.SupportSQLiteDatabase db = ((com.sg.norsalor.common.MyApp) menu.getApplication()).getDatabase().getOpenHelper().getReadableDatabase();
        LoggedIn.waitFor(() -> { try (android.database.Cursor c = db.query("select 1 from TBL_DM_RETURN_INVOICE where PRICE = 50000")) { return c.getCount() > 0; } });
        Long id = editor.getDocument().getId();
        assertNotNull(id);

        try (NetworkPrinter printer = new NetworkPrinter(menu)) {
            // the saved invoice opens in its editor as its list opens it; its menu opens the print preview
            Intent open = new Intent(menu, ReturnInvoiceActivity.class).putExtra("RETURN_INVOICE_ID", id)
                    .putExtra("CUSTOMER_DATA", customer).putExtra("SALES_DOC_SAVED", true);
            ReturnInvoiceActivity saved = Robolectric.buildActivity(ReturnInvoiceActivity.class, open).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            shadowOf(saved).clickMenuItem(R.id.print);
            Intent preview = shadowOf(saved).getNextStartedActivity();
            assertEquals(PrintReturnInvoiceActivity.class.getName(), preview.getComponent().getClassName());
            PrintReturnInvoiceActivity print = Robolectric.buildActivity(PrintReturnInvoiceActivity.class, preview).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            // the preview shows the invoice's one line (2 x 25,000) and its net total
            PreviewLine.showsWater(print, "2", "25,000", "50,000");
            assertEquals("50,000", ((TextView) print.findViewById(R.id.txtTotalBalance)).getText().toString());
            printer.printsPreview(print);
        }
    }
}
