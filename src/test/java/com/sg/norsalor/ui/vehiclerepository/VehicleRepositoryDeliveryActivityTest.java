package com.sg.norsalor.ui.vehiclerepository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.ui.tour.TourActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import app.model2.Agreement;
import app.model2.OrderDocument;
import app.sales.ServiceLocator;
import stubs.server.CompanyServer;
import testing.LoggedIn;
import testing.ProcessState;
import testing.TourScreen;
import com.sg.norsalor.ui.mainmenu.MainMenuActivity;

/** The vehicle stock delivery, opened from the tour screen's repository button: sent from its start item with the stock the bill of lading loaded, then cancelled from the tour screen. */
@RunWith(RobolectricTestRunner.class)
public class VehicleRepositoryDeliveryActivityTest {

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
    public void theDeliveryIsSentFromItsScreenAndCancelledFromTheTour() throws Exception {
        MainMenuActivity menu = LoggedIn.mainMenu(server, "visitor1", "secret");
        TourScreen.receiveWithBillOfLading(menu, server, "[{productId: 301, productAmounts: [{quantity: 5, unitId: 1, vehicleRepository: false}]}]"); // 5 pieces of 301
        // the bill of lading started, as its screen's start marks it (status 2)
        Long tourId = ServiceLocator.getDocumentService().getCurrentTourId();
        OrderDocument billOfLading = ServiceLocator.getReceiptRepository().listAssignmentsByTour(tourId, false).get(0);
        ServiceLocator.getReceiptRepository().updateAssignmentStatus(billOfLading.getId(),
                ServiceLocator.getStockService().findAddress("DISTRIBUTION_ASSIGNMENT_STATUS_TYPE", "2"));
        TourActivity tour = TourScreen.openFromMenu(menu);

        // the repository button (updateButtons shows it and the cancel button only for a tour status outside 1-4)
        tour.findViewById(R.id.cancel_button).performClick();
        Intent opened = shadowOf(tour).getNextStartedActivity();
        assertEquals(VehicleRepositoryDeliveryActivity.class.getName(), opened.getComponent().getClassName());
        VehicleRepositoryDeliveryActivity screen = Robolectric.buildActivity(VehicleRepositoryDeliveryActivity.class, opened).setup().get();

        screen.onOptionsItemSelected(new RoboMenuItem(R.id.item_start));
        confirm(); // start: yes
        confirm(); // network: yes
        LoggedIn.waitFor(() -> !server.received("deliverVehicleRepository").isEmpty());
        Long deliveryId = server.received("deliverVehicleRepository").get(0).getAsJsonObject().get("deliveryId").getAsLong();
        assertEquals(501L, server.received("deliverVehicleRepository").get(0).getAsJsonObject().get("tourId").getAsLong()); // the tour's server key
        assertEquals(deliveryId, delivery(tourId).getId());
        com.google.gson.JsonObject stock = server.received("deliverVehicleRepository").get(0).getAsJsonObject().getAsJsonArray("repository").get(0).getAsJsonObject();
        assertEquals(301L, stock.get("productId").getAsLong()); // the loaded stock goes back, all of it healthy
        assertEquals(5.0, stock.get("healthyDeliveryQuantity").getAsDouble(), 0.0);

        tour.findViewById(R.id.add_button).performClick(); // cancel the delivery
        confirm(); // cancel: yes
        confirm(); // network: yes
        LoggedIn.waitFor(() -> delivery(tourId) == null);
        assertEquals(1, server.received("cancelDeliverVehicleRepository").size());
        assertEquals(0, server.received("deliverVehicleRepository").size());
    }

    /**
     * The start of a tour whose van was loaded (its bill of lading delivered), in a company that keeps the vehicle
     * stock, by a user who may deliver it (healthy and waste): the tour screen's start offers the vehicle stock
     * delivery, whose screen, opened for a result, sends the stock; back on the tour screen, the tour is started.
     */
    @Test
    public void theStartOfATourWithStockOnTheVanOpensItsDeliveryAndStartsAfterIt() throws Exception {
        server.stop();
        com.google.gson.JsonObject seed = com.google.gson.JsonParser.parseString(new String(java.nio.file.Files.readAllBytes(
                java.nio.file.Paths.get(CompanyServer.SEED)), java.nio.charset.StandardCharsets.UTF_8)).getAsJsonObject();
        seed.getAsJsonArray("users").get(0).getAsJsonObject().getAsJsonArray("accessPermissions").addAll(com.google.gson.JsonParser.parseString(
                "[{name: 'CanDeliverVehicleRepository', salesOfficeId: 1, value: true}, {name: 'CanDeliverWasteVehicleRepository', salesOfficeId: 1, value: true}]").getAsJsonArray());
        java.io.File file = java.io.File.createTempFile("seed", ".json");
        file.deleteOnExit();
        java.nio.file.Files.write(file.toPath(), seed.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
        server = CompanyServer.start(file);
        server.held("settings").getAsJsonArray().add(com.google.gson.JsonParser.parseString("{Key: 'KeepVehicleRepository', Value: 'true'}"));
        MainMenuActivity menu = LoggedIn.mainMenu(server, "visitor1", "secret");
        TourScreen.receiveWithBillOfLading(menu, server, "[{productId: 301, productAmounts: [{quantity: 5, unitId: 1, vehicleRepository: false}]}]");
        shadowOf(menu).clickMenuItem(R.id.menu_tour);
        ActivityController<TourActivity> shown = Robolectric.buildActivity(TourActivity.class, shadowOf(menu).getNextStartedActivity()).setup();
        TourActivity tour = shown.get();
        TourScreen.deliverBillOfLading(tour);

        tour.findViewById(R.id.start_button).performClick();
        confirm(); // start: yes
        confirm(); // the vehicle stock: open it
        ShadowActivity.IntentForResult opened = shadowOf(tour).getNextStartedActivityForResult();
        while (opened != null && !opened.intent.getComponent().getClassName().equals(VehicleRepositoryDeliveryActivity.class.getName()))
            opened = shadowOf(tour).getNextStartedActivityForResult(); // the screens started before
        shown.pause(); // the delivery's screen in front
        ActivityController<VehicleRepositoryDeliveryActivity> front = Robolectric.buildActivity(VehicleRepositoryDeliveryActivity.class, opened.intent);
        shadowOf(front.get()).setCallingActivity(tour.getComponentName());
        VehicleRepositoryDeliveryActivity screen = front.setup().get();
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.item_start));
        confirm(); // start: yes
        confirm(); // network: yes
        LoggedIn.waitFor(screen::isFinishing);
        assertEquals(1, server.received("deliverVehicleRepository").size());
        assertEquals("2", ServiceLocator.getDocumentService().getActiveTour().getSortKey()); // not started yet

        shadowOf(tour).receiveResult(opened.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        shown.resume();
        assertEquals("0", ServiceLocator.getDocumentService().getActiveTour().getSortKey()); // started
    }

    /** The tour's vehicle stock delivery as stored here (null when none). */
    private static Agreement delivery(Long tourId) {
        try {
            return ServiceLocator.getInventoryService2().getLatestAgreement(tourId);
        } catch (BusinessException e) {
            throw new AssertionError(e);
        }
    }

    private static void confirm() {
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
