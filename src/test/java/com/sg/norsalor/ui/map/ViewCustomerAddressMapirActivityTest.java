package com.sg.norsalor.ui.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.maps.MapView;
import com.sg.norsalor.R;
import com.sg.norsalor.ui.customerinfo.CustomerRegisterAndEditActivity;
import com.sg.norsalor.ui.mainmenu.MainMenuActivity;
import com.sg.norsalor.ui.tour.TourActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import app.action.ActionItem;
import app.customer.address.CustomerAddressAdapter;
import app.sales.ServiceLocator;
import app.selection.SelectableList;
import stubs.server.CompanyServer;
import testing.AddressLocation;
import testing.MapboxNative;
import testing.PlayServicesLocation;
import testing.ProcessState;
import testing.TourScreen;

/**
 * A customer's address shown on the app's own (Map.ir) map: the customer form (from his row on the tour screen), its
 * addresses tab, "show location in map", with routing kept in the app, opens the one-address map; on the device's first
 * fix it shows the address and the customer's marker, coloured by the location's status.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.mapbox.mapboxsdk", "com.google.android.gms"},
        shadows = {MapboxNative.ShadowNativeMap.class, MapboxNative.ShadowLayer.class, MapboxNative.ShadowNoPlayServices.class})
public class ViewCustomerAddressMapirActivityTest {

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
    public void theAddressIsMarkedOnTheMap() throws Exception {
        MainMenuActivity menu = TourScreen.receiveFromMenu(server, "visitor1"); // the tour with its customers
        AddressLocation.place(app, 201, 35.701, 51.401);
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("DSD.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("update TBL_DM_LOCATION set FK_LKP_STATUS = ?",
                new Object[] {ServiceLocator.getStockService().findAddress("LOCATION_STATUS_TYPE", "2").getId()});
        db.close();
        ServiceLocator.getSettingsService().setSettingString("ROUTING_IN_EXTERNAL_MAP", "false");
        ServiceLocator.getSettingsService().setSettingString("MAP_API_TOKEN_KEY", "key");
        PlayServicesLocation.gpsOn();

        // the customer's form, from his row on the tour screen (its edit action)
        TourActivity tour = TourScreen.openFromMenu(menu);
        ((SelectableList) TourScreen.rows(tour).getAdapter()).setItemType(0, ActionItem.ActionType.CUSTOMER_EDIT_INFO);
        CustomerRegisterAndEditActivity form = Robolectric.buildActivity(CustomerRegisterAndEditActivity.class,
                shadowOf(tour).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // drawn at a phone's size: the form's four pages named in a strip above them
        testing.PhoneScreen.layOut(form);
        com.google.android.material.tabs.TabLayout tabs = testing.PhoneScreen.find(form.findViewById(android.R.id.content),
                com.google.android.material.tabs.TabLayout.class);
        assertEquals(4, tabs.getTabCount());
        assertEquals("Photos", String.valueOf(tabs.getTabAt(0).getText()));
        assertTrue(testing.PhoneScreen.shown(tabs.getTabAt(0).view));
        CustomerAddressAdapter rows = (CustomerAddressAdapter) ((RecyclerView) form.findViewById(R.id.customer_info_recycler)).getAdapter();
        rows.setItemType(0, ActionItem.ActionType.DISPLAY_CUSTOMER_LOCATION_IN_MAP);
        Intent opened = shadowOf(form).getNextStartedActivity();
        assertEquals(ViewCustomerAddressMapirActivity.class.getName(), opened.getComponent().getClassName());

        ViewCustomerAddressMapirActivity map = Robolectric.buildActivity(ViewCustomerAddressMapirActivity.class, opened)
                .setup().get();
        MapboxNative.render(map.findViewById(R.id.mapView));
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(PlayServicesLocation.fix(35.7000, 51.4000));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("12 Park Road", ((TextView) map.findViewById(R.id.map_customer_address)).getText().toString());
        // under its title, with the up arrow
        testing.PhoneScreen.layOut(map);
        androidx.appcompat.widget.Toolbar bar = map.findViewById(R.id.toolbar);
        assertEquals("Customer address", ((TextView) bar.findViewById(R.id.tvTitle)).getText().toString());
        assertTrue(testing.PhoneScreen.shown(bar.findViewById(R.id.tvTitle)));
        assertTrue(bar.getNavigationIcon() != null && testing.PhoneScreen.shown(testing.PhoneScreen.find(bar, android.widget.ImageButton.class)));
        List<Marker> markers = new ArrayList<>();
        ((MapView) map.findViewById(R.id.mapView)).getMapAsync(m -> markers.addAll(m.getMarkers()));
        assertEquals(1, markers.size());
        assertEquals("\u200eCorner Market", markers.get(0).getTitle());
        assertEquals(35.701, markers.get(0).getPosition().getLatitude(), 1e-9);
        assertEquals(51.401, markers.get(0).getPosition().getLongitude(), 1e-9);
    }
}
