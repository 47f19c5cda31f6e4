package com.sg.norsalor.ui.quickdocgenerator;

import static testing.Receive.input;
import static testing.Receive.receive;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DialogFragment;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.test.core.app.ApplicationProvider;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.sg.norsalor.R;
import com.sg.norsalor.common.MyApp;
import com.sg.norsalor.ui.customerlist.CustomerListActivity;
import com.sg.norsalor.ui.general.QrCodeScannerActivity;
import com.sg.norsalor.ui.mainmenu.MainMenuActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import app.model2.Product2;
import app.sales.ServiceLocator;
import app.util.SessionManager;
import stubs.server.CompanyServer;
import testing.LoggedIn;
import testing.ProcessState;

/**
 * The main menu's quick document (a visitor's: order and return permit request) for a customer picked in the list: one
 * product with an order quantity and a request quantity becomes an order and a return permit request, both stored and
 * held by the server, priced (with no sales type chosen: the first), and the screen closes.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderAndPelriVoRequestQuickDocGeneratorActivityTest {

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
    public void aQuickDocumentStoresAndSendsItsOrderAndItsReturnPermitRequest() throws Exception {
        OrderAndPelriVoRequestQuickDocGeneratorActivity quick = openFromTheMainMenu();

        // The item dialog: the water, 3 to order, 2 to return for the first reason.
        DialogFragment item = water(quick);
        // each field it shows says what it takes: the order quantity is told from the return quantity
        assertEquals(java.util.Collections.emptyList(), testing.ItemDialog.unlabelled(item.getView()));
        assertEquals("Order quantity", ((EditText) item.getView().findViewById(R.id.order_quantity_input)).getHint().toString());
        assertEquals("Return quantity", ((EditText) item.getView().findViewById(R.id.return_permit_quantity_input)).getHint().toString());
        ((EditText) item.getView().findViewById(R.id.order_quantity_input)).setText("3");
        ((EditText) item.getView().findViewById(R.id.return_permit_quantity_input)).setText("2");
        ((Spinner) item.getView().findViewById(R.id.return_permit_reason_spinner)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        item.getView().findViewById(R.id.done_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, quick.getQuickDocItems().size());

        // The form page: no sales type chosen (its empty choice).
        TabLayout tabs = quick.findViewById(R.id.tabLayout);
        assertEquals("Order and return items", tabs.getTabAt(0).getText().toString());
        tabs.getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        Spinner salesType = quick.findViewById(R.id.extra_field_two_sales_type_spinner);
        android.view.ViewGroup form = (android.view.ViewGroup) salesType.getParent();
        assertEquals(quick.getString(R.string.quick_doc_sales_type_label), ((TextView) form.getChildAt(form.indexOfChild(salesType) - 1)).getText().toString());
        assertEquals("(None)", salesType.getItemAtPosition(0)); // its empty choice
        salesType.setSelection(0);
        // each label names what its spinner sets (the currency, the payer type), the addresses show their text
        assertEquals("Currency", labelAbove(form, R.id.document_spinner));
        assertEquals("Payer type", labelAbove(form, R.id.extra_field_two_contract_type_spinner));
        Spinner address = quick.findViewById(R.id.extra_field_two_document_item_spinner);
        assertEquals("12 Park Road", ((TextView) address.getAdapter().getView(1, null, address)).getText().toString());
        assertEquals("Note", ((EditText) quick.findViewById(R.id.product_note_input)).getHint().toString());
        shadowOf(Looper.getMainLooper()).idle();

        // Send: the documents made, the screen closes (no second Send of the same lines)
        shadowOf(quick).clickMenuItem(R.id.finish);
        assertTrue(quick.isFinishing());
        LoggedIn.waitFor(() -> !server.received("placePricedOrder").isEmpty() && !server.received("placePelriVoRequest").isEmpty());

        SupportSQLiteDatabase db = ((MyApp) app).getDatabase().getOpenHelper().getReadableDatabase();
        try (Cursor stored = db.query("select i.QUANTITY from TBL_DM_ORDER o join TBL_DM_ORDER_ITEM i on i.FK_ORDER = o._id")) {
            assertEquals(1, stored.getCount());
            stored.moveToFirst();
            assertEquals(3.0, stored.getDouble(0), 0.001);
        }
        try (Cursor stored = db.query("select i.QUANTITY, t.NAME from TBL_DM_RETURN_PERMIT_REQUEST r join TBL_DM_RETURN_PERMIT_REQUEST_ITEM i"
                + " on i.FK_RETURN_PERMIT_REQUEST = r._id join TBL_DM_SALES_TYPE t on t._id = r.FK_SLTP")) {
            assertEquals(1, stored.getCount());
            stored.moveToFirst();
            assertEquals(2.0, stored.getDouble(0), 0.001);
            // with the first sales type, as the order
            assertEquals("Retail", stored.getString(1));
        }
        // the server priced both from its prices (3 x 25,000 and 2 x 25,000) and holds them
        JsonObject order = server.received("placePricedOrder").get(0).getAsJsonObject();
        assertEquals(301L, order.getAsJsonArray("items").get(0).getAsJsonObject().get("productId").getAsLong());
        assertEquals(75000.0, order.get("price").getAsDouble(), 0.001);
        JsonObject request = server.received("placePelriVoRequest").get(0).getAsJsonObject();
        assertEquals(50000.0, request.get("price").getAsDouble(), 0.001);
    }

    /** Send with the Form tab never opened: both documents go with the form's own defaults. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
    public void aQuickDocumentSendsWithItsFormNeverOpened() throws Exception {
        OrderAndPelriVoRequestQuickDocGeneratorActivity quick = openFromTheMainMenu();
        DialogFragment item = water(quick);
        ((EditText) item.getView().findViewById(R.id.order_quantity_input)).setText("3");
        ((EditText) item.getView().findViewById(R.id.return_permit_quantity_input)).setText("2");
        ((Spinner) item.getView().findViewById(R.id.return_permit_reason_spinner)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        item.getView().findViewById(R.id.done_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        shadowOf(quick).clickMenuItem(R.id.finish);
        assertTrue(quick.isFinishing());
        LoggedIn.waitFor(() -> !server.received("placePricedOrder").isEmpty() && !server.received("placePelriVoRequest").isEmpty());
        // both priced (3 and 2 x 25,000), in the form's default currency, the first (the seed's Rial, 1)
        JsonObject order = server.received("placePricedOrder").get(0).getAsJsonObject();
        assertEquals(75000.0, order.get("price").getAsDouble(), 0.001);
        assertEquals(1L, order.get("currencyId").getAsLong());
        JsonObject request = server.received("placePelriVoRequest").get(0).getAsJsonObject();
        assertEquals(50000.0, request.get("price").getAsDouble(), 0.001);
        assertEquals(1L, request.get("currencyId").getAsLong());
    }

    @Test
    public void anUnknownBarcodeIsRefusedAndChoosesNoProduct() throws Exception {
        OrderAndPelriVoRequestQuickDocGeneratorActivity quick = openFromTheMainMenu();
        // the company's setting for handhelds with a barcode reader, as received
        ServiceLocator.getSettingsService().setSettingFlag("UseBarcodeReaderForSelectingProductInHandheldDevice", true);
        quick.findViewById(R.id.add_item).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment item = (DialogFragment) quick.getFragmentManager().findFragmentByTag("QuickDocGeneratorItemDialog");
        // the sounds the dialog plays (each one a player over a raw resource)
        java.util.List<Object> sounds = new java.util.ArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            sounds.add(source);
            return new ShadowMediaPlayer.MediaInfo();
        });
        // The scanner opens from the dialog; its answer is a code no product carries.
        item.getView().findViewById(R.id.barcode_button).performClick();
        Intent scan = shadowOf(quick).getNextStartedActivity();
        assertEquals(QrCodeScannerActivity.class.getName(), scan.getComponent().getClassName());
        shadowOf(quick).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "0000000000"));
        shadowOf(Looper.getMainLooper()).idle();

        android.app.Dialog refusal = ShadowDialog.getLatestDialog();
        assertEquals("No product has this barcode.",
                ((TextView) refusal.findViewById(android.R.id.message)).getText().toString());
        AutoCompleteTextView product = item.getView().findViewById(R.id.product_input);
        assertTrue(product.isEnabled());
        assertEquals("", product.getText().toString());
        // and the error sound is played
        assertEquals(1, sounds.size());
    }

    /** The list's search: a word typed in capitals finds the line by its product's name, and one that no product has finds none. */
    @Test
    public void theListsSearchFindsALineByAWordOfItsProductsName() throws Exception {
        OrderAndPelriVoRequestQuickDocGeneratorActivity quick = openFromTheMainMenu();
        DialogFragment item = water(quick);
        ((EditText) item.getView().findViewById(R.id.order_quantity_input)).setText("3");
        shadowOf(Looper.getMainLooper()).idle();
        item.getView().findViewById(R.id.done_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        androidx.appcompat.widget.SearchView search = (androidx.appcompat.widget.SearchView)
                shadowOf(quick).getOptionsMenu().findItem(R.id.action_search).getActionView();
        RecyclerView list = quick.findViewById(R.id.list_view);
        search.setQuery("Mineral", false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getItemCount());
        search.setQuery("Juice", false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list.getAdapter().getItemCount());
    }

    /** The list's add button, and in its item dialog the water (product 301) picked from the drop-down's list. */
    private static DialogFragment water(OrderAndPelriVoRequestQuickDocGeneratorActivity quick) throws Exception {
        quick.findViewById(R.id.add_item).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment item = (DialogFragment) quick.getFragmentManager().findFragmentByTag("QuickDocGeneratorItemDialog");
        testing.ItemDialog.pick(item.getView().findViewById(R.id.product_input), 301L);
        return item;
    }

    private static String labelAbove(android.view.ViewGroup form, int spinner) {
        return ((TextView) form.getChildAt(form.indexOfChild(form.findViewById(spinner)) - 1)).getText().toString();
    }

    /** After the login and the receives: the main menu's quick document, the customer list's pick, the screen it opens. */
    private OrderAndPelriVoRequestQuickDocGeneratorActivity openFromTheMainMenu() throws Exception {
        MainMenuActivity menu = LoggedIn.mainMenu(server, "visitor1", "secret");
        receive(new app.sync4.UserDataProcessor(app, input()));
        receive(new app.sync2.NoneParentCustomerProcessor(app, input().putExtra("GET_CUSTOMERS_MODE", "1")));
        receive(new app.sync2.PayerTypeProcessor(app, input()));
        receive(new app.sync2.PlantProcessor(app, input()));
        receive(new app.sync2.SalesTypeProcessor(app, input()));
        receive(new app.sync2.CurrencyProcessor(app, input()));
        receive(new app.sync2.MeasurementUnitProcessor(app, input()));
        receive(new app.sync2.ReturnReasonProcessor(app, input()));
        receive(new app.sync2.SettingSyncTask(app, input()));
        receive(new app.sync3.ProductsProcessor(app, input()));
        receive(new app.sync3.ProductPricesProcessor(app, input()));
        receive(new app.sync3.ProductsInventoryProcessor(app, input()));

        // visitor1 also sells from the van (default quick document: hot sales); the user settings' choice of the
        // order and return permit request, as that screen stores it
        ServiceLocator.getSettingsService().setSettingPair("DEFAULT_QUICK_DOC_ACTION_TYPE", 2L,
                SessionManager.getInstance().getCurrentUserId());
        // The main menu's quick document, then the customer list's pick.
        menu.onOptionsItemSelected(shadowOf(menu).getOptionsMenu().findItem(R.id.menu_quick_doc));
        Intent open = LoggedIn.firstCustomerPicked(menu);
        assertEquals(OrderAndPelriVoRequestQuickDocGeneratorActivity.class.getName(), open.getComponent().getClassName());
        OrderAndPelriVoRequestQuickDocGeneratorActivity quick =
                Robolectric.buildActivity(OrderAndPelriVoRequestQuickDocGeneratorActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        return quick;
    }
}
