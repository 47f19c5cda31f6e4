package com.sg.norsalor.ui.tour.touritem;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static testing.Receive.input;
import static testing.Receive.receive;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.google.android.material.tabs.TabLayout;
import com.sg.norsalor.R;

import app.model2.ServiceOrder;
import app.sales.ServiceLocator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.CompanyServer;
import testing.LoggedIn;
import testing.ProcessState;

/** A visit of the received tour: its screen opens with one page per activity of the tour item. */
@RunWith(RobolectricTestRunner.class)
public class TourItemOperationActivityTest {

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
    public void theVisitShowsAPagePerActivityOfTheTourItem() throws Exception {
        LoggedIn.mainMenu(server, "visitor1", "secret");
        receive(new app.sync2.NoneParentCustomerProcessor(app, input().putExtra("GET_CUSTOMERS_MODE", "1")));
        receive(new app.tour2.TourProcessor(app, input()));
        Long tourId = ServiceLocator.getDocumentService().getCurrentTourId();
        ServiceOrder item = ServiceLocator.getDocumentService().listServiceOrders(tourId, false, false).get(0);

        // As the tour's item list opens a visit.
        Intent open = new Intent(app, TourItemOperationActivity.class)
                .putExtra("TOUR_ITEM_ID", item.getId()).putExtra("TOUR_STATUS_DATA", ServiceLocator.getDocumentService().getActiveTour());
        TourItemOperationActivity visit = Robolectric.buildActivity(TourItemOperationActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        TabLayout tabs = visit.findViewById(R.id.tabLayout);
        assertEquals(2, tabs.getTabCount());
        assertEquals(visit.getString(R.string.sales_docs), tabs.getTabAt(0).getText().toString()); // order taking
        assertEquals(visit.getString(R.string.tour_items), tabs.getTabAt(1).getText().toString()); // collection
    }
}
