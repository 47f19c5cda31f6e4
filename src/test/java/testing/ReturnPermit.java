package testing;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.sg.norsalor.R;
import com.sg.norsalor.ui.mainmenu.MainMenuActivity;
import com.sg.norsalor.ui.tour.touritem.TourDocumentAdapter;
import com.sg.norsalor.ui.tour.touritem.TourItemOperationActivity;
import com.sg.norsalor.ui.tour.touritem.TourItemReturnFragment;
import com.google.gson.JsonParser;

import stubs.server.CompanyServer;

/** A return permit the office has issued on the tour item of customer 101 (one line of two bottles of water). */
public final class ReturnPermit {

    private static final String PERMITS = "[{\"id\": \"701\", \"srvPk\": 701, \"number\": \"RP-701\", \"customerId\": 101,"
            + " \"currencyId\": 1, \"payerType\": 1, \"salesTypeId\": 1, \"date\": \"/Date(1765000000000+0000)/\","
            + " \"tourItemId\": 601, \"salesOfficeId\": 1, \"plantId\": 1, \"items\": [{\"id\": 801, \"productId\": 301,"
            + " \"unitId\": 1, \"quantity\": \"2\", \"fee\": \"10000\", \"price\": \"20000\", \"netPrice\": \"20000\","
            + " \"type\": 1, \"index\": 1, \"returnReasonId\": 1}]}]";

    private ReturnPermit() {
    }

    /** After the login: the basic data (what a permit refers to) and the tour that brings the permit, received from the main menu. */
    public static void receiveWithTheTour(CompanyServer server, MainMenuActivity menu) throws Exception {
        holdWithTheTour(server);
        TourScreen.receiveFromMenu(menu);
    }

    /** The stand-in's tour carries the permit on its first visit, for a receive from the main menu. */
    public static void holdWithTheTour(CompanyServer server) {
        server.held("tour").getAsJsonObject().getAsJsonArray("items").get(0).getAsJsonObject()
                .add("returnPermits", JsonParser.parseString(PERMITS));
    }

    /** The visit's return page: its permits, the one received with the tour. */
    public static TourDocumentAdapter permitsOf(TourItemOperationActivity visit) {
        for (Fragment f : visit.getSupportFragmentManager().getFragments())
            if (f instanceof TourItemReturnFragment)
                return (TourDocumentAdapter) ((RecyclerView) f.getView().findViewById(R.id.recycler_view)).getAdapter();
        throw new AssertionError("no return page");
    }
}
