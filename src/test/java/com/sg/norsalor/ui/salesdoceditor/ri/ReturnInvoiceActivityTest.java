package com.sg.norsalor.ui.salesdoceditor.ri;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.test.core.app.ApplicationProvider;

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
import org.robolectric.shadows.ShadowDialog;

import app.model2.Customer2;
import app.model2.ReturnInvoiceItemData;
import app.returninvoice.ReturnInvoiceItemWithBaseDialog;
import app.sales.ServiceLocator;
import app.action.ActionItem;
import stubs.server.CompanyServer;
import testing.ItemDialog;
import testing.LoggedIn;
import testing.ProcessState;
import testing.Receive;

/** A return invoice made in its editor for a customer after the login: a line with its reason, saved and sent; a line without a reason refused. */
@RunWith(RobolectricTestRunner.class)
public class ReturnInvoiceActivityTest {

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
    public void aReturnLineWithItsReasonIsStoredAndSent() throws Exception {
        ReturnInvoiceActivity editor = openEditor();
        withALineOfWater(editor);
        // sent, it is saved first
        shadowOf(editor).clickMenuItem(R.id.send);
        LoggedIn.waitFor(() -> !server.received("placeReturnInvoice").isEmpty());

        Long id = editor.getDocument().getId();
        assertNotNull(id);
        SupportSQLiteDatabase db = ((MyApp) app).getDatabase().getOpenHelper().getReadableDatabase();
        try (Cursor stored = db.query("select ri.FK_CSMR, i.QUANTITY, r.SRV_PK, ri.SRV_PK from TBL_DM_RETURN_INVOICE ri"
                + " join TBL_DM_RETURN_INVOICE_ITEM i on i.FK_RETURN_INVOICE = ri._id"
                + " join TBL_DM_RETURN_REASON r on r._id = i.FK_RETURN_REASON where ri._id = ?", new Object[] {id})) {
            assertEquals(1, stored.getCount());
            stored.moveToFirst();
            assertEquals(customer.getId().longValue(), stored.getLong(0));
            assertEquals(2.0, stored.getDouble(1), 0.001);
            assertEquals(1L, stored.getLong(2));
            // the server's id for the invoice, from its answer
            JsonObject held = server.received("placeReturnInvoice").get(0).getAsJsonObject();
            assertEquals(held.get("id").getAsLong(), stored.getLong(3));
            // the server holds the return with its line and reason for the customer, priced (2 x 25,000)
            assertEquals(101L, held.get("customerId").getAsLong());
            JsonObject line = held.getAsJsonArray("items").get(0).getAsJsonObject();
            assertEquals(301L, line.get("productId").getAsLong());
            assertEquals(1L, line.get("returnReasonId").getAsLong());
            assertEquals(50000.0, held.get("price").getAsDouble(), 0.001);
        }
        // the server's calculation (asked behind the send's progress), confirmed: its line priced, no "Please wait..." left
        for (android.app.Dialog asked : ShadowDialog.getShownDialogs())
            if (asked.isShowing() && asked instanceof android.app.AlertDialog && !(asked instanceof android.app.ProgressDialog))
                ((android.app.AlertDialog) asked).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        LoggedIn.waitFor(() -> !LoggedIn.pleaseWaitShows(editor));
        assertEquals(50000.0, Double.parseDouble(editor.getDocument().getDrataNoItems().get(0).getNetPrice()), 0.001);
        org.junit.Assert.assertFalse(LoggedIn.pleaseWaitShows(editor));
        // the return invoice list (type 6; no opener in the first commit: hosted here) lists it
        androidx.fragment.app.FragmentActivity host = Robolectric.buildActivity(androidx.fragment.app.FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ReturnInvoiceListFragment()).commitNow();
        assertEquals(1, ((androidx.recyclerview.widget.RecyclerView) host.findViewById(R.id.recycler_view_072b)).getAdapter().getItemCount());
        assertEquals("1", ((TextView) host.findViewById(R.id.return_invoice_item_count)).getText().toString());
        shadowOf(Looper.getMainLooper()).idle(); // its add button shows, with its word and a size
        assertEquals("New return invoice", ((TextView) host.findViewById(R.id.action_add)).getText().toString());
        assertTrue(host.findViewById(R.id.action_add).getHeight() > 0);

        // reopened from the list (its row's Detail): shown, with no Save and no Send; its actions say what they do
        ((ReturnInvoiceListFragment) host.getSupportFragmentManager().getFragments().get(0)).setItemType(0, ActionItem.ActionType.DETAIL);
        ReturnInvoiceActivity shown = Robolectric.buildActivity(ReturnInvoiceActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(id, shown.getDocument().getId());
        android.view.Menu options = shadowOf(shown).getOptionsMenu();
        assertEquals(null, options.findItem(R.id.action_save));
        assertEquals(null, options.findItem(R.id.send));
        assertEquals("Delete", options.findItem(R.id.action_delete_document).getTitle().toString());
        assertEquals(null, options.findItem(R.id.action_revoke_document));
        // a send asked for anyway goes nowhere: the stand-in holds the one return
        shadowOf(shown).clickMenuItem(R.id.send);
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, server.received("placeReturnInvoice").size());
        // Delete: asked, then deleted at the server
        shadowOf(shown).clickMenuItem(R.id.action_delete_document);
        shadowOf(Looper.getMainLooper()).idle();
        android.app.AlertDialog asked = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(shown.getString(R.string.str_prompt_create_return_invoice), shadowOf(asked).getMessage().toString());
        asked.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        LoggedIn.waitFor(() -> server.received("placeReturnInvoice").isEmpty());
    }

