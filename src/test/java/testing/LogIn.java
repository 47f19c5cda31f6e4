package testing;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;

import com.sg.norsalor.R;
import com.sg.norsalor.ui.login.LoginActivity;
import com.sg.norsalor.ui.mainmenu.MainMenuActivity;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import stubs.server.CompanyServer;

/** Logs a seed user in through the login form at the server stand-in and opens the main menu it starts. */
public final class LogIn {

    private LogIn() {
    }

    public static MainMenuActivity toMainMenu(CompanyServer server, String user, String password) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_user_name)).setText(user);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        ((EditText) login.findViewById(R.id.login_server_address)).setText(server.url());
        login.findViewById(R.id.login_button).performClick();
        View message = login.findViewById(R.id.login_message);
        for (int i = 0; i < 200 && !login.isFinishing() && message.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Intent next = shadowOf(login).getNextStartedActivity();
        if (next == null) throw new AssertionError("The login did not open the main menu: " + message);
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return menu;
    }

    public static List<String> visibleItems(MainMenuActivity menu) {
        List<String> titles = new ArrayList<>();
        Menu options = shadowOf(menu).getOptionsMenu();
        for (int i = 0; i < options.size(); i++) {
            if (options.getItem(i).isVisible()) titles.add(String.valueOf(options.getItem(i).getTitle()));
        }
        return titles;
    }
}
