/*
 * Checks each request line TarmakMultiClient sends and how it parses the reply. A daemon thread on
 * a loopback ServerSocket accepts one connection, records every request line and answers it with
 * the next scripted reply. Most tests attach the client's socket straight to this peer through
 * script; the handshake test connects through initialize instead. close shuts both ends after each
 * test.
 */
package tol.tarmak;

import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import sdljava.video.SDLRect;
import tol.utils.CollisionElement;
import tol.utils.MovingObjets;
import tol.utils.MultiPlayerPosition;
import tol.utils.MultiplayerOption;

/**
 * The client's requests and its parsing of each reply, against a loopback peer that answers
 * each request line with the next line of a script and records what it got.
 */
class TarmakMultiClientTest {
	ServerSocket peer;
	/**
	 * Filled by the peer thread in request order; each line is added before its reply is sent.
	 */
	List<String> requests = new ArrayList<String>();
	/**
	 * JUnit 5 builds a new test instance for each test, so every test starts with a fresh client
	 * and an empty request list.
	 */
	TarmakMultiClient client = new TarmakMultiClient();

	/** Starts the peer and connects the client to it, as initialize does but with no PING. */
	void script(String... replies) throws IOException {
		start(replies);
		// Setting connectionSocket directly skips initialize and its PING, so the first recorded
		// request is the one under test.
		client.connectionSocket = new Socket(InetAddress.getLoopbackAddress(), peer.getLocalPort());
	}

	void start(String... replies) throws IOException {
		// Port 0 picks a free port; the backlog of 1 fits the single client.
		peer = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		Iterator<String> it = Arrays.asList(replies).iterator();
		Thread t = new Thread(() -> {
			try (Socket s = peer.accept()) {
				BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
				Writer out = new OutputStreamWriter(s.getOutputStream());
				String line;
				// A request read after the script runs out is neither recorded nor answered; the
				// peer then closes the connection when it leaves the try.
				while ((line = in.readLine()) != null && it.hasNext()) {
					requests.add(line);
					// A reply with an embedded "\n" goes out as two lines for one request.
					out.write(it.next() + "\n");
					out.flush();
				}
			} catch (IOException e) {
				// the test closed the connection
			}
		});
		t.setDaemon(true);
		t.start();
		// Id 7 appears in the requests the client builds, for example "R:7".
		client.setClientId("7");
	}

	@AfterEach
	void close() throws IOException {
		client.connectionSocket.close();
		peer.close();
	}

	@Test
	void handshakeReplies() throws IOException {
		// Replies in order: PING gets PONG, MAP gets the map line, REGISTER gets the new id, SPAWN
		// gets the position, and the second PING gets a lowercase pong.
		start("PONG", "Zone:zone.xml:true", "3", "2:3:4:0:1", "pong");
		client.serverPort = peer.getLocalPort();
		client.setConnectionInfo("127.0.0.1");
		assertTrue(client.initialize());
		assertEquals("Zone", client.getMap());
		assertEquals("zone.xml", client.getMapXml());
		assertTrue(client.outdoor);
		client.register("1");
		// The register reply replaces id 7, as the request "SPAWN:3" also shows.
		assertEquals("3", client.getClientId());
		MultiPlayerPosition p = client.getSpawnPosition();
		assertEquals("2:3:4:0:1", p.getId() + ":" + p.getPosX() + ":" + p.getPosY() + ":" + p.getCurrentZonePos() + ":" + p.getCurrentVerticalZonePos());
		assertFalse(client.ping(), "only the exact text PONG");
		assertEquals(Arrays.asList("PING", "MAP", "REGISTER:", "SPAWN:3", "PING"), requests);
	}

	@Test
	void mapOutdoorOnlyForTrue() throws IOException {
		// Any third field other than "true", here "yes", leaves outdoor false.
		script("Zone:zone.xml:yes");
		client.getMapFromServer();
		assertFalse(client.outdoor);
	}

	@Test
	void requestsWhoseReplyIsIgnored() throws IOException {
		script("OK", "OK", "OK", "OK", "OK", "BYE");
		client.warnHeal(60);
		client.notifyServerForPosition(1, 2, 3, 4, 2, -5, 6, 80, true, 2, 9);
		client.notifyServerInformation("1", "Ann");
		client.hitOption(4);
		MovingObjets shot = new MovingObjets(10, 20, 5, 5, 5, 0, 0, 3);
		shot.setWeaponType(101);
		shot.setMultiplayerShootedFrom("7");
		client.addShot(shot);
		client.disconnect();
		// For example, the boolean true of notifyServerForPosition goes out as 1, and the shot
		// line ends with its shooter id, 7.
		assertEquals(Arrays.asList("H:7:60", "P:7:1:2:3:4:2:-5:6:80:1:2:9", "I:7:1:Ann", "HO:4", "SA:10:20:5:5:5:0:0:3:0:0:101:0:0:2:0:7", "DISCONNECT:7"), requests);
		assertTrue(client.connectionSocket.isClosed());
	}

