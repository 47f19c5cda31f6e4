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

import app.model2.Customer2;
import app.printer.PrinterType;
import app.sales.ServiceLocator;
import app.util.SessionManager;
import stubs.server.CompanyServer;
import testing.ContainerDocument;
import testing.ProcessState;

/** A container delivery document for a customer of the tour, from the main menu: two container lines added, stored, sent and printed. */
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
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
    public void aContainerDeliveryFromTheMainMenuIsStoredUnderTheVisitAndSent() throws Exception {
        DeliveryLanriMexActivity editor = sentFromTheMenu();

        // the delivery's print preview (LanriMexHandler.openDetail, called by nothing in the first commit) shows its line and prints
        SessionManager.getInstance().getCurrentUser().setPrinterType(PrinterType.PRINTER_TYPE_P1000.getId());
        try (testing.NetworkPrinter printer = new testing.NetworkPrinter(app)) {
            new ui.lanrimex.LanriMexHandler().openDetail(editor, editor.getDocument().getId());
            com.sg.norsalor.ui.print.layout.PrintDeliveryLanriMexActivity print = org.robolectric.Robolectric.buildActivity(
                    com.sg.norsalor.ui.print.layout.PrintDeliveryLanriMexActivity.class, shadowOf(editor).getNextStartedActivity()).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(2, ((android.widget.ListView) print.findViewById(R.id.itemsListView)).getAdapter().getCount());
            // in the order they were entered: the 3 crates' line first, then the 2 pallets'
            assertEquals("3.0", ((app.ledger.LineItem) ((android.widget.ListView) print.findViewById(R.id.itemsListView)).getAdapter().getItem(0)).getNumber());
            printer.printsPreview(print);
        }
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
    public void aSentDeliveryIsOnlyShownAndNotSentAgain() throws Exception {
        DeliveryLanriMexActivity editor = sentFromTheMenu();
        shadowOf(Looper.getMainLooper()).idle();
        // after the answer: no Save, no Send
        android.view.Menu options = shadowOf(editor).getOptionsMenu();
        assertEquals(null, options.findItem(R.id.action_save));
        assertEquals(null, options.findItem(R.id.action_send));
        // the stored delivery keeps the server's key
        try (android.database.Cursor stored = ((com.sg.norsalor.common.MyApp) app).getDatabase().getOpenHelper().getReadableDatabase()
                .query("select SRV_PK from TBL_DM_CONTAINER_DOC")) {
            stored.moveToFirst();
            assertEquals(server.received("placeContainerDeliveryDoc").get(0).getAsJsonObject().get("id").getAsLong(), stored.getLong(0));
        }
    }

    /** visitor1's container delivery from the main menu for the tour's customer: a line of 3 crates and one of 2 pallets, sent. */
    private DeliveryLanriMexActivity sentFromTheMenu() throws Exception {
        MainMenuActivity menu = ContainerDocument.receiveFromMenu(server, "visitor1");
        // the user's broker chosen for the vehicle (as the broker list, SortableBrokerListFragment, sets it)
        SessionManager.getInstance().setBroker(ServiceLocator.getBrokerRepository().findCurrentBroker());

        // The main menu's container delivery opens the customer list for type 19; the pick opens the document.
        DeliveryLanriMexActivity editor = ContainerDocument.openFromMenu(menu, R.id.menu_container_delivery, DeliveryLanriMexActivity.class);
        Customer2 customer = editor.getDocument().getCustomer();

        // The add button says what it does.
        assertEquals(editor.getString(R.string.drata_no_add_one_item), ((android.widget.TextView) editor.findViewById(R.id.add_product_button)).getText().toString());
        // The list's add button (CanSendContainerRepository): a line of 3 crates, then one of 2 pallets.
        for (String[] line : new String[][] {{"0", "3"}, {"1", "2"}}) {
            editor.findViewById(R.id.add_product_button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            ContainerDocument.addLine(editor, Integer.parseInt(line[0]), line[1]);
        }

        // both lines shown in the editor at a phone's size
        ContainerDocument.linesShown(editor, 2);

        // the server holds the delivery for the customer with its lines; stored as a delivery under his visit, marked sent
        ContainerDocument.sendAndCheck(server, app, editor, customer, "placeContainerDeliveryDoc", "IS_DELIVERY_DOC");
        return editor;
    }
}
