package com.sg.norsalor.cleanup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.Receive.input;
import static testing.Receive.receive;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.test.core.app.ApplicationProvider;

import com.sg.norsalor.common.MyApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import app.tour2.TourProcessor;
import stubs.server.CompanyServer;
import testing.LoggedIn;
import testing.ProcessState;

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
        LoggedIn.mainMenu(server, "visitor1", "secret");
        receive(new app.sync2.NoneParentCustomerProcessor(app, input().putExtra("GET_CUSTOMERS_MODE", "1")));
        receive(new TourProcessor(app, input()));
        long now = System.currentTimeMillis();
        SupportSQLiteDatabase db = ((MyApp) app).getDatabase().getOpenHelper().getWritableDatabase();
        db.execSQL("update TBL_DM_TOUR set START_DATE = ? where SRV_PK = 501", new Object[] {now - 70 * DAY});
        db.execSQL("insert into TBL_DM_TOUR (SRV_PK, CODE, START_DATE, FK_LKP_STATUS, FK_USRSLOF_RESPONSIBLE)"
                + " select 502, 'T-502', ?, FK_LKP_STATUS, FK_USRSLOF_RESPONSIBLE from TBL_DM_TOUR where SRV_PK = 501",
                new Object[] {now - 3 * DAY});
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

        try (Cursor tours = db.query("select SRV_PK from TBL_DM_TOUR")) {
            assertEquals(1, tours.getCount());
            tours.moveToFirst();
            assertEquals(502L, tours.getLong(0));
        }
        try (Cursor items = db.query("select count(*) from TBL_DM_TOUR_ITEM")) {
            items.moveToFirst();
            assertEquals(0, items.getInt(0));
        }
        assertFalse(oldBackup.exists());
        assertTrue(newBackup.exists());
    }
}
