package com.sg.norsalor.ui.mainmenu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;

import androidx.test.core.app.ApplicationProvider;

import com.sg.norsalor.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.CompanyServer;
import testing.LoggedIn;
import testing.MenuReceive;
import testing.ProcessState;

/** The sync jobs from the main menu after a login, run by the app's engine against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuSyncTest {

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
    public void receiveBasicDataThenCustomersStoresThemInTheDatabase() throws Exception {
        MainMenuActivity menu = logIn("secret");

        shadowOf(menu).clickMenuItem(2131362783); // Receive basic data
        run(menu);
        assertEquals(2, count("select count(*) from TBL_DM_MEASUREMENT_UNIT"));
        assertEquals(2, count("select count(*) from TBL_DM_PAYMENT_AGREEMENT"));
        assertEquals(1, count("select count(*) from TBL_DM_UNEXECUTED_ACT_REASON"));
        // the version check's "Please wait..." closed with it
        org.junit.Assert.assertFalse(LoggedIn.pleaseWaitShows(menu));

        shadowOf(menu).clickMenuItem(2131362785); // Receive customers
        run(menu);
        assertEquals(2, count("select count(distinct SRV_PK) from TBL_DM_CUSTOMER where SRV_PK in (101, 102)"));
        assertEquals(2, count("select count(*) from TBL_DM_CUSTOMER"));
        assertEquals(2, count("select count(*) from TBL_DM_USRSLOF_CSMR_INF"));

        // Received again: the held customers are updated, not stored twice.
        shadowOf(menu).clickMenuItem(2131362785);
        run(menu);
        assertEquals(2, count("select count(*) from TBL_DM_CUSTOMER"));
        assertEquals(2, count("select count(*) from TBL_DM_USRSLOF_CSMR_INF where IS_DELETED = 0"));
        org.junit.Assert.assertFalse(LoggedIn.pleaseWaitShows(menu));
    }

    @Test
    public void aNewerVersionOnTheServerIsDownloadedAndOfferedBeforeTheReceive() throws Exception {
        byte[] apk = new byte[1500];
        for (int i = 0; i < apk.length; i++) apk[i] = (byte) i;
        com.google.gson.JsonObject latest = server.held("getLatestAPK").getAsJsonObject();
        latest.addProperty("latestVersion", "1.1");
        latest.addProperty("apk", java.util.Base64.getEncoder().encodeToString(apk));
        MainMenuActivity menu = logIn("secret");

        shadowOf(menu).clickMenuItem(2131362783); // Receive basic data: the version check goes first
        run(menu);

        java.io.File file = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "Distribution/Distribution.apk");
        assertArrayEquals(apk, java.nio.file.Files.readAllBytes(file.toPath()));
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(MenuReceive.texts(offer.getWindow().getDecorView()).contains(menu.getString(2131887430)));
        assertEquals(0, count("select count(*) from TBL_DM_MEASUREMENT_UNIT"));
    }

    @Test
    public void aChangedPasswordIsTheOneTheNextLoginTakes() throws Exception {
        MainMenuActivity menu = logIn("secret");

        // The change as the settings' password dialog sends it.
        Intent change = new Intent();
        change.putExtra("SHOW_PROGRESS_DIALOG", true);
        change.putExtra("SHOW_CONFIRM_DIALOG", true);
        change.putExtra("OLD_PASSWORD", "secret");
        change.putExtra("NEW_PASSWORD", "secret2");
        com.sg.norsalor.cl.http.rest.RestServiceController.getInstance().sendRequest(menu, "ACTION_TYPE_CHANGE_PASSWORD", change, null);
        run(menu);

        assertThrows(AssertionError.class, () -> logIn("secret"));
        assertNotNull(logIn("secret2"));
    }

    @Test
    public void groupReceiveOfBasicDataAndCustomersStoresThem() throws Exception {
        MainMenuActivity menu = logIn("secret");

        shadowOf(menu).clickMenuItem(2131362772); // Group receive
        shadowOf(Looper.getMainLooper()).idle();
        androidx.fragment.app.DialogFragment groups = (androidx.fragment.app.DialogFragment) menu
                .getSupportFragmentManager().findFragmentByTag("GROUP_RECEIVE_INFO_SELECTION_DIALOG");
        View picker = groups.getDialog().getWindow().getDecorView();
        assertEquals(menu.getString(R.string.string_7f120904), ((android.widget.CheckBox) picker.findViewById(R.id.checkboxTwo)).getText().toString());
        assertTrue(picker.findViewById(R.id.checkboxFive).isShown()); // product images, offered
        assertTrue(!picker.findViewById(R.id.checkboxFour).isShown()); // policy texts: not sent as text here
        ((android.widget.CheckBox) picker.findViewById(R.id.checkboxOne)).setChecked(true); // basic data
        ((android.widget.CheckBox) picker.findViewById(R.id.checkboxTwo)).setChecked(true); // customers
        picker.findViewById(R.id.secondButton).performClick();
        run(menu);

        assertEquals(2, count("select count(*) from TBL_DM_MEASUREMENT_UNIT"));
        assertEquals(2, count("select count(*) from TBL_DM_CUSTOMER where SRV_PK in (101, 102)"));
        assertEquals(2, count("select count(*) from TBL_DM_USRSLOF_CSMR_INF"));
    }

    @Test
    public void basicDataReceivedTwiceThenTheGroupReceiveStoreAllWithTheServersNewNames() throws Exception {
        MainMenuActivity menu = logIn("secret");
        shadowOf(menu).clickMenuItem(2131362783); // Receive basic data
        run(menu);

        // Renamed at the server, then received again: the held bank and currency are renamed, not added,
        // and the expiry's critical intervals are the two the server sent
        server.held("banks").getAsJsonArray().get(0).getAsJsonObject().addProperty("name", "Central Bank");
        server.held("currencies").getAsJsonArray().get(0).getAsJsonObject().addProperty("title", "Toman");
        shadowOf(menu).clickMenuItem(2131362783);
        run(menu);
        assertEquals("Central Bank", text("select group_concat(NAME) from TBL_DM_BANK where IS_DELETED = 0"));
        assertEquals("Toman", text("select group_concat(TITLE) from TBL_DM_CURRENCY"));
        assertEquals(2, count("select count(*) from TBL_DM_PRODUCT_EXP_DATE_CRITICAL_INTERVAL"));

        // Renamed once more, then the group receive of customers and product images (the currencies again)
        server.held("currencies").getAsJsonArray().get(0).getAsJsonObject().addProperty("title", "Dinar");
        shadowOf(menu).clickMenuItem(2131362772); // Group receive
        shadowOf(Looper.getMainLooper()).idle();
        View picker = ((androidx.fragment.app.DialogFragment) menu.getSupportFragmentManager()
                .findFragmentByTag("GROUP_RECEIVE_INFO_SELECTION_DIALOG")).getDialog().getWindow().getDecorView();
        ((android.widget.CheckBox) picker.findViewById(R.id.checkboxTwo)).setChecked(true); // customers
        ((android.widget.CheckBox) picker.findViewById(R.id.checkboxFive)).setChecked(true); // product images
        picker.findViewById(R.id.secondButton).performClick();
        run(menu);

        assertEquals("Dinar", text("select group_concat(TITLE) from TBL_DM_CURRENCY"));
        assertEquals(1, count("select count(*) from TBL_DM_SALES_OFFICE_CURRENCY_INF where IS_DELETED = 0"));
        assertEquals(2, count("select count(*) from TBL_DM_CUSTOMER"));
        // Each receive after the first keeps the national codes the server sent
        assertEquals("0011111111,0022222222", text("select group_concat(NATIONAL_CODE) from (select NATIONAL_CODE from TBL_DM_CUSTOMER order by SRV_PK)"));
        assertEquals("Pack shot", text("select group_concat(NAME) from TBL_DM_PRODUCT_ATTACHMENT where SRV_PK = 2001"));
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            String texts = MenuReceive.texts(shown.getWindow().getDecorView());
            assertTrue(texts, !texts.contains(menu.getString(2131887089))); // no "Request failed"
        }
    }

    @Test
    public void aReturnReasonWithoutADescriptionReceivedTwiceKeepsNone() throws Exception {
        MainMenuActivity menu = logIn("secret");
        shadowOf(menu).clickMenuItem(2131362783); // Receive basic data: the server's return reason has no description
        run(menu);
        shadowOf(menu).clickMenuItem(2131362783); // received again: the held reason is updated
        run(menu);
        assertEquals(1, count("select count(*) from TBL_DM_RETURN_REASON where SRV_PK = 1 and DESCRIPTION is null"));
    }

    @Test
    public void inventoryPolicyTextsAndQuotasReceivedFromTheMenuAreStoredForTheirProductAndCustomer() throws Exception {
        com.google.gson.JsonObject asText = new com.google.gson.JsonObject();
        asText.addProperty("Key", "SelectedSalesPoliciesShouldBeSentToMobileAsText");
        asText.addProperty("Value", "true");
        server.held("settings").getAsJsonArray().add(asText);
        MainMenuActivity menu = logIn("secret");
        shadowOf(menu).clickMenuItem(2131362783); // Receive basic data: settings, plants, units, products
        run(menu);
        shadowOf(menu).clickMenuItem(2131362785); // Receive customers
        run(menu);

        shadowOf(menu).clickMenuItem(2131362786); // Receive products' inventory (the products again, then their stock)
        run(menu);
        shadowOf(menu).clickMenuItem(2131362787); // Receive policy texts
        run(menu);
        shadowOf(menu).clickMenuItem(2131362789); // Receive product quotas
        run(menu);

        assertEquals(500, count("select i.ACTUAL_INVENTORY from TBL_DM_PRODUCT_INVENTORY i join TBL_DM_PRDT_MEUN_INF u"
                + " on u._id = i.FK_PRDT_MEUN join TBL_DM_PRODUCT p on p._id = u.FK_PRDT where p.SRV_PK = 301"));
        assertEquals("120", text("select q.AMOUNT from TBL_DM_QUOTA_ITEMS q join TBL_DM_PRODUCT_QUOTAS pq on pq._id = q.FK_PRODUCT_QUOTA"
                + " join TBL_DM_PRODUCT p on p._id = pq.FK_PRODUCT where p.SRV_PK = 301 and q.TYPE = 4"));
        assertEquals("5% off from 10 cartons", text("select pi.INTERPRETATION from TBL_DM_POLICY_INTERPRETATION pi"
                + " join TBL_DM_PRODUCT p on p._id = pi.FK_PRODUCT join TBL_DM_CUSTOMER c on c._id = pi.FK_CUSTOMER"
                + " where p.SRV_PK = 301 and c.SRV_PK = 101"));
    }

    @Test
    public void customerAttachmentsFromTheMenuAreStoredWithTheServersTime() throws Exception {
        MainMenuActivity menu = logIn("secret");
        shadowOf(menu).clickMenuItem(2131362783); // Receive basic data
        run(menu);
        shadowOf(menu).clickMenuItem(2131362785); // Receive customers
        run(menu);
        long before = System.currentTimeMillis();

        // Receive customer attachments: the customers whose attachments changed, then their images (and the server's time)
        shadowOf(menu).clickMenuItem(2131362784);
        run(menu);

        assertEquals("Shop front", text("select a.NAME from TBL_DM_CUSTOMER_ATTACHMENT a join TBL_DM_CUSTOMER c"
                + " on c._id = a.FK_CUSTOMER where c.SRV_PK = 101 and a.SRV_PK = 1001"));
        long fetched = count("select IMAGES_LAST_FETCH_DATE from TBL_DM_CUSTOMER where SRV_PK = 101");
        assertTrue(fetched >= before && fetched <= System.currentTimeMillis());
    }

    @Test
    public void productAttachmentsFromTheMenuAreStoredWithTheServersTime() throws Exception {
        MainMenuActivity menu = LoggedIn.mainMenu(server, "collector1", "secret");
        shadowOf(menu).clickMenuItem(2131362783); // Receive basic data
        run(menu);
        long before = System.currentTimeMillis();

        // Receive product attachments: the products again (their prices, each stored once), those whose attachments
        // changed, then their images
        shadowOf(menu).clickMenuItem(2131362788);
        run(menu);
        assertEquals(2, count("select count(*) from TBL_DM_PRODUCT_PRICE"));

        assertEquals("Pack shot", text("select a.NAME from TBL_DM_PRODUCT_ATTACHMENT a join TBL_DM_PRODUCT p"
                + " on p._id = a.FK_PRDT join TBL_GN_LOOKUP t on t._id = a.FK_LKP_TYPE join TBL_GN_LOOKUP m"
                + " on m._id = a.FK_LKP_MIME_TYPE where p.SRV_PK = 301 and a.SRV_PK = 2001 and m.CODE = 'image/jpeg'"));
        long fetched = count("select IMAGES_LAST_FETCH_DATE from TBL_DM_PRODUCT where SRV_PK = 301");
        assertTrue(fetched >= before && fetched <= System.currentTimeMillis());

        // Changed at the server after that fetch: received again, the held image is updated, not stored twice
        com.google.gson.JsonObject held = server.held("productAttachments").getAsJsonArray().get(0).getAsJsonObject();
        held.addProperty("name", "New pack shot");
        held.addProperty("changeDate", System.currentTimeMillis() + 60000);
        shadowOf(menu).clickMenuItem(2131362788);
        run(menu);
        assertEquals("New pack shot", text("select group_concat(NAME) from TBL_DM_PRODUCT_ATTACHMENT where SRV_PK = 2001"));
    }

    @Test
    public void withTrackingFactorsTheBasicDataReceiveStoresTheProductsBatches() throws Exception {
        // the corporation tracks its products by batch: product 301 has one that expires on 2030-01-01
        server.held("corporation").getAsJsonObject().addProperty("hasTrackingFactor", true);
        server.held("productsTrackingFactors").getAsJsonArray().add(com.google.gson.JsonParser.parseString(
                "{productId: 301, trackingFactorCollection: [{expirationDateValue: '2030-01-01', expirationDateTitle: '1408/10/11'}]}"));
        MainMenuActivity menu = logIn("secret");
        shadowOf(menu).clickMenuItem(2131362783); // Receive basic data: the corporation with its switch
        run(menu);

        shadowOf(menu).clickMenuItem(2131362783); // Receive basic data again: now with the products' tracking factors
        run(menu);

        assertEquals("1408/10/11", text("select c.EXPIRATION_DATE_TITLE from TBL_DM_TRACKING_FACTOR_COLLECTION c"
                + " join TBL_DM_PRODUCT_TRACKING_FACTOR_COLLECTION l on l.FK_TRACKING_FACTOR_COLLECTION = c._id"
                + " join TBL_DM_PRODUCT p on p._id = l.FK_PRODUCT where p.SRV_PK = 301"));
    }

    /** Logs in as visitor1 at the stand-in and opens the main menu the login starts. */
    private MainMenuActivity logIn(String password) throws Exception {
        return LoggedIn.mainMenu(server, "visitor1", password);
    }

    private void run(MainMenuActivity menu) throws Exception {
        requests.run(menu);
    }

    private String text(String sql) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("DSD.db").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        try (Cursor cursor = db.rawQuery(sql, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            db.close();
        }
    }

    private long count(String sql) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("DSD.db").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        try (Cursor cursor = db.rawQuery(sql, null)) {
            cursor.moveToFirst();
            return cursor.getLong(0);
        } finally {
            db.close();
        }
    }
}
