package com.sg.norsalor.ui.tour.touritem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.test.core.app.ApplicationProvider;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputLayout;
import com.sg.norsalor.R;
import com.sg.norsalor.common.MyApp;
import com.sg.norsalor.ui.mainmenu.MainMenuActivity;
import com.sg.norsalor.ui.salesdoceditor.order.OrderActivity;
import com.sg.norsalor.ui.tour.TourActivity;


import app.action.ActionItem;
import app.sales.ServiceLocator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.server.CompanyServer;
import testing.ItemDialog;
import testing.LoggedIn;
import testing.MenuReceive;
import testing.PhoneScreen;
import testing.ProcessState;
import testing.TourScreen;
import testing.VisitDocument;

import static testing.PhoneScreen.layOut;
import static testing.PhoneScreen.onScreen;
import static testing.PhoneScreen.shown;
import static testing.PhoneScreen.tap;

/**
 * A visit of the received tour, opened from the tour screen's row: its screen opens with one page per activity of the
 * tour item; an order made from its order page is stored for the visit's activity and sent (held priced by the server);
 * a reason for not doing it is kept and sent (none chosen: refused).
 */
@RunWith(RobolectricTestRunner.class)
public class TourItemOperationActivityTest {

    private final Application app = ApplicationProvider.getApplicationContext();
    private CompanyServer server;
    private TourActivity tour; // sentContainerReturnsPage's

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
    @Config(qualifiers = "w360dp-h640dp")
    public void theVisitShowsAPagePerActivityOfTheTourItem() throws Exception {
        TourItemOperationActivity visit = TourScreen.openVisit(TourScreen.startedFromMenu(server, "visitor1"));

        TabLayout tabs = visit.findViewById(R.id.tabLayout);
        assertEquals(2, tabs.getTabCount());
        assertEquals(visit.getString(R.string.sales_docs), tabs.getTabAt(0).getText().toString()); // order taking
        assertEquals(visit.getString(R.string.tour_items), tabs.getTabAt(1).getText().toString()); // collection
        // drawn at a phone's size, the shown page starts under the tabs and lies in the window
        layOut(visit);
        View page = page(visit, TourItemOrderFragment.class).getView();
        PhoneScreen.assertShown(page);
        assertTrue(onScreen(page).top >= onScreen(tabs).top + tabs.getHeight());
    }

    @Test
    public void aDistributionVisitOfACompanyWithContainersHasTheContainersReturnPage() throws Exception {
        server.held("corporation").getAsJsonObject().addProperty("hasContainerModule", true);
        server.held("tour").getAsJsonObject().getAsJsonArray("items").get(0).getAsJsonObject().addProperty("hasDistribution", true);

        TourItemOperationActivity visit = TourScreen.openVisit(TourScreen.startedFromMenu(server, "visitor1"));

        TabLayout tabs = visit.findViewById(R.id.tabLayout);
        assertEquals(4, tabs.getTabCount()); // order taking, delivery, collection, the containers' return
        assertEquals("Container returns", tabs.getTabAt(3).getText().toString());
        ((androidx.viewpager.widget.ViewPager) visit.findViewById(R.id.viewPager)).setCurrentItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(page(visit, TourItemFragment.class));
    }

    @Test
    public void anOrderMadeOnTheVisitIsStoredForTheVisitsActivity() throws Exception {
        MainMenuActivity menu = TourScreen.receiveFromMenu(server, "visitor1");
        MenuReceive requests = new MenuReceive();
        requests.click(menu, 2131362786); // Receive product inventory
        requests.stop();
        // the device as the splash left it: the permissions the app asks for granted, GPS on
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions);
        testing.PlayServicesLocation.gpsOn();
        TourActivity tour = TourScreen.openFromMenu(menu);
        TourScreen.start(tour);
        TourItemOperationActivity visit = TourScreen.openVisit(tour);
        TourItemOrderFragment orders = page(visit, TourItemOrderFragment.class);

        // The order tab's add button opens the order editor for the visit's customer: a line of 2 waters, sent.
        OrderActivity order = TourScreen.sendOrder(server, visit);
        com.google.gson.JsonObject held = server.received("placePricedOrder").get(0).getAsJsonObject();
        assertEquals(101L, held.get("customerId").getAsLong());
        assertEquals(50000.0, held.get("price").getAsDouble(), 0.001); // 2 x 25,000
        assertEquals(501L, held.get("tourId").getAsLong()); // the server's tour

