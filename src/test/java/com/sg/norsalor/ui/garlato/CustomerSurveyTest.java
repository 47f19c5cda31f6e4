package com.sg.norsalor.ui.garlato;

import static testing.Receive.input;
import static testing.Receive.receive;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.test.core.app.ApplicationProvider;

import com.sg.norsalor.R;
import com.sg.norsalor.common.MyApp;
import com.sg.norsalor.ui.customerlist.CustomerListActivity;
import com.sg.norsalor.ui.garlato.hotsale.CSHotSaleActivity;
import com.sg.norsalor.ui.mainmenu.MainMenuActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import app.processors.GarlaToProcessor;
import app.ui.helpers.UiHelper;
import app.util.SessionManager;
import stubs.server.CompanyServer;
import testing.LoggedIn;
import testing.ProcessState;

/** Customer surveys: a received survey that a hot sale needs opens before the hot sale's editor. */
@RunWith(RobolectricTestRunner.class)
public class CustomerSurveyTest {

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
    public void theSurveyAHotSaleNeedsOpensBeforeTheInvoice() throws Exception {
        MainMenuActivity menu = LoggedIn.mainMenu(server, "visitor1", "secret");
        receive(new app.sync4.UserDataProcessor(app, input()));
        receive(new app.sync2.NoneParentCustomerProcessor(app, input().putExtra("GET_CUSTOMERS_MODE", "1")));
        // the seed's survey 601, required in orders (1) and hot sales (2)
        receive(new GarlaToProcessor(app, input()));
        SupportSQLiteDatabase db = ((MyApp) app).getDatabase().getOpenHelper().getWritableDatabase();
        ContentValues tour = new ContentValues();
        tour.put("SRV_PK", 501L);
        tour.put("CODE", "T-501");
        try (Cursor started = db.query("select _id from TBL_GN_LOOKUP where TYPE = 'TOUR_STATUS_TYPE' and CODE = '0'")) {
            started.moveToFirst();
            tour.put("FK_LKP_STATUS", started.getLong(0));
        }
        tour.put("FK_USRSLOF_RESPONSIBLE", SessionManager.getInstance().getCurrentUserSalesOfficeId());
        db.insert("TBL_DM_TOUR", 0, tour);

        UiHelper.openCustomerList(menu, 3);
        CustomerListActivity list = Robolectric.buildActivity(CustomerListActivity.class,
                shadowOf(menu).getNextStartedActivity()).setup().get();
        RecyclerView rows = list.findViewById(R.id.rv_customer);
        LoggedIn.waitFor(() -> rows.getChildCount() == 2);
        rows.getChildAt(0).findViewById(R.id.container).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The survey is not done: the list asks for it, and "do it now" opens the survey screen, not the invoice.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(list.getString(R.string.cannot_verify_minimum_data), shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(CSHotSaleActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("2", open.getStringExtra("actType"));
    }
}
