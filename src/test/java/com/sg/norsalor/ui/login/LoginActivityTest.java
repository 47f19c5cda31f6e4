package com.sg.norsalor.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sg.norsalor.R;
import com.sg.norsalor.ui.mainmenu.MainMenuActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import app.ui.helpers.CrashHandler;
import stubs.server.CompanyServer;
import testing.ProcessState;

/** The start after the permissions: first start's database, the login against the server stand-in, the main menu. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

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
    public void firstStartCreatesAndSeedsTheDatabase() throws Exception {
        assertTrue(waitForCount("select count(*) from TBL_DM_REGISTRY_NODE where NAME = 'SERVER_HOST'") > 0);
        assertTrue(waitForCount("select count(*) from TBL_GN_LOOKUP where TYPE = 'TOUR_STATUS_TYPE'") > 0);
    }

    @Test
    public void emptyUserNameIsRefusedByTheForm() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        logIn(login, "", "secret");

        assertEquals(login.getString(R.string.login_user_name_required),
                ((EditText) login.findViewById(R.id.login_user_name)).getError().toString());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void loginRefusesAWrongPasswordThenOpensTheMainMenuWithTheUserOfficeAndRoleItems() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TextView message = login.findViewById(R.id.login_message);

        // An address typed without its scheme is reported, not left logging in.
        logIn(login, "visitor1", "secret", server.url().replace("http://", ""));
        assertEquals(View.VISIBLE, message.getVisibility());
        assertTrue(message.getText().toString(), message.getText().toString().contains("scheme"));
        assertNull(shadowOf(login).getNextStartedActivity());

        logIn(login, "visitor1", "wrong");

        assertEquals(View.VISIBLE, message.getVisibility());
        assertTrue(message.getText().length() > 0);
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());

        logIn(login, "visitor1", "secret");

        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainMenuActivity.class.getName(), next.getComponent().getClassName());
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        String texts = texts(menu.getWindow().getDecorView());
        assertTrue(texts, texts.contains("Visitor One"));
        assertTrue(texts, texts.contains("Central office"));
        // visitor1 is a visitor and a hot seller: both document items show.
        assertTrue(visibleTitles(menu).contains("New order"));
        assertTrue(visibleTitles(menu).contains("New hot sale invoice"));

        // Back asks before leaving.
        menu.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertNotNull(ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(menu.isFinishing());
    }

    @Test
    public void aPermissionAtAnOfficeTheUserIsNotInStillLetsHimIn() throws Exception {
        // visitor1 keeps a permission at office 2, which is not one of his sales offices
        JsonObject permission = new JsonObject();
        permission.addProperty("name", "CanCancelOrder");
        permission.addProperty("description", "Cancel sent orders");
        permission.addProperty("salesOfficeId", 2);
        permission.addProperty("value", true);
        restartServerWithFirstUser(user -> user.getAsJsonArray("accessPermissions").add(permission));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        logIn(login, "visitor1", "secret");

        Intent next = shadowOf(login).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(MainMenuActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aPasswordWithASlashLogsIn() throws Exception {
        restartServerWithFirstUser(user -> user.addProperty("password", "se/cret"));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        logIn(login, "visitor1", "se/cret");

        Intent next = shadowOf(login).getNextStartedActivity();
        assertNotNull(((TextView) login.findViewById(R.id.login_message)).getText().toString(), next);
        assertEquals(MainMenuActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aUserWithNoSalesOfficeIsRefused() throws Exception {
        restartServerWithFirstUser(user -> user.add("salesOffices", new com.google.gson.JsonArray()));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        logIn(login, "visitor1", "secret");

        assertEquals(login.getString(R.string.login_refused),
                ((TextView) login.findViewById(R.id.login_message)).getText().toString());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void aCrashRestartsAtTheLoginWithItsNotice() {
        android.app.Activity screen = Robolectric.buildActivity(android.app.Activity.class).get();
        CrashHandler.getInstance().setActivity(screen);

        // The handler ends the process (System.exit) once the restart is scheduled; the test keeps its JVM.
        SecurityManager manager = testing.ProcessState.blockExit();
        try {
            CrashHandler.getInstance().uncaughtException(Thread.currentThread(), new IllegalStateException("test"));
        } catch (SecurityException exit) {
            // the process would end here
        } finally {
            System.setSecurityManager(manager);
        }

        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        Intent restart = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(LoginActivity.class.getName(), restart.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, restart).setup().get();
        TextView message = login.findViewById(R.id.login_message);
        assertEquals(login.getString(R.string.login_started_after_crash), message.getText().toString());
    }

    /** The server stand-in started again on a copy of the seed whose first user (visitor1) is changed. */
    private void restartServerWithFirstUser(java.util.function.Consumer<JsonObject> change) throws Exception {
        server.stop();
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(CompanyServer.SEED)),
                StandardCharsets.UTF_8)).getAsJsonObject();
        change.accept(seed.getAsJsonArray("users").get(0).getAsJsonObject());
        File file = File.createTempFile("seed", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), seed.toString().getBytes(StandardCharsets.UTF_8));
        server = CompanyServer.start(file);
    }

    private void logIn(LoginActivity login, String user, String password) throws InterruptedException {
        logIn(login, user, password, server.url());
    }

    private void logIn(LoginActivity login, String user, String password, String address) throws InterruptedException {
        ((EditText) login.findViewById(R.id.login_user_name)).setText(user);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        ((EditText) login.findViewById(R.id.login_server_address)).setText(address);
        login.findViewById(R.id.login_button).performClick();
        View message = login.findViewById(R.id.login_message);
        for (int i = 0; i < 200 && !login.isFinishing() && message.getVisibility() != View.VISIBLE
                && !user.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private long waitForCount(String sql) throws InterruptedException {
        long count = 0;
        for (int i = 0; i < 100 && count == 0; i++) {
            SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("DSD.db").getPath(), null,
                    SQLiteDatabase.OPEN_READONLY);
            try (Cursor cursor = db.rawQuery(sql, null)) {
                cursor.moveToFirst();
                count = cursor.getLong(0);
            } finally {
                db.close();
            }
            if (count == 0) Thread.sleep(50);
        }
        return count;
    }

    private static java.util.List<String> visibleTitles(MainMenuActivity menu) {
        java.util.List<String> titles = new java.util.ArrayList<>();
        android.view.Menu options = shadowOf(menu).getOptionsMenu();
        for (int i = 0; i < options.size(); i++) {
            if (options.getItem(i).isVisible()) titles.add(String.valueOf(options.getItem(i).getTitle()));
        }
        return titles;
    }

    private static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView) out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }
}
