package com.sg.norsalor.refactor.ui.dratano.multiple.offlinecalculation;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import androidx.test.core.app.ApplicationProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;

import app.di.factory.BizEntryPoint;
import app.format.OperationState;
import dagger.hilt.android.EntryPointAccessors;
import stubs.server.CompanyServer;
import testing.LogIn;
import testing.LoggedIn;
import testing.Orders;
import testing.ProcessState;
import testing.Receive;

/**
 * The offline estimate of an order from the received prices (no opener in the first commit): three bottles of water
 * at the received fee 25,000 and unit weight 0.5.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineCalculationViewModelTest {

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
    public void anOrderIsEstimatedFromTheReceivedPricesAndUnitWeights() throws Exception {
        LogIn.toMainMenu(server, "visitor1", "secret");
        Receive.receiveCustomers(app);
        Receive.receiveProducts(app);
        BizEntryPoint biz = EntryPointAccessors.fromApplication(app, BizEntryPoint.class);

        OfflineCalculationViewModel viewModel = new OfflineCalculationViewModel(Orders.water(), null, null,
                biz.getProductBiz(), biz.getPolicyInterpretationBiz(), biz.getProductSpecificationBiz());
        LoggedIn.waitFor(() -> viewModel.getState().getValue().getOperationState() != OperationState.Loading.INSTANCE);

        OrderUiState state = viewModel.getState().getValue();
        assertEquals(OperationState.Idle.INSTANCE, state.getOperationState());
        assertEquals(state.toString(), 0, new BigDecimal("75000").compareTo(state.getDocumentPrice().getValue()));
        assertEquals(1, state.getExecutedPolicies().size());
        assertEquals(state.getExecutedPolicies().get(0).toString(), 0, new BigDecimal("1.5").compareTo(state.getExecutedPolicies().get(0).getWeight().getValue()));
    }
}
