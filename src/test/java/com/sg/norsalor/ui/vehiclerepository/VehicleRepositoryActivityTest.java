package com.sg.norsalor.ui.vehiclerepository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;

import androidx.test.core.app.ApplicationProvider;

import com.sg.norsalor.R;
import com.sg.norsalor.ui.mainmenu.MainMenuActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.dialog.SortKey;
import app.dialog.SortOrder;
import app.model2.OrderDocument;
import app.sales.ServiceLocator;
import app.ui.vehicle.VehicleQuantityFormatter;
import stubs.server.CompanyServer;
import testing.LoggedIn;
import testing.ProcessState;
import testing.TourScreen;
import testing.ReportsMenu;

/** The reports menu's vehicle stock tile: the screen lists the stock the tour's bill of lading loaded. */
@RunWith(RobolectricTestRunner.class)
public class VehicleRepositoryActivityTest {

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

    /** Logs in, receives the bill of lading 701 with these lines, starts it and opens the vehicle stock tile. */
    private VehicleRepositoryFragment openVehicleStock(String lines) throws Exception {
        MainMenuActivity menu = LoggedIn.mainMenu(server, "visitor1", "secret");
        TourScreen.receiveWithBillOfLading(menu, server, lines);
        // the bill of lading started (status 2), as its screen's start marks it
        Long tourId = ServiceLocator.getDocumentService().getCurrentTourId();
        OrderDocument billOfLading = ServiceLocator.getReceiptRepository().listAssignmentsByTour(tourId, false).get(0);
        ServiceLocator.getReceiptRepository().updateAssignmentStatus(billOfLading.getId(),
                ServiceLocator.getStockService().findAddress("DISTRIBUTION_ASSIGNMENT_STATUS_TYPE", "2"));

        // the tile is the menu's last: scrolled into view
        androidx.recyclerview.widget.RecyclerView tiles = menu.findViewById(R.id.recycler_view_0753);
        tiles.scrollToPosition(tiles.getAdapter().getItemCount() - 1);
        Intent opened = ReportsMenu.open(menu, menu.getString(R.string.vehicle_repository_activity_title));
        assertNotNull("no vehicle stock tile", opened);
        VehicleRepositoryActivity screen = Robolectric.buildActivity(VehicleRepositoryActivity.class, opened).setup().get();

        return (VehicleRepositoryFragment) screen.getSupportFragmentManager().findFragmentByTag("vehicle_repository");
    }

    @Test
    public void theVehicleStockTileListsTheLoadedProducts() throws Exception {
        // the bill of lading 701 loads 24 pieces of product 301
        VehicleRepositoryFragment stock = openVehicleStock("[{productId: 301, productAmounts: [{quantity: 24, unitId: 1}]}]");
        ListView rows = (ListView) ((android.view.ViewGroup) stock.getView()).getChildAt(0);
        assertEquals(1, rows.getAdapter().getCount());
        // 24 pieces, in the app's (Persian) digits
        assertEquals("Mineral water 1.5l  " + VehicleQuantityFormatter.formatQuantity(24), rows.getAdapter().getItem(0));
    }

    /** Two products loaded, sorted by code (the sort dialog's choice), descending: PR-302's juice first. */
    @Test
    public void theVehicleStockSortedByCodeDescendingShowsTheJuiceFirst() throws Exception {
        VehicleRepositoryFragment stock = openVehicleStock("[{productId: 301, productAmounts: [{quantity: 24, unitId: 1}]},"
                + " {productId: 302, productAmounts: [{quantity: 6, unitId: 1}]}]");

        // the sort dialog's Apply with "code" and descending
        stock.onSortChanged(SortKey.PRODUCT_AND_CONTAINER_CODE, SortOrder.DESCENDING);
        ListView rows = (ListView) ((android.view.ViewGroup) stock.getView()).getChildAt(0);
        assertEquals("Orange juice 1l  " + VehicleQuantityFormatter.formatQuantity(6), rows.getAdapter().getItem(0));
    }
}
