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

    private LoggedIn() {
    }

    /** Logs the user in on the login screen and opens the main menu that the login starts. */
    public static MainMenuActivity mainMenu(CompanyServer server, String user, String password) throws Exception {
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

    /** Idles the main looper while the program's threads work, until the condition holds (10 s at most). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
