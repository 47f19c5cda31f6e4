package com.sg.norsalor.ui.tour.touritem;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.sg.norsalor.R;
import app.sales.ServiceLocator;
import com.sg.norsalor.ui.tour.TourActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.View;

import com.google.gson.JsonParser;
import com.sg.norsalor.ui.print.layout.ServerSideReportPrintActivity;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import app.printer.PrinterType;
import app.printer5.P1000Printer;
import app.util.SessionManager;
import stubs.server.CompanyServer;
import testing.LoggedIn;
import testing.MenuReceive;
import testing.NetworkPrinter;
import testing.ProcessState;
import testing.TourScreen;
import com.sg.norsalor.ui.mainmenu.MainMenuActivity;

/**
 * A bill of lading of the received tour, opened from its row on the tour screen's bills of lading page: its header and
 * products, delivered (ticked in full, through the server); the server's report on bills of lading from its menu, printed.
 */
@RunWith(RobolectricTestRunner.class)
public class BillOfLadingActivityTest {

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
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
    public void theBillOfLadingOpensFromItsRowWithItsProductsAndIsDelivered() throws Exception {
        MainMenuActivity menu = LoggedIn.mainMenu(server, "visitor1", "secret");
        TourScreen.receiveWithBillOfLading(menu, server, "[{productId: 301, productAmounts: [{quantity: 5, unitId: 1, vehicleRepository: false}]}]"); // 5 pieces of 301
        TourActivity tour = TourScreen.openFromMenu(menu);

        TourItemListFragment3 page = null;
        for (Fragment f : tour.getSupportFragmentManager().getFragments())
            if (f instanceof TourItemListFragment3) page = (TourItemListFragment3) f;
        RecyclerView rows = page.getView().findViewById(R.id.tour_bill_of_ladings_recycler_view);
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 800);
        // its row: a bill of lading received without a date shows none
        assertTrue(MenuReceive.texts(rows.getChildAt(0)), !MenuReceive.texts(rows.getChildAt(0)).contains("1348"));
        rows.getChildAt(0).performClick();

        Intent opened = shadowOf(tour).getNextStartedActivity();
        assertEquals(BillOfLadingActivity.class.getName(), opened.getComponent().getClassName());
        BillOfLadingActivity bill = Robolectric.buildActivity(BillOfLadingActivity.class, opened).setup().get();
        // its content: the assignment's header and, on its products page, the product it carries
        assertEquals("701", ((TextView) bill.findViewById(R.id.txtNumber)).getText().toString());
        assertEquals("12A345", ((TextView) bill.findViewById(R.id.txtName)).getText().toString()); // the vehicle number
        // drawn at a phone's size: each value of the header by its label; no date given, none shown
        testing.PhoneScreen.layOut(bill);
        assertEquals("Number", testing.PhoneScreen.label(bill.findViewById(R.id.txtNumber)));
        assertEquals("Vehicle number", testing.PhoneScreen.label(bill.findViewById(R.id.txtName)));
        assertEquals("Date", testing.PhoneScreen.label(bill.findViewById(R.id.txtDate)));
        assertEquals("", ((TextView) bill.findViewById(R.id.txtDate)).getText().toString());
        for (int id : new int[]{R.id.txtNumber, R.id.txtPartner, R.id.txtDate, R.id.txtCode, R.id.txtName, R.id.txtDescription, R.id.txtBroker}) {
            assertTrue(testing.PhoneScreen.label(bill.findViewById(id)).length() > 0);
            assertTrue(testing.PhoneScreen.shown(bill.findViewById(id)));
        }
        TourItemSearchFragment products = null;
        for (Fragment f : bill.getSupportFragmentManager().getFragments())
            if (f instanceof TourItemSearchFragment) products = (TourItemSearchFragment) f;
        TourItemListAdapter2 list = products.getItemAdapter();
        LoggedIn.waitFor(() -> list.getItems().size() == 1);
        assertEquals("Mineral water 1.5l", list.getItems().get(0).getName());
        assertEquals(5.0, list.getItems().get(0).valueAt(0), 0.0); // pieces
        // as received (status 1, no vehicle stock delivery open): it may be delivered or deleted, not started
        android.view.Menu actions = ((androidx.appcompat.widget.Toolbar) bill.findViewById(R.id.toolbar)).getMenu();
        assertEquals(java.util.Arrays.asList(false, true, true), java.util.Arrays.asList(actions.findItem(R.id.action_start).isVisible(),
                actions.findItem(R.id.action_deliver).isVisible(), actions.findItem(R.id.action_delete).isVisible()));

