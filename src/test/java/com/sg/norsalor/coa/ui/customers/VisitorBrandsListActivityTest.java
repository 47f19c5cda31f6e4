package com.sg.norsalor.coa.ui.customers;

import static testing.Receive.input;
import static testing.Receive.receive;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.sg.norsalor.R;
import com.sg.norsalor.coa.model.hisotry.Brand;
import com.sg.norsalor.coa.ui.orderhistory.OrderHistoryBrowserActivity;
import com.sg.norsalor.coa.ui.orderhistorydetail.OrderHistoryDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.sales.ServiceLocator;
import app.sync4.UserDataProcessor;
import stubs.server.CompanyServer;
import testing.LogIn;
import testing.LoggedIn;
import testing.ProcessState;

/**
 * The visitor (COA) module at the server stand-in: the visitor's brands, a brand's customers after the visitor's
 * login to it, a customer's order history and an order's detail.
 */
@RunWith(RobolectricTestRunner.class)
public class VisitorBrandsListActivityTest {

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
    public void aBrandsCustomerShowsHisOrderHistoryAndAnOrdersDetail() throws Exception {
        LogIn.toMainMenu(server, "visitor1", "secret");
        receive(new UserDataProcessor(app, input()));
        ServiceLocator.getSettingService().setSettingString("COA_SERVER_HOST", server.url());

        // The visitor's two brands (seed visitorBrands): the second is picked.
        VisitorBrandsListActivity brands = Robolectric.buildActivity(VisitorBrandsListActivity.class).setup().get();
        RecyclerView brandRows = brands.findViewById(R.id.recycler_view);
        LoggedIn.waitFor(() -> brandRows.getAdapter() != null && brandRows.getChildCount() == 2);
        assertEquals("Second Brand", ((TextView) brandRows.getChildAt(1).findViewById(R.id.brand_name)).getText().toString());
        brandRows.getChildAt(0).performClick();
        Intent toCustomers = shadowOf(brands).getNextStartedActivity();
        assertEquals(31L, (long) ((Brand) toCustomers.getSerializableExtra("BRAND")).getId());

        // Logged in to brand 31, its one customer is listed; the row's action opens his order history.
        VisitorCustomersListActivity customers = Robolectric.buildActivity(VisitorCustomersListActivity.class, toCustomers).setup().get();
        RecyclerView customerRows = customers.findViewById(R.id.recycler_view);
        LoggedIn.waitFor(() -> customerRows.getChildCount() == 1);
        assertEquals("Corner Pharmacy", ((TextView) customerRows.getChildAt(0).findViewById(R.id.txt_title_customer)).getText().toString());
        assertEquals("Last order date: 1404/09/15",
                ((TextView) customerRows.getChildAt(0).findViewById(R.id.txt_last_order_date)).getText().toString());

        // The menu's sort: the dialog's order, applied, lists the customers again.
        shadowOf(customers).clickMenuItem(R.id.vis_customers_sort);
        android.app.Dialog sort = ShadowDialog.getLatestDialog();
        ((RadioButton) sort.findViewById(R.id.descendingRadio)).setChecked(true);
        sort.findViewById(R.id.applyAction).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(sort.isShowing());
        LoggedIn.waitFor(() -> customerRows.getChildCount() == 1);
        assertEquals("Corner Pharmacy", ((TextView) customerRows.getChildAt(0).findViewById(R.id.txt_title_customer)).getText().toString());
        customerRows.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView actions = (RecyclerView) ((ViewGroup) ((ViewGroup) customerRows.getChildAt(0)).getChildAt(1)).getChildAt(0);
        LoggedIn.waitFor(() -> actions.getChildCount() == 1);
        actions.getChildAt(0).performClick();
        Intent toHistory = shadowOf(customers).getNextStartedActivity();
        assertEquals(OrderHistoryBrowserActivity.class.getName(), toHistory.getComponent().getClassName());

        OrderHistoryBrowserActivity history = Robolectric.buildActivity(OrderHistoryBrowserActivity.class, toHistory).setup().get();
        RecyclerView orderRows = history.findViewById(R.id.order_list);
        LoggedIn.waitFor(() -> orderRows.getChildCount() == 1);
        assertEquals("TR-61", ((TextView) orderRows.getChildAt(0).findViewById(R.id.row_order_history_textview_track_id)).getText().toString());
        assertEquals("Items", ((TextView) orderRows.getChildAt(0).findViewById(R.id.row_order_history_count)).getText().toString());
        orderRows.getChildAt(0).findViewById(R.id.order_history_row).performClick();
        Intent toDetail = shadowOf(history).getNextStartedActivity();
        assertNotNull(toDetail);

        OrderHistoryDetailActivity detail = Robolectric.buildActivity(OrderHistoryDetailActivity.class, toDetail).setup().get();
        TextView description = detail.findViewById(R.id.description_text);
        LoggedIn.waitFor(() -> "Weekly order".contentEquals(description.getText()));
        assertEquals("Weekly order", description.getText().toString());
        RecyclerView items = detail.findViewById(R.id.order_history_item_list);
        assertEquals(1, items.getAdapter().getItemCount());
    }
}
