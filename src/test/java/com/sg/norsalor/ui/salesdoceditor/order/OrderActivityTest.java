package com.sg.norsalor.ui.salesdoceditor.order;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.sqlite.db.SupportSQLiteDatabase;

import androidx.test.core.app.ApplicationProvider;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;
import com.sg.norsalor.R;
import com.sg.norsalor.common.MyApp;
import com.sg.norsalor.ui.customerlist.CustomerListActivity;
import com.sg.norsalor.ui.mainmenu.MainMenuActivity;
import com.sg.norsalor.ui.tour.TourActivity;
import com.sg.norsalor.ui.tour.touritem.TourItemOperationActivity;
import com.sg.norsalor.ui.tour.touritem.TourItemOrderFragment;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import app.action.ActionItem;
import app.model2.Customer2;
import app.sales.ServiceLocator;
import stubs.server.CompanyServer;
import testing.ItemDialog;
import testing.LoggedIn;
import testing.MenuReceive;
import testing.ProcessState;
import testing.TourScreen;

/**
 * An order made in the order editor, opened for a customer after the login, is stored with its line and, sent from
 * the editor, priced and held by the server; a saved order reopened from the visit's order page is changed in place.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderActivityTest {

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
    public void anOrderWithOneLineIsStoredAndSentForItsPrice() throws Exception {
        MainMenuActivity menu = receivedMenu();
        Customer2 customer = ServiceLocator.getAttachmentService().getCustomerBySrvPk(101L, false);

        // The main menu's new order: the customer list, whose pick opens the order editor.
        menu.onOptionsItemSelected(shadowOf(menu).getOptionsMenu().findItem(R.id.menu_new_order));
        Intent open = LoggedIn.firstCustomerPicked(menu);
        assertEquals(customer.getId(), ((Customer2) open.getSerializableExtra("CUSTOMER_DATA")).getId());
        OrderActivity order = Robolectric.buildActivity(OrderActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // The item dialog: a product from the list, a quantity, saved into the order.
        // a zero quantity is refused and the line waits
        DialogFragment item = ItemDialog.lineOfWater(order, "drata_no_item", "0");
        // it shows its own buttons and fields (none of the return dialogs'), each field with its word
        assertEquals(java.util.Arrays.asList("Save", "Save and add another"), ItemDialog.buttons(item.getView()));
        assertEquals(java.util.Collections.emptyList(), ItemDialog.unlabelled(item.getView()));
        assertEquals("Quantity", ((TextInputLayout) item.getView().findViewById(R.id.quantityLayout)).getHint().toString());
        // drawn at a phone's size, its product, unit, price, quantity and buttons show, inside its window
        assertEquals(java.util.Collections.emptyList(), ItemDialog.outsideWindow(item, R.id.product_name, R.id.product_unit,
                R.id.retailInputLayout, R.id.quantityLayout, R.id.confirm_sales_doc_item, R.id.save_and_close));
        // and no empty text takes room (the price limits, the plan warning show only with their values)
        assertEquals(java.util.Collections.emptyList(), ItemDialog.blank(item.getView()));
        item.getView().findViewById(R.id.save_and_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.app.AlertDialog refusal = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(order.getString(R.string.invalid_quantity), shadowOf(refusal).getMessage().toString());
        refusal.dismiss();
        assertEquals(0, order.getDocument().getDrataNoItems() == null ? 0 : order.getDocument().getDrataNoItems().size());
        ((TextInputLayout) item.getView().findViewById(R.id.quantityLayout)).getEditText().setText("3");
        item.getView().findViewById(R.id.save_and_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The header: no default sales type in the settings, the order has the first (chosen by none)
        assertEquals("Retail", order.getDocument().getSalesType().getName());
        // and its currency, by its title
        android.widget.Spinner currency = order.findViewById(R.id.sales_document_header_order_type);
        assertEquals("Rial", ((android.widget.TextView) currency.getSelectedView()).getText().toString());
        // drawn at a phone's size (320x1200 px), the header scrolls: its currency, below the fold, keeps a size
        View decor = order.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 320, 1200);
        assertEquals(true, currency.getHeight() > 0);
        // Send: the editor saves the order, has the server calculate it (the user confirms) and sends it.
        shadowOf(order).clickMenuItem(R.id.send);
        shadowOf(Looper.getMainLooper()).idle();
        for (android.app.Dialog d : ShadowAlertDialog.getShownDialogs()) {
            View yes = d instanceof android.app.AlertDialog ? ((android.app.AlertDialog) d).getButton(android.content.DialogInterface.BUTTON_POSITIVE) : null;
            if (d.isShowing() && yes != null && yes.getVisibility() == View.VISIBLE) yes.performClick();
        }
        SupportSQLiteDatabase db = ((MyApp) app).getDatabase().getOpenHelper().getReadableDatabase();
        String priced = "select o.FK_CSMR, i.QUANTITY, i.NET_PRICE, (select count(*) from TBL_DM_ORDER), o.SRV_PK from TBL_DM_ORDER o"
                + " join TBL_DM_ORDER_ITEM i on i.FK_ORDER = o._id where o.IS_CALCULATED = 1 and o.SRV_PK is not null";
        LoggedIn.waitFor(() -> { try (Cursor c = db.query(priced)) { return c.getCount() > 0 && !server.received("placePricedOrder").isEmpty(); } });

        long srvPk;
        // stored with its line, priced by the server's calculation (3 x 25,000), once, with the key of the order the server holds
        try (Cursor stored = db.query(priced)) {
            assertEquals(1, stored.getCount());
            stored.moveToFirst();
            assertEquals(customer.getId().longValue(), stored.getLong(0));
            assertEquals(3.0, stored.getDouble(1), 0.001);
            assertEquals(75000.0, stored.getDouble(2), 0.001);
            assertEquals(1, stored.getInt(3));
            srvPk = stored.getLong(4);
        }
        // the server priced the sent order from its prices (3 x 25,000) and holds it
        JsonObject held = server.received("placePricedOrder").get(0).getAsJsonObject();
        assertEquals(101L, held.get("customerId").getAsLong());
        assertEquals(301L, held.getAsJsonArray("items").get(0).getAsJsonObject().get("productId").getAsLong());
        assertEquals(75000.0, held.get("price").getAsDouble(), 0.001);
        assertEquals(1L, held.get("salesTypeId").getAsLong());
        assertEquals(held.get("id").getAsLong(), srvPk);
        assertEquals(LoggedIn.today(), LoggedIn.day(held.get("operationDate"))); // made today

        // The priced order's results page under the lines: its sales-policy results (the stand-in applies
        // no policy: none) and the priced totals.
        shadowOf(Looper.getMainLooper()).idle();
        View results = order.getSupportFragmentManager().findFragmentById(R.id.drata_no_results_container).getView();
        assertEquals(0, ((RecyclerView) results.findViewById(R.id.lvResults)).getAdapter().getItemCount());
        assertEquals("75000.0", ((android.widget.TextView) results.findViewById(R.id.tvSalePrice)).getText().toString());
        // its requests ended: no "Please wait..." left
        org.junit.Assert.assertFalse(LoggedIn.pleaseWaitShows(order));
    }

    @Test
    public void aSavedOrderReopenedWithAChangedLineIsUpdatedNotCopied() throws Exception {
        // the tour and the products' stock received from the main menu, the tour started there, its visit opened from its row
        MainMenuActivity menu = TourScreen.receiveFromMenu(server, "visitor1");
        MenuReceive requests = new MenuReceive();
        try {
            requests.click(menu, 2131362786); // Receive products' inventory
        } finally {
            requests.stop();
        }
        TourActivity tour = TourScreen.startedFromMenu(menu);
        // an order of 3 bottles of water made in the editor that the visit's order page opens, and saved
        TourItemOperationActivity visit = TourScreen.openVisit(tour);
        orderPage(visit).getView().findViewById(R.id.fab_tour_item_add_sales_doc).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        OrderActivity made = Robolectric.buildActivity(OrderActivity.class, shadowOf(visit).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ItemDialog.lineOfWater(made, "drata_no_item", "3").getView().findViewById(R.id.save_and_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((android.widget.Spinner) made.findViewById(R.id.sales_document_header_sales_type)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(made).clickMenuItem(R.id.action_save);
        shadowOf(Looper.getMainLooper()).idle();
        Long saved = made.getDocument().getId();

        // The visit's order page lists it; picking it opens it in the editor.
        visit = TourScreen.openVisit(tour);
        orderPage(visit).onDetail(0);
        shadowOf(Looper.getMainLooper()).idle();
        Intent open = shadowOf(visit).getNextStartedActivity();
        assertEquals(OrderActivity.class.getName(), open.getComponent().getClassName());
        OrderActivity order = Robolectric.buildActivity(OrderActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(saved, order.getDocument().getId());
        RecyclerView lines = order.findViewById(R.id.drata_no_items_list);
        assertEquals(1, lines.getAdapter().getItemCount());
        assertEquals(3.0, order.getDocument().getDrataNoItems().get(0).getQuantity(), 0.001);
        Long line = order.getDocument().getDrataNoItems().get(0).getId();

        // A tap on the line shows its actions; Edit opens it in the item dialog, the quantity becomes 5.
        layOut(lines);
        View row = lines.findViewHolderForAdapterPosition(0).itemView;
        // its selection box says what it does
        assertEquals(order.getString(R.string.string_7f120308), ((android.widget.TextView) row.findViewById(R.id.item_selection_box)).getText().toString());
        row.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        layOut(lines);
        // the actions' row, scrolled to its Edit button
        RecyclerView buttons = (RecyclerView) ((ViewGroup) row.findViewWithTag("CURRENT_SWIPED_BUTTON")).getChildAt(0);
        View edit = null;
        for (int i = 0; edit == null; i++) {
            buttons.scrollToPosition(i);
            layOut(buttons);
            edit = action(buttons, ActionItem.ActionType.EDIT_SALES_DOC_ITEM);
        }
        edit.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment item = (DialogFragment) order.getSupportFragmentManager().findFragmentByTag("DrataNoItemDialog");
        ((TextInputLayout) item.getView().findViewById(R.id.quantityLayout)).getEditText().setText("5");
        item.getView().findViewById(R.id.save_and_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(order).clickMenuItem(R.id.action_save);
        shadowOf(Looper.getMainLooper()).idle();

        // still one order with one line, its stored row changed in place
        SupportSQLiteDatabase db = ((MyApp) app).getDatabase().getOpenHelper().getReadableDatabase();
        try (Cursor stored = db.query("select o._id, i._id, i.QUANTITY from TBL_DM_ORDER o join TBL_DM_ORDER_ITEM i"
                + " on i.FK_ORDER = o._id")) {
            assertEquals(1, stored.getCount());
            stored.moveToFirst();
            assertEquals(saved.longValue(), stored.getLong(0));
            assertEquals(line.longValue(), stored.getLong(1));
            assertEquals(5.0, stored.getDouble(2), 0.001);
        }
    }

    /**
     * After the send's answer the editor is what the sent order reopened is: no Save, no Send; a Send asked for anyway
     * (its calculation confirmed) sends nothing new: the stand-in holds the one order, the device keeps its row and key.
     */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
    public void aSecondSendAfterTheAnswerSendsNothingNew() throws Exception {
        OrderActivity made = sentFromTheVisit(TourScreen.startedFromMenu(receivedTour()));
        android.view.Menu options = shadowOf(made).getOptionsMenu();
        assertEquals(null, options.findItem(R.id.action_save));
        assertEquals(null, options.findItem(R.id.send));
        shadowOf(made).clickMenuItem(R.id.send);
        shadowOf(Looper.getMainLooper()).idle();
        LoggedIn.answer(made.getString(R.string.string_7f12016c), android.content.DialogInterface.BUTTON_POSITIVE);
        LoggedIn.waitFor(() -> server.received("placePricedOrder").size() > 1);
        assertEquals(1, server.received("placePricedOrder").size());
        SupportSQLiteDatabase db = ((MyApp) app).getDatabase().getOpenHelper().getReadableDatabase();
        try (Cursor stored = db.query("select _id, SRV_PK from TBL_DM_ORDER")) {
            assertEquals(1, stored.getCount());
            stored.moveToFirst();
            assertEquals(made.getDocument().getId().longValue(), stored.getLong(0));
            assertEquals(server.received("placePricedOrder").get(0).getAsJsonObject().get("id").getAsLong(), stored.getLong(1));
        }
    }

    @Test
    public void aSentOrderReopenedFromTheVisitIsShownAndRevokedNotSentAgain() throws Exception {
        TourActivity tour = TourScreen.startedFromMenu(receivedTour());
        sentFromTheVisit(tour);

        // reopened from the visit's order page: shown, with no Save and no Send; the document actions say what they do
        TourItemOperationActivity visit = TourScreen.openVisit(tour);
        OrderActivity order = reopened(visit);
        android.view.Menu options = shadowOf(order).getOptionsMenu();
        assertEquals(null, options.findItem(R.id.action_save));
        assertEquals(null, options.findItem(R.id.send));
        assertEquals("Delete", options.findItem(R.id.action_delete_document).getTitle().toString());
        assertEquals("Revoke", options.findItem(R.id.action_revoke_document).getTitle().toString());
        assertEquals(null, options.findItem(R.id.action_cancel_delivery));
        // a send asked for anyway goes nowhere: the stand-in holds the one order
        shadowOf(order).clickMenuItem(R.id.send);
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, server.received("placePricedOrder").size());

        // Revoke: the order is cancelled at the server, with the reason asked for
        shadowOf(order).clickMenuItem(R.id.action_revoke_document);
        shadowOf(Looper.getMainLooper()).idle();
        app.returninvoice.EditTextDialog reason = null;
        for (androidx.fragment.app.Fragment shown : order.getSupportFragmentManager().getFragments())
            if (shown instanceof app.returninvoice.EditTextDialog) reason = (app.returninvoice.EditTextDialog) shown;
        assertEquals(order.getString(R.string.canceling_order_dialog_title), ((android.widget.TextView) reason.getView()
                .findViewById(R.id.tv_edit_text_dialog_title)).getText().toString());
        ((android.widget.EditText) reason.getView().findViewById(R.id.tv_edit_text_dialog_input)).setText("Customer closed");
        reason.getView().findViewById(R.id.positive_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        LoggedIn.waitFor(() -> server.received("placePricedOrder").isEmpty());
    }

    @Test
    public void anOrderWithNoSalesTypeChosenIsSavedWithTheDefault() throws Exception {
        OrderActivity order = newOrder(receivedMenu());
        ItemDialog.lineOfWater(order, "drata_no_item", "3").getView().findViewById(R.id.save_and_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // the sales type's empty choice, then Save: stored with the first sales type, as with no default set
        ((android.widget.Spinner) order.findViewById(R.id.sales_document_header_sales_type)).setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(order).clickMenuItem(R.id.action_save);
        shadowOf(Looper.getMainLooper()).idle();
        try (Cursor stored = ((MyApp) app).getDatabase().getOpenHelper().getReadableDatabase()
                .query("select t.NAME from TBL_DM_ORDER o join TBL_DM_SALES_TYPE t on t._id = o.FK_SLTP")) {
            assertEquals(1, stored.getCount());
            stored.moveToFirst();
            assertEquals("Retail", stored.getString(0));
        }
    }

    @Test
    public void withoutThePricePermissionTheLineTakesNoTypedPrice() throws Exception {
        // the company does not let visitor1 type prices
        server.stop();
        com.google.gson.JsonObject seed;
        try (java.io.Reader in = java.nio.file.Files.newBufferedReader(java.nio.file.Paths.get(CompanyServer.SEED))) {
            seed = com.google.gson.JsonParser.parseReader(in).getAsJsonObject();
        }
        for (com.google.gson.JsonElement permission : seed.getAsJsonArray("users").get(0).getAsJsonObject().getAsJsonArray("accessPermissions"))
            if (permission.getAsJsonObject().get("name").getAsString().equals("CanEnterPriceManually")) permission.getAsJsonObject().addProperty("value", false);
        java.io.File file = java.io.File.createTempFile("seed", ".json");
        file.deleteOnExit();
        java.nio.file.Files.write(file.toPath(), seed.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
        server = CompanyServer.start(file);

        OrderActivity order = newOrder(receivedMenu());
        DialogFragment item = ItemDialog.lineOfWater(order, "drata_no_item", "3");
        // the line dialog shows no Price, drawn at a phone's size
        ItemDialog.outsideWindow(item, R.id.quantityLayout);
        org.junit.Assert.assertFalse(item.getView().findViewById(R.id.retailInputLayout).isShown());
        org.junit.Assert.assertEquals(0, item.getView().findViewById(R.id.retailInputLayout).getHeight());
        item.getView().findViewById(R.id.save_and_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // the line has no price of its own
        assertEquals(1, order.getDocument().getDrataNoItems().size());
        org.junit.Assert.assertNull(order.getDocument().getDrataNoItems().get(0).getPrice());
    }

    @Test
    public void aTypedPriceIsTheLinesPriceAfterTheCalculation() throws Exception {
        OrderActivity order = newOrder(receivedMenu());
        // visitor1 may type prices: 3 waters at 39,000 a bottle (the list's is 25,000)
        DialogFragment item = ItemDialog.lineOfWater(order, "drata_no_item", "3");
        ((TextInputLayout) item.getView().findViewById(R.id.retailInputLayout)).getEditText().setText("39000");
        item.getView().findViewById(R.id.save_and_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Send: saved, calculated (the user confirms) and sent
        shadowOf(order).clickMenuItem(R.id.send);
        shadowOf(Looper.getMainLooper()).idle();
        for (android.app.Dialog d : ShadowAlertDialog.getShownDialogs()) {
            View yes = d instanceof android.app.AlertDialog ? ((android.app.AlertDialog) d).getButton(android.content.DialogInterface.BUTTON_POSITIVE) : null;
            if (d.isShowing() && yes != null && yes.getVisibility() == View.VISIBLE) yes.performClick();
        }
        SupportSQLiteDatabase db = ((MyApp) app).getDatabase().getOpenHelper().getReadableDatabase();
        String priced = "select i.FEE, i.PRICE from TBL_DM_ORDER o join TBL_DM_ORDER_ITEM i on i.FK_ORDER = o._id"
                + " where o.IS_CALCULATED = 1 and o.SRV_PK is not null";
        LoggedIn.waitFor(() -> { try (Cursor c = db.query(priced)) { return c.getCount() > 0 && !server.received("placePricedOrder").isEmpty(); } });
        // the line keeps its price through the calculation: 39,000 a bottle, 117,000 for the 3; the server holds it so
        try (Cursor stored = db.query(priced)) {
            stored.moveToFirst();
            assertEquals(39000.0, stored.getDouble(0), 0.001);
            assertEquals(117000.0, stored.getDouble(1), 0.001);
        }
        JsonObject held = server.received("placePricedOrder").get(0).getAsJsonObject();
        assertEquals(39000.0, held.getAsJsonArray("items").get(0).getAsJsonObject().get("fee").getAsDouble(), 0.001);
        assertEquals(117000.0, held.get("price").getAsDouble(), 0.001);
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
    public void anOrderWithTwoLinesDrawnAtAPhonesSizeShowsItsHeaderLinesAndAddButton() throws Exception {
        OrderActivity order = newOrder(receivedMenu());
        ItemDialog.lineOfWater(order, "drata_no_item", "3").getView().findViewById(R.id.save_and_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ItemDialog.line(order, "drata_no_item", 302L, "2").getView().findViewById(R.id.save_and_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // drawn at the screen's size, the header's first field and the add button show whole, inside the window; each
        // line, the list scrolled to it, shows whole there
        drawn(order);
        RecyclerView lines = order.findViewById(R.id.drata_no_items_list);
        assertEquals(2, lines.getAdapter().getItemCount());
        shown(order.findViewById(R.id.sales_document_header_partner), true);
        shown(order.findViewById(R.id.drata_no_add_item), true);
        for (int button : new int[]{R.id.drata_no_fragment_button, R.id.selectionActivityButton, R.id.recommendationsButton})
            if (order.findViewById(button).isShown()) shown(order.findViewById(button), true);
        for (int i = 0; i < 2; i++) {
            lines.scrollToPosition(i);
            drawn(order);
            shown(lines.findViewHolderForAdapterPosition(i).itemView, true);
        }
        // each of the header's fields stands by its word
        assertEquals(java.util.Collections.emptyList(), ItemDialog.unlabelled(
                order.getSupportFragmentManager().findFragmentById(R.id.drata_no_header_container).getView()));
    }

    @Test
    public void twoOrdersCalculatedOneAfterTheOtherKeepTheirOwnPrices() throws Exception {
        MainMenuActivity menu = receivedMenu();
        // an order of 3 waters saved, its calculation declined; then one of 5 saved and calculated
        saved(newOrder(menu), "3", android.content.DialogInterface.BUTTON_NEGATIVE);
        saved(newOrder(menu), "5", android.content.DialogInterface.BUTTON_POSITIVE);
        SupportSQLiteDatabase db = ((MyApp) app).getDatabase().getOpenHelper().getReadableDatabase();
        String priced = "select i.QUANTITY, o.PRICE, (select count(*) from TBL_DM_ORDER) from TBL_DM_ORDER o"
                + " join TBL_DM_ORDER_ITEM i on i.FK_ORDER = o._id where o.IS_CALCULATED = 1";
        LoggedIn.waitFor(() -> { try (Cursor c = db.query(priced)) { return c.getCount() > 0; } });
        // only the second is priced (5 x 25,000); the first keeps its own figures
        try (Cursor stored = db.query(priced)) {
            assertEquals(1, stored.getCount());
            stored.moveToFirst();
            assertEquals(5.0, stored.getDouble(0), 0.001);
            assertEquals(125000.0, stored.getDouble(1), 0.001);
            assertEquals(2, stored.getInt(2));
        }
    }

    @Test
    public void aCalculationWithTheServerStoppedSaysWhy() throws Exception {
        OrderActivity order = newOrder(receivedMenu());
        ItemDialog.lineOfWater(order, "drata_no_item", "3").getView().findViewById(R.id.save_and_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Sent and answered; then the server stops before the Yes to "Calculate the order on the server?"
        shadowOf(order).clickMenuItem(R.id.send);
        LoggedIn.waitFor(() -> !server.received("placePricedOrder").isEmpty() && !LoggedIn.pleaseWaitShows(order));
        server.stop();
        for (android.app.Dialog asked : ShadowAlertDialog.getShownDialogs())
            if (asked.isShowing() && asked instanceof android.app.AlertDialog && !(asked instanceof android.app.ProgressDialog))
                ((android.app.AlertDialog) asked).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        LoggedIn.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing() && !LoggedIn.pleaseWaitShows(order));

        // the failed request's error, as the main menu shows it
        android.app.AlertDialog told = ShadowAlertDialog.getLatestAlertDialog();
        org.junit.Assert.assertTrue(told.isShowing());
        assertEquals(order.getString(R.string.string_7f1203f1), shadowOf(told).getTitle().toString());
        assertEquals(order.getString(R.string.string_7f1201a2), shadowOf(told).getMessage().toString()); // Could not connect to the server.
    }

    @Test
    public void aCalculationAfterSaveWithTheServerStoppedIsToldOnceOnTheScreenShownAfter() throws Exception {
        OrderActivity order = newOrder(receivedMenu());
        ItemDialog.lineOfWater(order, "drata_no_item", "3").getView().findViewById(R.id.save_and_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        server.stop();
        int shown = ShadowAlertDialog.getShownDialogs().size();
        // Save, Yes to "Calculate the order on the server?"; the editor closes, the customer list is shown again
        shadowOf(order).clickMenuItem(R.id.action_save);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        editor.pause();
        list.restart().resume();
        editor.stop().destroy();
        String failed = order.getString(R.string.string_7f1203f1);
        LoggedIn.waitFor(() -> failed.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));

        // the failure told there, once
        android.app.AlertDialog told = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(failed, String.valueOf(shadowOf(told).getTitle()));
        assertEquals(list.get(), ((android.content.ContextWrapper) told.getContext()).getBaseContext());
        assertEquals(1, LoggedIn.shownSince(shown, failed));
    }

    /** visitor1's tour and the products' stock received from the main menu. */
    private MainMenuActivity receivedTour() throws Exception {
        MainMenuActivity menu = TourScreen.receiveFromMenu(server, "visitor1");
        MenuReceive requests = new MenuReceive();
        try {
            requests.click(menu, 2131362786); // Receive products' inventory
        } finally {
            requests.stop();
        }
        return menu;
    }

    /**
     * An order of 3 bottles of water (and a line of juices of each given quantity) made in the editor that the first
     * visit's order page opens, sent (its calculation confirmed); waits for its answer: the order stored with the
     * server's key, the stand-in holding it once. The editor.
     */
    private OrderActivity sentFromTheVisit(TourActivity tour, String... juices) throws Exception {
        TourItemOperationActivity visit = TourScreen.openVisit(tour);
        orderPage(visit).getView().findViewById(R.id.fab_tour_item_add_sales_doc).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        OrderActivity made = Robolectric.buildActivity(OrderActivity.class, shadowOf(visit).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ItemDialog.lineOfWater(made, "drata_no_item", "3").getView().findViewById(R.id.save_and_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (String juice : juices) {
            ItemDialog.line(made, "drata_no_item", 302L, juice).getView().findViewById(R.id.save_and_close).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(made).clickMenuItem(R.id.send);
        shadowOf(Looper.getMainLooper()).idle();
        for (android.app.Dialog d : ShadowAlertDialog.getShownDialogs()) {
            View yes = d instanceof android.app.AlertDialog ? ((android.app.AlertDialog) d).getButton(android.content.DialogInterface.BUTTON_POSITIVE) : null;
            if (d.isShowing() && yes != null && yes.getVisibility() == View.VISIBLE) yes.performClick();
        }
        SupportSQLiteDatabase db = ((MyApp) app).getDatabase().getOpenHelper().getReadableDatabase();
        LoggedIn.waitFor(() -> { try (Cursor c = db.query("select 1 from TBL_DM_ORDER where SRV_PK is not null")) {
            return c.getCount() > 0 && !LoggedIn.pleaseWaitShows(made); } });
        assertEquals(1, server.received("placePricedOrder").size());
        return made;
    }

    /** Logged in as visitor1, the basic data, customers and products' inventory received from the main menu. */
    private MainMenuActivity receivedMenu() throws Exception {
        MainMenuActivity menu = LoggedIn.mainMenu(server, "visitor1", "secret");
        MenuReceive requests = new MenuReceive();
        try {
            requests.click(menu, 2131362783); // Receive basic data
            requests.click(menu, 2131362785); // Receive customers
            requests.click(menu, 2131362786); // Receive products' inventory
        } finally {
            requests.stop();
        }
        return menu;
    }

    private org.robolectric.android.controller.ActivityController<CustomerListActivity> list;
    private org.robolectric.android.controller.ActivityController<OrderActivity> editor;

    /** The main menu's new order for the customer list's first customer, in the order editor (the list behind it). */
    private OrderActivity newOrder(MainMenuActivity menu) throws Exception {
        menu.onOptionsItemSelected(shadowOf(menu).getOptionsMenu().findItem(R.id.menu_new_order));
        list = Robolectric.buildActivity(CustomerListActivity.class, shadowOf(menu).getNextStartedActivity()).setup();
        RecyclerView rows = list.get().findViewById(R.id.rv_customer);
        LoggedIn.waitFor(() -> rows.getChildCount() == 2);
        rows.getChildAt(0).findViewById(R.id.container).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        editor = Robolectric.buildActivity(OrderActivity.class, shadowOf(list.get()).getNextStartedActivity()).setup();
        list.pause().stop();
        shadowOf(Looper.getMainLooper()).idle();
        return editor.get();
    }

    /** A line of that many waters, the order saved, its calculation answered with that button. */
    private static void saved(OrderActivity order, String quantity, int answer) throws Exception {
        ItemDialog.lineOfWater(order, "drata_no_item", quantity).getView().findViewById(R.id.save_and_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(order).clickMenuItem(R.id.action_save);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(answer).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The visit's first order, opened again from its order page's Details. */
    private static OrderActivity reopened(TourItemOperationActivity visit) {
        orderPage(visit).onDetail(0);
        shadowOf(Looper.getMainLooper()).idle();
        OrderActivity order = Robolectric.buildActivity(OrderActivity.class, shadowOf(visit).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return order;
    }

    private static TourItemOrderFragment orderPage(TourItemOperationActivity visit) {
        for (androidx.fragment.app.Fragment f : visit.getSupportFragmentManager().getFragments()) {
            if (f instanceof TourItemOrderFragment) return (TourItemOrderFragment) f;
        }
        throw new AssertionError("no order page");
    }

    /** Measures and lays out the activity's window at the screen's size, as drawing it would. */
    private static void drawn(android.app.Activity activity) {
        android.util.DisplayMetrics screen = activity.getResources().getDisplayMetrics();
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(screen.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(screen.heightPixels, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, screen.widthPixels, screen.heightPixels);
    }

    /** The view has a size and shows (all of it, if whole; not cut off by its parents) inside the window. */
    private static void shown(View view, boolean whole) {
        android.graphics.Rect visible = new android.graphics.Rect();
        boolean any = view.getGlobalVisibleRect(visible);
        org.junit.Assert.assertTrue(view + " shows " + visible + " of " + view.getHeight(), view.getHeight() > 0 && any
                && visible.height() > 0 && (!whole || visible.height() == view.getHeight()));
    }

    /** Lays the list out on a phone-sized screen, as drawing it would. */
    private static void layOut(View list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
    }

    /** The action button of the given type among those shown under a tapped line. */
    private static View action(View view, ActionItem.ActionType type) {
        if (view.getTag() instanceof ActionItem && ((ActionItem) view.getTag()).getType() == type) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = action(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** visitor1's order of 6 waters and 3 juices saved from the visit with its calculation (Yes): the tour's Send places it, once. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
    public void anOrderSavedWithItsCalculationIsPlacedByTheToursSend() throws Exception {
        TourActivity tour = TourScreen.startedFromMenu(receivedTour());
        TourItemOperationActivity visit = TourScreen.openVisit(tour);
        orderPage(visit).getView().findViewById(R.id.fab_tour_item_add_sales_doc).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        OrderActivity order = Robolectric.buildActivity(OrderActivity.class, shadowOf(visit).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ItemDialog.lineOfWater(order, "drata_no_item", "6").getView().findViewById(R.id.save_and_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ItemDialog.line(order, "drata_no_item", 302L, "3").getView().findViewById(R.id.save_and_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(order).clickMenuItem(R.id.action_save);
        shadowOf(Looper.getMainLooper()).idle();
        LoggedIn.answer(order.getString(R.string.string_7f12016c), android.content.DialogInterface.BUTTON_POSITIVE);
        SupportSQLiteDatabase db = ((MyApp) app).getDatabase().getOpenHelper().getReadableDatabase();
        LoggedIn.waitFor(() -> { try (Cursor c = db.query("select 1 from TBL_DM_ORDER where IS_CALCULATED = 1")) {
            return c.getCount() > 0 && !LoggedIn.pleaseWaitShows(order); } });

        TourScreen.send(tour, server);
        assertEquals(1, server.received("placeOrder").size());
        assertEquals(2, server.received("placeOrder").get(0).getAsJsonObject().getAsJsonArray("items").size()); // water, juice
    }

    /** visitor1's sent order of 3 waters (75,000), opened again from the visit's order page: its totals box shows its figures. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
    public void aSentOrderOpenedAgainShowsItsTotalsInTheTotalsBox() throws Exception {
        TourActivity tour = TourScreen.startedFromMenu(receivedTour());
        sentFromTheVisit(tour);
        TourItemOperationActivity visit = TourScreen.openVisit(tour);
        OrderActivity order = reopened(visit);
        assertEquals("75,000", ((android.widget.TextView) order.findViewById(R.id.profit_total_value)).getText().toString());
        assertEquals("3", ((android.widget.TextView) order.findViewById(R.id.profit_info_quantity)).getText().toString());
        assertEquals("1", ((android.widget.TextView) order.findViewById(R.id.profit_info_item)).getText().toString());
    }

    /**
     * visitor1's sent order of 3 waters and 2 juices (75,000 + 120,000), opened again: a tap on its totals box shows as
     * cost its lines' quantity x unit price, 3 x 25,000 + 2 x 60,000.
     */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
    public void aTapOnASentOrdersTotalsBoxShowsItsLinesQuantityTimesUnitPriceAsCost() throws Exception {
        TourActivity tour = TourScreen.startedFromMenu(receivedTour());
        sentFromTheVisit(tour, "2");
        TourItemOperationActivity visit = TourScreen.openVisit(tour);
        OrderActivity order = reopened(visit);
        assertEquals("195,000", ((android.widget.TextView) order.findViewById(R.id.profit_total_value)).getText().toString());
        order.findViewById(R.id.layout_items_profit_totals).performClick();
        assertEquals("195000.0", ((android.widget.TextView) order.findViewById(R.id.totalsCost)).getText().toString());
    }

    /**
     * visitor1's order saved from the visit without its calculation and placed by the tour's Send, opened again: its line
     * carries no unit price; a tap on its totals box shows no cost.
     */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
    public void aTapOnTheTotalsBoxOfAnOrderSentWithoutItsCalculationShowsNoCost() throws Exception {
        TourActivity tour = TourScreen.startedFromMenu(receivedTour());
        TourItemOperationActivity visit = TourScreen.openVisit(tour);
        orderPage(visit).getView().findViewById(R.id.fab_tour_item_add_sales_doc).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        saved(Robolectric.buildActivity(OrderActivity.class, shadowOf(visit).getNextStartedActivity()).setup().get(), "6",
                android.content.DialogInterface.BUTTON_NEGATIVE);
        TourScreen.send(tour, server);
        visit = TourScreen.openVisit(tour);
        OrderActivity order = reopened(visit);
        order.findViewById(R.id.layout_items_profit_totals).performClick();
        assertEquals("0.0", ((android.widget.TextView) order.findViewById(R.id.totalsCost)).getText().toString());
    }

    /**
     * visitor1's order for City Grocery, 3 juices and 9 waters (180,000 + 225,000), sent from the editor with its
     * calculation (Yes): a tap where the results' summary is drawn shows its regular and free-product totals, a second
     * tap hides them.
     */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
    public void aTapOnTheResultsSummaryShowsItsRegularAndFreeProductTotalsAndASecondHidesThem() throws Exception {
        OrderActivity order = newOrder(receivedMenu());
        ItemDialog.line(order, "drata_no_item", 302L, "3").getView().findViewById(R.id.save_and_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ItemDialog.lineOfWater(order, "drata_no_item", "9").getView().findViewById(R.id.save_and_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(order).clickMenuItem(R.id.send);
        shadowOf(Looper.getMainLooper()).idle();
        for (android.app.Dialog d : ShadowAlertDialog.getShownDialogs()) {
            View yes = d instanceof android.app.AlertDialog ? ((android.app.AlertDialog) d).getButton(android.content.DialogInterface.BUTTON_POSITIVE) : null;
            if (d.isShowing() && yes != null && yes.getVisibility() == View.VISIBLE) yes.performClick();
        }
        SupportSQLiteDatabase db = ((MyApp) app).getDatabase().getOpenHelper().getReadableDatabase();
        LoggedIn.waitFor(() -> { try (Cursor c = db.query("select 1 from TBL_DM_ORDER where IS_CALCULATED = 1 and SRV_PK is not null")) {
            return c.getCount() > 0 && !LoggedIn.pleaseWaitShows(order); } });
        shadowOf(Looper.getMainLooper()).idle();

        View results = order.getSupportFragmentManager().findFragmentById(R.id.drata_no_results_container).getView();
        View area = results.findViewById(R.id.llExpandableArea);
        testing.PhoneScreen.layOut(order);
        org.junit.Assert.assertFalse(area.isShown());
        testing.PhoneScreen.tap(results.findViewById(R.id.rlSummaryExtended));
        testing.PhoneScreen.layOut(order);
        org.junit.Assert.assertTrue(testing.PhoneScreen.shown(area));
        assertEquals("405000.0", ((android.widget.TextView) results.findViewById(R.id.tvExpandableAreaPrice)).getText().toString());
        assertEquals("0.0", ((android.widget.TextView) results.findViewById(R.id.tvExpandableAreaFreeProductPrice)).getText().toString());
        testing.PhoneScreen.tap(results.findViewById(R.id.rlSummaryExtended));
        org.junit.Assert.assertFalse(area.isShown());
    }
}
