package com.sg.norsalor.ui.salesdoceditor.tellaTec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.test.core.app.ApplicationProvider;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sg.norsalor.R;
import com.sg.norsalor.common.MyApp;
import com.sg.norsalor.ui.salesdoceditor.cndi.ColdNonDefinitiveSalesInvoiceActivity;
import com.sg.norsalor.ui.tour.touritem.TourDocumentAdapter;
import com.sg.norsalor.ui.tour.touritem.TourItemAdapter;
import com.sg.norsalor.ui.tour.touritem.TourItemListFragment;
import com.sg.norsalor.ui.tour.touritem.TourItemOperationActivity;
import com.sg.norsalor.ui.tour.touritem.TourItemReturnFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import app.action.ActionItem;
import app.model2.ColdDefinitiveInvoiceData;
import app.model2.NonDefinitiveInvoice;
import app.order3.TellaTecData;
import app.returninvoice.EditTextDialog;
import app.sales.ServiceLocator;
import sales.items.SalesItemAdapter;
import stubs.server.CompanyServer;
import testing.LoggedIn;
import testing.ProcessState;
import testing.TourScreen;
import testing.VisitDocument;

/**
 * An order assignment the server made for a visit: received with the tour, listed on the visit's page, viewed from its
 * row's action; delivered from the row's Detail (a cold non-definitive invoice of its lines, sent) in full, or in part
 * with the partial-delivery reason the row then offers; a delivery cancelled from the row.
 */
@RunWith(RobolectricTestRunner.class)
public class TellaTecActivityTest {

    private final Application app = ApplicationProvider.getApplicationContext();
    private CompanyServer server;

