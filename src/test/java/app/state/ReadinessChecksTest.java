package app.state;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.CompanyServer;
import testing.LogIn;
import testing.ProcessState;

/** The permissions the server sends with the user at login are the flags that the screens ask ReadinessChecks. */
@RunWith(RobolectricTestRunner.class)
public class ReadinessChecksTest {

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
    public void theLoggedInUsersPermissionsForTheOfficeAreTheFlags() throws Exception {
        LogIn.toMainMenu(server, "collector1", "secret");

        // CanSetSettlementRespite is granted, CanViewInventoryRemaining refused, CanRegisterPelriVo not sent.
        assertTrue(ReadinessChecks.isInstallmentEnabled());
        assertFalse(ReadinessChecks.canViewInventoryRemaining());
        assertFalse(ReadinessChecks.isPelriVoEnabled());
    }

    @Test
    public void aCustomerPermissionHoldsOnlyForTheUsersOwnCustomers() throws Exception {
        LogIn.toMainMenu(server, "collector1", "secret");

        // CanEditCustomer is granted; CanBehaveMainBrokerCustomersLikeOwnCustomers is not sent.
        assertTrue(ReadinessChecks.canEdit(null));
        // No customer is received yet, so customer 101 is none of the user's.
        assertFalse(ReadinessChecks.canEdit(101L));
    }
}
