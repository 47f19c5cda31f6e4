package com.sg.norsalor.ui.container.returndoc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.PopupMenu;

import androidx.test.core.app.ApplicationProvider;

import com.sg.norsalor.R;
import com.sg.norsalor.ui.mainmenu.MainMenuActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

import app.model2.Customer2;
import app.printer.PrinterType;
import app.util.SessionManager;
import stubs.server.CompanyServer;
import testing.ContainerDocument;
import testing.ProcessState;

/** A return container document for a customer of the tour, from the main menu: two container lines added, stored, sent and printed. */
@RunWith(RobolectricTestRunner.class)
public class ReturnLanriMexActivityTest {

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
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
    public void aContainerReturnFromTheMainMenuIsStoredUnderTheVisitAndSent() throws Exception {
        MainMenuActivity menu = ContainerDocument.receiveFromMenu(server, "visitor1");

        // The main menu's container return opens the customer list for type 20; the pick opens the document.
        ReturnLanriMexActivity editor = ContainerDocument.openFromMenu(menu, R.id.menu_container_return, ReturnLanriMexActivity.class);
        Customer2 customer = editor.getDocument().getCustomer();

        // The list's menu (CanSendContainerRepository): a line of 3 crates, then one of 2 pallets.
        for (String[] line : new String[][] {{"0", "3"}, {"1", "2"}}) {
            editor.findViewById(R.id.buttonPopupMenu).performClick();
            PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
            shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.add));
            shadowOf(Looper.getMainLooper()).idle();
            ContainerDocument.addLine(editor, Integer.parseInt(line[0]), line[1]);
        }

        // both lines shown in the editor at a phone's size
        ContainerDocument.linesShown(editor, 2);

        // the list's picker of the customer's invoiced rows: only its row, price and quantity, each saying what it holds
        editor.findViewById(R.id.buttonPopupMenu).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.viewList));
        shadowOf(Looper.getMainLooper()).idle();
        androidx.fragment.app.DialogFragment rows = (androidx.fragment.app.DialogFragment) editor.getSupportFragmentManager().findFragmentByTag("LanriMexItemDialog");
        testing.ItemDialog.fits(rows.getDialog(), rows.getView(), null, R.id.dialog_invoice_item_edit_text, R.id.dialog_item_price_edit_text,
                R.id.dialog_item_quantity_edit_text, R.id.dialog_sales_cart_item_confirm);
        rows.dismiss();
        shadowOf(Looper.getMainLooper()).idle();

        // the server holds the return for the customer with its lines; stored as a return under his visit, marked sent
        ContainerDocument.sendAndCheck(server, app, editor, customer, "placeContainerReturnDoc", "IS_RETURN_DOC");

        // the return's print preview (LanriMexHandler.openDetail, called by nothing in the first commit) shows its line and prints
        SessionManager.getInstance().getCurrentUser().setPrinterType(PrinterType.PRINTER_TYPE_P1000.getId());
        try (testing.NetworkPrinter printer = new testing.NetworkPrinter(app)) {
            new app.invoice.dialog.ReturnLanriMexModule().openDetail(editor, editor.getDocument().getId());
            com.sg.norsalor.ui.print.layout.PrintReturnLanriMexActivity print = org.robolectric.Robolectric.buildActivity(
                    com.sg.norsalor.ui.print.layout.PrintReturnLanriMexActivity.class, shadowOf(editor).getNextStartedActivity()).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(2, ((android.widget.ListView) print.findViewById(R.id.itemsListView)).getAdapter().getCount());
            printer.printsPreview(print);
        }
    }
}
