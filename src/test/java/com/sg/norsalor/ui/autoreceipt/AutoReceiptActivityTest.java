package com.sg.norsalor.ui.autoreceipt;

import static testing.Receive.input;
import static testing.Receive.receive;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.ActionBarContextView;
import androidx.appcompat.widget.ActionMenuView;

import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.textfield.TextInputLayout;
import androidx.test.core.app.ApplicationProvider;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sg.norsalor.R;
import com.sg.norsalor.ui.customerlist.CustomerListActivity;
import com.sg.norsalor.ui.receipt.LatestInvoiceReceiptActivity;
import com.sg.norsalor.ui.receipt.ReceiptChequeItemDialog;
import com.sg.norsalor.ui.settlement.ShowSettlementDialog;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import app.model2.Customer2;
import app.sales.ServiceLocator;
import stubs.server.CompanyServer;
import testing.CashItem;
import testing.LoggedIn;
import testing.ProcessState;
import testing.TourScreen;
import transaction.TransactionManager;

/**
 * The customer's automatic (group) receipt, opened by a collector (collector1, his tour received and started) from the
 * main menu's "Manual receipts" (the customer list, whose pick opens the customer's receipt list): the customer's
 * received latest invoice INV-7001 is listed; picked for the group receipt (long press, the selection's "ok", the
 * settlement shown and confirmed) it opens that invoice's receipt, and the cash item entered there is stored and sent
 * (print: sent, then its print preview opens): the stand-in holds it. Two invoices picked open one receipt for both,
 * whose cheque on the customer's bank account reaches the stand-in by the account's server key; a cheque on a typed
 * account takes the bank picked in its Bank field (tapped, part of the name typed), sent by the bank's server key. A
 * customer off the tour pays the same way, one invoice or two: his receipts reach the stand-in under the tour.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoReceiptActivityTest {

    private final Application app = ApplicationProvider.getApplicationContext();
    private CompanyServer server;
    private com.sg.norsalor.ui.mainmenu.MainMenuActivity menu;

    @Before
    public void logInAndReceive() throws Exception {
        ProcessState.reset();
        // collector1 may register a customer's bank account: a cheque takes a typed account number and its bank
        JsonObject seed = JsonParser.parseString(new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(
                CompanyServer.SEED)), java.nio.charset.StandardCharsets.UTF_8)).getAsJsonObject();
        seed.getAsJsonArray("users").get(1).getAsJsonObject().getAsJsonArray("accessPermissions").add(JsonParser.parseString(
                "{name: 'CanRegisterBankAccountForCustomer', salesOfficeId: 1, value: true}"));
        java.io.File file = java.io.File.createTempFile("seed", ".json");
        file.deleteOnExit();
        java.nio.file.Files.write(file.toPath(), seed.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
        server = CompanyServer.start(file);
        // a second bank, whose server key (7) is not its local row's id
        server.held("banks").getAsJsonArray().add(JsonParser.parseString("{id: 7, name: 'Commerce Bank', code: 'B07'}"));
        // the customer's bank account on the server (its server key 931, not the local row's id)
        server.held("nonParentCustomers").getAsJsonArray().get(0).getAsJsonObject().getAsJsonArray("bankAccounts").add(
                JsonParser.parseString("{id: 931, accountNumber: 'ACC-931', bankId: 1, branchName: 'Park', branchCode: '12'}"));
        // a collector: the basic data and his tour received from the main menu, the tour started on its screen
        menu = TourScreen.receiveFromMenu(server, "collector1");
        TourScreen.startedFromMenu(menu);
        receive(new app.sync2.PaymentAgreementProcessor(app, input()));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void theCustomersLatestInvoiceIsPaidFromTheManualReceipts() throws Exception {
        receive(new app.processors.LatestInvoicesProcessor(app, input().putExtra("CUSTOMER_SRV_PK", 101L)));
        Customer2 customer = ServiceLocator.getAttachmentService().getCustomerBySrvPk(101L, false);
        Intent toReceipts = manualReceiptsOfCornerMarket();
        assertEquals(customer.getId().longValue(), toReceipts.getLongExtra("CUSTOMER_ID", 0));
        ActivityController<AutoReceiptActivity> controller = Robolectric.buildActivity(AutoReceiptActivity.class, toReceipts).setup();
        AutoReceiptActivity screen = controller.get();
        RecyclerView rows = screen.findViewById(R.id.recyclerView);
        LoggedIn.waitFor(() -> rows.getChildCount() == 1);
        assertEquals("Group receipt", ((android.widget.TextView) screen.findViewById(R.id.toolbar).findViewById(R.id.tvTitle)).getText().toString());
        // the invoice's amount with its currency's symbol
        assertEquals("400,000 IRR", ((android.widget.TextView) rows.getChildAt(0).findViewById(R.id.outstanding_value)).getText().toString());
        // a long press selects the invoice for the group receipt; the selection's "ok" shows its settlement
        rows.getChildAt(0).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        actionModeMenu(screen.getWindow().getDecorView()).getMenu().performIdentifierAction(R.id.ok, 0);
        shadowOf(Looper.getMainLooper()).idle();
        ShowSettlementDialog settlement = (ShowSettlementDialog) screen.getFragmentManager().findFragmentByTag("settlement");
        settlement.getView().findViewById(R.id.settlementOkBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(LatestInvoiceReceiptActivity.class.getName(), opened.getComponent().getClassName());
        LatestInvoiceReceiptActivity receipt = Robolectric.buildActivity(LatestInvoiceReceiptActivity.class, opened)
                .setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        CashItem.enter(receipt, "250000");
        shownAtAPhonesSize(receipt, R.id.tvTotalAmount);
        shadowOf(receipt).clickMenuItem(R.id.print); // sent, then printed
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        LoggedIn.waitFor(() -> !server.received("submitReceipt").isEmpty());

        try (Cursor c = new TransactionManager().getSession().rawQuery2("select count(*) from TBL_DM_RECEIPT r"
                + " join TBL_DM_LATEST_INVOICES_INFO i on r.FK_LATEST_INVOICE = i._id where i.SRV_PK = 7001", null)) {
            c.moveToFirst();
            assertEquals(1, c.getInt(0));
        }
        JsonObject held = server.received("submitReceipt").get(0).getAsJsonObject();
        assertEquals(101L, held.get("customerId").getAsLong());
        // the server's keys of the latest invoice (type 5) and of the tour
        assertEquals("7001", held.get("serverInvoiceId").getAsString());
        assertEquals(5, held.get("type").getAsInt());
        assertEquals(501L, held.get("tourId").getAsLong());
        assertEquals(250000.0, held.getAsJsonArray("items").get(0).getAsJsonObject().get("amount").getAsDouble(), 0.001);
        // the sent receipt's print preview, for its customer
        Intent print = shadowOf(receipt).getNextStartedActivity();
        while (print != null && print.getComponent() == null) print = shadowOf(receipt).getNextStartedActivity(); // not a screen
        assertEquals(com.sg.norsalor.ui.print.layout.ReceiptPrintActivity.class.getName(), print.getComponent().getClassName());
        android.app.Activity preview = Robolectric.buildActivity(com.sg.norsalor.ui.print.layout.ReceiptPrintActivity.class, print).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        String description = ((android.widget.TextView) preview.findViewById(R.id.report_description)).getText().toString();
        assertTrue(description, description.contains("from Corner Market by"));
        // closed: its list stops listening for the program's broadcasts
        controller.pause().stop().destroy();
        // listed again with its sent part-payment receipt (receipt status 2, sending status 2, as the server answered it):
        // not selectable for a further receipt (AutoReceiptAdapter.isSelectable), as after the tour's Send
        ActivityController<AutoReceiptActivity> again = Robolectric.buildActivity(AutoReceiptActivity.class,
                AutoReceiptActivity.Companion.newIntent(app, customer.getId(), null, null)).setup();
        RecyclerView listed = again.get().findViewById(R.id.recyclerView);
        LoggedIn.waitFor(() -> listed.getChildCount() == 1);
        assertEquals(false, listed.getChildAt(0).findViewById(R.id.check_box).isEnabled());
        again.pause().stop().destroy();
    }

    /** The main menu's Manual receipts, the customer list's pick of Corner Market (customer 101): what it opens. */
    private Intent manualReceiptsOfCornerMarket() throws Exception {
        return manualReceiptsOf(0);
    }

    /** The main menu's Manual receipts, the customer list's pick of its row (0: Corner Market, 1: City Grocery): what it opens. */
    private Intent manualReceiptsOf(int row) throws Exception {
        menu.onOptionsItemSelected(shadowOf(menu).getOptionsMenu().findItem(R.id.menu_manual_receipts));
        CustomerListActivity customers = Robolectric.buildActivity(CustomerListActivity.class,
                shadowOf(menu).getNextStartedActivity()).setup().get();
        RecyclerView picks = customers.findViewById(R.id.rv_customer);
        LoggedIn.waitFor(() -> picks.getChildCount() == 2);
        picks.getChildAt(row).findViewById(R.id.container).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(customers).getNextStartedActivity();
    }

    /**
     * The customer of the list's row (0: Corner Market, 101; 1: City Grocery, 102, who is not on the tour) with this many
     * latest invoices (INV-7001, INV-7002): his group receipt from the Manual receipts, each invoice selected, the
     * settlement confirmed; the receipt it opens.
     */
    private Intent manualReceiptOf(int row, int invoices) throws Exception {
        JsonObject first = server.held("customerLastInvoices").getAsJsonArray().get(0).getAsJsonObject();
        first.addProperty("customerId", 101 + row);
        if (invoices == 2) {
            JsonObject second = first.deepCopy();
            second.addProperty("id", 7002);
            second.addProperty("number", "INV-7002");
            second.getAsJsonArray("items").get(0).getAsJsonObject().addProperty("id", 70021);
            server.held("customerLastInvoices").getAsJsonArray().add(second);
        }
        receive(new app.processors.LatestInvoicesProcessor(app, input().putExtra("CUSTOMER_SRV_PK", 101L + row)));
        Intent toReceipts = manualReceiptsOf(row);
        assertEquals(ServiceLocator.getAttachmentService().getCustomerBySrvPk(101L + row, false).getId().longValue(),
                toReceipts.getLongExtra("CUSTOMER_ID", 0));
        AutoReceiptActivity screen = Robolectric.buildActivity(AutoReceiptActivity.class, toReceipts).setup().get();
        RecyclerView rows = screen.findViewById(R.id.recyclerView);
        java.util.function.BooleanSupplier laidOut = () -> {
            rows.measure(0, 0);
            rows.layout(0, 0, 480, 1600);
            return rows.getChildCount() == invoices;
        };
        LoggedIn.waitFor(laidOut);
        rows.getChildAt(0).performLongClick();
        LoggedIn.waitFor(laidOut);
        for (int i = 1; i < invoices; i++) rows.getChildAt(i).findViewById(R.id.check_box).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        actionModeMenu(screen.getWindow().getDecorView()).getMenu().performIdentifierAction(R.id.ok, 0);
        shadowOf(Looper.getMainLooper()).idle();
        ((ShowSettlementDialog) screen.getFragmentManager().findFragmentByTag("settlement")).getView()
                .findViewById(R.id.settlementOkBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(screen).getNextStartedActivity();
    }

    /** The receipt screen opened: a cash item of this amount, Send, yes; the stand-in holds this many receipts of customer 102 on the tour. */
    private void sentOffTheTour(android.app.Activity receipt, String cash, int held) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        CashItem.enter(receipt, cash);
        shadowOf(receipt).clickMenuItem(R.id.send);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        LoggedIn.waitFor(() -> server.received("submitReceipt").size() == held);
        assertEquals(held, server.received("submitReceipt").size());
        for (com.google.gson.JsonElement r : server.received("submitReceipt")) {
            assertEquals(102L, r.getAsJsonObject().get("customerId").getAsLong());
            assertEquals(501L, r.getAsJsonObject().get("tourId").getAsLong());
        }
    }

    @Test
    public void aCustomerOffTheTourPaysHisLatestInvoiceFromTheManualReceipts() throws Exception {
        Intent opened = manualReceiptOf(1, 1);
        assertEquals(LatestInvoiceReceiptActivity.class.getName(), opened.getComponent().getClassName());
        sentOffTheTour(Robolectric.buildActivity(LatestInvoiceReceiptActivity.class, opened).setup().get(), "250000", 1);
    }

    @Test
    public void aCustomerOffTheTourPaysTwoInvoicesFromTheManualReceipts() throws Exception {
        Intent opened = manualReceiptOf(1, 2);
        assertEquals(com.sg.norsalor.ui.receipt.HybridReceiptActivity.class.getName(), opened.getComponent().getClassName());
        sentOffTheTour(Robolectric.buildActivity(com.sg.norsalor.ui.receipt.HybridReceiptActivity.class, opened).setup().get(), "800000", 2);
    }

    @Test
    public void aCollectorPaysTwoInvoicesByCashAndAChequeOnTheCustomersBankAccount() throws Exception {
        // a second unsettled invoice of the customer on the server, beside the seed's INV-7001 (400000)
        JsonObject second = server.held("customerLastInvoices").getAsJsonArray().get(0).getAsJsonObject().deepCopy();
        second.addProperty("id", 7002);
        second.addProperty("number", "INV-7002");
        second.getAsJsonArray("items").get(0).getAsJsonObject().addProperty("id", 70021);
        server.held("customerLastInvoices").getAsJsonArray().add(second);
        receive(new app.processors.LatestInvoicesProcessor(app, input().putExtra("CUSTOMER_SRV_PK", 101L)));
        AutoReceiptActivity screen = Robolectric.buildActivity(AutoReceiptActivity.class, manualReceiptsOfCornerMarket()).setup().get();
        RecyclerView rows = screen.findViewById(R.id.recyclerView);
        // both invoices listed (laid out on a tall screen) and selected: a long press, then the second's check box
        java.util.function.BooleanSupplier laidOut = () -> {
            rows.measure(0, 0);
            rows.layout(0, 0, 480, 1600);
            return rows.getChildCount() == 2;
        };
        LoggedIn.waitFor(laidOut);
        rows.getChildAt(0).performLongClick();
        LoggedIn.waitFor(laidOut);
        rows.getChildAt(1).findViewById(R.id.check_box).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        actionModeMenu(screen.getWindow().getDecorView()).getMenu().performIdentifierAction(R.id.ok, 0);
        shadowOf(Looper.getMainLooper()).idle();
        ShowSettlementDialog settlement = (ShowSettlementDialog) screen.getFragmentManager().findFragmentByTag("settlement");
        assertEquals("Confirm", text(settlement.getView().findViewById(R.id.settlementOkBtn)));
        settlement.getView().findViewById(R.id.settlementOkBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(com.sg.norsalor.ui.receipt.HybridReceiptActivity.class.getName(), opened.getComponent().getClassName());
        android.app.Activity receipt = Robolectric.buildActivity(com.sg.norsalor.ui.receipt.HybridReceiptActivity.class, opened)
                .setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        CashItem.enter(receipt, "300000");
        shownAtAPhonesSize(receipt, R.id.tvTotalInvoicesAmount);
        // a cheque on the customer's bank account, picked from the bank's list
        assertEquals("Cheque", text(receipt.findViewById(R.id.click_check)));
        receipt.findViewById(R.id.click_check).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ReceiptChequeItemDialog cheque = null;
        for (android.app.Fragment f : receipt.getFragmentManager().getFragments())
            if (f instanceof ReceiptChequeItemDialog) cheque = (ReceiptChequeItemDialog) f;
        String dated = ((android.widget.TextView) cheque.getView().findViewById(R.id.labelDate)).getText().toString();
        assertTrue(dated, dated.startsWith("(Document date: ")); // the receipt's date
        ((TextInputLayout) cheque.getView().findViewById(R.id.value)).getEditText().setText("500000");
        ((android.widget.EditText) cheque.getView().findViewById(R.id.text_number)).setText("CH-2001");
        android.widget.AutoCompleteTextView bank = cheque.getView().findViewById(R.id.text_bank_name);
        bank.showDropDown();
        shadowOf(Looper.getMainLooper()).idle();
        bank.setListSelection(0);
        bank.performCompletion();
        assertEquals("Save", text(cheque.getView().findViewById(R.id.save_button)));
        cheque.getView().findViewById(R.id.save_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(receipt).clickMenuItem(R.id.send);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        LoggedIn.waitFor(() -> server.received("submitReceipt").size() == 2);

        // the cheque's bank account is sent by its server key, not the local row's id
        long localRow;
        try (Cursor c = new TransactionManager().getSession().rawQuery2("select _id from TBL_DM_CUSTOMER_BANK_ACCOUNT where SRV_PK = 931", null)) {
            c.moveToFirst();
            localRow = c.getLong(0);
        }
        assertTrue(localRow != 931);
        java.util.Set<String> sent = new java.util.HashSet<>();
        for (com.google.gson.JsonElement r : server.received("submitReceipt")) {
            sent.add(r.getAsJsonObject().get("serverInvoiceId").getAsString());
            for (com.google.gson.JsonElement item : r.getAsJsonObject().getAsJsonArray("items"))
                if (item.getAsJsonObject().has("bankAccountId"))
                    sent.add(item.getAsJsonObject().get("bankAccountId").getAsString());
        }
        assertEquals(java.util.Set.of("7001", "7002", "931"), sent);
    }

    @Test
    public void aChequeOnATypedAccountTakesTheBankPickedInItsBankField() throws Exception {
        android.app.Activity receipt = Robolectric.buildActivity(LatestInvoiceReceiptActivity.class, manualReceiptOf(0, 1))
                .setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        receipt.findViewById(R.id.click_check).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ReceiptChequeItemDialog cheque = null;
        for (android.app.Fragment f : receipt.getFragmentManager().getFragments())
            if (f instanceof ReceiptChequeItemDialog) cheque = (ReceiptChequeItemDialog) f;
        ((TextInputLayout) cheque.getView().findViewById(R.id.value)).getEditText().setText("400000");
        ((android.widget.EditText) cheque.getView().findViewById(R.id.text_number)).setText("CH-3001");
        ((android.widget.EditText) cheque.getView().findViewById(R.id.text_bank_name)).setText("ACC-555"); // a typed account
        // the Bank field tapped: the banks drop down; part of a bank's name typed leaves its row, which is picked
        android.widget.AutoCompleteTextView bank = cheque.getView().findViewById(R.id.text_owner);
        bank.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(bank.isPopupShowing());
        assertEquals(3, bank.getAdapter().getCount()); // none, National Bank, Commerce Bank
        bank.setText("Comm");
        LoggedIn.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            return bank.getAdapter().getCount() == 1;
        });
        bank.showDropDown();
        bank.setListSelection(0);
        bank.performCompletion();
        assertEquals("Commerce Bank", bank.getText().toString());
        cheque.getView().findViewById(R.id.save_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(receipt).clickMenuItem(R.id.send);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        LoggedIn.waitFor(() -> !server.received("submitReceipt").isEmpty());

        // the cheque names its bank by the bank's server key
        JsonObject item = server.received("submitReceipt").get(0).getAsJsonObject().getAsJsonArray("items").get(0).getAsJsonObject();
        assertEquals("CH-3001", item.get("number").getAsString());
        assertEquals("ACC-555", item.get("accountNumber").getAsString());
        assertEquals(7L, item.get("bankId").getAsLong());
    }

    /** Drawn at a phone's size (320x1200 px): the receipt's summary (labelled), its Cash, Deposit and Cheque buttons and its item's row show. */
    private static void shownAtAPhonesSize(android.app.Activity receipt, int summary) {
        View decor = receipt.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 320, 1200);
        RecyclerView items = receipt.findViewById(R.id.rv);
        for (View shown : new View[]{receipt.findViewById(summary), receipt.findViewById(R.id.click_cash),
                receipt.findViewById(R.id.click_deposite), receipt.findViewById(R.id.click_check), items.getChildAt(0)})
            assertTrue(shown != null && shown.getHeight() > 0);
        // the summary's value stands beside its label
        assertTrue(text(((android.view.ViewGroup) receipt.findViewById(summary).getParent()).getChildAt(0)).length() > 0);
    }

    private static String text(View control) {
        return ((android.widget.TextView) control).getText().toString();
    }

    /** The menu of the selection's action mode (its bar's menu view). */
    public static ActionMenuView actionModeMenu(View view) {
        if (view instanceof ActionMenuView && view.getParent() instanceof ActionBarContextView) return (ActionMenuView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ActionMenuView found = actionModeMenu(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        return null;
    }
}
