package app.sales;

import static org.junit.Assert.assertEquals;
import static testing.Receive.input;
import static testing.Receive.receive;
import static testing.Receive.receiveCustomers;

import android.app.Application;

import androidx.test.core.app.ApplicationProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.model2.Booking;
import app.model2.ServiceOrder;
import app.service.DocumentService2;
import stubs.server.CompanyServer;
import testing.LoggedIn;
import testing.ProcessState;

/**
 * A received tour item as the tour item list's row shows it (CustomerAddressTourAdapter): its row number (the index
 * the server sent) and its state, "1" while nothing is recorded on its activities, "2" once a reason is kept.
 */
@RunWith(RobolectricTestRunner.class)
public class TourItemStateTest {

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
    public void aTourItemKeepsItsRowNumberAndTurnsToReasonKept() throws Exception {
        LoggedIn.mainMenu(server, "visitor1", "secret");
        receiveCustomers(app);
        receive(new app.tour2.TourProcessor(app, input()));
        receive(new app.sync2.UnexecutedReasonSyncTask(app, input()));
        DocumentService2 tours = ServiceLocator.getDocumentService();
        Long tourId = tours.getCurrentTourId();
        ServiceOrder item = tours.listServiceOrders(tourId, false, false).get(0);
        assertEquals(Integer.valueOf(1), item.getCount());
        assertEquals("1", tours.describeServiceOrder(item));

        Booking reason = new Booking();
        reason.setOwner(item.getActivities().get(0));
        reason.setApprover(tours.listProductRefsByAddress(reason.getOwner().getStatus()).get(0));
        reason.setRemark("closed");
        tours.saveBooking(reason);

        assertEquals("2", tours.describeServiceOrder(tours.listServiceOrders(tourId, false, false).get(0)));
    }
}