        // Deliver with none of its 1 product ticked: asked (in words of the delivery), yes; marked received here (status 2), all its products taken
        assertEquals("Bill of lading products", app.getString(products.getTitleRes()));
        shadowOf(bill).clickMenuItem(R.id.action_deliver);
        shadowOf(Looper.getMainLooper()).idle();
        android.app.AlertDialog asked = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals("Deliver the bill of lading", shadowOf(asked).getTitle().toString());
        assertEquals("Not every product is ticked. Deliver the bill of lading anyway?", shadowOf(asked).getMessage().toString());
        assertEquals("Deliver anyway", asked.getButton(android.content.DialogInterface.BUTTON_POSITIVE).getText().toString());
        asked.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2", ServiceLocator.getReceiptRepository().findAssignment(bill.getDistributionAssignment().getId(), true).getCategory().getSortKey());
        assertTrue(list.getItems().get(0).isSelected());
    }

    @Test
    public void theBillOfLadingWithAllItsProductsTickedIsDeliveredThroughTheServer() throws Exception {
        // the vehicle's stock is kept (KeepVehicleRepository): the delivery asks the server for the bill of lading
        server.held("settings").getAsJsonArray().add(JsonParser.parseString("{Key: 'KeepVehicleRepository', Value: 'true'}"));
        BillOfLadingActivity bill = openBill("[{productId: 301, productAmounts: [{quantity: 5, unitId: 1, vehicleRepository: false}]},"
                + " {productId: 302, productAmounts: [{quantity: 2, unitId: 2, vehicleRepository: false}]}]");
        TourItemListAdapter2 list = products(bill).getItemAdapter();
        LoggedIn.waitFor(() -> list.getItems().size() == 2);

        // its products' header shows them, each tapped: both ticked
        RecyclerView lines = products(bill).getView().findViewById(R.id.fragment_tour_item_list_recycler_item);
        tap(lines, 0);
        assertEquals(3, list.getItemCount());
        tap(lines, 1);
        tap(lines, 2);
        assertEquals(2, bill.getItemsById().size());

        // Deliver: no question (the 2 products of 2); the server answers the bill of lading, it is received (status 2)
        MenuReceive requests = new MenuReceive();
        requests.click(bill, R.id.action_deliver);
        requests.stop();
        assertEquals(List.of(JsonParser.parseString("{tourId: '501', id: '701'}")), server.received("getDistributionAssignment"));
        assertEquals("2", ServiceLocator.getReceiptRepository().findAssignment(bill.getDistributionAssignment().getId(), true).getCategory().getSortKey());
    }

    @Test
    public void theServerReportOfBillsOfLadingOpensFromItsMenuAndPrints() throws Exception {
        server.held("reports").getAsJsonArray().add(JsonParser.parseString(
                "{id: 9, name: 'LOAD', title: 'Load', objectTypes: '6', parameters: []}")); // a report on bills of lading (object type 6)
        BillOfLadingActivity bill = openBill("[{productId: 301, productAmounts: [{quantity: 5, unitId: 1, vehicleRepository: false}]}]");

        // the reports item lists it; tapped, the report is fetched and its print screen opens
        android.view.Menu actions = ((androidx.appcompat.widget.Toolbar) bill.findViewById(R.id.toolbar)).getMenu();
        android.view.SubMenu reports = actions.findItem(R.id.action_order).getSubMenu();
        assertEquals("Load", reports.getItem(0).getTitle().toString());
        MenuReceive requests = new MenuReceive();
        requests.click(bill, reports.getItem(0).getItemId());
        requests.stop();
        Intent opened = shadowOf(bill).getNextStartedActivity();
        assertEquals(ServerSideReportPrintActivity.class.getName(), opened.getComponent().getClassName());

        // its print button prints the fetched report
        SessionManager.getInstance().getCurrentUser().setPrinterType(PrinterType.PRINTER_TYPE_P1000.getId());
        try (NetworkPrinter printer = new NetworkPrinter(app)) {
            ServerSideReportPrintActivity print = Robolectric.buildActivity(ServerSideReportPrintActivity.class, opened).setup().get();
            print.findViewById(R.id.print).performClick();
            File saved = new File(Environment.getExternalStorageDirectory(),
                    "SG-Distribution/reports/" + opened.getStringExtra("SERVER_SIDE_REPORT_FILE_NAME") + ".png");
            byte[] bytes = printer.received();
            assertArrayEquals(P1000Printer.Companion.raster(BitmapFactory.decodeFile(saved.getPath())), Arrays.copyOfRange(bytes, 2, bytes.length - 3));
        }
    }

    /** distributor1 receives the tour from the main menu with bill of lading 701 carrying these products and opens it from the tour screen. */
    private BillOfLadingActivity openBill(String products) throws Exception {
        server.held("tour").getAsJsonObject().getAsJsonArray("distributionAssignments").add(JsonParser.parseString(
                "{id: 701, number: '701', vehicleNumber: '12A345', status: '1', totalProducts: " + products + ", totalContainers: [], hotSalesProducts: []}"));
        TourActivity tour = TourScreen.openFromMenu(TourScreen.receiveFromMenu(server, "distributor1"));
        TourItemListFragment3 page = null;
        for (Fragment f : tour.getSupportFragmentManager().getFragments())
            if (f instanceof TourItemListFragment3) page = (TourItemListFragment3) f;
        RecyclerView rows = page.getView().findViewById(R.id.tour_bill_of_ladings_recycler_view);
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 800);
        rows.getChildAt(0).performClick();
        BillOfLadingActivity bill = Robolectric.buildActivity(BillOfLadingActivity.class, shadowOf(tour).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return bill;
    }

    private static TourItemSearchFragment products(BillOfLadingActivity bill) {
        for (Fragment f : bill.getSupportFragmentManager().getFragments())
            if (f instanceof TourItemSearchFragment) return (TourItemSearchFragment) f;
        throw new AssertionError("no products page");
    }

    /** Taps the list's row at this position, scrolled to and laid out on a phone-sized screen. */
    private static void tap(RecyclerView list, int position) {
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
