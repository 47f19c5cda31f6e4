package testing;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.sg.norsalor.R;
import com.sg.norsalor.ui.mainmenu.MainMenuActivity;
import com.sg.norsalor.ui.tour.TourActivity;
import com.sg.norsalor.ui.tour.touritem.TourItemOperationActivity;

import org.robolectric.Robolectric;

import com.google.gson.JsonParser;

import app.sales.ServiceLocator;
import stubs.server.CompanyServer;

import quaveren.QuaveRenFragment;

/** The tour screen, received and opened from the main menu's tour item, and a visit opened from its list's row. */
public final class TourScreen {

    private TourScreen() {
    }

    /** Logs the user in and receives the basic data and the tour (with its customers) from the main menu; the menu. */
    public static MainMenuActivity receiveFromMenu(CompanyServer server, String user) throws Exception {
        MainMenuActivity menu = LoggedIn.mainMenu(server, user, "secret");
        receiveFromMenu(menu);
        return menu;
    }

    /** The main menu's basic data receive, then its tour item, which receives the tour when none is held. */
    public static void receiveFromMenu(MainMenuActivity menu) throws Exception {
        MenuReceive requests = new MenuReceive();
        try {
            requests.click(menu, 2131362783); // Receive basic data
            requests.click(menu, R.id.menu_tour);
        } finally {
            requests.stop();
        }
        if (ServiceLocator.getDocumentService().getCurrentTourId() == null) throw new AssertionError("no tour was received");
    }

    /** The main menu's tour item on a held tour: the tour screen it opens. */
    public static TourActivity openFromMenu(MainMenuActivity menu) {
        shadowOf(menu).clickMenuItem(R.id.menu_tour);
        Intent opened = shadowOf(menu).getNextStartedActivity();
        if (opened == null || !TourActivity.class.getName().equals(opened.getComponent().getClassName()))
            throw new AssertionError("the menu did not open the tour: " + opened);
        TourActivity tour = Robolectric.buildActivity(TourActivity.class, opened).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return tour;
    }

    /** Receives from the menu the tour with one bill of lading (distribution assignment 701) carrying these products (totalProducts). */
    public static void receiveWithBillOfLading(MainMenuActivity menu, CompanyServer server, String products) throws Exception {
        server.held("tour").getAsJsonObject().getAsJsonArray("distributionAssignments").add(JsonParser.parseString(
                "{id: 701, number: '701', vehicleNumber: '12A345', status: '1', totalProducts: " + products + ", totalContainers: [], hotSalesProducts: []}"));
        receiveFromMenu(menu);
    }

    /**
     * The tour screen's first bill of lading delivered to the van: its row, its screen's Deliver, yes (and the request
     * for it that the screen sends where the company keeps the vehicle stock or has the container module).
     */
    public static void deliverBillOfLading(TourActivity tour) throws Exception {
        for (Fragment f : tour.getSupportFragmentManager().getFragments())
            if (f instanceof com.sg.norsalor.ui.tour.touritem.TourItemListFragment3) {
                RecyclerView bills = f.getView().findViewById(R.id.tour_bill_of_ladings_recycler_view);
                bills.measure(0, 0);
                bills.layout(0, 0, 480, 800);
                bills.getChildAt(0).performClick();
            }
        android.app.Activity bill = Robolectric.buildActivity(com.sg.norsalor.ui.tour.touritem.BillOfLadingActivity.class,
                shadowOf(tour).getNextStartedActivity()).setup().get();
        shadowOf(bill).clickMenuItem(R.id.action_deliver);
        shadowOf(Looper.getMainLooper()).idle();
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        MenuReceive requests = new MenuReceive();
        try {
            requests.run(bill);
        } finally {
            requests.stop();
        }
    }

    /** A second visit in the stand-in's tour: a copy of its first (order taking, collection) for another customer and address. */
    public static void addVisit(CompanyServer server, long id, long customer, long address) {
        com.google.gson.JsonArray items = server.held("tour").getAsJsonObject().getAsJsonArray("items");
        com.google.gson.JsonObject visit = items.get(0).getAsJsonObject().deepCopy();
        visit.addProperty("id", id);
        visit.addProperty("index", items.size() + 1);
        visit.addProperty("customerId", customer);
        visit.addProperty("addressId", address);
        items.add(visit);
    }

    /** The stand-in's first visit with a planned survey: the seed's customer survey 601 (its Facings, asked before an order). */
    public static void addVisitSurvey(CompanyServer server) throws Exception {
        com.google.gson.JsonObject item = server.held("tour").getAsJsonObject().getAsJsonArray("items").get(0).getAsJsonObject();
        item.addProperty("hasSurvey", true);
        item.add("customerSurveys", JsonParser.parseString("[{id: 951, garlaToId: 601}]"));
        Context app = androidx.test.core.app.ApplicationProvider.getApplicationContext();
        shadowOf((android.app.Application) app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions);
    }

