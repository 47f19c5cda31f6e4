package com.sg.norsalor.ui.tour;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.Receive.input;
import static testing.Receive.receive;
import static testing.Receive.receiveCustomers;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.sg.norsalor.R;
import com.sg.norsalor.common.MyApp;
import com.sg.norsalor.ui.mainmenu.MainMenuActivity;
import com.sg.norsalor.ui.tour.touritem.TourItemOperationActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.model2.ServiceOrder;
import app.sales.ServiceLocator;
import app.tour2.TourProcessor;
import app.util.SessionManager;
import stubs.server.CompanyServer;
import testing.LoggedIn;
import testing.ProcessState;
import testing.TourScreen;

/** The tour screen (no opener in the first commit: opened by its Intent): lists the received tour's visits, opens one, starts and sends the tour. */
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
    public void theTourReceivedFromTheMenuOpensFromItAndItsVisitFromItsRow() throws Exception {
        MainMenuActivity menu = LoggedIn.mainMenu(server, "visitor1", "secret");
        assertEquals(null, ServiceLocator.getDocumentService().getCurrentTourId());

        TourScreen.receiveFromMenu(menu); // the menu's tour item receives the tour: nothing opens
        assertNull(shadowOf(menu).getNextStartedActivity());
        Long tourId = ServiceLocator.getDocumentService().getCurrentTourId();
        assertEquals(501L, (long) ServiceLocator.getDocumentService().findDocumentHeader(tourId, false, false).getSecondId());
        ServiceOrder visit = ServiceLocator.getDocumentService().listServiceOrders(tourId, false, false).get(0);

        TourActivity tour = TourScreen.openFromMenu(menu); // and the next tap opens it
        assertEquals(1, TourScreen.rows(tour).getAdapter().getItemCount());

        Intent opened = TourScreen.tapVisit(tour);
        assertEquals(TourItemOperationActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(visit.getId(), (Long) opened.getLongExtra("TOUR_ITEM_ID", -1));
    }

    @Test
    public void theStartButtonStartsTheReceivedTour() throws Exception {
        LoggedIn.mainMenu(server, "visitor1", "secret");
        receiveCustomers(app);
        receive(new TourProcessor(app, input()));

        TourActivity tour = TourScreen.open(app);
        assertEquals("1", ServiceLocator.getDocumentService().getActiveTour().getSortKey());
        start(tour);

        assertEquals("2", ServiceLocator.getDocumentService().getActiveTour().getSortKey()); // TOUR_STATUS_TYPE started
    }

    @Test
    public void theStartedTourIsSentFromItsScreenFinishedAndItsCustomersCleared() throws Exception {
        LoggedIn.mainMenu(server, "visitor1", "secret");
        receiveCustomers(app);
        receive(new TourProcessor(app, input()));
        TourActivity tour = TourScreen.open(app);
        start(tour);
        assertTrue(heldCustomers() > 0);
        Long tourId = ServiceLocator.getDocumentService().getCurrentTourId();

        tour.findViewById(R.id.action_button).performClick(); // send
        shadowOf(Looper.getMainLooper()).idle();
        if (ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing())
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // network: yes
        LoggedIn.waitFor(tour::isFinishing);

        assertEquals(501L, server.received("finishTour").get(0).getAsJsonObject().get("id").getAsLong());
        assertEquals("4", ServiceLocator.getDocumentService().findDocumentHeader(tourId, false, false).getStatus().getSortKey());
        assertTrue(tour.isFinishing());
        assertEquals(0, heldCustomers()); // the office's customers are cleared until the next receive
        receive(new app.sync2.NoneParentCustomerProcessor(app, input().putExtra("GET_CUSTOMERS_MODE", "1")));
        assertTrue(heldCustomers() > 0);
    }

    private int heldCustomers() {
        try (Cursor held = ((MyApp) app).getDatabase().getOpenHelper().getReadableDatabase().query(
                "select count(*) from TBL_DM_USRSLOF_CSMR_INF where FK_USRSLOF = ?",
                new Object[] {SessionManager.getInstance().getCurrentUserSalesOfficeId()})) {
            held.moveToFirst();
            return held.getInt(0);
        }
    }

    /** The start button, confirmed. */
    private static void start(TourActivity tour) {
        tour.findViewById(R.id.start_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
