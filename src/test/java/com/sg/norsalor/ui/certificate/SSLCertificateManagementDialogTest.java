package com.sg.norsalor.ui.certificate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceFragmentCompat;

import com.sg.norsalor.R;
import com.sg.norsalor.ui.mainmenu.MainMenuActivity;
import com.sg.norsalor.ui.setting.UserSettingsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.session.HttpClientFactory;
import stubs.server.CompanyServer;
import testing.LoggedIn;
import testing.ProcessState;

/**
 * The certificate store, from the server address dialog's certificate row (HTTPS ticked): it lists
 * the certificates imported into SG-Distribution/cacerts, and applying one puts it in the folder
 * (in the app's private storage) that the HTTP client's trust store reads.
 */
@RunWith(RobolectricTestRunner.class)
public class SSLCertificateManagementDialogTest {

    /** A self-signed certificate (CN=stand-in). */
    private static final String CERTIFICATE = ""
            + "-----BEGIN CERTIFICATE-----\n"
            + "MIICBDCCAW2gAwIBAgIUFv4OX3v8k1REHLGHmq6F7wqrOJEwDQYJKoZIhvcNAQEL\n"
            + "BQAwEzERMA8GA1UEAwwIc3RhbmQtaW4wIBcNMjYxMjE0MjIwNDMzWhgPMjEyNjEx\n"
            + "MjAyMjA0MzNaMBMxETAPBgNVBAMMCHN0YW5kLWluMIGfMA0GCSqGSIb3DQEBAQUA\n"
            + "A4GNADCBiQKBgQDLpMeRS3G+eaeUB6zxNc/ZxUROqLp50Fxh13eLcDQ8PaEuVZFR\n"
            + "z2wG162Zp4B+o2pOkllX40r3pSXQH6WKoRLPjcY3K9tUA4y2nenG2+sOj64F4Pf+\n"
            + "EE1sG+ek4EUUPw2cRl7NFay99tQnwVVPaspvWYIlLGSWxX3FxFG5Zw2ziwIDAQAB\n"
            + "o1MwUTAdBgNVHQ4EFgQUYxOo0z4AudBdzB5M+EJLv659DjAwHwYDVR0jBBgwFoAU\n"
            + "YxOo0z4AudBdzB5M+EJLv659DjAwDwYDVR0TAQH/BAUwAwEB/zANBgkqhkiG9w0B\n"
            + "AQsFAAOBgQBxWjEDdy4VwQpdcV0We/+JPNT5gL2MCsVWoYrka9RS8zQy471qfyqW\n"
            + "ImXgUEsObWD2dec6KOpE8kaqRnWfv3/rWuuNYUxdhxoWsIkuO65VevsyXw9VBeHQ\n"
            + "ajdw54h0FqQ8Fpk0/HP5vB7H8w3VnZPwgLmE4oCibBXoojdshkiGMA==\n"
            + "-----END CERTIFICATE-----\n";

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
    public void appliedCertificateGoesToTheTrustStoresFolder() throws Exception {
        File imported = new File(Environment.getExternalStorageDirectory(), "SG-Distribution/cacerts/stand-in.crt");
        imported.getParentFile().mkdirs();
        Files.write(imported.toPath(), CERTIFICATE.getBytes(StandardCharsets.US_ASCII));

        MainMenuActivity menu = LoggedIn.mainMenu(server, "visitor1", "secret");
        shadowOf(menu).clickMenuItem(2131362795);
        Intent next = shadowOf(menu).getNextStartedActivity();
        UserSettingsActivity settings = Robolectric.buildActivity(UserSettingsActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat)
                settings.getSupportFragmentManager().findFragmentById(R.id.fragment_host);
        fragment.findPreference("server_host").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment address = (DialogFragment) fragment.getParentFragmentManager()
                .findFragmentByTag("android.support.v7.preference.PreferenceFragment.DIALOG");
        ((CheckBox) address.getDialog().findViewById(R.id.https_check_box)).setChecked(true);
        address.getDialog().findViewById(R.id.certificateLayout).performClick();
        settings.getFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();

        SSLCertificateManagementDialog store = null;
        for (android.app.Fragment f : settings.getFragmentManager().getFragments())
            if (f instanceof SSLCertificateManagementDialog) store = (SSLCertificateManagementDialog) f;
        ListView list = store.getView().findViewById(R.id.lstCertificates);
        assertEquals(1, list.getAdapter().getCount());
        list.getAdapter().getView(0, null, list).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        File trusted = new File(HttpClientFactory.certDirectory, "stand-in.crt");
        assertTrue(trusted.exists());
        assertEquals(imported.length(), trusted.length());
        // in the app's private files folder, which no other app can write to
        assertEquals(trusted.getPath(), menu.getFilesDir().getName(), trusted.getParentFile().getParentFile().getName());
    }
}
