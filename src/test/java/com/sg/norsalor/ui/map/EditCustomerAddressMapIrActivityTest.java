package com.sg.norsalor.ui.map;

import static testing.Receive.input;
import static testing.Receive.receive;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.LocationManager;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.mapbox.mapboxsdk.maps.MapView;
import com.sg.norsalor.R;
import com.sg.norsalor.ui.customerinfo.CustomerRegisterAndEditActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

import app.action.ActionItem;
import app.customer.address.CustomerAddressAdapter;
import app.sales.ServiceLocator;
import app.sync2.NoneParentCustomerProcessor;
import app.sync4.UserDataProcessor;
import stubs.server.CompanyServer;
import testing.LoggedIn;
import testing.MapboxNative;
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
    public void thePinnedCentreIsSavedAsTheAddressLocation() throws Exception {
        LoggedIn.mainMenu(server, "visitor1", "secret");
        receive(new UserDataProcessor(app, input()));
        receive(new NoneParentCustomerProcessor(app, input().putExtra("GET_CUSTOMERS_MODE", "1")));
        PlayServicesLocation.gpsOn();
        ServiceLocator.getSettingsService().renameSetting("HandheldMapServerProvider", "2");
        ServiceLocator.getSettingsService().renameSetting("MAP_API_TOKEN_KEY", "key");
        long customerId = Long.parseLong(query("select _id from TBL_DM_CUSTOMER where CODE = 'CU-101'"));

        CustomerRegisterAndEditActivity form = Robolectric.buildActivity(CustomerRegisterAndEditActivity.class,
                new Intent(app, CustomerRegisterAndEditActivity.class).putExtra("CUSTOMER_ID", customerId)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        CustomerAddressAdapter rows = (CustomerAddressAdapter) ((RecyclerView) form.findViewById(R.id.customer_info_recycler)).getAdapter();
        rows.setItemType(0, ActionItem.ActionType.SET_CUSTOMER_LOCATION);
        ShadowActivity.IntentForResult opened = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(EditCustomerAddressMapIrActivity.class.getName(), opened.intent.getComponent().getClassName());

        EditCustomerAddressMapIrActivity map = Robolectric.buildActivity(EditCustomerAddressMapIrActivity.class, opened.intent)
                .setup().get();
        MapboxNative.render(map.findViewById(R.id.mapView));
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(PlayServicesLocation.fix(35.7000, 51.4000));
        shadowOf(Looper.getMainLooper()).idle();
        map.findViewById(R.id.img_pin).performClick();
        map.findViewById(R.id.action_save_or_locate).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(map).getResultCode());

        shadowOf(form).receiveResult(opened.intent, Activity.RESULT_OK, shadowOf(map).getResultIntent());
        form.onOptionsItemSelected(new RoboMenuItem(R.id.customer_info_save));
        LoggedIn.waitFor(() -> !server.received("submitCustomer").isEmpty());

        assertEquals("35.7,51.4", query("select TBL_DM_LOCATION.LATITUDE || ',' || TBL_DM_LOCATION.LONGITUDE from TBL_DM_ADDRESS"
                + " join TBL_DM_LOCATION on TBL_DM_LOCATION._id = TBL_DM_ADDRESS.FK_LOCATION where TBL_DM_ADDRESS.FK_CSMR = " + customerId));
    }

    private String query(String sql) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("DSD.db").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        try (Cursor cursor = db.rawQuery(sql, null)) {
            cursor.moveToFirst();
            return cursor.getString(0);
        } finally {
            db.close();
        }
    }
}
