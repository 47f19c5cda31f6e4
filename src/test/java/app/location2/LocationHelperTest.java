package app.location2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Dialog;
import android.location.Location;

import com.sg.norsalor.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import app.location.policy.BrokerTimeLocationPolicy;
import app.model2.LocationRecord;
import app.sales.ServiceLocator;
import stubs.server.CompanyServer;
import testing.LoggedIn;
import testing.PlayServicesLocation;
import testing.ProcessState;

/**
 * A location fix on demand, as the visit screens ask for it at a customer: LocationHelper -> the policy's
 * LocationFetcher.requestLocation -> LocationService (fused provider) -> LocationResultReceiver -> the checks.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.google.android.gms",
        shadows = {PlayServicesLocation.ShadowApiClient.class, PlayServicesLocation.ShadowFusedLocationApi.class})
public class LocationHelperTest {

    private CompanyServer server;
    private Activity screen;

    @Before
    public void logIn() throws Exception {
        ProcessState.reset();
        server = CompanyServer.start();
        screen = LoggedIn.mainMenu(server, "visitor1", "secret");
        PlayServicesLocation.gpsOn();
        // The company's settings: a visit's fix must lie within 100 m of the customer (blocking check).
        ServiceLocator.getSettingsService().setSettingString("HandheldLocationControlTypeForBrokerTimeWithCutomer", "2");
        ServiceLocator.getSettingsService().setSettingString("LocationControlRaduis", "100");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void aFixNearTheCustomerReachesTheVisit() throws Exception {
        LocationRecord[] got = ask(PlayServicesLocation.fix(35.7000, 51.4000));

        assertNotNull("the visit got no location", got[0]);
        assertEquals(35.7000, got[0].getLatitude(), 1e-9);
        assertEquals(51.4000, got[0].getLongitude(), 1e-9);
        assertEquals("1", got[0].getProviderType().getSortKey());
    }

    @Test
    public void aMockedOrFarFixIsRefused() throws Exception {
        Location mocked = PlayServicesLocation.fix(35.7000, 51.4000);
        mocked.setMock(true);
        Dialog before = ShadowDialog.getLatestDialog();
        assertNull(ask(mocked)[0]);
        Dialog refusal = ShadowDialog.getLatestDialog();
        assertNotSame("no refusal shown for the mocked fix", before, refusal);

        // about 1.1 km north of the customer
        assertNull(ask(PlayServicesLocation.fix(35.7100, 51.4000))[0]);
        assertNotSame("no refusal shown for the far fix", refusal, ShadowDialog.getLatestDialog());
    }

    /** The customer's registered place (status "2": a checked address) and the request as a visit screen makes it. */
    private LocationRecord[] ask(Location fix) {
        LocationRecord customer = new LocationRecord();
        customer.setLatitude(35.7000);
        customer.setLongitude(51.4005);
        customer.setStatus(ServiceLocator.getStockService().findAddress("LOCATION_STATUS_TYPE", "2"));
        LocationRecord[] got = new LocationRecord[1];
        LocationHelper.requestLocation(record -> got[0] = record, screen, new BrokerTimeLocationPolicy(screen), false, false,
                customer, R.string.ifEnterToTourFailPresenceDurationWillNoCompleted);
        PlayServicesLocation.report(fix);
        return got;
    }
}
