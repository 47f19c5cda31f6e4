package com.sg.norsalor.ui.report.dratano.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AutoCompleteTextView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.sg.norsalor.R;
import com.sg.norsalor.ui.mainmenu.MainMenuActivity;

import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import app.model2.OrderData;
import app.model2.OrderItemData;
import app.sales.ServiceLocator;
import app.service.StockService;
import app.util.SessionManager;
import stubs.server.CompanyServer;
import testing.LoggedIn;
import testing.PhoneScreen;
import testing.ProcessState;
import testing.ReportsMenu;
import testing.TourScreen;

/** The orders-per-customer report, opened from the reports menu, totals the orders the user saved. */
@RunWith(RobolectricTestRunner.class)
public class OrderReportPerCustomerActivityTest {

    private CompanyServer server;
    private MainMenuActivity menu;

    @Before
    public void logInAndReceive() throws Exception {
        ProcessState.reset();
        server = CompanyServer.start();
        // Corner Market's customer group, Supermarkets, holds a subgroup, Chain stores, that the customer is in
        String chainStores = "[{\"id\": 21, \"code\": \"CT21\", \"name\": \"Chain stores\", \"priority\": 1}]";
        server.held("getCustomerCategories").getAsJsonArray().get(0).getAsJsonObject().add("tags", JsonParser.parseString(chainStores));
        server.held("nonParentCustomers").getAsJsonArray().get(0).getAsJsonObject().getAsJsonArray("categories").get(0)
                .getAsJsonObject().add("tags", JsonParser.parseString(chainStores));
        menu = TourScreen.receiveFromMenu(server, "visitor1");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void theReportTotalsTheSavedOrdersOneRowPerCustomer() throws Exception {
        ServiceLocator.getSummaryRepository().getClientKey(order(101L, 3.0), false);
        ServiceLocator.getSummaryRepository().getClientKey(order(101L, 2.0), false);
        ServiceLocator.getSummaryRepository().getClientKey(order(102L, 4.0), false);

        OrderReportPerCustomerActivity report = Robolectric.buildActivity(OrderReportPerCustomerActivity.class,
                ReportsMenu.open(menu, menu.getString(R.string.order_report_per_customer_title))).setup().get();
        TextView lines = report.findViewById(R.id.activity_total_volume);
        LoggedIn.waitFor(() -> lines.getText().length() > 0);
        // drawn at a phone's size: its dates, column heads, both rows and totals lie in the window
        PhoneScreen.layOut(report);
        RecyclerView shown = report.findViewById(R.id.list);
        PhoneScreen.assertShown(report.findViewById(R.id.startDateTxt), shown.getChildAt(0), shown.getChildAt(1),
                report.findViewById(R.id.customer_name),
                report.findViewById(R.id.price_column), report.findViewById(R.id.activity_total_rows_cases),
                report.findViewById(R.id.activity_total_cost));

        // three order lines, 9 bottles in all
        assertEquals("3", lines.getText().toString());
        assertEquals(9.0, Double.parseDouble(((TextView) report.findViewById(R.id.activity_total_rows_cases)).getText().toString()), 0.001);
        // one row per customer, the two orders of Corner Market merged
        RecyclerView list = report.findViewById(R.id.list);
        Map<String, Integer> rows = new HashMap<>();
        for (View row : ReportsMenu.rows(list)) {
            rows.merge(((TextView) row.findViewById(R.id.product_name)).getText().toString(), 1, Integer::sum);
        }
        assertEquals(2, rows.size());
        assertEquals(Integer.valueOf(1), rows.get("Corner Market"));
        assertEquals(Integer.valueOf(1), rows.get("City Grocery"));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void theFilterShowsOnlyTheOrdersOfTheCustomerPickedFromItsList() throws Exception {
        ServiceLocator.getSummaryRepository().getClientKey(order(101L, 3.0), false);
        ServiceLocator.getSummaryRepository().getClientKey(order(101L, 2.0), false);
        ServiceLocator.getSummaryRepository().getClientKey(order(102L, 4.0), false);
        OrderReportPerCustomerActivity report = Robolectric.buildActivity(OrderReportPerCustomerActivity.class,
                ReportsMenu.open(menu, menu.getString(R.string.order_report_per_customer_title))).setup().get();
        TextView lines = report.findViewById(R.id.activity_total_volume);
        LoggedIn.waitFor(() -> "3".contentEquals(lines.getText()));

        // the toolbar's filter; a tap on its customer field shows its list (200 ms later), where City Grocery is tapped
        shadowOf(report).clickMenuItem(R.id.action_customer_filter);
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment filter = (DialogFragment) report.getSupportFragmentManager().findFragmentByTag("ReportFilterDialog");
        PhoneScreen.layOut(filter.getDialog());
        AutoCompleteTextView customer = filter.getDialog().findViewById(R.id.product_input);
        PhoneScreen.tap(customer); // the first tap gives the field the focus, as on a phone
        PhoneScreen.tap(customer);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        ListView list = ((ListPopupWindow) ReflectionHelpers.getField(customer, "mPopup")).getListView();
        assertTrue(customer.isPopupShowing());
        View grocery = null;
        for (int i = 0; i < list.getChildCount(); i++)
            if (PhoneScreen.words(list.getChildAt(i)).equals("(CU-102) City Grocery")) grocery = list.getChildAt(i);
        PhoneScreen.tap(grocery);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getPressedStateDuration())); // the row's press shows first
        assertEquals("City Grocery", customer.getText().toString());
        PhoneScreen.tap(filter.getDialog().findViewById(R.id.btnOK));

        // its one order, its line, its 4 bottles; the filter bar names it
        LoggedIn.waitFor(() -> "1".contentEquals(lines.getText()));
        assertEquals("1", lines.getText().toString());
        PhoneScreen.layOut(report);
        RecyclerView rows = report.findViewById(R.id.list);
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals("City Grocery", PhoneScreen.words(rows.getChildAt(0).findViewById(R.id.product_name)));
        assertEquals(4.0, Double.parseDouble(PhoneScreen.words(report.findViewById(R.id.activity_total_rows_cases))), 0.001);
        assertEquals("City Grocery", PhoneScreen.words(report.findViewById(R.id.tvFilterDescription)));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void theFilterByACustomerGroupsSubgroupShowsOnlyTheOrdersOfItsCustomers() throws Exception {
        ServiceLocator.getSummaryRepository().getClientKey(order(101L, 3.0), false);
        ServiceLocator.getSummaryRepository().getClientKey(order(102L, 4.0), false);
        OrderReportPerCustomerActivity report = Robolectric.buildActivity(OrderReportPerCustomerActivity.class,
                ReportsMenu.open(menu, menu.getString(R.string.order_report_per_customer_title))).setup().get();
        TextView lines = report.findViewById(R.id.activity_total_volume);
        LoggedIn.waitFor(() -> "2".contentEquals(lines.getText()));

        // the toolbar's filter: the group Supermarkets, then its subgroup, listed under it
        PhoneScreen.layOut(report);
        PhoneScreen.tap(report.findViewById(R.id.action_customer_filter));
        DialogFragment filter = (DialogFragment) report.getSupportFragmentManager().findFragmentByTag("ReportFilterDialog");
        ((Spinner) filter.getDialog().findViewById(R.id.seller_spinner)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        Spinner subgroup = filter.getDialog().findViewById(R.id.branch_spinner);
        assertEquals("Chain stores", subgroup.getAdapter().getItem(1));
        subgroup.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        PhoneScreen.layOut(filter.getDialog());
        PhoneScreen.tap(filter.getDialog().findViewById(R.id.btnOK));

        // Corner Market's order alone, and the filter bar names the group and its subgroup
        LoggedIn.waitFor(() -> "1".contentEquals(lines.getText()));
        PhoneScreen.layOut(report);
        RecyclerView rows = report.findViewById(R.id.list);
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals("Corner Market", PhoneScreen.words(rows.getChildAt(0).findViewById(R.id.product_name)));
        assertEquals("Supermarkets:Chain stores", PhoneScreen.words(report.findViewById(R.id.tvFilterDescription)));
    }

    /** An order of this many bottles of water for this customer, as the order editor fills it. */
    private static OrderData order(Long customer, double quantity) throws Exception {
        StockService lookups = ServiceLocator.getStockService();
        OrderData order = new OrderData();
        order.setGuid(UUID.randomUUID().toString());
        order.setCustomer(ServiceLocator.getAttachmentService().getCustomerBySrvPk(customer, false));
        order.setRegistrant(SessionManager.getInstance().getCurrentUserSalesOffice());
        order.setCurrency(lookups.getOrder(1L));
        order.setSaleType(lookups.getSalesArea(1L));
        order.setPayerType(lookups.findAddress("PAYER_TYPE", "1"));
        OrderItemData line = new OrderItemData();
        line.setProductUnit(ServiceLocator.getSalesService().findSaleItemForProduct(301L, 1L));
        line.setQuantity(quantity);
        line.setPriority(1);
        line.setItemType(lookups.findAddress("ITEM_TYPE", "1"));
        order.setItems(Collections.singletonList(line));
        return order;
    }
}
