package com.sg.norsalor.ui.backup;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.sg.norsalor.ui.mainmenu.MainMenuActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

import stubs.server.CompanyServer;
import testing.LoggedIn;
import testing.ProcessState;

/**
 * The backup dialog (no opener in the first commit: shown over the main menu here): its backup button zips the
 * database (read at the device's path, Environment.getDataDirectory()/data/PACKAGE/databases/DSD.db) and lists it.
 */
@RunWith(RobolectricTestRunner.class)
public class ApplicationBackupDialogTest {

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
    public void theBackupButtonAddsABackupToTheList() throws Exception {
        MainMenuActivity menu = LoggedIn.mainMenu(server, "visitor1", "secret");
        File database = new File(dataDir.getRoot(), "data/" + menu.getPackageName() + "/databases/DSD.db");
        database.getParentFile().mkdirs();
        Files.copy(menu.getDatabasePath("DSD.db").toPath(), database.toPath());

        ApplicationBackupDialog dialog = new ApplicationBackupDialog();
        dialog.show(menu.getFragmentManager(), "backup");
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = dialog.getView().findViewById(2131363627);
        assertEquals(0, list.getAdapter().getItemCount());

        dialog.getView().findViewById(2131363141).performClick();
        LoggedIn.waitFor(() -> list.getAdapter().getItemCount() == 1);
    }
}
