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

/** The sales invoices per product report, opened from the reports menu, sums the van seller's invoice lines per product. */
@RunWith(RobolectricTestRunner.class)
public class SalesInvoiceReportPerProductActivityTest {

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
    public void twoInvoicesOfWaterMakeOneRowOfTheirSum() throws Exception {
        MainMenuActivity menu = LoggedIn.mainMenu(server, "visitor1", "secret");
        HotSale.prepare(app);
        HotSale.water(menu, server, "3");
        HotSale.water(menu, server, "2");

        SalesInvoiceReportPerProductActivity report = Robolectric.buildActivity(SalesInvoiceReportPerProductActivity.class,
                ReportsMenu.open(menu, menu.getString(2131889059))).setup().get();
        TextView total = report.findViewById(R.id.total_amount_value);
        LoggedIn.waitFor(() -> total.getText().length() > 0);

        RecyclerView list = report.findViewById(R.id.rvPresaleDocumentsList);
        Map<String, String> rows = new HashMap<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(i));
            list.getAdapter().bindViewHolder(row, i);
            rows.put(((TextView) row.itemView.findViewById(R.id.report_sales_doc_detail_name_text)).getText().toString(),
                    ((TextView) row.itemView.findViewById(R.id.report_sales_doc_detail_value_text)).getText().toString());
        }
        // the water of both invoices in one row; the footer: (quantity, in the app's Persian digits) lines
        assertEquals(1, rows.size());
        assertEquals(5.0, Double.parseDouble(rows.get("Mineral water 1.5l")), 0.001);
        assertEquals("(\u06f5) 2", total.getText().toString());
    }
}
