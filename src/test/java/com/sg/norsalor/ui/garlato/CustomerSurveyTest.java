package com.sg.norsalor.ui.garlato;

import static testing.Receive.input;
import static testing.Receive.receive;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.test.core.app.ApplicationProvider;

import com.sg.norsalor.R;
import com.sg.norsalor.common.MyApp;
import com.sg.norsalor.ui.customerlist.CustomerListActivity;
import com.sg.norsalor.ui.garlato.hotsale.CSHotSaleActivity;
import com.sg.norsalor.ui.salesdoceditor.hsi.HotSalesInvoiceActivity;
import com.sg.norsalor.ui.mainmenu.MainMenuActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import app.action.ActionItem;
import app.http.ResultListener;
import app.processors.GarlaToProcessor;
import app.processors.SubmitGarlaToInstanceProcessor;
import app.selection.SelectableList;
import app.ui.helpers.ObjectSerializer;
import app.ui.helpers.UiHelper;
import app.util.SessionManager;
import stubs.server.CompanyServer;
import testing.LoggedIn;
import testing.ProcessState;

/** Customer surveys: a received survey that a hot sale needs opens before the hot sale's editor, and is answered there. */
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
        Intent open = openHotSaleOnTheTour();
        assertEquals(CSHotSaleActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("2", open.getStringExtra("actType"));
    }

    @Test
    public void aSurveyAnsweredFromTheGateIsKeptInTheInstance() throws Exception {
        Intent open = openHotSaleOnTheTour();
        // the customer's visit on the tour, with its hot sale activity (what the received tour holds)
        SupportSQLiteDatabase db = ((MyApp) app).getDatabase().getOpenHelper().getWritableDatabase();
        ContentValues item = new ContentValues();
        item.put("FK_TOUR", 1L);
        item.put("FK_CSMR", open.getLongExtra("customerId", 0L));
        item.put("IS_PLANNED", 1);
        ContentValues activity = new ContentValues();
        activity.put("FK_TRTM", db.insert("TBL_DM_TOUR_ITEM", 0, item));
        try (Cursor hotSale = db.query("select _id from TBL_GN_LOOKUP where TYPE = 'ACTIVITY_TYPE' and CODE = '2'")) {
            hotSale.moveToFirst();
            activity.put("FK_LKP_TOUR_ACTIVITY", hotSale.getLong(0));
        }
        db.insert("TBL_DM_TOUR_ITEM_ACTIVITY", 0, activity);
        CSHotSaleActivity surveys = Robolectric.buildActivity(CSHotSaleActivity.class, open).setup().get();
        // the gate's survey gets its instance for the visit (not filled yet, status 4); its detail opens its entities
        RecyclerView instances = surveys.findViewById(R.id.garlaToRecyclerView);
        // not filled yet, it offers only its edit
        java.util.List<ActionItem> offered = ((SelectableList) instances.getAdapter()).getItems(0);
        assertEquals(1, offered.size());
        assertEquals(R.string.title_edit, offered.get(0).getTitleRes());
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

        // the mandatory "Facings" left empty is refused; answered, it is kept in DSD.db
        shadowOf(questionnaire).clickMenuItem(R.id.menu_customer_survey_done);
        assertEquals(false, questionnaire.isFinishing());
        ((EditText) questionnaire.findViewById(R.id.customer_survey_question_edittext)).setText("12");
        shadowOf(questionnaire).clickMenuItem(R.id.menu_customer_survey_done);
        assertEquals(true, questionnaire.isFinishing());
        shadowOf(entities).receiveResult(questionnaireIntent, Activity.RESULT_OK, shadowOf(questionnaire).getResultIntent());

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

    /** The seed's survey received and a hot sale picked on the open tour's customer: the gate's "do it now". */
    private Intent openHotSaleOnTheTour() throws Exception {
        MainMenuActivity menu = LoggedIn.mainMenu(server, "visitor1", "secret");
        receive(new app.sync4.UserDataProcessor(app, input()));
        receive(new app.sync2.NoneParentCustomerProcessor(app, input().putExtra("GET_CUSTOMERS_MODE", "1")));
        // the seed's survey 601, required in orders (1) and hot sales (2)
        receive(new GarlaToProcessor(app, input()));
        SupportSQLiteDatabase db = ((MyApp) app).getDatabase().getOpenHelper().getWritableDatabase();
        ContentValues tour = new ContentValues();
        tour.put("SRV_PK", 501L);
        tour.put("CODE", "T-501");
        try (Cursor started = db.query("select _id from TBL_GN_LOOKUP where TYPE = 'TOUR_STATUS_TYPE' and CODE = '0'")) {
            started.moveToFirst();
            tour.put("FK_LKP_STATUS", started.getLong(0));
        }
        tour.put("FK_USRSLOF_RESPONSIBLE", SessionManager.getInstance().getCurrentUserSalesOfficeId());
        db.insert("TBL_DM_TOUR", 0, tour);

        UiHelper.openCustomerList(menu, 3);
        list = Robolectric.buildActivity(CustomerListActivity.class,
                shadowOf(menu).getNextStartedActivity()).setup().get();
        RecyclerView rows = list.findViewById(R.id.rv_customer);
        LoggedIn.waitFor(() -> rows.getChildCount() == 2);
        rows.getChildAt(0).findViewById(R.id.container).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The survey is not done: the list asks for it, and "do it now" opens the survey screen, not the invoice.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(list.getString(R.string.cannot_verify_minimum_data), shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(list).getNextStartedActivity();
    }
}