    @Before
    public void startServer() throws Exception {
        ProcessState.reset();
        // the seed's tour, its visit carrying an order assignment (server key 821, its line 921: 3 x product 301); its
        // users may deliver order assignments in part and cancel invoices, and give up order and sales assignments and
        // cold definitive invoices (fail action 1) and return permits
        server = VisitDocument.serverWith("saleRequestAssignments", VisitDocument.threeOfProduct301("\"id\": \"821\", \"number\": \"OA-821\", \"account\": {\"id\": 1},")
                        .replace("\"productId\": 301", "\"id\": 921, \"productId\": 301")
                        .replace("\"price\": \"0\", \"netPrice\": \"0\"", "\"price\": \"75000\", \"netPrice\": \"75000\""),
                "CanPartiallyDeliverSaleRequestAssignment", "CanCancelInvoice", "CanCancelSaleRequestAssignment",
                "CanCancelColdDefInvoiceAndCancelOrder", "CanCancelSalesAssignment", "CanCancelPelriVo");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
    public void theVisitsOrderAssignmentOpensFromItsRowsViewAction() throws Exception {
        TourItemListFragment page = VisitDocument.visitPage(server, app);
        RecyclerView list = page.getView().findViewById(R.id.tour_item_list);
        TourItemAdapter rows = (TourItemAdapter) list.getAdapter();
        // its row on the documents page (the last), at a phone's size, shows the assignment's total
        androidx.viewpager.widget.ViewPager pages = page.getActivity().findViewById(R.id.viewPager);
        pages.setCurrentItem(pages.getAdapter().getCount() - 1, false);
        testing.PhoneScreen.layOut(page.getActivity());
        android.view.View total = list.getChildAt(0).findViewById(2131363184);
        assertTrue(testing.PhoneScreen.shown(total));
        assertEquals("75,000", testing.PhoneScreen.words(total));
        boolean offered = false;
        for (ActionItem action : rows.getItems(0)) offered |= action.getType() == ActionItem.ActionType.VIEW_ORDER_ASSIGNMENT;
        assertTrue(offered);

        rows.setItemType(0, ActionItem.ActionType.VIEW_ORDER_ASSIGNMENT); // the row's button
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(page.getActivity()).getNextStartedActivity();
        TellaTecActivity editor = VisitDocument.editor(TellaTecActivity.class, started); // the assignment's line of 3
        assertEquals("OA-821", ((app.order3.TellaTecData) editor.getDocument()).getNumber());
    }

    @Test
    public void theOrderAssignmentsDescriptionCanBeTypedWhileItIsEdited() throws Exception {
        TourItemAdapter rows = visitRows();
        rows.setItemType(0, ActionItem.ActionType.VIEW_ORDER_ASSIGNMENT);
        shadowOf(Looper.getMainLooper()).idle();
        TellaTecActivity editor = VisitDocument.editor(TellaTecActivity.class, shadowOf(visit).getNextStartedActivity());
        assertFalse(editor.isReadOnly());
        assertTrue(editor.findViewById(R.id.sales_document_header_description).isEnabled());
    }

    @Test
    public void theVisitsOrderAssignmentIsDeliveredInFullFromItsRow() throws Exception {
        TourItemAdapter rows = visitRows();
        deliverInFull(rows);

        // the invoice names the assignment and its line by the server's keys (not their row ids); sent with all of it,
        // the assignment's status is 2 (delivered)
        TellaTecData assignment = (TellaTecData) ServiceLocator.getTellaTecService().findClientForUpdate(rows.getItem(0).getId(), true, false);
        JsonObject placed = server.received("placeColdNonDefinitiveInvoice").get(0).getAsJsonObject();
        assertEquals(821L, placed.get("saleRequestAssignmentId").getAsLong());
        assertEquals(921L, placed.getAsJsonArray("items").get(0).getAsJsonObject().get("saleRequestAssignmentItemId").getAsLong());
        assertEquals("2", status(assignment));
        // stored as the server took it: sent (sending state 2), under the server's key
        NonDefinitiveInvoice stored = ServiceLocator.getCustomerService().findInvoiceByOrderAssignment(assignment.getId(), false, false);
        assertEquals("2", stored.getStatus().getSortKey());
        assertEquals(placed.get("id").getAsLong(), (long) stored.getSrvPk());
    }

    @Test
    public void theVisitsOrderAssignmentIsDeliveredInPartWithItsPartialDeliveryReason() throws Exception {
        // distributor1 may deliver order assignments in part; the company's reasons for deliveries (activity type 4),
        // this one under server key 8 (its row is the second)
        server.held("unexecutedActivityReasons").getAsJsonArray().add(JsonParser.parseString(
                "{\"id\": 8, \"reason\": \"Short of stock\", \"activityType\": 4, \"locationMet\": true, \"visitingDone\": false}"));
        TourItemAdapter rows = visitRows();
        TellaTecData assignment = (TellaTecData) rows.getItem(0);

        // the row's Detail: the invoice of the assignment's line of 3, saved (a new one offers no line actions) and priced
        ColdNonDefinitiveSalesInvoiceActivity editor = editorFromRow(rows);
        shadowOf(editor).clickMenuItem(R.id.action_save);
        waitPriced();

        // reopened from the row, its line edited to 2 and sent
        editor = editorFromRow(rows);
        ((SalesItemAdapter) ((RecyclerView) editor.findViewById(R.id.drata_no_items_list)).getAdapter())
                .setItemType(0, ActionItem.ActionType.EDIT_SALES_DOC_ITEM);
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment line = (DialogFragment) editor.getSupportFragmentManager().findFragmentByTag("DrataNoItemDialog");
        ((TextInputLayout) line.getView().findViewById(R.id.quantityLayout)).getEditText().setText("2");
        line.getView().findViewById(R.id.save_and_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(editor).clickMenuItem(R.id.send);
        LoggedIn.waitFor(() -> !server.received("placeColdNonDefinitiveInvoice").isEmpty() && "5".equals(status(assignment)));
        JsonObject placed = server.received("placeColdNonDefinitiveInvoice").get(0).getAsJsonObject();
        assertEquals(2.0, placed.getAsJsonArray("items").get(0).getAsJsonObject().get("quantity").getAsDouble(), 0.001);
        assertEquals(821L, placed.get("saleRequestAssignmentId").getAsLong()); // by the server's keys, as delivered in full
        assertEquals(921L, placed.getAsJsonArray("items").get(0).getAsJsonObject().get("saleRequestAssignmentItemId").getAsLong());
        assertEquals("5", status(assignment)); // delivered in part

        // the row offers the partial-delivery reason: its dialog's reason, saved; then from the row's edit, sent
        rows.refresh();
        assertTrue(offers(rows, ActionItem.ActionType.ADD_PARTIAL_DELIVERY_REASON));
        rows.setItemType(0, ActionItem.ActionType.ADD_PARTIAL_DELIVERY_REASON);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog reasons = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Short of stock", ((Spinner) reasons.findViewById(R.id.sp_partner)).getSelectedItem());
        reasons.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        LoggedIn.waitFor(() -> {
            rows.refresh();
            return offers(rows, ActionItem.ActionType.EDIT_PARTIAL_DELIVERY_REASON);
        });
        rows.setItemType(0, ActionItem.ActionType.EDIT_PARTIAL_DELIVERY_REASON);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        LoggedIn.waitFor(() -> !server.received("submitUnexecutedReason").isEmpty());
        JsonObject reason = server.received("submitUnexecutedReason").get(0).getAsJsonObject();
        assertEquals("12", reason.get("type").getAsString()); // of the order assignment
        assertEquals("601", reason.get("tourItemId").getAsString());
        assertEquals(821L, reason.get("docId").getAsLong()); // the assignment and the reason by the server's keys
        assertEquals(8L, reason.get("reasonId").getAsLong());
        assertEquals("5", status(assignment)); // the reason keeps the delivery as it is
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
    public void theSecondLineOfADeliveryIsEditedToANewQuantityAndSentAndStoredAtItsUnitFee() throws Exception {
        // the assignment as the server priced it: 6 x juice at 60,000 (its line 922), then 8 x water at 25,000 (921)
        server.held("tour").getAsJsonObject().getAsJsonArray("items").get(0).getAsJsonObject().add("saleRequestAssignments",
                JsonParser.parseString(VisitDocument.threeOfProduct301("\"id\": \"821\", \"number\": \"OA-821\", \"account\": {\"id\": 1},")
                        .replace("{\"productId\": 301, \"unitId\": 1, \"quantity\": \"3\", \"type\": 1, \"index\": 1}",
                                "{\"id\": 922, \"productId\": 302, \"unitId\": 1, \"quantity\": \"6\", \"fee\": \"60000\", \"price\": \"360000\", \"netPrice\": \"360000\", \"type\": 1, \"index\": 1},"
                                + " {\"id\": 921, \"productId\": 301, \"unitId\": 1, \"quantity\": \"8\", \"fee\": \"25000\", \"price\": \"200000\", \"netPrice\": \"200000\", \"type\": 1, \"index\": 2}")));
        TourItemAdapter rows = visitRows();
        TellaTecData assignment = (TellaTecData) rows.getItem(0);
        // the row's Detail: the invoice of the two lines, saved and priced (a new one offers no line actions)
        shadowOf(twoLineEditor(rows)).clickMenuItem(R.id.action_save);
        LoggedIn.waitFor(() -> stored(assignment) != null && Boolean.TRUE.equals(stored(assignment).getCalculated()));

        // reopened: Edit on the second row edits the water; to 2, its row shows it at its unit fee
        ColdNonDefinitiveSalesInvoiceActivity editor = twoLineEditor(rows);
        assertEquals(java.util.List.of("1 60000 360000", "2 25000 200000"), shownLines(editor));
        ((SalesItemAdapter) ((RecyclerView) editor.findViewById(R.id.drata_no_items_list)).getAdapter())
                .setItemType(1, ActionItem.ActionType.EDIT_SALES_DOC_ITEM);
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment line = (DialogFragment) editor.getSupportFragmentManager().findFragmentByTag("DrataNoItemDialog");
        assertEquals("Mineral water 1.5l", ((TextView) line.getView().findViewById(R.id.product_name)).getText().toString());
        ((TextInputLayout) line.getView().findViewById(R.id.quantityLayout)).getEditText().setText("2");
        line.getView().findViewById(R.id.confirm_sales_doc_item).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(java.util.List.of("1 60000 360000", "2 25000 50000"), shownLines(editor));

        // sent: the water at 2 x 25,000, the invoice at 410,000
        shadowOf(editor).clickMenuItem(R.id.send);
        LoggedIn.waitFor(() -> !server.received("placeColdNonDefinitiveInvoice").isEmpty());
        JsonObject placed = server.received("placeColdNonDefinitiveInvoice").get(0).getAsJsonObject();
        JsonObject water = placed.getAsJsonArray("items").get(1).getAsJsonObject();
        assertEquals(921L, water.get("saleRequestAssignmentItemId").getAsLong());
        assertEquals(2.0, water.get("quantity").getAsDouble(), 0.001);
        assertEquals(25000.0, water.get("fee").getAsDouble(), 0.001);
        assertEquals(50000.0, water.get("price").getAsDouble(), 0.001);
        assertEquals(410000.0, placed.get("price").getAsDouble(), 0.001);

        // stored so: reopened, each line shows its unit fee
        LoggedIn.waitFor(() -> stored(assignment).getSrvPk() != null);
        assertEquals(410000.0, stored(assignment).getPrice(), 0.001);
        assertEquals(java.util.List.of("1 60000 360000", "2 25000 50000"), shownLines(twoLineEditor(rows)));
    }

    /** The delivery stored for the assignment. */
    private static NonDefinitiveInvoice stored(TellaTecData assignment) {
        return ServiceLocator.getCustomerService().findInvoiceByOrderAssignment(assignment.getId(), false, false);
    }

    /** Each line row of the editor drawn at the phone's size: its row number, unit fee and total, each shown in the window. */
    private static java.util.List<String> shownLines(ColdNonDefinitiveSalesInvoiceActivity editor) {
        testing.PhoneScreen.layOut(editor);
        RecyclerView list = editor.findViewById(R.id.drata_no_items_list);
        java.util.List<String> lines = new java.util.ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            StringBuilder line = new StringBuilder();
            for (int id : new int[] {R.id.id_text, R.id.margin_text, R.id.tax_text}) {
                TextView text = list.getChildAt(i).findViewById(id);
                assertTrue(text.getResources().getResourceEntryName(id), testing.PhoneScreen.shown(text));
                line.append(line.length() > 0 ? " " : "").append(text.getText().toString().replaceAll("\\.0*$", ""));
            }
            lines.add(line.toString());
        }
        return lines;
    }

    /** The row's Detail: the cold non-definitive invoice of the assignment's two lines (new, or the one made before). */
    private ColdNonDefinitiveSalesInvoiceActivity twoLineEditor(TourItemAdapter rows) {
        rows.setItemType(0, ActionItem.ActionType.DETAIL);
        shadowOf(Looper.getMainLooper()).idle();
        ColdNonDefinitiveSalesInvoiceActivity editor = org.robolectric.Robolectric.buildActivity(
                ColdNonDefinitiveSalesInvoiceActivity.class, shadowOf(visit).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, editor.getDocument().getDrataNoItems().size());
        return editor;
    }

    @Test
    public void theEditorsDeleteAndRevokeActOnASavedAndASentOrderAssignment() throws Exception {
        TourItemAdapter rows = visitRows();
        TellaTecData assignment = (TellaTecData) rows.getItem(0);

        // Save alone: the invoice is priced by the server and stays saved (4), as does its assignment; nothing is placed
        shadowOf(editorFromRow(rows)).clickMenuItem(R.id.action_save);
        waitPriced();
        assertEquals("4", status(assignment));
        assertTrue(server.received("placeColdNonDefinitiveInvoice").isEmpty());

        // reopened, its Delete removes the saved invoice here; the assignment is open again
        ColdNonDefinitiveSalesInvoiceActivity editor = editorFromRow(rows);
        shadowOf(editor).clickMenuItem(R.id.action_delete_document);
        shadowOf(Looper.getMainLooper()).idle();
        LoggedIn.answer("Delete this document?", AlertDialog.BUTTON_POSITIVE);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ServiceLocator.getCustomerService().findInvoiceByOrderAssignment(assignment.getId(), false, false));
        assertEquals("1", status(assignment));

        // delivered, it reopens shown (no Save, no Send); its Revoke cancels it at the server with the reason typed
        deliverInFull(rows);
        String invoice = server.received("placeColdNonDefinitiveInvoice").get(0).getAsJsonObject().get("clientId").getAsString();
        editor = editorFromRow(rows);
        assertNull(shadowOf(editor).getOptionsMenu().findItem(R.id.action_save));
        assertNull(shadowOf(editor).getOptionsMenu().findItem(R.id.send));
        shadowOf(editor).clickMenuItem(R.id.action_revoke_document);
        shadowOf(Looper.getMainLooper()).idle();
        EditTextDialog why = (EditTextDialog) editor.getSupportFragmentManager().getFragments().get(editor.getSupportFragmentManager().getFragments().size() - 1);
        ((TextView) why.getDialog().findViewById(R.id.tv_edit_text_dialog_input)).setText("Customer refused");
        why.getDialog().findViewById(R.id.positive_button).performClick();
        LoggedIn.waitFor(() -> !server.received("cancelInvoice").isEmpty() && "1".equals(status(assignment)));
        assertEquals(invoice, server.received("cancelInvoice").get(0).getAsJsonObject().get("id").getAsString());
        assertEquals("1", status(assignment));

        // delivered again, its Delete deletes it at the server
        deliverInFull(rows);
        invoice = server.received("placeColdNonDefinitiveInvoice").get(0).getAsJsonObject().get("clientId").getAsString();
        shadowOf(editorFromRow(rows)).clickMenuItem(R.id.action_delete_document);
        shadowOf(Looper.getMainLooper()).idle();
        LoggedIn.answer("Delete this document at the server?", AlertDialog.BUTTON_POSITIVE);
        LoggedIn.waitFor(() -> !server.received("deleteInvoice").isEmpty());
        assertEquals(invoice, server.received("deleteInvoice").get(0).getAsJsonObject().get("id").getAsString());
        assertEquals("1", status(assignment));
    }

    @Test
    public void theVisitsDeliveryIsCancelledFromItsRow() throws Exception {
        TourItemAdapter rows = visitRows();
        deliverInFull(rows);
        TellaTecData assignment = (TellaTecData) rows.getItem(0);
        String invoice = server.received("placeColdNonDefinitiveInvoice").get(0).getAsJsonObject().get("clientId").getAsString();

        // the delivered assignment's row offers to cancel its invoice; with the reason typed, the cancel goes out
        rows.refresh();
        assertTrue(offers(rows, ActionItem.ActionType.CANCEL_RELATED_CNDI));
        rows.setItemType(0, ActionItem.ActionType.CANCEL_RELATED_CNDI);
        shadowOf(Looper.getMainLooper()).idle();
        EditTextDialog why = null;
        for (Fragment f : visit.getSupportFragmentManager().getFragments())
            if (f instanceof EditTextDialog) why = (EditTextDialog) f;
        ((TextView) why.getDialog().findViewById(R.id.tv_edit_text_dialog_input)).setText("Customer refused");
        why.getDialog().findViewById(R.id.positive_button).performClick();
        LoggedIn.waitFor(() -> !server.received("cancelInvoice").isEmpty() && "1".equals(status(assignment)));

        // the server is told which invoice and why, and drops it; the app removes it and the assignment is open again
        JsonObject cancel = server.received("cancelInvoice").get(0).getAsJsonObject();
        assertEquals(invoice, cancel.get("id").getAsString());
        assertEquals("Customer refused", cancel.get("description").getAsString());
        assertTrue(server.received("placeColdNonDefinitiveInvoice").isEmpty());
        assertNull(ServiceLocator.getCustomerService().findInvoiceByOrderAssignment(assignment.getId(), false, false));
        assertEquals("1", status(assignment));
    }

    @Test
    public void theVisitsInvoiceAndOrderAssignmentEachKeepAndSendTheirOwnNotExecutedReasonTheKeptOnesGoWithTheTour() throws Exception {
        // the visit carries a sales assignment (server key 811) and a return permit (701) too; the company's reason for returns
        JsonObject item = server.held("tour").getAsJsonObject().getAsJsonArray("items").get(0).getAsJsonObject();
        item.add("salesAssignments", JsonParser.parseString(VisitDocument.threeOfProduct301("\"id\": \"811\", \"number\": \"SA-811\", \"account\": {\"id\": 1},")));
        item.addProperty("hasReturn", true);
        testing.ReturnPermit.holdWithTheTour(server);
        server.held("unexecutedActivityReasons").getAsJsonArray().add(JsonParser.parseString(
                "{\"id\": 2, \"reason\": \"Goods sold\", \"activityType\": 5, \"locationMet\": true, \"visitingDone\": false}"));
        TourItemAdapter rows = invoiceAndAssignmentRows();

        // the invoice's reason goes as a cold definitive invoice's (type 6), naming it by its server key
        notExecuted(rows, rowOf(rows, ColdDefinitiveInvoiceData.class), AlertDialog.BUTTON_NEUTRAL); // save and send
        JsonObject reason = sentReason(0);
        assertEquals("6", reason.get("type").getAsString());
        assertEquals(801L, reason.get("docId").getAsLong());
        // then the assignment's is kept for the assignment, not taken for the invoice's, and goes as its own
        notExecuted(rows, rowOf(rows, TellaTecData.class), AlertDialog.BUTTON_NEUTRAL);
        reason = sentReason(1);
        assertEquals("12", reason.get("type").getAsString());
        assertEquals(821L, reason.get("docId").getAsLong());
        assertEquals(8L, reason.get("reasonId").getAsLong());

        // the sales assignment's and the permit's reasons, kept (Apply), go with the tour once each; those sent, not again
        notExecuted(rows, rowOf(rows, app.model2.SalesAssignment.class), AlertDialog.BUTTON_POSITIVE);
        TourDocumentAdapter permits = null;
        for (Fragment f : visit.getSupportFragmentManager().getFragments())
            if (f instanceof TourItemReturnFragment) permits = (TourDocumentAdapter) ((RecyclerView) f.getView().findViewById(R.id.recycler_view)).getAdapter();
        permits.setItemType(0, ActionItem.ActionType.ADD_UNEXECUTED_REASON);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog reasons = ShadowAlertDialog.getLatestAlertDialog();
        ((Spinner) reasons.findViewById(R.id.sp_warehouse)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        reasons.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        java.util.Set<String> sent = new java.util.HashSet<>();
        for (com.google.gson.JsonElement kept : TourScreen.send(tour, server).getAsJsonArray("unexecutedReasons"))
            assertTrue(sent.add(kept.getAsJsonObject().get("type").getAsString() + " " + kept.getAsJsonObject().get("docId").getAsLong()));
        assertEquals(java.util.Set.of("4 811", "8 701"), sent); // the sales assignment's and the permit's, by their server keys
    }

    @Test
    public void theVisitsSalesAssignmentsNotExecutedReasonNamesItByItsServerKey() throws Exception {
        // the visit carries a sales assignment too (server key 811; its row is 1)
        server.held("tour").getAsJsonObject().getAsJsonArray("items").get(0).getAsJsonObject().add("salesAssignments",
                JsonParser.parseString(VisitDocument.threeOfProduct301("\"id\": \"811\", \"number\": \"SA-811\", \"account\": {\"id\": 1},")));
        TourItemAdapter rows = invoiceAndAssignmentRows();

        notExecuted(rows, rowOf(rows, app.model2.SalesAssignment.class), AlertDialog.BUTTON_NEUTRAL); // save and send
        JsonObject reason = sentReason(0);
        assertEquals("4", reason.get("type").getAsString()); // of the sales assignment
        assertEquals(811L, reason.get("docId").getAsLong());
    }

    @Test
    public void theAssignmentsKeptReasonCarriedOutAfterAllLeavesTheInvoicesReason() throws Exception {
        TourItemAdapter rows = invoiceAndAssignmentRows();
        notExecuted(rows, rowOf(rows, ColdDefinitiveInvoiceData.class), AlertDialog.BUTTON_POSITIVE); // saved, not sent
        notExecuted(rows, rowOf(rows, TellaTecData.class), AlertDialog.BUTTON_POSITIVE);
        assertEquals(2, keptReasons("FK_COLD_DEFINITIVE_INVOICE is not null or FK_ORDER_ASSIGNMENT is not null"));

        // the assignment's delete, carried out after all (yes): its reason goes, the invoice's (same row id) stays
        rows.refresh();
        rows.setItemType(rowOf(rows, TellaTecData.class), ActionItem.ActionType.DELETE_UNEXECUTED_REASON);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, keptReasons("FK_ORDER_ASSIGNMENT is not null"));
        assertEquals(1, keptReasons("FK_COLD_DEFINITIVE_INVOICE is not null"));
    }

    /**
     * The visit carries a cold definitive invoice too (server key 801; its row is 1, as the assignment's); the company's
     * reason for deliveries, server key 8: the visit's rows.
     */
    private TourItemAdapter invoiceAndAssignmentRows() throws Exception {
        server.held("tour").getAsJsonObject().getAsJsonArray("items").get(0).getAsJsonObject().add("coldDefinitiveInvoices",
                JsonParser.parseString(VisitDocument.threeOfProduct301("\"id\": \"801\", \"number\": \"CDI-801\",")));
        server.held("unexecutedActivityReasons").getAsJsonArray().add(JsonParser.parseString(
                "{\"id\": 8, \"reason\": \"Short of stock\", \"activityType\": 4, \"locationMet\": true, \"visitingDone\": false}"));
        return visitRows();
    }

    /** The row's "not executed": its dialog's reason with the first fail action, kept with the dialog's button. */
    private void notExecuted(TourItemAdapter rows, int row, int button) {
        assertTrue(offers(rows, row, ActionItem.ActionType.ADD_UNEXECUTED_REASON));
        rows.setItemType(row, ActionItem.ActionType.ADD_UNEXECUTED_REASON);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog reasons = ShadowAlertDialog.getLatestAlertDialog();
        ((Spinner) reasons.findViewById(R.id.sp_warehouse)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        reasons.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The n-th not-executed reason the server got. */
    private JsonObject sentReason(int n) throws Exception {
        LoggedIn.waitFor(() -> server.received("submitUnexecutedReason").size() > n);
        return server.received("submitUnexecutedReason").get(n).getAsJsonObject();
    }

    private int keptReasons(String where) {
        try (android.database.Cursor kept = ((com.sg.norsalor.common.MyApp) app).getDatabase().getOpenHelper().getReadableDatabase()
                .query("select 1 from TBL_DM_TRTM_ACT_UNEXEC_REASON_INF where " + where)) {
            return kept.getCount();
        }
    }

    private static int rowOf(TourItemAdapter rows, Class<?> type) {
        for (int i = 0; ; i++)
            if (type.isInstance(rows.getItem(i))) return i;
    }

    private TourItemOperationActivity visit;
    private com.sg.norsalor.ui.tour.TourActivity tour;
    private com.sg.norsalor.ui.mainmenu.MainMenuActivity menu;

    /** distributor1 receives the tour from the main menu, opens and starts it there and opens the visit from its row: its rows. */
    private TourItemAdapter visitRows() throws Exception {
        tour = TourScreen.startedFromMenu(menu = TourScreen.receiveFromMenu(server, "distributor1"));
        visit = TourScreen.openVisit(tour);
        androidx.viewpager.widget.ViewPager pages = visit.findViewById(R.id.viewPager);
        pages.setCurrentItem(pages.getAdapter().getCount() - 1); // the documents' page, the last (after a return page)
        shadowOf(Looper.getMainLooper()).idle();
        TourItemListFragment page = null;
        for (Fragment f : visit.getSupportFragmentManager().getFragments())
            if (f instanceof TourItemListFragment) page = (TourItemListFragment) f;
        RecyclerView list = page.getView().findViewById(R.id.tour_item_list);
        assertTrue(list.getHeight() > 0 && list.getChildCount() > 0); // the visit's documents are shown
        return (TourItemAdapter) list.getAdapter();
    }

    /** The row's Detail: the cold non-definitive invoice of the assignment's line of 3 (new, or the one made before). */
    private ColdNonDefinitiveSalesInvoiceActivity editorFromRow(TourItemAdapter rows) {
        rows.setItemType(0, ActionItem.ActionType.DETAIL);
        shadowOf(Looper.getMainLooper()).idle();
        return VisitDocument.editor(ColdNonDefinitiveSalesInvoiceActivity.class, shadowOf(visit).getNextStartedActivity());
    }

    /** The row's invoice sent for the server's price (3 x 25,000); waits until the assignment is delivered (status 2). */
    private void deliverInFull(TourItemAdapter rows) throws Exception {
        VisitDocument.sendForPrice(server, editorFromRow(rows), "placeColdNonDefinitiveInvoice");
        TellaTecData assignment = (TellaTecData) rows.getItem(0);
        LoggedIn.waitFor(() -> "2".equals(status(assignment)));
    }

    private static boolean offers(TourItemAdapter rows, ActionItem.ActionType type) {
        return offers(rows, 0, type);
    }

    private static boolean offers(TourItemAdapter rows, int row, ActionItem.ActionType type) {
        for (ActionItem action : rows.getItems(row))
            if (action.getType() == type) return true;
        return false;
    }

    /** Waits until the server's price of the saved invoice (3 x 25,000) is stored. */
    private void waitPriced() throws InterruptedException {
        SupportSQLiteDatabase db = ((MyApp) app).getDatabase().getOpenHelper().getReadableDatabase();
        LoggedIn.waitFor(() -> { try (Cursor c = db.query("select 1 from TBL_DM_COLD_NON_DEFINITIVE_INVOICE where PRICE = 75000")) {
            return c.getCount() > 0; } });
    }

    /** The stored status (its sort key) of the order assignment. */
    private static String status(TellaTecData assignment) {
        try {
            return ((TellaTecData) ServiceLocator.getTellaTecService().findClientForUpdate(assignment.getId(), false, false)).getStatus().getSortKey();
        } catch (com.sg.norsalor.business.exception.BusinessException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
    public void anInvoiceSavedWithItsCalculationIsStoredCalculatedAndUnsentAndTheSoldItemsReportCountsIt() throws Exception {
        TourItemAdapter rows = visitRows();
        TellaTecData assignment = (TellaTecData) rows.getItem(0);

        // Save, the calculation asked for: stored with the server's figures (3 x 25,000), calculated and unsent (1)
        shadowOf(editorFromRow(rows)).clickMenuItem(R.id.action_save);
        waitPriced();
        assertEquals("1", stored(assignment).getStatus().getSortKey());
        assertEquals(Boolean.TRUE, stored(assignment).getCalculated());
        assertEquals("4", status(assignment));

        // the sales invoices' report per product, from the reports menu, counts its water at the server's price
        android.app.Activity report = org.robolectric.Robolectric.buildActivity(com.sg.norsalor.ui.report.dratano.invoice.SalesInvoiceReportPerProductActivity.class,
                testing.ReportsMenu.open(menu, menu.getString(2131889059))).setup().get();
        LoggedIn.waitFor(() -> ((TextView) report.findViewById(R.id.total_amount_value)).getText().length() > 0);
        assertEquals("75,000", ((TextView) report.findViewById(2131363586)).getText().toString());
    }
}
