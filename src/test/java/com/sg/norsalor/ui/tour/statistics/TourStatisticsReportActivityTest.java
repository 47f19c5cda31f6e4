package com.sg.norsalor.ui.tour.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.sg.norsalor.R;
import com.sg.norsalor.ui.mainmenu.MainMenuActivity;
import com.sg.norsalor.ui.salesdoceditor.cdi.ColdDefinitiveSalesInvoiceActivity;
import com.sg.norsalor.ui.tour.TourActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.server.CompanyServer;
import app.sales.ServiceLocator;
import testing.LoggedIn;
import testing.MenuReceive;
import testing.PhoneScreen;
import testing.ProcessState;
import testing.ReportsMenu;
import testing.TourScreen;
import testing.VisitDocument;

/** The reports menu's tour statistics tile: the tour's visit and its documents, counted per activity. */
@RunWith(RobolectricTestRunner.class)
public class TourStatisticsReportActivityTest {

    private final Application app = ApplicationProvider.getApplicationContext();
    private CompanyServer server;

    @Before
    public void startServer() throws Exception {
        ProcessState.reset();
        // the seed's visit (order taking, collection) carries a cold definitive invoice the server made for it
        server = VisitDocument.serverWith("coldDefinitiveInvoices", VisitDocument.threeOfProduct301("\"id\": \"801\", \"number\": \"CDI-801\","));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void theTourStatisticsCountTheDeliveredInvoice() throws Exception {
        // the invoice delivered from the visit's page: the server prices it at 75,000
        ColdDefinitiveSalesInvoiceActivity editor = VisitDocument.editor(ColdDefinitiveSalesInvoiceActivity.class,
                VisitDocument.openFromVisit(server, app));
        VisitDocument.sendForPrice(server, editor, "deliverColdDefinitiveInvoice");

        // the main menu, opened again with the tour received: its reports menu's tour statistics tile
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        RecyclerView tiles = menu.findViewById(R.id.recycler_view_0753);
        tiles.scrollToPosition(tiles.getAdapter().getItemCount() - 2);
        Intent opened = ReportsMenu.open(menu, menu.getString(R.string.APP_NAME_TOUR_STATISTICS));
        assertNotNull("no tour statistics tile", opened);
        TourStatisticsReportActivity screen = Robolectric.buildActivity(TourStatisticsReportActivity.class, opened).setup().get();
        LoggedIn.waitFor(() -> !text(screen, R.id.percentage_delivery_count).isEmpty());

        // the visit's activities are its columns: order taking and collection, no delivery
        assertEquals(View.VISIBLE, screen.findViewById(R.id.statistics_order_col).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.statistics_cashing_col).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.statistics_delivery_col).getVisibility());
        // the delivered invoice waits for its collection: no receipt counted, one left undefined
        assertEquals("0", text(screen, R.id.unplanned_cashing_count));
        assertEquals("0", text(screen, R.id.cold_cashing_count));
        assertEquals("1", text(screen, R.id.known_cashing_count));
        assertEquals("1", text(screen, R.id.known_order_count)); // the planned order taking, nothing done yet
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void theTourStatisticsCountTheOrderSentFromTheVisitAndItsSurvey() throws Exception {
        TourScreen.addVisitSurvey(server);
        MainMenuActivity menu = TourScreen.receiveFromMenu(server, "visitor1");
        MenuReceive requests = new MenuReceive();
        requests.click(menu, 2131362786); // Receive product inventory
        requests.stop();
        TourActivity tour = TourScreen.startedFromMenu(menu);
        com.sg.norsalor.ui.tour.touritem.TourItemOperationActivity visit = TourScreen.openVisit(tour);
        TourScreen.answerSurvey(visit, "17"); // asked before the order
        TourScreen.sendOrder(server, visit); // 2 waters
        // its calculation confirmed: stored priced, 50,000
        LoggedIn.answer(app.getString(2131886444), android.app.AlertDialog.BUTTON_POSITIVE);
        LoggedIn.waitFor(() -> ServiceLocator.getDocumentService().listServiceOrders(
                ServiceLocator.getDocumentService().getCurrentTourId(), false, false).get(0).getStatusKey().equals("4")
                && calculatedOrders() == 1);

        // the statistics, from the tour screen's chart
        tour.findViewById(R.id.tour_graph).performClick();
        TourStatisticsReportActivity screen = Robolectric.buildActivity(TourStatisticsReportActivity.class,
                org.robolectric.Shadows.shadowOf(tour).getNextStartedActivity()).setup().get();
        LoggedIn.waitFor(() -> !text(screen, R.id.percentage_delivery_count).isEmpty());

        String header = text(screen, R.id.tour_entity_name);
        assertTrue(header, header.startsWith("Tour T-501 of ")); // the tour, by its name and date
        // the planned visit's order taking: one order done, its price counted
        assertEquals("1", text(screen, R.id.unplanned_order_count));
        assertEquals("50,000", text(screen, R.id.unplanned_order_price));
        assertEquals("0", text(screen, R.id.known_order_count));
        // and its planned survey, answered
        assertEquals("1", text(screen, R.id.unplanned_customer_survey_count));
        assertEquals("%100", text(screen, R.id.percentage_customer_survey_count));
        // drawn at a phone's size, it scrolls to each figure of its shown columns, each beside its caption
        PhoneScreen.layOut(screen);
        int[][] columns = {{R.id.caption_order_col, R.id.statistics_order_col}, {R.id.caption_hotsales_col, R.id.statistics_hotsales_col},
                {R.id.caption_delivery_col, R.id.statistics_delivery_col}, {R.id.caption_cashing_col, R.id.statistics_cashing_col},
                {R.id.caption_backoffice_col, R.id.statistics_backoffice_col},
                {R.id.caption_customer_survey_col, R.id.statistics_customer_survey_col}};
        for (int[] column : columns) {
            ViewGroup captions = screen.findViewById(column[0]), figures = screen.findViewById(column[1]);
            for (int i = 0; figures.isShown() && i < figures.getChildCount(); i++) {
                PhoneScreen.assertShown(figures.getChildAt(i));
                TextView caption = (TextView) captions.getChildAt(i);
                assertTrue(caption.getText().length() > 0 && PhoneScreen.onScreen(caption).top == PhoneScreen.onScreen(figures.getChildAt(i)).top);
            }
        }
    }

    private int calculatedOrders() {
        try (android.database.Cursor c = ((com.sg.norsalor.common.MyApp) app).getDatabase().getOpenHelper().getReadableDatabase()
                .query("select count(*) from TBL_DM_ORDER where IS_CALCULATED = 1")) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    private static String text(TourStatisticsReportActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
