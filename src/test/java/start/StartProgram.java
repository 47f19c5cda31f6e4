package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.sg.norsalor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import stubs.server.CompanyServer;

/**
 * The start command (README): runs the program under Robolectric, Android's host here. Robolectric creates the
 * Application that the manifest names; this launches the manifest's LAUNCHER activity (the splash, which asks for
 * the permissions), grants them and goes on to the login, printing the texts of each screen. Given a user of the
 * server stand-in (-Dstart.user=..., -Dstart.password=...), it starts the stand-in on 127.0.0.1, logs in there and
 * prints the main menu with its items. The last screen is saved as target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram {

    @Test
    public void start() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + application.getClass().getName());
        Intent launcher = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        try {
            Class.forName(launcher.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            System.out.println("The launcher " + e.getMessage() + " is not built yet (see build/excluded-files.txt).");
            return;
        }
        Activity splash = show(launcher);
        String[] permissions = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        System.out.println("Asks for: " + String.join(", ", permissions));
        shadowOf(application).grantPermissions(permissions);
        splash.onRequestPermissionsResult(1, permissions, new int[permissions.length]);
        Activity login = show(shadowOf(splash).getNextStartedActivity());

        String user = System.getProperty("start.user");
        if (user == null) {
            System.out.println("No user given (-Dstart.user=visitor1 -Dstart.password=secret logs in at the server stand-in).");
            save(login);
            return;
        }
        CompanyServer server = CompanyServer.start();
        try {
            ((EditText) login.findViewById(R.id.login_user_name)).setText(user);
            ((EditText) login.findViewById(R.id.login_password)).setText(System.getProperty("start.password", ""));
            ((EditText) login.findViewById(R.id.login_server_address)).setText(server.url());
            System.out.println("Logging in as " + user + " at the server stand-in " + server.url());
            login.findViewById(R.id.login_button).performClick();
            View message = login.findViewById(R.id.login_message);
            for (int i = 0; i < 200 && !login.isFinishing() && message.getVisibility() != View.VISIBLE; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            if (!login.isFinishing()) {
                printTexts(login.getWindow().getDecorView());
                save(login);
                return;
            }
            // The visitor (COA) module's host is the stand-in too.
            app.sales.ServiceLocator.getSettingService().setSettingString("COA_SERVER_HOST", server.url());
            Activity menu = show(shadowOf(login).getNextStartedActivity());
            Menu options = shadowOf(menu).getOptionsMenu();
            System.out.println("Menu items:");
            for (int i = 0; i < options.size(); i++) {
                MenuItem item = options.getItem(i);
                if (item.isVisible())
                    System.out.println("  " + item.getTitle());
            }
            save(menu);
        } finally {
            server.stop();
        }
    }

    private static Activity show(Intent intent) throws Exception {
        Class<? extends Activity> screen =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Screen: " + screen.getName());
        printTexts(activity.getWindow().getDecorView());
        return activity;
    }

    private static void save(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + png.getAbsolutePath());
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
