package testing;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.sg.norsalor.cl.http.rest.RestService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Runs what a screen's menu item (a receive or send of the main menu) sets going, the program's way: confirms the
 * engine's question, hands the intents that ServiceDispatcher started to RestService (an IntentService: its worker
 * thread calls the stand-in) and idles the main looper, until nothing is left to do.
 */
public final class MenuReceive {

    private ServiceController<RestService> service;
    private int startId;
    private int handled;

    /** Taps the screen's menu item and runs what it started. */
    public void click(Activity screen, int item) throws Exception {
        shadowOf(screen).clickMenuItem(item);
        run(screen);
    }

    public void run(Activity screen) throws Exception {
        Dialog answered = null;
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (started != null) {
                if (!RestService.class.getName().equals(started.getComponent().getClassName())) {
                    LoggedIn.otherServices.add(started);
                    continue;
                }
                if (service == null) service = Robolectric.buildService(RestService.class, started).create();
                service.withIntent(started).startCommand(0, ++startId);
                continue;
            }
            if (service != null && waitForWorker()) continue;
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog != answered && dialog.isShowing() && dialog instanceof android.app.AlertDialog
                    && texts(dialog.getWindow().getDecorView()).contains(screen.getString(2131886440))) {
                // The engine asks before it goes to the network: yes.
                answered = dialog;
                ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                continue;
            }
            return;
        }
    }

    /** Ends the request service (a test's @After). */
    public void stop() {
        if (service != null) service.destroy();
        service = null;
    }

    /** Waits until RestService's worker thread has handled every intent it was given; true if it had work. */
    private boolean waitForWorker() throws Exception {
        java.lang.reflect.Field field = android.app.IntentService.class.getDeclaredField("mServiceLooper");
        field.setAccessible(true);
        Looper worker = (Looper) field.get(service.get());
        if (worker.getQueue().isIdle() && handled == startId) return false;
        java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
        new android.os.Handler(worker).post(done::countDown);
        assertTrue("RestService did not finish", done.await(120, java.util.concurrent.TimeUnit.SECONDS));
        handled = startId;
        return true;
    }

    /** The texts of a view and its children, a line each. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof android.widget.TextView) out.append(((android.widget.TextView) view).getText()).append('\n');
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) out.append(texts(((android.view.ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }
}
