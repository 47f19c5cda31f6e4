package com.sg.norsalor.ui.report.dratano.invoice;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.sg.norsalor.R;
import com.sg.norsalor.ui.mainmenu.MainMenuActivity;

import java.util.HashMap;
import java.util.Map;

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
import testing.ReportsMenu;

/** The sales invoices balance status report, opened from the reports menu, counts the invoices per receipt status. */
@RunWith(RobolectricTestRunner.class)
public class SalesInvoicesBalanceStatusReportActivityTest {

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
    public void twoUnpaidInvoicesStandInTheNoReceiptRow() throws Exception {
        MainMenuActivity menu = LoggedIn.mainMenu(server, "visitor1", "secret");
        HotSale.prepare(app);
        HotSale.water(menu, server, "3");
        HotSale.water(menu, server, "2");

        SalesInvoicesBalanceStatusReportActivity report = Robolectric.buildActivity(SalesInvoicesBalanceStatusReportActivity.class,
                ReportsMenu.open(menu, menu.getString(2131889025))).setup().get();
        TextView count = report.findViewById(R.id.instance_count);
        LoggedIn.waitFor(() -> count.getText().length() > 0);

        RecyclerView list = report.findViewById(R.id.rvInvoiceList);
        Map<String, String> rows = new HashMap<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(i));
            list.getAdapter().bindViewHolder(row, i);
            rows.put(((TextView) row.itemView.findViewById(R.id.tv_title)).getText().toString(),
                    ((TextView) row.itemView.findViewById(R.id.tv_sub_title)).getText().toString());
        }
        // one row per receipt status: both invoices, without receipts, in the no-receipt row (code 3); the footer
        // counts them (in the app's Persian digits)
        assertEquals("2", rows.get(menu.getString(2131889156)));
        assertEquals("\u06f2", count.getText().toString());
    }
}
