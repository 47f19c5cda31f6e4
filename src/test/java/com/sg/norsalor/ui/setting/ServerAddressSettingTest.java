package com.sg.norsalor.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceFragmentCompat;

import com.sg.norsalor.R;
import com.sg.norsalor.ui.components.DmPrefixedEditText;
import com.sg.norsalor.ui.mainmenu.MainMenuActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.util.ServerSettings;
import stubs.server.CompanyServer;
import testing.LoggedIn;
import testing.ProcessState;

/**
 * Settings from the main menu: the server address row shows the host the login set, split into its
 * http:// prefix and the rest; ticking HTTPS stores the same host under https:// in the one setting.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerAddressSettingTest {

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
    public void httpsTickStoresTheLoginsHostUnderHttps() throws Exception {
        MainMenuActivity menu = LoggedIn.mainMenu(server, "visitor1", "secret");
        shadowOf(menu).clickMenuItem(2131362795);
        Intent next = shadowOf(menu).getNextStartedActivity();
        UserSettingsActivity settings = Robolectric.buildActivity(UserSettingsActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat)
                settings.getSupportFragmentManager().findFragmentById(R.id.fragment_host);
        assertEquals(server.url(), fragment.findPreference("server_host").getSummary().toString());

        fragment.findPreference("server_host").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialogFragment = (DialogFragment) fragment.getParentFragmentManager()
                .findFragmentByTag("android.support.v7.preference.PreferenceFragment.DIALOG");
        AlertDialog dialog = (AlertDialog) dialogFragment.getDialog();
        DmPrefixedEditText address = dialog.findViewById(android.R.id.edit);
        CheckBox https = dialog.findViewById(R.id.https_check_box);
        String host = server.url().substring("http://".length());
        assertEquals("http://", address.getPrefixText());
        assertEquals(host, address.getText().toString());
        assertFalse(https.isChecked());

        https.setChecked(true);
        assertEquals("https://", address.getPrefixText());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("https://" + host, ServerSettings.getServerHost());
        assertEquals("https://" + host, fragment.findPreference("server_host").getSummary().toString());
    }
}
