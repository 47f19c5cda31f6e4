package com.sg.norsalor.refactor.presentation.medical_spec;

import static org.junit.Assert.assertEquals;
import static testing.Receive.input;
import static testing.Receive.receive;

import android.app.Application;

import androidx.lifecycle.ViewModelProvider;
import androidx.test.core.app.ApplicationProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import app.format.OperationState;
import app.format.ScreenState;
import app.sales.ServiceLocator;
import app.sync3.PharmaProductInfoProcessor;
import stubs.server.CompanyServer;
import testing.LogIn;
import testing.LoggedIn;
import testing.ProcessState;
import testing.Receive;

/**
 * A product's medical specifications, as a document line's specifications action opens them
 * (MedicalSpecificationsActivity.createIntent): the received product's header and its received
 * pharma info.
 */
@RunWith(RobolectricTestRunner.class)
public class MedicalSpecificationsActivityTest {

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
    public void aReceivedProductShowsItsHeaderAndMedicalSpecification() throws Exception {
        LogIn.toMainMenu(server, "visitor1", "secret");
        Receive.receiveCustomers(app);
        Receive.receiveProducts(app);
        receive(new PharmaProductInfoProcessor(app, input()));
        long productId = ServiceLocator.getSalesService().mapProductIdsBySrvPk(List.of(301L)).get(301L);

        MedicalSpecificationsActivity activity = Robolectric.buildActivity(MedicalSpecificationsActivity.class,
                MedicalSpecificationsActivity.createIntent(app, productId, "12 Piece", 1)).setup().get();
        MedicalSpecViewModel viewModel = new ViewModelProvider(activity).get(MedicalSpecViewModel.class);
        LoggedIn.waitFor(() -> viewModel.getState().getValue().getOperation() != OperationState.Loading.INSTANCE);

        ScreenState<SpecContent> state = viewModel.getState().getValue();
        assertEquals(OperationState.Idle.INSTANCE, state.getOperation());
        assertEquals("Mineral water 1.5l", state.getData().getInfo().getProductTitle());
        assertEquals("12 Piece", state.getData().getInfo().getInventory());
        assertEquals("Purified water", state.getData().getSpec().getGenericName());
    }
}
