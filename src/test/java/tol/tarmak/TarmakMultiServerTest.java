/*
 * Starts a TarmakMultiServer on port 0 in a daemon thread before each test, connects clients to it
 * over loopback and checks the handshake: the map name and XML, client ids in register order, the
 * spawn cells and the first life value. After each test every client socket is closed, then the
 * server.
 */
package tol.tarmak;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import tol.utils.CollisionElement;
import tol.utils.MultiPlayerPosition;

/**
 * TarmakMultiClient's handshake against the stand-in server in this process, on a free loopback
 * port, on the WestSideMultiplayer map of the data copy. TarmakMultiTest plays the other jobs.
 */
class TarmakMultiServerTest {
	TarmakMultiServer server;
	List<TarmakMultiClient> clients = new ArrayList<TarmakMultiClient>();

	@BeforeEach
	void start() throws IOException {
		// Port 0 asks for a free port, which connect reads back through getPort.
		server = new TarmakMultiServer(0, "WestSideMultiplayer");
		Thread t = new Thread(server);
		// As a daemon, a server loop that is still running cannot keep the test JVM alive.
		t.setDaemon(true);
		t.start();
	}

	@AfterEach
	void stop() throws IOException {
		// Every client made by connect is recorded in clients, so each socket is closed here even
		// when a test fails midway.
		for (TarmakMultiClient c : clients) c.connectionSocket.close();
		server.close();
	}

	TarmakMultiClient connect() throws IOException {
		TarmakMultiClient c = new TarmakMultiClient();
		c.setConnectionInfo("127.0.0.1");
		c.serverPort = server.getPort();
		// The client is listed before initialize runs, so stop closes its socket even if the
		// assertion below fails.
		clients.add(c);
		assertTrue(c.initialize());
		return c;
	}

	static MultiPlayerPosition seen(TarmakMultiClient by, String id) throws IOException {
		// Each element returned wraps a MultiPlayerPosition; the first with the given user id is
		// returned, or null if none matches.
		for (Object o : by.getEnnemis(4, 20, 0, 10, 0, 0)) {
			MultiPlayerPosition p = (MultiPlayerPosition) ((CollisionElement) o).getLinkedObject();
			if (p.getUserId().equals(id)) return p;
		}
		return null;
	}

	@Test
	void handshakeGivesMapIdsAndSpawnCells() throws IOException {
		TarmakMultiClient a = connect(), b = connect();
		assertEquals("WestSideMultiplayer", a.getMap());
		assertEquals("WestSideMultiplayer.xml", a.getMapXml());
		assertTrue(a.outdoor);
		// Both register with the same argument, yet the ids come out 1 and 2 in the order the
		// clients register.
		a.register("1");
		b.register("1");
		assertEquals("1", a.getClientId());
		assertEquals("2", b.getClientId());
		MultiPlayerPosition pa = a.getSpawnPosition(), pb = b.getSpawnPosition();
		// the entry cells in column order: 1 at (2,2), 3 at (2,12); the view keeps inside the map
		assertEquals("1:2:2:0:0", pa.getId() + ":" + pa.getPosX() + ":" + pa.getPosY() + ":" + pa.getCurrentZonePos() + ":" + pa.getCurrentVerticalZonePos());
		assertEquals("3:2:12:0:5", pb.getId() + ":" + pb.getPosX() + ":" + pb.getPosY() + ":" + pb.getCurrentZonePos() + ":" + pb.getCurrentVerticalZonePos());
		// Life is checked only after a sync with the server.
		a.synchronizeWithServer();
		assertEquals(100, a.getLife());
		assertNotNull(seen(b, "1"), "a spawned player is listed before its first P");
	}
}
