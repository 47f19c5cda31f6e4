package com.sg.norsalor.ui.map;

import static testing.Receive.input;
import static testing.Receive.receive;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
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
import app.dao4.LookupCache;
import app.sales.ServiceLocator;
import app.sync2.NoneParentCustomerProcessor;
import app.sync4.UserDataProcessor;
import stubs.server.CompanyServer;
import testing.LoggedIn;
import testing.PlayServicesLocation;
import testing.PlayServicesMaps;
import testing.ProcessState;

/**
 * The customer form's addresses tab lists the customer's address; its "add location" action opens the map editor
 * (Google maps, as the company's setting picks), which takes the device's fix and keeps the point picked under the
 * pin; back on the form, saving stores it as the address's location.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.google.android.gms",
        shadows = {PlayServicesLocation.ShadowApiClient.class, PlayServicesLocation.ShadowFusedLocationApi.class,
                PlayServicesMaps.ShadowAvailability.class, PlayServicesMaps.ShadowRendererLoader.class,
                PlayServicesMaps.ShadowMapFragment.class})
public class EditCustomerAddressMapActivityTest {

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
    public void aPointPickedOnTheMapIsSavedAsTheAddressLocation() throws Exception {
        CustomerRegisterAndEditActivity form = customerForm(server, "1"); // Google maps
        ShadowActivity.IntentForResult opened = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(EditCustomerAddressMapActivity.class.getName(), opened.intent.getComponent().getClassName());

        EditCustomerAddressMapActivity map = Robolectric.buildActivity(EditCustomerAddressMapActivity.class, opened.intent)
                .setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(PlayServicesLocation.fix(35.7000, 51.4000));
        shadowOf(Looper.getMainLooper()).idle();
        // no point picked yet: save keeps nothing
        map.onOptionsItemSelected(new RoboMenuItem(R.id.action_save_or_locate));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(map).getResultCode());
        map.findViewById(R.id.img_pin).performClick();
        map.onOptionsItemSelected(new RoboMenuItem(R.id.action_save_or_locate));
        assertEquals(Activity.RESULT_OK, shadowOf(map).getResultCode());

        assertEquals("35.7,51.4", savedLocation(server, form, opened, map));
        // the answered submit marks the sent location as such (LOCATION_STATUS_TYPE "2")
        String sent = String.valueOf(LookupCache.getInstance().findByCodes("LOCATION_STATUS_TYPE", "2").getId());
        String status = "select TBL_DM_LOCATION.FK_LKP_STATUS from TBL_DM_ADDRESS join TBL_DM_LOCATION on TBL_DM_LOCATION._id"
                + " = TBL_DM_ADDRESS.FK_LOCATION where TBL_DM_ADDRESS.FK_CSMR = " + form.getIntent().getLongExtra("CUSTOMER_ID", 0);
        LoggedIn.waitFor(() -> sent.equals(query(status)));
        assertEquals(sent, query(status));
    }

    /** The customer form of the received customer CU-101, with the company's map provider, after its add-location action. */
    static CustomerRegisterAndEditActivity customerForm(CompanyServer server, String mapProvider) throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        LoggedIn.mainMenu(server, "visitor1", "secret");
        receive(new UserDataProcessor(app, input()));
        receive(new NoneParentCustomerProcessor(app, input().putExtra("GET_CUSTOMERS_MODE", "1")));
        PlayServicesLocation.gpsOn();
        ServiceLocator.getSettingsService().setSettingString("HandheldMapServerProvider", mapProvider);
        ServiceLocator.getSettingsService().setSettingString("MAP_API_TOKEN_KEY", "key");
        long customerId = Long.parseLong(query("select _id from TBL_DM_CUSTOMER where CODE = 'CU-101'"));

        CustomerRegisterAndEditActivity form = Robolectric.buildActivity(CustomerRegisterAndEditActivity.class,
                new Intent(app, CustomerRegisterAndEditActivity.class).putExtra("CUSTOMER_ID", customerId)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        CustomerAddressAdapter rows = (CustomerAddressAdapter) ((RecyclerView) form.findViewById(R.id.customer_info_recycler)).getAdapter();
        assertEquals(1, rows.getItemCount());
        assertTrue(rows.getItems(0).stream().anyMatch(a -> a.getType() == ActionItem.ActionType.SET_CUSTOMER_LOCATION));
        rows.setItemType(0, ActionItem.ActionType.SET_CUSTOMER_LOCATION);
        return form;
    }

    /** The map editor's answer goes back to the form, which is saved: the address's stored location. */
    static String savedLocation(CompanyServer server, CustomerRegisterAndEditActivity form, ShadowActivity.IntentForResult opened,
                                Activity map) throws Exception {
        shadowOf(form).receiveResult(opened.intent, Activity.RESULT_OK, shadowOf(map).getResultIntent());
        form.onOptionsItemSelected(new RoboMenuItem(R.id.customer_info_save));
        LoggedIn.waitFor(() -> !server.received("submitCustomer").isEmpty());
        return query("select TBL_DM_LOCATION.LATITUDE || ',' || TBL_DM_LOCATION.LONGITUDE from TBL_DM_ADDRESS"
                + " join TBL_DM_LOCATION on TBL_DM_LOCATION._id = TBL_DM_ADDRESS.FK_LOCATION where TBL_DM_ADDRESS.FK_CSMR = "
                + form.getIntent().getLongExtra("CUSTOMER_ID", 0));
    }

    private static String query(String sql) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(ApplicationProvider.getApplicationContext().getDatabasePath("DSD.db").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        try (Cursor cursor = db.rawQuery(sql, null)) {
            cursor.moveToFirst();
            return cursor.getString(0);
        } finally {
            db.close();
        }
    }
}
