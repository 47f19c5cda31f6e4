package app.ralterel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.Receive.input;
import static testing.Receive.receive;

import android.app.AlertDialog;
import android.app.Application;
import android.database.Cursor;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.test.core.app.ApplicationProvider;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sg.norsalor.R;
import com.sg.norsalor.common.MyApp;
import com.sg.norsalor.ui.salesdoceditor.ri.ReturnInvoiceActivity;
import com.sg.norsalor.ui.tour.touritem.TourDocumentAdapter;
import com.sg.norsalor.ui.tour.touritem.TourItemOperationActivity;
import com.sg.norsalor.ui.tour.touritem.TourItemReturnFragment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import app.action.ActionItem;
import app.sales.ServiceLocator;
import app.util.DateTimeUtils;
import stubs.server.CompanyServer;
import testing.LoggedIn;
import testing.ProcessState;
import testing.TourScreen;

/**
 * The visit's return page lists the permit received with the tour; its action "not returned" (the user may cancel
 * permits) keeps the chosen reason and sends it; a tap on its row opens the return invoice made from it.
 */
@RunWith(RobolectricTestRunner.class)
public class PelriVoActionProviderTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = ApplicationProvider.getApplicationContext();
    private CompanyServer server;

    @Before
    public void startServer() throws Exception {
        ProcessState.reset();
        // the company lets visitor1 cancel return permits and pay return invoices
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(CompanyServer.SEED)),
                StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement user : seed.getAsJsonArray("users")) {
            JsonObject permission = new JsonObject();
            permission.addProperty("name", "CanCancelPelriVo");
            permission.addProperty("salesOfficeId", 1);
            permission.addProperty("value", true);
            user.getAsJsonObject().getAsJsonArray("accessPermissions").add(permission);
            permission = permission.deepCopy(); // and pay return invoices in cash
            permission.addProperty("name", "CanPayReturnInvoiceByCash");
            user.getAsJsonObject().getAsJsonArray("accessPermissions").add(permission);
            permission = permission.deepCopy(); // and change invoices' payments (the payment list takes items)
            permission.addProperty("name", "CanModifyInvoice");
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
    public void aPermitNotReturnedKeepsItsReasonAndSendsIt() throws Exception {
        TourDocumentAdapter permits = returnPage();

        // the permit's actions offer "not returned"; chosen, its dialog keeps the reason for returns (fail action: stop) and sends it
        boolean offered = false;
        for (ActionItem action : permits.getItems(0))
            offered |= action.getType() == ActionItem.ActionType.ADD_UNEXECUTED_REASON;
        assertTrue(offered);
        permits.setItemType(0, ActionItem.ActionType.ADD_UNEXECUTED_REASON);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog reasons = ShadowAlertDialog.getLatestAlertDialog();
        ((android.widget.Spinner) reasons.findViewById(R.id.sp_warehouse)).setSelection(1); // the fail action: stop
        shadowOf(Looper.getMainLooper()).idle();
        reasons.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // send? yes
        LoggedIn.waitFor(() -> !server.received("submitUnexecutedReason").isEmpty());
        JsonObject sent = server.received("submitUnexecutedReason").get(0).getAsJsonObject();
        assertEquals(2L, sent.get("reasonId").getAsLong());
        assertEquals("8", sent.get("type").getAsString()); // of the return permit, by its server key (its row is 1)
        assertEquals(701L, sent.get("docId").getAsLong());
        SupportSQLiteDatabase db = ((MyApp) app).getDatabase().getOpenHelper().getReadableDatabase();
        try (Cursor kept = db.query("select r.SRV_PK from TBL_DM_TRTM_ACT_UNEXEC_REASON_INF u"
                + " join TBL_DM_UNEXECUTED_ACT_REASON r on r._id = u.FK_UNEXEC_ACT_REASON where u.FK_RETURN_PERMIT is not null")) {
            assertEquals(1, kept.getCount());
            kept.moveToFirst();
            assertEquals(2L, kept.getLong(0));
        }
    }

    @Test
    public void aPermitsKeptReasonCarriedOutAfterAllGoesAndThePermitIsOpenAgain() throws Exception {
        TourDocumentAdapter permits = returnPage();
        // kept (saved, not sent): the permit is marked not returned
        permits.setItemType(0, ActionItem.ActionType.ADD_UNEXECUTED_REASON);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog reasons = ShadowAlertDialog.getLatestAlertDialog();
        ((android.widget.Spinner) reasons.findViewById(R.id.sp_warehouse)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        reasons.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, keptReasons());
        assertEquals("3", permitStatus());

        // its cancel action, on the reason not sent yet, offers to carry the visit out after all: yes
        permits.setItemType(0, ActionItem.ActionType.DELETE_UNEXECUTED_REASON);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, keptReasons());
        assertEquals("1", permitStatus());
        assertTrue(server.received("submitUnexecutedReason").isEmpty());
    }

    private int keptReasons() {
        try (Cursor kept = ((MyApp) app).getDatabase().getOpenHelper().getReadableDatabase().query(
                "select 1 from TBL_DM_TRTM_ACT_UNEXEC_REASON_INF where FK_RETURN_PERMIT is not null")) {
            return kept.getCount();
        }
    }

    private String permitStatus() {
        try (Cursor permit = ((MyApp) app).getDatabase().getOpenHelper().getReadableDatabase().query(
                "select s.CODE from TBL_DM_RETURN_PERMIT p join TBL_GN_LOOKUP s on s._id = p.FK_LKP_STATUS where p.SRV_PK = 701")) {
            permit.moveToFirst();
            return permit.getString(0);
        }
    }

    /** After the login: the visit's return page, listing the permit received with the tour. */
    private TourDocumentAdapter returnPage() throws Exception {
        com.sg.norsalor.ui.mainmenu.MainMenuActivity menu = LoggedIn.mainMenu(server, "visitor1", "secret");
        // a reason for returns not done (activity type 5), and the tour item's return activity with its permit
        server.held("unexecutedActivityReasons").getAsJsonArray().add(JsonParser.parseString(
                "{\"id\": 2, \"reason\": \"Goods sold\", \"activityType\": 5, \"locationMet\": true, \"visitingDone\": false}"));
        JsonObject item = server.held("tour").getAsJsonObject().getAsJsonArray("items").get(0).getAsJsonObject();
        item.addProperty("hasReturn", true);
        testing.ReturnPermit.holdWithTheTour(server);
        TourScreen.receiveFromMenu(menu); // with the basic data's reasons
        tour = TourScreen.startedFromMenu(menu);
        return permitsOfTheVisit();
    }

    /** The tour's first visit opened: its return page's permits. */
    private TourDocumentAdapter permitsOfTheVisit() throws Exception {
        visit = TourScreen.openVisit(tour);
        TourItemReturnFragment returns = null;
        for (Fragment f : visit.getSupportFragmentManager().getFragments())
            if (f instanceof TourItemReturnFragment) returns = (TourItemReturnFragment) f;
        TourDocumentAdapter permits = (TourDocumentAdapter) ((RecyclerView) returns.getView().findViewById(R.id.recycler_view)).getAdapter();
        assertEquals(1, permits.getItemCount());
        return permits;
    }

    private TourItemOperationActivity visit;
    private com.sg.norsalor.ui.tour.TourActivity tour;

    /** The permit's row tapped (its Detail): the return invoice editor for the permit, with the permit's line. */
    private ReturnInvoiceActivity returnInvoiceFromRow(TourDocumentAdapter permits) {
        permits.setItemType(0, ActionItem.ActionType.DETAIL);
        shadowOf(Looper.getMainLooper()).idle();
        ReturnInvoiceActivity editor = Robolectric.buildActivity(ReturnInvoiceActivity.class, shadowOf(visit).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, editor.getDocument().getDrataNoItems().size());
        return editor;
    }

    @Test
    public void theReturnInvoiceOfAPermitTakesItsLinesIsStoredForItAndSent() throws Exception {
        TourDocumentAdapter permits = returnPage();
        // a tap on the permit's row opens the return invoice editor for it, with the permit's line
        ReturnInvoiceActivity editor = returnInvoiceFromRow(permits);

        // sent, it is saved first: stored for the customer, linked to the permit and its line; the server holds it
        shadowOf(editor).clickMenuItem(R.id.send);
        LoggedIn.waitFor(() -> !server.received("placeReturnInvoice").isEmpty());
        SupportSQLiteDatabase db = ((MyApp) app).getDatabase().getOpenHelper().getReadableDatabase();
        try (Cursor stored = db.query("select c.SRV_PK, p.SRV_PK, pi.SRV_PK, i.QUANTITY from TBL_DM_RETURN_INVOICE ri"
                + " join TBL_DM_CUSTOMER c on c._id = ri.FK_CSMR join TBL_DM_RETURN_PERMIT p on p._id = ri.FK_RETURN_PERMIT"
                + " join TBL_DM_RETURN_INVOICE_ITEM i on i.FK_RETURN_INVOICE = ri._id"
                + " join TBL_DM_RETURN_PERMIT_ITEM pi on pi._id = i.FK_RETURN_PERMIT_ITEM")) {
            assertEquals(1, stored.getCount());
            stored.moveToFirst();
            assertEquals(101L, stored.getLong(0));
            assertEquals(701L, stored.getLong(1));
            assertEquals(801L, stored.getLong(2));
            assertEquals(2.0, stored.getDouble(3), 0.001);
        }
        JsonObject held = server.received("placeReturnInvoice").get(0).getAsJsonObject();
        assertEquals(101L, held.get("customerId").getAsLong());
        // the server knows the permit and its line by their server keys
        assertEquals(701L, held.get("pelriVoId").getAsLong());
        assertEquals(801L, held.getAsJsonArray("items").get(0).getAsJsonObject().get("pelriVoItemId").getAsLong());
        assertEquals(LoggedIn.today(), LoggedIn.day(held.get("operationDate"))); // made today

        // saved, it would be calculated too (its confirm's message is string 2131886445): no; what the send
        // priced (2 x 25,000) is stored on it
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs())
            if (d instanceof AlertDialog && d.isShowing() && String.valueOf(shadowOf((AlertDialog) d).getMessage()).equals(app.getString(2131886445)))
                ((AlertDialog) d).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        LoggedIn.waitFor(() -> { try (Cursor c = db.query("select 1 from TBL_DM_RETURN_INVOICE where NET_PRICE = 50000")) { return c.getCount() > 0; } });
        // the permit, now with its return invoice and no payment, offers to register the payment: the payment screen opens for that invoice
        boolean offered = false;
        for (ActionItem action : permits.getItems(0))
            offered |= action.getType() == ActionItem.ActionType.REGISTER_RELATED_PAYMENT;
        assertTrue(offered);
        permits.setItemType(0, ActionItem.ActionType.REGISTER_RELATED_PAYMENT);
        shadowOf(Looper.getMainLooper()).idle();
        android.content.Intent pay = shadowOf(visit).getNextStartedActivity();
        assertEquals(com.sg.norsalor.ui.payment.ReturnInvoicePaymentActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(editor.getDocument().getId(), ((app.model2.ReturnInvoiceData) pay.getSerializableExtra("RETURN_INVOICE_DATA")).getId());
        // (found by its link to the permit: stored again with the send's prices, its local id is no longer the permit's)
        try (Cursor permit = db.query("select _id from TBL_DM_RETURN_PERMIT")) {
            permit.moveToFirst();
            assertTrue(permit.getLong(0) != editor.getDocument().getId());
        }
        // drawn at a phone's size: its title, and each value of its header by its label
        String size = org.robolectric.RuntimeEnvironment.getQualifiers();
        org.robolectric.RuntimeEnvironment.setQualifiers("w360dp-h640dp");
        com.sg.norsalor.ui.payment.ReturnInvoicePaymentActivity payment = Robolectric.buildActivity(
                com.sg.norsalor.ui.payment.ReturnInvoicePaymentActivity.class, pay).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        testing.PhoneScreen.layOut(payment);
        assertEquals(360, payment.getResources().getConfiguration().screenWidthDp);
        android.widget.TextView title = payment.findViewById(R.id.toolbar).findViewById(R.id.tvTitle);
        assertEquals("Return invoice payment", title.getText().toString());
        assertTrue(testing.PhoneScreen.shown(title));
        StringBuilder header = new StringBuilder();
        for (int id : new int[]{R.id.invoiceAmount, R.id.invoicedLabel, R.id.invoiceNumberValue, R.id.saleDateValue, R.id.invoiceDescLabel, R.id.totalBalance}) {
            assertTrue(testing.PhoneScreen.shown(payment.findViewById(id)));
            header.append(testing.PhoneScreen.label(payment.findViewById(id))).append(": ").append(((android.widget.TextView) payment.findViewById(id)).getText()).append('\n');
        }
        assertTrue(header.toString(), header.toString().startsWith("Return invoice total: 50,000\nPaid: 0\nInvoice number: ")
                && header.toString().contains("\nRemaining: 50,000\n"));
        org.robolectric.RuntimeEnvironment.setQualifiers(size);

        // paid in cash: the list's done button (shown at a phone's size, 320x1200 px) opens the cash dialog with what is owed; confirmed, the payment is saved as paid
        android.view.View decor = payment.getWindow().getDecorView();
        decor.measure(android.view.View.MeasureSpec.makeMeasureSpec(320, android.view.View.MeasureSpec.EXACTLY), android.view.View.MeasureSpec.makeMeasureSpec(1200, android.view.View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 320, 1200);
        assertTrue(payment.findViewById(R.id.done_button).getHeight() > 0);
        payment.findViewById(R.id.done_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Fragment cash = null;
        for (android.app.Fragment f : payment.getFragmentManager().getFragments())
            if (f instanceof com.sg.norsalor.ui.payment.PaymentCashItemDialog) cash = f;
        cash.getView().findViewById(R.id.confirm_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(payment.isFinishing());
        try (Cursor paid = db.query("select pi.AMOUNT, ri.NET_PRICE, s.CODE from TBL_DM_PAYMENT p join TBL_DM_RETURN_INVOICE ri"
                + " on ri._id = p.FK_RTN_INVOICE join TBL_DM_PAYMENT_ITEM pi on pi.FK_PAYMENT = p._id join TBL_GN_LOOKUP s on s._id = p.FK_LKP_STATUS")) {
            assertEquals(1, paid.getCount());
            paid.moveToFirst();
            assertEquals(50000.0, paid.getDouble(1), 0.001);
            assertEquals(50000.0, Double.parseDouble(paid.getString(0)), 0.001);
            assertEquals("1", paid.getString(2));
        }
        // and sent as it is finished: the server holds it for the return invoice
        LoggedIn.waitFor(() -> !server.received("submitPayment").isEmpty());
        JsonObject heldPayment = server.received("submitPayment").get(0).getAsJsonObject();
        assertEquals(101L, heldPayment.get("customerId").getAsLong());
        assertEquals(1, heldPayment.get("type").getAsInt());
        assertEquals(LoggedIn.today(), LoggedIn.day(heldPayment.get("operationDate")));
        String sent = "select 1 from TBL_DM_PAYMENT p join TBL_GN_LOOKUP k on k._id = p.FK_LKP_SENDING_STATUS where k.CODE = '2'";
        LoggedIn.waitFor(() -> { try (Cursor c = db.query(sent)) { return c.getCount() > 0; } });

        // the payment items list (no opener in the first commit: its Intent) shows it; its row opens the details, whose row opens the payment
        com.sg.norsalor.ui.payment.PaymentItemListActivity list = Robolectric.buildActivity(
                com.sg.norsalor.ui.payment.PaymentItemListActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 1000);
        assertEquals(LoggedIn.today(), ((android.widget.TextView) rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.layout_header_date)).getText().toString());
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        // the details drawn at a phone's size: the payment's row is drawn, with the payment's day
        org.robolectric.RuntimeEnvironment.setQualifiers("w360dp-h640dp");
        com.sg.norsalor.ui.payment.DetailedPaymentItemListActivity details = Robolectric.buildActivity(
                com.sg.norsalor.ui.payment.DetailedPaymentItemListActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        testing.PhoneScreen.layOut(details);
        android.widget.ListView shownRows = details.findViewById(R.id.detailed_payment_item_list_list);
        // the list has a size inside the window, and its row (the payment) is inside it, as tall as what it shows
        assertTrue(testing.PhoneScreen.shown(shownRows));
        assertEquals(1, shownRows.getCount());
        android.view.View row = shownRows.getChildAt(0);
        assertTrue(testing.PhoneScreen.shown(row) && row.getBottom() <= shownRows.getHeight());
        // showing what its adapter binds for a cash item: the return invoice's number, the tour, the due day, the amount and invoice, its place
        assertTrue(wrapsWhatItShows(row, java.util.Arrays.asList(R.id.pay_detail, R.id.payer_name_info, R.id.id_card_due_date,
                R.id.pa_tru_01, R.id.pa_tru_01_result, R.id.docCount)));
        assertEquals(LoggedIn.today(), ((android.widget.TextView) row.findViewById(R.id.id_card_due_date)).getText().toString());
        // its header tells the visit's tour by its name (its code) and the day it started
        String tour = ((android.widget.TextView) row.findViewById(R.id.payer_name_info)).getText().toString();
        try (Cursor started = db.query("select CODE, START_DATE from TBL_DM_TOUR")) {
            started.moveToFirst();
            assertTrue(tour, tour.startsWith("Tour T-501, started " + DateTimeUtils.formatDate(new java.util.Date(started.getLong(1))) + " ")
                    && started.getString(0).equals("T-501"));
        }
        org.robolectric.RuntimeEnvironment.setQualifiers(size);
        assertEquals("1", ((android.widget.TextView) details.findViewById(R.id.detailed_payment_item_list_total_bills)).getText().toString());
        assertEquals("50,000", ((android.widget.TextView) details.findViewById(R.id.detailed_payment_item_list_total_amount)).getText().toString());
        ((android.widget.ListView) details.findViewById(R.id.detailed_payment_item_list_list)).performItemClick(null, 0, 0);
        pay = shadowOf(details).getNextStartedActivity();
        assertEquals(editor.getDocument().getId(), ((app.model2.ReturnInvoiceData) pay.getSerializableExtra("RETURN_INVOICE_DATA")).getId());

        // the sent payment's delete (the permit's action, confirmed twice) goes to the server, which drops it; so does the device
        permits.setItemType(0, ActionItem.ActionType.DELETE_RELATED_PAYMENT);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        LoggedIn.waitFor(() -> { try (Cursor c = db.query("select 1 from TBL_DM_PAYMENT")) { return c.getCount() == 0; } });
        assertEquals(1, server.received("deletePayment").size());
        assertTrue(server.received("submitPayment").isEmpty());
        try (Cursor c = db.query("select 1 from TBL_DM_PAYMENT")) {
            assertEquals(0, c.getCount());
        }
    }

    /** Each text shown is one of the bound ones, and each group is as tall as what it shows. */
    private static boolean wrapsWhatItShows(android.view.View view, java.util.List<Integer> bound) {
        if (view instanceof android.widget.TextView) return bound.contains(view.getId());
        android.view.ViewGroup group = (android.view.ViewGroup) view;
        int bottom = 0;
        for (int i = 0; i < group.getChildCount(); i++) {
            android.view.View child = group.getChildAt(i);
            if (child.getVisibility() == android.view.View.GONE) continue;
            if (!wrapsWhatItShows(child, bound)) return false;
            bottom = Math.max(bottom, child.getBottom());
        }
        return bottom > 0 && group.getHeight() == bottom;
    }

    @Test
    public void aPermitsSentReturnInvoiceMarksItAndReopensShownNotSentAgain() throws Exception {
        TourDocumentAdapter permits = returnPage();
        ReturnInvoiceActivity editor = returnInvoiceFromRow(permits);
        shadowOf(editor).clickMenuItem(R.id.send);
        LoggedIn.waitFor(() -> !server.received("placeReturnInvoice").isEmpty());
        LoggedIn.answer(app.getString(2131886445), AlertDialog.BUTTON_NEGATIVE); // calculated too? no
        SupportSQLiteDatabase db = ((MyApp) app).getDatabase().getOpenHelper().getReadableDatabase();
        LoggedIn.waitFor(() -> { try (Cursor c = db.query("select 1 from TBL_DM_RETURN_INVOICE where NET_PRICE = 50000")) { return c.getCount() > 0; } });

        // the permit is marked as returned (its invoice sent)
        assertEquals("2", permitStatus());
        // the visit opened again: its row's Detail opens the sent invoice, only shown: no Save, no Send; the server
        // holds the one invoice
        permits = permitsOfTheVisit();
        permits.setItemType(0, ActionItem.ActionType.DETAIL);
        shadowOf(Looper.getMainLooper()).idle();
        android.content.Intent open = shadowOf(visit).getNextStartedActivity();
        assertEquals(-1L, open.getLongExtra("RETURN_PERMIT_ID", -1L));
        ReturnInvoiceActivity shown = Robolectric.buildActivity(ReturnInvoiceActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shown.getDocument().getDrataNoItems().size());
        assertEquals(null, shadowOf(shown).getOptionsMenu().findItem(R.id.send));
        assertEquals(null, shadowOf(shown).getOptionsMenu().findItem(R.id.action_save));
        assertEquals(1, server.received("placeReturnInvoice").size());
    }

    @Test
    public void aCalculatedReturnInvoicesSentCashPaymentStays() throws Exception {
        TourDocumentAdapter permits = returnPage();
        ReturnInvoiceActivity editor = returnInvoiceFromRow(permits);
        shadowOf(editor).clickMenuItem(R.id.send);
        LoggedIn.waitFor(() -> !server.received("placeReturnInvoice").isEmpty());
        // calculated too: yes (its answer, storing the invoice again, comes while the payment goes)
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs())
            if (d instanceof AlertDialog && d.isShowing() && String.valueOf(shadowOf((AlertDialog) d).getMessage()).equals(app.getString(2131886445)))
                ((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // paid in cash from the permit's action, confirmed and sent
        permits.setItemType(0, ActionItem.ActionType.REGISTER_RELATED_PAYMENT);
        shadowOf(Looper.getMainLooper()).idle();
        com.sg.norsalor.ui.payment.ReturnInvoicePaymentActivity payment = Robolectric.buildActivity(
                com.sg.norsalor.ui.payment.ReturnInvoicePaymentActivity.class, shadowOf(visit).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        payment.findViewById(R.id.done_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (android.app.Fragment f : payment.getFragmentManager().getFragments())
            if (f instanceof com.sg.norsalor.ui.payment.PaymentCashItemDialog) f.getView().findViewById(R.id.confirm_button).performClick();
        SupportSQLiteDatabase db = ((MyApp) app).getDatabase().getOpenHelper().getReadableDatabase();
        String sent = "select 1 from TBL_DM_PAYMENT p join TBL_DM_PAYMENT_ITEM i on i.FK_PAYMENT = p._id"
                + " join TBL_DM_RETURN_INVOICE ri on ri._id = p.FK_RTN_INVOICE join TBL_GN_LOOKUP k on k._id = p.FK_LKP_SENDING_STATUS where k.CODE = '2'";
        LoggedIn.waitFor(() -> !server.received("submitPayment").isEmpty());
        LoggedIn.waitFor(() -> { try (Cursor c = db.query(sent)) { return c.getCount() > 0; } });

        // the sent payment stays, with its item and its invoice, and the permit offers its delete
        try (Cursor c = db.query(sent)) {
            assertEquals(1, c.getCount());
        }
        boolean offered = false;
        for (ActionItem action : permits.getItems(0))
            offered |= action.getType() == ActionItem.ActionType.DELETE_RELATED_PAYMENT;
        assertTrue(offered);
    }
}
