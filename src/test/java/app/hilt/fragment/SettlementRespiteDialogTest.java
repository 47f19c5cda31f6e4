package app.hilt.fragment;

import static androidx.compose.ui.test.FiltersKt.hasSetTextAction;
import static androidx.compose.ui.test.FiltersKt.hasText;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;

import androidx.compose.ui.test.ActionsKt;
import androidx.compose.ui.test.TextActionsKt;
import androidx.compose.ui.test.junit4.AndroidComposeTestRule_androidKt;
import androidx.compose.ui.test.junit4.ComposeTestRule;
import androidx.test.core.app.ApplicationProvider;

import com.google.gson.JsonObject;
import com.sg.norsalor.ui.autoreceipt.AutoReceiptActivity;
import com.sg.norsalor.ui.mainmenu.MainMenuActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import app.action.ActionItem.ActionType;
import app.model2.OrderData;
import app.sales.ServiceLocator;
import app.sales.action.DrataNoActionHandler;
import stubs.server.CompanyServer;
import testing.LoggedIn;
import testing.Orders;
import testing.ProcessState;
import testing.TourScreen;

/**
 * A settlement respite asked for a sent order (30 days' settlement): the dialog (no opener in the first commit;
 * shown here over a Hilt screen of the build) loads the order, sends the 45 days typed in, the stand-in holds the
 * request for the order's server key and the order stores the granted respite.
 */
@RunWith(RobolectricTestRunner.class)
public class SettlementRespiteDialogTest {

    @Rule
    public final ComposeTestRule compose = AndroidComposeTestRule_androidKt.createEmptyComposeRule();

    private final Application app = ApplicationProvider.getApplicationContext();
    private CompanyServer server;
    private MainMenuActivity menu;

    @Before
    public void logInAndReceive() throws Exception {
        ProcessState.reset();
        server = CompanyServer.start();
        menu = TourScreen.receiveFromMenu(server, "visitor1"); // the basic data and the tour with its customers
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void theRespiteTypedInIsSentForTheSentOrderAndStored() throws Exception {
        OrderData order = Orders.water();
        order.setSettlementPeriod("30");
        Long id = ServiceLocator.getSummaryRepository().getClientKey(order, false);
        new DrataNoActionHandler(menu).performAction(ActionType.SEND,
                (OrderData) ServiceLocator.getSummaryRepository().loadOrder(id, true, true));
        LoggedIn.waitFor(() -> ServiceLocator.getSummaryRepository().findSummaryDetail(id).getDrataNoSrvPk() != 0L);
        long serverKey = ServiceLocator.getSummaryRepository().findSummaryDetail(id).getDrataNoSrvPk();

        ActivityController<AutoReceiptActivity> controller = Robolectric.buildActivity(AutoReceiptActivity.class,
                AutoReceiptActivity.Companion.newIntent(app, order.getCustomer().getId(), null, null)).setup();
        AutoReceiptActivity host = controller.get();
        SettlementRespiteDialog.newInstance(id, 30).show(host.getSupportFragmentManager(), "respite");
        LoggedIn.waitFor(() -> !compose.onAllNodes(hasSetTextAction(), false).fetchSemanticsNodes(false, "").isEmpty());
        TextActionsKt.performTextInput(compose.onNode(hasSetTextAction(), false), "45");
        ActionsKt.performClick(compose.onNode(hasText(app.getString(2131886432), false, false), false));
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        LoggedIn.waitFor(() -> !server.received("IssueSettlementRespiteRequest").isEmpty());

        JsonObject held = server.received("IssueSettlementRespiteRequest").get(0).getAsJsonObject();
        assertEquals(serverKey, held.get("documentRef").getAsLong());
        assertEquals(45, held.get("newQuantity").getAsInt());
        LoggedIn.waitFor(() -> Integer.valueOf(45).equals(
                ServiceLocator.getSummaryRepository().findSummaryDetail(id).getSettlementRespiteValue()));
        assertEquals(Integer.valueOf(45), ServiceLocator.getSummaryRepository().findSummaryDetail(id).getSettlementRespiteValue());
        controller.pause().stop().destroy();
    }

    /** An order stored with no settlement period (its load fails, not as a business error): the dialog says it failed. */
    @Test
    public void anOrderWithNoSettlementPeriodShowsThatItFailed() throws Exception {
        OrderData order = Orders.water();
        Long id = ServiceLocator.getSummaryRepository().getClientKey(order, false);
        ActivityController<AutoReceiptActivity> controller = Robolectric.buildActivity(AutoReceiptActivity.class,
                AutoReceiptActivity.Companion.newIntent(app, order.getCustomer().getId(), null, null)).setup();
        SettlementRespiteDialog.newInstance(id, 0).show(controller.get().getSupportFragmentManager(), "respite");
        String failed = app.getString(2131889183);
        LoggedIn.waitFor(() -> !compose.onAllNodes(hasText(failed, false, false), false).fetchSemanticsNodes(false, "").isEmpty());
        assertEquals(1, compose.onAllNodes(hasText(failed, false, false), false).fetchSemanticsNodes(false, "").size());
        controller.pause().stop().destroy();
    }
}
