package app.order4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sg.norsalor.R;
import com.sg.norsalor.ui.mainmenu.MainMenuActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.server.CompanyServer;
import testing.LogIn;
import testing.ProcessState;

/** The main menu's new-order item asks the registration check first: without a tour, orders need the user's leave. */
@RunWith(RobolectricTestRunner.class)
public class OrderRegistrationCheckerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private CompanyServer server;

    @Before
    public void startServer() throws Exception {
        ProcessState.reset();
        // the company does not let visitor1 take orders outside a tour
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(CompanyServer.SEED)),
                StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement user : seed.getAsJsonArray("users")) {
            for (JsonElement setting : user.getAsJsonObject().getAsJsonArray("settings")) {
                JsonObject entry = setting.getAsJsonObject();
                if (entry.get("Key").getAsString().equals("RegisterOrderWithoutTour")) entry.addProperty("Value", "false");
            }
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
    public void withoutATourAndWithoutLeaveTheOrderItemTellsWhyAndOpensNoList() throws Exception {
        MainMenuActivity menu = LogIn.toMainMenu(server, "visitor1", "secret");

        menu.onOptionsItemSelected(shadowOf(menu).getOptionsMenu().findItem(R.id.menu_new_order));
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(shadowOf(menu).getNextStartedActivity());
        assertEquals(menu.getString(R.string.register_order_without_tour_limit_message),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
