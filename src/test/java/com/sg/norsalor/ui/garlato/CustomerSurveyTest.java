package com.sg.norsalor.ui.garlato;

import static testing.Receive.input;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.test.core.app.ApplicationProvider;

import com.sg.norsalor.R;
import com.sg.norsalor.common.MyApp;
import com.sg.norsalor.ui.customerlist.CustomerListActivity;
import com.sg.norsalor.ui.garlato.hotsale.CSHotSaleActivity;
import com.sg.norsalor.ui.garlato.order.CSOrderActivity;
import com.sg.norsalor.ui.salesdoceditor.order.OrderActivity;
import com.sg.norsalor.ui.salesdoceditor.hsi.HotSalesInvoiceActivity;
import com.sg.norsalor.ui.mainmenu.MainMenuActivity;
import com.sg.norsalor.ui.tour.TourActivity;
import com.sg.norsalor.ui.tour.touritem.TourItemOperationActivity;
import com.sg.norsalor.ui.tour.touritem.TourItemOrderFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import app.action.ActionItem;
import app.http.ResultListener;
import app.processors.SubmitGarlaToInstanceProcessor;
import app.selection.SelectableList;
import app.ui.helpers.ObjectSerializer;
import stubs.server.CompanyServer;
import testing.LoggedIn;
import testing.MenuReceive;
import testing.Orders;
import testing.PhoneScreen;
import testing.ProcessState;
import testing.TourScreen;

