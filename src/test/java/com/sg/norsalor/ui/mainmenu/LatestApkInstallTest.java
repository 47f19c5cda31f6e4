package com.sg.norsalor.ui.mainmenu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

import stubs.server.CompanyServer;
import testing.LoggedIn;
import testing.ProcessState;

/** Self-update: the receive's version check downloads the stand-in's newer package, and the main menu's question installs it (UiHelper.installApk), after the install-packages grant. */
@RunWith(RobolectricTestRunner.class)
public class LatestApkInstallTest {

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
    public void newerVersionIsDownloadedAndOfferedForInstall() throws Exception {
        MainMenuActivity menu = LoggedIn.mainMenu(server, "visitor1", "secret");
        byte[] apk = new byte[1000];
        for (int i = 0; i < apk.length; i++) apk[i] = (byte) i;
        JsonObject held = server.held("getLatestAPK").getAsJsonObject();
        held.addProperty("latestVersion", "99.0");
        held.addProperty("apk", Base64.getEncoder().encodeToString(apk));

        shadowOf(menu).clickMenuItem(2131362783); // Receive basic data: the version check comes first
        LoggedIn.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing()
                && ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText()
                        .equals(menu.getString(2131887430)));
        assertArrayEquals(apk, Files.readAllBytes(
                new File(new File(Environment.getExternalStorageDirectory(), "Distribution"), "Distribution.apk").toPath()));

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // without the install-packages grant, the settings screen for it comes first; back from it granted, the install
        assertEquals(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, shadowOf(menu).getNextStartedActivity().getAction());
        shadowOf(menu.getPackageManager()).setCanRequestPackageInstalls(true);
        app.location.ui.InstallPermissionHelper.INSTANCE.onActivityResumed(menu);
        Intent install = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }
}
