package com.sg.norsalor.refactor.presentation.product_exp_date;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import androidx.lifecycle.ViewModelProvider;
import androidx.test.core.app.ApplicationProvider;

import com.sg.norsalor.ui.mainmenu.MainMenuActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import app.format.OperationState;
import app.format.ScreenState;
import app.model2.Document4;
import app.sales.ServiceLocator;
import stubs.server.CompanyServer;
import testing.LogIn;
import testing.LoggedIn;
import testing.MenuReceive;
import testing.ProcessState;
import testing.Receive;

/**
 * A product's expiry dates for a sales order, started by its Intent (no opener in the first commit): the
 * received product's header; its inventory carries no tracking factor, so no dated line. Given a plant and store, it
 * reads the stock of that plant and store.
 */
@RunWith(RobolectricTestRunner.class)
public class MedicalProductsExpirationDatesActivityTest {

    private final Application app = ApplicationProvider.getApplicationContext();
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
    public void aReceivedProductShowsItsHeaderWithoutUndatedStock() throws Exception {
        LogIn.toMainMenu(server, "visitor1", "secret");
        Receive.receiveCustomers(app);
        Receive.receiveProducts(app);
        long productId = ServiceLocator.getSalesService().mapProductIdsBySrvPk(List.of(301L)).get(301L);

        MedicalProductsExpirationDatesActivity activity = Robolectric.buildActivity(MedicalProductsExpirationDatesActivity.class,
                MedicalProductsExpirationDatesActivity.createIntent(app, productId, null, null, 1)).setup().get();
        ProductExpDateViewModel viewModel = new ViewModelProvider(activity).get(ProductExpDateViewModel.class);
        LoggedIn.waitFor(() -> viewModel.getState().getValue().getOperation() != OperationState.Loading.INSTANCE);

        ScreenState<ProductExpDateState> state = viewModel.getState().getValue();
        assertEquals(OperationState.Idle.INSTANCE, state.getOperation());
        assertEquals("Mineral water 1.5l", state.getData().getProduct().getProductTitle());
        assertEquals("PR-301", state.getData().getProduct().getCode());
        assertEquals(0, state.getData().getExpDate().size());
    }

    @Test
    public void givenThePlantAndStoreOfItsStockTheScreenShowsTheProduct() throws Exception {
        MainMenuActivity menu = LoggedIn.mainMenu(server, "visitor1", "secret");
        requests.click(menu, 2131362783); // Receive basic data: plants, units, products
        requests.click(menu, 2131362786); // Receive products' inventory: 500 of product 301 in the plant's store
        long productId = ServiceLocator.getSalesService().mapProductIdsBySrvPk(List.of(301L)).get(301L);
        Document4 plant = ServiceLocator.getStockService().getPlants().get(0);
        Long store = ServiceLocator.getStockService().listFormSectionsById(plant.getId()).get(0).getId();

        // with a plant and store the screen reads the stock of that plant and store (SalesService.listSaleItemsByRange)
        MedicalProductsExpirationDatesActivity activity = Robolectric.buildActivity(MedicalProductsExpirationDatesActivity.class,
                MedicalProductsExpirationDatesActivity.createIntent(app, productId, store, plant.getId(), 1)).setup().get();
        ProductExpDateViewModel viewModel = new ViewModelProvider(activity).get(ProductExpDateViewModel.class);
        LoggedIn.waitFor(() -> viewModel.getState().getValue().getOperation() != OperationState.Loading.INSTANCE);

        ScreenState<ProductExpDateState> state = viewModel.getState().getValue();
        assertEquals(OperationState.Idle.INSTANCE, state.getOperation());
        assertEquals("Mineral water 1.5l", state.getData().getProduct().getProductTitle());
    }
}