        Long id = order.getDocument().getId();
        assertNotNull(id);
        SupportSQLiteDatabase db = ((MyApp) app).getDatabase().getOpenHelper().getReadableDatabase();
        try (Cursor stored = db.query("select o.FK_TIAC, o.FK_CSMR from TBL_DM_ORDER o where o._id = ?", new Object[] {id})) {
            stored.moveToFirst();
            assertEquals(orders.getTourItem().getId().longValue(), stored.getLong(0));
            assertEquals(visit.getSurvey().getPlace().getId().longValue(), stored.getLong(1));
        }
        // the visit opened again: its order tab lists the sent order, whose copy makes a second one
        TourItemOperationActivity again = TourScreen.openVisit(tour);
        TourItemOrderFragment page = page(again, TourItemOrderFragment.class);
        androidx.recyclerview.widget.RecyclerView rows = page.getView().findViewById(R.id.recycle_view_now_not_item_list);
        assertEquals(1, rows.getAdapter().getItemCount());
        TourItemAdapter4<?> list = (TourItemAdapter4<?>) rows.getAdapter();
        list.setItemType(0, ActionItem.ActionType.COPY);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aVisitNotExecutedKeepsItsReasonAndSendsIt() throws Exception {
        com.google.gson.JsonElement reasonsHeld = server.held("unexecutedActivityReasons").deepCopy();
        server.held("unexecutedActivityReasons").getAsJsonArray().remove(0); // none received yet
        MainMenuActivity menu = TourScreen.receiveFromMenu(server, "visitor1");
        TourItemOperationActivity visit = TourScreen.openVisit(TourScreen.startedFromMenu(menu));
        TourItemOrderFragment orders = page(visit, TourItemOrderFragment.class);

        // No reason chosen (none received yet), only a remark: refused.
        orders.getView().findViewById(R.id.fab_tour_item_add_un_executed).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.app.AlertDialog reasons = ShadowAlertDialog.getLatestAlertDialog();
        ((TextInputLayout) reasons.findViewById(R.id.et_remark)).getEditText().setText("closed at noon");
        reasons.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.app.AlertDialog refusal = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(visit.getString(R.string.please_select_reason), shadowOf(refusal).getMessage().toString());
        refusal.dismiss();

        // With the reasons received (the menu's basic data again), the first is chosen and the reason saved and sent.
        server.held("unexecutedActivityReasons").getAsJsonArray().addAll(reasonsHeld.getAsJsonArray());
        MenuReceive requests = new MenuReceive();
        requests.click(menu, 2131362783);
        requests.stop();
        orders.getView().findViewById(R.id.fab_tour_item_add_un_executed).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        reasons = ShadowAlertDialog.getLatestAlertDialog();
        ((TextInputLayout) reasons.findViewById(R.id.et_remark)).getEditText().setText("closed at noon");
        assertEquals("Save and send", reasons.getButton(android.app.AlertDialog.BUTTON_NEUTRAL).getText().toString());
        reasons.getButton(android.app.AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick(); // send? yes
        LoggedIn.waitFor(() -> !server.received("submitUnexecutedReason").isEmpty());
        com.google.gson.JsonObject sent = server.received("submitUnexecutedReason").get(0).getAsJsonObject();
        assertEquals(1L, sent.get("reasonId").getAsLong());
        assertEquals("closed at noon", sent.get("description").getAsString());
        assertEquals(1, ServiceLocator.getDocumentService().findBookings(ServiceLocator.getDocumentService().getCurrentTourId(),
                visit.getSurvey().getPlace().getId(), orders.getTourItem().getPlace().getId()).size());
    }

    /** visitor1's container return of 9 crates sent from the main menu: on the visit's container return page its row, tapped, shows its actions. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void aSentContainerReturnsRowOnTheVisitShowsItsActions() throws Exception {
        TourItemOperationActivity visit = sentContainerReturnsPage();
        RecyclerView rows = page(visit, TourItemFragment.class).getView().findViewById(R.id.tour_item_list);
        assertEquals(1, rows.getAdapter().getItemCount());
        assertTrue(actionsDrawn(visit, rows, 0).containsKey(ActionItem.ActionType.DETAIL));
    }

    /**
     * That row's Delete asks whether to delete the sent return; Yes (and the request's own question, Yes): the stand-in
     * receives the return's delete, by its guid, and the row goes from the page. The server's CDI-843 on the same visit
     * stays listed on the visit's pages that listed it, also when the visit is opened again from the tour.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void aSentContainerReturnsDeleteOnTheVisitAsksThenSendsTheDelete() throws Exception {
        server.held("tour").getAsJsonObject().getAsJsonArray("items").get(0).getAsJsonObject().add("coldDefinitiveInvoices",
                com.google.gson.JsonParser.parseString(VisitDocument.threeOfProduct301("\"id\": \"843\", \"number\": \"CDI-843\",")));
        TourItemOperationActivity visit = sentContainerReturnsPage();
        java.util.List<Integer> listing = pagesListing(visit, "CDI-843");
        assertTrue(listing.toString(), !listing.isEmpty());
        ((androidx.viewpager.widget.ViewPager) visit.findViewById(R.id.viewPager)).setCurrentItem(3, false); // back on the returns
        shadowOf(Looper.getMainLooper()).idle();
        layOut(visit);
        RecyclerView rows = page(visit, TourItemFragment.class).getView().findViewById(R.id.tour_item_list);
        String guid = ((TourItemDetailsAdapter) rows.getAdapter()).getItem(0).getGuid();
        tap(actionsDrawn(visit, rows, 0).get(ActionItem.ActionType.DELETE));
        shadowOf(Looper.getMainLooper()).idle();
        android.app.AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(visit.getString(R.string.document_realy_delete_not_transferred), shadowOf(question).getMessage().toString());
        question.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick(); // delete? yes
        LoggedIn.waitFor(() -> !server.received("deleteContainerReturnDoc").isEmpty() && rows.getAdapter().getItemCount() == 0);
        assertEquals(guid, server.received("deleteContainerReturnDoc").get(0).getAsJsonObject().get("id").getAsString());
        assertEquals(listing, pagesListing(visit, "CDI-843"));
        visit.finish(); // Back, to the tour: the visit opened again from its row
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(listing, pagesListing(TourScreen.openVisit(tour), "CDI-843"));
    }

    /** The visit's pages, each shown in turn and drawn: the positions of those whose rows show the text. */
    private static java.util.List<Integer> pagesListing(TourItemOperationActivity visit, String text) {
        androidx.viewpager.widget.ViewPager pager = visit.findViewById(R.id.viewPager);
        java.util.List<Integer> listing = new java.util.ArrayList<>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            pager.setCurrentItem(i, false);
            shadowOf(Looper.getMainLooper()).idle();
            layOut(visit);
            if (MenuReceive.texts(((TourPagerAdapter) pager.getAdapter()).getPages().get(i).getView()).contains(text)) listing.add(i);
        }
        return listing;
    }

