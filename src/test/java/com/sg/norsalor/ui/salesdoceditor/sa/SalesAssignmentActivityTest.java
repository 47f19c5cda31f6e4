package com.sg.norsalor.ui.salesdoceditor.sa;

import static org.junit.Assert.assertEquals;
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
import org.robolectric.annotation.Config;

import app.action.ActionItem;
import app.selection.SelectableList;
import stubs.server.CompanyServer;
import testing.PhoneScreen;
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
        server = VisitDocument.serverWith("salesAssignments", VisitDocument.threeOfProduct301("\"id\": \"812\", \"number\": \"SA-812\", \"account\": {\"id\": 1},")
                .replace("\"price\": \"0\"", "\"price\": \"228000\"")); // its total: 228,000
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void theVisitsAssignmentOpensWithItsLineFromTheRowsViewAction() throws Exception {
        TourItemListFragment page = VisitDocument.visitPage(server, app);
        RecyclerView rows = page.getView().findViewById(R.id.tour_item_list);
        SelectableList row = (SelectableList) rows.getAdapter();
        // its row on the documents page (the last), at a phone's size, shows the assignment's total
        androidx.viewpager.widget.ViewPager pages = page.getActivity().findViewById(R.id.viewPager);
        pages.setCurrentItem(pages.getAdapter().getCount() - 1, false);
        PhoneScreen.layOut(page.getActivity());
        android.view.View total = rows.getChildAt(0).findViewById(R.id.price_text_07cf);
        assertTrue(PhoneScreen.shown(total));
        assertEquals("228,000", PhoneScreen.words(total));
        assertTrue(row.getItems(0).stream().anyMatch(a -> a.getType() == ActionItem.ActionType.VIEW_SALES_ASSIGNMENT));
        row.setItemType(0, ActionItem.ActionType.VIEW_SALES_ASSIGNMENT);
        shadowOf(Looper.getMainLooper()).idle();
        SalesAssignmentActivity viewer = VisitDocument.editor(SalesAssignmentActivity.class, shadowOf(page.getActivity()).getNextStartedActivity());

        // only viewed: read only, no save
        assertTrue(viewer.isReadOnly());
        assertNull(shadowOf(viewer).getOptionsMenu().findItem(R.id.action_save));
    }
}
