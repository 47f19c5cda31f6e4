package app.sales;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputLayout;
import com.sg.norsalor.R;
import com.sg.norsalor.ui.tour.TourActivity;
import com.sg.norsalor.ui.tour.touritem.TourItemOperationActivity;
import com.sg.norsalor.ui.tour.touritem.TourItemOrderFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import app.model2.ServiceOrder;
import app.service.DocumentService2;
import stubs.server.CompanyServer;
import testing.ProcessState;
import testing.TourScreen;

/**
 * A received tour item as the tour item list's row shows it (CustomerAddressTourAdapter): its row number (the index
 * the server sent) and its state, "1" while nothing is recorded on its activities, "2" once a reason is kept on the
 * visit's screen.
 */
@RunWith(RobolectricTestRunner.class)
public class TourItemStateTest {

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
    public void aTourItemKeepsItsRowNumberAndTurnsToReasonKept() throws Exception {
        // the tour received from the main menu (the basic data with the reasons) and started there
        TourActivity tour = TourScreen.startedFromMenu(server, "visitor1");
        DocumentService2 tours = ServiceLocator.getDocumentService();
        Long tourId = tours.getCurrentTourId();
        ServiceOrder item = tours.listServiceOrders(tourId, false, false).get(0);
        assertEquals(Integer.valueOf(1), item.getCount());
        assertEquals("1", tours.describeServiceOrder(item));

        // a reason kept on the visit (its order page's not-executed button: the first reason, a remark, saved)
        TourItemOperationActivity visit = TourScreen.openVisit(tour);
        for (Fragment f : visit.getSupportFragmentManager().getFragments())
            if (f instanceof TourItemOrderFragment) f.getView().findViewById(R.id.fab_tour_item_add_un_executed).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog reasons = ShadowAlertDialog.getLatestAlertDialog();
        ((TextInputLayout) reasons.findViewById(R.id.et_remark)).getEditText().setText("closed");
        reasons.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("2", tours.describeServiceOrder(tours.listServiceOrders(tourId, false, false).get(0)));
    }
}
