package com.sg.norsalor.ui.customeraccountinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static androidx.compose.ui.test.FiltersKt.hasText;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.compose.ui.test.junit4.AndroidComposeTestRule_androidKt;
import androidx.compose.ui.test.junit4.ComposeTestRule;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonParser;

import com.sg.norsalor.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.action.ActionItem;
import app.selection.SelectableList;
import stubs.server.CompanyServer;
import testing.LoggedIn;
import testing.PhoneScreen;
import testing.ContainerDocument;
import testing.ProcessState;

/**
 * The customer's account from a container document's menu (the main menu's container return, the tour's customer):
 * the customer called from the summary, the
 * account asked of the server, its latest invoices listed with their row actions, its received cheques counted
 * on the account info page and listed, and its detailed accounts listed.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomerAccountActivityTest {

    @Rule
    public final ComposeTestRule compose = AndroidComposeTestRule_androidKt.createEmptyComposeRule();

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
    @Config(qualifiers = "w360dp-h640dp")
    public void theAccountIsFetchedAndItsInvoicesAndChequesListed() throws Exception {
        CustomerAccountActivity account = ContainerDocument.account(ContainerDocument.receiveFromMenu(server, "visitor1"));
        // drawn at a phone's size: its title (its page's) and up arrow, its five pages named in a strip, the summary's values by their labels
        PhoneScreen.layOut(account);
        titled(account, "Financial account");
        TabLayout tabs = PhoneScreen.find(account.findViewById(android.R.id.content), TabLayout.class);
        assertEquals(5, tabs.getTabCount());
        StringBuilder named = new StringBuilder();
        for (int i = 0; i < tabs.getTabCount(); i++) named.append(tabs.getTabAt(i).getText()).append('\n');
        assertTrue(named.toString(), PhoneScreen.shown(tabs.getTabAt(0).view) && named.toString().startsWith("Financial account\n") && !named.toString().contains("null"));
        assertEquals("Address name", PhoneScreen.label(account.findViewById(R.id.text_view_customer_account_customer_name)));
        assertEquals("Address", PhoneScreen.label(account.findViewById(R.id.text_view_customer_account_customer_address)));
        assertTrue(PhoneScreen.shown(account.findViewById(R.id.text_view_customer_account_customer_address)));

        // the summary's address calls the customer: the dial button, then his mobile number
        account.findViewById(R.id.text_view_customer_account_customer_address).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment phone = (DialogFragment) account.getSupportFragmentManager().findFragmentByTag("CustomerPhoneDialog");
        assertEquals("Call", ((TextView) phone.getDialog().findViewById(R.id.btn_dial)).getText().toString());
        phone.getDialog().findViewById(R.id.btn_dial).performClick();
        phone.getDialog().findViewById(R.id.tv_primary_phone).performClick();
        Intent dial = shadowOf(account).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0912000111", dial.getDataString());
        phone.dismiss();

        // no account held yet: the summary offers the details, which ask the server for it
        account.findViewById(R.id.customer_account_summary_info_show_account_details_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        LoggedIn.waitFor(() -> "1".equals(((TextView) account.findViewById(R.id.num_payed)).getText().toString()));

        assertEquals("1", ((TextView) account.findViewById(R.id.num_payed)).getText().toString());
        // each value under its label, the counts and amounts inside the rows that open their lists
        assertEquals("Unsettled invoices\n2\nUnsettled invoices amount\n250000.0\n",
                testing.MenuReceive.texts(account.findViewById(R.id.number_of_page_layout)));
        assertEquals("Received cheques\n1\nReceived cheques amount\n150000.0\n",
                testing.MenuReceive.texts(account.findViewById(R.id.number_pay_cheq_layout)));
        assertTrue(testing.MenuReceive.texts(account.findViewById(R.id.number_pay_cheq_layout).getRootView())
                .contains("Balance\n250000.0\nDebtor\nOn-credit balance\n100000.0\n"));
        // the unsettled invoices turn to the latest invoices list: the received INV-7001, whose detail opens its items
        account.findViewById(R.id.number_of_page_layout).performClick();
        RecyclerView invoices = account.findViewById(R.id.receiptlist_recyclerView);
        LoggedIn.waitFor(() -> invoices.getChildCount() == 1);
        assertEquals("No.: INV-7001", ((TextView) invoices.getChildAt(0).findViewById(R.id.customer_receipt_row_number_text)).getText()
                .toString());
        assertEquals(ActionItem.ActionType.DETAIL, ((SelectableList) invoices.getAdapter()).getItems(0).get(0).getType());
        ((SelectableList) invoices.getAdapter()).setItemType(0, ActionItem.ActionType.DETAIL);
        Intent items = shadowOf(account).getNextStartedActivity();
        assertEquals(LatestInvoicesItemsActivity.class.getName(), items.getComponent().getClassName());
        assertEquals(0, items.getIntExtra("LATEST_INVOICES_INFO_LIST_INDEX", -1));
        LatestInvoicesItemsActivity detail = Robolectric.buildActivity(LatestInvoicesItemsActivity.class, items).setup().get();
        LoggedIn.waitFor(() -> detail.findViewById(R.id.pager_current_latest_invoices_info_listview_item_list) != null);
        assertTrue(((TextView) detail.findViewById(R.id.pager_current_latest_invoices_info_textview_invoice_number))
                .getText().toString().contains("INV-7001"));
        assertEquals(1, ((ListView) detail.findViewById(R.id.pager_current_latest_invoices_info_listview_item_list))
                .getAdapter().getCount());
        account.findViewById(R.id.number_pay_cheq_layout).performClick();
        Intent cheques = shadowOf(account).getNextStartedActivity();
        assertEquals(1, cheques.getIntExtra("CHEQUE_TYPE", 0));
        CustomerAccountChequeListActivity list = Robolectric.buildActivity(CustomerAccountChequeListActivity.class,
                cheques).setup().get();
        ListView rows = PhoneScreen.find(list.findViewById(android.R.id.content), ListView.class);
        assertEquals(1, rows.getAdapter().getCount());
        assertTrue(rows.getAdapter().getItem(0).toString().startsWith("CH-1001  150000  National Bank"));
        // under its title, the rows under their columns' names
        PhoneScreen.layOut(list);
        titled(list, "Cheques");
        assertEquals("Number Amount Bank Due date", PhoneScreen.label(rows));
        assertTrue(PhoneScreen.shown(rows.getChildAt(0)));
        // the detailed accounts: back on the account page, its last row scrolled to and touched at a phone's size; the
        // account's one balance line
        PhoneScreen.find(account.findViewById(android.R.id.content), ViewPager.class).setCurrentItem(1, false);
        PhoneScreen.layOut(account);
        PhoneScreen.tap(account.findViewById(R.id.obligations_of_the_sector));
        CustomerDetailedAccountInfoListActivity details = Robolectric.buildActivity(
                CustomerDetailedAccountInfoListActivity.class, shadowOf(account).getNextStartedActivity()).setup().get();
        ListView lines = PhoneScreen.find(details.findViewById(android.R.id.content), ListView.class);
        assertTrue(lines.getAdapter().getItem(0).toString().startsWith("A-1  Main  -250000"));
        PhoneScreen.layOut(details);
        titled(details, "Detailed accounts");
        assertEquals("Number Title Balance On-credit balance", PhoneScreen.label(lines));
        assertTrue(PhoneScreen.shown(lines.getChildAt(0)));
    }

    /** The screen's title in its toolbar, with the up arrow beside it. */
    private static void titled(android.app.Activity screen, String title) {
        androidx.appcompat.widget.Toolbar bar = screen.findViewById(R.id.toolbar);
        assertEquals(title, ((TextView) bar.findViewById(R.id.tvTitle)).getText().toString());
        assertTrue(PhoneScreen.shown(bar.findViewById(R.id.tvTitle)));
        assertTrue(bar.getNavigationIcon() != null && PhoneScreen.shown(PhoneScreen.find(bar, android.widget.ImageButton.class)));
    }

    @Test
    public void theAccountShowsTheCustomersContainerDocumentsAndAssociatedProducts() throws Exception {
        // a company (with the container module) that associates customers with product groups; the stand-in holds
        // one container document and one product group of the customer
        server.held("settings").getAsJsonArray().add(JsonParser.parseString("{Key: 'AllowCustomerProductAssociation', Value: 'true'}"));
        server.held("customerLastContainersDocs").getAsJsonArray().add(JsonParser.parseString("{id: '8001', number: 'CD-8001',"
                + " customerId: 101, currencyId: 1, storeId: 1, date: '/Date(1765108800000+0000)/', items: [{id: 80011, index: 1, containerId: 901, quantity: '3', fee: '5000'}]}"));
        server.held("customerLastContainersDocs").getAsJsonArray().add(JsonParser.parseString("{id: '8002', number: 'CD-8002',"
                + " customerId: 101, currencyId: 1, storeId: 1, date: '/Date(1765195200000+0000)/', items: []}"));
        server.held("customerProductAssociationInfo").getAsJsonArray().add(JsonParser.parseString("{productGroupId: 41,"
                + " productGroupName: 'Beverages', authorizationTypeCode: 1, authorizationTypeName: 'Allowed'}"));
        CustomerAccountActivity account = ContainerDocument.account(ContainerDocument.receiveFromMenu(server, "visitor1"));

        // the summary's account details: the account comes with its container documents and associations
        account.findViewById(R.id.customer_account_summary_info_show_account_details_button).performClick();
        RecyclerView documents = account.findViewById(R.id.fragment_customer_container_doc_recyclerview);
        LoggedIn.waitFor(() -> {
            documents.measure(0, 0);
            documents.layout(0, 0, 480, 800);
            return documents.getChildCount() == 2;
        });
        // one under another, each with its own date (7 and 8 Dec 2025)
        assertTrue(testing.MenuReceive.texts(documents.getChildAt(0)).contains("Number: CD-8001"));
        assertTrue(testing.MenuReceive.texts(documents.getChildAt(0)).contains("1404/09/16"));
        assertTrue(testing.MenuReceive.texts(documents.getChildAt(1)).contains("1404/09/17"));
        documents.getChildAt(0).findViewById(R.id.iv_details).performClick();
        Intent lines = shadowOf(account).getNextStartedActivity();
        assertEquals(0, lines.getIntExtra("LATEST_CONTAINER_DOCS_LIST_INDEX", -1));
        LatestLanriMexItemsActivity document = Robolectric.buildActivity(LatestLanriMexItemsActivity.class, lines).setup().get();
        ListView rows = (ListView) ((android.view.ViewGroup) ((android.view.ViewGroup) document.findViewById(android.R.id.content))
                .getChildAt(0)).getChildAt(1);
        assertEquals(1, rows.getAdapter().getCount());
        assertTrue(rows.getAdapter().getItem(0).toString().contains("3.0  5000"));

        // the last page: the customer's associated product groups
        ViewPager pages = PhoneScreen.find(account.findViewById(android.R.id.content), ViewPager.class);
        pages.setCurrentItem(pages.getAdapter().getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        compose.waitUntil(5000, () -> !compose.onAllNodes(hasText("Beverages", false, false), false)
                .fetchSemanticsNodes(false, "").isEmpty());
    }
}
