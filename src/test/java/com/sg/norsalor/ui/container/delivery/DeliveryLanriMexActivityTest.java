package com.sg.norsalor.ui.container.delivery;

import static testing.Receive.input;
import static testing.Receive.receive;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.test.core.app.ApplicationProvider;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;
import com.sg.norsalor.R;
import com.sg.norsalor.common.MyApp;
import com.sg.norsalor.ui.mainmenu.MainMenuActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import app.model2.Customer2;
import app.sales.ServiceLocator;
import app.util.SessionManager;
import stubs.server.CompanyServer;
import testing.LoggedIn;
import testing.ProcessState;

/** A container delivery document for a customer of the tour: a container line added, stored and sent. */
@RunWith(RobolectricTestRunner.class)
public class DeliveryLanriMexActivityTest {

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
    public void aDeliveredContainerLineIsStoredAndSent() throws Exception {
        MainMenuActivity menu = LoggedIn.mainMenu(server, "visitor1", "secret");
        receive(new app.sync4.UserDataProcessor(app, input()));
        receive(new app.sync2.NoneParentCustomerProcessor(app, input().putExtra("GET_CUSTOMERS_MODE", "1")));
        receive(new app.sync2.PlantProcessor(app, input()));
        receive(new app.sync2.SettingSyncTask(app, input()));
        receive(new app.sync2.CurrencyProcessor(app, input()));
        receive(new app.sync2.MeasurementUnitProcessor(app, input()));
        receive(new app.sync2.ContainerProcessor(app, input()));
        receive(new app.sync2.MainBrokerProcessor(app, input()));
        receive(new app.tour2.TourProcessor(app, input()));
        Customer2 customer = ServiceLocator.getAttachmentService().getCustomerBySrvPk(101L, false);
        // the user's broker chosen for the vehicle (as the broker list, SortableBrokerListFragment, sets it)
        SessionManager.getInstance().setBroker(ServiceLocator.getBrokerRepository().findCurrentBroker());
        SupportSQLiteDatabase db = ((MyApp) app).getDatabase().getOpenHelper().getReadableDatabase();

        // The main menu's container delivery opens the customer list for type 19; the pick opens the
        // document for the customer's visit (its tour item activity), as the tour's visit does.
        menu.onOptionsItemSelected(new RoboMenuItem(R.id.menu_container_delivery));
        assertEquals(19, shadowOf(menu).getNextStartedActivity().getIntExtra("SALES_DOC_TYPE", 0));
        long visit;
        try (Cursor activity = db.query("select a._id from TBL_DM_TOUR_ITEM_ACTIVITY a join TBL_DM_TOUR_ITEM i"
                + " on a.FK_TRTM = i._id where i.FK_CSMR = ?", new Object[] {customer.getId()})) {
            activity.moveToFirst();
            visit = activity.getLong(0);
        }
        Intent open = new Intent(menu, DeliveryLanriMexActivity.class).putExtra("CUSTOMER_DATA", customer)
                .putExtra("SALES_DOC_TYPE", 19).putExtra("TOUR_ITEM_ACTIVITY_ID", visit);
        DeliveryLanriMexActivity editor = Robolectric.buildActivity(DeliveryLanriMexActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // The list's add button (CanSendContainerRepository): a line of 3 crates.
        editor.findViewById(R.id.add_product_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment line = (DialogFragment) editor.getSupportFragmentManager().findFragmentByTag("LanriMexItemDialog");
        AutoCompleteTextView container = line.getView().findViewById(R.id.dialog_sales_cart_item_text);
        ListView shown = new ListView(editor);
        shown.setAdapter(container.getAdapter());
        container.getOnItemClickListener().onItemClick(shown, null, 0, 0);
        ((TextInputLayout) line.getView().findViewById(R.id.dialog_car_item_quantity)).getEditText().setText("3");
        line.getView().findViewById(R.id.dialog_sales_cart_item_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        shadowOf(editor).clickMenuItem(R.id.action_send);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        LoggedIn.waitFor(() -> !server.received("placeContainerDeliveryDoc").isEmpty());

        // the server holds the delivery for the customer with its crate line
        JsonObject held = server.received("placeContainerDeliveryDoc").get(0).getAsJsonObject();
        Long id = editor.getDocument().getId();
        assertNotNull(id);
        try (Cursor stored = db.query("select d.FK_CSMR, d.IS_DELIVERY_DOC, i.QUANTITY, i.FEE, d.SRV_PK, s.TYPE, s.CODE from TBL_DM_CONTAINER_DOC d"
                + " join TBL_DM_CONTAINER_DOC_ITEM i on i.FK_CONTAINER_DOC = d._id join TBL_GN_LOOKUP s on s._id = d.FK_LKP_STATUS"
                + " where d._id = ?", new Object[] {id})) {
            assertEquals(1, stored.getCount());
            stored.moveToFirst();
            assertEquals(customer.getId().longValue(), stored.getLong(0));
            assertEquals(1, stored.getInt(1));
            assertEquals(3.0, stored.getDouble(2), 0.001);
            assertEquals(5000.0, stored.getDouble(3), 0.001);
            // the server's id for the document, from its answer
            assertEquals(Long.parseLong(held.get("id").getAsString()), stored.getLong(4));
            // and marked sent
            assertEquals("SENDING_SALES_DOC_TYPE", stored.getString(5));
            assertEquals("2", stored.getString(6));
        }
        assertEquals(101L, held.get("customerId").getAsLong());
        JsonObject item = held.getAsJsonArray("items").get(0).getAsJsonObject();
        assertEquals(901L, item.get("containerId").getAsLong());
        assertEquals(3.0, item.get("quantity").getAsDouble(), 0.001);
    }
}
