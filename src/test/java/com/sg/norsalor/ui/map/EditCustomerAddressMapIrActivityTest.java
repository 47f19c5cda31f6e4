package com.sg.norsalor.ui.map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.sg.norsalor.R;
import com.sg.norsalor.ui.customerinfo.CustomerRegisterAndEditActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import stubs.server.CompanyServer;
import testing.MapboxNative;
import testing.PhoneScreen;
import testing.PlayServicesLocation;
import testing.ProcessState;

/**
 * The customer form's addresses tab with the company's map set to Map.ir: "add location" opens the app's own map
 * editor, which moves to the device's first fix; the pin picks the map's centre, the save button hands it back, and
 * saving the form stores it as the address's location.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.mapbox.mapboxsdk", "com.google.android.gms"},
        shadows = {MapboxNative.ShadowNativeMap.class, MapboxNative.ShadowLayer.class, MapboxNative.ShadowNoPlayServices.class})
public class EditCustomerAddressMapIrActivityTest {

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
    @Config(qualifiers = "w360dp-h640dp")
    public void thePinnedCentreIsSavedAsTheAddressLocation() throws Exception {
        CustomerRegisterAndEditActivity form = EditCustomerAddressMapActivityTest.customerForm(server, "2"); // Map.ir
        ShadowActivity.IntentForResult opened = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(EditCustomerAddressMapIrActivity.class.getName(), opened.intent.getComponent().getClassName());

        EditCustomerAddressMapIrActivity map = Robolectric.buildActivity(EditCustomerAddressMapIrActivity.class, opened.intent)
                .setup().get();
        MapboxNative.render(map.findViewById(R.id.mapView));
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(PlayServicesLocation.fix(35.7000, 51.4000));
        shadowOf(Looper.getMainLooper()).idle();
        // drawn at a phone's size: the pin and the locate button show their words; the pin tapped, Save shows and is tapped
        PhoneScreen.layOut(map);
        assertEquals("Pick the centre", PhoneScreen.words(map.findViewById(R.id.img_pin)));
        assertEquals("My location", PhoneScreen.words(map.findViewById(R.id.locationBtnFab)));
        PhoneScreen.tap(map.findViewById(R.id.img_pin));
        PhoneScreen.layOut(map);
        assertEquals("Save", PhoneScreen.words(map.findViewById(R.id.action_save_or_locate)));
        PhoneScreen.tap(map.findViewById(R.id.action_save_or_locate));
        assertEquals(Activity.RESULT_OK, shadowOf(map).getResultCode());

        assertEquals("35.7,51.4", EditCustomerAddressMapActivityTest.savedLocation(server, form, opened, map));
    }
}
