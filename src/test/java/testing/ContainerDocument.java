package testing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;
import com.sg.norsalor.R;
import com.sg.norsalor.common.MyApp;
import com.sg.norsalor.ui.container.LanriMexActivity;
import com.sg.norsalor.ui.container.returndoc.ReturnLanriMexActivity;
import com.sg.norsalor.ui.customeraccountinfo.CustomerAccountActivity;
import com.sg.norsalor.ui.customerlist.CustomerListActivity;
import com.sg.norsalor.ui.mainmenu.MainMenuActivity;

import org.robolectric.Robolectric;

import app.model2.Customer2;
import app.sales.ServiceLocator;
import stubs.server.CompanyServer;

/** A container document for the tour's customer 101, opened from the main menu's customer list: a line of 3 crates and one of 2 pallets, sent. */
public final class ContainerDocument {

    private ContainerDocument() {
    }

    /**
     * Logs the user in and receives from the main menu the basic data and the tour, the company with the container
     * module (whose basic data has the containers) and a second container, 902 Pallet at 20,000; the menu.
     */
    public static MainMenuActivity receiveFromMenu(CompanyServer server, String user) throws Exception {
        server.held("corporation").getAsJsonObject().addProperty("hasContainerModule", true);
        server.held("containers").getAsJsonArray().add(com.google.gson.JsonParser.parseString(
                "{id: 902, code: 'CR-2', name: 'Pallet', fee: '20000', ratio: 1.0, unitId: 1}"));
        MainMenuActivity menu = LoggedIn.mainMenu(server, user, "secret");
        TourScreen.receiveFromMenu(menu);
        return menu;
    }

