package com.sg.norsalor.ui.report.serverside;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.Receive.input;
import static testing.Receive.receive;
import static testing.Receive.receiveCustomers;
import static testing.Receive.receiveProducts;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonParser;
import com.sg.norsalor.R;
import com.sg.norsalor.ui.mainmenu.MainMenuActivity;
import com.sg.norsalor.ui.print.layout.ServerSideReportPrintActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadataNode;

import app.action.ActionItem.ActionType;
import app.model2.OrderData;
import app.report.ui.ReportListFragment;
import app.sales.ServiceLocator;
import app.sales.action.DrataNoActionHandler;
import stubs.server.CompanyServer;
import testing.LoggedIn;
import testing.MenuReceive;
import testing.Orders;
import testing.ProcessState;

/**
 * A server-side report opened from the report list: its date parameters on the form, the fetch from the server, the
 * output saved under the reports folder with the figures of the order sent, and its print screen opened.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerSideReportActivityTest {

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
    public void theReportFetchedCountsTheSentOrderAndIsSavedAndPrinted() throws Exception {
        MainMenuActivity menu = LoggedIn.mainMenu(server, "visitor1", "secret");
        receiveCustomers(RuntimeEnvironment.getApplication());
        receiveProducts(RuntimeEnvironment.getApplication());
        OrderData order = Orders.water();
        order.setOperationDate(new java.util.Date());
        Long id = ServiceLocator.getSummaryRepository().getClientKey(order, false);
        OrderData saved = (OrderData) ServiceLocator.getSummaryRepository().loadOrder(id, true, true);
        new DrataNoActionHandler(menu).performAction(ActionType.SEND, saved);
        LoggedIn.waitFor(() -> !server.received("placeOrder").isEmpty());

        long now = System.currentTimeMillis();
        server.held("reports").getAsJsonArray().add(JsonParser.parseString("{\"id\": 9, \"name\": \"ORDERS\", "
                + "\"title\": \"Orders in range\", \"parameters\": ["
                + "{\"name\": \"From\", \"title\": \"FROM\", \"type\": 4, \"isMandatory\": true, \"defaultValue\": \""
                + (now - 86400000L) + "\"},"
                + "{\"name\": \"To\", \"title\": \"TO\", \"type\": 4, \"isMandatory\": true, \"defaultValue\": \""
                + (now + 86400000L) + "\"}]}"));
        receive(new app.processor2.ReportProcessor2(RuntimeEnvironment.getApplication(), input()));

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ReportListFragment()).commitNow();
        ((ListView) host.findViewById(R.id.lv_reports)).performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(host).getNextStartedActivity();
        ServerSideReportActivity report = Robolectric.buildActivity(ServerSideReportActivity.class, opened).setup().get();

        // the form: one date row a parameter, required
        android.view.ViewGroup form = report.findViewById(R.id.reportContainer);
        assertEquals(2, form.getChildCount());
        assertEquals("From*", ((android.widget.TextView) form.getChildAt(0)
                .findViewById(R.id.report_parameter_datepicker_dataName)).getText().toString());

        shadowOf(report).clickMenuItem(R.id.action_print);
        shadowOf(Looper.getMainLooper()).idle();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        File folder = new File(Environment.getExternalStorageDirectory(), "SG-Distribution/reports");
        LoggedIn.waitFor(() -> shadowOf(report).peekNextStartedActivity() != null);

        File[] files = folder.listFiles((dir, name) -> name.startsWith("Report-9-"));
        assertEquals(1, files.length);
        ImageReader reader = ImageIO.getImageReadersByFormatName("png").next();
        reader.setInput(ImageIO.createImageInputStream(files[0]));
        IIOMetadataNode text = (IIOMetadataNode) ((IIOMetadataNode) reader.getImageMetadata(0)
                .getAsTree("javax_imageio_1.0")).getElementsByTagName("TextEntry").item(0);
        assertEquals("Orders in range\nOrders: 1\nTotal: 75000", text.getAttribute("value"));

        Intent print = shadowOf(report).getNextStartedActivity();
        assertEquals(ServerSideReportPrintActivity.class.getName(), print.getComponent().getClassName());
        assertTrue(files[0].getName().startsWith(print.getStringExtra("SERVER_SIDE_REPORT_FILE_NAME")));
        // the print screen previews the saved report
        ServerSideReportPrintActivity preview = Robolectric.buildActivity(ServerSideReportPrintActivity.class, print)
                .setup().get();
        android.widget.ImageView image = preview.findViewById(preview.getImageViewId());
        assertEquals(384, image.getDrawable().getIntrinsicWidth());
    }

    @Test
    public void aTourReportsFormOffersTheHeldToursAndTheCurrentToursCustomers() throws Exception {
        server.held("reports").getAsJsonArray().add(JsonParser.parseString("{\"id\": 10, \"name\": \"TOUR_SALES\", "
                + "\"title\": \"Sales of a tour's customer\", \"parameters\": ["
                + "{\"name\": \"Tour\", \"title\": \"TOUR\", \"type\": 5, \"reference\": 11},"
                + "{\"name\": \"Customer\", \"title\": \"CUSTOMER\", \"type\": 5, \"reference\": 17}]}"));
        MainMenuActivity menu = LoggedIn.mainMenu(server, "visitor1", "secret");
        requests.click(menu, 2131362783); // Receive basic data: the reports with it
        requests.click(menu, R.id.menu_tour); // Tour: the seed's tour (one visit, Corner Market) with the customers

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ReportListFragment()).commitNow();
        ((ListView) host.findViewById(R.id.lv_reports)).performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        ServerSideReportActivity report = Robolectric.buildActivity(ServerSideReportActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();

        // the form: the tours held ('All' first) and the current tour's customers
        android.view.ViewGroup form = report.findViewById(R.id.reportContainer);
        android.widget.Spinner tours = form.getChildAt(0).findViewById(R.id.report_parameter_dataSpinner);
        android.widget.Spinner customers = form.getChildAt(1).findViewById(R.id.report_parameter_dataSpinner);
        assertEquals(2, tours.getAdapter().getCount());
        assertEquals(2, customers.getAdapter().getCount());
        assertEquals("Corner Market", customers.getAdapter().getItem(1));
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
    public void aCustomerPickedOnTheTourReportsFormIsSentWithTheReport() throws Exception {
        server.held("reports").getAsJsonArray().add(JsonParser.parseString("{\"id\": 10, \"name\": \"TOUR_SALES\", "
                + "\"title\": \"Sales of a tour's customer\", \"parameters\": ["
                + "{\"name\": \"Tour\", \"title\": \"TOUR\", \"type\": 5, \"reference\": 11},"
                + "{\"name\": \"Customer\", \"title\": \"CUSTOMER\", \"type\": 5, \"reference\": 17}]}"));
        MainMenuActivity menu = LoggedIn.mainMenu(server, "visitor1", "secret");
        requests.click(menu, 2131362783); // Receive basic data: the reports with it
        requests.click(menu, R.id.menu_tour); // Tour: the seed's tour with its customers
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ReportListFragment()).commitNow();
        ((ListView) host.findViewById(R.id.lv_reports)).performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        ServerSideReportActivity report = Robolectric.buildActivity(ServerSideReportActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();

        // the customer field, tapped: its list shows and Corner Market is picked
        testing.PhoneScreen.layOut(report);
        android.view.View row = ((android.view.ViewGroup) report.findViewById(R.id.reportContainer)).getChildAt(1);
        android.widget.Spinner customers = row.findViewById(R.id.report_parameter_dataSpinner);
        // the spinner's row shows its title and list, without the autocomplete row's empty field
        assertEquals(0, row.findViewById(R.id.report_parameter_data_with_dm_autocomplete_AutoCompleteTextView).getHeight());
        testing.PhoneScreen.tap(customers);
        ListView list = ((androidx.appcompat.widget.ListPopupWindow) org.robolectric.util.ReflectionHelpers.getField(customers, "mPopup")).getListView();
        list.performItemClick(list.getChildAt(1), 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Corner Market", customers.getSelectedItem());

        // Print, Yes: the report's request carries the customer's server key
        shadowOf(report).clickMenuItem(R.id.action_print);
        shadowOf(Looper.getMainLooper()).idle();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        java.util.List<String> sent = new java.util.ArrayList<>();
        for (int i = 0; i < 100 && sent.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService();
            if (started != null && started.hasExtra("REPORT_PARAMETER_VALUE_DATA_LIST"))
                for (Object value : (java.util.List<?>) started.getSerializableExtra("REPORT_PARAMETER_VALUE_DATA_LIST"))
                    sent.add(((app.model2.TextPair) value).getValue());
            else LoggedIn.runStartedServices();
        }
        assertTrue(sent.toString(), sent.contains("101"));
    }
}
