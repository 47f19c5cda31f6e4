package com.sg.norsalor.ui.report.dratano.order;

import static testing.Receive.input;
import static testing.Receive.receive;
import static testing.Receive.receiveProducts;
import static testing.Receive.receiveCustomers;
import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sg.norsalor.R;
import com.sg.norsalor.ui.mainmenu.MainMenuActivity;
import com.sg.norsalor.ui.report.dratano.DrataNoFilterDialog;
import com.sg.norsalor.ui.salesdoceditor.order.OrderActivity;
import com.sg.norsalor.ui.tour.TourActivity;
import com.sg.norsalor.ui.tour.touritem.TourItemOperationActivity;
import com.sg.norsalor.ui.tour.touritem.TourItemOrderFragment;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.model2.OrderData;
import app.model2.Product2;
import app.sales.ServiceLocator;
import stubs.server.CompanyServer;
import testing.ItemDialog;
import testing.LoggedIn;
import testing.MenuReceive;
import testing.Orders;
import testing.PhoneScreen;
import testing.ProcessState;
import testing.ReportsMenu;
import testing.TourScreen;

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

    /** The filter's last measurement (both units), Apply: the water's row and the footer give its 3 bottles in both units. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void theFilterInBothUnitsShowsTheQuantitiesInBothUnits() throws Exception {
        ServiceLocator.getSummaryRepository().getClientKey(Orders.water(), false);
        OrderReportPerProductActivity report = Robolectric.buildActivity(OrderReportPerProductActivity.class,
                ReportsMenu.open(menu, menu.getString(R.string.order_report_per_product_title))).setup().get();
        TextView lines = report.findViewById(R.id.activity_total_volume);
        LoggedIn.waitFor(() -> "1".contentEquals(lines.getText()));

        shadowOf(report).clickMenuItem(R.id.action_customer_filter);
        shadowOf(Looper.getMainLooper()).idle();
        DrataNoFilterDialog filter = (DrataNoFilterDialog) report.getSupportFragmentManager().findFragmentByTag("ReportFilterDialog");
        ((Spinner) filter.getView().findViewById(R.id.filter_sales_measurement_spinner)).setSelection(4);
        shadowOf(Looper.getMainLooper()).idle();
        PhoneScreen.layOut(filter.getDialog());
        PhoneScreen.tap(filter.getView().findViewById(R.id.btnOK));

        TextView cases = report.findViewById(R.id.activity_total_rows_cases);
        LoggedIn.waitFor(() -> cases.getText().toString().contains(" // "));
        assertEquals("(3 // 0) 1", cases.getText().toString());
        assertEquals(3.0, quantity(ReportsMenu.row(report.findViewById(R.id.list), R.id.report_sales_doc_detail_name_text, "Mineral water 1.5l")), 0.001);
    }

    /**
     * Corner Market is in the subgroup Kiosks of the customer group Supermarkets (beside Chain stores), City Grocery in
     * none: the toolbar's filter, the group and then its subgroup Kiosks picked, Apply: the water of Corner Market's
     * order alone, and the filter bar names the group and its subgroup.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void theFilterByACustomerGroupsSubgroupShowsOnlyTheProductsOrderedByItsCustomers() throws Exception {
        String subgroups = "[{\"id\": 21, \"code\": \"CT21\", \"name\": \"Chain stores\", \"priority\": 1},"
                + " {\"id\": 22, \"code\": \"CT22\", \"name\": \"Kiosks\", \"priority\": 2}]";
        server.held("getCustomerCategories").getAsJsonArray().get(0).getAsJsonObject().add("tags", JsonParser.parseString(subgroups));
        JsonArray kiosks = JsonParser.parseString(subgroups).getAsJsonArray();
        kiosks.remove(0);
        server.held("nonParentCustomers").getAsJsonArray().get(0).getAsJsonObject().getAsJsonArray("categories").get(0)
                .getAsJsonObject().add("tags", kiosks);
        TourScreen.receiveFromMenu(menu);
        ServiceLocator.getSummaryRepository().getClientKey(Orders.water(), false);
        OrderData juice = Orders.water();
        juice.setCustomer(ServiceLocator.getAttachmentService().getCustomerBySrvPk(102L, false));
        juice.getItems().get(0).setProductUnit(ServiceLocator.getSalesService().findSaleItemForProduct(302L, 1L));
        ServiceLocator.getSummaryRepository().getClientKey(juice, false);
        OrderReportPerProductActivity report = Robolectric.buildActivity(OrderReportPerProductActivity.class,
                ReportsMenu.open(menu, menu.getString(R.string.order_report_per_product_title))).setup().get();
        TextView lines = report.findViewById(R.id.activity_total_volume);
        LoggedIn.waitFor(() -> "2".contentEquals(lines.getText()));

        shadowOf(report).clickMenuItem(R.id.action_customer_filter);
        shadowOf(Looper.getMainLooper()).idle();
        DrataNoFilterDialog filter = (DrataNoFilterDialog) report.getSupportFragmentManager().findFragmentByTag("ReportFilterDialog");
        ((Spinner) filter.getView().findViewById(R.id.filter_sales_doc_category_spinner)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        Spinner subgroup = filter.getView().findViewById(R.id.filter_sales_doc_subcategory_spinner);
        assertEquals("Kiosks", subgroup.getAdapter().getItem(2));
        subgroup.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        PhoneScreen.layOut(filter.getDialog());
        PhoneScreen.tap(filter.getView().findViewById(R.id.btnOK));

        LoggedIn.waitFor(() -> "1".contentEquals(lines.getText()));
        RecyclerView list = report.findViewById(R.id.list);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(3.0, quantity(ReportsMenu.row(list, R.id.report_sales_doc_detail_name_text, "Mineral water 1.5l")), 0.001);
        PhoneScreen.layOut(report);
        assertEquals("Supermarkets:Kiosks", PhoneScreen.words(report.findViewById(R.id.tvFilterDescription)));
    }

    /**
     * visitor1's two orders sent from the visit (water 2 + juice 3; water 4 + juice 1): the toolbar's filter opens its
     * dialog drawn at a phone's size; the juice picked in its product field, Apply: the report shows the juice's row
     * alone, 4 bottles in 2 lines, and the filter bar names it.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void theToolbarsFilterOpensDrawnAndAPickedProductShowsItsRowsAlone() throws Exception {
        TourScreen.receiveFromMenu(menu);
        MenuReceive requests = new MenuReceive();
        try {
            requests.click(menu, 2131362786); // Receive products' inventory
        } finally {
            requests.stop();
        }
        TourActivity tour = TourScreen.startedFromMenu(menu);
        sentFromTheVisit(tour, "2", "3", 1);
        sentFromTheVisit(tour, "4", "1", 2);
        OrderReportPerProductActivity report = Robolectric.buildActivity(OrderReportPerProductActivity.class,
                ReportsMenu.open(menu, menu.getString(R.string.order_report_per_product_title))).setup().get();
        TextView lines = report.findViewById(R.id.activity_total_volume);
        LoggedIn.waitFor(() -> "4".contentEquals(lines.getText()));

        shadowOf(report).clickMenuItem(R.id.action_customer_filter);
        shadowOf(Looper.getMainLooper()).idle();
        DrataNoFilterDialog filter = (DrataNoFilterDialog) report.getSupportFragmentManager().findFragmentByTag("ReportFilterDialog");
        PhoneScreen.layOut(filter.getDialog());
        View dialog = filter.getView();
        AutoCompleteTextView product = dialog.findViewById(R.id.filter_sales_second_group_spinner);
        PhoneScreen.assertShown(dialog.findViewById(R.id.spSalesPeriod), product, dialog.findViewById(R.id.btnOK),
                dialog.findViewById(R.id.btnCancel), dialog.findViewById(R.id.btnReset));
        PhoneScreen.tap(product); // the first tap focuses the field, the second opens its list (200 ms later)
        PhoneScreen.tap(product);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        LoggedIn.waitFor(() -> product.isPopupShowing() && product.getAdapter().getCount() > 0);
        int juice = 0;
        while (((Product2) product.getAdapter().getItem(juice)).getSrvPk() != 302L) juice++;
        product.setListSelection(juice);
        product.performCompletion();
        PhoneScreen.tap(dialog.findViewById(R.id.btnOK));

        LoggedIn.waitFor(() -> "2".contentEquals(lines.getText()));
        assertEquals("2", lines.getText().toString());
        RecyclerView list = report.findViewById(R.id.list);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(4.0, quantity(ReportsMenu.row(list, R.id.report_sales_doc_detail_name_text, "Orange juice 1l")), 0.001);
        PhoneScreen.layOut(report);
        assertEquals("Orange juice 1l", PhoneScreen.words(report.findViewById(R.id.tvFilterDescription)));

        // the filter again, Reset, Apply: both products' rows are back
        shadowOf(report).clickMenuItem(R.id.action_customer_filter);
        shadowOf(Looper.getMainLooper()).idle();
        DrataNoFilterDialog again = (DrataNoFilterDialog) report.getSupportFragmentManager().findFragmentByTag("ReportFilterDialog");
        PhoneScreen.layOut(again.getDialog());
        PhoneScreen.tap(again.getView().findViewById(R.id.btnReset));
        PhoneScreen.tap(again.getView().findViewById(R.id.btnOK));
        LoggedIn.waitFor(() -> "4".contentEquals(lines.getText()));
        assertEquals(2, list.getAdapter().getItemCount());
    }

    /** An order of water and juice made in the editor that the first visit's order page opens, sent; waits until the stand-in holds the count. */
    private void sentFromTheVisit(TourActivity tour, String water, String juice, int sent) throws Exception {
        TourItemOperationActivity visit = TourScreen.openVisit(tour);
        for (androidx.fragment.app.Fragment f : visit.getSupportFragmentManager().getFragments())
            if (f instanceof TourItemOrderFragment) f.getView().findViewById(R.id.fab_tour_item_add_sales_doc).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        OrderActivity made = Robolectric.buildActivity(OrderActivity.class, shadowOf(visit).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ItemDialog.lineOfWater(made, "drata_no_item", water).getView().findViewById(R.id.save_and_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ItemDialog.line(made, "drata_no_item", 302L, juice).getView().findViewById(R.id.save_and_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(made).clickMenuItem(R.id.send);
        shadowOf(Looper.getMainLooper()).idle();
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            View yes = d instanceof android.app.AlertDialog ? ((android.app.AlertDialog) d).getButton(android.content.DialogInterface.BUTTON_POSITIVE) : null;
            if (d.isShowing() && yes != null && yes.getVisibility() == View.VISIBLE) yes.performClick();
        }
        LoggedIn.waitFor(() -> server.received("placePricedOrder").size() == sent && !LoggedIn.pleaseWaitShows(made));
        assertEquals(sent, server.received("placePricedOrder").size());
    }
}
