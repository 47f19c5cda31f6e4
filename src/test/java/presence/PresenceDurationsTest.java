package presence;

import static testing.Receive.input;
import static testing.Receive.receive;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sg.norsalor.R;
import com.sg.norsalor.ui.autoreceipt.AutoReceiptActivity;
import com.sg.norsalor.ui.autoreceipt.AutoReceiptActivityTest;
import com.sg.norsalor.ui.customerlist.CustomerListActivity;
import com.sg.norsalor.ui.mainmenu.MainMenuActivity;
import com.sg.norsalor.ui.receipt.LatestInvoiceReceiptActivity;
import com.sg.norsalor.ui.receipt.UnplannedReceiptActivity;
import com.sg.norsalor.ui.settlement.ShowSettlementDialog;
import com.sg.norsalor.ui.salesdoceditor.cndi.ColdNonDefinitiveSalesInvoiceActivity;
import com.sg.norsalor.ui.salesdoceditor.order.OrderActivity;
import com.sg.norsalor.ui.tour.TourActivity;
import com.sg.norsalor.ui.tour.touritem.TourItemListFragment;
import com.sg.norsalor.ui.tour.touritem.TourItemOperationActivity;
import com.sg.norsalor.ui.tour.touritem.TourItemOperationActivityTest;
import com.sg.norsalor.ui.tour.touritem.TourItemOrderFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import app.action.ActionItem;
import app.model2.Customer2;
import app.model2.ServiceOrder;
import app.ui.helpers.UiHelper;
import app.sales.ServiceLocator;
import stubs.server.CompanyServer;
import testing.CashItem;
import testing.HotSale;
import testing.LoggedIn;
import testing.MenuReceive;
import testing.PhoneScreen;
import testing.PlayServicesLocation;
import testing.ProcessState;
import testing.TourScreen;
import testing.VisitDocument;

