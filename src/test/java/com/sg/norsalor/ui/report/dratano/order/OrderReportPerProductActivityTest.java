package com.sg.norsalor.ui.report.dratano.order;

import static testing.Receive.input;
import static testing.Receive.receive;
import static testing.Receive.receiveProducts;
import static testing.Receive.receiveCustomers;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sg.norsalor.R;
import com.sg.norsalor.ui.mainmenu.MainMenuActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import app.model2.OrderData;
import app.sales.ServiceLocator;
import stubs.server.CompanyServer;
import testing.LoggedIn;
import testing.Orders;
import testing.PhoneScreen;
import testing.ProcessState;
import testing.ReportsMenu;

/** The orders-per-product report, opened from the reports menu, sums the saved orders' lines per product. */
@RunWith(RobolectricTestRunner.class)
public class OrderReportPerProductActivityTest {

    private CompanyServer server;
    private MainMenuActivity menu;

    @Before
    public void logInAndReceive() throws Exception {
        ProcessState.reset();
        server = CompanyServer.start();
        menu = LoggedIn.mainMenu(server, "visitor1", "secret");
        android.content.Context app = RuntimeEnvironment.getApplication();
        receiveCustomers(app);
        receiveProducts(app);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void theReportSumsTheSavedOrdersOneRowPerProduct() throws Exception {
        ServiceLocator.getSummaryRepository().getClientKey(Orders.water(), false);
        ServiceLocator.getSummaryRepository().getClientKey(Orders.water(), false);
        OrderData juice = Orders.water();
        juice.getItems().get(0).setProductUnit(ServiceLocator.getSalesService().findSaleItemForProduct(302L, 1L));
        juice.getItems().get(0).setQuantity(4.0);
        ServiceLocator.getSummaryRepository().getClientKey(juice, false);

        OrderReportPerProductActivity report = Robolectric.buildActivity(OrderReportPerProductActivity.class,
                ReportsMenu.open(menu, menu.getString(R.string.order_report_per_product_title))).setup().get();
        TextView lines = report.findViewById(R.id.activity_total_volume);
        LoggedIn.waitFor(() -> lines.getText().length() > 0);
        // drawn at a phone's size: its dates, column heads, both rows and totals lie in the window
        PhoneScreen.layOut(report);
        RecyclerView shown = report.findViewById(R.id.list);
        PhoneScreen.assertShown(report.findViewById(R.id.startDateTxt), shown.getChildAt(0), shown.getChildAt(1),
                report.findViewById(R.id.product_name),
                report.findViewById(R.id.price_column), report.findViewById(R.id.activity_total_rows_cases),
                report.findViewById(R.id.activity_total_cost));

        assertEquals("3", lines.getText().toString());
        // one row per product: the two water lines (two orders) merged into 6 bottles
        RecyclerView list = report.findViewById(R.id.list);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(6.0, quantity(ReportsMenu.row(list, R.id.report_sales_doc_detail_name_text, "Mineral water 1.5l")), 0.001);
        assertEquals(4.0, quantity(ReportsMenu.row(list, R.id.report_sales_doc_detail_name_text, "Orange juice 1l")), 0.001);
    }

    private static double quantity(View row) {
        return Double.parseDouble(((TextView) row.findViewById(R.id.report_sales_doc_detail_value_text)).getText().toString());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void afterEachDateChangeTheTotalsAreThoseOfTheRangeShown() throws Exception {
        ServiceLocator.getSummaryRepository().getClientKey(Orders.water(), false);
        ServiceLocator.getSummaryRepository().getClientKey(Orders.water(), false);
        OrderReportPerProductActivity report = Robolectric.buildActivity(OrderReportPerProductActivity.class,
                ReportsMenu.open(menu, menu.getString(R.string.order_report_per_product_title))).setup().get();
        TextView lines = report.findViewById(R.id.activity_total_volume);
        LoggedIn.waitFor(() -> lines.getText().length() > 0);
        PhoneScreen.layOut(report);
        String today = totals(report);

        PhoneScreen.tap(report.findViewById(R.id.nextButton)); // "Earlier dates": a range with no order
        LoggedIn.waitFor(() -> "0".contentEquals(lines.getText()));
        assertEquals(0, ((RecyclerView) report.findViewById(R.id.list)).getAdapter().getItemCount());
        assertEquals("0 (۰) 0 0", totals(report)); // the quantity in the app's (Persian) digits
        PhoneScreen.tap(report.findViewById(R.id.previousButton)); // "Later dates": today again
        LoggedIn.waitFor(() -> !"0".contentEquals(lines.getText()));
        assertEquals(today, totals(report));
    }

    /** The footer's line count, "(quantity) count" and amount. */
    private static String totals(OrderReportPerProductActivity report) {
        return ((TextView) report.findViewById(R.id.activity_total_volume)).getText() + " "
                + ((TextView) report.findViewById(R.id.activity_total_rows_cases)).getText() + " "
                + ((TextView) report.findViewById(R.id.activity_total_cost)).getText();
    }
}
