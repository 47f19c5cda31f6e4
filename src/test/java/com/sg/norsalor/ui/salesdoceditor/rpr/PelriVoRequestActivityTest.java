package com.sg.norsalor.ui.salesdoceditor.rpr;

import static testing.Receive.input;
import static testing.Receive.receive;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.test.core.app.ApplicationProvider;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;
import com.sg.norsalor.R;
import com.sg.norsalor.common.MyApp;
import com.sg.norsalor.ui.customerlist.CustomerListActivity;
import com.sg.norsalor.ui.mainmenu.MainMenuActivity;
import com.sg.norsalor.ui.returnpermitrequest.MultiplePelriVoRequestItemSelectionActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import app.action.ActionItem;
import app.selection.SelectableList;
import stubs.server.CompanyServer;
import testing.ItemDialog;
import testing.LoggedIn;
import testing.ProcessState;
import testing.Receive;

/**
 * A return permit request made from the main menu: the customer list's pick opens its editor; a line with its reason,
 * saved and sent, reopened only shown; saved and priced, reopened to be sent; a line without a reason refused.
 */
@RunWith(RobolectricTestRunner.class)
public class PelriVoRequestActivityTest {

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
    public void aRequestWithOneLineIsStoredAndSent() throws Exception {
        PelriVoRequestActivity editor = withALineOfWater(openEditorFromTheMainMenu());

        // The header, titled by the document; sent, it is saved first.
        assertEquals("Return permit request", ((android.widget.TextView) editor.findViewById(R.id.toolbar).findViewById(R.id.tvTitle)).getText().toString());
        // its plant: the seed's one
        ((Spinner) editor.findViewById(R.id.plantSpinn)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(editor).clickMenuItem(R.id.send);
        SupportSQLiteDatabase db = ((MyApp) app).getDatabase().getOpenHelper().getReadableDatabase();
        // the send's answer is stored (the request stored again, under a new id): it keeps the server's number
        LoggedIn.waitFor(() -> { try (Cursor c = db.query("select 1 from TBL_DM_RETURN_PERMIT_REQUEST where NUMBER is not null")) {
            return c.getCount() > 0 && !LoggedIn.pleaseWaitShows(editor); } });
        assertEquals(1, server.received("placePelriVoRequest").size());
        Long id = editor.getDocument().getId();
        assertNotNull(id);
        try (Cursor stored = db.query("select c.SRV_PK, i.QUANTITY, reason.SRV_PK, r.NUMBER from TBL_DM_RETURN_PERMIT_REQUEST r"
                + " join TBL_DM_RETURN_PERMIT_REQUEST_ITEM i on i.FK_RETURN_PERMIT_REQUEST = r._id"
                + " join TBL_DM_RETURN_REASON reason on reason._id = i.FK_RETURN_REASON"
                + " join TBL_DM_CUSTOMER c on c._id = r.FK_CSMR where r._id = ?", new Object[] {id})) {
            assertEquals(1, stored.getCount());
            stored.moveToFirst();
            assertEquals(4.0, stored.getDouble(1), 0.001);
            assertEquals(1L, stored.getLong(2));
            // the server holds the request with its line for the customer picked in the list, priced (4 x 25,000)
            JsonObject held = server.received("placePelriVoRequest").get(0).getAsJsonObject();
            assertEquals(stored.getLong(0), held.get("customerId").getAsLong());
            assertEquals("1", String.valueOf(held.get("plantId")));
            assertEquals(301L, held.getAsJsonArray("items").get(0).getAsJsonObject().get("productId").getAsLong());
            assertEquals(100000.0, held.get("price").getAsDouble(), 0.001);
            assertEquals(editor.getDocument().getGuid(), held.get("clientId").getAsString());
            // and the request keeps the server's number for it
            assertEquals(held.get("number").getAsString(), stored.getString(3));
        }
        // the request list lists it
        androidx.fragment.app.FragmentActivity host = requestList();
        assertEquals(1, ((RecyclerView) host.findViewById(R.id.return_permit_request_recycler_view)).getAdapter().getItemCount());
        assertEquals("1", ((TextView) host.findViewById(R.id.count_text_view)).getText().toString());
        shadowOf(Looper.getMainLooper()).idle(); // its add button shows, with its word and a size
        assertEquals("Create new request", ((TextView) host.findViewById(R.id.plusButton)).getText().toString());
        assertTrue(host.findViewById(R.id.plusButton).getHeight() > 0);

        // reopened from the list (its row's Detail): at the server, it is only shown (no Save, no Send); no document
        // action is offered (none acts on a request)
        PelriVoRequestActivity shown = reopenFromTheList(host);
        assertEquals(id, shown.getDocument().getId());
        android.view.Menu options = shadowOf(shown).getOptionsMenu();
        for (int action : new int[] {R.id.action_save, R.id.send, R.id.action_delete_document, R.id.action_revoke_document,
                R.id.action_cancel_delivery})
            assertEquals(null, options.findItem(action));
        // its line's actions (Details, Item fee) open the line, read only: nothing to change, nothing to save
        RecyclerView lines = shown.findViewById(R.id.drata_no_items_list);
        java.util.List<ActionItem.ActionType> offered = new java.util.ArrayList<>();
        for (ActionItem action : ((SelectableList) lines.getAdapter()).getItems(0)) offered.add(action.getType());
        assertTrue(offered.contains(ActionItem.ActionType.DETAIL));
        for (ActionItem.ActionType action : offered) {
            ((SelectableList) lines.getAdapter()).setItemType(0, action);
            shadowOf(Looper.getMainLooper()).idle();
            DialogFragment line = (DialogFragment) shown.getSupportFragmentManager().findFragmentByTag("DrataNoItemDialog");
            assertNotNull(action.toString(), line);
            assertFalse(action.toString(), ((TextInputLayout) line.getView().findViewById(R.id.quantityLayout)).isEnabled());
            assertFalse(action.toString(), line.getView().findViewById(R.id.reason_spinner).isEnabled());
            assertEquals("Damaged", ((Spinner) line.getView().findViewById(R.id.reason_spinner)).getSelectedItem().toString());
            assertEquals(action.toString(), View.GONE, line.getView().findViewById(R.id.confirm_button).getVisibility());
            line.dismiss();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // a send asked for anyway goes nowhere: the stand-in holds the one request
        shadowOf(shown).clickMenuItem(R.id.send);
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, server.received("placePelriVoRequest").size());
    }

    @Test
    public void aSavedRequestPricedByTheServerReopensToBeEditedAndSent() throws Exception {
        PelriVoRequestActivity editor = withALineOfWater(openEditorFromTheMainMenu());
        // saved, and calculated on the server when asked (stored as calculated, sending state 2 as a sent one's)
        shadowOf(editor).clickMenuItem(R.id.action_save);
        shadowOf(Looper.getMainLooper()).idle();
        android.app.AlertDialog asked = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Calculate the return permit request on the server?", shadowOf(asked).getMessage().toString());
        asked.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        SupportSQLiteDatabase db = ((MyApp) app).getDatabase().getOpenHelper().getReadableDatabase();
        LoggedIn.waitFor(() -> { try (Cursor c = db.query("select 1 from TBL_DM_RETURN_PERMIT_REQUEST where IS_CALCULATED = 1")) {
            return c.getCount() > 0; } });
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(server.received("placePelriVoRequest").isEmpty());

        // reopened from the list, not at the server: Save and Send offered; Send gives it to the server
        PelriVoRequestActivity shown = reopenFromTheList(requestList());
        assertEquals("2", shown.getDocument().getState().getSortKey());
        android.view.Menu options = shadowOf(shown).getOptionsMenu();
        assertNotNull(options.findItem(R.id.action_save));
        assertNotNull(options.findItem(R.id.send));
        shadowOf(shown).clickMenuItem(R.id.send);
        LoggedIn.waitFor(() -> server.received("placePelriVoRequest").size() == 1);
        assertEquals(1, server.received("placePelriVoRequest").size());
        // stored at the server's number with its line: the one request
        LoggedIn.waitFor(() -> { try (Cursor c = db.query("select 1 from TBL_DM_RETURN_PERMIT_REQUEST where NUMBER is not null")) {
            return c.getCount() > 0 && !LoggedIn.pleaseWaitShows(shown); } });
        try (Cursor stored = db.query("select r.NUMBER, (select count(*) from TBL_DM_RETURN_PERMIT_REQUEST_ITEM i"
                + " where i.FK_RETURN_PERMIT_REQUEST = r._id) from TBL_DM_RETURN_PERMIT_REQUEST r")) {
            assertEquals(1, stored.getCount());
            stored.moveToFirst();
            assertEquals(server.received("placePelriVoRequest").get(0).getAsJsonObject().get("number").getAsString(), stored.getString(0));
            assertEquals(1, stored.getInt(1));
        }
    }

    @Test
    public void aRequestsTwoReasonedLinesSavedReopenWithTheirReasonsAndAreSentWithThem() throws Exception {
        // the company has a second reason for returns
        server.held("returnReasons").getAsJsonArray().add(com.google.gson.JsonParser.parseString(
                "{\"id\": 2, \"title\": \"Expired\", \"code\": \"RR2\", \"state\": 1}"));
        PelriVoRequestActivity editor = openEditorFromTheMainMenu();
        // 4 waters, damaged (the first reason), and 3 juices, expired (the second); saved, not calculated
        withALineOfWater(editor);
        DialogFragment juice = ItemDialog.line(editor, "DrataNoItemDialog", 302L, "3");
        ((Spinner) juice.getView().findViewById(R.id.reason_spinner)).setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        juice.getView().findViewById(R.id.add_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(editor).clickMenuItem(R.id.action_save);
        shadowOf(Looper.getMainLooper()).idle();
        LoggedIn.answer("Calculate the return permit request on the server?", android.content.DialogInterface.BUTTON_NEGATIVE);
        shadowOf(Looper.getMainLooper()).idle();

        // reopened from the list: each line shows its reason
        PelriVoRequestActivity shown = reopenFromTheList(requestList());
        RecyclerView lines = shown.findViewById(R.id.drata_no_items_list);
        lines.measure(0, 0);
        lines.layout(0, 0, 480, 800);
        assertEquals(2, lines.getChildCount());
        assertTrue(((TextView) lines.getChildAt(0).findViewById(R.id.extra_three)).getText().toString().contains("Damaged"));
        assertTrue(((TextView) lines.getChildAt(1).findViewById(R.id.extra_three)).getText().toString().contains("Expired"));

        // sent: the server gets each line with its reason (by the server's key), and the stored lines keep them
        shadowOf(shown).clickMenuItem(R.id.send);
        SupportSQLiteDatabase db = ((MyApp) app).getDatabase().getOpenHelper().getReadableDatabase();
        LoggedIn.waitFor(() -> { try (Cursor c = db.query("select 1 from TBL_DM_RETURN_PERMIT_REQUEST where NUMBER is not null")) {
            return c.getCount() > 0 && !LoggedIn.pleaseWaitShows(shown); } });
        assertEquals(1, server.received("placePelriVoRequest").size());
        java.util.Map<Long, Long> sentReasons = new java.util.HashMap<>();
        for (com.google.gson.JsonElement line : server.received("placePelriVoRequest").get(0).getAsJsonObject().getAsJsonArray("items"))
            sentReasons.put(line.getAsJsonObject().get("productId").getAsLong(), line.getAsJsonObject().get("returnReasonId").getAsLong());
        assertEquals(java.util.Map.of(301L, 1L, 302L, 2L), sentReasons);
        try (Cursor stored = db.query("select p.SRV_PK, reason.SRV_PK from TBL_DM_RETURN_PERMIT_REQUEST r"
                + " join TBL_DM_RETURN_PERMIT_REQUEST_ITEM i on i.FK_RETURN_PERMIT_REQUEST = r._id"
                + " join TBL_DM_RETURN_REASON reason on reason._id = i.FK_RETURN_REASON"
                + " join TBL_DM_PRDT_MEUN_INF pu on pu._id = i.FK_PRDT_MEUN join TBL_DM_PRODUCT p on p._id = pu.FK_PRDT"
                + " where r.NUMBER is not null order by p.SRV_PK")) {
            assertEquals(2, stored.getCount());
            stored.moveToFirst();
            assertEquals(1L, stored.getLong(1));
            stored.moveToNext();
            assertEquals(2L, stored.getLong(1));
        }
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void addItemsSearchedForWaterAndItsOneMoreTwiceGiveTheEditorTwoOfTheWaterAlone() throws Exception {
        PelriVoRequestActivity editor = openEditorFromTheMainMenu();
        // the editor's "Add items": the permit request's selection screen
        MultiplePelriVoRequestItemSelectionActivity pick = testing.AddItems.open(editor, MultiplePelriVoRequestItemSelectionActivity.class);
        // "water" typed in the search: one row, drawn with the water; its One more tapped twice, then OK
        com.sg.norsalor.ui.salesdoceditor.order.MultipleOrderItemSelectionActivityTest.searchAndPickTwoOfTheWater(pick);

        // the editor gets the water alone, 2 of it
        testing.AddItems.backTo(editor, pick);
        assertEquals(1, editor.getDocument().getDrataNoItems().size());
        app.model2.DrataNoItem line = editor.getDocument().getDrataNoItems().get(0);
        assertEquals(301L, line.getProduct().getSrvPk().longValue());
        assertEquals(2.0, line.getQuantity(), 0.001);
    }

    /** A line of 4 waters with its reason (the first), and the request's sales type (the first). */
    private static PelriVoRequestActivity withALineOfWater(PelriVoRequestActivity editor) throws Exception {
        DialogFragment item = ItemDialog.lineOfWater(editor, "DrataNoItemDialog", "4");
        ((Spinner) item.getView().findViewById(R.id.reason_spinner)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        item.getView().findViewById(R.id.add_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((Spinner) editor.findViewById(R.id.sales_document_header_sales_type)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        return editor;
    }

    /** The request list (type 9; no opener in the first commit: hosted here). */
    private static androidx.fragment.app.FragmentActivity requestList() {
        androidx.fragment.app.FragmentActivity host = Robolectric.buildActivity(androidx.fragment.app.FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new com.sg.norsalor.ui.returnpermitrequest.PelriVoRequestListFragment()).commitNow();
        return host;
    }

    /** The request list's first row's Detail: the editor it opens. */
    private PelriVoRequestActivity reopenFromTheList(androidx.fragment.app.FragmentActivity host) {
        ((com.sg.norsalor.ui.returnpermitrequest.PelriVoRequestListFragment) host.getSupportFragmentManager().getFragments().get(0))
                .setItemType(0, ActionItem.ActionType.DETAIL);
        PelriVoRequestActivity shown = Robolectric.buildActivity(PelriVoRequestActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return shown;
    }

    @Test
    public void aLineWithoutAReasonIsRefusedWhenTheReasonIsMandatory() throws Exception {
        PelriVoRequestActivity editor = openEditorFromTheMainMenu();
        DialogFragment item = ItemDialog.lineOfWater(editor, "DrataNoItemDialog", "4");
        // No reason chosen (the PelriVoReasonIsMandatory setting is on).
        item.getView().findViewById(R.id.add_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        android.app.Dialog refusal = ShadowDialog.getLatestDialog();
        assertEquals(editor.getString(R.string.return_reason_is_empty),
                ((TextView) refusal.findViewById(android.R.id.message)).getText().toString());
        assertTrue(item.isAdded());
        assertTrue(editor.getDocument().getDrataNoItems() == null || editor.getDocument().getDrataNoItems().isEmpty());
    }

    /** After the login and the receives: the main menu's new return permit request, the customer list's pick, the editor it opens. */
    private PelriVoRequestActivity openEditorFromTheMainMenu() throws Exception {
        MainMenuActivity menu = LoggedIn.mainMenu(server, "visitor1", "secret");
        Receive.receiveForReturns(app);
        receive(new app.sync2.SettingSyncTask(app, input()));

        menu.onOptionsItemSelected(shadowOf(menu).getOptionsMenu().findItem(R.id.menu_new_return_permit_request));
        Intent toEditor = LoggedIn.firstCustomerPicked(menu);
        assertEquals(PelriVoRequestActivity.class.getName(), toEditor.getComponent().getClassName());
        PelriVoRequestActivity editor = Robolectric.buildActivity(PelriVoRequestActivity.class, toEditor).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return editor;
    }
}
