package testing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.sg.norsalor.R;
import com.sg.norsalor.ui.tour.touritem.TourItemListFragment;
import com.sg.norsalor.ui.tour.touritem.TourItemOperationActivity;


import org.robolectric.Robolectric;

import stubs.server.CompanyServer;
import com.sg.norsalor.ui.salesdoceditor.common.DrataNoActivity;

/** A document the server made for the tour's first visit, received with the tour and opened from the visit's page. */
public final class VisitDocument {

    private VisitDocument() {
    }

    /**
     * Starts the stand-in on a copy of the seed whose tour's first visit carries the given documents under key (its
     * users holding these access permissions too).
     */
    public static CompanyServer serverWith(String key, String documents, String... permissions) throws Exception {
        com.google.gson.JsonObject seed;
        try (java.io.Reader in = java.nio.file.Files.newBufferedReader(java.nio.file.Paths.get("stubs/server/seed.json"))) {
            seed = com.google.gson.JsonParser.parseReader(in).getAsJsonObject();
        }
        seed.getAsJsonObject("data").getAsJsonObject("tour").getAsJsonArray("items").get(0).getAsJsonObject()
                .add(key, com.google.gson.JsonParser.parseString(documents));
        for (com.google.gson.JsonElement user : seed.getAsJsonArray("users"))
            for (String permission : permissions)
                user.getAsJsonObject().getAsJsonArray("accessPermissions").add(com.google.gson.JsonParser.parseString(
                        "{\"name\": \"" + permission + "\", \"salesOfficeId\": 1, \"value\": true}"));
        java.io.File file = java.io.File.createTempFile("seed", ".json");
        file.deleteOnExit();
        java.nio.file.Files.write(file.toPath(), seed.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
        return CompanyServer.start(file);
    }

    /**
     * Logs the seed's distribution agent in, receives the basic data and the tour from the main menu, opens the tour there,
     * starts it, opens the first visit from its row, its page, checks it lists the one document, and opens it: returns the
     * Intent the page started.
     */
    public static Intent openFromVisit(CompanyServer server, Application app) throws Exception {
        TourItemListFragment list = visitPage(server, app);
        list.onDetail(0);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(list.getActivity()).getNextStartedActivity();
    }

    /** As openFromVisit, up to the visit's page that lists the one document. */
    public static TourItemListFragment visitPage(CompanyServer server, Application app) throws Exception {
        TourItemOperationActivity visit = TourScreen.openVisit(TourScreen.startedFromMenu(server, "distributor1")); // from the tour screen's row
        TourItemListFragment list = null;
        for (Fragment f : visit.getSupportFragmentManager().getFragments()) {
            if (f instanceof TourItemListFragment) list = (TourItemListFragment) f;
        }
        RecyclerView rows = list.getView().findViewById(R.id.tour_item_list);
        assertEquals(1, rows.getAdapter().getItemCount());
        return list;
    }

    /** A document the server made for the visit of customer 101, unpriced, with 3 x product 301; head: its own fields. */
    public static String threeOfProduct301(String head) {
        return "[{" + head + " \"customerId\": 101, \"addressId\": 201, \"date\": \"/Date(1765000000000+0000)/\","
                + " \"currencyId\": 1, \"salesOfficeId\": 1, \"salesTypeId\": 1, \"payerType\": 1, \"tourItemId\": 601,"
                + " \"plantId\": 1, \"storeId\": 1, \"price\": \"0\", \"netPrice\": \"0\", \"salesEmployeeName\": \"Visitor One\","
                + " \"items\": [{\"productId\": 301, \"unitId\": 1, \"quantity\": \"3\", \"type\": 1, \"index\": 1}]}]";
    }

    /** Builds the editor the visit's page started and checks it shows the document's one line of 3. */
    public static <T extends DrataNoActivity> T editor(Class<T> type, Intent started) {
        assertEquals(type.getName(), started.getComponent().getClassName());
        T editor = Robolectric.buildActivity(type, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, editor.getDocument().getDrataNoItems().size());
        assertEquals(3.0, editor.getDocument().getDrataNoItems().get(0).getQuantity(), 0.001);
        return editor;
    }

    /** Send: the editor saves the document and sends it; the server prices its line (3 x 25,000) and holds it under path. */
    public static void sendForPrice(CompanyServer server, DrataNoActivity editor, String path) throws Exception {
        shadowOf(editor).clickMenuItem(R.id.send);
        LoggedIn.waitFor(() -> !server.received(path).isEmpty());
        com.google.gson.JsonObject held = server.received(path).get(0).getAsJsonObject();
        assertEquals(101L, held.get("customerId").getAsLong());
        assertEquals(301L, held.getAsJsonArray("items").get(0).getAsJsonObject().get("productId").getAsLong());
        assertEquals(75000.0, held.get("price").getAsDouble(), 0.001);
    }
}
