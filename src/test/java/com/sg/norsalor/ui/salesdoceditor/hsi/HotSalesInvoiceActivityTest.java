package com.sg.norsalor.ui.salesdoceditor.hsi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.test.core.app.ApplicationProvider;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sg.norsalor.R;
import com.sg.norsalor.common.MyApp;
import com.sg.norsalor.ui.customerlist.CustomerListActivity;
import com.sg.norsalor.ui.invoice.MultipleInvoiceItemSelectionActivity;
import com.sg.norsalor.ui.mainmenu.MainMenuActivity;
import com.sg.norsalor.ui.salesdoceditor.order.MultipleOrderItemSelectionActivityTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.action.ActionItem;
import app.model2.DrataNoItem;
import app.ui.helpers.UiHelper;
import stubs.server.CompanyServer;
import testing.AddItems;
import testing.ItemDialog;
import testing.LoggedIn;
import testing.MenuReceive;
import testing.TourScreen;
import testing.ProcessState;

/** A hot sale (van sale) invoice made from the main menu for the tour's customer picked in the customer list, stored and sent to the server. */
@RunWith(RobolectricTestRunner.class)
public class HotSalesInvoiceActivityTest {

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

    private Intent open;

    /**
     * From the program's start: the company's vehicle stock control set to the given VehicleInventoryControlType (and no
     * survey before a hot sale); the tour with the van's bill of lading and the products' stock received from the main
     * menu; the tour started from the tour screen, the bill delivered to the van there; the menu's hot sale item and the tour's
     * customer (101) picked in its customer list.
     */
    private HotSalesInvoiceActivity openFromMenu(String vehicleControl) throws Exception {
        for (com.google.gson.JsonElement setting : server.held("settings").getAsJsonArray())
            if (setting.getAsJsonObject().get("Key").getAsString().equals("VehicleInventoryControlType"))
                setting.getAsJsonObject().addProperty("Value", vehicleControl);
        // the company's shelf survey asked before order taking only (the seed's also before a hot sale)
        server.held("garlaToStructures").getAsJsonArray().get(0).getAsJsonObject().getAsJsonArray("requiredInActivities").remove(1);
        // the van's stock: the tour's bill of lading (distribution assignment 701) with 500 waters and 120 juices
        server.held("tour").getAsJsonObject().getAsJsonArray("distributionAssignments").add(com.google.gson.JsonParser.parseString(
                "{id: 701, number: '701', vehicleNumber: '12A345', status: '1', hotSalesAreaRef: 1, totalContainers: [], hotSalesProducts: [], totalProducts: ["
                        + "{productId: 301, productAmounts: [{quantity: 500, unitId: 1, vehicleRepository: false}]},"
                        + " {productId: 302, productAmounts: [{quantity: 120, unitId: 1, vehicleRepository: false}]}]}"));
        MainMenuActivity menu = TourScreen.receiveFromMenu(server, "visitor1");
        MenuReceive requests = new MenuReceive();
        try {
            requests.click(menu, 2131362786); // Receive products' inventory
        } finally {
            requests.stop();
        }
        // the tour started from its screen (documents are let through), the bill of lading delivered to the van there
        // (its row, Deliver, yes)
        TourScreen.deliverBillOfLading(TourScreen.startedFromMenu(menu));

        shadowOf(menu).clickMenuItem(2131362776); // Hot sale
        CustomerListActivity list = Robolectric.buildActivity(CustomerListActivity.class,
                shadowOf(menu).getNextStartedActivity()).setup().get();
        RecyclerView rows = list.findViewById(R.id.rv_customer);
        LoggedIn.waitFor(() -> rows.getChildCount() == 2);
        rows.getChildAt(0).findViewById(R.id.container).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        open = shadowOf(list).getNextStartedActivity();
        assertEquals(HotSalesInvoiceActivity.class.getName(), open.getComponent().getClassName());
        HotSalesInvoiceActivity invoice = Robolectric.buildActivity(HotSalesInvoiceActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return invoice;
    }

    /** A line of the product and quantity, saved in the line dialog: the warning it showed, or null. */
    private static android.app.AlertDialog addLine(HotSalesInvoiceActivity invoice, long product, String quantity) throws Exception {
        int shown = ShadowDialog.getShownDialogs().size();
        DialogFragment item = ItemDialog.line(invoice, "drata_no_item", product, quantity);
        item.getView().findViewById(R.id.save_and_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        java.util.List<android.app.Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (android.app.Dialog dialog : dialogs.subList(shown, dialogs.size()))
            if (dialog instanceof android.app.AlertDialog && dialog.isShowing()) return (android.app.AlertDialog) dialog;
        return null;
    }

    /** More than the van holds: the warning names the product, and its OK keeps the line. */
    @Test
    public void aLineOverTheVansStockIsWarnedOfByTheProductsName() throws Exception {
        HotSalesInvoiceActivity invoice = openFromMenu("1");

        android.app.AlertDialog warning = addLine(invoice, 302L, "121");
        assertTrue(shadowOf(warning).getMessage().toString().contains("Orange juice 1l"));
        warning.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, invoice.getDocument().getDrataNoItems().size());
    }

    @Test
    public void aHotSaleOfTwoLinesInTheVansStockIsStoredForTheToursCustomerAndTheServerHoldsItPriced() throws Exception {
        HotSalesInvoiceActivity invoice = openFromMenu("1"); // over the van's stock: a warning
        SupportSQLiteDatabase db = ((MyApp) app).getDatabase().getOpenHelper().getWritableDatabase();

        // The item dialog: 4 of the van's 500 bottles of water, 2 of its 120 juices; no warning
        assertNull(addLine(invoice, 301L, "4"));
        assertNull(addLine(invoice, 302L, "2"));

        ((android.widget.Spinner) invoice.findViewById(R.id.sales_document_header_sales_type)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(invoice).clickMenuItem(R.id.action_save);
        shadowOf(Looper.getMainLooper()).idle();
        // the server's calculation of the saved invoice, which the user confirms (ASK_4_NETWORK_TRANSMISSION)
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();

        // stored with its lines
        Long id = invoice.getDocument().getId();
        assertNotNull(id);
        try (Cursor stored = db.query("select h.FK_CSMR, i.QUANTITY from TBL_DM_HOT_SALES_INVOICE h"
                + " join TBL_DM_HOT_SALES_INVOICE_ITEM i on i.FK_HSI_INVOICE = h._id where h._id = ? order by i.QUANTITY", new Object[] {id})) {
            assertEquals(2, stored.getCount());
            stored.moveToFirst();
            assertEquals(((app.model2.Customer2) open.getSerializableExtra("CUSTOMER_DATA")).getId().longValue(), stored.getLong(0));
            assertEquals(2.0, stored.getDouble(1), 0.001);
            stored.moveToNext();
            assertEquals(4.0, stored.getDouble(1), 0.001);
        }
        // sent: the server holds it for customer 101, priced from its lines (4 x 25000 + 2 x 60000)
        LoggedIn.waitFor(() -> !server.received("placeHotSalesInvoice").isEmpty());
        JsonObject held = server.received("placeHotSalesInvoice").get(0).getAsJsonObject();
        assertEquals(101L, held.get("customerId").getAsLong());
        JsonArray lines = held.getAsJsonArray("items");
        assertEquals(2, lines.size());
        assertEquals(301L, lines.get(0).getAsJsonObject().get("productId").getAsLong());
        assertEquals(220000.0, held.get("price").getAsDouble(), 0.001);
        // calculated by the server too, and stored priced in its place, still with the key of the invoice the server holds
        String priced = "select sum(i.NET_PRICE), h.FK_CSMR, (select count(*) from TBL_DM_HOT_SALES_INVOICE), h.SRV_PK from TBL_DM_HOT_SALES_INVOICE h join TBL_DM_HOT_SALES_INVOICE_ITEM i"
                + " on i.FK_HSI_INVOICE = h._id where h.IS_CALCULATED = 1 and h.SRV_PK is not null group by h._id";
        LoggedIn.waitFor(() -> { try (Cursor c = db.query(priced)) { return c.getCount() > 0; } });
        try (Cursor stored = db.query(priced)) {
            assertEquals(1, stored.getCount());
            stored.moveToFirst();
            assertEquals(220000.0, stored.getDouble(0), 0.001);
            assertEquals(((app.model2.Customer2) open.getSerializableExtra("CUSTOMER_DATA")).getId().longValue(), stored.getLong(1));
            assertEquals(1, stored.getInt(2));
            assertEquals(held.get("id").getAsLong(), stored.getLong(3));
        }
        // the calculation ended: no "Please wait..." left
        org.junit.Assert.assertFalse(LoggedIn.pleaseWaitShows(invoice));
    }

    private com.sg.norsalor.ui.tour.TourActivity tour;

    /**
     * A hot sale saved at the tour's visit (and so sent, its calculation declined; with the server down, not sent),
     * reopened from the visit's hot sales page.
     */
    private HotSalesInvoiceActivity savedAtTheVisitAndReopened(boolean sent) throws Exception {
        server.stop();
        server = testing.VisitDocument.serverWith("hasHotSales", "true");
        MainMenuActivity menu = TourScreen.receiveFromMenu(server, "visitor1");
        MenuReceive requests = new MenuReceive();
        requests.click(menu, 2131362786); // Receive product inventory
        requests.stop();
        tour = TourScreen.startedFromMenu(menu);
        com.sg.norsalor.ui.tour.touritem.TourItemOperationActivity visit = TourScreen.openVisit(tour);
        hotSalesPage(visit).getView().findViewById(R.id.fab_tour_item_add_sales_doc).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        HotSalesInvoiceActivity made = Robolectric.buildActivity(HotSalesInvoiceActivity.class, shadowOf(visit).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(addLine(made, 301L, "3"));
        server.down = !sent;
        shadowOf(made).clickMenuItem(R.id.action_save);
        shadowOf(Looper.getMainLooper()).idle();
        // the server's calculation of the saved invoice, which the user declines: sent, not calculated
        LoggedIn.answer(app.getString(2131886443), android.app.AlertDialog.BUTTON_NEGATIVE);
        SupportSQLiteDatabase db = ((MyApp) app).getDatabase().getOpenHelper().getReadableDatabase();
        LoggedIn.waitFor(() -> { try (Cursor c = db.query("select 1 from TBL_DM_HOT_SALES_INVOICE where SRV_PK is not null")) {
            return (c.getCount() > 0 || !sent) && !LoggedIn.pleaseWaitShows(made); } });
        assertEquals(sent ? 1 : 0, server.received("placeHotSalesInvoice").size());
        assertEquals(0, testing.HotSale.priced(app));

        // reopened from the visit's page
        visit = TourScreen.openVisit(tour);
        hotSalesPage(visit).onDetail(0);
        shadowOf(Looper.getMainLooper()).idle();
        HotSalesInvoiceActivity invoice = Robolectric.buildActivity(HotSalesInvoiceActivity.class, shadowOf(visit).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return invoice;
    }

    /** Saved (and so sent) at the visit, reopened from the visit's hot sales page: shown, not sent again; Revoke cancels it at the server. */
    @Test
    public void aSentHotSaleReopenedFromTheVisitIsShownAndRevokedNotSentAgain() throws Exception {
        HotSalesInvoiceActivity invoice = savedAtTheVisitAndReopened(true);
        SupportSQLiteDatabase db = ((MyApp) app).getDatabase().getOpenHelper().getReadableDatabase();
        // no Save, no Send; its actions say what they do
        android.view.Menu options = shadowOf(invoice).getOptionsMenu();
        assertNull(options.findItem(R.id.action_save));
        assertNull(options.findItem(R.id.send));
        assertEquals("Delete", options.findItem(R.id.action_delete_document).getTitle().toString());
        assertEquals("Revoke", options.findItem(R.id.action_revoke_document).getTitle().toString());
        assertNull(options.findItem(R.id.action_cancel_delivery));
        // a save or send asked for anyway goes nowhere: the stand-in holds the one invoice
        shadowOf(invoice).clickMenuItem(R.id.action_save);
        shadowOf(invoice).clickMenuItem(R.id.send);
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, server.received("placeHotSalesInvoice").size());
        try (Cursor c = db.query("select count(*) from TBL_DM_HOT_SALES_INVOICE")) {
            c.moveToFirst();
            assertEquals(1, c.getInt(0));
        }

        // Revoke: cancelled at the server, with the reason asked for
        shadowOf(invoice).clickMenuItem(R.id.action_revoke_document);
        shadowOf(Looper.getMainLooper()).idle();
        app.returninvoice.EditTextDialog reason = null;
        for (androidx.fragment.app.Fragment shown : invoice.getSupportFragmentManager().getFragments())
            if (shown instanceof app.returninvoice.EditTextDialog) reason = (app.returninvoice.EditTextDialog) shown;
        ((android.widget.EditText) reason.getView().findViewById(R.id.tv_edit_text_dialog_input)).setText("Customer closed");
        reason.getView().findViewById(R.id.positive_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        LoggedIn.waitFor(() -> server.received("placeHotSalesInvoice").isEmpty());
    }

    /** Sent at the visit, reopened and revoked with a reason: the server's cancel request carries that reason. */
    @Test
    public void aSentHotSaleRevokedSendsItsReasonWithTheCancel() throws Exception {
        HotSalesInvoiceActivity invoice = savedAtTheVisitAndReopened(true);
        shadowOf(invoice).clickMenuItem(R.id.action_revoke_document);
        shadowOf(Looper.getMainLooper()).idle();
        app.returninvoice.EditTextDialog reason = null;
        for (androidx.fragment.app.Fragment shown : invoice.getSupportFragmentManager().getFragments())
            if (shown instanceof app.returninvoice.EditTextDialog) reason = (app.returninvoice.EditTextDialog) shown;
        ((android.widget.EditText) reason.getView().findViewById(R.id.tv_edit_text_dialog_input)).setText("Customer closed");
        reason.getView().findViewById(R.id.positive_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        LoggedIn.waitFor(() -> !server.received("cancelInvoice").isEmpty());
        com.google.gson.JsonObject cancel = server.received("cancelInvoice").get(0).getAsJsonObject();
        assertEquals("Customer closed", cancel.has("description") ? cancel.get("description").getAsString() : null);
    }

    /** Sent at the visit, reopened from its page and deleted from its editor: gone from the server, the device and the visit's page. */
    @Test
    public void aSentHotSaleDeletedFromItsEditorIsGoneFromTheVisit() throws Exception {
        HotSalesInvoiceActivity invoice = savedAtTheVisitAndReopened(true);
        // Delete: asked, then deleted at the server
        shadowOf(invoice).clickMenuItem(R.id.action_delete_document);
        shadowOf(Looper.getMainLooper()).idle();
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        LoggedIn.waitFor(() -> server.received("placeHotSalesInvoice").isEmpty() && !LoggedIn.pleaseWaitShows(invoice));
        assertTrue(server.received("placeHotSalesInvoice").isEmpty());
        goneFromTheVisit();
    }

    /** Saved at the visit with the server down (not sent), reopened and deleted from its editor: gone from the device and the visit's page. */
    @Test
    public void anUnsentHotSaleDeletedFromItsEditorIsGoneFromTheVisit() throws Exception {
        HotSalesInvoiceActivity invoice = savedAtTheVisitAndReopened(false);
        shadowOf(invoice).clickMenuItem(R.id.action_delete_document);
        shadowOf(Looper.getMainLooper()).idle();
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        goneFromTheVisit();
    }

    /** Saved at the visit with the server down (its calculation declined), reopened from its page and sent with the server up: placed once, stored once as the editor holds it, and Print right after shows it. */
    @Test
    public void anUnsentHotSaleReopenedAndSentPrintsFromItsEditor() throws Exception {
        HotSalesInvoiceActivity invoice = savedAtTheVisitAndReopened(false);
        server.down = false;
        // Send, and Yes to its calculation
        shadowOf(invoice).clickMenuItem(R.id.send);
        shadowOf(Looper.getMainLooper()).idle();
        LoggedIn.answer(app.getString(2131886443), android.app.AlertDialog.BUTTON_POSITIVE);
        LoggedIn.waitFor(() -> invoice.getDocument().getSrvPk() != null && !LoggedIn.pleaseWaitShows(invoice));
        assertEquals(1, server.received("placeHotSalesInvoice").size());
        // stored once, as the editor holds it: its row and the server's key
        try (Cursor c = ((MyApp) app).getDatabase().getOpenHelper().getReadableDatabase().query("select _id, SRV_PK from TBL_DM_HOT_SALES_INVOICE")) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals(invoice.getDocument().getId().longValue(), c.getLong(0));
            assertEquals(server.received("placeHotSalesInvoice").get(0).getAsJsonObject().get("id").getAsLong(), c.getLong(1));
        }
        shadowOf(invoice).clickMenuItem(R.id.print);
        com.sg.norsalor.ui.print.layout.PrintHotSalesInvoiceActivity print = Robolectric.buildActivity(
                com.sg.norsalor.ui.print.layout.PrintHotSalesInvoiceActivity.class, shadowOf(invoice).getNextStartedActivity()).setup().get();
        assertEquals(1, ((android.widget.ListView) print.findViewById(R.id.detailsListView)).getAdapter().getCount());
    }

    /** A sent hot sale of water copied from the visit's page at a phone's size (its line removed, as the copy does), the empty copy sent: after the answer no Save or Send. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
    public void anEmptyCopySentIsOnlyShownAfterTheAnswer() throws Exception {
        savedAtTheVisitAndReopened(true).finish();
        com.sg.norsalor.ui.tour.touritem.TourItemOperationActivity visit = TourScreen.openVisit(tour);
        ((androidx.viewpager.widget.ViewPager) visit.findViewById(R.id.viewPager)).setCurrentItem(1, false); // its hot sales tab
        RecyclerView rows = hotSalesPage(visit).getView().findViewById(R.id.recycle_view_now_not_item_list);
        testing.PhoneScreen.layOut(visit);
        testing.PhoneScreen.tap(com.sg.norsalor.ui.tour.touritem.TourItemOperationActivityTest.actionsDrawn(visit, rows, 0).get(ActionItem.ActionType.COPY));
        LoggedIn.answer(" 1 are returns without a request and will be removed. Continue?", android.app.AlertDialog.BUTTON_POSITIVE);
        shadowOf(Looper.getMainLooper()).idle();
        HotSalesInvoiceActivity copy = Robolectric.buildActivity(HotSalesInvoiceActivity.class, shadowOf(visit).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(copy.getDocument().getDrataNoItems().isEmpty());
        shadowOf(copy).clickMenuItem(R.id.send);
        shadowOf(Looper.getMainLooper()).idle();
        LoggedIn.answer(app.getString(2131886443), android.app.AlertDialog.BUTTON_NEGATIVE);
        LoggedIn.waitFor(() -> server.received("placeHotSalesInvoice").size() == 2 && shadowOf(copy).getOptionsMenu().findItem(R.id.send) == null);
        assertNull(shadowOf(copy).getOptionsMenu().findItem(R.id.action_save));
        assertNull(shadowOf(copy).getOptionsMenu().findItem(R.id.send));
    }

    /** No hot sale stored, and the visit's hot sales page lists none. */
    private void goneFromTheVisit() throws Exception {
        try (Cursor c = ((MyApp) app).getDatabase().getOpenHelper().getReadableDatabase().query("select count(*) from TBL_DM_HOT_SALES_INVOICE")) {
            c.moveToFirst();
            assertEquals(0, c.getInt(0));
        }
        RecyclerView listed = hotSalesPage(TourScreen.openVisit(tour)).getView().findViewById(R.id.recycle_view_now_not_item_list);
        assertEquals(0, listed.getAdapter().getItemCount());
    }

    private static com.sg.norsalor.ui.tour.touritem.HotSalesInvoiceTourFragment hotSalesPage(com.sg.norsalor.ui.tour.touritem.TourItemOperationActivity visit) {
        for (androidx.fragment.app.Fragment f : visit.getSupportFragmentManager().getFragments())
            if (f instanceof com.sg.norsalor.ui.tour.touritem.HotSalesInvoiceTourFragment) return (com.sg.norsalor.ui.tour.touritem.HotSalesInvoiceTourFragment) f;
        throw new AssertionError("no hot sales page");
    }

    /** Sent with the server stopped: the send's failure is told once, not again by the calculation that the user confirms. */
    @Test
    public void aSendWithTheServerStoppedIsToldOnce() throws Exception {
        HotSalesInvoiceActivity invoice = openFromMenu("0");
        assertNull(addLine(invoice, 301L, "4"));
        server.stop();
        int shown = ShadowDialog.getShownDialogs().size();
        shadowOf(invoice).clickMenuItem(R.id.send);
        LoggedIn.waitFor(() -> !LoggedIn.pleaseWaitShows(invoice));
        // OK to the send's failure, Yes to "Calculate ... on the server?"
        for (android.app.Dialog asked : ShadowDialog.getShownDialogs().subList(shown, ShadowDialog.getShownDialogs().size()))
            if (asked.isShowing() && asked instanceof android.app.AlertDialog && !(asked instanceof android.app.ProgressDialog))
                ((android.app.AlertDialog) asked).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        LoggedIn.waitFor(() -> !LoggedIn.pleaseWaitShows(invoice));
        assertEquals(1, LoggedIn.shownSince(shown, invoice.getString(R.string.string_7f1203f1)));
    }

    /** The items page's "add items": the multi-selection screen; the water picked with a quantity of 2 is the invoice's line. */
    @Test
    public void aProductPickedInTheSelectionScreenBecomesTheInvoicesLine() throws Exception {
        HotSalesInvoiceActivity invoice = openFromMenu("0");
        MultipleInvoiceItemSelectionActivity pick = AddItems.open(invoice, MultipleInvoiceItemSelectionActivity.class);

        MultipleOrderItemSelectionActivityTest.pickTwoOfTheWater(pick);

        // back in the invoice: one line of 2 of the water
        AddItems.backTo(invoice, pick);
        assertEquals(1, invoice.getDocument().getDrataNoItems().size());
        DrataNoItem line = invoice.getDocument().getDrataNoItems().get(0);
        assertEquals(2.0, line.getQuantity(), 0.001);
        assertEquals(301L, line.getProduct().getSrvPk().longValue());
    }

    /** At a phone's size, "add items": a row's One more shows its word, a touch on the row opens its dialog with the product's name; the juice searched and ticked, the search cleared, the water ticked, OK: one of each. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
    public void productsTickedInTheSelectionScreenAreOneOfEach() throws Exception {
        HotSalesInvoiceActivity invoice = openFromMenu("0");
        MultipleInvoiceItemSelectionActivity pick = AddItems.open(invoice, MultipleInvoiceItemSelectionActivity.class);
        RecyclerView rows = pick.findViewById(R.id.selection_list);
        // the rows' One more shows its word; a touch on a row opens its dialog
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        testing.PhoneScreen.layOut(pick);
        android.view.View row = rows.getChildAt(0);
        assertEquals("One more", testing.PhoneScreen.words(row.findViewById(R.id.increment_button)));
        String name = testing.PhoneScreen.words(row).contains("Mineral water 1.5l") ? "Mineral water 1.5l" : "Orange juice 1l";
        DialogFragment detail = AddItems.rowDialog(pick, 0);
        assertEquals(name, ((android.widget.TextView) detail.getView().findViewById(R.id.productName)).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)); // read a moment, then closed
        detail.requireDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();

        // "juice" searched and its Select ticked, the search cleared and the water's Select ticked, OK
        ((android.widget.TextView) pick.findViewById(R.id.selection_search)).setText("juice");
        testing.PhoneScreen.layOut(pick);
        assertEquals(1, rows.getChildCount());
        testing.PhoneScreen.tap(rows.getChildAt(0).findViewById(R.id.row_check_box));
        ((android.widget.TextView) pick.findViewById(R.id.selection_search)).setText("");
        testing.PhoneScreen.layOut(pick);
        int water = 0;
        while (((com.sg.norsalor.ui.dratano.DrataNoItemAdapter2) rows.getAdapter()).getItem(water).getSrvPk() != 301L) water++;
        rows.scrollToPosition(water);
        testing.PhoneScreen.layOut(pick);
        testing.PhoneScreen.tap(rows.findViewHolderForAdapterPosition(water).itemView.findViewById(R.id.row_check_box));
        testing.PhoneScreen.tap(pick.findViewById(R.id.selection_confirm));

        // the editor gets the juice and the water, one of each
        AddItems.backTo(invoice, pick);
        assertEquals(2, invoice.getDocument().getDrataNoItems().size());
        java.util.Map<Long, Double> lines = new java.util.HashMap<>();
        for (DrataNoItem line : invoice.getDocument().getDrataNoItems()) lines.put(line.getProduct().getSrvPk(), line.getQuantity());
        assertEquals(java.util.Map.of(302L, 1.0, 301L, 1.0), lines);
        testing.PhoneScreen.layOut(invoice); // and draws them
    }

    /** At a phone's size, "add items": "water" searched, its row's dialog, 3, Save: its row shows 3; its One more, OK: the editor gets one line of the water, 4 of it. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
    public void aQuantitySavedInTheRowsDialogIsPickedOnceAndItsOneMoreRaisesIt() throws Exception {
        HotSalesInvoiceActivity invoice = openFromMenu("0");
        MultipleInvoiceItemSelectionActivity pick = AddItems.open(invoice, MultipleInvoiceItemSelectionActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        RecyclerView rows = pick.findViewById(R.id.selection_list);
        ((android.widget.TextView) pick.findViewById(R.id.selection_search)).setText("water");
        DialogFragment detail = AddItems.rowDialog(pick, 0);
        ((android.widget.TextView) detail.getView().findViewById(R.id.productQuantity)).setText("3");
        testing.PhoneScreen.layOut(detail.requireDialog());
        testing.PhoneScreen.tap(detail.getView().findViewById(R.id.button_submit));
        testing.PhoneScreen.layOut(pick);
        String count = UiHelper.formatDecimalString("3.0"); // as the row writes it
        assertTrue(testing.PhoneScreen.words(rows.getChildAt(0)), testing.PhoneScreen.words(rows.getChildAt(0)).contains(count));
        testing.PhoneScreen.tap(rows.getChildAt(0).findViewById(R.id.increment_button));
        testing.PhoneScreen.tap(pick.findViewById(R.id.selection_confirm));

        AddItems.backTo(invoice, pick);
        assertEquals(1, invoice.getDocument().getDrataNoItems().size());
        assertEquals(301L, invoice.getDocument().getDrataNoItems().get(0).getProduct().getSrvPk().longValue());
        assertEquals(4.0, invoice.getDocument().getDrataNoItems().get(0).getQuantity(), 0.001);
    }

    /** "add items": the water's One more twice, then its row's dialog: 0, Save and next (it clears the pick); the juice ticked, OK: the editor gets the juice alone. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
    public void aPickClearedInTheRowsDialogGivesTheEditorNoLineOfIt() throws Exception {
        HotSalesInvoiceActivity invoice = openFromMenu("0");
        MultipleInvoiceItemSelectionActivity pick = AddItems.open(invoice, MultipleInvoiceItemSelectionActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        RecyclerView rows = pick.findViewById(R.id.selection_list);
        ((android.widget.TextView) pick.findViewById(R.id.selection_search)).setText("water");
        testing.PhoneScreen.layOut(pick);
        testing.PhoneScreen.tap(rows.getChildAt(0).findViewById(R.id.increment_button));
        testing.PhoneScreen.tap(rows.getChildAt(0).findViewById(R.id.increment_button));
        DialogFragment detail = AddItems.rowDialog(pick, 0);
        ((android.widget.TextView) detail.getView().findViewById(R.id.productQuantity)).setText("0");
        testing.PhoneScreen.layOut(detail.requireDialog());
        testing.PhoneScreen.tap(detail.getView().findViewById(R.id.button_next));
        testing.PhoneScreen.layOut(pick);
        ((android.widget.TextView) pick.findViewById(R.id.selection_search)).setText("juice");
        testing.PhoneScreen.layOut(pick);
        testing.PhoneScreen.tap(rows.getChildAt(0).findViewById(R.id.row_check_box));
        testing.PhoneScreen.tap(pick.findViewById(R.id.selection_confirm));

        AddItems.backTo(invoice, pick);
        assertEquals(1, invoice.getDocument().getDrataNoItems().size());
        assertEquals(302L, invoice.getDocument().getDrataNoItems().get(0).getProduct().getSrvPk().longValue());
    }
}
