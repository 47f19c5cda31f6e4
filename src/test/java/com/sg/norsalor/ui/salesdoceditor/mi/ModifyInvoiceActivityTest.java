package com.sg.norsalor.ui.salesdoceditor.mi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.google.android.material.textfield.TextInputLayout;

import com.sg.norsalor.R;
import com.sg.norsalor.ui.print.layout.PrintTorroFenActivity;
import com.sg.norsalor.common.MyApp;
import com.sg.norsalor.ui.customeraccountinfo.CustomerAccountActivity;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.action.ActionItem;
import app.model2.SelectedSaleDocument;
import app.sales.ServiceLocator;
import app.selection.SelectableList;
import stubs.server.CompanyServer;
import testing.NetworkPrinter;
import app.printer.PrinterType;
import app.util.SessionManager;
import testing.LatestInvoices;
import testing.LoggedIn;
import testing.ProcessState;

/**
 * A modified invoice (TorroFen) from the customer's latest invoices: the row of an invoice whose
 * modification is stored opens ModifyInvoiceActivity with the invoice's line, only shown, and printed; the edit action's
 * invoice, changed, is stored and sent, once.
 */
@RunWith(RobolectricTestRunner.class)
public class ModifyInvoiceActivityTest {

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
    public void aModifiedInvoiceOpensFromTheLatestInvoicesIsShownAndPrinted() throws Exception {
        CustomerAccountActivity account = LatestInvoices.open(server);
        RecyclerView invoices = account.findViewById(R.id.receiptlist_recyclerView);

        // INV-7001 was modified on this device before (in sales area 1): the editor's store keeps its modification number
        SelectedSaleDocument invoice = (SelectedSaleDocument) ServiceLocator.getDrataNoLookup()
                .findDrataNoWithItems(idOf("TBL_DM_LATEST_INVOICES_INFO", 7001), true);
        invoice.setRank(1);
        invoice.setSalesArea(ServiceLocator.getDrataNoLookup().findPaymentById(1L));
        ServiceLocator.getDrataNoLookup().saveModifiedSaleDoc(invoice);

        ((SelectableList) invoices.getAdapter()).setItemType(0, ActionItem.ActionType.DETAIL);
        Intent opened = shadowOf(account).getNextStartedActivity();
        assertEquals(ModifyInvoiceActivity.class.getName(), opened.getComponent().getClassName());
        ModifyInvoiceActivity editor = Robolectric.buildActivity(ModifyInvoiceActivity.class, opened).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView lines = editor.findViewById(R.id.drata_no_items_list);
        assertEquals(1, lines.getAdapter().getItemCount());

        // its modification number is the server's (a receive keeps it only while the server's reference matches): only shown
        android.view.Menu options = shadowOf(editor).getOptionsMenu();
        assertEquals(null, options.findItem(R.id.action_save));
        assertEquals(null, options.findItem(R.id.send));

        // the editor's print menu opens the modified invoice's print preview (TorroFenConfig.openItemSelection): its line, printed
        SessionManager.getInstance().getCurrentUser().setPrinterType(PrinterType.PRINTER_TYPE_P1000.getId());
        try (NetworkPrinter printer = new NetworkPrinter(app)) {
            shadowOf(editor).clickMenuItem(R.id.print);
            PrintTorroFenActivity print = Robolectric.buildActivity(PrintTorroFenActivity.class, shadowOf(editor).getNextStartedActivity()).setup().get();
            assertEquals(1, ((android.widget.ListView) print.findViewById(R.id.detailsListView)).getAdapter().getCount());
            printer.printsPreview(print);
        }
    }

    /** The first modification: the edit action of a latest invoice the server issued loads it into the editor; a fee changed, it is stored and sent. */
    @Test
    public void aServerIssuedLatestInvoiceEditedChangesAFeeIsStoredAndSent() throws Exception {
        ModifyInvoiceActivity editor = editedFromTheAccount();
        RecyclerView lines = editor.findViewById(R.id.drata_no_items_list);
        assertEquals(1, lines.getAdapter().getItemCount());

        // its line's fee changed twice in the change-fee dialog (which stores the modification), each change calculated
        // by the server (confirmed): the line shows the new amounts (30,000 x 4, then 26,000 x 4); then sent
        feeCalculated(editor, lines, "30000", 120000);
        feeCalculated(editor, lines, "26000", 104000);
        shadowOf(editor).clickMenuItem(R.id.send);
        LoggedIn.waitFor(() -> !server.received("placeTorroFen").isEmpty());
        try (Cursor line = ((MyApp) app).getDatabase().getOpenHelper().getReadableDatabase()
                .query("select FEE from TBL_DM_INVOICES_ITEM where SRV_PK = ?", new Object[] {70011L})) {
            line.moveToFirst();
            assertEquals(26000.0, line.getDouble(0), 0.001);
        }
        // sent with the typed unit fee and its line's total (26,000 x 4)
        JsonObject held = server.received("placeTorroFen").get(0).getAsJsonObject();
        assertEquals(101L, held.get("customerId").getAsLong());
        JsonObject sent = held.getAsJsonArray("items").get(0).getAsJsonObject();
        assertEquals(70011L, sent.get("id").getAsLong());
        assertEquals(26000.0, sent.get("fee").getAsDouble(), 0.001);
        assertEquals(104000.0, held.get("price").getAsDouble(), 0.001);
    }

