package com.sg.norsalor.ui.mainmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.test.core.app.ApplicationProvider;

import com.sg.norsalor.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.List;

import app.sales.ServiceLocator;
import app.util.SessionManager;
import stubs.server.CompanyServer;
import testing.LogIn;
import testing.LoggedIn;
import testing.MenuReceive;
import testing.PhoneScreen;
import testing.ProcessState;
import testing.Receive;

/** The user's roles decide the main menu's items. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuActivityTest {

    private CompanyServer server;
    private final MenuReceive requests = new MenuReceive();

    @Before
    public void startServer() throws Exception {
        ProcessState.reset();
        server = CompanyServer.start();
    }

    @After
    public void stopServer() {
        requests.stop();
        server.stop();
    }

    @Test
    public void aCollectorSeesTheCollectorsItemsButNoSellersDocuments() throws Exception {
        // visitor1 is a visitor and a hot seller: the sellers' documents show for him.
        List<String> sellers = LogIn.visibleItems(LogIn.toMainMenu(server, "visitor1", "secret"));
        assertTrue(sellers.toString(), sellers.contains("New order"));
        assertTrue(sellers.toString(), sellers.contains("New hot sale invoice"));

        // collector1 is only a collector, allowed installments (CanSetSettlementRespite) and manual receipts
        // (CanViewCustomerAccountInfo, CanRegisterUnplannedReceipt).
        List<String> items = LogIn.visibleItems(LogIn.toMainMenu(server, "collector1", "secret"));

        assertFalse(items.toString(), items.contains("New order"));
        assertFalse(items.toString(), items.contains("New hot sale invoice"));
        assertFalse(items.toString(), items.contains("Containers"));
        assertTrue(items.toString(), items.contains("New document"));
        assertTrue(items.toString(), items.contains("Installments"));
        assertTrue(items.toString(), items.contains("Payments"));
        assertTrue(items.toString(), items.contains("Manual receipts"));
    }

    @Test
    public void theHotSalesQuickDocumentOpensItsCustomerListOnlyOnTheCurrentTour() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        MainMenuActivity menu = LoggedIn.mainMenu(server, "visitor1", "secret");
        Receive.receiveCustomers(app);
        // the user settings' quick document "1" (hot sales), which the current tour's status gates
        ServiceLocator.getSettingsService().setSettingPair("DEFAULT_QUICK_DOC_ACTION_TYPE", 1L,
                SessionManager.getInstance().getCurrentUserId());
        MenuItem quick = shadowOf(menu).getOptionsMenu().findItem(R.id.menu_quick_doc);

        // No tour yet: nothing opens.
        menu.onOptionsItemSelected(quick);
        assertNull(shadowOf(menu).getNextStartedActivity());

        // The tour received from the menu, not started (status "2"): still nothing.
        testing.TourScreen.receiveFromMenu(menu);
        menu.onOptionsItemSelected(quick);
        assertNull(shadowOf(menu).getNextStartedActivity());

        // Started from its screen (status "0"): the quick documents' customer list opens.
        testing.TourScreen.startedFromMenu(menu);
        menu.onOptionsItemSelected(quick);
        assertEquals(18, shadowOf(menu).getNextStartedActivity().getIntExtra("SALES_DOC_TYPE", 0));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void theTextsKnownByNumberReadPlainOnTheMenuTheReceivesQuestionAndTheExit() throws Exception {
        MainMenuActivity menu = LoggedIn.mainMenu(server, "visitor1", "secret");
        assertEquals("Main menu", ((TextView) menu.findViewById(R.id.toolbar).findViewById(R.id.tvTitle)).getText().toString());
        // drawn at a phone's size, the toolbar's Messages and the quick menu's button show their words; the button opens the quick menu
        PhoneScreen.layOut(menu);
        assertEquals("Messages", PhoneScreen.words(shadowOf(menu).getOptionsMenu().findItem(R.id.menu_messages).getActionView()));
        assertEquals("Quick menu", PhoneScreen.words((View) menu.findViewById(R.id.main_menu_fab).getParent()));
        PhoneScreen.tap(menu.findViewById(R.id.main_menu_fab));
        assertTrue(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.menu_messages).isVisible());
        ShadowPopupMenu.getLatestPopupMenu().dismiss();
        RecyclerView reports = menu.findViewById(R.id.recycler_view_0753);
        reports.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        reports.layout(0, 0, 1080, 1920);
        assertEquals("Order and payment reports", ((TextView) reports.getChildAt(0).findViewById(2131364002)).getText().toString());

        // Receive basic data: the engine asks before it goes to the server, and yes is told from no.
        requests.click(menu, 2131362783);
        AlertDialog asked = null;
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d instanceof AlertDialog && "Server request".equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) asked = (AlertDialog) d;
        assertEquals("Receive the basic data from the server?", String.valueOf(shadowOf(asked).getMessage()));
        assertEquals("Yes", asked.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("No", asked.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());

        menu.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Exit", String.valueOf(shadowOf(exit).getTitle()));
        assertEquals("Do you want to exit the application?", String.valueOf(shadowOf(exit).getMessage()));

        // Nothing that the screen and its dialogs show is still a number's placeholder.
        StringBuilder shown = new StringBuilder(MenuReceive.texts(menu.getWindow().getDecorView()));
        for (Dialog d : ShadowDialog.getShownDialogs()) shown.append(MenuReceive.texts(d.getWindow().getDecorView()));
        assertFalse(shown.toString(), shown.toString().contains("Text 7f"));
    }
}
