package com.sg.norsalor.ui.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sg.norsalor.R;
import com.sg.norsalor.cl.http.rest.RestServiceController;
import com.sg.norsalor.ui.mainmenu.MainMenuActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import app.messages.UserMessagesFragment;
import app.sales.ServiceLocator;
import app.util.SessionManager;
import stubs.server.CompanyServer;
import testing.PhoneScreen;
import testing.LoggedIn;
import testing.ProcessState;

/** Messages: a new message from the stand-in shows on the main menu's badge and in the inbox, and opening it tells the stand-in it was seen. */
@RunWith(RobolectricTestRunner.class)
public class UserMessageInboxActivityTest {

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
    @Config(qualifiers = "w360dp-h640dp")
    public void newMessageShowsOnTheBadgeAndInTheInboxAndIsMarkedSeen() throws Exception {
        MainMenuActivity menu = LoggedIn.mainMenu(server, "visitor1", "secret");
        Long userId = SessionManager.getInstance().getCurrentUserId();
        // The server's setting (basic data brings it as it brings the seed's settings) lets the
        // messaging service fetch new messages; the service runs as its alarm would start it.
        ServiceLocator.getSettingsService().setSettingString("UpdateMessagesWithServerConnection", "true");
        // Twice, as the alarm repeats, a second message sent in between: each is kept once.
        for (int i = 0; i < 2; i++) {
            Robolectric.buildIntentService(com.sg.norsalor.messaging.MessagingService.class,
                    new Intent(menu, com.sg.norsalor.messaging.MessagingService.class)).create().handleIntent();
            LoggedIn.runStartedServices();
            server.held("getUserNewMessages").getAsJsonArray().add(com.google.gson.JsonParser.parseString(
                    "{id: 702, title: 'Visit', body: 'Visit the north route.', date: '/Date(1765000100000+0000)/', importance: '1'}"));
        }

        menu.invalidateOptionsMenu();
        shadowOf(Looper.getMainLooper()).idle();
        MenuItem inbox = shadowOf(menu).getOptionsMenu().findItem(2131362773);
        TextView badge = inbox.getActionView().findViewById(2131364411);
        assertEquals("2", badge.getText().toString());

        shadowOf(menu).clickMenuItem(2131362773);
        Intent next = shadowOf(menu).getNextStartedActivity();
        assertEquals(UserMessageInboxActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<UserMessageInboxActivity> inboxController = Robolectric.buildActivity(UserMessageInboxActivity.class, next).setup();
        UserMessageInboxActivity inboxScreen = inboxController.get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = inboxScreen.findViewById(R.id.messages_list);
        PhoneScreen.layOut(inboxScreen); // at a phone's size
        assertEquals(2, list.getAdapter().getItemCount());
        // the row's date and time, each after its label
        assertEquals("Date: 1404/09/15", ((TextView) list.getChildAt(0).findViewById(R.id.message_list_item_date)).getText().toString());
        String time = ((TextView) list.getChildAt(0).findViewById(R.id.message_list_item_time)).getText().toString();
        assertTrue(time, time.startsWith("Time: ") && !time.contains("%"));

        // both rows drawn in the window; the first opened by a tap on its row
        assertEquals(2, list.getChildCount());
        for (int i = 0; i < 2; i++) {
            assertTrue(PhoneScreen.onScreen(list.getChildAt(i)).toString(), PhoneScreen.shown(list.getChildAt(i)));
        }
        PhoneScreen.tap(list.getChildAt(0));
        LoggedIn.waitFor(() -> !server.received("messageSeen").isEmpty());
        TextView body = inboxScreen.findViewById(R.id.message_detail_body);
        assertEquals("New price list from next week.", body.getText().toString());
        String detailTime = ((TextView) inboxScreen.findViewById(R.id.message_detail_time)).getText().toString();
        assertTrue(detailTime, detailTime.startsWith("Time: ") && !detailTime.contains("%"));
        assertTrue(!server.received("messageSeen").isEmpty());

        // the screen recreated (a rotation): the detail, whose message is lost, gives way to the inbox
        inboxController.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(inboxController.get().getSupportFragmentManager().findFragmentById(R.id.fragment_host) instanceof UserMessagesFragment);
    }
}