	@Test
	void synchronizeSetsLifeAndMoney() throws IOException {
		script("55:20");
		client.synchronizeWithServer();
		assertEquals("R:7", requests.get(0));
		assertEquals(55, client.getLife());
		assertEquals(20, client.getToAddMoney());
	}

	@Test
	void linesThatArriveTogetherAreReadInTurn() throws IOException {
		// The second call's request gets no reply, because the script has only one entry, so 30:5
		// can only come from the second line already sent.
		script("55:20\n30:5");
		client.synchronizeWithServer();
		client.synchronizeWithServer();
		assertEquals(30, client.getLife());
		assertEquals(5, client.getToAddMoney());
	}

	@Test
	void ennemisSkipOwnRecordButKeepEveryCorpseOnce() throws IOException {
		// Records are separated by '!'; the first carries the client's own id, 7.
		String own = "7:100:60:2:0:1:0:0:0:1:Me:45:65:0", other = "8:40:20:5:1:3:4:-2:90:8:Rat:30:0:2";
		// Replies: both records, then the own record alone, then an empty line.
		script(own + "!" + other, own, "");
		ArrayList e = client.getEnnemis(3, 19, 0, 10, 6, 1);
		assertEquals("E:7", requests.get(0));
		assertEquals(1, e.size());
		CollisionElement ce = (CollisionElement) e.get(0);
		SDLRect r = ce.getRect();
		// ((5-3)*20 + 40 - 6 + 4, (1-0)*20 + 20 - 1 - 2)
		assertEquals("78:37:20:20:3", r.getX() + ":" + r.getY() + ":" + r.getWidth() + ":" + r.getHeight() + ":" + ce.getDirection());
		MultiPlayerPosition p = (MultiPlayerPosition) ce.getLinkedObject();
		assertEquals("8:90:8:Rat:30:0:2", p.getUserId() + ":" + p.getLife() + ":" + p.getSkinId() + ":" + p.getName() + ":" + p.getCorpseX() + ":" + p.getCorpseY() + ":" + p.getArmorId());
		// The one corpse comes from the own record, 45,65, even though that record is not listed
		// as an enemy; the other record's corpse y is 0, so it adds none.
		assertEquals(1, client.getCorpses().size(), "a corpse needs both coordinates above 0");
		MultiplayerOption corpse = (MultiplayerOption) client.getCorpses().get(0);
		assertEquals("45:65:1", corpse.getX() + ":" + corpse.getY() + ":" + corpse.getSkin());
		assertTrue(client.getEnnemis(3, 19, 0, 10, 0, 0).isEmpty());
		// Seeing the same corpse again does not add it a second time.
		assertEquals(1, client.getCorpses().size(), "seen before");
		assertTrue(client.getEnnemis(3, 19, 0, 10, 0, 0).isEmpty(), "empty reply");
	}

	@Test
	void statistics() throws IOException {
		// Fields after the first two ("extra") are dropped, and the empty second reply gives an
		// empty list.
		script("Ann:3:extra!Bob:1", "");
		assertEquals("[[Ann, 3], [Bob, 1]]", client.getStatistics().toString());
		assertEquals("Z:7", requests.get(0));
		assertTrue(client.getStatistics().isEmpty());
	}

	@Test
	void shots() throws IOException {
		script("10:20:5:6:-5:1:0:3:1:4:101:0:1:5:2:8", "");
		ArrayList shots = client.getShots();
		assertEquals("S:7", requests.get(0));
		assertEquals(1, shots.size());
		MovingObjets mo = (MovingObjets) shots.get(0);
		// toString gives back the same sixteen fields in order.
		assertEquals("10:20:5:6:-5:1:0:3:1:4:101:0:1:5:2:8", mo.toString());
		assertTrue(mo.isMelee());
		assertEquals(10, mo.getX());
		assertTrue(client.getShots().isEmpty());
	}

	@Test
	void options() throws IOException {
		// The request carries no client id ("O:"); each record reads id:x:y:type:subType.
		script("1:80:140:2:1!2:160:140:1:113", "");
		ArrayList options = client.getOptions();
		assertEquals("O:", requests.get(0));
		assertEquals(2, options.size());
		MultiplayerOption o = (MultiplayerOption) options.get(1);
		assertEquals("2:160:140:1:113", o.getId() + ":" + o.getX() + ":" + o.getY() + ":" + o.getType() + ":" + o.getSubType());
		assertTrue(client.getOptions().isEmpty());
	}
}
