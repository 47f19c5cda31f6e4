package app.processor2;

import static testing.Receive.input;
import static testing.Receive.receive;
import static testing.Receive.receiveProducts;
import static testing.Receive.receiveCustomers;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sg.norsalor.R;
import com.sg.norsalor.ui.mainmenu.MainMenuActivity;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.action.ActionItem.ActionType;
import app.model2.OrderData;
import app.sales.ServiceLocator;
import app.sales.action.DrataNoActionHandler;
import stubs.server.CompanyServer;
import testing.LoggedIn;
import testing.Orders;
import testing.ProcessState;

/** An order saved with its lines, read back, and sent from its action menu to the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OrderSendProcessorTest {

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
    public void aSavedOrderIsReadBackWithItsLinesAndTheServerHoldsItOnceSent() throws Exception {
        Long id = ServiceLocator.getSummaryRepository().getClientKey(Orders.water(), false);

        // read back as the order list's actions load it
        OrderData saved = (OrderData) ServiceLocator.getSummaryRepository().loadOrder(id, true, true);
        assertEquals("Corner Market", saved.getCustomer().getName());
        assertEquals(1, saved.getItems().size());
        assertEquals("Mineral water 1.5l", saved.getItems().get(0).getProductUnit().getProduct().getName());
        assertEquals(3.0, saved.getItems().get(0).getQuantity(), 0.001);

        new DrataNoActionHandler(menu).performAction(ActionType.SEND, saved);
        LoggedIn.waitFor(() -> !server.received("placeOrder").isEmpty());

        JsonObject held = server.received("placeOrder").get(0).getAsJsonObject();
        assertEquals(101L, held.get("customerId").getAsLong());
        JsonArray lines = held.getAsJsonArray("items");
        assertEquals(1, lines.size());
        assertEquals(301L, lines.get(0).getAsJsonObject().get("productId").getAsLong());
        assertEquals(75000.0, held.get("price").getAsDouble(), 0.001);
        // the accepted order is marked sent
        assertEquals("2", ServiceLocator.getSummaryRepository().loadOrder(id, false, false).getState().getSortKey());
    }

    @Test
    public void aSendTheServerRefusesIsReportedToTheUser() throws Exception {
        Long id = ServiceLocator.getSummaryRepository().getClientKey(Orders.water(), false);
        // the server no longer knows the order's customer
        JsonArray customers = server.held("nonParentCustomers").getAsJsonArray();
        for (JsonElement customer : customers) {
            if (customer.getAsJsonObject().get("id").getAsLong() == 101L) {
                customers.remove(customer);
                break;
            }
        }

        OrderData saved = (OrderData) ServiceLocator.getSummaryRepository().loadOrder(id, true, true);
        new DrataNoActionHandler(menu).performAction(ActionType.SEND, saved);
        LoggedIn.waitFor(() -> notified().contains("Customer 101 is not known"));

        // the send's notification tells the user the server's reason
        assertTrue(notified(), notified().contains("Customer 101 is not known"));
        assertTrue(server.received("placeOrder").isEmpty());
    }

    /** The texts of the notifications the app shows. */
    private static String notified() {
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        StringBuilder texts = new StringBuilder();
        for (Notification notification : shadowOf(notifications).getAllNotifications()) {
            texts.append(notification.extras.getCharSequence(Notification.EXTRA_TEXT)).append('\n');
        }
        return texts.toString();
    }
}
