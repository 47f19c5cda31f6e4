package com.sg.norsalor.ui.salesdoceditor.tellaTec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.sg.norsalor.R;
import com.sg.norsalor.ui.tour.touritem.TourItemAdapter;
import com.sg.norsalor.ui.tour.touritem.TourItemListFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.action.ActionItem;
import stubs.server.CompanyServer;
import testing.ProcessState;
import testing.VisitDocument;

/** An order assignment the server made for a visit: received with the tour, listed on the visit's page, viewed from its row's action. */
@RunWith(RobolectricTestRunner.class)
public class TellaTecActivityTest {

    private final Application app = ApplicationProvider.getApplicationContext();
    private CompanyServer server;

    @Before
    public void startServer() throws Exception {
        ProcessState.reset();
        // the seed's tour, its visit carrying an order assignment (3 x product 301)
        server = VisitDocument.serverWith("saleRequestAssignments", VisitDocument.threeOfProduct301("\"id\": \"821\", \"number\": \"OA-821\", \"account\": {\"id\": 1},"));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void theVisitsOrderAssignmentOpensFromItsRowsViewAction() throws Exception {
        TourItemListFragment page = VisitDocument.visitPage(server, app);
        TourItemAdapter rows = (TourItemAdapter) ((RecyclerView) page.getView().findViewById(R.id.tour_item_list)).getAdapter();
        boolean offered = false;
        for (ActionItem action : rows.getItems(0)) offered |= action.getType() == ActionItem.ActionType.VIEW_ORDER_ASSIGNMENT;
        assertTrue(offered);

        rows.setItemType(0, ActionItem.ActionType.VIEW_ORDER_ASSIGNMENT); // the row's button
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(page.getActivity()).getNextStartedActivity();
        TellaTecActivity editor = VisitDocument.editor(TellaTecActivity.class, started); // the assignment's line of 3
        assertEquals("OA-821", ((app.order3.TellaTecData) editor.getDocument()).getNumber());
    }
}
