package com.sg.norsalor.ui.tour.touritem;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.sg.norsalor.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.model2.OrderData;
import app.sales.ServiceLocator;
import app.util.DateTimeUtils;
import stubs.server.CompanyServer;
import testing.Orders;
import testing.ProcessState;
import testing.TourScreen;

/** The visit's order page (opened from the tour screen's row) lists the orders saved for the visit's activity. */
@RunWith(RobolectricTestRunner.class)
public class TourItemOrderFragmentTest {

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
    public void theVisitsOrderPageListsItsSavedOrder() throws Exception {
        com.sg.norsalor.ui.tour.TourActivity tour = TourScreen.startedFromMenu(server, "visitor1");
        // an order of three bottles saved today for the first visit's order taking
        OrderData water = Orders.water();
        water.setTourItemActivity(orders(TourScreen.openVisit(tour)).getTourItem());
        ServiceLocator.getSummaryRepository().getClientKey(water, false);

        RecyclerView list = orders(TourScreen.openVisit(tour)).getView()
                .findViewById(R.id.recycle_view_now_not_item_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        assertEquals(1, list.getAdapter().getItemCount());
        View row = list.getChildAt(0);
        assertEquals("1", text(row, R.id.tour_item_index));
        assertEquals("1 " + app.getString(R.string.pos), text(row, R.id.tour_item_count)); // one line
        assertEquals(DateTimeUtils.formatDate(new java.util.Date()), text(row, R.id.tour_item_name)); // its date
    }

    @Test
    public void theVisitsOrderPageShowsItsSentOrderAtItsPrice() throws Exception {
        com.sg.norsalor.ui.mainmenu.MainMenuActivity menu = TourScreen.receiveFromMenu(server, "visitor1");
        testing.MenuReceive requests = new testing.MenuReceive();
        requests.click(menu, 2131362786); // Receive product inventory
        requests.stop();
        com.sg.norsalor.ui.tour.TourActivity tour = TourScreen.startedFromMenu(menu);
        TourScreen.sendOrder(server, TourScreen.openVisit(tour)); // 2 waters, from the visit's order page
        testing.LoggedIn.answer(app.getString(2131886444), android.app.AlertDialog.BUTTON_POSITIVE); // its calculation confirmed
        testing.LoggedIn.waitFor(() -> ((com.sg.norsalor.common.MyApp) app).getDatabase().getOpenHelper().getReadableDatabase()
                .query("select * from TBL_DM_ORDER where IS_CALCULATED = 1").getCount() == 1);

        RecyclerView list = orders(TourScreen.openVisit(tour)).getView().findViewById(R.id.recycle_view_now_not_item_list);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        assertEquals("50,000", text(list.getChildAt(0), R.id.tour_item_amount)); // priced by the stand-in
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static TourItemOrderFragment orders(TourItemOperationActivity visit) {
        for (Fragment f : visit.getSupportFragmentManager().getFragments()) {
            if (f instanceof TourItemOrderFragment) return (TourItemOrderFragment) f;
        }
        throw new AssertionError("no order page");
    }
}
