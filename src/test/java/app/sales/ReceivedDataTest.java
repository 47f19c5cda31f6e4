package app.sales;

import static testing.Receive.input;
import static testing.Receive.receive;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.test.core.app.ApplicationProvider;

import com.sg.norsalor.R;
import com.sg.norsalor.common.MyApp;
import com.sg.norsalor.refactor.local.AppDatabase;
import com.sg.norsalor.ui.login.LoginActivity;

import java.util.Collections;
import java.util.List;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.db.entity.Lookup;
import app.model2.Customer2;
import app.model2.NamedEntry;
import app.model2.PricingRecord;
import app.model2.Product2;
import app.model2.ProductInventoryData;
import app.service.SalesService;
import app.sync2.NoneParentCustomerProcessor;
import app.sync4.UserDataProcessor;
import app.util.SessionManager;
import stubs.server.CompanyServer;
import testing.ProcessState;

/** Data received from the server stand-in after the login, stored by the receive processors in DSD.db. */
@RunWith(RobolectricTestRunner.class)
public class ReceivedDataTest {

    private final Application app = ApplicationProvider.getApplicationContext();
    private CompanyServer server;

    @Before
    public void logIn() throws Exception {
        ProcessState.reset();
        server = CompanyServer.start();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_user_name)).setText("visitor1");
        ((EditText) login.findViewById(R.id.login_password)).setText("secret");
        ((EditText) login.findViewById(R.id.login_server_address)).setText(server.url());
        login.findViewById(R.id.login_button).performClick();
        View message = login.findViewById(R.id.login_message);
        for (int i = 0; i < 200 && !login.isFinishing() && message.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(SessionManager.getInstance().isLoggedIn());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void aReceivedCustomerIsFoundByItsServerKey() throws Exception {
        receive(new UserDataProcessor(app, input()));
        receive(new NoneParentCustomerProcessor(app, input().putExtra("GET_CUSTOMERS_MODE", "1")));

        Customer2 customer = ServiceLocator.getAttachmentService().getCustomerBySrvPk(101L, false);
        assertEquals("Corner Market", customer.getName());
        assertEquals("CU-101", customer.getCode());
        assertEquals(Long.valueOf(101L), customer.getServerId());
    }

    @Test
    public void aReceivedProductIsReadBackWithItsPrice() throws Exception {
        receive(new UserDataProcessor(app, input()));
        receive(new app.sync2.PlantProcessor(app, input()));
        receive(new app.sync2.CurrencyProcessor(app, input()));
        receive(new app.sync2.MeasurementUnitProcessor(app, input()));
        receive(new app.sync3.ProductsProcessor(app, input()));
        receive(new app.sync3.ProductPricesProcessor(app, input()));

        // As the order editor's pricing reads them: by the product's server key.
        SalesService products = ServiceLocator.getSalesService();
        Product2 water = products.findProductOrNull(301L, false);
        assertEquals("Mineral water 1.5l", water.getName());
        List<PricingRecord> prices = products.listProductGroups(301L);
        assertEquals(1, prices.size());
        assertEquals(25000.0, Double.parseDouble(prices.get(0).getFactor()), 0.001);
    }

    @Test
    public void aProductsReceivedInventoryIsReadBackWithItsPlantAndStore() throws Exception {
        receive(new UserDataProcessor(app, input()));
        receive(new app.sync2.PlantProcessor(app, input()));
        receive(new app.sync2.MeasurementUnitProcessor(app, input()));
        receive(new app.sync3.ProductsProcessor(app, input()));
        receive(new app.sync3.ProductsInventoryProcessor(app, input()));

        // stored by ProductDao on the stores and plants that StoreDao and PlantDao keep, read back through them
        List<ProductInventoryData> inventory = ServiceLocator.getSalesService().listProductInventoryRows(
                301L, SessionManager.getInstance().getCurrentSalesOfficeId(), true);
        assertEquals(1, inventory.size());
        assertEquals(500.0, inventory.get(0).getDiscount(), 0.001);
        assertEquals("Store 1", inventory.get(0).getBrand().getTitle());
        assertEquals("Main warehouse", inventory.get(0).getUnit().getName());
    }

    /** The office's received sales area, stored again while it is linked (its server key known): still the office's. */
    @Test
    public void aLinkedSalesAreaStoredAgainStaysTheOffices() throws Exception {
        receive(new UserDataProcessor(app, input()));
        receive(new app.sync2.SalesAreaProcessor(app, input()));
        app.service.StockService stock = ServiceLocator.getStockService();
        Long office = SessionManager.getInstance().getCurrentSalesOfficeId();
        List<app.model2.ContactLink> linked = stock.listSalesAreas(office);
        assertEquals(1, linked.size());

        stock.saveContactLinks(linked, System.currentTimeMillis(), office);
        assertEquals(1, stock.listSalesAreas(office).size());
    }

    /** Received sales types, all marked deleted (as a sales type receive begins) and one stored again as listed: only it is listed. */
    @Test
    public void aSalesTypeStoredAgainRestoresOnlyItself() throws Exception {
        receive(new UserDataProcessor(app, input()));
        com.google.gson.JsonArray types = server.held("salesTypes").getAsJsonArray();
        // stored after Retail, so Wholesale's local id (2) is Export's server key
        types.add(com.google.gson.JsonParser.parseString("{id: 5, name: 'Wholesale', code: 'ST5'}"));
        types.add(com.google.gson.JsonParser.parseString("{id: 2, name: 'Export', code: 'ST2'}"));
        receive(new app.sync2.SalesTypeProcessor(app, input()));
        app.service.StockService stock = ServiceLocator.getStockService();
        app.model2.SalesArea2 wholesale = null;
        for (app.model2.SalesArea2 type : stock.listAllSalesAreas()) if (type.getLinkedId() == 5L) wholesale = type;

        stock.clearSalesAreas();
        stock.saveSalesAreas(Collections.singletonList(wholesale), System.currentTimeMillis());
        List<app.model2.SalesArea2> listed = stock.listSalesAreas();
        assertEquals(1, listed.size());
        assertEquals("Wholesale", listed.get(0).getName());
    }

    /** A distribution shift received again (each receive sends the office's shifts): still listed, under its new name. */
    @Test
    public void aDistributionShiftReceivedAgainIsStillListed() throws Exception {
        receive(new UserDataProcessor(app, input()));
        com.google.gson.JsonArray shifts = server.held("distributionShifts").getAsJsonArray();
        shifts.add(com.google.gson.JsonParser.parseString("{id: 801, name: 'Morning'}"));
        receive(new app.sync2.DistributionShiftProcessor(app, input()));
        shifts.get(0).getAsJsonObject().addProperty("name", "Morning shift");
        receive(new app.sync2.DistributionShiftProcessor(app, input()));

        List<app.model2.DistributionShiftData> listed = ServiceLocator.getLineRepository().listAllLines();
        assertEquals(1, listed.size());
        assertEquals("Morning shift", listed.get(0).getTitle());
    }

    @Test
    public void theLookupsRoomStoresAreTheOnesTheSqlDaosFind() throws Exception {
        AppDatabase database = ((MyApp) app).getDatabase();
        List<Lookup> lookups = Collections.emptyList();
        for (int i = 0; i < 100 && lookups.isEmpty(); i++) {
            lookups = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                    (scope, continuation) -> database.getLookupDao().getAll(continuation));
            if (lookups.isEmpty()) Thread.sleep(50);
        }
        int compared = 0;
        for (Lookup lookup : lookups) {
            if (!lookup.getType().equals("LOCATION_STATUS_TYPE")) continue;
            NamedEntry found = ServiceLocator.getStockService().findAddress(lookup.getType(), lookup.getCode());
            assertEquals(Long.valueOf(lookup.getId()), found.getId());
            assertEquals(lookup.getName(), found.getName());
            compared++;
        }
        assertTrue(compared > 0);
    }
}
