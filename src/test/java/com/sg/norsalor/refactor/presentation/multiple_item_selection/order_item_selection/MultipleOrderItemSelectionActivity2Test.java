package com.sg.norsalor.refactor.presentation.multiple_item_selection.order_item_selection;

import static androidx.compose.ui.test.FiltersKt.hasContentDescription;
import static androidx.compose.ui.test.FiltersKt.hasText;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.compose.ui.test.ActionsKt;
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
import org.robolectric.shadows.ShadowChoreographer;

import java.util.List;

import app.model2.DrataNoItem;
import app.model2.OrderData;
import app.norrilia.ItemCache;
import app.sales.ServiceLocator;
import com.sg.norsalor.R;
import com.sg.norsalor.refactor.presentation.filter_sort.ProductFilterAndSortActivity;
import com.sg.norsalor.ui.dratano.MultipleDrataNoItemSelectionActivity;
import stubs.server.CompanyServer;
import testing.LogIn;
import testing.LoggedIn;
import testing.MenuReceive;
import com.sg.norsalor.ui.mainmenu.MainMenuActivity;
import android.app.Instrumentation;
import testing.ProcessState;
import testing.Receive;

/**
 * Selecting several products for an order (no opener in the first commit): started by its Intent as the order
 * editor starts its item selection (the order in EXTRA_CURRENT_SALES_DOC_ITEMS). The received products are listed
 * page by page over ProductDao; the filter button opens the filter and sort screen; a product given a quantity
 * comes back to the editor as a line (ItemCache, RESULT_OK).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class MultipleOrderItemSelectionActivity2Test {

    @Rule
    public final ComposeTestRule compose = AndroidComposeTestRule_androidKt.createEmptyComposeRule();

    private final Application app = ApplicationProvider.getApplicationContext();
    private CompanyServer server;
    private final MenuReceive requests = new MenuReceive();

    @Before
    public void startServer() throws Exception {
        ProcessState.reset();
        ItemCache.clear();
        server = CompanyServer.start();
    }

    @After
    public void stopServer() {
        requests.stop();
        server.stop();
    }

    @Test
    public void aProductGivenAQuantityGoesBackToTheOrderAsALine() throws Exception {
        LogIn.toMainMenu(server, "visitor1", "secret");
        Receive.receiveCustomers(app);
        Receive.receiveProducts(app);
        OrderData order = new OrderData();
        order.setCustomer(ServiceLocator.getAttachmentService().getCustomerBySrvPk(101L, false));
        Intent intent = new Intent(app, MultipleOrderItemSelectionActivity2.class)
                .putExtra(MultipleDrataNoItemSelectionActivity.EXTRA_CURRENT_SALES_DOC_ITEMS, order);

        try (ActivityScenario<MultipleOrderItemSelectionActivity2> scenario =
                     ActivityScenario.launchActivityForResult(intent)) {
            // the typed filter is debounced (500 ms on the test's composition clock) before the first page is asked for
            waitForRows("Mineral water 1.5l");
            // the bottom bar's filter item opens the filter and sort screen (launchFilterAndSortActivity); on a phone held
            // upright the bar shows its items as icons (the titles are tooltips): the filter is its first
            ActionsKt.performClick(compose.onAllNodes(hasContentDescription(app.getString(R.string.right_icon_desc), false,
                    false), false).get(0));
            scenario.onActivity(a -> assertEquals(ProductFilterAndSortActivity.class.getName(),
                    shadowOf(a).getNextStartedActivity().getComponent().getClassName()));
            // the rows go by product code: the first is the water (PR-301); + twice gives it quantity 2
            ActionsKt.performClick(compose.onAllNodes(hasContentDescription("increment", false, false), false).get(0));
            compose.waitForIdle();
            ActionsKt.performClick(compose.onAllNodes(hasContentDescription("increment", false, false), false).get(0));
            compose.waitForIdle();
            ActionsKt.performClick(compose.onNode(hasText("Confirm", false, false), false));

            assertEquals(Activity.RESULT_OK, scenario.getResult().getResultCode());
            List<DrataNoItem> lines = ItemCache.getItems();
            assertEquals(1, lines.size());
            assertEquals(Long.valueOf(ServiceLocator.getSalesService().mapProductIdsBySrvPk(List.of(301L)).get(301L)),
                    lines.get(0).getProductId());
            assertEquals("2.0", lines.get(0).getAmount());
        }
    }

    @Test
    public void theSortByNamePickedInTheFilterScreenReordersTheRows() throws Exception {
        // a third product, whose name comes first and code last
        com.google.gson.JsonObject apple = server.held("products").getAsJsonArray().get(1).getAsJsonObject().deepCopy();
        apple.addProperty("id", 303);
        apple.addProperty("code", "PR-303");
        apple.addProperty("name", "Apple juice 1l");
        server.held("products").getAsJsonArray().add(apple);
        MainMenuActivity menu = LoggedIn.mainMenu(server, "visitor1", "secret");
        requests.click(menu, 2131362783); // Receive basic data
        requests.click(menu, 2131362785); // Receive customers
        OrderData order = new OrderData();
        order.setCustomer(ServiceLocator.getAttachmentService().getCustomerBySrvPk(101L, false));
        Intent intent = new Intent(app, MultipleOrderItemSelectionActivity2.class)
                .putExtra(MultipleDrataNoItemSelectionActivity.EXTRA_CURRENT_SALES_DOC_ITEMS, order);

        String[] names = {"Apple juice 1l", "Mineral water 1.5l", "Orange juice 1l"};
        try (ActivityScenario<MultipleOrderItemSelectionActivity2> scenario = ActivityScenario.launch(intent)) {
            // at first in the received order priority
            waitForRows(names[0]);
            assertEquals(List.of("Orange juice 1l", "Apple juice 1l", "Mineral water 1.5l"), rowsInOrder(names));

            // the filter screen's "Product name" sort, applied, comes back to the list
            ActionsKt.performClick(compose.onAllNodes(hasContentDescription(app.getString(R.string.right_icon_desc), false,
                    false), false).get(0));
            Intent[] filter = new Intent[1];
            scenario.onActivity(a -> filter[0] = shadowOf(a).peekNextStartedActivityForResult().intent);
            Instrumentation.ActivityResult result;
            try (ActivityScenario<ProductFilterAndSortActivity> sort = ActivityScenario.launchActivityForResult(filter[0])) {
                LoggedIn.waitFor(() -> !compose.onAllNodes(hasText("Product name", false, false), false)
                        .fetchSemanticsNodes(false, "").isEmpty());
                ActionsKt.performClick(compose.onNode(hasText("Product name", false, false), false));
                ActionsKt.performClick(compose.onNode(hasText("Apply", false, false), false));
                result = sort.getResult();
            }
            scenario.onActivity(a -> shadowOf(a).receiveResult(filter[0], result.getResultCode(), result.getResultData()));
            // the rows laid out in the composition's frames only: laid out by the looper's frame instead, the
            // test's composition would start the rows' pager effects inside the list's measure
            ShadowChoreographer.setPaused(true);
            for (int i = 0; i < 50 && !rowsInOrder(names).equals(List.of(names)); i++) {
                Thread.sleep(50);
                compose.getMainClock().advanceTimeByFrame();
            }
            assertEquals(List.of(names), rowsInOrder(names));
        }
    }

    /** Advances the composition's clock (the typed filter's debounce) until the row shows. */
    private void waitForRows(String name) throws InterruptedException {
        for (int i = 0; i < 100 && compose.onAllNodes(hasText(name, false, false), false)
                .fetchSemanticsNodes(false, "").isEmpty(); i++) {
            compose.getMainClock().advanceTimeBy(100, false);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** The named rows from the top of the list down. */
    private List<String> rowsInOrder(String... names) {
        java.util.List<String> shown = new java.util.ArrayList<>(List.of(names));
        shown.sort(java.util.Comparator.comparing(name -> compose.onAllNodes(hasText(name, false, false), false)
                .fetchSemanticsNodes(false, "").get(0).getBoundsInRoot().getTop()));
        return shown;
    }
}
