package com.sg.norsalor.ui.container.delivery;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.sg.norsalor.R;
import com.sg.norsalor.ui.mainmenu.MainMenuActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import app.model2.Customer2;
import app.printer.PrinterType;
import app.sales.ServiceLocator;
import app.util.SessionManager;
import stubs.server.CompanyServer;
import testing.ContainerDocument;
import testing.LoggedIn;
import testing.ProcessState;

/** A container delivery document for a customer of the tour: a container line added, stored, sent and printed. */
@RunWith(RobolectricTestRunner.class)
public class DeliveryLanriMexActivityTest {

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
    public void aDeliveredContainerLineIsStoredAndSent() throws Exception {
        MainMenuActivity menu = LoggedIn.mainMenu(server, "visitor1", "secret");
        Customer2 customer = ContainerDocument.receiveWithTour(app);
        // the user's broker chosen for the vehicle (as the broker list, SortableBrokerListFragment, sets it)
        SessionManager.getInstance().setBroker(ServiceLocator.getBrokerRepository().findCurrentBroker());

        // The main menu's container delivery opens the customer list for type 19; the pick opens the
        // document for the customer's visit (its tour item activity), as the tour's visit does.
        menu.onOptionsItemSelected(new RoboMenuItem(R.id.menu_container_delivery));
        assertEquals(19, shadowOf(menu).getNextStartedActivity().getIntExtra("SALES_DOC_TYPE", 0));
        DeliveryLanriMexActivity editor = ContainerDocument.openForVisit(app, DeliveryLanriMexActivity.class, 19, customer);

        // The list's add button (CanSendContainerRepository): a line of 3 crates.
        editor.findViewById(R.id.add_product_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ContainerDocument.addThreeCrates(editor);

        // the server holds the delivery for the customer with its crate line; stored as a delivery, marked sent
        ContainerDocument.sendAndCheck(server, app, editor, customer, "placeContainerDeliveryDoc", "IS_DELIVERY_DOC");

        // the delivery's print preview (LanriMexHandler.openDetail, called by nothing in the first commit) shows its line and prints
        SessionManager.getInstance().getCurrentUser().setPrinterType(PrinterType.PRINTER_TYPE_P1000.getId());
        try (testing.NetworkPrinter printer = new testing.NetworkPrinter(app)) {
            new ui.lanrimex.LanriMexHandler().openDetail(editor, editor.getDocument().getId());
            com.sg.norsalor.ui.print.layout.PrintDeliveryLanriMexActivity print = org.robolectric.Robolectric.buildActivity(
                    com.sg.norsalor.ui.print.layout.PrintDeliveryLanriMexActivity.class, shadowOf(editor).getNextStartedActivity()).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, ((android.widget.ListView) print.findViewById(R.id.itemsListView)).getAdapter().getCount());
            printer.printsPreview(print);
        }
    }
}
