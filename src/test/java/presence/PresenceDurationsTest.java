package presence;

import static testing.Receive.input;
import static testing.Receive.receive;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sg.norsalor.R;
import com.sg.norsalor.ui.customerlist.CustomerListActivity;
import com.sg.norsalor.ui.mainmenu.MainMenuActivity;
import com.sg.norsalor.ui.salesdoceditor.order.OrderActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import app.model2.ServiceOrder;
import app.sales.ServiceLocator;
import stubs.server.CompanyServer;
import testing.LoggedIn;
import testing.PlayServicesLocation;
import testing.ProcessState;

/**
 * Visit timing as the customer list's documents start it: with the company's "save the visitor's time
 * with the customer" on, picking the tour's customer asks to enter the visit, takes the device's fix and
 * registers the visit before the editor opens; another customer is refused while that visit runs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.google.android.gms",
        shadows = {PlayServicesLocation.ShadowApiClient.class, PlayServicesLocation.ShadowFusedLocationApi.class})
public class PresenceDurationsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = ApplicationProvider.getApplicationContext();
    private CompanyServer server;

    @Before
    public void startServer() throws Exception {
        ProcessState.reset();
        // the company lets visitor1's time with customers be kept
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(CompanyServer.SEED)),
                StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement user : seed.getAsJsonArray("users")) {
            JsonObject permission = new JsonObject();
            permission.addProperty("name", "CanSaveBrokerTimeWithCustomer");
            permission.addProperty("salesOfficeId", 1);
            permission.addProperty("value", true);
            user.getAsJsonObject().getAsJsonArray("accessPermissions").add(permission);
        }
        File file = tmp.newFile("seed.json");
        Files.write(file.toPath(), seed.toString().getBytes(StandardCharsets.UTF_8));
        server = CompanyServer.start(file);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void theVisitIsRegisteredBeforeTheEditorAndAnotherCustomerWaits() throws Exception {
        MainMenuActivity menu = LoggedIn.mainMenu(server, "visitor1", "secret");
        receive(new app.sync4.UserDataProcessor(app, input()));
        receive(new app.sync2.NoneParentCustomerProcessor(app, input().putExtra("GET_CUSTOMERS_MODE", "1")));
        receive(new app.tour2.TourProcessor(app, input()));
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions);
        PlayServicesLocation.gpsOn();
        // the company's settings: a visit's entry takes the device's fix (radius only warned of)
        ServiceLocator.getSettingsService().renameSetting("HandheldLocationControlTypeForBrokerTimeWithCutomer", "1");
        ServiceLocator.getSettingsService().renameSetting("HandHeldBrokerTimeWithCustomerIsManadatory", "true");
        ServiceOrder visit = ServiceLocator.getDocumentService().getTourItemByCustomer(
                ServiceLocator.getAttachmentService().getCustomerBySrvPk(101L, false).getId());

        // the tour's customer: enter the visit? yes; the device's fix is taken
        CustomerListActivity list = pick(menu, "Corner Market");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PlayServicesLocation.report(PlayServicesLocation.fix(35.7000, 51.4000));
        shadowOf(Looper.getMainLooper()).idle();
        // the customer has no registered place: the fix is outside its area, which is only warned of
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(ServiceLocator.getCustomerLookup().isCustomerActive(visit.getId()));
        Intent toEditor = shadowOf(list).getNextStartedActivity();
        assertEquals(OrderActivity.class.getName(), toEditor.getComponent().getClassName());

        // City Grocery while Corner Market's visit runs: refused, no editor
        CustomerListActivity other = pick(menu, "City Grocery");
        assertNull(shadowOf(other).getNextStartedActivity());
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("Corner Market"));
    }

    /** The main menu's new order, the customer list, the customer of that name picked. */
    private CustomerListActivity pick(MainMenuActivity menu, String name) throws Exception {
        menu.onOptionsItemSelected(shadowOf(menu).getOptionsMenu().findItem(R.id.menu_new_order));
        CustomerListActivity list = Robolectric.buildActivity(CustomerListActivity.class,
                shadowOf(menu).getNextStartedActivity()).setup().get();
        RecyclerView rows = list.findViewById(R.id.rv_customer);
        LoggedIn.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 2 && rows.getChildCount() == 2);
        for (int i = 0; i < rows.getChildCount(); i++) {
            android.widget.TextView title = rows.getChildAt(i).findViewById(R.id.tv_name);
            if (title.getText().toString().equals(name))
                rows.getChildAt(i).findViewById(R.id.container).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }
}
