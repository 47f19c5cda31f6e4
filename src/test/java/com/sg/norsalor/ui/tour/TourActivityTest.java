package com.sg.norsalor.ui.tour;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static testing.Receive.input;
import static testing.Receive.receive;
import static testing.Receive.receiveCustomers;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.sg.norsalor.R;
import com.sg.norsalor.ui.tour.touritem.TourItemOperationActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.model2.ServiceOrder;
import app.sales.ServiceLocator;
import app.tour2.TourProcessor;
import quaveren.QuaveRenFragment;
import stubs.server.CompanyServer;
import testing.LoggedIn;
import testing.ProcessState;

/** The tour screen (no opener in the first commit: opened by its Intent) lists the received tour's visits and opens one. */
@RunWith(RobolectricTestRunner.class)
public class TourActivityTest {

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
    public void theReceivedToursVisitIsListedAndOpensFromItsRow() throws Exception {
        LoggedIn.mainMenu(server, "visitor1", "secret");
        receiveCustomers(app);
        receive(new TourProcessor(app, input()));
        Long tourId = ServiceLocator.getDocumentService().getCurrentTourId();
        ServiceOrder visit = ServiceLocator.getDocumentService().listServiceOrders(tourId, false, false).get(0);

        TourActivity tour = Robolectric.buildActivity(TourActivity.class, new Intent(app, TourActivity.class))
                .setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        QuaveRenFragment list = null;
        for (Fragment f : tour.getSupportFragmentManager().getFragments())
            if (f instanceof QuaveRenFragment) list = (QuaveRenFragment) f;
        RecyclerView rows = list.getView().findViewById(R.id.tour_items);
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 800);
        assertEquals(1, rows.getAdapter().getItemCount());

        // taps are ignored while the list's search (run once at the start, 1 s debounce) is pending
        LoggedIn.waitFor(() -> {
            rows.layout(0, 0, 480, 800);
            rows.getChildAt(0).performClick();
            return shadowOf(tour).peekNextStartedActivity() != null;
        });
        Intent opened = shadowOf(tour).getNextStartedActivity();
        assertEquals(TourItemOperationActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(visit.getId(), (Long) opened.getLongExtra("TOUR_ITEM_ID", -1));
    }

    @Test
    public void theStartButtonStartsTheReceivedTour() throws Exception {
        LoggedIn.mainMenu(server, "visitor1", "secret");
        receiveCustomers(app);
        receive(new TourProcessor(app, input()));

        TourActivity tour = Robolectric.buildActivity(TourActivity.class, new Intent(app, TourActivity.class))
                .setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1", ServiceLocator.getDocumentService().getActiveTour().getSortKey());
        tour.findViewById(R.id.start_button).performClick();
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("2", ServiceLocator.getDocumentService().getActiveTour().getSortKey()); // TOUR_STATUS_TYPE started
    }
}
