package com.sg.norsalor.ui.quickdocgenerator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DialogFragment;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.test.core.app.ApplicationProvider;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.sg.norsalor.R;
import com.sg.norsalor.common.MyApp;
import com.sg.norsalor.ui.customerlist.CustomerListActivity;
import com.sg.norsalor.ui.mainmenu.MainMenuActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.model2.Product2;
import app.sales.ServiceLocator;
import stubs.server.CompanyServer;
import testing.LoggedIn;
import testing.ProcessState;

/**
 * The main menu's quick document of a hot seller (visitor1's default, hot sales) for a customer picked in the list:
 * one product with a hot-sale quantity becomes a hot-sales invoice, stored with its line and held by the server, priced.
 */
@RunWith(RobolectricTestRunner.class)
public class QuickDocGeneratorActivityTest {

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
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
    public void aHotSalesQuickDocumentStoresAndSendsItsInvoice() throws Exception {
        QuickDocGeneratorActivity quick = openFromTheMainMenu();

        // The add button says what it does.
        assertEquals(quick.getString(R.string.drata_no_add_one_item), ((android.widget.TextView) quick.findViewById(R.id.btn_generate)).getText().toString());
        // The item dialog: the water, 3 sold from the van.
        DialogFragment item = water(quick);
        assertEquals(quick.getString(R.string.item_save_and_next), ((android.widget.TextView) item.getView().findViewById(R.id.save_and_next_button)).getText().toString());
        // no barcode reader here: its scan and clear buttons, bound only for one, don't show
        assertEquals(android.view.View.GONE, item.getView().findViewById(R.id.scan_button).getVisibility());
        assertEquals(android.view.View.GONE, item.getView().findViewById(R.id.clear_button).getVisibility());
        // each field it shows says what it takes
        assertEquals(java.util.Collections.emptyList(), testing.ItemDialog.unlabelled(item.getView()));
        assertEquals("Sale quantity", ((EditText) item.getView().findViewById(R.id.hot_sale_quantity)).getHint().toString());
        ((EditText) item.getView().findViewById(R.id.hot_sale_quantity)).setText("3");
        item.getView().findViewById(R.id.save_button_0099).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, quick.getQuickDocItems().size());
        RecyclerView lines = quick.findViewById(R.id.quick_doc_rv);
        lines.measure(0, 0);
        lines.layout(0, 0, 480, 800);
        assertEquals("Last price: 0", ((android.widget.TextView) lines.getChildAt(0).findViewById(R.id.tv_last_price)).getText().toString());
        // at a phone's size its row keeps to what it shows (its name's two lines, the quantity sold), not the list's height
        lines.measure(android.view.View.MeasureSpec.makeMeasureSpec(360, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(640, android.view.View.MeasureSpec.EXACTLY));
        lines.layout(0, 0, 360, 640);
        android.view.View row = lines.getChildAt(0);
        assertTrue(String.valueOf(row.getHeight()), row.getHeight() < 320);
        assertEquals(2, ((android.widget.TextView) row.findViewById(R.id.tvName)).getLineCount());

        // The form page: no default sales type in the settings, the invoice has the first (chosen by none)
        assertEquals("Form", ((TabLayout) quick.findViewById(R.id.tabLayout)).getTabAt(1).getText().toString());
        ((TabLayout) quick.findViewById(R.id.tabLayout)).getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Retail", ((Spinner) quick.findViewById(R.id.spinner_sales_type)).getSelectedItem().toString());
        // each field the form shows says what it takes
        assertEquals(java.util.Collections.emptyList(), testing.ItemDialog.unlabelled((android.view.View) quick.findViewById(R.id.spinner_sales_type).getParent()));
        // drawn at a phone's size, the form scrolls: its last fields, the plant and the currency, scrolled to, have a
        // size inside the window
        android.util.DisplayMetrics screen = quick.getResources().getDisplayMetrics();
        android.view.View decor = quick.getWindow().getDecorView();
        decor.measure(android.view.View.MeasureSpec.makeMeasureSpec(screen.widthPixels, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(screen.heightPixels, android.view.View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, screen.widthPixels, screen.heightPixels);
        for (int id : new int[]{R.id.spinner_plant, R.id.spinner_item}) {
            android.view.View field = quick.findViewById(id);
            field.requestRectangleOnScreen(new android.graphics.Rect(0, 0, field.getWidth(), field.getHeight()), true);
            int[] at = new int[2];
            field.getLocationInWindow(at);
            assertTrue(field + " at " + at[1] + " of " + field.getHeight(),
                    field.getHeight() > 0 && at[1] >= 0 && at[1] + field.getHeight() <= screen.heightPixels);
        }

        ((com.google.android.material.textfield.TextInputLayout) quick.findViewById(R.id.input_layout_title)).getEditText().setText("Back door");
        // Send: the invoice made, the screen closes
        shadowOf(quick).clickMenuItem(R.id.finish);
        assertTrue(quick.isFinishing());
        LoggedIn.waitFor(() -> !server.received("placeHotSalesInvoice").isEmpty());

        SupportSQLiteDatabase db = ((MyApp) app).getDatabase().getOpenHelper().getReadableDatabase();
        try (Cursor stored = db.query("select i.QUANTITY, h.DESCRIPTION, h.FK_SLTP from TBL_DM_HOT_SALES_INVOICE h"
                + " join TBL_DM_HOT_SALES_INVOICE_ITEM i on i.FK_HSI_INVOICE = h._id")) {
            assertEquals(1, stored.getCount());
            stored.moveToFirst();
            assertEquals(3.0, stored.getDouble(0), 0.001);
            // the form's note is the invoice's description
            assertEquals("Back door", stored.getString(1));
            // with the first sales type
            assertEquals(ServiceLocator.getStockService().listSalesAreas().get(0).getId().longValue(), stored.getLong(2));
        }
        // the server priced it from its prices (3 x 25,000) and holds it
        JsonObject held = server.received("placeHotSalesInvoice").get(0).getAsJsonObject();
        assertEquals(301L, held.getAsJsonArray("items").get(0).getAsJsonObject().get("productId").getAsLong());
        assertEquals(75000.0, held.get("price").getAsDouble(), 0.001);
    }

    /** Send with the Form tab never opened: the invoice goes with the form's own defaults. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
    public void aHotSalesQuickDocumentSendsWithItsFormNeverOpened() throws Exception {
        QuickDocGeneratorActivity quick = openFromTheMainMenu();
        DialogFragment item = water(quick);
        ((EditText) item.getView().findViewById(R.id.hot_sale_quantity)).setText("3");
        item.getView().findViewById(R.id.save_button_0099).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        shadowOf(quick).clickMenuItem(R.id.finish);
        assertTrue(quick.isFinishing());
        LoggedIn.waitFor(() -> !server.received("placeHotSalesInvoice").isEmpty());
        // the server priced it (3 x 25,000); its sales type is the form's default, the first (the seed's Retail, 1)
        JsonObject held = server.received("placeHotSalesInvoice").get(0).getAsJsonObject();
        assertEquals(75000.0, held.get("price").getAsDouble(), 0.001);
        assertEquals(1L, held.get("salesTypeId").getAsLong());
    }

    /**
     * "Save and next" while the product drop-down shows its rows: the dialog shows the drop-down again for
     * the next product, and its rows get their quantity labels when these are counted (in the background).
     */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
    public void saveAndNextWhileTheProductDropDownShows() throws Exception {
        QuickDocGeneratorActivity quick = openFromTheMainMenu();
        DialogFragment item = water(quick);
        AutoCompleteTextView product = item.getView().findViewById(R.id.product_input_009a);
        product.showDropDown();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) item.getView().findViewById(R.id.hot_sale_quantity)).setText("3");
        // the drop-down's labels are counted in the background: here when the test lets them
        java.util.List<Runnable> counting = new java.util.ArrayList<>();
        org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(counting::add);
        item.getView().findViewById(R.id.save_and_next_button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200)); // the drop-down shows again, for the next product
        assertEquals(1, quick.getQuickDocItems().size());
        ListView rows = ((android.widget.ListPopupWindow) org.robolectric.util.ReflectionHelpers.getField(product, "mPopup")).getListView();
        assertTrue(product.isPopupShowing() && rows.getChildCount() == 2);
        counting.forEach(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
        // each row: its product, and the quantity of it on the dialog's lines (none)
        android.view.View water = rows.getChildAt(1);
        assertEquals("(PR-301) Mineral water 1.5l", ((android.widget.TextView) water.findViewById(R.id.name)).getText().toString());
        assertEquals("0", ((android.widget.TextView) water.findViewById(R.id.detail)).getText().toString());
    }

