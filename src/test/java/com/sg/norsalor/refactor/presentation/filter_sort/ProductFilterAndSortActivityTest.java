package com.sg.norsalor.refactor.presentation.filter_sort;

import static androidx.compose.ui.test.FiltersKt.hasText;
import static androidx.compose.ui.test.FiltersKt.isToggleable;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static testing.Receive.input;
import static testing.Receive.receive;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;

import androidx.compose.ui.test.ActionsKt;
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

import java.util.List;

import app.pricing.DisplayMode;
import app.pricing.SortType;
import app.sync3.PhysicalShapeProcessor;
import app.sync3.SupplierProcessor;
import products.filter.FilterConfig;
import stubs.server.CompanyServer;
import testing.LogIn;
import testing.LoggedIn;
import testing.ProcessState;

/**
 * The product list's filter and sort screen, opened by its Intent as the item selection's filter button would
 * (its host is not in the build): it shows the list's options, a sort and a filter picked there come back as the
 * result, and they give the product query's FilterConfig (applyFilterSortValues -> toFilterState). A phone-height
 * screen, so the sort choices stand above the apply bar.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class ProductFilterAndSortActivityTest {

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
    public void aPickedSortAndFilterGoBackAsTheListsQuery() throws Exception {
        LogIn.toMainMenu(server, "visitor1", "secret");
        receive(new SupplierProcessor(app, input()));
        receive(new PhysicalShapeProcessor(app, input()));

        try (ActivityScenario<ProductFilterAndSortActivity> scenario = ActivityScenario.launchActivityForResult(
                ProductFilterAndSortActivity.createIntent(app, DisplayMode.Unlimited,
                        List.of(SortType.SORT_BY_ORDER_DEFAULT, SortType.SORT_BY_CODE, SortType.SORT_BY_NAME),
                        FilterAndSortState.Companion.getDefault()))) {
            LoggedIn.waitFor(() -> !compose.onAllNodes(hasText("Product name", false, false), false)
                    .fetchSemanticsNodes(false, "").isEmpty());
            AssertionsKt.assertIsDisplayed(compose.onNode(hasText("Show on map", false, false), false));
            AssertionsKt.assertIsDisplayed(compose.onNode(hasText("Product code", false, false), false));

            ActionsKt.performClick(compose.onNode(hasText("Product name", false, false), false));
            ActionsKt.performClick(compose.onNode(isToggleable(), false));
            compose.waitForIdle();
            ActionsKt.performClick(compose.onNode(hasText("Apply", false, false), false));

            Instrumentation.ActivityResult result = scenario.getResult();
            assertEquals(Activity.RESULT_OK, result.getResultCode());
            FilterAndSortState picked = (FilterAndSortState) result.getResultData()
                    .getSerializableExtra(ProductFilterAndSortActivity.EXTRA_FILTER_AND_SORT);
            FilterConfig config = FilterSortMapperKtKt.toFilterState(picked);
            assertEquals(SortType.SORT_BY_NAME, config.getSortType());
            assertTrue(config.getHasInventory());
            assertFalse(config.getHasGift());
        }
    }
}
