package com.sg.norsalor.ui.salesdoceditor.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.sg.norsalor.R;
import com.sg.norsalor.ui.mainmenu.MainMenuActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.http.BaseHttpProcessor;
import app.http.ResultListener;
import app.model2.Customer2;
import app.model2.OrderData;
import app.notification.BundleNotification;
import app.sales.ServiceLocator;
import stubs.server.CompanyServer;
import testing.LoggedIn;
import testing.ProcessState;

/** The order editor, opened for a customer after the login as the customer list opens it. */
@RunWith(RobolectricTestRunner.class)
public class OrderActivityTest {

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
    public void theOrderEditorOpensForACustomerAsANewOrderInTheMainCurrency() throws Exception {
        MainMenuActivity menu = LoggedIn.mainMenu(server, "visitor1", "secret");
        receive(new app.sync2.NoneParentCustomerProcessor(app, input().putExtra("GET_CUSTOMERS_MODE", "1")));
        receive(new app.sync2.PayerTypeProcessor(app, input()));
        receive(new app.sync2.CurrencyProcessor(app, input()));
        Customer2 customer = ServiceLocator.getAttachmentService().getCustomerBySrvPk(101L, false);

        // As the customer list opens an order for its customer.
        Intent open = new Intent(menu, OrderActivity.class).putExtra("CUSTOMER_DATA", customer);
        OrderActivity order = Robolectric.buildActivity(OrderActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // A new order of the editor's kind, for the customer, in the office's main currency (the header's default).
        OrderData document = (OrderData) order.getDocument();
        assertEquals(customer.getId(), document.getCustomer().getId());
        assertEquals(Long.valueOf(1L), document.getCurrency().getSrvPk());
        assertNotNull(order.findViewById(R.id.drata_no_add_item));
    }

    private static Intent input() {
        return new Intent().putExtra("com.sg.norsalor.cl.http.NOTIVICATION_CALLBACK",
                new BundleNotification(R.string.app_load_data_flow_corporation, 0, 1, false));
    }

    private static void receive(BaseHttpProcessor<?, ?> processor) {
        final Throwable[] failure = new Throwable[1];
        processor.execute(new ResultListener() {
            @Override
            public void onSuccess(int id, Intent data) {
            }

            @Override
            public void onFailure(int id, Throwable error) {
                failure[0] = error;
            }

            @Override
            public void onFailureWithIntent(int id, Throwable error, Intent result) {
                failure[0] = error;
            }
        }, false);
        if (failure[0] != null) throw new AssertionError(processor.getKey(), failure[0]);
    }
}
