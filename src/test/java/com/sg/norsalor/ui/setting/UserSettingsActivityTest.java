package com.sg.norsalor.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatDialog;
import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceFragmentCompat;

import com.google.android.material.textfield.TextInputLayout;
import com.sg.norsalor.R;
import com.sg.norsalor.ui.mainmenu.MainMenuActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.session.AuthClient;
import app.dispatch.HttpClient;
import app.util.SessionManager;
import stubs.server.CompanyServer;
import testing.LoggedIn;
import testing.ProcessState;

/** Settings from the main menu: the password changes on the server stand-in and in the session. */
@RunWith(RobolectricTestRunner.class)
public class UserSettingsActivityTest {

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
    public void changePasswordFromTheSettingsReachesTheServer() throws Exception {
        MainMenuActivity menu = LoggedIn.mainMenu(server, "visitor1", "secret");
        shadowOf(menu).clickMenuItem(2131362795);
        Intent next = shadowOf(menu).getNextStartedActivity();
        assertEquals(UserSettingsActivity.class.getName(), next.getComponent().getClassName());
        UserSettingsActivity settings = Robolectric.buildActivity(UserSettingsActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat)
                settings.getSupportFragmentManager().findFragmentById(R.id.fragment_host);
        fragment.findPreference("change_password").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialogFragment = (DialogFragment) fragment.getParentFragmentManager()
                .findFragmentByTag("android.support.v7.preference.PreferenceFragment.DIALOG");
        AppCompatDialog dialog = (AppCompatDialog) dialogFragment.getDialog();
        ((TextInputLayout) dialog.findViewById(R.id.oldPasswordLayout)).getEditText().setText("secret");
        ((TextInputLayout) dialog.findViewById(R.id.newPasswordLayout)).getEditText().setText("secret2");
        ((TextInputLayout) dialog.findViewById(R.id.confirmPasswordLayout)).getEditText().setText("secret2");
        dialog.findViewById(R.id.positive_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The user's setting ASK_4_NETWORK_TRANSMISSION: the program asks before it goes to the server; yes.
        android.app.AlertDialog ask = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ask.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        LoggedIn.waitFor(() -> "secret2".equals(SessionManager.getInstance().getCurrentUser().getPassword()));

        assertEquals("secret2", SessionManager.getInstance().getCurrentUser().getPassword());
        AuthClient auth = new AuthClient(new HttpClient());
        assertTrue(auth.login("visitor1", "1", "secret2"));
    }
}