    /** Saved with a line that carries a sales-policy result (the office's policy 901, as a calculation gives it), then stored again as the editor stores a saved invoice: the line keeps its one result. */
    @Test
    public void aLinesPolicyResultIsStoredOnceWhenTheInvoiceIsStoredAgain() throws Exception {
        server.held("policies").getAsJsonArray().add(com.google.gson.JsonParser.parseString("{id: 901, title: 'P-901', isDefinitive: true,"
                + " needToConfirmFreeProduct: false, type: '1', typeTitle: 'Discount', enforcement: 1, effectType: 1}"));
        ReturnInvoiceActivity editor = openEditor();
        Receive.receive(new app.sync2.SalesPolicyProcessor(app, Receive.input()));
        withALineOfWater(editor);
        editor.getDocument().getDrataNoItems().get(0).setPolicyResults(new java.util.ArrayList<>(java.util.List.of(new com.google.gson.Gson().fromJson(
                "{policyId: 901, isShrinked: false, isApplied: true, isFixed: false}", com.sg.norsalor.processor.model.ReturnInvoiceSalesPolicyResult.class).toData())));
        shadowOf(editor).clickMenuItem(R.id.action_save);
        shadowOf(Looper.getMainLooper()).idle();
        Long line = editor.getDocument().getDrataNoItems().get(0).getId();
        assertNotNull(line);

        ServiceLocator.getClientService().setClientActive(editor.getDocument(), false);
        SupportSQLiteDatabase db = ((MyApp) app).getDatabase().getOpenHelper().getReadableDatabase();
        try (Cursor stored = db.query("select FK_SLPLCY from TBL_DM_RETURN_INVOICE_POLICY_RESULT where FK_RETURN_INVOICE_ITEM = ?", new Object[] {line})) {
            assertEquals(1, stored.getCount());
        }
    }

