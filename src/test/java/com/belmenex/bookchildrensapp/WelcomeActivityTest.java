/*
 * Robolectric tests of startup and login against a BookServer started before each test. The first
 * covers a login that reaches MainActivity with the book category and a token the server issued.
 * The second covers an offline start that shows network_invalid and logs in once the network
 * returns. The third covers a wrong password that keeps the splash on connect_server_fail.
 */
package com.belmenex.bookchildrensapp;

import android.app.Activity;
import android.widget.TextView;

import com.belmenex.bookchildrensapp.activity.MainActivity;
import com.belmenex.bookchildrensapp.config.UserSession;
import com.belmenex.bookchildrensapp.datas.CategoryDatas;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import apphost.AppHost;
import bookserver.BookServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start and log in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land")
public class WelcomeActivityTest {

    private BookServer server;

    @Before
    public void setUp() throws Exception {
        server = BookServer.start();
        AppHost.prepareDevice();
    }

    @Test
    public void logsInThenOpensHomeWithTheBookCategory() {
        Activity splash = AppHost.launch();
        // The 20000 bounds how long the test waits for the splash to hand over to the next
        // activity.
        Activity home = AppHost.follow(splash, 20000);

        assertTrue(home instanceof MainActivity);
        assertTrue(splash.isFinishing());
        CategoryDatas homeMenu = (CategoryDatas) home.getIntent().getSerializableExtra("homeMenuData");
        assertEquals(home.getString(R.string.book), homeMenu.getName());
        // The token the app keeps in UserSession must be one this server handed out.
        assertTrue(server.issued(UserSession.getInstance().userToken));
    }

    @Test
    public void offlineStartSaysNetworkInvalidAndLogsInWhenTheNetworkReturns() {
        // Going offline before launch makes the splash show network_invalid straight away.
        AppHost.setOnline(false, false);
        Activity splash = AppHost.launch();
        TextView text = splash.findViewById(R.id.start_loading_textview);
        assertEquals(splash.getString(R.string.network_invalid), text.getText().toString());

        AppHost.setOnline(true, true);
        assertTrue(AppHost.follow(splash, 20000) instanceof MainActivity);
    }

    @Test
    public void wrongPasswordIsRefusedAndTheSplashSaysSo() {
        String password = server.settings.getProperty("aaaPassword");
        // A different expected password makes the app's login fail, and the finally block restores
        // the original whatever the outcome.
        server.settings.setProperty("aaaPassword", "ANOTHER_PASSWORD");
        try {
            // before marks where this test's traffic starts in server.requests, so only requests
            // made after launch are searched.
            int before = server.requests.size();
            Activity splash = AppHost.launch();
            AppHost.idleUntil(() -> server.requests.subList(before, server.requests.size()).stream()
                    .anyMatch(r -> r.startsWith("/aaa/ott/login?")), 20000);
            TextView text = splash.findViewById(R.id.start_loading_textview);
            AppHost.idleUntil(() -> splash.getString(R.string.connect_server_fail).contentEquals(text.getText()), 10000);

            assertNull(shadowOf(splash).getNextStartedActivity());
            // No /epg/ request shows that nothing was fetched after the refused login.
            assertTrue(server.requests.subList(before, server.requests.size()).stream().noneMatch(r -> r.startsWith("/epg/")));
        } finally {
            server.settings.setProperty("aaaPassword", password);
        }
    }
}
