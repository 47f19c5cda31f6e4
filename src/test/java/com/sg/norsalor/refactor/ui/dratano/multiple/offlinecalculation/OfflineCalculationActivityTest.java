package com.sg.norsalor.refactor.ui.dratano.multiple.offlinecalculation;

import static androidx.compose.ui.test.FiltersKt.hasContentDescription;
import static androidx.compose.ui.test.FiltersKt.hasText;
import static org.junit.Assert.assertEquals;
import static testing.Receive.input;
import static testing.Receive.receive;

import android.app.Application;

import androidx.compose.ui.test.AssertionsKt;
import androidx.compose.ui.test.junit4.AndroidComposeTestRule_androidKt;
import androidx.compose.ui.test.junit4.ComposeTestRule;
import androidx.test.core.app.ActivityScenario;
import androidx.test.core.app.ApplicationProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.google.gson.JsonObject;

import app.sync2.SettingSyncTask;
import app.sync3.PolicyInterpretationProcessor;

import stubs.server.CompanyServer;
import testing.LogIn;
import testing.LoggedIn;
import testing.Orders;
import testing.ProcessState;
import testing.Receive;

/**
 * The offline estimate's screen, opened by its Intent (no opener in the first commit): an order of three bottles of
 * water at the received fee 25,000 shows its line (product, fee, quantity), the gift badge of its received discount
 * policy, the estimated total 75,000 and, with the handheld weight unit set (unit 1, 0.5 a piece), the weight 1.5 on
 * the line and in the total. A phone-height screen, so the line's policy row stands in view.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class OfflineCalculationActivityTest {

    @Rule
    public final ComposeTestRule compose = AndroidComposeTestRule_androidKt.createEmptyComposeRule();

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
    public void anOrdersLinesAndTotalAreShownFromTheReceivedPrices() throws Exception {
        JsonObject asText = new JsonObject();
        asText.addProperty("Key", "SelectedSalesPoliciesShouldBeSentToMobileAsText");
        asText.addProperty("Value", "true");
        server.held("settings").getAsJsonArray().add(asText);
        JsonObject weightUnit = new JsonObject();
        weightUnit.addProperty("Key", "HandheldWeightUnit");
        weightUnit.addProperty("Value", "1");
        server.held("settings").getAsJsonArray().add(weightUnit);
        LogIn.toMainMenu(server, "visitor1", "secret");
        Receive.receiveCustomers(app);
        Receive.receiveProducts(app);
        receive(new SettingSyncTask(app, input()));
        receive(new PolicyInterpretationProcessor(app, input()));

        try (ActivityScenario<OfflineCalculationActivity> ignored = ActivityScenario.launch(
                OfflineCalculationActivity.createIntent(app, Orders.water(), null, null))) {
            LoggedIn.waitFor(() -> !compose.onAllNodes(hasText("Mineral water 1.5l", false, false), false)
                    .fetchSemanticsNodes(false, "").isEmpty());
            AssertionsKt.assertIsDisplayed(compose.onNode(hasText("25,000", false, false), false));
            AssertionsKt.assertIsDisplayed(compose.onNode(hasText("3 Piece", false, false), false));
            AssertionsKt.assertIsDisplayed(compose.onNode(hasText("75,000 3", false, false), false));
            AssertionsKt.assertIsDisplayed(compose.onNode(hasContentDescription("gift", false, false), false));
            assertEquals(2, compose.onAllNodes(hasText("1.5 Piece", false, false), false).fetchSemanticsNodes(false, "").size());
        }
    }
}
