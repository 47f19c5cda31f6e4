package app.report.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static testing.Receive.input;
import static testing.Receive.receive;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.test.core.app.ApplicationProvider;

import com.google.gson.JsonParser;
import com.sg.norsalor.R;
import com.sg.norsalor.ui.report.serverside.ServerSideReportActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.CompanyServer;
import testing.LoggedIn;
import testing.ProcessState;

/**
 * The report list (no opener in the first commit: hosted here on its own) lists the server's reports received for the
 * sales office, and a tap opens the server-side report screen for that report.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportListFragmentTest {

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
    public void aReceivedReportIsListedAndOpensItsScreen() throws Exception {
        LoggedIn.mainMenu(server, "visitor1", "secret");
        server.held("reports").getAsJsonArray().add(JsonParser.parseString(
                "{\"id\": 7, \"name\": \"SALES_BY_DAY\", \"title\": \"Sales by day\", \"parameters\": []}"));
        receive(new app.processor2.ReportProcessor2(ApplicationProvider.getApplicationContext(), input()));

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ReportListFragment()).commitNow();
        ListView list = host.findViewById(R.id.lv_reports);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Sales by day", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());

        list.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(host).getNextStartedActivity();
        assertEquals(ServerSideReportActivity.class.getName(), opened.getComponent().getClassName());
    }
}
