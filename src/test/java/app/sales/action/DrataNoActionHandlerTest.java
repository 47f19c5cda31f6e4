package app.sales.action;

import static testing.Receive.input;
import static testing.Receive.receive;
import static testing.Receive.receiveProducts;
import static testing.Receive.receiveCustomers;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Looper;
import android.widget.EditText;

import androidx.sqlite.db.SupportSQLiteDatabase;

import com.sg.norsalor.R;
import com.sg.norsalor.common.MyApp;
import com.sg.norsalor.ui.mainmenu.MainMenuActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import app.action.ActionItem;
import app.action.ActionItem.ActionType;
import app.model2.OrderData;
import app.returninvoice.EditTextDialog;
import app.sales.ServiceLocator;
import stubs.server.CompanyServer;
import testing.LoggedIn;
import testing.Orders;
import testing.ProcessState;

/**
 * A saved order's actions (the order list's menu): an unsent order is deleted from DSD.db once confirmed; a sent one
 * is cancelled at the server with a reason.
 */
@RunWith(RobolectricTestRunner.class)
public class DrataNoActionHandlerTest {

    private CompanyServer server;
    private MainMenuActivity menu;

    @Before
    public void logInAndReceive() throws Exception {
        ProcessState.reset();
        server = CompanyServer.start();
        menu = LoggedIn.mainMenu(server, "visitor1", "secret");
        Context app = RuntimeEnvironment.getApplication();
        receiveCustomers(app);
        receiveProducts(app);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void anUnsentOrderIsDeletedWithItsLinesOnceConfirmed() throws Exception {
        Long id = ServiceLocator.getSummaryRepository().getClientKey(Orders.water(), false);
        OrderData saved = (OrderData) ServiceLocator.getSummaryRepository().loadOrder(id, true, true);
        DrataNoActionHandler actions = new DrataNoActionHandler(menu);
        List<ActionType> offered = new ArrayList<>();
        for (ActionItem item : actions.getOptions(saved)) offered.add(item.getType());
        assertTrue(offered.toString(), offered.contains(ActionType.DELETE));

        java.io.File image = new java.io.File(menu.getFilesDir(), saved.getCode() + ".png");
        assertTrue(image.createNewFile());
        actions.performAction(ActionType.DELETE, saved);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(image.exists()); // its stored image stays until the delete is confirmed
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(menu.getString(R.string.str_message_sending_sr_delete), shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!image.exists());

        SupportSQLiteDatabase db = ((MyApp) RuntimeEnvironment.getApplication()).getDatabase().getOpenHelper().getReadableDatabase();
        try (Cursor left = db.query("select (select count(*) from TBL_DM_ORDER where _id = ?),"
                + " (select count(*) from TBL_DM_ORDER_ITEM where FK_ORDER = ?)", new Object[] {id, id})) {
            left.moveToFirst();
            assertEquals(0, left.getInt(0));
            assertEquals(0, left.getInt(1));
        }
    }

    @Test
    public void aSentOrderIsCancelledAtTheServerWithAReasonOnly() throws Exception {
        Long id = ServiceLocator.getSummaryRepository().getClientKey(Orders.water(), false);
        DrataNoActionHandler actions = new DrataNoActionHandler(menu);
        // sent and held by the server
        actions.performAction(ActionType.SEND, (OrderData) ServiceLocator.getSummaryRepository().loadOrder(id, true, true));
        LoggedIn.waitFor(() -> !server.received("placeOrder").isEmpty());
        OrderData saved = (OrderData) ServiceLocator.getSummaryRepository().loadOrder(id, true, true);
        List<ActionType> offered = new ArrayList<>();
        for (ActionItem item : actions.getOptions(saved)) offered.add(item.getType());
        assertTrue(offered.toString(), offered.contains(ActionType.REVOKE));

        actions.performAction(ActionType.REVOKE, saved);
        shadowOf(Looper.getMainLooper()).idle();
        EditTextDialog reason = null;
        for (androidx.fragment.app.Fragment shown : menu.getSupportFragmentManager().getFragments()) {
            if (shown instanceof EditTextDialog) reason = (EditTextDialog) shown;
        }
        // one field, the one read, shows
        assertEquals(android.view.View.GONE, reason.getView().findViewById(R.id.ed_text_dialog_input_layout).getVisibility());
        // no reason: refused, the dialog stays
        reason.getView().findViewById(R.id.positive_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(reason.isAdded());
        ((EditText) reason.getView().findViewById(R.id.tv_edit_text_dialog_input)).setText("Customer closed");
        reason.getView().findViewById(R.id.positive_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        LoggedIn.waitFor(() -> server.received("placeOrder").isEmpty());

        // the server no longer holds the order, and the accepted cancel removes it here
        assertTrue(server.received("placeOrder").isEmpty());
        SupportSQLiteDatabase db = ((MyApp) RuntimeEnvironment.getApplication()).getDatabase().getOpenHelper().getReadableDatabase();
        try (Cursor left = db.query("select count(*) from TBL_DM_ORDER where GUID = ?", new Object[] {saved.getGuid()})) {
            left.moveToFirst();
            assertEquals(0, left.getInt(0));
        }
    }
}
