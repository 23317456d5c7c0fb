/*
 * Gives each test a new local GameServer on GameHost.PORT with GameHost.SECRET, and afterwards
 * stops whatever the server field holds, so a test may replace it.
 */
package com.ixlatia.fzrft;

import com.sylavik.games.server.GameServer;

import org.junit.After;
import org.junit.Before;

/**
 * Tests that run against the game server's stand-in, listening where the gateway setting points.
 */
public abstract class WithGameServer {
    protected GameServer server;

    @Before
    public void startServer() throws Exception {
        server = new GameServer(GameHost.PORT, GameHost.SECRET);
    }

    @After
    public void stopServer() {
        server.stop();
    }
}
