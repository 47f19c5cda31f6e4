package com.sg.norsalor.ui.administration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sg.norsalor.R;
import com.sg.norsalor.ui.mainmenu.MainMenuActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.notification.BundleNotification;
import app.processor.AdministrationPageProcessor;
import stubs.server.CompanyServer;
import testing.LoggedIn;
import testing.ProcessState;

/**
 * The administration page: the office's pages as the basic-data receive stores them (its step 96),
 * a tap asks the stand-in for a token, and the page opens in the WebView on the administration host
 * (unset: the server host under https) with the token.
 */
@RunWith(RobolectricTestRunner.class)
public class AdministrationActivityTest {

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
    public void tappedPageOpensWithTheServersToken() throws Exception {
        MainMenuActivity menu = LoggedIn.mainMenu(server, "visitor1", "secret");
        Intent input = new Intent().putExtra("com.sg.norsalor.cl.http.NOTIVICATION_CALLBACK",
                new BundleNotification(R.string.administration_loading, 0, 1, false));
        AdministrationPageProcessor pages = new AdministrationPageProcessor(menu, input);
        pages.prepare();
        pages.store(pages.convert(pages.fetchPage()));

        AdministrationActivity admin = Robolectric.buildActivity(AdministrationActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = admin.findViewById(R.id.recycler_view);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Sales dashboard", ((TextView) list.getChildAt(0).findViewById(R.id.text)).getText().toString());

        list.getChildAt(0).performClick();
        LoggedIn.waitFor(() -> admin.getSupportFragmentManager().findFragmentById(R.id.fragment_host)
                instanceof AdministrationPageFragment);
        shadowOf(Looper.getMainLooper()).idle();

        String url = shadowOf((WebView) admin.findViewById(R.id.web_view)).getLastLoadedUrl();
        String page = server.url().replace("http://", "https://") + "/admin/dashboard?sso_token=";
        assertTrue(url, url.startsWith(page));
        assertTrue(url, url.substring(page.length()).matches("[0-9a-f-]{36}&PageID=1&PageHeight=-?\\d+.*"));
    }
}
