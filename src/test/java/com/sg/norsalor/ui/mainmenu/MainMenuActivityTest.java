package com.sg.norsalor.ui.mainmenu;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import stubs.server.CompanyServer;
import testing.LogIn;
import testing.ProcessState;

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
}
