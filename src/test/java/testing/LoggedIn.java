package testing;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.sg.norsalor.R;
import com.sg.norsalor.ui.login.LoginActivity;
import com.sg.norsalor.ui.mainmenu.MainMenuActivity;

import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;

import stubs.server.CompanyServer;

/** The program's start for a test of a job: the login form against the server stand-in, then the main menu. */
public final class LoggedIn {

    /** The services that the program started and runStartedServices left alone (no IntentService), in order. */
    public static final java.util.List<Intent> otherServices = new java.util.ArrayList<>();

    private LoggedIn() {
    }

    /** Logs the user in on the login screen and opens the main menu that the login starts. */
    public static MainMenuActivity mainMenu(CompanyServer server, String user, String password) throws Exception {
        // The device is online (Robolectric's active network has no validated internet by default).
        android.net.ConnectivityManager connectivity = (android.net.ConnectivityManager)
                org.robolectric.RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        android.net.NetworkCapabilities online = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance();
        shadowOf(online).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(online).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(online).addTransportType(android.net.NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), online);
        // The dispatcher starts its steps with one Intent that it changes between the calls; the
        // system copies it at each startService, Robolectric keeps the object: this app's
        // dispatcher records a copy, as the system would.
        android.app.Application application = org.robolectric.RuntimeEnvironment.getApplication();
        // The request controller keeps the settings service (and requests in flight) of the app it
        // met first: this app's start gets a fresh one, as a process start would.
        java.lang.reflect.Field controller = com.sg.norsalor.cl.http.rest.RestServiceController.class.getDeclaredField("instance");
        controller.setAccessible(true);
        controller.set(null, null);
        java.lang.reflect.Field instance = app.dispatch.ServiceDispatcher.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        java.lang.reflect.Field context = app.dispatch.ServiceDispatcher.class.getDeclaredField("appContext");
        context.setAccessible(true);
        context.set(app.dispatch.ServiceDispatcher.getInstance(application), new android.content.ContextWrapper(application) {
            @Override
            public android.content.ComponentName startService(Intent service) {
                return super.startService(new Intent(service));
            }
        });
        otherServices.clear();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_user_name)).setText(user);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        ((EditText) login.findViewById(R.id.login_server_address)).setText(server.url());
        login.findViewById(R.id.login_button).performClick();
        View message = login.findViewById(R.id.login_message);
        waitFor(() -> login.isFinishing() || message.getVisibility() == View.VISIBLE);
        Intent next = shadowOf(login).getNextStartedActivity();
        if (next == null) throw new AssertionError("the login did not open the main menu");
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return menu;
    }

    /**
     * Runs the services that the program started (Robolectric only records a startService), each
     * IntentService on its intent as the system would, in order, until none is left.
     */
    public static void runStartedServices() {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            try {
                Class<? extends android.app.IntentService> service = Class.forName(
                        started.getComponent().getClassName()).asSubclass(android.app.IntentService.class);
                Robolectric.buildIntentService(service, started).create().handleIntent().destroy();
            } catch (ClassNotFoundException | ClassCastException e) {
                // not an IntentService of the program: left alone, kept for the test to see
                otherServices.add(started);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Idles the main looper and runs the services it started while the program's threads work, until
     * the condition holds (10 s at most).
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            runStartedServices();
        }
    }

    /** How many alert dialogs with that title were shown after the first shown ones. */
    public static long shownSince(int shown, String title) {
        java.util.List<android.app.Dialog> dialogs = org.robolectric.shadows.ShadowDialog.getShownDialogs();
        return dialogs.subList(shown, dialogs.size()).stream().filter(dialog -> dialog instanceof android.app.AlertDialog
                && title.equals(String.valueOf(shadowOf((android.app.AlertDialog) dialog).getTitle()))).count();
    }

    /** The day, as the app writes dates, of a date the app sent ("/Date(millis+0000)/"). */
    public static String day(com.google.gson.JsonElement sent) {
        return app.util.DateTimeUtils.formatDate(new java.util.Date(Long.parseLong(sent.getAsString().replaceAll("\\D*(\\d+).*", "$1"))));
    }

    /** Today, as the app writes dates. */
    public static String today() {
        return app.util.DateTimeUtils.formatDate(new java.util.Date(app.util.DateTimeUtils.getCurrentTimeMillis()));
    }

    /** Taps that button of each shown dialog that says the text (e.g. a request's question, "Calculate ... on the server?"). */
    public static void answer(String text, int button) {
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs())
            if (d.isShowing() && MenuReceive.texts(d.getWindow().getDecorView()).contains(text))
                ((android.app.AlertDialog) d).getButton(button).performClick();
    }

    /** Whether a "Please wait..." (a progress dialog) of the screen still shows. */
    /** The customer list that the screen opened, the first of its two customers picked: the screen the pick opens. */
    public static Intent firstCustomerPicked(android.app.Activity screen) throws Exception {
        com.sg.norsalor.ui.customerlist.CustomerListActivity list = Robolectric.buildActivity(
                com.sg.norsalor.ui.customerlist.CustomerListActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        androidx.recyclerview.widget.RecyclerView rows = list.findViewById(R.id.rv_customer);
        waitFor(() -> rows.getChildCount() == 2);
        rows.getChildAt(0).findViewById(R.id.container).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(list).getNextStartedActivity();
    }

    public static boolean pleaseWaitShows(android.app.Activity screen) {
        return org.robolectric.shadows.ShadowDialog.getShownDialogs().stream().anyMatch(dialog -> dialog instanceof android.app.ProgressDialog
                && dialog.isShowing() && ((android.content.ContextWrapper) dialog.getContext()).getBaseContext() == screen);
    }
}
