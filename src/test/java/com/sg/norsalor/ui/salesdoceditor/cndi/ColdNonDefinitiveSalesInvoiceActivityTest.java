package com.sg.norsalor.ui.salesdoceditor.cndi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.test.core.app.ApplicationProvider;

import com.sg.norsalor.R;
import com.sg.norsalor.common.MyApp;
import com.sg.norsalor.ui.tour.touritem.TourItemAdapter;
import com.sg.norsalor.ui.tour.touritem.TourItemListFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.model2.DrataNoItem;
import app.util.AppUtils;
import stubs.server.CompanyServer;
import testing.LoggedIn;
import testing.PhoneScreen;
import testing.ProcessState;
import testing.VisitDocument;

/**
 * A sales assignment the server made for a visit: received with the tour, listed on the visit's page, opened
 * from it as a cold non-definitive invoice in its editor with the assignment's line and sent from there.
 */
@RunWith(RobolectricTestRunner.class)
public class ColdNonDefinitiveSalesInvoiceActivityTest {

    private final Application app = ApplicationProvider.getApplicationContext();
    private CompanyServer server;

    @Before
    public void startServer() throws Exception {
        ProcessState.reset();
        // the seed's tour, its visit carrying a sales assignment the server made for it (3 x product 301)
        server = VisitDocument.serverWith("salesAssignments", VisitDocument.threeOfProduct301("\"id\": \"811\", \"number\": \"SA-811\", \"account\": {\"id\": 1},")
                .replace("\"productId\": 301", "\"id\": 911, \"productId\": 301")); // its line: server key 911
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void theVisitsReceivedAssignmentOpensAsAColdInvoiceAndIsSent() throws Exception {
        // the seed's distribution agent opens the visit's document from the visit's page
        TourItemListFragment page = VisitDocument.visitPage(server, app);
        page.onDetail(0);
        shadowOf(Looper.getMainLooper()).idle();
        ColdNonDefinitiveSalesInvoiceActivity editor = VisitDocument.editor(ColdNonDefinitiveSalesInvoiceActivity.class,
                shadowOf(page.getActivity()).getNextStartedActivity());
        // titled by its header
        assertEquals("Non-definitive invoice", ((android.widget.TextView) editor.findViewById(com.sg.norsalor.R.id.toolbar).findViewById(com.sg.norsalor.R.id.tvTitle)).getText().toString());

        // Send: the editor saves the invoice, then places it; the server prices its line (3 x 25,000) and holds it.
        VisitDocument.sendForPrice(server, editor, "placeColdNonDefinitiveInvoice");
        // and stored as the server priced it, in place of the invoice the editor saved (one invoice for the assignment)
        String priced = "select PRICE from TBL_DM_COLD_NON_DEFINITIVE_INVOICE where IS_CALCULATED = 1";
        SupportSQLiteDatabase db = ((MyApp) app).getDatabase().getOpenHelper().getReadableDatabase();
        LoggedIn.waitFor(() -> { try (Cursor c = db.query(priced)) { return c.getCount() > 0; } });
        try (Cursor stored = db.query(priced)) {
            assertEquals(1, stored.getCount());
            stored.moveToFirst();
            assertEquals(75000.0, stored.getDouble(0), 0.001);
        }
        // delivered under the assignment's and its line's server keys
        com.google.gson.JsonObject placed = server.received("placeColdNonDefinitiveInvoice").get(0).getAsJsonObject();
        assertEquals(811L, placed.get("salesAssignmentId").getAsLong());
        // and the plant's server key (the seed's plant 1)
        assertEquals("1", String.valueOf(placed.get("plantId")));
        assertEquals(911L, placed.getAsJsonArray("items").get(0).getAsJsonObject().get("salesAssignmentItemId").getAsLong());

        // the visit's row, on its documents page (the last), shows the delivered invoice's total at a phone's size
        androidx.viewpager.widget.ViewPager pages = page.getActivity().findViewById(R.id.viewPager);
        pages.setCurrentItem(pages.getAdapter().getCount() - 1, false);
        RecyclerView rows = page.getView().findViewById(R.id.tour_item_list);
        ((TourItemAdapter) rows.getAdapter()).refresh();
        shadowOf(Looper.getMainLooper()).idle();
        PhoneScreen.layOut(page.getActivity());
        View total = rows.getChildAt(0).findViewById(R.id.invoice_price_text_07cb);
        assertTrue(PhoneScreen.shown(total));
        assertEquals(AppUtils.formatPriceDetailed(75000.0), PhoneScreen.words(total));

        // reopened from the row, it is only shown: no Save, no Send
        page.onDetail(0);
        shadowOf(Looper.getMainLooper()).idle();
        ColdNonDefinitiveSalesInvoiceActivity shown = VisitDocument.editor(ColdNonDefinitiveSalesInvoiceActivity.class,
                shadowOf(page.getActivity()).getNextStartedActivity());
        assertNull(shadowOf(shown).getOptionsMenu().findItem(R.id.action_save));
        assertNull(shadowOf(shown).getOptionsMenu().findItem(R.id.send));
    }

    /** The assignment with 3 waters and 2 juices, sent and reopened: a tap on its totals box shows 3 x 25,000 + 2 x 60,000 as cost. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void aSentInvoiceOfTwoLinesShowsItsUnitPricesCostOnATapOnItsTotals() throws Exception {
        server.stop(); // its assignment with a second line: 2 x product 302
        server = VisitDocument.serverWith("salesAssignments", VisitDocument.threeOfProduct301("\"id\": \"811\", \"number\": \"SA-811\", \"account\": {\"id\": 1},")
                .replace("\"index\": 1}", "\"index\": 1}, {\"productId\": 302, \"unitId\": 1, \"quantity\": \"2\", \"type\": 1, \"index\": 2}"));
        TourItemListFragment page = VisitDocument.visitPage(server, app);
        page.onDetail(0);
        shadowOf(Looper.getMainLooper()).idle();
        ColdNonDefinitiveSalesInvoiceActivity editor = Robolectric.buildActivity(ColdNonDefinitiveSalesInvoiceActivity.class,
                shadowOf(page.getActivity()).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(editor).clickMenuItem(R.id.send);
        LoggedIn.waitFor(() -> !server.received("placeColdNonDefinitiveInvoice").isEmpty() && !LoggedIn.pleaseWaitShows(editor));
        shadowOf(Looper.getMainLooper()).idle();

        page.onDetail(0);
        shadowOf(Looper.getMainLooper()).idle();
        ColdNonDefinitiveSalesInvoiceActivity shown = Robolectric.buildActivity(ColdNonDefinitiveSalesInvoiceActivity.class,
                shadowOf(page.getActivity()).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        PhoneScreen.layOut(shown);
        PhoneScreen.tap(shown.findViewById(R.id.layout_items_profit_totals));
        assertEquals("195000.0", ((android.widget.TextView) shown.findViewById(R.id.totalsCost)).getText().toString());
    }

    /** The editor's Add items: "water" searched shows the water's row alone; its One more twice and OK add a line of 2 waters. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void addItemsSearchedAndRaisedByOneMoreGiveTheEditorTheSearchedProductAlone() throws Exception {
        TourItemListFragment page = VisitDocument.visitPage(server, app);
        page.onDetail(0);
        shadowOf(Looper.getMainLooper()).idle();
        ColdNonDefinitiveSalesInvoiceActivity editor = VisitDocument.editor(ColdNonDefinitiveSalesInvoiceActivity.class,
                shadowOf(page.getActivity()).getNextStartedActivity());
        // the items page's "add items" opens the selection screen, its products drawn
        MultipleColdNonDefinitiveSalesInvoiceItemSelectionActivity pick = testing.AddItems.open(editor, MultipleColdNonDefinitiveSalesInvoiceItemSelectionActivity.class);
        RecyclerView rows = pick.findViewById(R.id.selection_list);
        PhoneScreen.layOut(pick);
        assertEquals(2, rows.getAdapter().getItemCount());
        // "water" typed in the search: one row, drawn with the water, whose One more (twice) picks 2 of it
        com.sg.norsalor.ui.salesdoceditor.order.MultipleOrderItemSelectionActivityTest.searchAndPickTwoOfTheWater(pick);

        // the editor: the assignment's line of 3, then the water alone, 2 of it
        testing.AddItems.backTo(editor, pick);
        assertEquals(2, editor.getDocument().getDrataNoItems().size());
        DrataNoItem line = editor.getDocument().getDrataNoItems().get(1);
        assertEquals(301L, line.getProduct().getSrvPk().longValue());
        assertEquals(2.0, line.getQuantity(), 0.001);
    }

    /** The editor's Add items: "juice" searched, a touch on its row opens its dialog; 2, Save, OK: the editor adds a line of 2 juices, and Send places it. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void addItemsRowsDialogSaveGivesTheEditorALineWithTheTypedQuantity() throws Exception {
        TourItemListFragment page = VisitDocument.visitPage(server, app);
        page.onDetail(0);
        shadowOf(Looper.getMainLooper()).idle();
        ColdNonDefinitiveSalesInvoiceActivity editor = VisitDocument.editor(ColdNonDefinitiveSalesInvoiceActivity.class,
                shadowOf(page.getActivity()).getNextStartedActivity());
        MultipleColdNonDefinitiveSalesInvoiceItemSelectionActivity pick = testing.AddItems.open(editor, MultipleColdNonDefinitiveSalesInvoiceItemSelectionActivity.class);
        ((android.widget.TextView) pick.findViewById(R.id.selection_search)).setText("juice");
        androidx.fragment.app.DialogFragment detail = testing.AddItems.rowDialog(pick, 0);
        assertEquals("Orange juice 1l", ((android.widget.TextView) detail.getView().findViewById(R.id.productName)).getText().toString());
        ((android.widget.TextView) detail.getView().findViewById(R.id.productQuantity)).setText("2");
        PhoneScreen.layOut(detail.requireDialog());
        PhoneScreen.tap(detail.getView().findViewById(R.id.button_submit));
        PhoneScreen.tap(pick.findViewById(R.id.selection_confirm));
        testing.AddItems.backTo(editor, pick);
        assertEquals(2, editor.getDocument().getDrataNoItems().size());
        DrataNoItem line = editor.getDocument().getDrataNoItems().get(1);
        assertEquals(302L, line.getProduct().getSrvPk().longValue());
        assertEquals(2.0, line.getQuantity(), 0.001);

        shadowOf(editor).clickMenuItem(R.id.send);
        LoggedIn.waitFor(() -> !server.received("placeColdNonDefinitiveInvoice").isEmpty());
        com.google.gson.JsonObject sent = server.received("placeColdNonDefinitiveInvoice").get(0).getAsJsonObject().getAsJsonArray("items").get(1).getAsJsonObject();
        assertEquals(302L, sent.get("productId").getAsLong());
        assertEquals(2.0, sent.get("quantity").getAsDouble(), 0.001);
    }
}
