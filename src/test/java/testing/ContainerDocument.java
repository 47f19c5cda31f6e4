package testing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;
import static testing.Receive.input;
import static testing.Receive.receive;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;
import com.sg.norsalor.R;
import com.sg.norsalor.common.MyApp;
import com.sg.norsalor.ui.container.LanriMexActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import app.model2.Customer2;
import app.sales.ServiceLocator;
import stubs.server.CompanyServer;

/** A container document for the tour's customer 101: opened for the customer's visit, a line of 3 crates, sent. */
public final class ContainerDocument {

    private ContainerDocument() {
    }

    /** Receives what a container document needs and the tour; returns the tour's customer 101. */
    public static Customer2 receiveWithTour(Application app) throws Exception {
        receive(new app.sync4.UserDataProcessor(app, input()));
        receive(new app.sync2.NoneParentCustomerProcessor(app, input().putExtra("GET_CUSTOMERS_MODE", "1")));
        receive(new app.sync2.PlantProcessor(app, input()));
        receive(new app.sync2.SettingSyncTask(app, input()));
        receive(new app.sync2.CurrencyProcessor(app, input()));
        receive(new app.sync2.MeasurementUnitProcessor(app, input()));
        receive(new app.sync2.ContainerProcessor(app, input()));
        receive(new app.sync2.MainBrokerProcessor(app, input()));
        receive(new app.tour2.TourProcessor(app, input()));
        return ServiceLocator.getAttachmentService().getCustomerBySrvPk(101L, false);
    }

    /** Opens the document of the given type for the customer's visit (its tour item activity), as the visit does. */
    public static <T extends LanriMexActivity> T openForVisit(Application app, Class<T> type, int docType, Customer2 customer) {
        long visit;
        try (Cursor activity = database(app).query("select a._id from TBL_DM_TOUR_ITEM_ACTIVITY a join TBL_DM_TOUR_ITEM i"
                + " on a.FK_TRTM = i._id where i.FK_CSMR = ?", new Object[] {customer.getId()})) {
            activity.moveToFirst();
            visit = activity.getLong(0);
        }
        Intent open = new Intent(app, type).putExtra("CUSTOMER_DATA", customer)
                .putExtra("SALES_DOC_TYPE", docType).putExtra("TOUR_ITEM_ACTIVITY_ID", visit);
        T editor = Robolectric.buildActivity(type, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return editor;
    }

    /** Fills the opened line dialog with the first container and 3 units and confirms it. */
    public static void addThreeCrates(LanriMexActivity editor) {
        DialogFragment line = (DialogFragment) editor.getSupportFragmentManager().findFragmentByTag("LanriMexItemDialog");
        AutoCompleteTextView container = line.getView().findViewById(R.id.dialog_sales_cart_item_text);
        ListView shown = new ListView(editor);
        shown.setAdapter(container.getAdapter());
        container.getOnItemClickListener().onItemClick(shown, null, 0, 0);
        ((TextInputLayout) line.getView().findViewById(R.id.dialog_car_item_quantity)).getEditText().setText("3");
        line.getView().findViewById(R.id.dialog_sales_cart_item_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sends the document after the confirmation and checks that the server holds it under path with its crate line,
     * and that it is stored for the customer, flagged by flagColumn, with the server's id and marked sent.
     */
    public static void sendAndCheck(CompanyServer server, Application app, LanriMexActivity editor, Customer2 customer,
            String path, String flagColumn) throws Exception {
        shadowOf(editor).clickMenuItem(R.id.action_send);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        LoggedIn.waitFor(() -> !server.received(path).isEmpty());

        JsonObject held = server.received(path).get(0).getAsJsonObject();
        Long id = editor.getDocument().getId();
        assertNotNull(id);
        try (Cursor stored = database(app).query("select d.FK_CSMR, d." + flagColumn + ", i.QUANTITY, i.FEE, d.SRV_PK, s.TYPE, s.CODE"
                + " from TBL_DM_CONTAINER_DOC d join TBL_DM_CONTAINER_DOC_ITEM i on i.FK_CONTAINER_DOC = d._id"
                + " join TBL_GN_LOOKUP s on s._id = d.FK_LKP_STATUS where d._id = ?", new Object[] {id})) {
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

    private static SupportSQLiteDatabase database(Application app) {
        return ((MyApp) app).getDatabase().getOpenHelper().getReadableDatabase();
    }
}
