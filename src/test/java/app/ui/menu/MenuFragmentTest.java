package app.ui.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import com.sg.norsalor.R;
import com.sg.norsalor.ui.mainmenu.MainMenuActivity;
import com.sg.norsalor.ui.report.dratano.order.OrderReportPerCustomerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.CompanyServer;
import testing.LoggedIn;
import testing.ProcessState;
import testing.ReportsMenu;

/** The reports menu on the main menu: its tiles open the report screens. */
@RunWith(RobolectricTestRunner.class)
public class MenuFragmentTest {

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
    public void theOrdersPerCustomerTileOpensThatReport() throws Exception {
        MainMenuActivity menu = LoggedIn.mainMenu(server, "visitor1", "secret");

        Intent opened = ReportsMenu.open(menu, menu.getString(R.string.order_report_per_customer_title));

        assertNotNull("no orders-per-customer tile on the main menu", opened);
        assertEquals(OrderReportPerCustomerActivity.class.getName(), opened.getComponent().getClassName());
    }
}
