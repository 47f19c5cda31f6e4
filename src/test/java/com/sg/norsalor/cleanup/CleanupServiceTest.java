package com.sg.norsalor.cleanup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.test.core.app.ApplicationProvider;

import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.sg.norsalor.R;
import com.sg.norsalor.common.MyApp;
import com.sg.norsalor.ui.mainmenu.MainMenuActivity;
import com.sg.norsalor.ui.tour.TourActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import stubs.server.CompanyServer;
import testing.LoggedIn;
import testing.ProcessState;
import testing.TourScreen;

/** The cleanup alarm: tours that started over 2 months ago and backups older than 14 days go. */
@RunWith(RobolectricTestRunner.class)
public class CleanupServiceTest {

    private static final long DAY = 24L * 60 * 60 * 1000;

    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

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
    public void theAlarmDeletesTheOldTourAndTheOldBackup() throws Exception {
        long now = System.currentTimeMillis();
        // the tour T-501, started 70 days ago, received from the main menu, started there and sent (finished) from its screen
        JsonObject held = server.held("tour").getAsJsonObject();
        held.addProperty("startDate", "/Date(" + (now - 70 * DAY) + "+0000)/");
        MainMenuActivity menu = TourScreen.receiveFromMenu(server, "visitor1");
        TourActivity tour = TourScreen.startedFromMenu(menu);
        tour.findViewById(R.id.action_button).performClick(); // send
        shadowOf(Looper.getMainLooper()).idle();
        if (ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing())
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // network: yes
        LoggedIn.waitFor(tour::isFinishing);
        // then the next tour, T-502 started 3 days ago (its visit 602), received from the main menu
        held.addProperty("id", 502);
        held.addProperty("code", "T-502");
        held.addProperty("startDate", "/Date(" + (now - 3 * DAY) + "+0000)/");
        held.add("finishDate", JsonNull.INSTANCE);
        held.getAsJsonArray("items").get(0).getAsJsonObject().addProperty("id", 602);
        TourScreen.receiveFromMenu(menu);
        SupportSQLiteDatabase db = ((MyApp) app).getDatabase().getOpenHelper().getWritableDatabase();
        ShadowEnvironment.setExternalStorageDirectory(storage.getRoot().toPath());
        File backups = new File(storage.getRoot(), "SG-Distribution/backups");
        backups.mkdirs();
        File oldBackup = new File(backups, "old.zip");
        File newBackup = new File(backups, "new.zip");
        assertTrue(oldBackup.createNewFile() && newBackup.createNewFile());
        oldBackup.setLastModified(now - 15 * DAY);

        new CleanupAlarmReceiver().onReceive(app, new Intent());
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(CleanupService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(CleanupService.class, started).create().startCommand(0, 1);
        LoggedIn.waitFor(() -> !oldBackup.exists()); // the purge, then the backups, off the main thread

        try (Cursor tours = db.query("select SRV_PK from TBL_DM_TOUR")) {
            assertEquals(1, tours.getCount());
            tours.moveToFirst();
            assertEquals(502L, tours.getLong(0));
        }
        try (Cursor items = db.query("select SRV_PK from TBL_DM_TOUR_ITEM")) {
            assertEquals(1, items.getCount()); // the old tour's visit is gone with it
            items.moveToFirst();
            assertEquals(602L, items.getLong(0));
        }
        assertFalse(oldBackup.exists());
        assertTrue(newBackup.exists());
    }
}
