package com.sg.norsalor.backup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.sg.norsalor.ui.backup.ApplicationBackupDialog;
import com.sg.norsalor.ui.mainmenu.MainMenuActivity;
import com.sg.norsalor.ui.splash.SplashPermissionsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import app.action.ActionItem;
import backup.BackupAdapter;
import backup.BackupMetadata;
import backup.BackupUtils;
import stubs.server.CompanyServer;
import testing.LoggedIn;
import testing.MenuReceive;
import testing.ProcessState;

/**
 * Backup: the service that CrashHandler starts leaves a crash backup of the logged-in user's database, which the
 * backup dialog's list shows and its restore puts back. The code reads the database at the device's path
 * (Environment.getDataDirectory()/data/PACKAGE/databases/DSD.db); the test keeps the database there. The backup
 * dialog (no opener in the first commit: shown over the main menu here) zips the live database on its backup button
 * (its rows in the write-ahead log checkpointed first), lists it, and its restore puts it back; the restart it then asks
 * for, answered Yes, opens the program's start again, which shows the restored rows.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupServiceTest {

    @Rule
    public TemporaryFolder dataDir = new TemporaryFolder();

    private CompanyServer server;
    private File dataDirectory;

    @Before
    public void startServer() throws Exception {
        ProcessState.reset();
        server = CompanyServer.start();
        dataDirectory = Environment.getDataDirectory();
        ReflectionHelpers.setStaticField(Environment.class, "DIR_ANDROID_DATA", dataDir.getRoot());
    }

    @After
    public void stopServer() {
        ReflectionHelpers.setStaticField(Environment.class, "DIR_ANDROID_DATA", dataDirectory);
        server.stop();
    }

    @Test
    public void crashBackupIsListedAndRestoresTheDatabase() throws Exception {
        MainMenuActivity menu = LoggedIn.mainMenu(server, "visitor1", "secret");
        File database = databaseAtTheDevicePath(menu);
        byte[] saved = Files.readAllBytes(database.toPath());

        Robolectric.buildIntentService(BackupService.class, new Intent(menu, BackupService.class)).create().handleIntent();

        List<BackupMetadata> backups = BackupUtils.listBackups(menu);
        assertEquals(1, backups.size());
        assertTrue(backups.get(0).getFileName(), backups.get(0).getFileName().endsWith("-Crashed.zip"));

        Files.write(database.toPath(), new byte[] {1, 2, 3});
        assertTrue(BackupUtils.restoreBackup(menu, backups.get(0).getFileName()));
        assertArrayEquals(saved, Files.readAllBytes(database.toPath()));
    }

    @Test
    public void aRestoreFromTheDialogBringsBackTheRowsOfTheBackupAndTheRestartShowsThem() throws Exception {
        MainMenuActivity menu = LoggedIn.mainMenu(server, "visitor1", "secret");
        MenuReceive requests = new MenuReceive();
        requests.click(menu, 2131362783); // Receive basic data
        requests.click(menu, 2131362785); // Receive customers
        // The device's path is the app's own data folder: the backup reads and the restore writes the live database.
        File live = menu.getDatabasePath("DSD.db");
        new File(dataDir.getRoot(), "data").mkdirs();
        Files.createSymbolicLink(new File(dataDir.getRoot(), "data/" + menu.getPackageName()).toPath(),
                live.getParentFile().getParentFile().toPath());

        ApplicationBackupDialog dialog = new ApplicationBackupDialog();
        dialog.show(menu.getFragmentManager(), "backup");
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = dialog.getView().findViewById(2131363627);
        assertEquals(menu.getString(com.sg.norsalor.R.string.backup_create_button), ((android.widget.Button) dialog.getView().findViewById(2131363141)).getText().toString());
        dialog.getView().findViewById(2131363141).performClick();
        LoggedIn.waitFor(() -> list.getAdapter().getItemCount() == 1);
        SQLiteDatabase db = SQLiteDatabase.openDatabase(live.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("update TBL_DM_CUSTOMER set NAME = 'Renamed' where SRV_PK in (101, 102)");
        db.close();

        ((BackupAdapter) list.getAdapter()).setItemType(0, ActionItem.ActionType.RESTORE);
        shadowOf(Looper.getMainLooper()).idle();
        int toasts = ShadowToast.shownToastCount();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        LoggedIn.waitFor(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals(menu.getString(2131888572), ShadowToast.getTextOfLatestToast());
        db = SQLiteDatabase.openDatabase(live.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor names = db.rawQuery("select NAME from TBL_DM_CUSTOMER where SRV_PK in (101, 102) order by SRV_PK", null)) {
            assertEquals(2, names.getCount());
            names.moveToFirst();
            assertTrue(names.getString(0), !names.getString(0).equals("Renamed"));
        } finally {
            db.close();
        }

        // the restart asked and answered Yes: the program ends (the test keeps its JVM) and an alarm opens its start again
        SecurityManager manager = testing.ProcessState.blockExit();
        try {
            LoggedIn.answer(menu.getString(2131887890), DialogInterface.BUTTON_POSITIVE);
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            System.setSecurityManager(manager);
        }
        android.app.AlarmManager alarms = (android.app.AlarmManager) menu.getSystemService(android.content.Context.ALARM_SERVICE);
        org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertTrue("no restart was scheduled", alarm != null);
        Intent restart = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(SplashPermissionsActivity.class.getName(), restart.getComponent().getClassName());
        // the new process: the database opened afresh, the state new; the start leads to the login, the user's customers
        // listed from the main menu under their restored names
        com.sg.norsalor.common.DistributionApplication.getInstance().getDatabaseHelper().close();
        ProcessState.reset();
        SplashPermissionsActivity splash = Robolectric.buildActivity(SplashPermissionsActivity.class, restart).setup().get();
        String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        shadowOf(splash.getApplication()).grantPermissions(asked);
        splash.onRequestPermissionsResult(1, asked, new int[asked.length]);
        Intent next = shadowOf(splash).getNextStartedActivity();
        while (next.getComponent() == null) next = shadowOf(splash).getNextStartedActivity(); // the permissions' request
        assertEquals(com.sg.norsalor.ui.login.LoginActivity.class.getName(), next.getComponent().getClassName());
        MainMenuActivity again = LoggedIn.mainMenu(server, "visitor1", "secret");
        again.onOptionsItemSelected(shadowOf(again).getOptionsMenu().findItem(com.sg.norsalor.R.id.menu_new_order));
        android.app.Activity customers = Robolectric.buildActivity(com.sg.norsalor.ui.customerlist.CustomerListActivity.class,
                shadowOf(again).getNextStartedActivity()).setup().get();
        RecyclerView rows = customers.findViewById(com.sg.norsalor.R.id.rv_customer);
        LoggedIn.waitFor(() -> rows.getChildCount() == 2);
        String shown = MenuReceive.texts(rows);
        assertTrue(shown, shown.contains("Corner Market") && shown.contains("City Grocery") && !shown.contains("Renamed"));
    }

    /** Copies the logged-in user's database to the device's path, where the backup code reads it. */
    private File databaseAtTheDevicePath(MainMenuActivity menu) throws Exception {
        File database = new File(dataDir.getRoot(), "data/" + menu.getPackageName() + "/databases/DSD.db");
        database.getParentFile().mkdirs();
        Files.copy(menu.getDatabasePath("DSD.db").toPath(), database.toPath());
        return database;
    }
}
