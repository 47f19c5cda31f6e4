package com.sg.norsalor.ui.customerinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Spinner;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sg.norsalor.R;
import com.sg.norsalor.ui.mainmenu.MainMenuActivity;
import com.sg.norsalor.ui.tour.TourActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import app.action.ActionItem;
import app.dao4.LookupCache;
import stubs.server.CompanyServer;
import testing.LoggedIn;
import testing.MenuReceive;
import testing.PhoneScreen;
import testing.ProcessState;
import testing.TourScreen;

/**
 * The customer form: a tour customer's row action opens it; a required extra field left empty is refused; with the
 * field and a new address the customer is saved in DSD.db and sent. A new customer is registered with his extra field and sent.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomerRegisterAndEditActivityTest {

    private final Application app = ApplicationProvider.getApplicationContext();
    private CompanyServer server;
    private final MenuReceive requests = new MenuReceive();

    @Before
    public void startServer() throws Exception {
        ProcessState.reset();
        // the users may edit their customers (the addresses' edit action)
        JsonObject seed;
        try (java.io.Reader in = java.nio.file.Files.newBufferedReader(java.nio.file.Paths.get(CompanyServer.SEED))) {
            seed = JsonParser.parseReader(in).getAsJsonObject();
        }
        for (com.google.gson.JsonElement user : seed.getAsJsonArray("users"))
            user.getAsJsonObject().getAsJsonArray("accessPermissions").add(JsonParser.parseString("{name: 'CanEditCustomer', salesOfficeId: 1, value: true}"));
        java.io.File file = java.io.File.createTempFile("seed", ".json");
        file.deleteOnExit();
        java.nio.file.Files.write(file.toPath(), seed.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
        server = CompanyServer.start(file);
    }

    @After
    public void stopServer() {
        requests.stop();
        server.stop();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void aTourCustomerIsEditedWithHisExtraFieldAndANewAddressAndSent() throws Exception {
        server.held("customerExtraFieldDefinitions").getAsJsonArray().add(JsonParser.parseString("{id: 302, title: 'Opening hours', type: 2}"));
        MainMenuActivity menu = receive();
        // the tour received and opened from the main menu's tour item, its customer CU-101's row: edit the customer
        requests.click(menu, R.id.menu_tour);
        CustomerRegisterAndEditActivity form = openForm(menu);
        long customerId = form.getCustomer().getId();
        assertEquals("Photos", ((androidx.viewpager.widget.ViewPager) form.findViewById(R.id.customer_info_pager)).getAdapter().getPageTitle(0).toString());
        assertEquals(form.getString(R.string.customer_check_ready), ((android.widget.CheckBox) form.findViewById(R.id.cbx_ready_customer_ord)).getText().toString());

        addAddress(form, "Back door", 0);
        assertEquals(2, form.getCustomer().getAddresses().size());
        // the added address edited from its row's action: its fax as typed when added; typed again, the fax keeps
        // its dashes and the postal code takes digits only
        View edit = editAddress(form, 1);
        assertEquals("045-3342099", ((TextInputLayout) edit.findViewById(R.id.customer_address_dialog_postal_code)).getEditText().getText().toString());
        keys(edit, R.id.customer_address_dialog_postal_code, "Fax", "045-3342100");
        keys(edit, R.id.customer_address_dialog_phone_layout, "Postal code", "5454-545454x");
        edit.findViewById(R.id.btn_address_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // the toolbar's save: the required "Shop area" left empty is refused
        assertEquals(form.getString(R.string.save), ((androidx.appcompat.widget.Toolbar) form.findViewById(R.id.toolbar))
                .getMenu().findItem(R.id.customer_info_save).getTitle().toString());
        shadowOf(form).clickMenuItem(R.id.customer_info_save);
        shadowOf(Looper.getMainLooper()).idle();
        android.app.AlertDialog refusal = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(refusal).getMessage().toString().contains("Shop area"));
        LoggedIn.runStartedServices();
        assertTrue(server.received("submitCustomer").isEmpty());
        refusal.dismiss();

        shopArea(form).setText("120");
        // the form's extra fields one under another
        RecyclerView fields = fields(form);
        assertEquals(2, fields.getChildCount());
        assertEquals(fields.getChildAt(0).getBottom(), fields.getChildAt(1).getTop());
        shadowOf(form).clickMenuItem(R.id.customer_info_save);
        LoggedIn.waitFor(() -> !server.received("submitCustomer").isEmpty());

        assertEquals("120", query("select FIELD_VALUE from TBL_DM_CUSTOMER_EXTRA_FIELD_INF where FK_CUSTOMER = " + customerId));
        assertEquals("Back door|22 Imam Street, back lane|041-3330599|5454545454|045-3342100", query("select NAME || '|' || LOCATION || '|' || PHONE_NUMBER"
                + " || '|' || ZIP_CODE || '|' || FAX from TBL_DM_ADDRESS where FK_CSMR = " + customerId + " and NAME = 'Back door'"));
        JsonObject sent = server.received("submitCustomer").get(0).getAsJsonObject();
        assertEquals("021-5550111", sent.get("phoneNumber").getAsString());
        JsonObject field = sent.getAsJsonArray("extraFields").get(0).getAsJsonObject();
        assertEquals(301, field.get("fieldRef").getAsLong());
        assertEquals("120", field.get("value").getAsString());
        JsonArray addresses = sent.getAsJsonArray("addresses");
        assertEquals(2, addresses.size());
        JsonObject added = addresses.get(1).getAsJsonObject();
        assertEquals("Back door", added.get("name").getAsString());
        assertEquals(901, added.get("regionalDivisionRef").getAsLong());
        assertEquals(1, added.get("type").getAsInt());
        // its street, phone and postal code sent as what they are; the received address with its street and postal code
        assertEquals("22 Imam Street, back lane", added.get("details").getAsString());
        assertEquals("041-3330599", added.get("tel").getAsString());
        assertEquals("5454545454", added.get("zipCode").getAsString());
        assertEquals("045-3342100", added.get("fax").getAsString());
        assertEquals("12 Park Road", addresses.get(0).getAsJsonObject().get("details").getAsString());
        assertEquals("2222222222", addresses.get(0).getAsJsonObject().get("zipCode").getAsString());

        // sent under its server key and its extension row's GUID, which the answer names: the answer
        // is stored (server key kept, sending state "0")
        assertEquals(101, sent.get("id").getAsLong());
        assertEquals(query("select GUID from TBL_DM_CUSTOMER_EXT where FK_CUSTOMER = " + customerId),
                sent.get("guid").getAsString());
        String sentState = String.valueOf(LookupCache.getInstance().findByCodes("SENDING_CUSTOMER_TYPE", "0").getId());
        LoggedIn.waitFor(() -> sentState.equals(query("select FK_LKP_STATUS from TBL_DM_CUSTOMER where _id = " + customerId)));
        assertEquals(sentState, query("select FK_LKP_STATUS from TBL_DM_CUSTOMER where _id = " + customerId));
        assertEquals("101", query("select SRV_PK from TBL_DM_CUSTOMER where _id = " + customerId));
        // in the same open form, the added address's street and phone edited and saved: sent again with all his addresses
        edit = editAddress(form, 1);
        type(edit, R.id.customer_address_dialog_phone, "Street address", "22 Imam Street, shop 6");
        type(edit, R.id.customer_address_dialog_address, "Phone number", "041-3330600");
        edit.findViewById(R.id.btn_address_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(form).clickMenuItem(R.id.customer_info_save);
        String backDoorId = "select SRV_PK from TBL_DM_ADDRESS where IS_DELETED = 0 and NAME = 'Back door'";
        LoggedIn.waitFor(() -> server.received("submitCustomer").size() == 2 && query(backDoorId) != null);
        // the form opened again: the added address's Edit with its street emptied is refused and cancelled; edited
        // again, its phone, saved: sent under the server's id for it, with its street
        form = openForm(menu);
        edit = editAddress(form, 1);
        type(edit, R.id.customer_address_dialog_phone, "Street address", "");
        edit.findViewById(R.id.btn_address_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        refusal = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Enter the street address.", shadowOf(refusal).getMessage().toString());
        refusal.dismiss();
        edit.findViewById(R.id.btn_address_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        edit = editAddress(form, 1);
        type(edit, R.id.customer_address_dialog_address, "Phone number", "041-3330601");
        edit.findViewById(R.id.btn_address_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(form).clickMenuItem(R.id.customer_info_save);
        LoggedIn.waitFor(() -> server.received("submitCustomer").size() == 3);
        JsonObject editedAddress = server.received("submitCustomer").get(2).getAsJsonObject().getAsJsonArray("addresses").get(1).getAsJsonObject();
        assertEquals(query(backDoorId), editedAddress.get("id").getAsString());
        assertEquals("22 Imam Street, shop 6", editedAddress.get("details").getAsString());
        // the basic data received again keeps the customer with its code and national code
        requests.click(menu, 2131362783);
        assertEquals("CU-101|0011111111", query("select CODE || '|' || NATIONAL_CODE from TBL_DM_CUSTOMER where _id = " + customerId));
        // and, received twice, his addresses each once, the added one under the server's id for it with its edits
        requests.click(menu, 2131362783);
        assertEquals("12 Park Road|021-5550111; 22 Imam Street, shop 6|041-3330601", query("select group_concat(LOCATION || '|' || PHONE_NUMBER, '; ')"
                + " from (select * from TBL_DM_ADDRESS where IS_DELETED = 0 and FK_CSMR = " + customerId + " order by _id)"));
    }

    /** The main menu's tour on a held tour, its customer CU-101's row: its Edit customer action's form. */
    private static CustomerRegisterAndEditActivity openForm(MainMenuActivity menu) {
        TourActivity tour = TourScreen.openFromMenu(menu);
        RecyclerView list = TourScreen.rows(tour);
        // drawn at a phone's size, the row's icon opens its buttons, whose Edit customer opens the form
        PhoneScreen.layOut(tour);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        PhoneScreen.tap(row.findViewById(R.id.imageViewIcon));
        PhoneScreen.layOut(tour);
        View editCustomer = null;
        for (View button : row.findViewWithTag("CURRENT_SWIPED_BUTTON").getTouchables())
            if (button.getTag() instanceof ActionItem && ((ActionItem) button.getTag()).getType() == ActionItem.ActionType.CUSTOMER_EDIT_INFO) editCustomer = button;
        assertEquals("Edit customer", PhoneScreen.words(editCustomer));
        PhoneScreen.tap(editCustomer);
        CustomerRegisterAndEditActivity form = Robolectric.buildActivity(CustomerRegisterAndEditActivity.class,
                shadowOf(tour).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("CU-101", form.getCustomer().getCode());
        return form;
    }

    @Test
    public void aNewCustomerIsRegisteredWithHisAddressAndExtraFieldAndSent() throws Exception {
        receive();
        // no screen of the program opens the form for a new customer: opened as the form takes one (no CUSTOMER_ID)
        CustomerRegisterAndEditActivity form = Robolectric.buildActivity(CustomerRegisterAndEditActivity.class,
                new Intent(app, CustomerRegisterAndEditActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        addAddress(form, "Shop", 1);
        shopArea(form).setText("80");
        shadowOf(form).clickMenuItem(R.id.customer_info_save);
        LoggedIn.waitFor(() -> !server.received("submitCustomer").isEmpty());

        // stored as a suggested customer (CUSTOMER_TYPE 2) with its main address, and sent
        long customerId = form.getCustomer().getId();
        assertEquals("2", query("select l.CODE from TBL_DM_CUSTOMER c join TBL_GN_LOOKUP l on l._id = c.FK_LKP_TYPE where c._id = " + customerId));
        JsonObject sent = server.received("submitCustomer").get(0).getAsJsonObject();
        assertEquals(2, sent.get("customerType").getAsInt());
        JsonObject address = sent.getAsJsonArray("addresses").get(0).getAsJsonObject();
        assertEquals("Shop", address.get("name").getAsString());
        assertEquals(2, address.get("type").getAsInt());
        assertEquals("045-3342099", address.get("fax").getAsString());
        // with the extra field typed in
        assertEquals("80", query("select FIELD_VALUE from TBL_DM_CUSTOMER_EXTRA_FIELD_INF where FK_CUSTOMER = " + customerId));
        JsonObject field = sent.getAsJsonArray("extraFields").get(0).getAsJsonObject();
        assertEquals(301, field.get("fieldRef").getAsLong());
        assertEquals("80", field.get("value").getAsString());
    }

    /** Logged in, the basic data (one regional division added at the stand-in) and the customers received from the main menu; the menu. */
    private MainMenuActivity receive() throws Exception {
        MainMenuActivity menu = LoggedIn.mainMenu(server, "visitor1", "secret");
        server.held("regionalDivisions").getAsJsonArray().add(JsonParser.parseString("{id: 901, name: 'Tehran'}"));
        requests.click(menu, 2131362783); // Receive basic data
        requests.click(menu, 2131362785); // Receive customers
        return menu;
    }

    /** The addresses tab's add button, the dialog filled by its fields' hints (its city picked from the list) with the type at that position, and saved. */
    private static void addAddress(CustomerRegisterAndEditActivity form, String name, int type) {
        form.findViewById(R.id.add_address_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View dialog = ((DialogFragment) form.getSupportFragmentManager().findFragmentByTag("CustomerAddressDialog")).getView();
        assertEquals("New address", ((android.widget.TextView) dialog.findViewById(R.id.customer_address_dialog_title)).getText().toString());
        // editable: its Save and Cancel show, its read-only Close doesn't
        assertEquals(form.getString(R.string.save), ((android.widget.Button) dialog.findViewById(R.id.btn_address_ok)).getText().toString());
        assertTrue(dialog.findViewById(R.id.btn_address_ok).isShown() && dialog.findViewById(R.id.btn_address_cancel).isShown());
        assertTrue(!dialog.findViewById(R.id.btn_address_close).isShown());
        type(dialog, R.id.customer_address_dialog_reference, "Address name", name);
        type(dialog, R.id.customer_address_dialog_phone, "Street address", "22 Imam Street, back lane");
        type(dialog, R.id.customer_address_dialog_address, "Phone number", "041-3330599");
        type(dialog, R.id.customer_address_dialog_phone_layout, "Postal code", "5454545454");
        keys(dialog, R.id.customer_address_dialog_postal_code, "Fax", "045-3342099");
        AutoCompleteTextView city = dialog.findViewById(R.id.customer_address_dialog_city);
        city.showDropDown();
        shadowOf(Looper.getMainLooper()).idle();
        city.setListSelection(0);
        city.performCompletion();
        ((Spinner) dialog.findViewById(R.id.customer_address_dialog_address_type)).setSelection(type);
        dialog.findViewById(R.id.btn_address_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The dialog's text field with that hint, typed in. */
    private static void type(View dialog, int id, String hint, String text) {
        TextInputLayout field = dialog.findViewById(id);
        assertEquals(hint, field.getHint().toString());
        field.getEditText().setText(text);
    }

    /** The dialog's text field with that hint, emptied and typed in key by key (through its key listener, as a keyboard types). */
    private static void keys(View dialog, int id, String hint, String text) {
        TextInputLayout field = dialog.findViewById(id);
        assertEquals(hint, field.getHint().toString());
        field.getEditText().setText("");
        for (KeyEvent key : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(text.toCharArray()))
            field.getEditText().dispatchKeyEvent(key);
    }

    /** The addresses tab's row at that position, its edit action: the address dialog, in edit mode. */
    private static View editAddress(CustomerRegisterAndEditActivity form, int position) {
        RecyclerView rows = null;
        for (Fragment page : form.getSupportFragmentManager().getFragments())
            if (page instanceof CustomerAddressesFragment) rows = page.getView().findViewById(R.id.customer_info_recycler);
        app.customer.address.CustomerAddressAdapter addresses = (app.customer.address.CustomerAddressAdapter) rows.getAdapter();
        assertTrue(addresses.getItems(position).stream().anyMatch(a -> a.getType() == ActionItem.ActionType.EDIT_CUSTOMER_ADDRESS));
        addresses.setItemType(position, ActionItem.ActionType.EDIT_CUSTOMER_ADDRESS);
        shadowOf(Looper.getMainLooper()).idle();
        View dialog = ((DialogFragment) form.getSupportFragmentManager().findFragmentByTag("CustomerAddressDialog")).getView();
        assertTrue(dialog.findViewById(R.id.btn_address_ok).isShown());
        return dialog;
    }

    /** The extra fields tab's list, laid out. */
    private static RecyclerView fields(CustomerRegisterAndEditActivity form) {
        RecyclerView fields = null;
        for (Fragment page : form.getSupportFragmentManager().getFragments())
            if (page instanceof CustomerRelationsFragment) fields = (RecyclerView) page.getView();
        fields.measure(0, 0);
        fields.layout(0, 0, 480, 800);
        return fields;
    }

    /** The extra fields tab's text input of "Shop area", the seed's required field. */
    private static android.widget.EditText shopArea(CustomerRegisterAndEditActivity form) {
        TextInputLayout input = fields(form).getChildAt(0).findViewById(R.id.etl_string);
        assertEquals(View.VISIBLE, input.getVisibility());
        assertEquals("Shop area", input.getHint().toString());
        return input.getEditText();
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
