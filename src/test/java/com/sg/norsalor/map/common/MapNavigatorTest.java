package com.sg.norsalor.map.common;

import static testing.Receive.receiveCustomers;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.sg.norsalor.R;
import com.sg.norsalor.ui.customerinfo.CustomerRegisterAndEditActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.action.ActionItem;
import app.customer.address.CustomerAddressAdapter;
import app.sales.ServiceLocator;
import stubs.server.CompanyServer;
import testing.AddressLocation;
import testing.LoggedIn;
import testing.ProcessState;

/**
 * A customer's address shown on a map: the customer form's addresses tab, "show location in map", with the
 * company routing in an outside map app, hands the address's point to that app.
 */
@RunWith(RobolectricTestRunner.class)
public class MapNavigatorTest {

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
    public void theAddressPointGoesToTheOutsideMapApp() throws Exception {
        LoggedIn.mainMenu(server, "visitor1", "secret");
        receiveCustomers(app);
        long customerId = AddressLocation.place(app, 201, 35.701, 51.401);
        ServiceLocator.getSettingsService().setSettingString("ROUTING_IN_EXTERNAL_MAP", "true");

        CustomerRegisterAndEditActivity form = Robolectric.buildActivity(CustomerRegisterAndEditActivity.class,
                new Intent(app, CustomerRegisterAndEditActivity.class).putExtra("CUSTOMER_ID", customerId)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        CustomerAddressAdapter rows = (CustomerAddressAdapter) ((RecyclerView) form.findViewById(R.id.customer_info_recycler)).getAdapter();
        rows.setItemType(0, ActionItem.ActionType.DISPLAY_CUSTOMER_LOCATION_IN_MAP);

        Intent opened = shadowOf(form).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("geo:35.701,51.401?q=35.701,51.401 (12 Park Road)&navigate=yes", opened.getData().toString());
    }
}