    @Test
    public void aTypedPriceIsTheLinesPriceAfterTheCalculation() throws Exception {
        ReturnInvoiceActivity editor = openEditor();
        // visitor1 may type prices: 2 waters returned at 21,500 a bottle (the list's is 25,000)
        DialogFragment item = ItemDialog.lineOfWater(editor, "DrataNoItemDialog", "2");
        ((Spinner) item.getView().findViewById(R.id.spinner_return_reason)).setSelection(1);
        ((com.google.android.material.textfield.TextInputLayout) item.getView().findViewById(R.id.retailInputLayout)).getEditText().setText("21500");
        shadowOf(Looper.getMainLooper()).idle();
        item.getView().findViewById(R.id.save_and_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Send; the server's calculation (asked behind the send's progress), confirmed
        shadowOf(editor).clickMenuItem(R.id.send);
        LoggedIn.waitFor(() -> !server.received("placeReturnInvoice").isEmpty());
        for (android.app.Dialog asked : ShadowDialog.getShownDialogs())
            if (asked.isShowing() && asked instanceof android.app.AlertDialog && !(asked instanceof android.app.ProgressDialog))
                ((android.app.AlertDialog) asked).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        LoggedIn.waitFor(() -> !LoggedIn.pleaseWaitShows(editor));
        // sent and stored at the typed price: 21,500 a bottle, 43,000 for the 2
        JsonObject held = server.received("placeReturnInvoice").get(0).getAsJsonObject();
        assertEquals(21500.0, held.getAsJsonArray("items").get(0).getAsJsonObject().get("fee").getAsDouble(), 0.001);
        assertEquals(43000.0, held.get("price").getAsDouble(), 0.001);
        SupportSQLiteDatabase db = ((MyApp) app).getDatabase().getOpenHelper().getReadableDatabase();
        try (Cursor stored = db.query("select i.FEE, i.PRICE from TBL_DM_RETURN_INVOICE_ITEM i")) {
            assertEquals(1, stored.getCount());
            stored.moveToFirst();
            assertEquals(21500.0, stored.getDouble(0), 0.001);
            assertEquals(43000.0, stored.getDouble(1), 0.001);
        }
    }