    /** The main menu's container item (type 19 or 20) opens the customer list; its first customer (101, of the tour) opens the document. */
    public static <T extends LanriMexActivity> T openFromMenu(MainMenuActivity menu, int item, Class<T> type) throws Exception {
        shadowOf(menu).clickMenuItem(item);
        CustomerListActivity list = Robolectric.buildActivity(CustomerListActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        RecyclerView rows = list.findViewById(R.id.rv_customer);
        LoggedIn.waitFor(() -> rows.getChildCount() == 2);
        rows.getChildAt(0).findViewById(R.id.container).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(type.getName(), open.getComponent().getClassName());
        T editor = Robolectric.buildActivity(type, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return editor;
    }

    /** The main menu's container return document for the tour's customer (101) and its menu's account item: the customer's account. */
    public static CustomerAccountActivity account(MainMenuActivity menu) throws Exception {
        ReturnLanriMexActivity editor = openFromMenu(menu, R.id.menu_container_return, ReturnLanriMexActivity.class);
        shadowOf(editor).clickMenuItem(R.id.action_customer_account_info);
        Intent opened = shadowOf(editor).getNextStartedActivity();
        assertEquals(CustomerAccountActivity.class.getName(), opened.getComponent().getClassName());
        CustomerAccountActivity account = Robolectric.buildActivity(CustomerAccountActivity.class, opened).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return account;
    }

    /** As receiveFromMenu, then Corner Market's latest invoices as the program receives them: his account's details, from a container document's menu. */
    public static MainMenuActivity withLatestInvoices(CompanyServer server, String user) throws Exception {
        MainMenuActivity menu = receiveFromMenu(server, user);
        CustomerAccountActivity account = account(menu);
        PhoneScreen.layOut(account);
        PhoneScreen.tap(account.findViewById(R.id.customer_account_summary_info_show_account_details_button));
        LoggedIn.waitFor(() -> "1".equals(((TextView) account.findViewById(R.id.num_payed)).getText().toString()));
        return menu;
    }

    /** Fills the opened line dialog with the container at the list's position and the quantity, and confirms it. */
    public static void addLine(LanriMexActivity editor, int container, String quantity) {
        DialogFragment line = (DialogFragment) editor.getSupportFragmentManager().findFragmentByTag("LanriMexItemDialog");
        // drawn at a phone's size: only its container, price and quantity, each saying what it holds, and its buttons
        ItemDialog.fits(line.getDialog(), line.getView(), null, R.id.dialog_sales_cart_item_text, R.id.dialog_car_item_unit_price,
                R.id.dialog_car_item_quantity, R.id.dialog_sales_cart_item_confirm);
        AutoCompleteTextView containers = line.getView().findViewById(R.id.dialog_sales_cart_item_text);
        ListView shown = new ListView(editor);
        shown.setAdapter(containers.getAdapter());
        containers.getOnItemClickListener().onItemClick(shown, null, container, 0);
        ((TextInputLayout) line.getView().findViewById(R.id.dialog_car_item_quantity)).getEditText().setText(quantity);
        line.getView().findViewById(R.id.dialog_sales_cart_item_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Drawn at the phone's size (360x640 dp): the editor's list shows each of its lines, wholly inside the window. */
    public static void linesShown(LanriMexActivity editor, int lines) {
        PhoneScreen.layOut(editor);
        RecyclerView list = editor.findViewById(R.id.ord_rows_list);
        assertEquals(lines, list.getChildCount());
        for (int i = 0; i < lines; i++)
            org.junit.Assert.assertTrue("line " + i + " inside the window", PhoneScreen.shown(list.getChildAt(i)));
    }

    /**
     * Sends the document (no question: its latest dialog is the send's "Please wait...", which no click may close),
     * checks that its "Please wait..." closes once answered, that the server holds it under path with its two lines,
     * and that it is stored for the customer, flagged by flagColumn, with the server's id and marked sent.
     */
    public static void sendAndCheck(CompanyServer server, Application app, LanriMexActivity editor, Customer2 customer,
            String path, String flagColumn) throws Exception {
        shadowOf(editor).clickMenuItem(R.id.action_send);
        shadowOf(Looper.getMainLooper()).idle();
        LoggedIn.waitFor(() -> !server.received(path).isEmpty());
        // answered: its "Please wait..." closed
        LoggedIn.waitFor(() -> !LoggedIn.pleaseWaitShows(editor));
        org.junit.Assert.assertFalse(LoggedIn.pleaseWaitShows(editor));

        JsonObject held = server.received(path).get(0).getAsJsonObject();
        Long id = editor.getDocument().getId();
        assertNotNull(id);
        try (Cursor stored = database(app).query("select d.FK_CSMR, d." + flagColumn + ", i.QUANTITY, i.FEE, d.SRV_PK, s.TYPE, s.CODE, ti.SRV_PK"
                + " from TBL_DM_CONTAINER_DOC d join TBL_DM_CONTAINER_DOC_ITEM i on i.FK_CONTAINER_DOC = d._id"
                + " join TBL_GN_LOOKUP s on s._id = d.FK_LKP_STATUS join TBL_DM_TOUR_ITEM_ACTIVITY a on a._id = d.FK_TIAC"
                + " join TBL_DM_TOUR_ITEM ti on ti._id = a.FK_TRTM where d._id = ? order by i.FEE", new Object[] {id})) {
            assertEquals(2, stored.getCount());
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
            // under the customer's visit (the tour's item 601)
            assertEquals(601L, stored.getLong(7));
            stored.moveToNext();
            assertEquals(2.0, stored.getDouble(2), 0.001);
            assertEquals(20000.0, stored.getDouble(3), 0.001);
        }
        assertEquals(101L, held.get("customerId").getAsLong());
        assertEquals(501L, held.get("tourId").getAsLong()); // the tour by its server key (its row is 1)
        JsonObject item = held.getAsJsonArray("items").get(0).getAsJsonObject();
        assertEquals(901L, item.get("containerId").getAsLong());
        assertEquals(3.0, item.get("quantity").getAsDouble(), 0.001);
        assertEquals(902L, held.getAsJsonArray("items").get(1).getAsJsonObject().get("containerId").getAsLong());
    }

    private static SupportSQLiteDatabase database(Application app) {
        return ((MyApp) app).getDatabase().getOpenHelper().getReadableDatabase();
    }
}
