package com.sg.norsalor.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatDialog;
import androidx.fragment.app.DialogFragment;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;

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
import testing.MenuReceive;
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
        PreferenceFragmentCompat fragment = openSettings(LoggedIn.mainMenu(server, "visitor1", "secret"));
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

    @Test
    public void eachListSettingOpensItsListAndKeepsTheTappedChoice() throws Exception {
        MainMenuActivity menu = LoggedIn.mainMenu(server, "visitor1", "secret");
        new MenuReceive().click(menu, 2131362783); // Receive basic data: the lists' entries
        // A Wi-Fi Direct printer in range; the printer list needs the location (GPS) on.
        android.content.Context context = menu.getApplicationContext();
        shadowOf((android.net.wifi.WifiManager) context.getSystemService(android.content.Context.WIFI_SERVICE)).setScanResults(
                java.util.List.of(org.robolectric.shadows.ShadowScanResult.newInstance("PRINTER-1", "02:00:00:00:00:01", "", -40, 2412)));
        shadowOf((android.location.LocationManager) context.getSystemService(android.content.Context.LOCATION_SERVICE))
                .setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        PreferenceFragmentCompat fragment = openSettings(menu);
        // the lists name each choice by what the program does with it
        assertEquals("[Main unit, Largest unit, Smallest unit, Largest and smallest units]",
                java.util.Arrays.toString(((ListPreference) fragment.findPreference("vehicle_repository_meun")).getEntries()));
        assertEquals("[Today, Yesterday, Two days ago, Current week, One week, Two weeks, Three weeks, One month]",
                java.util.Arrays.toString(((ListPreference) fragment.findPreference("sales_docs_date_filter")).getEntries()));
        assertEquals("[Hot sales invoice, Order and return permit request]",
                java.util.Arrays.toString(((ListPreference) fragment.findPreference("quick_doc_action_type")).getEntries()));
        assertEquals("[Portrait, Landscape]", java.util.Arrays.toString(((ListPreference)
                fragment.findPreference("selected_wifi_direct_printer_paper_orientation")).getEntries()));

        java.util.List<String> opened = new java.util.ArrayList<>();
        for (ListPreference shown : lists(fragment.getPreferenceScreen())) {
            // A new theme recreates the screen: the next list is on the new one.
            if (!fragment.isAdded()) {
                for (android.app.Activity screen : androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry.getInstance()
                        .getActivitiesInStage(androidx.test.runner.lifecycle.Stage.RESUMED)) {
                    if (screen instanceof UserSettingsActivity) fragment = (PreferenceFragmentCompat)
                            ((UserSettingsActivity) screen).getSupportFragmentManager().findFragmentById(R.id.fragment_host);
                }
            }
            ListPreference list = fragment.findPreference(shown.getKey());
            if (!list.isShown() || list.getEntries() == null || list.getEntries().length == 0) continue;
            list.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            DialogFragment dialog = (DialogFragment) fragment.getParentFragmentManager()
                    .findFragmentByTag("android.support.v7.preference.PreferenceFragment.DIALOG");
            ListView rows = dialog.getDialog().findViewById(android.R.id.list);
            int last = rows.getCount() - 1;
            rows.performItemClick(rows.getAdapter().getView(last, null, rows), last, last);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(list.getKey(), list.getEntryValues()[last].toString(), list.getValue());
            opened.add(list.getKey());
        }
        assertTrue(opened.toString(), opened.containsAll(java.util.List.of("sales_type", "application_theme",
                "selected_wifi_direct_printer", "selected_wifi_direct_printer_paper_size")));
        // The printer chosen is the one the Wi-Fi Direct printer connects to (no "select a printer" prompt).
        printer.PrinterFactory.createPrinter(app.printer.PrinterType.PRINTER_TYPE_WIFI_DIRECT, fragment.requireActivity(),
                new app.print.receipt.PrintCallback() {
                    @Override
                    public void onPrintStart() {
                    }

                    @Override
                    public void onPrintEnd() {
                    }
                }).connect();
        assertEquals(menu.getString(R.string.msg_connecting_to_printer), MenuReceive.texts(
                org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView()).trim());
    }

    private static PreferenceFragmentCompat openSettings(MainMenuActivity menu) {
        shadowOf(menu).clickMenuItem(2131362795);
        Intent next = shadowOf(menu).getNextStartedActivity();
        assertEquals(UserSettingsActivity.class.getName(), next.getComponent().getClassName());
        UserSettingsActivity settings = Robolectric.buildActivity(UserSettingsActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.fragment_host);
    }

    private static java.util.List<ListPreference> lists(PreferenceGroup group) {
        java.util.List<ListPreference> found = new java.util.ArrayList<>();
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference preference = group.getPreference(i);
            if (preference instanceof ListPreference) found.add((ListPreference) preference);
            if (preference instanceof PreferenceGroup) found.addAll(lists((PreferenceGroup) preference));
        }
        return found;
    }
}