    @Test
    public void aLineWithoutAReasonIsRefusedWhenTheReasonIsMandatory() throws Exception {
        ReturnInvoiceActivity editor = openEditor();
        DialogFragment item = ItemDialog.lineOfWater(editor, "DrataNoItemDialog", "2");
        // its discount check box says so, and its replacement is one choice at a time
        assertEquals(editor.getString(R.string.return_line_discount_percent), ((TextView) item.getView().findViewById(R.id.checkBox_Return)).getText().toString());
        // its price is typed in Price, the field it reads; the Fee field is not shown
        assertEquals(android.view.View.VISIBLE, item.getView().findViewById(R.id.retailInputLayout).getVisibility());
        assertEquals(android.view.View.GONE, item.getView().findViewById(R.id.edittext_unit_price_layout).getVisibility());
        item.getView().findViewById(R.id.rbReplaceSame).performClick();
        item.getView().findViewById(R.id.rbReplaceNone).performClick();
        assertTrue(!((android.widget.RadioButton) item.getView().findViewById(R.id.rbReplaceSame)).isChecked());
        // No reason chosen (the user's ReturnReasonIsMandatory is on).
        item.getView().findViewById(R.id.save_and_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        android.app.Dialog refusal = ShadowDialog.getLatestDialog();
        assertEquals(editor.getString(R.string.reason_is_n0t_set),
                ((TextView) refusal.findViewById(android.R.id.message)).getText().toString());
        assertTrue(item.isAdded());
        assertTrue(editor.getDocument().getDrataNoItems() == null || editor.getDocument().getDrataNoItems().isEmpty());
    }

    /** The editor's Add items: "water" searched, its row's One more twice, OK: the editor's line is the water alone, 2 of it. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
    public void addItemsSearchedWaterWithOneMoreTwiceGivesTheEditorTwoOfTheWater() throws Exception {
        ReturnInvoiceActivity editor = openEditor();
        MultipleReturnInvoiceItemSelectionActivity pick = testing.AddItems.open(editor, MultipleReturnInvoiceItemSelectionActivity.class);
        androidx.recyclerview.widget.RecyclerView rows = pick.findViewById(R.id.selection_list);
        testing.PhoneScreen.layOut(pick);
        assertEquals(2, rows.getAdapter().getItemCount());
        com.sg.norsalor.ui.salesdoceditor.order.MultipleOrderItemSelectionActivityTest.searchAndPickTwoOfTheWater(pick);

        testing.AddItems.backTo(editor, pick);
        assertEquals(1, editor.getDocument().getDrataNoItems().size());
        app.model2.DrataNoItem line = editor.getDocument().getDrataNoItems().get(0);
        assertEquals(301L, line.getProduct().getSrvPk().longValue());
        assertEquals(2.0, line.getQuantity(), 0.001);
    }

    /** The editor's Add items: "juice" searched, its row's Select ticked, OK: the editor's line is the juice, 1 of it; Send places it. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
    public void addItemsWithARowOnlyTickedGivesTheEditorOneOfItAndSendPlacesIt() throws Exception {
        ReturnInvoiceActivity editor = openEditor();
        MultipleReturnInvoiceItemSelectionActivity pick = testing.AddItems.open(editor, MultipleReturnInvoiceItemSelectionActivity.class);
        androidx.recyclerview.widget.RecyclerView rows = pick.findViewById(R.id.selection_list);
        ((TextView) pick.findViewById(R.id.selection_search)).setText("juice");
        testing.PhoneScreen.layOut(pick);
        testing.PhoneScreen.tap(rows.getChildAt(0).findViewById(R.id.row_check_box));
        testing.PhoneScreen.tap(pick.findViewById(R.id.selection_confirm));
        testing.AddItems.backTo(editor, pick);
        app.model2.DrataNoItem line = editor.getDocument().getDrataNoItems().get(0);
        assertEquals(302L, line.getProduct().getSrvPk().longValue());
        assertEquals(1.0, line.getQuantity(), 0.001);

        ((Spinner) editor.findViewById(R.id.sales_document_header_sales_type)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(editor).clickMenuItem(R.id.send);
        LoggedIn.waitFor(() -> !server.received("placeReturnInvoice").isEmpty());
        JsonObject sent = server.received("placeReturnInvoice").get(0).getAsJsonObject().getAsJsonArray("items").get(0).getAsJsonObject();
        assertEquals(302L, sent.get("productId").getAsLong());
        assertEquals(1.0, sent.get("quantity").getAsDouble(), 0.001);
    }

    /** The editor's Add items: a touch on the water's row opens its dialog with the water's name; 2, Save, OK: the editor's line is the water, 2 of it; Send places it. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
    public void addItemsRowsDialogSaveGivesTheEditorItsLineWithTheTypedQuantity() throws Exception {
        ReturnInvoiceActivity editor = openEditor();
        MultipleReturnInvoiceItemSelectionActivity pick = testing.AddItems.open(editor, MultipleReturnInvoiceItemSelectionActivity.class);
        ((TextView) pick.findViewById(R.id.selection_search)).setText("water");
        DialogFragment detail = testing.AddItems.rowDialog(pick, 0);
        assertEquals("Mineral water 1.5l", ((TextView) detail.getView().findViewById(R.id.productName)).getText().toString());
        ((TextView) detail.getView().findViewById(R.id.productQuantity)).setText("2");
        ((Spinner) detail.getView().findViewById(R.id.return_invoice_return_reason_spinner)).setSelection(1); // its return reason
        testing.PhoneScreen.layOut(detail.requireDialog());
        testing.PhoneScreen.tap(detail.getView().findViewById(R.id.button_submit));
        testing.PhoneScreen.tap(pick.findViewById(R.id.selection_confirm));
        testing.AddItems.backTo(editor, pick);
        assertEquals(1, editor.getDocument().getDrataNoItems().size());
        app.model2.DrataNoItem line = editor.getDocument().getDrataNoItems().get(0);
        assertEquals(301L, line.getProduct().getSrvPk().longValue());
        assertEquals(2.0, line.getQuantity(), 0.001);

        ((Spinner) editor.findViewById(R.id.sales_document_header_sales_type)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(editor).clickMenuItem(R.id.send);
        LoggedIn.waitFor(() -> !server.received("placeReturnInvoice").isEmpty());
        JsonObject sent = server.received("placeReturnInvoice").get(0).getAsJsonObject().getAsJsonArray("items").get(0).getAsJsonObject();
        assertEquals(301L, sent.get("productId").getAsLong());
        assertEquals(2.0, sent.get("quantity").getAsDouble(), 0.001);
    }

    /** A base invoice line's dialog shown on the editor, then the editor restored by the system after the process ended. */
    @Test
    public void aBaseLinesDialogShownAndTheEditorRestoredByTheSystem() throws Exception {
        ReturnInvoiceActivity editor = openEditor();
        // as the base invoice's lines open it for a picked line
        new ReturnInvoiceItemWithBaseDialog(new java.util.ArrayList<>(), editor.getDocument().getDrataNoItems(),
                new ReturnInvoiceItemData(), () -> { }, null, null, null).showDialog(editor.getSupportFragmentManager());
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment line = (DialogFragment) editor.getSupportFragmentManager().findFragmentByTag("ReturnInvoiceItemWithBaseDialog");
        assertTrue(line.getDialog().isShowing());

        android.os.Bundle saved = new android.os.Bundle();
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(editor, saved);
        ReturnInvoiceActivity restored = Robolectric.buildActivity(ReturnInvoiceActivity.class, editor.getIntent()).setup(saved).get();
        shadowOf(Looper.getMainLooper()).idle();
        // the dialog, whose line is lost, is closed; the editor shows
        assertEquals(null, restored.getSupportFragmentManager().findFragmentByTag("ReturnInvoiceItemWithBaseDialog"));
        assertNotNull(restored.findViewById(R.id.drata_no_items_list));
    }

    /** A line of 2 waters with its reason (the first), saved and closed, and the invoice's sales type (the first). */
    private static void withALineOfWater(ReturnInvoiceActivity editor) throws Exception {
        DialogFragment item = ItemDialog.lineOfWater(editor, "DrataNoItemDialog", "2");
        ((Spinner) item.getView().findViewById(R.id.spinner_return_reason)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        item.getView().findViewById(R.id.save_and_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((Spinner) editor.findViewById(R.id.sales_document_header_sales_type)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Customer2 customer;

    /** The return invoice editor, after the login and the receives, as the main menu's customer list opens it for a customer. */
    private ReturnInvoiceActivity openEditor() throws Exception {
        MainMenuActivity menu = LoggedIn.mainMenu(server, "visitor1", "secret");
        Receive.receiveForReturns(app);
        Receive.receive(new app.sync2.SettingSyncTask(app, Receive.input()));
        customer = ServiceLocator.getAttachmentService().getCustomerBySrvPk(101L, false);

        // The main menu's new return invoice opens the customer list for type 6; its pick (which
        // needs an open tour) opens the editor for the customer.
        menu.onOptionsItemSelected(shadowOf(menu).getOptionsMenu().findItem(R.id.menu_new_return_invoice));
        Intent toList = shadowOf(menu).getNextStartedActivity();
        assertEquals(6, toList.getIntExtra("SALES_DOC_TYPE", 0));
        Intent open = new Intent(menu, ReturnInvoiceActivity.class).putExtra("CUSTOMER_DATA", customer);
        ReturnInvoiceActivity editor = Robolectric.buildActivity(ReturnInvoiceActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return editor;
    }

    /**
     * visitor1's return invoice of Corner Market's return permit (the visit's return page, the permit's row) saved with
     * its calculation (Yes): reopened from the row, it is still an unsent one (its Delete asks to delete it here, not at
     * the server), and its Send places it, once.
     */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
    public void aPermitsReturnInvoiceSavedWithItsCalculationStaysUnsentAndItsSendPlacesIt() throws Exception {
        server.stop();
        server = testing.VisitDocument.serverWith("hasReturn", "true");
        testing.ReturnPermit.holdWithTheTour(server);
        com.sg.norsalor.ui.tour.TourActivity tour = testing.TourScreen.startedFromMenu(server, "visitor1");
        java.util.concurrent.Callable<ReturnInvoiceActivity> fromThePermitsRow = () -> {
            com.sg.norsalor.ui.tour.touritem.TourItemOperationActivity visit = testing.TourScreen.openVisit(tour);
            testing.ReturnPermit.permitsOf(visit).setItemType(0, ActionItem.ActionType.DETAIL);
            shadowOf(Looper.getMainLooper()).idle();
            ReturnInvoiceActivity opened = Robolectric.buildActivity(ReturnInvoiceActivity.class, shadowOf(visit).getNextStartedActivity()).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            return opened;
        };
        ReturnInvoiceActivity editor = fromThePermitsRow.call();
        shadowOf(editor).clickMenuItem(R.id.action_save);
        shadowOf(Looper.getMainLooper()).idle();
        LoggedIn.answer(editor.getString(2131886445), android.content.DialogInterface.BUTTON_POSITIVE);
        SupportSQLiteDatabase db = ((MyApp) app).getDatabase().getOpenHelper().getReadableDatabase();
        LoggedIn.waitFor(() -> { try (Cursor c = db.query("select 1 from TBL_DM_RETURN_INVOICE where IS_CALCULATED = 1")) {
            return c.getCount() > 0 && !LoggedIn.pleaseWaitShows(editor); } });

        ReturnInvoiceActivity shown = fromThePermitsRow.call();
        shadowOf(shown).clickMenuItem(R.id.action_delete_document);
        shadowOf(Looper.getMainLooper()).idle();
        android.app.AlertDialog asked = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(shown.getString(R.string.str_message_sending_sr_delete), shadowOf(asked).getMessage().toString());
        asked.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(shown).clickMenuItem(R.id.send);
        LoggedIn.waitFor(() -> !server.received("placeReturnInvoice").isEmpty());
        assertEquals(1, server.received("placeReturnInvoice").size());
    }

    /**
     * visitor1, given CanRegisterGoodReturnProduct: Corner Market's visit, the return page's +, water 8 and juice 3 (each
     * with its reason), Save with its calculation (Yes). The visit opened again from the tour lists the invoice with its
     * date; its row opens it (its two lines) and its Send places it, once.
     */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
    public void aReturnInvoiceMadeFromTheVisitsReturnPageIsListedThereAndItsSendPlacesIt() throws Exception {
        server.stop();
        server = testing.VisitDocument.serverWith("hasReturn", "true", "CanRegisterGoodReturnProduct");
        com.sg.norsalor.ui.tour.TourActivity tour = testing.TourScreen.startedFromMenu(server, "visitor1");
        com.sg.norsalor.ui.tour.touritem.TourItemOperationActivity visit = testing.TourScreen.openVisit(tour);
        for (androidx.fragment.app.Fragment f : visit.getSupportFragmentManager().getFragments())
            if (f instanceof com.sg.norsalor.ui.tour.touritem.TourItemReturnFragment) f.getView().findViewById(R.id.add_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ReturnInvoiceActivity editor = Robolectric.buildActivity(ReturnInvoiceActivity.class, shadowOf(visit).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        for (String[] line : new String[][] {{"301", "8"}, {"302", "3"}}) {
            DialogFragment item = ItemDialog.line(editor, "DrataNoItemDialog", Long.parseLong(line[0]), line[1]);
            ((Spinner) item.getView().findViewById(R.id.spinner_return_reason)).setSelection(1);
            shadowOf(Looper.getMainLooper()).idle();
            item.getView().findViewById(R.id.save_and_close).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(editor).clickMenuItem(R.id.action_save);
        shadowOf(Looper.getMainLooper()).idle();
        LoggedIn.answer(editor.getString(2131886445), android.content.DialogInterface.BUTTON_POSITIVE);
        SupportSQLiteDatabase db = ((MyApp) app).getDatabase().getOpenHelper().getReadableDatabase();
        LoggedIn.waitFor(() -> { try (Cursor c = db.query("select 1 from TBL_DM_RETURN_INVOICE where IS_CALCULATED = 1")) {
            return c.getCount() > 0 && !LoggedIn.pleaseWaitShows(editor); } });

        visit = testing.TourScreen.openVisit(tour);
        androidx.recyclerview.widget.RecyclerView rows = null;
        for (androidx.fragment.app.Fragment f : visit.getSupportFragmentManager().getFragments())
            if (f instanceof com.sg.norsalor.ui.tour.touritem.TourItemReturnFragment) rows = f.getView().findViewById(R.id.recycler_view);
        assertEquals(LoggedIn.today(), ((TextView) rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_date)).getText().toString());
        testing.ReturnPermit.permitsOf(visit).setItemType(0, ActionItem.ActionType.DETAIL);
        shadowOf(Looper.getMainLooper()).idle();
        ReturnInvoiceActivity shown = Robolectric.buildActivity(ReturnInvoiceActivity.class, shadowOf(visit).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, shown.getDocument().getDrataNoItems().size());
        shadowOf(shown).clickMenuItem(R.id.send);
        LoggedIn.waitFor(() -> !server.received("placeReturnInvoice").isEmpty());
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, server.received("placeReturnInvoice").size());
        // 8 x 25,000 + 3 x 60,000
        assertEquals(380000.0, server.received("placeReturnInvoice").get(0).getAsJsonObject().get("price").getAsDouble(), 0.001);
    }
}
