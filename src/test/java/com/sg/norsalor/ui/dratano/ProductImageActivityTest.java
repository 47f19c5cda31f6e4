package com.sg.norsalor.ui.dratano;

import static androidx.compose.ui.test.FiltersKt.hasContentDescription;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import androidx.compose.ui.test.ActionsKt;
import androidx.compose.ui.test.junit4.AndroidComposeTestRule_androidKt;
import androidx.compose.ui.test.junit4.ComposeTestRule;
import androidx.test.core.app.ActivityScenario;
import androidx.test.core.app.ApplicationProvider;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.sg.norsalor.R;
import com.sg.norsalor.refactor.presentation.medical_spec.MedicalSpecificationsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import app.sales.ServiceLocator;
import stubs.server.CompanyServer;
import testing.LogIn;
import testing.ProcessState;
import testing.Receive;

/** A product's received picture opens full screen from the product card that a selection row's name opens. */
@RunWith(RobolectricTestRunner.class)
public class ProductImageActivityTest {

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
    public void theProductCardsPictureOpensFullScreen() throws Exception {
        LogIn.toMainMenu(server, "visitor1", "secret");
        Receive.receiveCustomers(app);
        Receive.receiveProducts(app);
        // the product images step of the receive, for the water (301)
        Receive.receive(new app.sync3.ProductImageSyncProcessor(app, Receive.input(), 301L));
        long water = ServiceLocator.getSalesService().mapProductIdsBySrvPk(List.of(301L)).get(301L);

        try (ActivityScenario<MedicalSpecificationsActivity> card = ActivityScenario.launch(
                MedicalSpecificationsActivity.createIntent(app, water, "12 Piece", 1))) {
            compose.waitUntil(5000, () -> !compose.onAllNodes(hasContentDescription("Product Icon", false, false), false)
                    .fetchSemanticsNodes(false, "").isEmpty());
            ActionsKt.performClick(compose.onNode(hasContentDescription("Product Icon", false, false), false));
            Intent[] open = new Intent[1];
            card.onActivity(a -> open[0] = shadowOf(a).getNextStartedActivity());
            assertEquals(ProductImageActivity.class.getName(), open[0].getComponent().getClassName());
            ProductImageActivity image = Robolectric.buildActivity(ProductImageActivity.class, open[0]).setup().get();
            assertTrue(((SubsamplingScaleImageView) image.findViewById(R.id.image_detail)).hasImage());
        }
    }
}
