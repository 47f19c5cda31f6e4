package app.tour2;

import static org.junit.Assert.assertEquals;
import static testing.Receive.input;
import static testing.Receive.receive;

import android.app.Application;
import android.database.Cursor;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.test.core.app.ApplicationProvider;

import com.sg.norsalor.common.MyApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.CompanyServer;
import testing.LoggedIn;
import testing.ProcessState;

/** The tour that the stand-in holds for the user, received after the login and the customers. */
@RunWith(RobolectricTestRunner.class)
public class TourProcessorTest {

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
    public void theHeldTourIsStoredNotStartedWithItsVisitAndActivities() throws Exception {
        LoggedIn.mainMenu(server, "visitor1", "secret");
        receive(new app.sync2.NoneParentCustomerProcessor(app, input().putExtra("GET_CUSTOMERS_MODE", "1")));

        receive(new TourProcessor(app, input()));
        // Received again: not stored twice.
        receive(new TourProcessor(app, input()));

        SupportSQLiteDatabase db = ((MyApp) app).getDatabase().getOpenHelper().getReadableDatabase();
        try (Cursor tour = db.query("select t.CODE, s.TYPE, s.CODE, c.SRV_PK, count(distinct i._id), count(a._id)"
                + " from TBL_DM_TOUR t join TBL_GN_LOOKUP s on s._id = t.FK_LKP_STATUS"
                + " join TBL_DM_TOUR_ITEM i on i.FK_TOUR = t._id join TBL_DM_CUSTOMER c on c._id = i.FK_CSMR"
                + " join TBL_DM_TOUR_ITEM_ACTIVITY a on a.FK_TRTM = i._id where t.SRV_PK = 501 group by t._id")) {
            assertEquals(1, tour.getCount());
            tour.moveToFirst();
            assertEquals("T-501", tour.getString(0));
            assertEquals("TOUR_STATUS_TYPE", tour.getString(1));
            assertEquals("2", tour.getString(2)); // received, not started: the tour screen offers its start
            assertEquals(101L, tour.getLong(3));
            assertEquals(1, tour.getInt(4));
            assertEquals(2, tour.getInt(5)); // order taking and collection
        }
    }
}
