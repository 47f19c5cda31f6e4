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
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowPopupMenu;

import app.model2.Customer2;
import app.printer.PrinterType;
import app.util.SessionManager;
import stubs.server.CompanyServer;
import testing.ContainerDocument;
import testing.LoggedIn;
import testing.ProcessState;

/** A return container document for a customer of the tour: a container line added, stored, sent and printed. */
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
    public void aContainerLineIsStoredAndSent() throws Exception {
        MainMenuActivity menu = LoggedIn.mainMenu(server, "visitor1", "secret");
        Customer2 customer = ContainerDocument.receiveWithTour(app);

        // The main menu's container return opens the customer list for type 20; the pick opens the
        // document for the customer's visit (its tour item activity), as the tour's visit does.
        menu.onOptionsItemSelected(new RoboMenuItem(R.id.menu_container_return));
        assertEquals(20, shadowOf(menu).getNextStartedActivity().getIntExtra("SALES_DOC_TYPE", 0));
        ReturnLanriMexActivity editor = ContainerDocument.openForVisit(app, ReturnLanriMexActivity.class, 20, customer);

        // The list's menu (CanSendContainerRepository): add a line of 3 crates.
        editor.findViewById(R.id.buttonPopupMenu).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.add));
        shadowOf(Looper.getMainLooper()).idle();
        ContainerDocument.addThreeCrates(editor);

        // the server holds the return for the customer with its crate line; stored as a return, marked sent
        ContainerDocument.sendAndCheck(server, app, editor, customer, "placeContainerReturnDoc", "IS_RETURN_DOC");

        // the return's print preview (LanriMexHandler.openDetail, called by nothing in the first commit) shows its line and prints
        SessionManager.getInstance().getCurrentUser().setPrinterType(PrinterType.PRINTER_TYPE_P1000.getId());
        try (testing.NetworkPrinter printer = new testing.NetworkPrinter(app)) {
            new app.invoice.dialog.ReturnLanriMexModule().openDetail(editor, editor.getDocument().getId());
            com.sg.norsalor.ui.print.layout.PrintReturnLanriMexActivity print = org.robolectric.Robolectric.buildActivity(
                    com.sg.norsalor.ui.print.layout.PrintReturnLanriMexActivity.class, shadowOf(editor).getNextStartedActivity()).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, ((android.widget.ListView) print.findViewById(R.id.itemsListView)).getAdapter().getCount());
            printer.printsPreview(print);
        }
    }
}
