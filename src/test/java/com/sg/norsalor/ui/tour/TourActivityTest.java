package com.sg.norsalor.ui.tour;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.google.gson.JsonParser;
import com.sg.norsalor.R;
import com.sg.norsalor.common.MyApp;
import com.sg.norsalor.ui.mainmenu.MainMenuActivity;
import com.sg.norsalor.ui.tour.touritem.TourItemOperationActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.action.ActionItem;
import app.documents.ui.DocumentItemAdapter;
import app.model2.ServiceOrder;
import app.sales.ServiceLocator;
import app.ui.helpers.UiHelper;
import app.util.SessionManager;
import stubs.server.CompanyServer;
import testing.LoggedIn;
import testing.PhoneScreen;
import testing.ProcessState;
import testing.TourScreen;

/** The tour screen, from the main menu: lists the received tour's visits, opens one, starts and sends the tour. */
@RunWith(RobolectricTestRunner.class)
public class TourActivityTest {

    private final Application app = ApplicationProvider.getApplicationContext();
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
    public void theTourReceivedFromTheMenuOpensFromItAndItsVisitFromItsRow() throws Exception {
        MainMenuActivity menu = LoggedIn.mainMenu(server, "visitor1", "secret");
        assertEquals(null, ServiceLocator.getDocumentService().getCurrentTourId());

        TourScreen.receiveFromMenu(menu); // the menu's tour item receives the tour: nothing opens
        assertNull(shadowOf(menu).getNextStartedActivity());
        Long tourId = ServiceLocator.getDocumentService().getCurrentTourId();
        assertEquals(501L, (long) ServiceLocator.getDocumentService().findDocumentHeader(tourId, false, false).getSecondId());
        ServiceOrder visit = ServiceLocator.getDocumentService().listServiceOrders(tourId, false, false).get(0);

        TourActivity tour = TourScreen.openFromMenu(menu); // and the next tap opens it
        assertEquals(1, TourScreen.rows(tour).getAdapter().getItemCount());
        // the screen asks for the permissions the program lacks, by their names
        String asked = testing.MenuReceive.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(asked, asked.startsWith("Permissions required\n") && asked.contains("\nLocation\n"));

        Intent opened = TourScreen.tapVisit(tour);
        assertEquals(TourItemOperationActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(visit.getId(), (Long) opened.getLongExtra("TOUR_ITEM_ID", -1));
    }

    @Test
    public void aTourOfTwoVisitsOpensWithBothInItsChart() throws Exception {
        TourScreen.addVisit(server, 602, 102, 202);

        TourActivity tour = TourScreen.openFromMenu(TourScreen.receiveFromMenu(server, "visitor1"));

        assertEquals(2, TourScreen.rows(tour).getAdapter().getItemCount());
        com.github.mikephil.charting.charts.PieChart chart = tour.findViewById(R.id.tour_graph);
        assertEquals("0/2", chart.getCenterText().toString()); // none done yet
        assertEquals(2, chart.getData().getDataSet().getEntries().size()); // a slice a visit, by its state
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
    public void aVisitsRowShowsTheSubgroupsOfItsCustomerByName() throws Exception {
        // Supermarkets holds two subgroups, and Corner Market, the visit's customer, is in both
        String subgroups = "[{\"id\": 21, \"code\": \"CT21\", \"name\": \"Chain stores\", \"priority\": 1},"
                + " {\"id\": 22, \"code\": \"CT22\", \"name\": \"Corner shops\", \"priority\": 2}]";
        server.held("getCustomerCategories").getAsJsonArray().get(0).getAsJsonObject().add("tags", JsonParser.parseString(subgroups));
        server.held("nonParentCustomers").getAsJsonArray().get(0).getAsJsonObject().getAsJsonArray("categories").get(0)
                .getAsJsonObject().add("tags", JsonParser.parseString(subgroups));

        TourActivity tour = TourScreen.openFromMenu(TourScreen.receiveFromMenu(server, "visitor1"));
        PhoneScreen.layOut(tour);
        View row = ((RecyclerView) tour.findViewById(R.id.tour_items)).getChildAt(0);
        PhoneScreen.assertShown(row.findViewById(R.id.itemsTextView));
        assertEquals("Tags: Chain stores / Corner shops", PhoneScreen.words(row.findViewById(R.id.tagsLayout)));
    }

    @Test
    public void theReceivedTourShowsOnlyItsStartButtonAndStartsToTheStatusThatAllowsDocuments() throws Exception {
        TourActivity tour = TourScreen.openFromMenu(TourScreen.receiveFromMenu(server, "visitor1"));
        assertEquals("2", ServiceLocator.getDocumentService().getActiveTour().getSortKey()); // received, not started
        assertEquals(app.getString(R.string.type_tour_received), ((android.widget.TextView) tour.findViewById(R.id.name_view)).getText().toString());
        assertEquals(View.VISIBLE, tour.findViewById(R.id.start_button).getVisibility());
        assertEquals(View.GONE, tour.findViewById(R.id.close_button).getVisibility());
        assertEquals(app.getString(R.string.tour_start_button), ((android.widget.Button) tour.findViewById(R.id.start_button)).getText().toString());
        assertEquals(app.getString(R.string.send_tour), ((android.widget.Button) tour.findViewById(R.id.action_button)).getText().toString());
        assertTrue(!tour.findViewById(R.id.linear_button).isShown()); // the list page's button that nothing binds

        TourScreen.start(tour);

        assertEquals("Start this tour?", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString()); // its question
        assertEquals("0", ServiceLocator.getDocumentService().getActiveTour().getSortKey()); // started: documents, surveys
        assertEquals(app.getString(R.string.type_tour_started), ((android.widget.TextView) tour.findViewById(R.id.name_view)).getText().toString());
        assertTrue(UiHelper.checkOrderAllowed(tour, ServiceLocator.getDocumentService().getActiveTour().getSortKey()));
    }

    @Test
    public void theTourListShowsNoFilterStripWhileNoFilterIsApplied() throws Exception {
        TourActivity tour = TourScreen.openFromMenu(TourScreen.receiveFromMenu(server, "visitor1"));
        TourScreen.rows(tour);
        assertTrue(!tour.findViewById(R.id.remove_filter).isShown());
        assertTrue(!tour.findViewById(R.id.lbl_applied_filter).isShown());
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
    public void aPlannedSurveysNotExecutedReasonIsKeptUnderItShownOnItsRowAndSentWithItsServerKey() throws Exception {
        TourItemOperationActivity visit = surveyNotExecuted(DialogInterface.BUTTON_NEUTRAL); // save and send
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // send: yes
        LoggedIn.waitFor(() -> !server.received("submitUnexecutedReason").isEmpty());

        com.google.gson.JsonObject sent = server.received("submitUnexecutedReason").get(0).getAsJsonObject();
        assertEquals("11", sent.get("type").getAsString()); // a survey's
        assertEquals(951L, sent.get("docId").getAsLong());
        androidx.recyclerview.widget.RecyclerView list = visit.findViewById(R.id.surveys_list);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        String row = testing.MenuReceive.texts(list.getChildAt(0));
        assertTrue(row, row.contains(chosenReason)); // kept under its survey, shown on its row
        assertEquals(0, TourScreen.send(tour, server).getAsJsonArray("unexecutedReasons").size()); // sent, not again with the tour
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
    public void aPlannedSurveysNotExecutedReasonKeptWithApplyGoesWithTheTourNamingTheSurvey() throws Exception {
        surveyNotExecuted(DialogInterface.BUTTON_POSITIVE); // apply
        com.google.gson.JsonArray sent = TourScreen.send(tour, server).getAsJsonArray("unexecutedReasons");
        assertEquals(1, sent.size());
        assertEquals("11", sent.get(0).getAsJsonObject().get("type").getAsString()); // a survey's, by its server key
        assertEquals(951L, sent.get(0).getAsJsonObject().get("docId").getAsLong());
    }

    private TourActivity tour;
    private String chosenReason;

    /** The started tour's visit with a planned survey (server key 951): its row's not-executed reason chosen, kept with the button. */
    private TourItemOperationActivity surveyNotExecuted(int button) throws Exception {
        TourScreen.addVisitSurvey(server);
        for (String reason : new String[] {"{id: 6, reason: 'No time'", "{id: 7, reason: 'Customer declined'"}) // the survey activity's
            server.held("unexecutedActivityReasons").getAsJsonArray().add(com.google.gson.JsonParser.parseString(
                    reason + ", activityType: 7, locationMet: true, visitingDone: false}"));
        tour = TourScreen.startedFromMenu(server, "visitor1");
        TourItemOperationActivity visit = TourScreen.openVisit(tour);
        DocumentItemAdapter surveys = TourScreen.surveys(visit);
        boolean offered = false;
        for (ActionItem action : surveys.getItems(0)) offered |= action.getType() == ActionItem.ActionType.ADD_UNEXECUTED_REASON;
        assertTrue(offered); // unanswered

        surveys.setItemType(0, ActionItem.ActionType.ADD_UNEXECUTED_REASON);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog reasons = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(testing.MenuReceive.texts(reasons.getWindow().getDecorView()).contains("Survey non-execution reason"));
        // drawn at a phone's size: its reason (and fail action, where offered) under a label, its remark saying what it holds
        testing.ItemDialog.fits(reasons, reasons.getWindow().getDecorView(), null, R.id.sp_partner, R.id.et_remark, android.R.id.button1);
        android.widget.Spinner reason = reasons.findViewById(R.id.sp_partner);
        reason.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        chosenReason = (String) reason.getSelectedItem();
        reasons.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return visit;
    }

    @Test
    public void theStartedTourIsSentFromItsScreenWithItsAnsweredSurveyFinishedAndItsCustomersKept() throws Exception {
        TourScreen.addVisitSurvey(server);
        TourActivity tour = TourScreen.startedFromMenu(server, "visitor1");
        TourItemOperationActivity visit = TourScreen.openVisit(tour);
        assertEquals("Surveys", visit.<com.google.android.material.tabs.TabLayout>findViewById(R.id.tabLayout).getTabAt(2).getText().toString());
        TourScreen.answerSurvey(visit, "17");
        assertTrue(heldCustomers() > 0);
        Long tourId = ServiceLocator.getDocumentService().getCurrentTourId();

        assertEquals(501L, TourScreen.send(tour, server).get("id").getAsLong());
        LoggedIn.waitFor(tour::isFinishing);
        com.google.gson.JsonObject answer = server.received("submitCustomerSurveys").get(0).getAsJsonObject().getAsJsonArray("entityResults")
                .get(0).getAsJsonObject().getAsJsonArray("fieldResults").get(0).getAsJsonObject(); // the visit's survey, answered
        assertEquals(621L, answer.get("fieldId").getAsLong());
        assertEquals("17", answer.get("value").getAsString());
        assertEquals(LoggedIn.today(), LoggedIn.day(server.received("submitCustomerSurveys").get(0).getAsJsonObject().get("date"))); // answered today
        assertEquals("4", ServiceLocator.getDocumentService().findDocumentHeader(tourId, false, false).getStatus().getSortKey());
        assertTrue(tour.isFinishing());
        assertEquals(2, heldCustomers()); // the office's customers, all of the user's broker, stay linked
    }

    private int heldCustomers() {
        try (Cursor held = ((MyApp) app).getDatabase().getOpenHelper().getReadableDatabase().query(
                "select count(*) from TBL_DM_USRSLOF_CSMR_INF where FK_USRSLOF = ?",
                new Object[] {SessionManager.getInstance().getCurrentUserSalesOfficeId()})) {
            held.moveToFirst();
            return held.getInt(0);
        }
    }
}