    /** visitor1's container return of 9 crates sent from the main menu; the visit opened on its container return page, drawn at its size. */
    private TourItemOperationActivity sentContainerReturnsPage() throws Exception {
        server.held("tour").getAsJsonObject().getAsJsonArray("items").get(0).getAsJsonObject().addProperty("hasDistribution", true);
        MainMenuActivity menu = testing.ContainerDocument.receiveFromMenu(server, "visitor1");
        com.sg.norsalor.ui.container.returndoc.ReturnLanriMexActivity editor = testing.ContainerDocument.openFromMenu(menu,
                R.id.menu_container_return, com.sg.norsalor.ui.container.returndoc.ReturnLanriMexActivity.class);
        editor.findViewById(R.id.buttonPopupMenu).performClick();
        android.widget.PopupMenu popup = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.add));
        shadowOf(Looper.getMainLooper()).idle();
        testing.ContainerDocument.addLine(editor, 0, "9");
        shadowOf(editor).clickMenuItem(R.id.action_send);
        shadowOf(Looper.getMainLooper()).idle();
        LoggedIn.waitFor(() -> !server.received("placeContainerReturnDoc").isEmpty() && !LoggedIn.pleaseWaitShows(editor));

        tour = TourScreen.startedFromMenu(menu);
        TourItemOperationActivity visit = TourScreen.openVisit(tour);
        ((androidx.viewpager.widget.ViewPager) visit.findViewById(R.id.viewPager)).setCurrentItem(3, false);
        shadowOf(Looper.getMainLooper()).idle();
        layOut(visit);
        return visit;
    }

    /** The cold definitive invoice received with the tour is drawn on the visit's page (its row shows its status). */
    @Test
    public void theVisitsPageDrawsAReceivedColdInvoice() throws Exception {
        server.stop();
        server = VisitDocument.serverWith("coldDefinitiveInvoices", VisitDocument.threeOfProduct301("\"id\": \"801\", \"number\": \"CDI-801\","));
        RecyclerView rows = VisitDocument.visitPage(server, app).getView().findViewById(R.id.tour_item_list);
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 800);
        assertEquals("CDI-801", ((android.widget.TextView) rows.getChildAt(0).findViewById(R.id.extra_number_text)).getText().toString());
    }

    /**
     * Drawn at a phone's size, the visit's documents page shows both its documents' rows (a sales assignment and a cold
     * invoice); the assignment's row tapped shows each of its actions inside the window, and its Details, tapped, opens it.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void theVisitsDocumentsPageAtAPhonesSizeShowsBothRowsAndEachAction() throws Exception {
        server.stop();
        server = VisitDocument.serverWith("salesAssignments", VisitDocument.threeOfProduct301("\"id\": \"811\", \"number\": \"SA-811\", \"account\": {\"id\": 1},"));
        server.held("tour").getAsJsonObject().getAsJsonArray("items").get(0).getAsJsonObject().add("coldDefinitiveInvoices",
                com.google.gson.JsonParser.parseString(VisitDocument.threeOfProduct301("\"id\": \"801\", \"number\": \"CDI-801\",")));
        TourItemOperationActivity visit = TourScreen.openVisit(TourScreen.startedFromMenu(server, "distributor1"));
        TourItemListFragment page = page(visit, TourItemListFragment.class);
        androidx.viewpager.widget.ViewPager pager = visit.findViewById(R.id.viewPager);
        layOut(visit);
        for (int i = 0; onScreen(page.getView()).left != 0 && i < pager.getAdapter().getCount(); i++) { // its tab
            pager.setCurrentItem(i, false);
            shadowOf(Looper.getMainLooper()).idle();
            layOut(visit);
        }
        RecyclerView rows = page.getView().findViewById(R.id.tour_item_list);
        assertEquals(2, rows.getAdapter().getItemCount());
        Rect list = onScreen(rows);
        assertTrue(list.toString(), shown(rows));
        int[] statuses = {R.id.status_image_07d6, R.id.status_icon_0115}; // the assignment's, the invoice's
        for (int i = 0; i < 2; i++) {
            RecyclerView.ViewHolder row = rows.findViewHolderForAdapterPosition(i);
            assertNotNull("row " + i + " not laid out", row);
            assertTrue(onScreen(row.itemView) + " in " + list, onScreen(row.itemView).height() > 0 && list.contains(onScreen(row.itemView)));
            assertTrue(onScreen(row.itemView.findViewById(statuses[i])).height() > 0); // its status drawn
        }

        // the assignment's row tapped: its actions (Details, View the sales assignment), each drawn in the window
        java.util.Map<ActionItem.ActionType, View> actions = actionsDrawn(visit, rows, 0);
        assertEquals(2, actions.size());
        View details = actions.get(ActionItem.ActionType.DETAIL);
        tap(details);
        Intent opened = shadowOf(visit).getNextStartedActivity();
        assertEquals(com.sg.norsalor.ui.salesdoceditor.cndi.ColdNonDefinitiveSalesInvoiceActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void aReasonKeptOnTheVisitIsSentOnItsOwnUnderTheServersKeys() throws Exception {
        TourItemOperationActivity visit = TourScreen.openVisit(TourScreen.startedFromMenu(server, "visitor1"));
        TourItemOrderFragment orders = page(visit, TourItemOrderFragment.class);
        // kept: the first reason, saved without sending
        orders.getView().findViewById(R.id.fab_tour_item_add_un_executed).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.app.AlertDialog reasons = ShadowAlertDialog.getLatestAlertDialog();
        ((TextInputLayout) reasons.findViewById(R.id.et_remark)).getEditText().setText("closed at noon");
        reasons.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, server.received("submitUnexecutedReason").size());

        // later sent on its own: the dialog again, the kept reason's send
        orders.getView().findViewById(R.id.fab_tour_item_add_un_executed).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick(); // send? yes
        LoggedIn.waitFor(() -> !server.received("submitUnexecutedReason").isEmpty());

        com.google.gson.JsonObject sent = server.received("submitUnexecutedReason").get(0).getAsJsonObject();
        assertEquals("closed at noon", sent.get("description").getAsString());
        assertEquals(501L, sent.get("tourId").getAsLong()); // the server's tour and visit
        assertEquals(601L, sent.get("tourItemId").getAsLong());
    }

    /**
     * The distribution agent's visit: its reason dialog, drawn at a phone's size, shows only its reason under its label and
     * its remark hinted; the remark typed there reaches the server with the reason.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void theVisitsReasonDialogShowsItsLabelledReasonAndHintedRemarkWhichIsSent() throws Exception {
        TourItemOperationActivity visit = TourScreen.openVisit(TourScreen.startedFromMenu(server, "distributor1"));
        page(visit, TourItemOrderFragment.class).getView().findViewById(R.id.fab_tour_item_add_un_executed).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.app.AlertDialog reasons = ShadowAlertDialog.getLatestAlertDialog();
        PhoneScreen.layOut(reasons);
        View content = reasons.findViewById(R.id.sp_partner).getRootView();
        assertEquals(new java.util.ArrayList<>(), ItemDialog.unlabelled(content)); // each field says what it takes
        assertNull(content.findViewById(R.id.sp_warehouse)); // nothing unread beside them
        assertNull(content.findViewById(R.id.et_warehouse_layout));
        TextInputLayout remark = reasons.findViewById(R.id.et_remark);
        assertTrue(PhoneScreen.shown(reasons.findViewById(R.id.sp_partner)) && PhoneScreen.shown(remark.getEditText()));

        remark.getEditText().setText("closed at noon");
        reasons.getButton(android.app.AlertDialog.BUTTON_NEUTRAL).performClick(); // save and send
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick(); // send? yes
        LoggedIn.waitFor(() -> !server.received("submitUnexecutedReason").isEmpty());
        assertEquals("closed at noon", server.received("submitUnexecutedReason").get(0).getAsJsonObject().get("description").getAsString());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void anOrderSentFromTheVisitIsCopiedAndRevokedFromItsTab() throws Exception {
        org.robolectric.android.controller.ActivityController<TourItemOperationActivity> visit = sentFromTheVisit();
        // back on the visit, drawn at a phone's size: its tab lists the stored order, inside the window
        RecyclerView list = page(visit.get(), TourItemOrderFragment.class).getView().findViewById(R.id.recycle_view_now_not_item_list);
        layOut(visit.get());
        assertTrue(onScreen(list).toString(), shown(list));
        TourItemAdapter4<?> rows = (TourItemAdapter4<?>) list.getAdapter();
        assertEquals(1, rows.getItemCount());
        // its row tapped draws its actions: Revoke, Copy and Copy items beside Details
        java.util.Map<ActionItem.ActionType, View> actions = actionsDrawn(visit.get(), list, 0);
        assertTrue(actions.keySet().toString(), actions.keySet().containsAll(java.util.Arrays.asList(ActionItem.ActionType.REVOKE,
                ActionItem.ActionType.COPY, ActionItem.ActionType.COPY_ITEMS)));
        // copied by its button: a second order of the visit opens
        tap(actions.get(ActionItem.ActionType.COPY));
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent copy = shadowOf(visit.get()).getNextStartedActivity();
        assertEquals(OrderActivity.class.getName(), copy.getComponent().getClassName());
        // and revoked: its cancel dialog opens (the stored order found)
        rows.setItemType(0, ActionItem.ActionType.REVOKE);
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Dialog cancel = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(cancel.isShowing());
        assertTrue(testing.MenuReceive.texts(cancel.getWindow().getDecorView()).contains(app.getString(R.string.canceling_order_dialog_title)));
        // its reason given, the server is asked to cancel the order by its server key
        Object serverKey = ((app.model2.OrderData) rows.getItem(0)).getServerPk();
        ((android.widget.TextView) cancel.findViewById(R.id.tv_edit_text_dialog_input)).setText("Customer refused");
        cancel.findViewById(R.id.positive_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick(); // cancel? yes
        LoggedIn.waitFor(() -> !server.received("cancelSaleRequest").isEmpty());
        assertEquals(String.valueOf(serverKey), server.received("cancelSaleRequest").get(0).getAsJsonObject().get("id").getAsString());
    }

    /**
     * Copy items on the sent order's row: a customer picked in the customer list, his order opens with the order's line
     * (drawn at a phone's size), and its Send places a second order, his, of that line, dated (sent and stored) when copied.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void copyItemsFromTheVisitsOrderRowOpensThePickedCustomersOrderWithItsLines() throws Exception {
        TourItemOperationActivity visit = sentFromTheVisit().get();
        RecyclerView list = page(visit, TourItemOrderFragment.class).getView().findViewById(R.id.recycle_view_now_not_item_list);
        PhoneScreen.layOut(visit);
        long copied = System.currentTimeMillis(); // the copy is made after the first order
        PhoneScreen.tap(actionsDrawn(visit, list, 0).get(ActionItem.ActionType.COPY_ITEMS));
        // the customer list: City Grocery picked
        android.app.Dialog customers = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        RecyclerView rows = customers.findViewById(R.id.rv_customer);
        LoggedIn.waitFor(() -> rows.getChildCount() == 2);
        View grocery = java.util.stream.IntStream.range(0, 2).mapToObj(rows::getChildAt)
                .filter(row -> MenuReceive.texts(row).contains("City Grocery")).findFirst().get();
        PhoneScreen.tap(grocery.findViewById(R.id.container));
        Intent opened = shadowOf(visit).getNextStartedActivity();
        assertEquals(OrderActivity.class.getName(), opened.getComponent().getClassName());
        OrderActivity order = Robolectric.buildActivity(OrderActivity.class, opened).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView lines = order.findViewById(R.id.drata_no_items_list);
        PhoneScreen.layOut(order);
        assertEquals(1, lines.getAdapter().getItemCount());
        View line = lines.findViewHolderForAdapterPosition(0).itemView;
        PhoneScreen.assertShown(line);
        assertEquals("2.0", PhoneScreen.words(line.findViewById(R.id.quantity_text)));
        // sent (its calculation declined): the server holds a second order, City Grocery's, of the 2 waters
        shadowOf(order).clickMenuItem(R.id.send);
        shadowOf(Looper.getMainLooper()).idle();
        LoggedIn.answer(app.getString(2131886444), android.app.AlertDialog.BUTTON_NEGATIVE);
        LoggedIn.waitFor(() -> server.received("placePricedOrder").size() == 2);
        com.google.gson.JsonObject held = server.received("placePricedOrder").get(1).getAsJsonObject();
        assertEquals(102L, held.get("customerId").getAsLong());
        assertEquals(2.0, held.getAsJsonArray("items").get(0).getAsJsonObject().get("quantity").getAsDouble(), 0.001);
        String date = held.get("operationDate").getAsString(); // dated when the copy was made, not as the first order
        assertTrue(date, Long.parseLong(date.replaceAll("\\D*(\\d+).*", "$1")) >= copied);
        // stored anew beside the first order, each under its server key, the copy with its own later date
        SupportSQLiteDatabase db = ((MyApp) app).getDatabase().getOpenHelper().getReadableDatabase();
        LoggedIn.waitFor(() -> stored(db, "SRV_PK is not null") == 2);
        assertEquals(2, stored(db, "SRV_PK is not null"));
        assertEquals(1, stored(db, "OPERATION_DATE > (select min(OPERATION_DATE) from TBL_DM_ORDER)"));
    }

    /** A saved order whose calculation was answered yes, never sent: its row offers no Revoke. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void aCalculatedOrderNeverSentOffersNoRevokeOnItsRow() throws Exception {
        TourItemOperationActivity visit = fromTheVisit(android.app.AlertDialog.BUTTON_POSITIVE, false).get();
        RecyclerView list = page(visit, TourItemOrderFragment.class).getView().findViewById(R.id.recycle_view_now_not_item_list);
        PhoneScreen.layOut(visit);
        java.util.Set<ActionItem.ActionType> actions = actionsDrawn(visit, list, 0).keySet();
        assertTrue(actions.toString(), !actions.contains(ActionItem.ActionType.REVOKE));
    }

    /** visitor1's order of 2 waters made from the visit's order page and sent, its calculation declined; back on the visit. */
    private org.robolectric.android.controller.ActivityController<TourItemOperationActivity> sentFromTheVisit() throws Exception {
        return fromTheVisit(android.app.AlertDialog.BUTTON_NEGATIVE, true);
    }

    /** visitor1's order of 2 waters made from the visit's order page, saved or sent, its calculation answered so; back on the visit. */
    private org.robolectric.android.controller.ActivityController<TourItemOperationActivity> fromTheVisit(int calculation, boolean send) throws Exception {
        MainMenuActivity menu = TourScreen.receiveFromMenu(server, "visitor1");
        MenuReceive requests = new MenuReceive();
        requests.click(menu, 2131362786); // Receive product inventory
        requests.stop();
        TourActivity tour = TourScreen.startedFromMenu(menu);
        org.robolectric.android.controller.ActivityController<TourItemOperationActivity> visit =
                Robolectric.buildActivity(TourItemOperationActivity.class, TourScreen.tapVisit(tour)).setup();
        TourItemOrderFragment orders = page(visit.get(), TourItemOrderFragment.class);
        orders.getView().findViewById(R.id.fab_tour_item_add_sales_doc).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(visit.get()).getNextStartedActivity();
        visit.pause(); // behind the order editor
        OrderActivity order = Robolectric.buildActivity(OrderActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ItemDialog.lineOfWater(order, "drata_no_item", "2").getView().findViewById(R.id.save_and_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((android.widget.Spinner) order.findViewById(R.id.sales_document_header_sales_type)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        // saved, or sent for the server's price (the server takes it); its separate calculation answered
        shadowOf(order).clickMenuItem(send ? R.id.send : R.id.action_save);
        shadowOf(Looper.getMainLooper()).idle();
        LoggedIn.answer(app.getString(2131886444), calculation);
        SupportSQLiteDatabase db = ((MyApp) app).getDatabase().getOpenHelper().getReadableDatabase();
        LoggedIn.waitFor(() -> stored(db, send ? "SRV_PK is not null" : "IS_CALCULATED = 1") == 1 && !LoggedIn.pleaseWaitShows(order));
        assertEquals(send ? 1 : 0, server.received("placePricedOrder").size());
        visit.resume(); // back on the visit
        return visit;
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void theVisitsSurveyIsListedOpensAndIsAskedForBeforeItsOrder() throws Exception {
        // the visit's planned survey (the seed's customer survey 601, mandatory before an order)
        com.google.gson.JsonObject item = server.held("tour").getAsJsonObject().getAsJsonArray("items").get(0).getAsJsonObject();
        item.addProperty("hasSurvey", true);
        item.add("customerSurveys", com.google.gson.JsonParser.parseString("[{id: 951, garlaToId: 601}]"));
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions);
        TourItemOperationActivity visit = TourScreen.openVisit(TourScreen.startedFromMenu(server, "visitor1"));

        // its survey page lists it, and on the started tour it opens
        ((androidx.viewpager.widget.ViewPager) visit.findViewById(R.id.viewPager)).setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        androidx.recyclerview.widget.RecyclerView rows = page(visit, TourItemSurveyFragment.class).getView().findViewById(R.id.surveys_list);
        app.documents.ui.DocumentItemAdapter survey = (app.documents.ui.DocumentItemAdapter) rows.getAdapter();
        assertEquals(1, survey.getItemCount());
        // drawn at a phone's size, its row tapped draws each of its actions; Open the survey, tapped, opens it
        layOut(visit);
        java.util.Map<ActionItem.ActionType, View> actions = actionsDrawn(visit, rows, 0);
        assertEquals(survey.getItems(0).size(), actions.size());
        assertEquals(visit.getString(R.string.confirm_treatment_btn), ((android.widget.TextView)
                actions.get(ActionItem.ActionType.DETAIL).findViewById(R.id.txtButton)).getText().toString());
        tap(actions.get(ActionItem.ActionType.DETAIL));
        assertEquals(com.sg.norsalor.ui.garlato.CSGroupEntityListActivity.class.getName(),
                shadowOf(visit).getNextStartedActivity().getComponent().getClassName());

        // an order for the visit first asks for the survey
        ((androidx.viewpager.widget.ViewPager) visit.findViewById(R.id.viewPager)).setCurrentItem(0, false);
        shadowOf(Looper.getMainLooper()).idle();
        page(visit, TourItemOrderFragment.class).getView().findViewById(R.id.fab_tour_item_add_sales_doc).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(visit).getNextStartedActivity());
        android.app.Dialog asked = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(asked.isShowing());
        assertTrue(testing.MenuReceive.texts(asked.getWindow().getDecorView()).contains(app.getString(R.string.order_survey_title)));
        // and so does its not-executed reason
        asked.dismiss();
        page(visit, TourItemOrderFragment.class).getView().findViewById(R.id.fab_tour_item_add_un_executed).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(testing.MenuReceive.texts(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains("Fill in the customer survey before recording the non-execution. Fill it in now?"));
    }

    /**
     * The row tapped on the drawn screen: its strip draws each of the row's actions inside the window and inside the
     * strip (which clips what stands outside it), apart, each by its word; the actions by type.
     */
    public static java.util.Map<ActionItem.ActionType, View> actionsDrawn(android.app.Activity screen, RecyclerView rows, int position) {
        tap(rows.findViewHolderForAdapterPosition(position).itemView);
        layOut(screen);
        View strip = rows.findViewHolderForAdapterPosition(position).itemView.findViewWithTag("CURRENT_SWIPED_BUTTON");
        RecyclerView buttons = (RecyclerView) ((android.view.ViewGroup) strip).getChildAt(0);
        assertEquals(((app.selection.SelectableList) rows.getAdapter()).getItems(position).size(), buttons.getChildCount());
        java.util.Map<ActionItem.ActionType, View> actions = new java.util.LinkedHashMap<>();
        for (int i = 0; i < buttons.getChildCount(); i++) {
            View button = buttons.getChildAt(i);
            assertTrue(onScreen(button) + " in " + onScreen(buttons), shown(button)
                    && onScreen(buttons).contains(onScreen(button)));
            for (int j = 0; j < i; j++)
                assertTrue(onScreen(button) + " over " + onScreen(buttons.getChildAt(j)), !Rect.intersects(onScreen(button), onScreen(buttons.getChildAt(j))));
            android.widget.TextView word = button.findViewById(R.id.txtButton);
            assertTrue(word.getText().length() > 0 && word.getWidth() > 0);
            actions.put(((ActionItem) button.getTag()).getType(), button);
        }
        return actions;
    }

    private static int stored(SupportSQLiteDatabase db, String where) {
        try (Cursor count = db.query("select count(*) from TBL_DM_ORDER where " + where)) {
            count.moveToFirst();
            return count.getInt(0);
        }
    }

    public static <F extends Fragment> F page(TourItemOperationActivity visit, Class<F> type) {
        for (Fragment f : visit.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError("no page " + type.getSimpleName());
    }

    /**
     * visitor1, given CanRegisterGoodReturnProduct: Corner Market's visit, its return page's +, 8 waters and 3 juices with
     * their reason, the editor's Send: placed once. The visit comes back, and opened again lists it, sent, with its date;
     * its row opens it, and the tour's Send places it no second time.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void aReturnInvoiceSentFromTheVisitsReturnPageIsListedWithItsDateWhenTheVisitOpensAgain() throws Exception {
        server.stop();
        server = VisitDocument.serverWith("hasReturn", "true", "CanRegisterGoodReturnProduct");
        tour = TourScreen.startedFromMenu(server, "visitor1");
        java.util.function.Function<TourItemOperationActivity, View> returnPage = shown -> { // its tab, drawn
            TourItemReturnFragment returns = page(shown, TourItemReturnFragment.class);
            androidx.viewpager.widget.ViewPager pager = shown.findViewById(R.id.viewPager);
            pager.setCurrentItem(((TourPagerAdapter) pager.getAdapter()).getPages().indexOf(returns), false);
            shadowOf(Looper.getMainLooper()).idle();
            layOut(shown);
            return returns.getView();
        };
        org.robolectric.android.controller.ActivityController<TourItemOperationActivity> visit =
                Robolectric.buildActivity(TourItemOperationActivity.class, TourScreen.tapVisit(tour)).setup();
        tap(returnPage.apply(visit.get()).findViewById(R.id.add_button));
        visit.pause(); // behind the editor
        com.sg.norsalor.ui.salesdoceditor.ri.ReturnInvoiceActivity editor = Robolectric.buildActivity(
                com.sg.norsalor.ui.salesdoceditor.ri.ReturnInvoiceActivity.class, shadowOf(visit.get()).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        for (long[] line : new long[][] {{301, 8}, {302, 3}}) { // water, juice
            androidx.fragment.app.DialogFragment item = ItemDialog.line(editor, "DrataNoItemDialog", line[0], String.valueOf(line[1]));
            ((android.widget.Spinner) item.getView().findViewById(R.id.spinner_return_reason)).setSelection(1); // Damaged
            shadowOf(Looper.getMainLooper()).idle();
            item.getView().findViewById(R.id.save_and_close).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(editor).clickMenuItem(R.id.send);
        LoggedIn.waitFor(() -> !server.received("placeReturnInvoice").isEmpty());
        LoggedIn.answer(app.getString(2131886445), android.app.AlertDialog.BUTTON_POSITIVE); // calculate? yes
        LoggedIn.waitFor(() -> !LoggedIn.pleaseWaitShows(editor));
        editor.finish();
        visit.resume(); // back on the visit
        layOut(visit.get());

        TourItemOperationActivity again = TourScreen.openVisit(tour);
        RecyclerView rows = returnPage.apply(again).findViewById(R.id.recycler_view);
        View row = rows.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(LoggedIn.today(), PhoneScreen.words(row.findViewById(R.id.tv_date)));
        assertEquals("Status sent", PhoneScreen.words(row.findViewById(R.id.tv_rp_status)));
        tap(actionsDrawn(again, rows, 0).get(ActionItem.ActionType.DETAIL));
        assertEquals(editor.getDocument().getId().longValue(), shadowOf(again).getNextStartedActivity().getLongExtra("RETURN_INVOICE_ID", -1L));
        TourScreen.send(tour, server);
        assertEquals(1, server.received("placeReturnInvoice").size());
    }
}