    /** The visit's survey page, opened: its rows. */
    public static app.documents.ui.DocumentItemAdapter surveys(TourItemOperationActivity visit) {
        ((androidx.viewpager.widget.ViewPager) visit.findViewById(R.id.viewPager)).setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : visit.getSupportFragmentManager().getFragments())
            if (f instanceof com.sg.norsalor.ui.tour.touritem.TourItemSurveyFragment)
                return (app.documents.ui.DocumentItemAdapter) ((RecyclerView) f.getView().findViewById(R.id.surveys_list)).getAdapter();
        throw new AssertionError("no survey page");
    }

    /** The visit's survey page: its survey's detail, its entity's Facings answered and kept. */
    public static void answerSurvey(TourItemOperationActivity visit, String answer) {
        ((androidx.viewpager.widget.ViewPager) visit.findViewById(R.id.viewPager)).setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : visit.getSupportFragmentManager().getFragments())
            if (f instanceof com.sg.norsalor.ui.tour.touritem.TourItemSurveyFragment)
                ((app.documents.ui.DocumentItemAdapter) ((RecyclerView) f.getView().findViewById(R.id.surveys_list)).getAdapter())
                        .setItemType(0, app.action.ActionItem.ActionType.DETAIL);
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Activity entities = Robolectric.buildActivity(com.sg.norsalor.ui.garlato.CSGroupEntityListActivity.class,
                shadowOf(visit).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((RecyclerView) entities.findViewById(R.id.garlaToRecyclerView)).getChildAt(0).performClick();
        Intent asked = shadowOf(entities).getNextStartedActivity();
        android.app.Activity questionnaire = Robolectric.buildActivity(com.sg.norsalor.ui.garlato.GarlaToQuestionnaireActivity.class, asked).setup().get();
        ((android.widget.EditText) questionnaire.findViewById(R.id.customer_survey_question_edittext)).setText(answer);
        shadowOf(questionnaire).clickMenuItem(R.id.menu_customer_survey_done);
        shadowOf(entities).receiveResult(asked, android.app.Activity.RESULT_OK, shadowOf(questionnaire).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The tour screen's start button, confirmed: the received tour starts (the next status). */
    public static void start(TourActivity tour) {
        tour.findViewById(R.id.start_button).performClick();
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The tour screen's send button, its network question answered yes: the tour the stand-in got (finishTour). */
    public static com.google.gson.JsonObject send(TourActivity tour, CompanyServer server) throws Exception {
        tour.findViewById(R.id.action_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Dialog asked = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (asked instanceof android.app.AlertDialog && asked.isShowing())
            ((android.app.AlertDialog) asked).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        LoggedIn.waitFor(() -> !server.received("finishTour").isEmpty());
        return server.received("finishTour").get(0).getAsJsonObject();
    }

    /** Logs the user in, receives the tour from the main menu, opens it there and starts it: the started tour's screen. */
    public static TourActivity startedFromMenu(CompanyServer server, String user) throws Exception {
        return startedFromMenu(receiveFromMenu(server, user));
    }

    /** The received tour opened from the main menu and started. */
    public static TourActivity startedFromMenu(MainMenuActivity menu) {
        TourActivity tour = openFromMenu(menu);
        start(tour);
        return tour;
    }

    public static TourActivity open(Context app) {
        TourActivity tour = Robolectric.buildActivity(TourActivity.class, new Intent(app, TourActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return tour;
    }

    /** The tour item list's rows, laid out. */
    public static RecyclerView rows(TourActivity tour) {
        QuaveRenFragment list = null;
        for (Fragment f : tour.getSupportFragmentManager().getFragments())
            if (f instanceof QuaveRenFragment) list = (QuaveRenFragment) f;
        RecyclerView rows = list.getView().findViewById(R.id.tour_items);
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 800);
        return rows;
    }

    /** Taps the first visit's row (taps are ignored while the list's first search, 1 s debounce, is pending): the Intent it starts. */
    public static Intent tapVisit(TourActivity tour) throws InterruptedException {
        RecyclerView rows = rows(tour);
        LoggedIn.waitFor(() -> {
            rows.layout(0, 0, 480, 800);
            rows.getChildAt(0).performClick();
            return shadowOf(tour).peekNextStartedActivity() != null;
        });
        return shadowOf(tour).getNextStartedActivity();
    }

    /**
     * From the visit's order tab: an order of 2 bottles of water made in the editor its add button opens and sent
     * (saved, then sent for the server's price); waits until the server holds it. The editor.
     */
    public static com.sg.norsalor.ui.salesdoceditor.order.OrderActivity sendOrder(CompanyServer server, TourItemOperationActivity visit) throws Exception {
        com.sg.norsalor.ui.tour.touritem.TourItemOrderFragment orders = null;
        for (Fragment f : visit.getSupportFragmentManager().getFragments())
            if (f instanceof com.sg.norsalor.ui.tour.touritem.TourItemOrderFragment) orders = (com.sg.norsalor.ui.tour.touritem.TourItemOrderFragment) f;
        orders.getView().findViewById(R.id.fab_tour_item_add_sales_doc).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return Orders.send(server, shadowOf(visit).getNextStartedActivity());
    }

    /** The first visit's screen, opened from its row. */
    public static TourItemOperationActivity openVisit(TourActivity tour) throws InterruptedException {
        TourItemOperationActivity visit = Robolectric.buildActivity(TourItemOperationActivity.class, tapVisit(tour)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return visit;
    }
}
