package com.sg.norsalor.ui.customerinfo;

import static testing.Receive.input;
import static testing.Receive.receive;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.google.gson.JsonObject;
import com.sg.norsalor.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import app.dao4.LookupCache;
import app.model2.ChildCustomer;
import app.processors.ExtraFieldProcessor;
import app.sync2.NoneParentCustomerProcessor;
import app.sync4.UserDataProcessor;
import stubs.server.CompanyServer;
import testing.LoggedIn;
import testing.ProcessState;

/** Editing a customer on the customer info tabs: a required extra field left empty is refused; filled, the customer is saved in DSD.db and sent. */
@RunWith(RobolectricTestRunner.class)
public class CustomerRegisterAndEditActivityTest {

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
    public void aRequiredFieldLeftEmptyIsRefusedThenTheCustomerIsSavedAndSent() throws Exception {
        LoggedIn.mainMenu(server, "visitor1", "secret");
        receive(new UserDataProcessor(app, input()));
        receive(new NoneParentCustomerProcessor(app, input().putExtra("GET_CUSTOMERS_MODE", "1")));
        // seed: one required extra field, "Shop area"
        receive(new ExtraFieldProcessor(app, input()));
        long customerId = Long.parseLong(query("select _id from TBL_DM_CUSTOMER where CODE = 'CU-101'"));

        CustomerRegisterAndEditActivity form = Robolectric.buildActivity(CustomerRegisterAndEditActivity.class,
                new Intent(app, CustomerRegisterAndEditActivity.class).putExtra("CUSTOMER_ID", customerId)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        form.onOptionsItemSelected(new RoboMenuItem(R.id.customer_info_save));
        shadowOf(Looper.getMainLooper()).idle();
        android.app.AlertDialog refusal = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(refusal).getMessage().toString().contains("Shop area"));
        LoggedIn.runStartedServices();
        assertTrue(server.received("submitCustomer").isEmpty());
        refusal.dismiss();

        ChildCustomer shopArea = form.getCustomer().getCustomFields().get(0);
        assertEquals("Shop area", shopArea.getParentCustomer().getTitle());
        shopArea.setValue("120");
        form.onOptionsItemSelected(new RoboMenuItem(R.id.customer_info_save));
        LoggedIn.waitFor(() -> !server.received("submitCustomer").isEmpty());

        assertEquals("120", query("select FIELD_VALUE from TBL_DM_CUSTOMER_EXTRA_FIELD_INF where FK_CUSTOMER = " + customerId));
        JsonObject sent = server.received("submitCustomer").get(0).getAsJsonObject();
        assertEquals("021-5550111", sent.get("phoneNumber").getAsString());
        JsonObject field = sent.getAsJsonArray("extraFields").get(0).getAsJsonObject();
        assertEquals(301, field.get("fieldRef").getAsLong());
        assertEquals("120", field.get("value").getAsString());

        // sent under its server key and its extension row's GUID, which the answer names: the answer
        // is stored (server key kept, sending state "0")
        assertEquals(101, sent.get("id").getAsLong());
        assertEquals(query("select GUID from TBL_DM_CUSTOMER_EXT where FK_CUSTOMER = " + customerId),
                sent.get("guid").getAsString());
        String sentState = String.valueOf(LookupCache.getInstance().findByCodes("SENDING_CUSTOMER_TYPE", "0").getId());
        LoggedIn.waitFor(() -> sentState.equals(query("select FK_LKP_STATUS from TBL_DM_CUSTOMER where _id = " + customerId)));
        assertEquals(sentState, query("select FK_LKP_STATUS from TBL_DM_CUSTOMER where _id = " + customerId));
        assertEquals("101", query("select SRV_PK from TBL_DM_CUSTOMER where _id = " + customerId));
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
