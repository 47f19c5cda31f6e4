package com.sg.norsalor.ui.mainmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.MenuItem;

import androidx.test.core.app.ApplicationProvider;

import com.sg.norsalor.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import app.sales.ServiceLocator;
import app.util.SessionManager;
import stubs.server.CompanyServer;
import testing.LogIn;
import testing.LoggedIn;
import testing.ProcessState;
import testing.Receive;

/** The user's roles decide the main menu's items. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuActivityTest {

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
    public void aCollectorSeesTheCollectorsItemsButNoSellersDocuments() throws Exception {
        // visitor1 is a visitor and a hot seller: the sellers' documents show for him.
        List<String> sellers = LogIn.visibleItems(LogIn.toMainMenu(server, "visitor1", "secret"));
        assertTrue(sellers.toString(), sellers.contains("New order"));
        assertTrue(sellers.toString(), sellers.contains("New hot sale invoice"));

        // collector1 is only a collector, allowed installments (CanSetSettlementRespite).
        List<String> items = LogIn.visibleItems(LogIn.toMainMenu(server, "collector1", "secret"));

        assertFalse(items.toString(), items.contains("New order"));
        assertFalse(items.toString(), items.contains("New hot sale invoice"));
        assertFalse(items.toString(), items.contains("Containers"));
        assertTrue(items.toString(), items.contains("New document"));
        assertTrue(items.toString(), items.contains("Installments"));
        assertTrue(items.toString(), items.contains("Payments"));
    }

    @Test
    public void theHotSalesQuickDocumentOpensItsCustomerListOnlyOnTheCurrentTour() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        MainMenuActivity menu = LoggedIn.mainMenu(server, "visitor1", "secret");
        Receive.receiveCustomers(app);
        // the user settings' quick document "1" (hot sales), which the current tour's status gates
        ServiceLocator.getSettingsService().setSettingPair("DEFAULT_QUICK_DOC_ACTION_TYPE", 1L,
                SessionManager.getInstance().getCurrentUserId());
        MenuItem quick = shadowOf(menu).getOptionsMenu().findItem(R.id.menu_quick_doc);

        // No tour yet: nothing opens.
        menu.onOptionsItemSelected(quick);
        assertNull(shadowOf(menu).getNextStartedActivity());

        // The tour received from the menu, not started (status "2"): still nothing.
        testing.TourScreen.receiveFromMenu(menu);
        menu.onOptionsItemSelected(quick);
        assertNull(shadowOf(menu).getNextStartedActivity());

        // Started from its screen (status "0"): the quick documents' customer list opens.
        testing.TourScreen.startedFromMenu(menu);
        menu.onOptionsItemSelected(quick);
        assertEquals(18, shadowOf(menu).getNextStartedActivity().getIntExtra("SALES_DOC_TYPE", 0));
    }
}
