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
}