/**
 * Visit timing as the customer list's documents start it: with the company's "save the visitor's time
 * with the customer" on, picking the tour's customer asks to enter the visit, takes the device's fix and
 * registers the visit before the editor opens; another customer is refused while that visit runs. The editor refuses a
 * document below the company's minimum visit time, and the saved document or receipt ends the visit (exit time and fix),
 * which the tour's send carries; the editor left ends the arrival recorded at a visited customer. A visit begun with a
 * customer off the tour is kept aside until the customer's unplanned receipt (opened as UnplannedReceiptActivityTest
 * opens it) puts it on the tour.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.google.android.gms",
        shadows = {PlayServicesLocation.ShadowApiClient.class, PlayServicesLocation.ShadowFusedLocationApi.class})
public class PresenceDurationsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = ApplicationProvider.getApplicationContext();
    private CompanyServer server;

    @Before
    public void startServer() throws Exception {
        ProcessState.reset();
        // the company lets visitor1's time with customers be kept
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(CompanyServer.SEED)),
                StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement user : seed.getAsJsonArray("users")) {
            JsonObject permission = new JsonObject();
            permission.addProperty("name", "CanSaveBrokerTimeWithCustomer");
            permission.addProperty("salesOfficeId", 1);
            permission.addProperty("value", true);
            user.getAsJsonObject().getAsJsonArray("accessPermissions").add(permission);
        }
        File file = tmp.newFile("seed.json");
        Files.write(file.toPath(), seed.toString().getBytes(StandardCharsets.UTF_8));
        server = CompanyServer.start(file);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void theVisitIsRegisteredBeforeTheEditorAndAnotherCustomerWaits() throws Exception {
        MainMenuActivity menu = LoggedIn.mainMenu(server, "visitor1", "secret");
        ServiceOrder visit = cornerMarketsVisit(menu);
        CustomerListActivity list = enter(menu, "Corner Market");

        assertTrue(ServiceLocator.getCustomerLookup().isCustomerActive(visit.getId()));
        Intent toEditor = shadowOf(list).getNextStartedActivity();
        assertEquals(OrderActivity.class.getName(), toEditor.getComponent().getClassName());

        // City Grocery while Corner Market's visit runs: refused, no editor
        CustomerListActivity other = pick(menu, "City Grocery");
        assertNull(shadowOf(other).getNextStartedActivity());
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("Corner Market"));
    }

    /** City Grocery the tour's first visit, Corner Market its second: City Grocery's visit runs, Corner Market is refused by its name. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void theRefusalNamesTheCustomerWhoseVisitIsOpen() throws Exception {
        MainMenuActivity menu = LoggedIn.mainMenu(server, "visitor1", "secret");
        TourScreen.addVisit(server, 602, 101, 201);
        JsonObject first = server.held("tour").getAsJsonObject().getAsJsonArray("items").get(0).getAsJsonObject();
        first.addProperty("customerId", 102);
        first.addProperty("addressId", 202);
        cornerMarketsVisit(menu);
        assertEquals(OrderActivity.class.getName(), shadowOf(enter(menu, "City Grocery")).getNextStartedActivity().getComponent().getClassName());

        CustomerListActivity other = pick(menu, "Corner Market");
        assertNull(shadowOf(other).getNextStartedActivity());
        assertEquals("Cannot begin for customer: City Grocery", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void theVisitsEntryLeavesNoFindingYourLocationOnTheList() throws Exception {
        MainMenuActivity menu = LoggedIn.mainMenu(server, "visitor1", "secret");
        cornerMarketsVisit(menu);
        assertTrue(!LoggedIn.pleaseWaitShows(enter(menu, "Corner Market"))); // the fix came: "Finding your location…" gone
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void theDeniedPermissionsPromptShownOnTheEntry() throws Exception {
        MainMenuActivity menu = LoggedIn.mainMenu(server, "visitor1", "secret");
        cornerMarketsVisit(menu);
        shadowOf(app).denyPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
        pick(menu, "Corner Market");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // enter: yes
        shadowOf(Looper.getMainLooper()).idle();
        android.app.AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(asked.isShowing());
        assertTrue(MenuReceive.texts(asked.getWindow().getDecorView()).startsWith("Permissions required\n"));
    }

    @Test
    public void aDocumentBeforeTheMinimumVisitTimeIsRefusedAndTheSavedOneEndsTheVisit() throws Exception {
        MainMenuActivity menu = LoggedIn.mainMenu(server, "visitor1", "secret");
        ServiceOrder visit = cornerMarketsVisit(menu);
        OrderActivity order = editor(enter(menu, "Corner Market"));

        // the company's minimum visit time for a document: 5 minutes; the visit is younger
        ServiceLocator.getSettingsService().setSettingString("MinOrderTime", "5");
        shadowOf(order).clickMenuItem(R.id.action_save);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(String.format(order.getString(R.string.lessThanMinTimeForOrder), "5"),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(order.getDocument().getId());

        // without that minimum it is saved, and the visit's exit is taken with the device's fix
        ServiceLocator.getSettingsService().setSettingString("MinOrderTime", "0");
        save(order, 35.7002);
        assertTrue(order.isFinishing());
        assertTrue(ServiceLocator.getCustomerLookup().hasCustomerDebt(visit.getId())); // exit stored
        assertEquals(35.7002, ServiceLocator.getCustomerLookup().loadCustomerDetail(visit.getId()).getParent().getLatitude(), 1e-9);
    }

    /**
     * collector1's Manual receipts, Corner Market: enter the visit? yes, the fix; his latest invoice's receipt (the group
     * receipt's selection, its settlement) with a cash item, saved: the save takes the visit's exit with the device's fix,
     * so City Grocery's entry is asked next, not refused.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void aReceiptSavedEndsItsVisitAndTheNextCustomersEntryIsAsked() throws Exception {
        MainMenuActivity menu = LoggedIn.mainMenu(server, "collector1", "secret");
        TourScreen.addVisit(server, 602, 102, 202); // City Grocery on the tour too
        ServiceOrder visit = cornerMarketsVisit(menu);
        receive(new app.processors.LatestInvoicesProcessor(app, input().putExtra("CUSTOMER_SRV_PK", 101L)));
        CustomerListActivity list = receiptsOf(menu, "Corner Market");
        assertEquals(list.getString(R.string.startTourMessage), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        fixOutsideItsArea();
        LatestInvoiceReceiptActivity receipt = latestInvoiceReceipt(shadowOf(list).getNextStartedActivity());
        CashItem.enter(receipt, "250000");
        shadowOf(receipt).clickMenuItem(R.id.save);
        shadowOf(Looper.getMainLooper()).idle();
        PlayServicesLocation.report(PlayServicesLocation.fix(35.7003, 51.4001)); // the exit's fix, outside its area: yes
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(receipt.isFinishing());
        assertNotNull(ServiceLocator.getCustomerLookup().loadCustomerDetail(visit.getId()).getUpdatedDate()); // exit time
        assertEquals(35.7003, ServiceLocator.getCustomerLookup().loadCustomerDetail(visit.getId()).getParent().getLatitude(), 1e-9);

        receiptsOf(menu, "City Grocery");
        assertEquals(list.getString(R.string.startTourMessage), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /** The main menu's Manual receipts, the customer list drawn at the phone's size, the customer of that name tapped. */
    public static CustomerListActivity receiptsOf(MainMenuActivity menu, String name) throws Exception {
        menu.onOptionsItemSelected(shadowOf(menu).getOptionsMenu().findItem(R.id.menu_manual_receipts));
        CustomerListActivity list = Robolectric.buildActivity(CustomerListActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        RecyclerView rows = list.findViewById(R.id.rv_customer);
        LoggedIn.waitFor(() -> rows.getChildCount() == 2);
        PhoneScreen.layOut(list);
        for (int i = 0; i < rows.getChildCount(); i++)
            if (MenuReceive.texts(rows.getChildAt(i)).contains(name))
                PhoneScreen.tap(rows.getChildAt(i).findViewById(R.id.container));
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    /** The customer's group receipt screen: its invoice selected (long press), the selection's ok, the settlement confirmed; the receipt it opens. */
    public static LatestInvoiceReceiptActivity latestInvoiceReceipt(Intent toReceipts) throws Exception {
        AutoReceiptActivity screen = Robolectric.buildActivity(AutoReceiptActivity.class, toReceipts).setup().get();
        RecyclerView rows = screen.findViewById(R.id.recyclerView);
        LoggedIn.waitFor(() -> rows.getChildCount() == 1);
        rows.getChildAt(0).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        AutoReceiptActivityTest.actionModeMenu(screen.getWindow().getDecorView()).getMenu().performIdentifierAction(R.id.ok, 0);
        shadowOf(Looper.getMainLooper()).idle();
        ((ShowSettlementDialog) screen.getFragmentManager().findFragmentByTag("settlement")).getView()
                .findViewById(R.id.settlementOkBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        LatestInvoiceReceiptActivity receipt = Robolectric.buildActivity(LatestInvoiceReceiptActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return receipt;
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void theToursSendCarriesTwoVisitsPresenceDurations() throws Exception {
        MainMenuActivity menu = LoggedIn.mainMenu(server, "visitor1", "secret");
        TourScreen.addVisit(server, 602, 102, 202); // City Grocery on the tour too
        cornerMarketsVisit(menu);
        save(editor(enter(menu, "Corner Market")), 35.7002);
        save(editor(enter(menu, "City Grocery")), 35.7012);

        com.google.gson.JsonArray sent = TourScreen.send(TourScreen.openFromMenu(menu), server).getAsJsonArray("presenceDurations");
        assertEquals(2, sent.size());
        for (int i = 0; i < 2; i++) { // each visit by its server key, its entry's and exit's fixes and times
            JsonObject visit = sent.get(i).getAsJsonObject();
            assertEquals(601 + i, visit.get("tourItemId").getAsLong());
            assertEquals(35.7000, visit.getAsJsonObject("enterLocation").get("latitude").getAsDouble(), 1e-9);
            assertEquals(35.7002 + i / 1000.0, visit.getAsJsonObject("exitLocation").get("latitude").getAsDouble(), 1e-9);
            assertEquals(LoggedIn.today(), LoggedIn.day(visit.get("enterTime")));
            assertEquals(LoggedIn.today(), LoggedIn.day(visit.get("exitTime")));
        }
    }

    @Test
    public void aVisitOffTheTourIsTheVisitOfTheTourItemItsUnplannedReceiptMakes() throws Exception {
        MainMenuActivity menu = LoggedIn.mainMenu(server, "visitor1", "secret");
        HotSale.prepare(server, menu); // a started tour without items
        enterSettings();
        Customer2 grocery = ServiceLocator.getAttachmentService().getCustomerBySrvPk(102L, false);
        UiHelper.openCustomerList(menu, 1);
        CustomerListActivity list = Robolectric.buildActivity(CustomerListActivity.class,
                shadowOf(menu).getNextStartedActivity()).setup().get();

        // City Grocery, not on the tour: its unplanned receipt; begin the visit? yes; the fix (outside its area)
        list.showInfoDialog(grocery, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Start the visit to this customer?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("Yes", ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PlayServicesLocation.report(PlayServicesLocation.fix(35.7100, 51.4100));
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        UnplannedReceiptActivity receipt = Robolectric.buildActivity(UnplannedReceiptActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        CashItem.enter(receipt, "120000");
        // the cash row names the currency picked on the receipt (the sales office's)
        RecyclerView items = receipt.findViewById(R.id.rv);
        items.layout(0, 0, 1080, 1920); // the list is laid out by its screen's size
        assertEquals("Rial", ((android.widget.TextView) items.getChildAt(0).findViewById(R.id.calculation_text)).getText().toString());
        shadowOf(receipt).clickMenuItem(R.id.send);
        LoggedIn.waitFor(() -> !server.received("submitReceipt").isEmpty());

        // the receipt put the customer on the tour; the visit begun before is that item's
        ServiceOrder visit = ServiceLocator.getDocumentService().getTourItemByCustomer(grocery.getId());
        assertNotNull(visit.getCount()); // its place in the tour, which the tour's list shows
        assertTrue(ServiceLocator.getCustomerLookup().isCustomerActive(visit.getId()));
        assertEquals(35.71, ServiceLocator.getCustomerLookup().loadCustomerDetail(visit.getId()).getOwner().getLatitude(), 1e-9);
    }

    /**
     * distributor1's visit of Corner Market with two sales assignments, City Grocery the tour's next visit: SA-871's
     * Details enters the visit and its Send takes the exit; SA-872's Details then records the arrival at the visited
     * customer, is sent, and its editor left ends the arrival, so City Grocery's not-executed reason goes ahead and is sent.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void anArrivalsDocumentEndsTheArrivalAndAnotherCustomersReasonIsSent() throws Exception {
        TourActivity tour = twoAssignmentsTour();
        TourItemOperationActivity visit = TourScreen.openVisit(tour);
        // SA-871's Details: enter the visit? yes, the fix (outside its area, only warned of); its Send takes the exit's fix
        details(visit, "SA-871", R.string.startTourMessage);
        fixOutsideItsArea();
        send(visit);
        fixOutsideItsArea();
        // SA-872's Details at the visited customer: record the arrival? yes; its Send; the editor left ends the arrival
        details(visit, "SA-872", R.string.tourEnterMessage);
        sentAndLeft(visit, 2);
        otherCustomersReasonIsSent(tour);
    }

    /**
     * The arrival taken only to read the sent SA-871 (its Details at the visited customer: record the arrival? yes; the
     * read-only editor's Back, the visit's Back) ends once the visit is left, so City Grocery's not-executed reason is sent.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void anArrivalTakenToReadASentDocumentEndsOnLeavingAndAnotherCustomersReasonIsSent() throws Exception {
        TourActivity tour = twoAssignmentsTour();
        org.robolectric.android.controller.ActivityController<TourItemOperationActivity> visit =
                Robolectric.buildActivity(TourItemOperationActivity.class, TourScreen.tapVisit(tour)).setup();
        details(visit.get(), "SA-871", R.string.startTourMessage);
        fixOutsideItsArea();
        send(visit.get());
        fixOutsideItsArea();
        LoggedIn.waitFor(() -> server.received("placeColdNonDefinitiveInvoice").size() == 1);
        details(visit.get(), "SA-871", R.string.tourEnterMessage);
        VisitDocument.editor(ColdNonDefinitiveSalesInvoiceActivity.class, shadowOf(visit.get()).getNextStartedActivity()).onBackPressed();
        visit.get().onBackPressed();
        visit.pause().stop().destroy(); // the screen left, as the system ends it
        otherCustomersReasonIsSent(tour);
    }

    /**
     * visitor1's order at Corner Market ends its visit; the menu's Manual receipts then picks Corner Market: record the
     * arrival? yes; the receipts' screen left without a receipt ends the arrival, so City Grocery's not-executed reason is sent.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void anArrivalTakenForAReceiptEndsOnLeavingAndAnotherCustomersReasonIsSent() throws Exception {
        MainMenuActivity menu = LoggedIn.mainMenu(server, "visitor1", "secret");
        TourScreen.addVisit(server, 602, 102, 202); // City Grocery on the tour too
        cornerMarketsVisit(menu);
        save(editor(enter(menu, "Corner Market")), 35.7002);
        CustomerListActivity list = receiptsOf(menu, "Corner Market");
        assertEquals(list.getString(R.string.tourEnterMessage), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        org.robolectric.android.controller.ActivityController<AutoReceiptActivity> receipts =
                Robolectric.buildActivity(AutoReceiptActivity.class, shadowOf(list).getNextStartedActivity()).setup();
        receipts.get().onBackPressed();
        receipts.pause().stop().destroy(); // the screen left, as the system ends it
        TourActivity tour = TourScreen.openFromMenu(menu);
        LoggedIn.waitFor(() -> tour.findViewById(R.id.progress_bar).getVisibility() == View.GONE); // its list loaded
        otherCustomersReasonIsSent(tour);
    }

    /** distributor1's started tour: Corner Market's visit with SA-871 and SA-872, then City Grocery's; the entry's settings. */
    private TourActivity twoAssignmentsTour() throws Exception {
        TourScreen.addVisit(server, 602, 102, 202);
        server.held("tour").getAsJsonObject().getAsJsonArray("items").get(0).getAsJsonObject().add("salesAssignments", JsonParser.parseString(
                "[" + assignment("871") + "," + assignment("872") + "]"));
        MainMenuActivity menu = TourScreen.receiveFromMenu(server, "distributor1");
        enterSettings();
        return TourScreen.startedFromMenu(menu);
    }

    /** City Grocery's visit from the tour's row: its not-executed reason, saved and sent; the stand-in receives it, not refused. */
    private void otherCustomersReasonIsSent(TourActivity tour) throws Exception {
        RecyclerView visits = TourScreen.rows(tour);
        View grocery = java.util.stream.IntStream.range(0, visits.getChildCount()).mapToObj(visits::getChildAt)
                .filter(row -> MenuReceive.texts(row).contains("City Grocery")).findFirst().get();
        grocery.performClick();
        TourItemOperationActivity other = Robolectric.buildActivity(TourItemOperationActivity.class, shadowOf(tour).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        PhoneScreen.layOut(other);
        PhoneScreen.tap(TourItemOperationActivityTest.page(other, TourItemOrderFragment.class).getView().findViewById(R.id.fab_tour_item_add_un_executed));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick(); // save and send
        shadowOf(Looper.getMainLooper()).idle();
        android.app.AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
        if (asked.isShowing() && other.getString(R.string.string_7f120168).equals(String.valueOf(shadowOf(asked).getTitle())))
            asked.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // the send's question (visitor1's ASK_4_NETWORK_TRANSMISSION): yes
        LoggedIn.waitFor(() -> !server.received("submitUnexecutedReason").isEmpty());
        assertEquals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()), // not refused
                1, server.received("submitUnexecutedReason").size());
        assertEquals(602L, server.received("submitUnexecutedReason").get(0).getAsJsonObject().get("tourItemId").getAsLong());
    }

    /**
     * distributor1 at Corner Market: SA-871's Details enters the visit, its Send takes the exit; SA-872's Details records
     * the arrival, kept a while, and its editor, sent and left, ends it; the tour's send carries that arrival's time with the visit.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void theToursSendCarriesTheArrivalsTime() throws Exception {
        TourActivity tour = twoAssignmentsTour();
        TourItemOperationActivity visit = TourScreen.openVisit(tour);
        details(visit, "SA-871", R.string.startTourMessage);
        fixOutsideItsArea();
        send(visit);
        fixOutsideItsArea();
        long before = System.currentTimeMillis();
        details(visit, "SA-872", R.string.tourEnterMessage);
        Thread.sleep(300); // the arrival's time at the customer
        sentAndLeft(visit, 2);
        long arrival = System.currentTimeMillis() - before;

        JsonObject sent = TourScreen.send(tour, server).getAsJsonArray("presenceDurations").get(0).getAsJsonObject();
        assertEquals(601, sent.get("tourItemId").getAsLong());
        long time = sent.has("extraPresenceDuration") ? sent.get("extraPresenceDuration").getAsLong() : -1;
        assertTrue(String.valueOf(time), time >= 300 && time <= arrival); // in ms, as TourItemService.computeDuration adds
    }

    /** A sales assignment of the visit: SA- and its server key, 3 x product 301. */
    private static String assignment(String key) {
        String one = VisitDocument.threeOfProduct301("\"id\": \"" + key + "\", \"number\": \"SA-" + key + "\", \"account\": {\"id\": 1},");
        return one.substring(1, one.length() - 1);
    }

    /** The visit's documents page drawn at the phone's size: the document's row, its Details tapped, the question asked, yes. */
    private static void details(TourItemOperationActivity visit, String number, int asked) {
        androidx.viewpager.widget.ViewPager pager = visit.findViewById(R.id.viewPager);
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        shadowOf(Looper.getMainLooper()).idle();
        PhoneScreen.layOut(visit);
        RecyclerView rows = TourItemOperationActivityTest.page(visit, TourItemListFragment.class).getView().findViewById(R.id.tour_item_list);
        int row = MenuReceive.texts(rows.getChildAt(0)).contains(number) ? 0 : 1;
        PhoneScreen.tap(TourItemOperationActivityTest.actionsDrawn(visit, rows, row).get(ActionItem.ActionType.DETAIL));
        assertEquals(visit.getString(asked), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The invoice editor that the visit's Details opened (its one line of 3, as VisitDocument.editor checks): its Send. */
    private static void send(TourItemOperationActivity visit) {
        shadowOf(VisitDocument.editor(ColdNonDefinitiveSalesInvoiceActivity.class, shadowOf(visit).getNextStartedActivity()))
                .clickMenuItem(R.id.send);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The document's editor from the visit: Send, its answer (the stand-in holds placed), Back; the editor left, as the system ends it. */
    private void sentAndLeft(TourItemOperationActivity visit, int placed) throws Exception {
        org.robolectric.android.controller.ActivityController<ColdNonDefinitiveSalesInvoiceActivity> editor =
                Robolectric.buildActivity(ColdNonDefinitiveSalesInvoiceActivity.class, shadowOf(visit).getNextStartedActivity()).setup();
        shadowOf(editor.get()).clickMenuItem(R.id.send);
        LoggedIn.waitFor(() -> server.received("placeColdNonDefinitiveInvoice").size() == placed);
        editor.get().onBackPressed();
        editor.pause().stop().destroy();
    }

    /** The device's fix comes; the customer has no registered place, so it lies outside its area, only warned of. */
    private static void fixOutsideItsArea() {
        PlayServicesLocation.report(PlayServicesLocation.fix(35.7000, 51.4000));
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Receives what the visit needs from the main menu (the basic data, the tour of Corner Market's visit), starts the
     * tour from its screen; the settings for the visit's entry; the visit.
     */
    private ServiceOrder cornerMarketsVisit(MainMenuActivity menu) throws Exception {
        // the company's survey asked before no order (the seed's is, for a customer off the tour, before the visit's check)
        server.held("garlaToStructures").getAsJsonArray().get(0).getAsJsonObject().add("requiredInActivities", new com.google.gson.JsonArray());
        TourScreen.receiveFromMenu(menu);
        TourScreen.startedFromMenu(menu);
        enterSettings();
        return ServiceLocator.getDocumentService().getTourItemByCustomer(
                ServiceLocator.getAttachmentService().getCustomerBySrvPk(101L, false).getId());
    }

    /** The company's settings: a visit's entry takes the device's fix (radius only warned of); the device gives it. */
    private void enterSettings() throws Exception {
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions);
        PlayServicesLocation.gpsOn();
        ServiceLocator.getSettingsService().setSettingString("HandheldLocationControlTypeForBrokerTimeWithCutomer", "1");
        ServiceLocator.getSettingsService().setSettingString("HandHeldBrokerTimeWithCustomerIsManadatory", "true");
    }

    /** The tour's customer of that name picked: enter the visit? yes; the device's fix is taken. */
    private CustomerListActivity enter(MainMenuActivity menu, String name) throws Exception {
        CustomerListActivity list = pick(menu, name);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        fixOutsideItsArea();
        return list;
    }

    /** The order editor that the list opened. */
    private OrderActivity editor(CustomerListActivity list) {
        OrderActivity order = Robolectric.buildActivity(OrderActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return order;
    }

    /** The order's sales type picked, saved; the visit's exit takes the device's fix there (outside its area: yes). */
    private void save(OrderActivity order, double latitude) {
        ((android.widget.Spinner) order.findViewById(R.id.sales_document_header_sales_type)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(order).clickMenuItem(R.id.action_save);
        shadowOf(Looper.getMainLooper()).idle();
        PlayServicesLocation.report(PlayServicesLocation.fix(latitude, 51.4001));
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The main menu's new order, the customer list, the customer of that name picked. */
    private CustomerListActivity pick(MainMenuActivity menu, String name) throws Exception {
        menu.onOptionsItemSelected(shadowOf(menu).getOptionsMenu().findItem(R.id.menu_new_order));
        CustomerListActivity list = Robolectric.buildActivity(CustomerListActivity.class,
                shadowOf(menu).getNextStartedActivity()).setup().get();
        if (ShadowAlertDialog.getLatestAlertDialog().isShowing()) // its start's prompt for permissions denied: Cancel
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        RecyclerView rows = list.findViewById(R.id.rv_customer);
        LoggedIn.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 2 && rows.getChildCount() == 2);
        for (int i = 0; i < rows.getChildCount(); i++) {
            android.widget.TextView title = rows.getChildAt(i).findViewById(R.id.tv_name);
            if (title.getText().toString().equals(name))
                rows.getChildAt(i).findViewById(R.id.container).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }
}