    /** The main menu's quick document (visitor1's: hot sales) on the started tour, and the customer list's first customer. */
    private QuickDocGeneratorActivity openFromTheMainMenu() throws Exception {
        MainMenuActivity menu = LoggedIn.mainMenu(server, "visitor1", "secret");
        testing.HotSale.prepare(server, menu); // the tour started; default settings (sales area hidden)
        menu.onOptionsItemSelected(shadowOf(menu).getOptionsMenu().findItem(R.id.menu_quick_doc));
        Intent open = LoggedIn.firstCustomerPicked(menu);
        assertEquals(QuickDocGeneratorActivity.class.getName(), open.getComponent().getClassName());
        QuickDocGeneratorActivity quick = Robolectric.buildActivity(QuickDocGeneratorActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return quick;
    }

    /** The list's add button tapped on the drawn screen, and in its item dialog the water (product 301) picked from the drop-down's list. */
    private static DialogFragment water(QuickDocGeneratorActivity quick) throws Exception {
        testing.PhoneScreen.layOut(quick);
        testing.PhoneScreen.tap(quick.findViewById(R.id.btn_generate));
        DialogFragment item = (DialogFragment) quick.getFragmentManager().findFragmentByTag("QuickDocGeneratorItemDialog");
        testing.ItemDialog.pick(item.getView().findViewById(R.id.product_input_009a), 301L);
        return item;
    }
}
