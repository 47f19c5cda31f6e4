package com.sg.norsalor.ui.tour.touritem;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.test.core.app.ApplicationProvider;

import com.sg.norsalor.R;
import com.sg.norsalor.ui.salesdoceditor.hsi.HotSalesInvoiceActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.action.ActionItem;
import stubs.server.CompanyServer;
import testing.LoggedIn;
import testing.PhoneScreen;
import testing.ProcessState;
import testing.TourScreen;
import testing.VisitDocument;

/** The visit's hot-sales page (a visit with hot sales): its add button opens the invoice editor; the saved invoice is listed on the page. */
@RunWith(RobolectricTestRunner.class)
public class HotSalesInvoiceTourFragmentTest {

    private final Application app = ApplicationProvider.getApplicationContext();
    private CompanyServer server;

    @Before
    public void startServer() throws Exception {
        ProcessState.reset();
        server = VisitDocument.serverWith("hasHotSales", "true");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void theVisitsHotSalesPageOpensTheEditorAndListsTheSavedInvoice() throws Exception {
        com.sg.norsalor.ui.mainmenu.MainMenuActivity menu = TourScreen.receiveFromMenu(server, "visitor1");
        testing.MenuReceive requests = new testing.MenuReceive();
        requests.click(menu, 2131362786); // Receive product inventory
        requests.stop();
        com.sg.norsalor.ui.tour.TourActivity tour = TourScreen.startedFromMenu(menu);
        TourItemOperationActivity visit = TourScreen.openVisit(tour);
        HotSalesInvoiceTourFragment page = null;
        for (Fragment f : visit.getSupportFragmentManager().getFragments())
            if (f instanceof HotSalesInvoiceTourFragment) page = (HotSalesInvoiceTourFragment) f;
        assertEquals(0, ((androidx.recyclerview.widget.RecyclerView) page.getView().findViewById(R.id.recycle_view_now_not_item_list)).getAdapter().getItemCount());
        page.getView().findViewById(R.id.fab_tour_item_add_sales_doc).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(visit).getNextStartedActivity();
        assertEquals(HotSalesInvoiceActivity.class.getName(), started.getComponent().getClassName());

        // a line of water saved: the page lists the visit's invoice
        HotSalesInvoiceActivity invoice = org.robolectric.Robolectric.buildActivity(HotSalesInvoiceActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        androidx.fragment.app.DialogFragment item = testing.ItemDialog.lineOfWater(invoice, "drata_no_item", "3");
        item.getView().findViewById(R.id.save_and_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((android.widget.Spinner) invoice.findViewById(R.id.sales_document_header_sales_type)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(invoice).clickMenuItem(R.id.action_save);
        shadowOf(Looper.getMainLooper()).idle();
        visit = TourScreen.openVisit(tour);
        for (Fragment f : visit.getSupportFragmentManager().getFragments())
            if (f instanceof HotSalesInvoiceTourFragment) page = (HotSalesInvoiceTourFragment) f;
        androidx.recyclerview.widget.RecyclerView list = page.getView().findViewById(R.id.recycle_view_now_not_item_list);
        assertEquals(1, list.getAdapter().getItemCount());
    }

    /**
     * visitor1's sent hot sale of water 6 and orange juice 4 (a product the server marks hidden), its row's Copy on the
     * visit's page at a phone's size: the water's line 1 is named for removal, Yes opens the copy with the juice's line,
     * and its Send places a second hot sale while the first stays stored.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void theHotSalesCopyRemovesTheNamedLineAndSendsTheRestAsANewHotSale() throws Exception {
        server.held("products").getAsJsonArray().get(1).getAsJsonObject().addProperty("userCanInsertTrackingFactor", true);
        com.sg.norsalor.ui.mainmenu.MainMenuActivity menu = TourScreen.receiveFromMenu(server, "visitor1");
        testing.MenuReceive requests = new testing.MenuReceive();
        requests.click(menu, 2131362786); // Receive product inventory
        requests.stop();
        com.sg.norsalor.ui.tour.TourActivity tour = TourScreen.startedFromMenu(menu);
        TourItemOperationActivity visit = TourScreen.openVisit(tour);
        page(visit).getView().findViewById(R.id.fab_tour_item_add_sales_doc).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        HotSalesInvoiceActivity sale = org.robolectric.Robolectric.buildActivity(HotSalesInvoiceActivity.class, shadowOf(visit).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        testing.ItemDialog.line(sale, "drata_no_item", 301L, "6").getView().findViewById(R.id.save_and_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        testing.ItemDialog.line(sale, "drata_no_item", 302L, "4").getView().findViewById(R.id.save_and_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((android.widget.Spinner) sale.findViewById(R.id.sales_document_header_sales_type)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(sale).clickMenuItem(R.id.action_save);
        shadowOf(Looper.getMainLooper()).idle();
        LoggedIn.answer(app.getString(2131886443), android.app.AlertDialog.BUTTON_NEGATIVE); // sent, its calculation declined
        LoggedIn.waitFor(() -> serverKeys() == 1 && !LoggedIn.pleaseWaitShows(sale));

        // the row's Copy, drawn; the water's line named for removal, Yes
        visit = TourScreen.openVisit(tour);
        ((androidx.viewpager.widget.ViewPager) visit.findViewById(R.id.viewPager)).setCurrentItem(1, false); // its hot sales tab
        androidx.recyclerview.widget.RecyclerView rows = page(visit).getView().findViewById(R.id.recycle_view_now_not_item_list);
        PhoneScreen.layOut(visit);
        PhoneScreen.tap(TourItemOperationActivityTest.actionsDrawn(visit, rows, 0).get(ActionItem.ActionType.COPY));
        LoggedIn.answer(" 1 are returns without a request and will be removed. Continue?", android.app.AlertDialog.BUTTON_POSITIVE);
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(visit).getNextStartedActivity();
        assertEquals(HotSalesInvoiceActivity.class.getName(), opened.getComponent().getClassName());
        HotSalesInvoiceActivity copy = org.robolectric.Robolectric.buildActivity(HotSalesInvoiceActivity.class, opened).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        androidx.recyclerview.widget.RecyclerView lines = copy.findViewById(R.id.drata_no_items_list);
        PhoneScreen.layOut(copy);
        assertEquals(1, lines.getAdapter().getItemCount());
        PhoneScreen.assertShown(lines.findViewHolderForAdapterPosition(0).itemView);

        // sent: the server holds a second hot sale, of the 4 juices; both stand stored, each under its server key
        shadowOf(copy).clickMenuItem(R.id.send);
        shadowOf(Looper.getMainLooper()).idle();
        LoggedIn.answer(app.getString(2131886443), android.app.AlertDialog.BUTTON_NEGATIVE);
        LoggedIn.waitFor(() -> server.received("placeHotSalesInvoice").size() == 2);
        com.google.gson.JsonObject held = server.received("placeHotSalesInvoice").get(1).getAsJsonObject();
        assertEquals(1, held.getAsJsonArray("items").size());
        assertEquals(302L, held.getAsJsonArray("items").get(0).getAsJsonObject().get("productId").getAsLong());
        LoggedIn.waitFor(() -> serverKeys() == 2);
        assertEquals(2, serverKeys());
    }

    /** How many server keys the stored hot sales hold. */
    private int serverKeys() {
        androidx.sqlite.db.SupportSQLiteDatabase db = ((com.sg.norsalor.common.MyApp) app).getDatabase().getOpenHelper().getReadableDatabase();
        try (android.database.Cursor count = db.query("select count(distinct SRV_PK) from TBL_DM_HOT_SALES_INVOICE")) {
            count.moveToFirst();
            return count.getInt(0);
        }
    }

    private static HotSalesInvoiceTourFragment page(TourItemOperationActivity visit) {
        return TourItemOperationActivityTest.page(visit, HotSalesInvoiceTourFragment.class);
    }
}
