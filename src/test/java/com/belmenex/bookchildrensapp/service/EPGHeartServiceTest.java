/*
 * Runs the app from launch with its keep-alive service bound and times the service's re-logins on
 * the looper's clock. setUp follows the launch to the home screen and records the first token from
 * UserSession. Each test then advances time, waits for another token and asks the server whether
 * it issued that token. The tests expect a heartbeat 240 s after the bind, a retry 60 s after a
 * failure, and an immediate login on a network change that replaces the pending heartbeat.
 */
package com.belmenex.bookchildrensapp.service;

import com.belmenex.bookchildrensapp.config.UserSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import apphost.AppHost;
import bookserver.BookServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** Keep the token alive. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land")
public class EPGHeartServiceTest {

    private BookServer server;
    private String firstToken;

    @Before
    public void setUp() throws Exception {
        server = BookServer.start();
        AppHost.prepareDevice();
        // The home screen binds the service and starts its timer.
        AppHost.follow(AppHost.launch(), 20000);
        firstToken = UserSession.getInstance().userToken;
    }

    @Test
    public void heartbeatLogsInAgainAndStoresTheNewToken() {
        // Five minutes less one: the heartbeat comes 240 s after the home screen binds the service.
        AppHost.idle(239000);
        // At 239 s the first token still holds, so the heartbeat hasn't come early.
        assertTrue(firstToken.equals(UserSession.getInstance().userToken));

        AppHost.idleUntil(() -> !firstToken.equals(UserSession.getInstance().userToken), 20000);
        assertTrue(server.issued(UserSession.getInstance().userToken));
    }

    @Test
    public void aFailedHeartbeatIsRetriedAMinuteLater() throws Exception {
        // With the server down, the heartbeat's login fails.
        server.stop();
        AppHost.idle(240000);
        AppHost.idleUntil(() -> AppHost.service.handler.hasMessages(889), 10000); // the retry is set
        server = BookServer.start();
        // The retry is due a minute after the failure, now against a running server.
        AppHost.idle(60000);
        AppHost.idleUntil(() -> !firstToken.equals(UserSession.getInstance().userToken), 20000);
        assertTrue(server.issued(UserSession.getInstance().userToken));
    }

    private long loginCodeRequests() {
        return server.requests.stream().filter(r -> r.startsWith("/aaa/ott/getLoginCode")).count();
    }

    @Test
    public void networkChangeLogsInAgainInPlaceOfThePendingHeartbeat() throws Exception {
        AppHost.idle(100000);
        // At 100 s, long before the 240 s heartbeat.
        AppHost.setOnline(true, true);
        AppHost.idleUntil(() -> !firstToken.equals(UserSession.getInstance().userToken), 20000);
        assertNotEquals(firstToken, UserSession.getInstance().userToken);
        assertTrue(server.issued(UserSession.getInstance().userToken));

        long logins = loginCodeRequests();
        AppHost.idle(150000); // past the heartbeat set at the bind, which the new login replaced
        // Real time for any login thread to reach the server before counting.
        Thread.sleep(1000);
        assertEquals(logins, loginCodeRequests());
        AppHost.idle(100000); // 240 s after the new login
        AppHost.idleUntil(() -> loginCodeRequests() == logins + 1, 20000);
    }
}
