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

import stubs.server.CompanyServer;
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
}
