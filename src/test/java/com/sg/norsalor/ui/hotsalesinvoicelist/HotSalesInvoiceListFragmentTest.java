package com.sg.norsalor.ui.hotsalesinvoicelist;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.sg.norsalor.R;
import com.sg.norsalor.ui.mainmenu.MainMenuActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.CompanyServer;
import testing.HotSale;
import testing.LoggedIn;
import testing.ProcessState;

/**
 * The hot sales invoice list (no opener in the first commit: hosted here on its own) lists the invoice made in the
 * editor, with its count.
 */
@RunWith(RobolectricTestRunner.class)
public class HotSalesInvoiceListFragmentTest {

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
    public void anInvoiceMadeInTheEditorIsListed() throws Exception {
        MainMenuActivity menu = LoggedIn.mainMenu(server, "visitor1", "secret");
        HotSale.prepare(server, menu);
        HotSale.water(menu, server, "3");

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new HotSalesInvoiceListFragment()).commitNow();
        RecyclerView list = host.findViewById(R.id.sales_doc_list_recycler);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("1", ((TextView) host.findViewById(R.id.income_list_count)).getText().toString());
        // its add button shows, with its word and a size
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("New hot sales invoice", ((TextView) host.findViewById(R.id.container_add)).getText().toString());
        org.junit.Assert.assertTrue(host.findViewById(R.id.container_add).getHeight() > 0);
    }

    /** A stored, unsent invoice's Delete (its row's action), its question answered No: the image stored under its code stays. */
    @Test
    public void aDeclinedDeleteKeepsTheInvoicesStoredImage() throws Exception {
        MainMenuActivity menu = LoggedIn.mainMenu(server, "visitor1", "secret");
        HotSale.prepare(server, menu);
        HotSale.saved(menu, "3"); // its calculation declined: stored, not sent
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_NEGATIVE).performClick();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        HotSalesInvoiceListFragment page = new HotSalesInvoiceListFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        app.model2.ListContainer invoice = (app.model2.ListContainer) ((app.sales.action.DocumentListAdapter<?>)
                ((RecyclerView) host.findViewById(R.id.sales_doc_list_recycler)).getAdapter()).getItem(0);
        java.io.File image = new java.io.File(host.getFilesDir(), invoice.getCode() + ".png");
        org.junit.Assert.assertTrue(image.createNewFile());

        org.junit.Assert.assertTrue(page.getItems(0).stream().anyMatch(a -> a.getType() == app.action.ActionItem.ActionType.DELETE));
        page.setItemType(0, app.action.ActionItem.ActionType.DELETE);
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_NEGATIVE).performClick();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        org.junit.Assert.assertTrue(image.exists());
    }
}