    /** After the send's answer the modification is only shown; a Send asked for anyway places nothing. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
    public void aSentModificationIsNotSentAgain() throws Exception {
        ModifyInvoiceActivity editor = editedFromTheAccount();
        changeTheFeeAndSend(editor, editor.findViewById(R.id.drata_no_items_list));
        LoggedIn.answer(editor.getString(R.string.string_7f12016d), android.content.DialogInterface.BUTTON_POSITIVE);
        LoggedIn.waitFor(() -> shadowOf(editor).getOptionsMenu().findItem(R.id.send) == null);
        android.view.Menu options = shadowOf(editor).getOptionsMenu();
        assertEquals(null, options.findItem(R.id.action_save));
        assertEquals(null, options.findItem(R.id.send));
        assertEquals(R.id.print, options.getItem(0).getItemId());
        org.junit.Assert.assertFalse(LoggedIn.pleaseWaitShows(editor));
        shadowOf(editor).clickMenuItem(R.id.send);
        LoggedIn.answer(editor.getString(R.string.string_7f12016d), android.content.DialogInterface.BUTTON_POSITIVE);
        LoggedIn.waitFor(() -> server.received("placeTorroFen").size() > 1);
        assertEquals(1, server.received("placeTorroFen").size());
        // the stored modification keeps the invoice's server key and the sent price
        try (Cursor stored = ((MyApp) app).getDatabase().getOpenHelper().getReadableDatabase()
                .query("select _id from TBL_DM_LATEST_INVOICES_INFO where SRV_PK = 7001 and PRICE = 104000")) {
            assertEquals(1, stored.getCount());
        }
    }

    /** The account's latest invoice's edit action: the server's invoice, loaded into the editor with its line. */
    private ModifyInvoiceActivity editedFromTheAccount() throws Exception {
        CustomerAccountActivity account = LatestInvoices.open(server);
        LatestInvoices.edit(account);
        Intent[] opened = new Intent[1];
        LoggedIn.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return (opened[0] = shadowOf(account).getNextStartedActivity()) != null;
        });
        assertEquals(ModifyInvoiceActivity.class.getName(), opened[0].getComponent().getClassName());
        // the account screen's "Please wait..." for the invoice ended with its answer
        org.junit.Assert.assertFalse(LoggedIn.pleaseWaitShows(account));
        ModifyInvoiceActivity editor = Robolectric.buildActivity(ModifyInvoiceActivity.class, opened[0]).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((RecyclerView) editor.findViewById(R.id.drata_no_items_list)).getAdapter().getItemCount());
        return editor;
    }

    private long idOf(String table, long srvPk) {
        try (Cursor row = ((MyApp) app).getDatabase().getOpenHelper().getReadableDatabase()
                .query("select _id from " + table + " where SRV_PK = ?", new Object[] {srvPk})) {
            row.moveToFirst();
            return row.getLong(0);
        }
    }

    /** The editor's first line's fee set to 26000 in the change-fee dialog and the invoice sent, until the server holds it. */
    private void changeTheFeeAndSend(ModifyInvoiceActivity editor, RecyclerView lines) throws Exception {
        changeTheFee(editor, lines, "26000");
        shadowOf(editor).clickMenuItem(R.id.send);
        shadowOf(Looper.getMainLooper()).idle();
        LoggedIn.waitFor(() -> !server.received("placeTorroFen").isEmpty());
    }

    /** The first line's fee changed, the server's calculation confirmed: its row shows the priced amount. */
    private void feeCalculated(ModifyInvoiceActivity editor, RecyclerView lines, String fee, double amount) throws Exception {
        changeTheFee(editor, lines, fee);
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        java.util.function.DoubleSupplier shown = () -> {
            lines.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            lines.layout(0, 0, 1080, 1920);
            return Double.parseDouble(((android.widget.TextView) lines.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tax_text)).getText().toString());
        };
        LoggedIn.waitFor(() -> shown.getAsDouble() == amount);
        assertEquals(amount, shown.getAsDouble(), 0.001);
    }

    private void changeTheFee(ModifyInvoiceActivity editor, RecyclerView lines, String fee) throws Exception {
        ((SelectableList) lines.getAdapter()).setItemType(0, ActionItem.ActionType.CHANGE_ITEM_FEE);
        shadowOf(Looper.getMainLooper()).idle();
        View dialog = editor.getSupportFragmentManager().findFragmentByTag("DrataNoItemDialog").getView();
        ((TextInputLayout) dialog.findViewById(R.id.retailInputLayout)).getEditText().setText(fee);
        dialog.findViewById(R.id.confirm_button_0809).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // the closed dialog's keyboard task (200 ms after it opened) finds it detached and does nothing
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
    }
}
