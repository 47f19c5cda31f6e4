package com.sg.norsalor.ui.tour.touritem;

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

import stubs.server.CompanyServer;
import testing.LoggedIn;
import testing.ProcessState;
import testing.TourScreen;
import com.sg.norsalor.ui.mainmenu.MainMenuActivity;

/** A bill of lading of the received tour, opened from its row on the tour screen's bills of lading page (a collector's): its header and products, delivered. */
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
        rows.getChildAt(0).performClick();

        Intent opened = shadowOf(tour).getNextStartedActivity();
        assertEquals(BillOfLadingActivity.class.getName(), opened.getComponent().getClassName());
        BillOfLadingActivity bill = Robolectric.buildActivity(BillOfLadingActivity.class, opened).setup().get();
        // its content: the assignment's header and, on its products page, the product it carries
        assertEquals("701", ((TextView) bill.findViewById(R.id.txtNumber)).getText().toString());
        assertEquals("12A345", ((TextView) bill.findViewById(R.id.txtName)).getText().toString()); // the vehicle number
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

        // Deliver with none of its 1 product ticked: asked, yes; marked received here (status 2), all its products taken
        shadowOf(bill).clickMenuItem(R.id.action_deliver);
        shadowOf(Looper.getMainLooper()).idle();
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2", ServiceLocator.getReceiptRepository().findReceipt(bill.getDistributionAssignment().getId(), true).getCategory().getSortKey());
        assertTrue(list.getItems().get(0).isSelected());
    }
}
