package com.sg.norsalor.ui.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.sg.norsalor.R;
import com.sg.norsalor.backup.BackupService;
import com.sg.norsalor.ui.mainmenu.MainMenuActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backup.BackupAdapter;
import stubs.server.CompanyServer;
import testing.LoggedIn;
import testing.ProcessState;

/**
 * Back up: the backup service that a crash restarts (CrashHandler) writes a "-Crashed" archive of
 * DSD.db; the backup dialog lists it, and its backup button adds a second one.
 */
@RunWith(RobolectricTestRunner.class)
public class ApplicationBackupDialogTest {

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
    public void crashBackupIsListedAndTheButtonAddsOne() throws Exception {
        MainMenuActivity menu = LoggedIn.mainMenu(server, "visitor1", "secret");
        menu.getApplicationContext().startService(new Intent(menu.getApplicationContext(), BackupService.class));
        LoggedIn.runStartedServices();

        ApplicationBackupDialog dialog = new ApplicationBackupDialog();
        dialog.show(menu.getFragmentManager(), null);
        menu.getFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = dialog.getView().findViewById(R.id.recycler_view_072b);
        BackupAdapter backups = (BackupAdapter) list.getAdapter();
        assertEquals(1, backups.getItemCount());
        assertTrue(backups.getBackups().get(0).getFileName().endsWith("-Crashed.zip"));

        Thread.sleep(1100); // the archive's name carries the second
        dialog.getView().findViewById(R.id.id_7f0a0545).performClick();
        LoggedIn.waitFor(() -> backups.getBackups().size() == 2);
        assertEquals(2, backups.getItemCount());
    }
}
