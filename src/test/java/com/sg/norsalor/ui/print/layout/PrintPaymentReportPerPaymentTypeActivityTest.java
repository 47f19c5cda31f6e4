package com.sg.norsalor.ui.print.layout;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.sg.norsalor.R;
import com.sg.norsalor.ui.mainmenu.MainMenuActivity;
import com.sg.norsalor.ui.report.payment.PaymentReportPerPaymentTypeActivity;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.printer.PrinterType;
import app.util.SessionManager;
import stubs.server.CompanyServer;
import testing.LoggedIn;
import testing.NetworkPrinter;
import testing.ProcessState;
import testing.ReportsMenu;

/** The payments-per-type report, opened from the reports menu, prints its rows from its print preview on the user's network printer. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrintPaymentReportPerPaymentTypeActivityTest {

    private CompanyServer server;

    @Before
    public void start() throws Exception {
        ProcessState.reset();
        server = CompanyServer.start();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void theReportPrintsItsRows() throws Exception {
        MainMenuActivity menu = LoggedIn.mainMenu(server, "visitor1", "secret");
        SessionManager.getInstance().getCurrentUser().setPrinterType(PrinterType.PRINTER_TYPE_P1000.getId());
        PaymentReportPerPaymentTypeActivity report = Robolectric.buildActivity(PaymentReportPerPaymentTypeActivity.class,
                ReportsMenu.open(menu, menu.getString(R.string.report_shortage_title))).setup().get();
        LoggedIn.waitFor(() -> ((android.widget.TextView) report.findViewById(R.id.report_invoices_route_count)).getText().length() > 0);
        RecyclerView rows = report.findViewById(R.id.report_list);

        try (NetworkPrinter printer = new NetworkPrinter(menu)) {
            shadowOf(report).clickMenuItem(R.id.action_print_layout);
            Intent preview = shadowOf(report).getNextStartedActivity();
            assertEquals(PrintPaymentReportPerPaymentTypeActivity.class.getName(), preview.getComponent().getClassName());
            PrintPaymentReportPerPaymentTypeActivity print = Robolectric.buildActivity(PrintPaymentReportPerPaymentTypeActivity.class, preview).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            // the preview holds the report's rows
            assertEquals(rows.getAdapter().getItemCount(), ((ListView) print.findViewById(R.id.report_list_view)).getAdapter().getCount());

            print.findViewById(R.id.print).performClick();
            byte[] bytes = printer.received();
            ViewGroup scroll = print.findViewById(R.id.printable_report_scrollview);
            assertArrayEquals(NetworkPrinter.drawn(scroll.getChildAt(0)), Arrays.copyOfRange(bytes, 2, bytes.length - 3));
        }
    }
}
