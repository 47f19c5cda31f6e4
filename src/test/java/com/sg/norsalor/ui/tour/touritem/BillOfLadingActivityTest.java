package com.sg.norsalor.ui.tour.touritem;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.sg.norsalor.R;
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

/** A bill of lading of the received tour, opened from its row on the tour screen's bills of lading page (a collector's). */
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
    public void theBillOfLadingOpensFromItsRowWithItsAssignment() throws Exception {
        LoggedIn.mainMenu(server, "visitor1", "secret");
        TourScreen.receiveWithBillOfLading(server, app);
        TourActivity tour = TourScreen.open(app);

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
        assertEquals("701", bill.getDistributionAssignment().getNumber().toString());
        assertEquals("12A345", bill.getDistributionAssignment().getName()); // the vehicle number
    }
}
