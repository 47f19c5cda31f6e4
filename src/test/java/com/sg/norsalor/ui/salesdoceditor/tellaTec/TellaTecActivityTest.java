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

import android.content.DialogInterface;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.sg.norsalor.ui.salesdoceditor.cndi.ColdNonDefinitiveSalesInvoiceActivity;
import com.sg.norsalor.ui.tour.TourActivity;

import org.robolectric.shadows.ShadowDialog;

import app.action.ActionItem;
import app.order3.TellaTecData;
import app.sales.ServiceLocator;
import stubs.server.CompanyServer;
import testing.LoggedIn;
import testing.ProcessState;
import testing.TourScreen;
import testing.VisitDocument;

/**
 * An order assignment the server made for a visit: received with the tour, listed on the visit's page, viewed from its
 * row's action; delivered in full from the row's Detail (a cold non-definitive invoice of its lines, sent).
 */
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

    @Test
    public void theVisitsOrderAssignmentIsDeliveredInFullFromItsRow() throws Exception {
        // distributor1 receives the tour from the main menu, opens and starts it there, and opens the visit from its row
        TourActivity tour = TourScreen.openFromMenu(TourScreen.receiveFromMenu(server, "distributor1"));
        tour.findViewById(R.id.start_button).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TourItemListFragment page = null;
        for (Fragment f : TourScreen.openVisit(tour).getSupportFragmentManager().getFragments())
            if (f instanceof TourItemListFragment) page = (TourItemListFragment) f;
        TourItemAdapter rows = (TourItemAdapter) ((RecyclerView) page.getView().findViewById(R.id.tour_item_list)).getAdapter();

        // the row's Detail: a new cold non-definitive invoice of the assignment's line of 3, sent for the server's price
        rows.setItemType(0, ActionItem.ActionType.DETAIL);
        shadowOf(Looper.getMainLooper()).idle();
        ColdNonDefinitiveSalesInvoiceActivity editor = VisitDocument.editor(ColdNonDefinitiveSalesInvoiceActivity.class,
                shadowOf(page.getActivity()).getNextStartedActivity());
        VisitDocument.sendForPrice(server, editor, "placeColdNonDefinitiveInvoice");

        // the invoice names the assignment and its line; all of it delivered, the assignment's status is 4
        TellaTecData assignment = (TellaTecData) ServiceLocator.getTellaTecService().findClientForUpdate(rows.getItem(0).getId(), true, false);
        JsonObject placed = server.received("placeColdNonDefinitiveInvoice").get(0).getAsJsonObject();
        assertEquals((long) assignment.getId(), placed.get("saleRequestAssignmentId").getAsLong());
        assertEquals((long) assignment.getDrataNoItems().get(0).getId(),
                placed.getAsJsonArray("items").get(0).getAsJsonObject().get("saleRequestAssignmentItemId").getAsLong());
        LoggedIn.waitFor(() -> "4".equals(status(assignment)));
        assertEquals("4", status(assignment));
    }

    /** The stored status (its sort key) of the order assignment. */
    private static String status(TellaTecData assignment) {
        try {
            return ((TellaTecData) ServiceLocator.getTellaTecService().findClientForUpdate(assignment.getId(), false, false)).getStatus().getSortKey();
        } catch (com.sg.norsalor.business.exception.BusinessException e) {
            throw new AssertionError(e);
        }
    }
}
