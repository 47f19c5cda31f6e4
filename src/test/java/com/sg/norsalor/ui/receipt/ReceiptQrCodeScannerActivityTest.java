package com.sg.norsalor.ui.receipt;

import static testing.Receive.input;
import static testing.Receive.receive;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.test.core.app.ApplicationProvider;

import com.google.gson.JsonObject;
import com.sg.norsalor.R;
import com.sg.norsalor.ui.customerlist.CustomerListActivity;
import com.sg.norsalor.ui.general.QrCodeScannerActivity;
import com.sg.norsalor.ui.mainmenu.MainMenuActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.sales.ServiceLocator;
import app.ui.helpers.UiHelper;
import stubs.server.CompanyServer;
import testing.HotSale;
import testing.LoggedIn;
import testing.ProcessState;

/**
 * A receipt item read from a payment terminal's slip by QR code: the receipt screen's deposit button (the user's
 * receipt method: QR) opens the QR reader, whose camera screen answers the slip's text (played here: the camera is a
 * device); the payment provider's template (SEP: reference, then amount) makes the item, which is sent and held.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceiptQrCodeScannerActivityTest {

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
    public void theScannedSlipBecomesTheReceiptsItemAndIsSent() throws Exception {
        MainMenuActivity menu = LoggedIn.mainMenu(server, "visitor1", "secret");
        HotSale.prepare(server, menu);
        receive(new app.sync2.PaymentAgreementProcessor(app, input()));
        receive(new app.sync2.PaymentServicesProvidersProcessor(app, input()));
        UiHelper.openCustomerList(menu, 1);
        CustomerListActivity list = Robolectric.buildActivity(CustomerListActivity.class,
                shadowOf(menu).getNextStartedActivity()).setup().get();
        list.showInfoDialog(ServiceLocator.getAttachmentService().getCustomerBySrvPk(101L, false), null);
        shadowOf(Looper.getMainLooper()).idle();
        UnplannedReceiptActivity screen = Robolectric.buildActivity(UnplannedReceiptActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("receipt method", 1).commit();
        screen.findViewById(R.id.click_deposite).performClick();
        Intent toReader = shadowOf(screen).getNextStartedActivity();
        assertEquals(ReceiptQrCodeScannerActivity.class.getName(), toReader.getComponent().getClassName());
        ReceiptQrCodeScannerActivity reader = Robolectric.buildActivity(ReceiptQrCodeScannerActivity.class, toReader)
                .setup().get();
        Intent toCamera = shadowOf(reader).getNextStartedActivity();
        assertEquals(QrCodeScannerActivity.class.getName(), toCamera.getComponent().getClassName());
        shadowOf(reader).receiveResult(toCamera, Activity.RESULT_OK, new Intent().putExtra("result", "SEP;98765;250000"));
        shadowOf(screen).receiveResult(toReader, shadowOf(reader).getResultCode(), shadowOf(reader).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();

        shadowOf(screen).clickMenuItem(R.id.send);
        LoggedIn.waitFor(() -> !server.received("submitReceipt").isEmpty());
        JsonObject item = server.received("submitReceipt").get(0).getAsJsonObject().getAsJsonArray("items").get(0)
                .getAsJsonObject();
        assertEquals(250000.0, item.get("amount").getAsDouble(), 0.001);
        // the provider's description template filled with the slip's reference
        assertEquals("Ref 98765", item.get("description").getAsString());
    }
}