/**
 * Customer surveys for a customer who is not on the tour: a received survey that a hot sale or an order needs opens
 * before its editor (the customer's visit joins the tour unplanned), and is answered there; the order made after it
 * joins the customer's visit, unless its survey was put off.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomerSurveyTest {

    private final Application app = ApplicationProvider.getApplicationContext();
    private CompanyServer server;
    private CustomerListActivity list;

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
    public void theSurveyAHotSaleNeedsOpensBeforeTheInvoice() throws Exception {
        Intent open = openSurveyGate(2131362776); // new hot sale invoice
        assertEquals(CSHotSaleActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("2", open.getStringExtra("actType"));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void aSurveyAnsweredFromTheGateIsKeptInTheInstance() throws Exception {
        Intent open = openSurveyGate(2131362776); // new hot sale invoice
        // the customer has no visit on the tour: the survey screen adds it, unplanned, with its hot sale activity
        CSHotSaleActivity surveys = Robolectric.buildActivity(CSHotSaleActivity.class, open).setup().get();
        surveyShown(surveys);
        SupportSQLiteDatabase db = ((MyApp) app).getDatabase().getOpenHelper().getWritableDatabase();
        try (Cursor visit = db.query("select i.IS_PLANNED, l.CODE from TBL_DM_TOUR_ITEM i join TBL_DM_TOUR_ITEM_ACTIVITY a"
                + " on a.FK_TRTM = i._id join TBL_GN_LOOKUP l on l._id = a.FK_LKP_TOUR_ACTIVITY where i.FK_CSMR = ?",
                new Object[] {open.getLongExtra("customerId", 0L)})) {
            assertEquals(1, visit.getCount());
            visit.moveToFirst();
            assertEquals(0, visit.getInt(0));
            assertEquals("2", visit.getString(1));
        }
        answer(surveys);

        String answered = "select v.FIELD_VALUE, l.CODE, i._id from TBL_DM_SURVEY_FIELD_VALUES v"
                + " join TBL_DM_SURVEY_INSTANCE_ENTITIES e on e._id = v.FK_SURVEY_INST_ENTITY"
                + " join TBL_DM_SURVEY_INSTANCE i on i._id = e.FK_SURVEY_INST join TBL_GN_LOOKUP l on l._id = i.FK_LKP_STATUS";
        try (Cursor answer = db.query(answered)) {
            assertEquals(1, answer.getCount());
            answer.moveToFirst();
            assertEquals("12", ObjectSerializer.deserialize(answer.getBlob(0)));
            assertEquals("1", answer.getString(1));
            // sent by the processor the instance's send action starts: the stand-in holds it, the instance is sent (status 0)
            new SubmitGarlaToInstanceProcessor(app, input().putExtra("csInstanceId", answer.getLong(2))).execute(new ResultListener() {
                @Override
                public void onSuccess(int id, Intent data) {
                }

                @Override
                public void onFailure(int id, Throwable error) {
                    throw new AssertionError(error);
                }

                @Override
                public void onFailureWithIntent(int id, Throwable error, Intent result) {
                    throw new AssertionError(error);
                }
            }, false);
        }
        assertEquals(601, server.received("submitGarlaTo").get(0).getAsJsonObject().get("garlaToId").getAsInt());
        try (Cursor sent = db.query(answered)) {
            sent.moveToFirst();
            assertEquals("0", sent.getString(1));
        }
        // the survey done, the hot sale picked again opens its invoice
        RecyclerView rows = list.findViewById(R.id.rv_customer);
        rows.getChildAt(0).findViewById(R.id.container).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(HotSalesInvoiceActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void theSurveyRequiredForAnUnplannedOrderIsAnsweredBeforeTheOrder() throws Exception {
        // the survey asks, besides its text question, one (not mandatory) question of each other kind
        com.google.gson.JsonArray fields = server.held("garlaToStructures").getAsJsonArray().get(0).getAsJsonObject()
                .getAsJsonArray("fieldSpecs");
        String[] names = {"Stock count", "Shelf photo", "Last delivery", "Shelf place", "Price tag shown", "", "Brands seen"};
        for (int type : new int[] {2, 3, 4, 5, 6, 8})
            fields.add(com.google.gson.JsonParser.parseString("{id: " + (620 + type) + ", name: '" + names[type - 2]
                    + "', rowNo: " + type + ", type: " + type + ", isMandatory: false, picSize: 100,"
                    + " lookupItems: [{id: 1, name: 'Top'}, {id: 2, name: 'Bottom'}]}"));
        Intent open = openSurveyGate(2131362777); // new order
        assertEquals(CSOrderActivity.class.getName(), open.getComponent().getClassName());
        CSOrderActivity surveys = Robolectric.buildActivity(CSOrderActivity.class, open).setup().get();
        surveyShown(surveys);
        // not answered yet, the order is refused
        shadowOf(surveys).clickMenuItem(R.id.menu_cs_order_list_execute);
        assertEquals(false, surveys.isFinishing());

        answer(surveys);
        // the ticked check box and the spinner's first choice are kept with the text answer
        try (Cursor kept = ((MyApp) app).getDatabase().getOpenHelper().getReadableDatabase().query("select s.SRV_PK,"
                + " v.FIELD_VALUE from TBL_DM_SURVEY_FIELD_VALUES v join TBL_DM_SURVEY_FIELD_SPEC s on s._id = v.FK_FIELD_SPEC"
                + " where s.SRV_PK in (621, 625, 626) order by s.SRV_PK")) {
            assertEquals(3, kept.getCount());
            for (Object value : new Object[] {"12", 1L, true}) {
                kept.moveToNext();
                assertEquals(value, ObjectSerializer.deserialize(kept.getBlob(1)));
            }
        }
        shadowOf(surveys).clickMenuItem(R.id.menu_cs_order_list_execute);
        assertEquals(true, surveys.isFinishing());
        assertEquals(OrderActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anOrderFromTheMainMenuJoinsItsCustomersVisitInTheStartedTourUnlessItsSurveyIsPutOff() throws Exception {
        // Corner Market's visit planned in the started tour, with his survey; City Grocery off the tour
        TourScreen.addVisitSurvey(server);
        MainMenuActivity menu = TourScreen.receiveFromMenu(server, "visitor1");
        MenuReceive requests = new MenuReceive();
        try {
            requests.click(menu, 2131362786); // Receive products' inventory
        } finally {
            requests.stop();
        }
        TourActivity tour = TourScreen.startedFromMenu(menu);
        // New order, Corner Market, his survey put off ("Later"): the order stays out of the tour
        Orders.send(server, pick(menu, 2131362777, 0, DialogInterface.BUTTON_NEGATIVE));
        com.google.gson.JsonElement outside = server.received("placePricedOrder").get(0).getAsJsonObject().get("tourId");
        assertTrue(outside == null || outside.isJsonNull());
        // his survey answered, then City Grocery's (which makes his visit, unplanned): each order joins the visit
        for (int row = 0; row < 2; row++) {
            CSOrderActivity surveys = Robolectric.buildActivity(CSOrderActivity.class,
                    pick(menu, 2131362777, row, DialogInterface.BUTTON_POSITIVE)).setup().get();
            answer(surveys);
            shadowOf(surveys).clickMenuItem(R.id.menu_cs_order_list_execute);
            Orders.send(server, shadowOf(list).getNextStartedActivity());
            assertEquals(501L, server.received("placePricedOrder").get(row + 1).getAsJsonObject().get("tourId").getAsLong());
        }
        try (Cursor joined = ((MyApp) app).getDatabase().getOpenHelper().getReadableDatabase().query("select o.FK_CSMR, t.FK_CSMR,"
                + " t.IS_PLANNED from TBL_DM_ORDER o left join TBL_DM_TOUR_ITEM_ACTIVITY a on a._id = o.FK_TIAC"
                + " left join TBL_DM_TOUR_ITEM t on t._id = a.FK_TRTM order by o._id")) {
            assertEquals(3, joined.getCount());
            joined.moveToFirst();
            assertTrue(joined.isNull(1)); // put off: no visit
            for (int planned = 1; joined.moveToNext(); planned--) {
                assertEquals(joined.getLong(0), joined.getLong(1)); // its customer's visit
                assertEquals(planned, joined.getInt(2));
            }
        }
        // Corner Market's visit lists its own order only
        TourItemOperationActivity visit = TourScreen.openVisit(tour);
        androidx.fragment.app.Fragment orders = null;
        for (androidx.fragment.app.Fragment f : visit.getSupportFragmentManager().getFragments())
            if (f instanceof TourItemOrderFragment) orders = f;
        assertEquals(1, ((RecyclerView) orders.getView().findViewById(R.id.recycle_view_now_not_item_list)).getAdapter().getItemCount());
    }

    /**
     * visitor1's order of 4 waters and a juice saved on Corner Market's visit; then the main menu's New hot sale for him:
     * his survey "Cooler check" (required before a hot sale) is not done, Do it now opens the survey screen, Back. The
     * order stays on the visit's order page, and the tour's Send places it.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void anOrderSavedOnTheVisitStaysOnItAfterItsCustomersSurveyIsOpenedAndIsPlacedByTheToursSend() throws Exception {
        TourScreen.addVisitSurvey(server);
        com.google.gson.JsonObject survey = server.held("garlaToStructures").getAsJsonArray().get(0).getAsJsonObject();
        survey.addProperty("name", "Cooler check");
        survey.getAsJsonArray("requiredInActivities").remove(0); // not before an order
        MainMenuActivity menu = TourScreen.receiveFromMenu(server, "visitor1");
        MenuReceive requests = new MenuReceive();
        try {
            requests.click(menu, 2131362786); // Receive products' inventory
        } finally {
            requests.stop();
        }
        TourActivity tour = TourScreen.startedFromMenu(menu);
        TourItemOperationActivity visit = TourScreen.openVisit(tour);
        orderPage(visit).getView().findViewById(R.id.fab_tour_item_add_sales_doc).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        OrderActivity order = Robolectric.buildActivity(OrderActivity.class, shadowOf(visit).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        testing.ItemDialog.lineOfWater(order, "drata_no_item", "4").getView().findViewById(R.id.save_and_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        testing.ItemDialog.line(order, "drata_no_item", 302L, "1").getView().findViewById(R.id.save_and_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((android.widget.Spinner) order.findViewById(R.id.sales_document_header_sales_type)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(order).clickMenuItem(R.id.action_save);
        shadowOf(Looper.getMainLooper()).idle();
        LoggedIn.answer(order.getString(R.string.string_7f12016c), DialogInterface.BUTTON_NEGATIVE); // calculate? no
        assertEquals(1, ordersListed(TourScreen.openVisit(tour)));

        Intent open = pick(menu, 2131362776, 0, DialogInterface.BUTTON_POSITIVE); // New hot sale, Corner Market: Do it now
        assertEquals(CSHotSaleActivity.class.getName(), open.getComponent().getClassName());
        org.robolectric.android.controller.ActivityController<CSHotSaleActivity> surveys =
                Robolectric.buildActivity(CSHotSaleActivity.class, open).setup();
        surveyShown(surveys.get());
        surveys.get().onBackPressed();
        surveys.pause().stop().destroy(); // the screen left, as the system ends it

        assertEquals(1, ordersListed(TourScreen.openVisit(tour)));
        TourScreen.send(tour, server);
        assertEquals(1, server.received("placeOrder").size());
        assertEquals(2, server.received("placeOrder").get(0).getAsJsonObject().getAsJsonArray("items").size()); // water, juice
    }

    /** The visit's order page. */
    private static TourItemOrderFragment orderPage(TourItemOperationActivity visit) {
        for (androidx.fragment.app.Fragment f : visit.getSupportFragmentManager().getFragments())
            if (f instanceof TourItemOrderFragment) return (TourItemOrderFragment) f;
        throw new AssertionError("no order page");
    }

    /** The orders that the visit's order page lists. */
    private static int ordersListed(TourItemOperationActivity visit) {
        return ((RecyclerView) orderPage(visit).getView().findViewById(R.id.recycle_view_now_not_item_list)).getAdapter().getItemCount();
    }

    /** Drawn at a phone's size, the gate shows its survey's row, and no editor's buttons. */
    private static void surveyShown(Activity surveys) {
        shadowOf(Looper.getMainLooper()).idle();
        PhoneScreen.layOut(surveys);
        PhoneScreen.assertShown(((RecyclerView) surveys.findViewById(R.id.garlaToRecyclerView)).getChildAt(0));
        assertNull(surveys.findViewById(R.id.add_product_button));
    }

    /**
     * The gate's survey has its instance for the visit (not filled yet, status 4): its detail opens its entities,
     * whose mandatory "Facings" left empty is refused and, answered, is kept.
     */
    private static void answer(Activity surveys) {
        RecyclerView instances = surveys.findViewById(R.id.garlaToRecyclerView);
        // not filled yet, it offers its detail first (a planned one its not-executed reason too)
        java.util.List<ActionItem> offered = ((SelectableList) instances.getAdapter()).getItems(0);
        assertEquals(ActionItem.ActionType.DETAIL, offered.get(0).getType());
        ((SelectableList) instances.getAdapter()).setItemType(0, ActionItem.ActionType.DETAIL);
        CSGroupEntityListActivity entities = Robolectric.buildActivity(CSGroupEntityListActivity.class,
                shadowOf(surveys).getNextStartedActivity()).setup().get();
        RecyclerView lines = entities.findViewById(R.id.garlaToRecyclerView);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Front shelf", ((TextView) lines.getChildAt(0)).getText().toString());
        lines.getChildAt(0).performClick();
        Intent questionnaireIntent = shadowOf(entities).getNextStartedActivity();
        GarlaToQuestionnaireActivity questionnaire = Robolectric.buildActivity(GarlaToQuestionnaireActivity.class,
                questionnaireIntent).setup().get();

        shadowOf(questionnaire).clickMenuItem(R.id.menu_customer_survey_done);
        assertEquals(false, questionnaire.isFinishing());
        // drawn at a phone's size, each question shows its number, its title and only the views of its kind
        // (a text answer field says what it takes)
        PhoneScreen.layOut(questionnaire);
        ViewGroup rows = questionnaire.findViewById(R.id.questions_container);
        for (int i = 0; i < rows.getChildCount(); i++) {
            java.util.List<View> shown = shown(rows.getChildAt(i), new java.util.ArrayList<>());
            java.util.Set<String> ids = new java.util.TreeSet<>();
            String title = null;
            for (View v : shown) {
                String id = v.getResources().getResourceEntryName(v.getId()).replace("customer_survey_question_", "");
                ids.add(id);
                if (id.endsWith("_title")) title = ((TextView) v).getText().toString();
                if (v instanceof TextView) assertTrue(id, ((TextView) v).getText().length() > 0
                        || ((TextView) v).getHint() != null && ((TextView) v).getHint().length() > 0);
                PhoneScreen.assertShown(v);
            }
            assertEquals(String.valueOf(i + 1), ((TextView) rows.getChildAt(i).findViewById(R.id.customer_survey_question_no_textview)).getText().toString());
            assertEquals(title, java.util.Map.of("Facings", "[edittext, no_textview, text_title]",
                    "Stock count", "[no_textview, number_edittext, number_title]",
                    "Shelf photo", "[addimage_textview, image_title, no_textview]",
                    "Last delivery", "[date_textview, date_title, no_textview]",
                    "Shelf place", "[no_textview, select_title, selectitems]",
                    "Price tag shown", "[checkbox, no_textview, text_title]",
                    "Brands seen", "[no_textview, select_title, selectitems]").get(title), ids.toString());
            assertEquals(java.util.Collections.emptyList(), testing.ItemDialog.unlabelled(rows.getChildAt(i)));
            for (View v : shown) if (v instanceof android.widget.CheckBox) v.performClick();
        }
        assertEquals("Answer", String.valueOf(((EditText) questionnaire.findViewById(R.id.customer_survey_question_edittext)).getHint()));
        ((EditText) questionnaire.findViewById(R.id.customer_survey_question_edittext)).setText("12");
        shadowOf(questionnaire).clickMenuItem(R.id.menu_customer_survey_done);
        assertEquals(true, questionnaire.isFinishing());
        shadowOf(entities).receiveResult(questionnaireIntent, Activity.RESULT_OK, shadowOf(questionnaire).getResultIntent());
    }

    /** The shown views of a row (the mandatory mark aside), each a field, a text or a picture. */
    private static java.util.List<View> shown(View v, java.util.List<View> views) {
        if (v.getVisibility() != View.VISIBLE || v.getId() == R.id.customer_survey_question_is_mandatory) return views;
        if (v instanceof ViewGroup && !(v instanceof android.widget.Spinner)) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) shown(((ViewGroup) v).getChildAt(i), views);
        } else {
            views.add(v);
        }
        return views;
    }

    /**
     * The seed's survey received and the document of the main menu's item picked for a customer with no visit on the
     * open tour: the gate's "do it now"/"yes".
     */
    private Intent openSurveyGate(int menuItem) throws Exception {
        // the basic data (with the seed's survey 601, required in orders (1) and hot sales (2)) and the tour, here
        // without visits, with the customers, received from the main menu; the tour started from its screen
        server.held("tour").getAsJsonObject().getAsJsonArray("items").remove(0);
        MainMenuActivity menu = TourScreen.receiveFromMenu(server, "visitor1");
        TourScreen.startedFromMenu(menu);
        return pick(menu, menuItem, 0, DialogInterface.BUTTON_POSITIVE);
    }

    /** The main menu's item, the customer list's row, the survey gate's button: what the list opens. */
    private Intent pick(MainMenuActivity menu, int menuItem, int row, int button) throws Exception {
        shadowOf(menu).clickMenuItem(menuItem);
        list = Robolectric.buildActivity(CustomerListActivity.class,
                shadowOf(menu).getNextStartedActivity()).setup().get();
        RecyclerView rows = list.findViewById(R.id.rv_customer);
        LoggedIn.waitFor(() -> rows.getChildCount() == 2);
        rows.getChildAt(row).findViewById(R.id.container).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The survey is not done: the list asks for it, and "do it now" opens the survey screen, not the document.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(list.getString(menuItem == 2131362777 ? R.string.order_survey_title : R.string.cannot_verify_minimum_data),
                shadowOf(ask).getMessage().toString());
        ask.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(list).getNextStartedActivity();
    }
}
