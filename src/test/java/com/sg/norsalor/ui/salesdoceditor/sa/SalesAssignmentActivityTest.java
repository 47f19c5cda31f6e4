package com.sg.norsalor.ui.salesdoceditor.sa;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.sg.norsalor.R;
import com.sg.norsalor.ui.tour.touritem.TourItemListFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.action.ActionItem;
import app.selection.SelectableList;
import stubs.server.CompanyServer;
import testing.ProcessState;
import testing.VisitDocument;

/** A sales assignment the server made for a visit, viewed (read only, no save) from its row's action on the visit's page. */
@RunWith(RobolectricTestRunner.class)
public class SalesAssignmentActivityTest {

    private final Application app = ApplicationProvider.getApplicationContext();
    private CompanyServer server;

    @Before
    public void startServer() throws Exception {
        ProcessState.reset();
        server = VisitDocument.serverWith("salesAssignments", VisitDocument.threeOfProduct301("\"id\": \"812\", \"number\": \"SA-812\", \"account\": {\"id\": 1},"));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void theVisitsAssignmentOpensWithItsLineFromTheRowsViewAction() throws Exception {
        TourItemListFragment page = VisitDocument.visitPage(server, app);
        RecyclerView rows = page.getView().findViewById(R.id.tour_item_list);
        SelectableList row = (SelectableList) rows.getAdapter();
        assertTrue(row.getItems(0).stream().anyMatch(a -> a.getType() == ActionItem.ActionType.VIEW_SALES_ASSIGNMENT));
        row.setItemType(0, ActionItem.ActionType.VIEW_SALES_ASSIGNMENT);
        shadowOf(Looper.getMainLooper()).idle();
        SalesAssignmentActivity viewer = VisitDocument.editor(SalesAssignmentActivity.class, shadowOf(page.getActivity()).getNextStartedActivity());

        // only viewed: read only, no save
        assertTrue(viewer.isReadOnly());
        assertNull(shadowOf(viewer).getOptionsMenu().findItem(R.id.action_save));
    }
}
